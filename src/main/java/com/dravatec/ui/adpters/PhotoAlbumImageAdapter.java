/*
 * Backs a grid of image files that has a selection mode. getView binds each ImageItemInfo's path
 * to a thumbnail from a CacheBitmapLoader, and shows its check mark only while isShowSelect is on.
 * onShowSelsect turns the mode on or off, SetPosSelected and onSelsectAll change the isSelected
 * flags, and onDelete removes the selected files from disk, from the cache and from the list.
 * mList holds the caller's own list reference, so removals made here also change the caller's
 * list, and every change ends with notifyDataSetChanged so the grid redraws.
 */
package com.dravatec.ui.adpters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dravatec.tools.CacheBitmapLoader;
import com.dravatec.tools.RecordTrack;
import com.dravatec.ui.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public class PhotoAlbumImageAdapter extends BaseAdapter {
    private String TAG = "PhotoAlbumImageAdapter";
    private Context mContext;
    private ArrayList<ImageItemInfo> mList;
    private LayoutInflater layoutInflater;
    /**
     * Selection mode flag. While it is false, SetPosSelected, onSelsectAll and onDelete do
     * nothing, and getView hides the check mark.
     */
    private boolean isShowSelect = false;
    private CacheBitmapLoader cacheBitmap;
    public PhotoAlbumImageAdapter(Context context, ArrayList<ImageItemInfo> list){
        this.mContext = context;
        this.mList = list;
        this.isShowSelect = false;
        this.cacheBitmap = new CacheBitmapLoader();
        this.layoutInflater = LayoutInflater.from(mContext);
    }
    @Override
    public int getCount() {
        if(mList != null) {
            return mList.size();
        }else {
            return 0;
        }
    }
    @Override
    public Object getItem(int position) {
        if(mList != null) {
            return mList.get(position);
        }else{

            return null;
        }
    }
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Iterator.remove drops entries during the loop without a ConcurrentModificationException. For
     * example, with five items where items 1 and 3 are selected, both files are deleted and the
     * list shrinks to three. The cache entry keyed by each path goes with its file, and the mode
     * is then left, so a second call deletes nothing.
     */
    public void onDelete(){
        RecordTrack.d(TAG,"--PhotoAlbumImageAdapter--------onDelete-------");
        if(isShowSelect) {
            Iterator<ImageItemInfo> iterator = mList.iterator();
            while (iterator.hasNext()) {
                ImageItemInfo item = iterator.next();
                if (item.isSelected == true) {
                    cacheBitmap.removeBitmap(item.url);
                    File file = new File(item.url);
                    if(file.exists()){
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
     * Turning the mode off clears every isSelected flag, so the next session starts with nothing
     * checked; turning it on keeps existing flags. mList must not be null here.
     */
    public void onShowSelsect(boolean isFlag){
        RecordTrack.d(TAG,"--PhotoAlbumImageAdapter----------onShowSelsect------isFlag="+isFlag);
        isShowSelect = isFlag;
        if(isShowSelect == false){
            Iterator<ImageItemInfo> iterator = mList.iterator();
            while(iterator.hasNext()){
                ImageItemInfo item = iterator.next();
                item.isSelected = false;
            }
        }
        notifyDataSetChanged();
    }
    /**
     * Flips one item's flag, for example position 2 going from false to true; outside selection
     * mode the tap is ignored. position must lie within mList.
     */
    public void SetPosSelected(int position) {
        if(isShowSelect){
            mList.get(position).isSelected = !mList.get(position).isSelected;
            notifyDataSetChanged();
        }
    }
    public void onSelsectAll(boolean isFlag){
        if(isShowSelect) {
            Iterator<ImageItemInfo> iterator = mList.iterator();
            while (iterator.hasNext()) {
                ImageItemInfo item = iterator.next();
                item.isSelected = isFlag;
            }
            notifyDataSetChanged();
        }
    }
    /**
     * Replaces the list reference and redraws; the new items show whatever isSelected flags they
     * already carry.
     */
    public void updateImageList(ArrayList<ImageItemInfo> list){
        mList = list;
        notifyDataSetChanged();
    }
    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        View view = null;
        // A recycled row reuses its ViewHolder from the tag, so findViewById runs only for freshly
        // inflated rows.
        if (convertView == null) {
            holder = new ViewHolder();
            view = layoutInflater.inflate(R.layout.photo_album_image_gridview_item, null);
            holder.photo = (ImageView)view.findViewById(R.id.photo);
            holder.selectImg = (ImageView)view.findViewById(R.id.isselected);
            view.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
            view = convertView;
        }
        ImageItemInfo item = mList.get(position);
        boolean isSel = item.isSelected;
        // Both the visibility and the selected state are set, so a recycled view never keeps the
        // previous row's mark.
        if(isShowSelect == true){
            holder.selectImg.setVisibility(View.VISIBLE);
            if(isSel){
                holder.selectImg.setSelected(true);
            }else{
                holder.selectImg.setSelected(false);
            }
        }else{
            holder.selectImg.setVisibility(View.INVISIBLE);
        }
        setImageView(item.url,holder.photo);
        return view;
    }
    /**
     * Uses the bitmap the loader returns for the path, and falls back to the empty-photo drawable
     * when it returns null, so a recycled view never keeps an old picture.
     */
    private void setImageView(String url, ImageView imageView){
        Bitmap imageBitMap = cacheBitmap.loaderCacheBitmap(url);
        if(imageBitMap != null){
            imageView.setBackground(new BitmapDrawable(imageBitMap));
        }else{
            imageView.setBackground( mContext.getResources().getDrawable(R.drawable.empty_photo));
        }
    }

    private class ViewHolder {
        public ImageView photo;
        public ImageView selectImg;
    }
}
