/*
 * Binds a list of VideoItemInfo to rows that show the item's info text, an emergency-recording
 * icon and a download button. SetPosSelected keeps at most one item flagged as selected through
 * it: it clears the previous one and refreshes the list. getView then applies that flag to the row
 * background. The download button opens VideoDownloadActivity and passes the row position as the
 * "videoindex" extra.
 */
package com.dravatec.ui.adpters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravatec.constants.ConstantVar;
import com.dravatec.ui.R;
import com.dravatec.ui.activity.VideoDownloadActivity;

import java.util.ArrayList;

/**
 * 显示视频文件列表的适配器
 */
public class VideoRecListAdpter extends BaseAdapter {
    private ArrayList<VideoItemInfo> mRecordList;
    private LayoutInflater layoutInflater;
    private Context mContext;
    /**
     * Index of the item this adapter last marked as selected; -1 means none yet.
     */
    private int LastSelectPos = -1;

    public VideoRecListAdpter(Context context,ArrayList<VideoItemInfo> RecordList){
        mContext = context;
        mRecordList = RecordList;
        layoutInflater = LayoutInflater.from(mContext);
    }

    /**
     * Pos must be a valid index. Picking the position that is already selected does nothing and
     * skips the refresh. Only flags set through this method are cleared, so an item marked as
     * selected elsewhere stays selected.
     */
    public void SetPosSelected(int Pos){
        if(Pos != LastSelectPos){
            mRecordList.get(Pos).isSelected = true;
            if(LastSelectPos != -1){
                mRecordList.get(LastSelectPos).isSelected = false;
            }
            LastSelectPos = Pos;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        if(mRecordList != null)
            return mRecordList.size();
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if(mRecordList != null)
            return mRecordList.get(position);
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Rows are recycled. A new row inflates the layout once and caches its child views in a
        // ViewHolder stored as the tag, and a reused row reads them back from there.
        if(convertView == null){
            holder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.video_rec_list_item,null);
            holder.layoutBg = (ImageView) convertView.findViewById(R.id.listview_item_layout);
            holder.filename = (TextView) convertView.findViewById(R.id.listview_item_title);
            holder.downLoadBt = (ImageView) convertView.findViewById(R.id.listview_item_download_img);
            holder.gsensor_img = (ImageView) convertView.findViewById(R.id.gsensor_img);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // 通过holder来设置内容
        if (mRecordList != null && mRecordList.size() > position) {
            holder.filename.setText(mRecordList.get(position).toInfoString());
            if(mRecordList.get(position).time.rec_type == ConstantVar.REC_FILE_TYPE_GSENSOR){ // 紧急录像显示gsensor图标
                holder.gsensor_img.setImageDrawable(mContext.getResources().getDrawable(R.drawable.gsensor2));
                holder.gsensor_img.setVisibility(View.VISIBLE);
            }else{
                // This branch is needed because a recycled row may still show the icon from an
                // earlier emergency item; INVISIBLE keeps the icon's space in the layout.
                holder.gsensor_img.setVisibility(View.INVISIBLE);
            }

            if(mRecordList.get(position).isSelected ){
                // Sets the view's selected state, which a state-list background can react to. Both
                // branches set it so a recycled row drops an old highlight.
                holder.layoutBg.setSelected(true);
            }else{
                holder.layoutBg.setSelected(false);
            }

            // A new listener is attached on every bind, so a recycled button captures the current
            // position and not the one it was first built for.
            holder.downLoadBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, VideoDownloadActivity.class);
                    intent.putExtra("videoindex", position);
                    mContext.startActivity(intent);
                }
            });
        }
        return convertView;
    }


    //开启一个holder去设置属性
    private class ViewHolder {
        public TextView filename ;
        public ImageView layoutBg;
        public ImageView downLoadBt;
        public ImageView gsensor_img;
    }

}
