/*
 * Backs a list of local video files. getView fills each row with name, date, size, a cover
 * thumbnail and a play button, and shows a selection mark only while isShowSelect is on. Selection
 * lives in each LocalVideoItemInfo's isSelected flag and is changed through onShowSelsect,
 * SetPosSelected (also wired to the row's mark) and onSelsectAll; onDelete then removes the
 * selected files from disk, cache and list. Thumbnails come from CacheBitmapLoader, which is
 * handed the inner MyHandler, and a message with what 100 at that handler redraws the list.
 * Tapping play hands the file to another app to view.
 */
package com.dravatec.ui.adpters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravatec.tools.CacheBitmapLoader;
import com.dravatec.tools.RecordTrack;
import com.dravatec.ui.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

/*
 *
 * 本地视频播放列表数据适配器
 *
 */

public class PhotoAlbumVideoAdapter extends BaseAdapter {
    private String TAG = "PhotoAlbumVideoAdapter";
    private CacheBitmapLoader cacheBitmap;
    private Context mContext;
    private LayoutInflater layoutInflater;
    private ArrayList<LocalVideoItemInfo> mList;
    /**
     * While false, SetPosSelected, onSelsectAll and onDelete do nothing and the selection image is
     * hidden.
     */
    private boolean isShowSelect = false;
    /**
     * Built with Handler's no-argument constructor, which binds it to the Looper of the
     * constructing thread. The adapter therefore has to be created on a thread that has one, such
     * as the main thread.
     */
    private MyHandler mHandler;
    /**
     * The message code MyHandler answers with notifyDataSetChanged; any other code is ignored.
     */
    public final static int Message_What_Notify_List_Data_Changed = 100;

    public PhotoAlbumVideoAdapter(Context context, ArrayList<LocalVideoItemInfo> list) {
        this.mContext = context;
        this.mList = list;
        this.mHandler = new MyHandler();
        this.isShowSelect = false;
        this.cacheBitmap = new CacheBitmapLoader();
        this.layoutInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        if (mList != null) {
            return mList.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        if (mList != null) {
            return mList.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        View view = null;
        // The six row views are inflated and looked up only when no recycled row is given;
        // otherwise the ViewHolder stored as the tag is reused.
        if (convertView == null) {
            holder = new ViewHolder();
            view = layoutInflater.inflate(R.layout.photo_album_video_listview_item, null);
            holder.mPhoto = (LinearLayout) view.findViewById(R.id.video_file_list_item_coverbg);
            holder.selectImage = (ImageView) view.findViewById(R.id.video_file_list_item_selected);
            holder.playImage = (ImageView) view.findViewById(R.id.video_file_list_item_playbt);
            holder.mName = (TextView) view.findViewById(R.id.video_file_list_item_filename);
            holder.mDate = (TextView) view.findViewById(R.id.video_file_list_item_filedate);
            holder.mSize = (TextView) view.findViewById(R.id.video_file_list_item_filedsize);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            view = convertView;
        }
        final LocalVideoItemInfo item = mList.get(position);
        boolean isSel = item.isSelected;
        holder.mName.setText(item.Name);
        holder.mDate.setText(item.fileDate);
        holder.mSize.setText(item.fileSize);
        // Sets both the visibility and the selected state, so a recycled row does not show the
        // previous row's mark.
        if (isShowSelect) {
            holder.selectImage.setVisibility(View.VISIBLE);
            if (isSel) {
                holder.selectImage.setSelected(true);
            } else {
                holder.selectImage.setSelected(false);
            }
        } else {
            holder.selectImage.setVisibility(View.INVISIBLE);
        }
        setImageView(item.url, holder.mPhoto);

        // Listeners are set again on every bind, so a recycled row's buttons act on the item and
        // position it now shows, not the one it was first built for.
        holder.playImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From API 23 up, the file is shared as a FileProvider content URI with a
                // temporary read grant; older versions pass a plain file URI. Both branches label
                // the data video/x-msvideo whatever the file's real type.
                if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.M ){
                    File file = new File(item.url);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    Uri uri = FileProvider.getUriForFile(mContext, "com.dravatec.ui.fileProvider", file);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//临时给被授权者授权
                    intent.setDataAndType(uri, "video/x-msvideo");
                    mContext.startActivity(intent);
                }else{
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    RecordTrack.d(TAG, "--PhotoAlbumImageAdapter---playImage--url=" + item.url);
                    Uri uri = Uri.fromFile(new File(item.url));
                    intent.setDataAndType(uri, "video/x-msvideo");
                    mContext.startActivity(intent);
                }
            }
        });

        // Tapping the mark goes through the same SetPosSelected path as outside callers, so it
        // toggles the row only while selection mode is on.
        holder.selectImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SetPosSelected(position);
            }
        });
        return view;
    }

    /**
     * Swaps in the new list reference and redraws; items keep the isSelected flags they carry.
     */
    public void updataList(ArrayList<LocalVideoItemInfo> list) {
        mList = list;
        notifyDataSetChanged();
    }

    /**
     * Iterator.remove lets selected entries be dropped mid-loop. For each one, the cached
     * thumbnail keyed by its path is discarded and the file is deleted if it exists. Selection
     * mode ends afterwards, so a repeated call does nothing until onShowSelsect(true).
     */
    public void onDelete() {
        RecordTrack.d(TAG, "--PhotoAlbumImageAdapter--------onDelete-------");
        if (isShowSelect) {
            Iterator<LocalVideoItemInfo> iterator = mList.iterator();
            while (iterator.hasNext()) {
                LocalVideoItemInfo item = iterator.next();
                if (item.isSelected) {
                    cacheBitmap.removeBitmap(item.url);
                    File file = new File(item.url);
                    if (file.exists()) {
                        file.delete();
                    }
                    iterator.remove();
                }
            }
            isShowSelect = false;
            notifyDataSetChanged();
        }
    }

    /**
     * Turning the mode off clears every flag, so the next session starts empty; turning it on
     * leaves flags as they are. mList must not be null.
     */
    public void onShowSelsect(boolean isFlag) {
        RecordTrack.d(TAG, "--PhotoAlbumImageAdapter----------onShowSelsect------isFlag=" + isFlag);
        isShowSelect = isFlag;
        if (!isShowSelect) {
            Iterator<LocalVideoItemInfo> iterator = mList.iterator();
            while (iterator.hasNext()) {
                LocalVideoItemInfo item = iterator.next();
                item.isSelected = false;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Flips the flag at position: false to true on the first tap and back on the second.
     */
    public void SetPosSelected(int position) {
        if (isShowSelect) {
            mList.get(position).isSelected = !mList.get(position).isSelected;
            notifyDataSetChanged();
        }
    }

    /**
     * Sets every item to isFlag, true to select all and false to clear all, but only inside
     * selection mode.
     */
    public void onSelsectAll(boolean isFlag) {
        if (isShowSelect) {
            Iterator<LocalVideoItemInfo> iterator = mList.iterator();
            while (iterator.hasNext()) {
                LocalVideoItemInfo item = iterator.next();
                item.isSelected = isFlag;
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Passes mHandler to the loader. When no bitmap comes back, the cover gets the black_alpha_35
     * colour, which also replaces a recycled row's old cover.
     */
    private void setImageView(String url, View view) {
        Bitmap imageBitMap = cacheBitmap.loaderVideoCacheBitmap(url,mHandler);
        if (imageBitMap != null) {
            view.setBackground(new BitmapDrawable(imageBitMap));
        } else {
            view.setBackgroundColor(mContext.getResources().getColor(R.color.black_alpha_35));
        }
    }

    @SuppressLint("HandlerLeak")
    class MyHandler extends Handler {
        public MyHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == Message_What_Notify_List_Data_Changed) {
                notifyDataSetChanged();
            }
        }
    }

    private class ViewHolder {
        public LinearLayout mPhoto;
        public ImageView selectImage;
        public ImageView playImage;
        public TextView mName;
        public TextView mDate;
        public TextView mSize;
    }
}
