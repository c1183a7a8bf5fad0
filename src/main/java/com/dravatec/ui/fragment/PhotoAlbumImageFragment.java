/*
 * Shows the JPEG images in a local image folder in a pull-to-refresh grid, and copies images that
 * are not yet in that folder from a car device SDK. A pull-down starts a worker thread that opens
 * the SDK image session, lists the device's images, queues those with no local file, then fetches
 * each into a byte buffer and writes it to disk. The worker reaches the UI only through MyHandler
 * messages, which end the refresh, drive a progress overlay, show toasts and put saved items at
 * the front of the grid's list. The flags isDownload and isCanncelDownload are shared by the UI
 * and worker threads: the first blocks a second fetch, the second is set by the cancel text and
 * checked before each item. Host screens call the public onCustomResume, onCustomPause, onDelete,
 * onShowSelsect and onSelsectAll methods to reload the list, close the SDK session or drive
 * selection mode.
 */
package com.dravatec.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dravatec.jni.JCarSdk;
import com.dravatec.tools.IcarFiles;
import com.dravatec.tools.RecordTrack;
import com.dravatec.ui.R;
import com.dravatec.ui.activity.MainActivity;
import com.dravatec.ui.adpters.ImageItemInfo;
import com.dravatec.ui.adpters.PhotoAlbumImageAdapter;
import com.dravatec.ui.customview.fragmentBackHandler.BackHandledFragment;
import com.dravatec.ui.customview.pulltorefresh2.PullToRefreshBase;
import com.dravatec.ui.customview.pulltorefresh2.PullToRefreshGridView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PhotoAlbumImageFragment extends BackHandledFragment implements View.OnClickListener {
	private String TAG = "PhotoAlbumImageFragment";
	private View view;
	private Context mContext;
	private LinearLayout loadErrorLayout;

	private JCarSdk mJCarSdk;
	private PullToRefreshGridView mPullRefreshGridView;
	private GridView mImageListGridView;
	private PhotoAlbumImageAdapter mImageAdapter;
	
	private LinearLayout downLoadLayout;
	private ProgressBar downLoadProgressBar;
	private TextView downLoadProgressText;
	private TextView  downLoadCancelText;
	
	private ArrayList<ImageItemInfo> mImageList;
	private ArrayList<ImageItemInfo> mDownloadList;
	
	/**
	 * When true, a tap toggles the item's selection in the adapter instead of opening a viewer.
	 * onShowSelsect sets it and onDelete clears it.
	 */
	private boolean deleteImageButShow = false;
	
	private MyHandler mHandler;
	/**
	 * Message codes for MyHandler. 100 to 102 end a pull refresh, 103 to 106 drive the download
	 * overlay, and 110 carries toast text in its Bundle under "strData".
	 */
	private final int Message_What_OnRefresh_OK        = 100;
	private final int Message_What_OnRefresh_Fail      = 101;
	private final int Message_What_OnRefresh_OverTime  = 102;
	private final int Message_What_DownLoad_Start       = 103;
	private final int Message_What_DownLoad_Finish     = 104;
	private final int Message_What_DownLoad_Cancel     = 105;
	private final int Message_What_DownLoad_FreshProgress  = 106;
	private final int Message_What_Toast  = 110;
	/**
	 * Written by onClick on the UI thread and read by the worker loop in downloadImages before
	 * each item. Each new fetch thread resets it to false.
	 */
	boolean  isCanncelDownload = false;
	/**
	 * Set by the worker thread when a fetch starts and cleared on every exit path of that fetch.
	 * downloadImagesDate reads it to refuse a second concurrent fetch.
	 */
	boolean  isDownload = false;
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is cached, so InitView and the first folder scan run once per fragment
		// instance. Later calls return the same view.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_photo_album_image, null);
			InitView();
		}
		return view;
	}

	private void InitView() {
		mContext = getActivity();
		mJCarSdk = JCarSdk.getInstance();
		// The Handler is created here on the UI thread, so it runs on the main looper. It must
		// exist before the refresh listener is set, because a pull posts the timeout through it.
		mHandler = new MyHandler();
		deleteImageButShow = false;
		
		loadErrorLayout = (LinearLayout) view.findViewById(R.id.photo_album_image_error_layout);
		downLoadLayout   = (LinearLayout) view.findViewById(R.id.photo_album_image_download_progress_layout);
		downLoadProgressBar = (ProgressBar) view.findViewById(R.id.photo_album_image_download_progress_bar);
		downLoadProgressText = (TextView) view.findViewById(R.id.photo_album_image_download_progress_text);
		downLoadCancelText = (TextView) view.findViewById(R.id.photo_album_image_download_cancel_text);
		downLoadLayout.setVisibility(View.GONE);
		
		downLoadCancelText.setOnClickListener(this);
		
		mPullRefreshGridView = (PullToRefreshGridView) view.findViewById(R.id.photo_album_image_list_view);
		mImageListGridView = mPullRefreshGridView.getRefreshableView();
		mPullRefreshGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		refreshOrOnloadInitNetworkData();

		// The grid first shows only what is already on disk. Device images appear only after a
		// pull.
		mImageList = GeImageFileName(IcarFiles.ImagesPath);
		initGridViewAdapter();
	}

	private void initGridViewAdapter() {
		// An empty or null list shows the error layout, but the adapter is still created so a
		// later download can fill it.
		if (mImageList == null || mImageList.size() == 0) {
			loadErrorLayout.setVisibility(View.VISIBLE);
		} else {
			loadErrorLayout.setVisibility(View.GONE);
		}
		mImageAdapter = new PhotoAlbumImageAdapter(mContext, mImageList);
		mImageListGridView.setAdapter(mImageAdapter);
		mImageListGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				RecordTrack.d(TAG, "---onItemClick position:" + position + ","+ deleteImageButShow+"sdkver="+android.os.Build.VERSION.SDK_INT);
				// In selection mode a tap only toggles the item. No viewer is opened.
				if (deleteImageButShow) {
					mImageAdapter.SetPosSelected(position);
				} else {
					RecordTrack.d(TAG, "33---mImageList.get(position).url file is null="
							+ mImageList.get(position).url + "[]com.dravatec.ui");
					// On API 23 and above the file is shared through a FileProvider content URI
					// with read and write grants. Older versions pass a plain file URI.
					if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
						// Position is checked against the current size, because the list can be
						// rebuilt or grown between layout and click.
						if (mImageList != null && mImageList.size() > position) {
							File file = new File(mImageList.get(position).url);
			                Intent intent = new Intent(Intent.ACTION_VIEW);
			                Uri uri = FileProvider.getUriForFile(mContext,"com.dravatec.ui.fileProvider", file);
			                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			                intent.setDataAndType(uri, "image/*");
			                startActivity(intent);
						}
					}else{
						if (mImageList != null && mImageList.size() > position) {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							File file = new File(mImageList.get(position).url); 
							intent.setDataAndType(Uri.fromFile(file), "image/*");
							startActivity(intent);
						}			           					
					}
				}
			}
		});
	}
	
	/**
	 * Runs every UI change asked for by the worker thread, which never touches views itself.
	 */
	@SuppressLint("HandlerLeak")
	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Message_What_OnRefresh_OK:
				mPullRefreshGridView.onRefreshComplete();
				break;
			case Message_What_OnRefresh_Fail:
				mPullRefreshGridView.onRefreshComplete();
				Toast.makeText(mContext,mContext.getResources().getString(R.string.load_fail), Toast.LENGTH_SHORT).show();
				break;
			case Message_What_OnRefresh_OverTime:
				// The fetch thread still runs and clears isDownload when it ends.
				mPullRefreshGridView.onRefreshComplete();
				Toast.makeText(mContext,mContext.getResources().getString(R.string.load_over_time), Toast.LENGTH_SHORT).show();
				break;
			case Message_What_DownLoad_Start:
				if(downLoadLayout != null){
					downLoadLayout.setVisibility(View.VISIBLE);
				}
				if(downLoadProgressBar != null){
					// The bar's maximum is the queue size. It falls back to 100 when the queue is
					// null or empty.
					if(mDownloadList != null && mDownloadList.size() > 0){
						downLoadProgressBar.setMax(mDownloadList.size());
					}
					else{
						downLoadProgressBar.setMax(100);
					}
					downLoadProgressBar.setProgress(0);
					if(downLoadProgressText != null){
						String strTemp = getResources().getString(R.string.download_imagemsg);
						String strMsg = "";
						if(mDownloadList != null && mDownloadList.size() > 0){
							strMsg = String.format(strTemp,0,mDownloadList.size());
						}
						else{
							strMsg = String.format(strTemp,0,100);
						}
						downLoadProgressText.setText(strMsg);
					}
				}
				break;
			// Progress is the success count only. With 5 queued and 2 failures, the bar ends at 3
			// of 5.
			case Message_What_DownLoad_FreshProgress:
				if(downLoadProgressBar != null){
					downLoadProgressBar.setProgress(msg.arg1);					
					if(downLoadProgressText != null){
						String strTemp = getResources().getString(R.string.download_imagemsg);
						String strMsg = "";
						// mDownloadList is null after a cancel, so the text then falls back to a
						// total of 100.
						if(mDownloadList != null && mDownloadList.size() > 0){
							strMsg = String.format(strTemp,msg.arg1,mDownloadList.size());
						}
						else{
							strMsg = String.format(strTemp,msg.arg1,100);
						}
						downLoadProgressText.setText(strMsg);
					}
				}
				break;
			case Message_What_DownLoad_Finish:
				if(downLoadLayout != null){
					downLoadLayout.setVisibility(View.GONE);
				}
				// Saved images are added before the empty check and the adapter refresh, so both
				// see the grown list.
				addSavedImages(msg);
				// arg1 is the number of images saved and arg2 the number of failures.
				String finishMsg = String.format(getResources().getString(R.string.download_imagemsg2),msg.arg1,msg.arg2);
				RecordTrack.d(TAG, "------------DownLoad_Finish----" + finishMsg);
				Toast.makeText(mContext,finishMsg, Toast.LENGTH_SHORT).show();
				if (mImageList == null || mImageList.size() == 0) {
					loadErrorLayout.setVisibility(View.VISIBLE);
				} else {
					loadErrorLayout.setVisibility(View.GONE);
				}
				if(mImageAdapter != null){
					mImageAdapter.notifyDataSetChanged();
				}	
				break;
			// Handled like Finish, so images saved before the cancel still appear in the grid.
			case Message_What_DownLoad_Cancel:
				if(downLoadLayout != null){
					downLoadLayout.setVisibility(View.GONE);
				}
				addSavedImages(msg);
				String cancelMsg = String.format(getResources().getString(R.string.download_imagemsg2),msg.arg1,msg.arg2);
				RecordTrack.d(TAG, "------------DownLoad_Cancel----" + cancelMsg);
				Toast.makeText(mContext,cancelMsg, Toast.LENGTH_SHORT).show();
				if (mImageList == null || mImageList.size() == 0) {
					loadErrorLayout.setVisibility(View.VISIBLE);
				} else {
					loadErrorLayout.setVisibility(View.GONE);
				}
				if(mImageAdapter != null){
					mImageAdapter.notifyDataSetChanged();
				}	
				break;
			case Message_What_Toast:
				// Only the worker sends this, with the text under the "strData" key.
				Bundle bundle = msg.getData();
				String strTip = bundle.getString("strData");
				Toast.makeText(mContext,strTip, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Puts the images a download saved (msg.obj) at the front of the grid's list, on the UI thread
	 * that the grid reads it on.
	 */
	@SuppressWarnings("unchecked")
	private void addSavedImages(Message msg) {
		// msg.obj must be an ArrayList of ImageItemInfo. Only the Finish and Cancel messages set
		// it. Inserting each item at index 0 reverses savedList's order.
		if(mImageList != null){
			for(ImageItemInfo iteminfo : (ArrayList<ImageItemInfo>) msg.obj){
				mImageList.add(0,iteminfo);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.photo_album_image_download_cancel_text :
			// Only raises the flag. The worker sees it at the start of its next item, so the image
			// being fetched at that moment still completes.
			isCanncelDownload = true;
			break;
		default:			
			break;
		}
	}
	
	public void onCustomResume(){
		RecordTrack.d(TAG, "--PhotoAlbumImageFragment--------onCustomResume-------");
		// MainActivity.updateImageList is a one-shot request: it is cleared here, then the list is
		// rebuilt from the folder and the new list is handed to the adapter.
		if(MainActivity.updateImageList){
			MainActivity.updateImageList = false;
			if(mImageList != null && mImageList.size() > 0){
				mImageList.clear();
			}
			mImageList = GeImageFileName(IcarFiles.ImagesPath);
			if(mImageAdapter != null){
				mImageAdapter.updateImageList(mImageList);
			}
		}
	}
	
	public void onCustomPause(){
		RecordTrack.d(TAG, "--PhotoAlbumImageFragment----------onCustomPause------");
		// Ends the SDK image session that the worker opens with ToImageOpen.
		if(mJCarSdk != null){
			mJCarSdk.ToImageClose();
		}
	}
	
	public void onDelete(){
		RecordTrack.d(TAG, "--PhotoAlbumImageFragment--------onDelete-------");
		if(mImageAdapter != null){
			// The adapter does the deletion. The fragment then leaves selection mode.
			mImageAdapter.onDelete();
		}
		deleteImageButShow = false;
	}
	
	public void onShowSelsect(boolean isFlag){
		RecordTrack.d(TAG, "--PhotoAlbumImageFragment----------onShowSelsect------isFlag=" + isFlag);
		// The flag is kept here so item clicks know the mode, and is passed to the adapter for its
		// display.
		this.deleteImageButShow = isFlag;
		if(mImageAdapter != null){
			mImageAdapter.onShowSelsect(isFlag);
		}
	}
	
	public void onSelsectAll(boolean isFlag){
		RecordTrack.d(TAG, "--PhotoAlbumImageFragment----------onSelsectAll------isFlag=" + isFlag);
		if(mImageAdapter != null){
			mImageAdapter.onSelsectAll(isFlag);
		}
	}
	
	@Override
	public boolean interceptBackPressed() {
		RecordTrack.d(TAG, "------------PhotoAlbumImageFragment----interceptBackPressed--");
		// No handling of its own. The decision is left to BackHandledFragment.
		return super.interceptBackPressed();
	}

	private void refreshOrOnloadInitNetworkData() {
		mPullRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
			@Override
			public void onPullDownToRefresh( PullToRefreshBase<GridView> refreshView) {
				// The fetch starts first and a 3000 ms timeout is then armed. The worker removes
				// the timeout when it gets a result, so normally only one of OK, Fail or OverTime
				// ends the refresh. If a fetch is already running, only the toast is shown, and
				// the timeout ends the spinner 3 s later.
				downloadImagesDate();
				// time out the refresh if the device does not answer in time
				if(null != mHandler){
					mHandler.sendEmptyMessageDelayed(Message_What_OnRefresh_OverTime, 3000);
				}
			}

			@Override
			public void onPullUpToRefresh( PullToRefreshBase<GridView> refreshView) {

			}
		});
	}
	
	@SuppressLint("DefaultLocale")
	public ArrayList<ImageItemInfo> GeImageFileName(String filePath) {
		// Files come sorted ascending by name and each match is inserted at index 0, so the result
		// is descending. For example, a.jpg and b.jpg give [b.jpg, a.jpg]. id and index hold the
		// position in the full sorted array, counting directories and other files, so they can
		// skip numbers. url is filePath joined to the name with no separator added, so filePath
		// must end with one.
		ArrayList<ImageItemInfo> list = new ArrayList<ImageItemInfo>();
		List<File> files = orderByName(filePath);
		if(files != null && files.size() > 0){
			for (int i = 0; i < files.size(); i++) {
				if(!files.get(i).isDirectory()){
					ImageItemInfo imageItem = new ImageItemInfo();
					String imgName = files.get(i).getName();
					// The length test rules out a bare ".jpg". The extension test is
					// case-insensitive and ignores surrounding spaces.
					if(imgName.length() > 4 && imgName.trim().toLowerCase().endsWith(".jpg")){
						imageItem.id = i;
						imageItem.Name = imgName;
						imageItem.url = filePath + imgName;
						imageItem.index = i;
						list.add(0, imageItem);
					}
				}
			}
		}
		RecordTrack.d(TAG, "------------GeImageFileName----mImageList.size=" + list.size());
		return list;
	}
	
	public List<File> orderByName(String filePath) {  
		  // listFiles returns null when the path is not a readable directory. GeImageFileName then
		  // returns an empty list.
		  File[] list=new File(filePath).listFiles();
		  if(list==null)	return null;         
		  // Arrays.asList is a fixed-size view over the array, so the array is sorted in place.
		  List<File> files= Arrays.asList( list);         
		  Collections.sort(files, new Comparator<File>() {  
		      @Override  
		      public int compare(File f1, File f2) {  
		          // Directories sort before files. Names then compare with String.compareTo, which
		          // is case-sensitive: "B.jpg" sorts before "a.jpg".
		          if(f1.isDirectory()&&f2.isFile())        
		              return -1;  
		          if(f1.isFile()&&f2.isDirectory())  
		              return 1;  
		          return f1.getName().compareTo(f2.getName());  
		      }  
		  });   
		  return files;  
	}
	
	private void downloadImagesDate() {
		// Checked on the UI thread. The flag is only set once the new thread runs.
		if(isDownload){
			Toast.makeText(mContext, mContext.getResources().getString(R.string.download_title), Toast.LENGTH_SHORT).show();
		}
		else{
			new Thread() {
				@Override
				public void run() {
					// Resets the cancel flag, so a cancel left over from an earlier run does not
					// stop this one.
					isCanncelDownload = false;
					isDownload = true;
					if (mJCarSdk.ToImageOpen()) {
						int itemCount = mJCarSdk.ToImageRefresh();
						RecordTrack.d(TAG, "------------downloadImagesDate----ItemCount=" + itemCount);
						// A count of zero or below is reported as "no images on device", and the
						// refresh still ends through the OK message.
						if(itemCount > 0){
							if(mDownloadList == null){
								mDownloadList = new ArrayList<ImageItemInfo>();
							}
							else{
								mDownloadList.clear();
							}
							for(int i = 0; i < itemCount; i++){
								// Each device index gives an id, which ToImageIdToNum turns into a
								// number written into the 64-byte buffer.
								int id = mJCarSdk.ToImageGetInfo(i);
								byte []imageName  = new byte[64];
								JCarSdk.getInstance().ToImageIdToNum(id, imageName, 64);
								String imageNumber = new String(imageName);
								// the file name is the first 13 characters of the device's image number
								String fileName = imageNumber.substring(0,13) + ".jpg";
								File imageFile = new File(IcarFiles.ImagesPath + fileName);
								// Only images with no local file are queued. url temporarily holds
								// the device index as text, and index is what ToImageGetFile is
								// given. Inserting at 0 queues them in descending device index.
								if (!imageFile.exists()){
									ImageItemInfo downloadInfo = new ImageItemInfo();
									downloadInfo.index = i;
									downloadInfo.id = id;
									downloadInfo.Name = fileName;
									downloadInfo.url = Integer.toString(i);
									mDownloadList.add(0,downloadInfo);
								}
							}	
							// OK is sent before downloading starts, so the refresh spinner stops
							// and the progress overlay takes over.
							if (null != mHandler) {
								mHandler.removeMessages(Message_What_OnRefresh_OverTime);
								mHandler.sendEmptyMessage(Message_What_OnRefresh_OK);
							}
							// Runs on this same worker thread, so isDownload stays true until
							// every item is done or the run is cancelled.
							downloadImages();
						}
						else{
							if(null != mHandler){
								Message msg = new Message();
								msg.what = Message_What_Toast;
								Bundle data = new Bundle();
								data.putString("strData", mContext.getResources().getString(R.string.photo_album_image_device_not_image));
								msg.setData(data);
								mHandler.sendMessage(msg);

								// The timeout is removed first so it cannot show the over-time
								// toast after this result.
								mHandler.removeMessages(Message_What_OnRefresh_OverTime);
								mHandler.sendEmptyMessage(Message_What_OnRefresh_OK);
							}
							isDownload = false;
						}
					} else {
						RecordTrack.d(TAG, "------------downloadImagesDate----ToImageOpen=false");
						if (null != mHandler) {
							mHandler.removeMessages(Message_What_OnRefresh_OverTime);
							mHandler.sendEmptyMessage(Message_What_OnRefresh_Fail);
						}
						isDownload = false;
					}
				}
			}.start();
		}
	}
	
	private void downloadImages(){
		RecordTrack.d(TAG, "------------downloadImagesDate----mDownloadList.size=" + mDownloadList.size());
		// An empty queue means every device image already exists locally, and only a toast is
		// shown.
		if(mDownloadList != null && mDownloadList.size() > 0){
			if(null != mHandler){
				mHandler.sendEmptyMessage(Message_What_DownLoad_Start);
			}
			int successCount = 0;
			int errorCount = 0;
			ArrayList<ImageItemInfo> savedList = new ArrayList<ImageItemInfo>();
			for (ImageItemInfo item : mDownloadList) {
				// On cancel the queue is cleared and nulled, and the method returns at once, so
				// the loop never reads it again.
				if(isCanncelDownload) {
					mDownloadList.clear();
					mDownloadList = null;
					if(null != mHandler){
						Message msg = new Message();
						msg.what = Message_What_DownLoad_Cancel;
						msg.arg1 = successCount;
						msg.arg2 = errorCount;
						msg.obj = savedList;
						mHandler.sendMessage(msg);
					}
					isDownload = false;
					return;
				}
				// Existence is checked again per item, so a file that appeared since queueing is
				// skipped without a fetch.
				File imageFile = new File(IcarFiles.ImagesPath + item.Name);
				if (!imageFile.exists()){
					// A fresh buffer is allocated for each item. ToImageGetFile returns the number
					// of bytes filled, and only a positive size is written.
					byte []imagebuffer  = new byte[1536000];
					int imagesize = JCarSdk.getInstance().ToImageGetFile(item.index, imagebuffer, 1536000, 0);
					if(imagesize > 0){
						try {
							imageFile.createNewFile();
							try (FileOutputStream out = new FileOutputStream(imageFile)) {
								out.write(imagebuffer,0,imagesize);
							}
							
							successCount++;
							ImageItemInfo savedItem = new ImageItemInfo();
							savedItem.index = item.index;
							savedItem.id = item.id;
							savedItem.Name = item.Name;
							savedItem.url = IcarFiles.ImagesPath + item.Name;
							// savedList is built in reverse of download order, and each item is then
							// put at the front of mImageList, so the new images end up at the top
							// in descending device index. With device indices 0, 1 and 2 all new:
							// mDownloadList is [2,1,0], savedList is [0,1,2], and the front of
							// mImageList becomes [2,1,0].
							savedList.add(0,savedItem);
						} catch (IOException e) {
							// A write failure counts as an error, and the item is not added to the
							// list. A partly written file is removed, so the next pull fetches it again.
							e.printStackTrace();
							imageFile.delete();
							errorCount++;
						}
					}
					else{
						RecordTrack.d(TAG, "------------downloadImages---error-ToImageGetFile=0,id = " + item.id);
						errorCount++;
					}
				}
				
				// Sent after every item, including skipped ones, with the running counts.
				if(null != mHandler){
					Message msg = new Message();
					msg.what = Message_What_DownLoad_FreshProgress;
					msg.arg1 = successCount;
					msg.arg2 = errorCount;
					mHandler.sendMessage(msg);
				}
			}
			if(null != mHandler){
				Message msg = new Message();
				msg.what = Message_What_DownLoad_Finish;
				msg.arg1 = successCount;
				msg.arg2 = errorCount;
				// The handler adds the saved images to mImageList before its empty-state check and
				// notifyDataSetChanged, so the grid's list only changes on the UI thread.
				msg.obj = savedList;
				mHandler.sendMessage(msg);
			}
			// Cleared only after Finish is posted, so a new pull cannot start while the overlay is
			// still up.
			isDownload = false;
		}
		else{
			if(null != mHandler){
				Message msg = new Message();
				msg.what = Message_What_Toast;
				Bundle data = new Bundle();
				data.putString("strData", mContext.getResources().getString(R.string.photo_album_image_not_need_download));
				msg.setData(data);
				mHandler.sendMessage(msg);
			}
			isDownload = false;
		}
	}
}
