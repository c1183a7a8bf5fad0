/*
 * Lists the .mp4 files found directly in IcarFiles.VideosPath and shows an error layout when there
 * are none. It also passes selection, select-all and delete requests from the album parent on to
 * PhotoAlbumVideoAdapter. The list is scanned when the view is built, and again in onCustomResume
 * only while the shared IcarFiles.isNeedUpdateVideoList flag is set. GeVideoFileName takes the
 * files in orderByName order and turns each matching one into a LocalVideoItemInfo with name, url,
 * date and size text.
 */
package com.dravatec.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dravatec.tools.IcarFiles;
import com.dravatec.tools.RecordTrack;
import com.dravatec.ui.R;
import com.dravatec.ui.adpters.LocalVideoItemInfo;
import com.dravatec.ui.adpters.PhotoAlbumVideoAdapter;
import com.dravatec.ui.customview.MyListView;
import com.dravatec.ui.customview.fragmentBackHandler.BackHandledFragment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

@SuppressLint("DefaultLocale")
public class PhotoAlbumVideoFragment extends BackHandledFragment {
	
	private Context mContext;
	private String TAG ="PhotoAlbumVideoFragment";

	private View view;
	private MyListView mLocalListView;
	private PhotoAlbumVideoAdapter mPhotoAlbumVideoAdapter=null;
	private LinearLayout loadErrorLayout;
	/**
	 * Filled by GeVideoFileName, which always returns a list, empty when the folder cannot be
	 * read.
	 */
	private ArrayList<LocalVideoItemInfo> mvideoFileInfoList=null;
	
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_photo_album_video, null);
		}
		InitView();
		return view;
	}
	

	private void InitView() {	
		mContext = this.getActivity();
		loadErrorLayout =(LinearLayout)view.findViewById(R.id.reload_video_error_layout);
		mLocalListView =(MyListView)view.findViewById(R.id.photo_album_video_list_view);
		mvideoFileInfoList=GeVideoFileName(IcarFiles.VideosPath);
		initListViewAdapter();
	}
	
	
	private void initListViewAdapter() {
		// An empty list shows the error layout, but the adapter is still created so later
		// updataList calls have one to update.
		if(mvideoFileInfoList==null||mvideoFileInfoList.size()==0){
			loadErrorLayout.setVisibility(View.VISIBLE);
		}else{
			loadErrorLayout.setVisibility(View.GONE);
		}
		mPhotoAlbumVideoAdapter = new PhotoAlbumVideoAdapter(mContext,mvideoFileInfoList);
		mLocalListView.setAdapter(mPhotoAlbumVideoAdapter);
	}
	
	public void onCustomResume(){
		RecordTrack.d(TAG, "--PhotoAlbumVideoFragment--------onCustomResume-------");
		// The flag is cleared before the rescan, so each setting triggers one rescan. If the view
		// is not built yet the flag is still cleared, but InitView scans anyway when it runs.
		if(IcarFiles.isNeedUpdateVideoList){
			IcarFiles.isNeedUpdateVideoList=false;
			if(mPhotoAlbumVideoAdapter!=null){
				mvideoFileInfoList=GeVideoFileName(IcarFiles.VideosPath);
				if(mvideoFileInfoList==null||mvideoFileInfoList.size()==0){
					loadErrorLayout.setVisibility(View.VISIBLE);
				}else{
					loadErrorLayout.setVisibility(View.GONE);
				}
				mPhotoAlbumVideoAdapter.updataList(mvideoFileInfoList);
			}
		}
	}
	
	public void onCustomPause(){
		RecordTrack.d(TAG, "--PhotoAlbumVideoFragment----------onCustomPause------");
	}
	
	public void onDelete(){
		RecordTrack.d(TAG, "--PhotoAlbumVideoFragment--------onDelete-------");
		// The adapter is null until the view is built, so this call and the two selection calls
		// below do nothing before then.
		if(mPhotoAlbumVideoAdapter!=null){
			mPhotoAlbumVideoAdapter.onDelete();
		}
	}
	
	public void onShowSelsect(boolean isFlag){
		RecordTrack.d(TAG, "--PhotoAlbumVideoFragment----------onShowSelsect------isFlag="+isFlag);
		if(mPhotoAlbumVideoAdapter!=null){
			mPhotoAlbumVideoAdapter.onShowSelsect(isFlag);
		}
	}
	
	public void onSelsectAll(boolean isFlag){
		RecordTrack.d(TAG, "--PhotoAlbumVideoFragment----------onSelsectAll------isFlag="+isFlag);
		if(mPhotoAlbumVideoAdapter!=null){
			mPhotoAlbumVideoAdapter.onSelsectAll(isFlag);
		}
	}
	
	
	@Override
	public boolean interceptBackPressed() {
		RecordTrack.d(TAG, "------------PhotoAlbumVideoFragment----interceptBackPressed--");
		return super.interceptBackPressed();
	}

	@SuppressLint({ "SimpleDateFormat", "DefaultLocale" })
	public ArrayList<LocalVideoItemInfo> GeVideoFileName(String path) {
		ArrayList<LocalVideoItemInfo> videoList = new ArrayList<LocalVideoItemInfo>();
	
		File file;
		List<File> files = orderByName(path);
		if (files != null && files.size() > 0) {
			for (int i = 0; i < files.size(); i++) {
				file = files.get(i);
				if (!file.isDirectory()) {
					LocalVideoItemInfo videoItem = new LocalVideoItemInfo();
					String name = files.get(i).getName();
					// The extension test is case-insensitive after trimming, so "A.MP4" matches,
					// while the untrimmed name is stored. url is path joined directly to name, so
					// path must end with a separator.
					if (name.length() > 4&& name.trim().toLowerCase().endsWith(".mp4")) {
						videoItem.Name = name;
						videoItem.url = path + name;
						long lastModified=files.get(i).lastModified();
	                    Date date=new Date(lastModified);
	                    // The date is formatted in the device's default time zone.
	                    SimpleDateFormat sdf=new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	                    videoItem.fileDate=sdf.format(date);
						// The byte count is cut to whole thousands, then divided by 1000:
						// 1,500,000 bytes gives 1500, then 1.5, then "1.50MB". The default locale
						// may print a comma as the decimal separator.
						float fileSize=(int)(files.get(i).length()/1000)/1000.0f;
						videoItem.fileSize = String.format("%.02f",fileSize)+"MB";
						videoList.add(videoItem);
					}
				}
			}
		}
		RecordTrack.d(TAG, "------------GeVideoFileName----mVideoList.size="+videoList.size());
		return videoList;
	}
	
	/**
	 * Returns null when listFiles fails, for example when path is not a directory. Names compare
	 * with String.compareTo, which is case-sensitive, so "B.mp4" sorts before "a.mp4".
	 */
	public List<File> orderByName(String path) {
        File f = new File(path);
        File[] files = f.listFiles();
       
        if(files==null){
        	return null;
        }
        List<File> fileList = Arrays.asList(files);
        // directories first, then by name
        Collections.sort(fileList, new Comparator<File>() {

            @Override
            public int compare(File f1, File f2) {
                if (f1.isDirectory() && f2.isFile())
                    return -1;
                else if (f1.isFile() && f2.isDirectory())
                    return 1;
                else
                    return f1.getName().compareTo(f2.getName());
            }
        });
        return fileList;
	 }


}
