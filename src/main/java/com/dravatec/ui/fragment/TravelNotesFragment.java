/*
 * Shows trip records read from GPS data files as a list, two entries at a time, walking
 * GpsFiles.GpsFilesList from its last index backwards, with total time, total distance and average
 * speed above the list. On resume, MyHandler starts a background download of GPS files from the
 * device through JCarSdk. When the list is empty afterwards, it posts back to the main thread to
 * rescan and rebuild. Pull-to-refresh rebuilds the list, and load-more appends further files.
 * These paths share mTravelNotesList, gpsFilesSkipped, the static totals and initGpsFilesListFlag.
 */
package com.dravatec.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dravatec.jni.JCarSdk;
import com.dravatec.jni.JGps;
import com.dravatec.tools.GpsFiles;
import com.dravatec.tools.IcarFiles;
import com.dravatec.tools.NetworkUtil;
import com.dravatec.tools.RecordTrack;
import com.dravatec.ui.R;
import com.dravatec.ui.activity.BaiduOfflineMapActivity;
import com.dravatec.ui.activity.MainActivity;
import com.dravatec.ui.adpters.TravelNotesAdapter;
import com.dravatec.ui.adpters.TravelNotesInfo;
import com.dravatec.ui.customview.MyListView;
import com.dravatec.ui.customview.fragmentBackHandler.BackHandledFragment;
import com.dravatec.ui.customview.pulltorefresh.PullToRefreshLayout;

import java.text.DecimalFormat;
import java.util.ArrayList;

@SuppressLint("CutPasteId")
public class TravelNotesFragment extends BackHandledFragment implements View.OnClickListener{
	/**
	 * Kept across onCreateView calls, so inflation and InitView run only once per fragment
	 * instance.
	 */
	private View view;
	private String TAG="TravelNotesFragment";
	
	private Context mContext;
	private MyHandler mHandler;
	
	private LinearLayout downloadOfflineMap;
	
	
	private TextView totalTime,totalMileage,averageSpeed;
	/**
	 * Summed over the listed entries: time in milliseconds and distance in meters, as
	 * setTravelNotesText converts them to hours and kilometers. Being static, the values are
	 * shared by every instance and are reset by initData.
	 */
	public static long l_totalTime=0;
	public static double d_totalMileage=0;
    private ArrayList<TravelNotesInfo> mTravelNotesList = new ArrayList<TravelNotesInfo>();
    private TravelNotesAdapter mTravelNotesAdapter;
    private MyListView mTravelNotesListView;
    private PullToRefreshLayout myPullToRefresh;
    
    private LinearLayout loadErrorLayout;
    
	/**
	 * Cleared by onPause to end the download loop after the file in progress; set again at the
	 * start of each download.
	 */
	private boolean downloadFlag = true;
	
	/**
	 * Set by the download thread once downloading ends, so the next pull-to-refresh rescans the
	 * file list before rebuilding; the rescan clears it.
	 */
	private boolean initGpsFilesListFlag=false;
	/** Files without data passed over while filling the list; they sit among the listed ones. */
	private int gpsFilesSkipped=0;
	
	private final int Message_What_initData=110;
	private final int Message_What_downloadGpsData=111;
	private final int Message_What_Toast=112;
	
	
	 
    @SuppressLint("InflateParams")
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_travel_notes, null);
            InitView();
        }
      
        return view;
    }
    private void InitView()
    {
    	mContext=getActivity();
    	downloadOfflineMap=(LinearLayout) view.findViewById(R.id.ll_down_offline_map_button);
    	downloadOfflineMap.setOnClickListener(this);
    	
    	loadErrorLayout=(LinearLayout)view.findViewById(R.id.travel_notes_error_layout);
    	
  
    	myPullToRefresh=(PullToRefreshLayout)view.findViewById(R.id.refresh_view_travel_notes_list);
    	mTravelNotesListView=(MyListView)view.findViewById(R.id.travel_notes_list_view);
    	
    	totalTime=(TextView)view.findViewById(R.id.travel_notes_total_time_text);
    	totalMileage=(TextView)view.findViewById(R.id.travel_notes_total_mileage_text);
    	averageSpeed=(TextView)view.findViewById(R.id.travel_notes_average_speed_text);
    	// The no-argument Handler binds to the looper of the thread creating it, here the main
    	// thread, so handleMessage may touch views.
    	mHandler=new MyHandler();
    	RecordTrack.d(TAG,"TraveNoteFragment.java,InitView, here-1");
    	// Filled before the adapter is built, so the adapter starts with the first entries.
    	initData();
    	RecordTrack.d(TAG,"TraveNoteFragment.java,InitView, here-2");
    	mTravelNotesAdapter=new TravelNotesAdapter(mContext,TravelNotesFragment.this,mTravelNotesList);
    	mTravelNotesListView.setAdapter(mTravelNotesAdapter);
    	// Cleared here; onLoadMore sets it once every file has been listed or skipped.
    	myPullToRefresh.setOverLoad(false);
    	refreshOrOnloadInitNetworkData();
    	setTravelNotesText();
    }
    public void setTravelNotesText()
    {
    	
    	// Example: 15000 m and 5400000 ms give 15.00km, 1.50h and 10.00km/h. The time is cut to
    	// whole seconds by integer division before the division by 3600.
    	float totalMileageFloat=(float) (d_totalMileage/1000);
    	float totalTimeFloat=l_totalTime/1000/3600f;
    	DecimalFormat df = new DecimalFormat("##0.00");
    	String mileage=df.format(totalMileageFloat);
    	// A zero total time shows an average of 0 instead of dividing by zero.
    	String aveSpeed=df.format(totalTimeFloat>0?totalMileageFloat/totalTimeFloat:0);
    	String totalTimes = df.format(totalTimeFloat);
    	totalTime.setText(totalTimes+"h");
    	totalMileage.setText(mileage+"km");
    	averageSpeed.setText(aveSpeed+"km/h");
    	// The error layout is shown only while no entry is listed.
    	if(mTravelNotesList!=null&&mTravelNotesList.size()>0){
    		loadErrorLayout.setVisibility(View.GONE);
    	}else{
    		loadErrorLayout.setVisibility(View.VISIBLE); 
    	}
    	
    }
    /**
     * Resets the totals and skip count but not the list itself. The refresh path clears the list
     * before calling. Stops once the list holds two entries.
     */
    private synchronized void initData()
    {
    	l_totalTime=0;
    	d_totalMileage=0;
    	gpsFilesSkipped=0;
    	if(!(GpsFiles.GpsFilesList.size()>0))
    	{
    		return;
    	}
    	
    	// Example with 5 files where index 4 has no data: 4 is skipped, 3 and 2 are added, and the
    	// loop stops with gpsFilesSkipped 1, so load-more continues at index 1.
    	for(int i=GpsFiles.GpsFilesList.size()-1;i>-1;i--)
    	{
    		String name=GpsFiles.GpsFilesList.get(i);
    		RecordTrack.d(TAG,"----GpsFilesList--i="+i+",name = "+name);
    		JGps gps =JCarSdk.getInstance().ToGetGpsInfo(IcarFiles.GpsDataPath+name);
    		if ( gps != null) 
    		{
    			TravelNotesInfo travelNotesInfo=new TravelNotesInfo(gps);
    			travelNotesInfo.gpsDataFileName=name;
    			l_totalTime+=travelNotesInfo.totalTime;
    			d_totalMileage+=travelNotesInfo.totalMileage;
    			mTravelNotesList.add(travelNotesInfo);
    			if(mTravelNotesList.size()>=2)
    			{
    				break;
    			}
    			
    		}
    		else
    		{
    			gpsFilesSkipped++;
    			RecordTrack.d(TAG,"no data");
    		}
    		
    	}
    }
    @Override
    public void onClick(View view) {
    	switch(view.getId())
    	{
    	case R.id.ll_down_offline_map_button:
    	    // The offline map screen opens only when the network check returns true.
    	    if(NetworkUtil.checkNetWork(mContext,getResources().getString(R.string.fragment_travel_notes_check_network_text0)))
    	    {
    	    
    	    	Intent intent=new Intent(mContext,BaiduOfflineMapActivity.class);
    	    	startActivity(intent);
    	    }
    		
    	break;	
       	}
    }
    
	@Override
	public boolean interceptBackPressed() {
		RecordTrack.d(TAG,"------------TravelNotesFragment----interceptBackPressed--");
		((MainActivity)getActivity()).switchToTab(0);
		return true;
	}
	
	private void refreshOrOnloadInitNetworkData()
	{
		  myPullToRefresh.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
	        	
	        	 @Override
	        	 public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		        		// 下拉刷新操作
		        		new Handler().postDelayed(new Runnable(){
		        			@Override
		        			public void run() {
			        			mTravelNotesList.clear();
			        			// The file list is rescanned only when a download has finished
			        			// since the last rescan.
			        			if(initGpsFilesListFlag)
			        			{
			        				GpsFiles.initGpsFilesList();
			        				initGpsFilesListFlag=false;
			        			}
			        			initData();
			        			setTravelNotesText();
			        			mTravelNotesAdapter.updataList(mTravelNotesList);
			        			myPullToRefresh.setOverLoad(false);
			        			// 千万别忘了告诉控件刷新完毕了哦！
			        		    myPullToRefresh.refreshFinish(0);
			        		    NetworkUtil.checkNetWork(mContext,getResources().getString(R.string.fragment_travel_notes_check_network_text1));
		        			}
		                }, 200);
		            	
		            }
		             @Override
		             public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
	
		            		// 加载操作
		            		new Handler().postDelayed(new Runnable() {
		            			@Override
		            			public void run() {
				        			 if(GpsFiles.GpsFilesList.size()>0){
				        					
				    		    		// Makes at most two attempts per call. A file without data
				    		    		// uses up an attempt, so one call can add fewer than two
				    		    		// entries.
				    		    		for(int i=0;i<2;i++)
				    		    		{
				    		    			// Listed plus skipped counts every file already
				    		    			// visited. Once that reaches the file count, no index
				    		    			// is left and the layout is told there is nothing more
				    		    			// to load.
				    		    			if(mTravelNotesList.size()+gpsFilesSkipped<GpsFiles.GpsFilesList.size()){
				    		    				// Takes the next entry before the ones already
				    		    				// listed or skipped. With 5 files and 2 listed,
				    		    				// index 2 is read.
				    		    				String name=GpsFiles.GpsFilesList.get(GpsFiles.GpsFilesList.size()-mTravelNotesList.size()-gpsFilesSkipped-1);
				    		    				RecordTrack.d(TAG,"----GpsFilesList--i="+i+",name = "+name);
				    		    				JGps gps =JCarSdk.getInstance().ToGetGpsInfo(IcarFiles.GpsDataPath+name);
				    		    				if ( gps != null) 
				    		    				{
				    		    					TravelNotesInfo travelNotesInfo=new TravelNotesInfo(gps);
				    		    					travelNotesInfo.gpsDataFileName=name;
				    		    					l_totalTime+=travelNotesInfo.totalTime;
				    		    					d_totalMileage+=travelNotesInfo.totalMileage;
				    		    					mTravelNotesList.add(travelNotesInfo);
			
				    		    				}else{
				                        			gpsFilesSkipped++;
				                        			RecordTrack.d(TAG,"no data ");
				                        		}
				        					}else{
				        						myPullToRefresh.setOverLoad(true);
				        					}
				    		    		}
				    		    	}
				    		    	mTravelNotesAdapter.updataList(mTravelNotesList);
				    		    	setTravelNotesText();
				    		    	// 千万别忘了告诉控件加载完毕了哦！
				    		    	myPullToRefresh.loadmoreFinish(0);
				    		    	NetworkUtil.checkNetWork(mContext,getResources().getString(R.string.fragment_travel_notes_check_network_text1));
		            			}
		                   }, 200);
		              }
	         });
	}
	
	 @Override
	 public void onResume() {
	 	super.onResume();
	 	RecordTrack.d(TAG,"--TravelNotesFragment---------onResume-------");
	 	// Both messages are queued in this order. The download itself runs on its own thread, so
	 	// the toast check sees the list as it was before any new file arrives.
	 	mHandler.sendEmptyMessage(Message_What_downloadGpsData);
	 	mHandler.sendEmptyMessage(Message_What_Toast);
	 	
	 }
	 @Override
	public void onPause() {
		RecordTrack.d(TAG,"--TravelNotesFragment----------onPause------");
		super.onPause();
		// The download loop checks this after each file, so the current file finishes before the
		// thread stops.
		downloadFlag=false;
	}
	
	@SuppressLint("HandlerLeak") 
	class MyHandler extends Handler{
		MyHandler(){
		}
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case Message_What_initData:
				// Rescanning here uses up the pending flag, so the next refresh skips another
				// rescan.
				GpsFiles.initGpsFilesList();
				initGpsFilesListFlag=false;
				initData();
				setTravelNotesText();
				mTravelNotesAdapter.updataList(mTravelNotesList);
				break;
			// Downloading starts only while the device reports a connection; otherwise the attempt
			// is only logged.
			case Message_What_downloadGpsData:
				if (JCarSdk.getInstance().getConnectState()) 
        		{
					downloadGpsData();
				} 
				else 
				{
					Log.i(TAG, "download  no gps file ,getConnectState() == false");
				}
                break;
			case Message_What_Toast:
				// When entries are shown, only the network check runs. When none are shown, a
				// toast appears only while the device is not connected.
				if(mTravelNotesList!=null&&mTravelNotesList.size()>0)
				{
					NetworkUtil.checkNetWork(mContext,getResources().getString(R.string.fragment_travel_notes_check_network_text1));
				}
				else	
				{
					if(!JCarSdk.getInstance().getConnectState())
		        	{
		        		Toast.makeText(mContext,getResources().getString(R.string.fragment_travel_notes_check_network_text3), Toast.LENGTH_SHORT).show();
		        	}	
				}
				
				
			}
			
		}
	}

	
	private void downloadGpsData() {
        // Set again here so that an earlier onPause does not stop this run.
        downloadFlag = true;
        new Thread(new Runnable() {
            public void run() {
                String fileName;
                int filecount;
                // The returned count sets how many times the oldest remaining file is fetched into
                // IcarFiles.GpsDataPath. A zero or negative count skips downloading entirely.
                filecount = JCarSdk.getInstance().ToNetDevGpsFileRefresh();
                if (filecount > 0) {
                    for (int i = 0; i < filecount; i++) {
                        fileName = JCarSdk.getInstance().ToNetDevGpsOldestFileDownload(IcarFiles.GpsDataPath);
                        // A failed fetch is only logged; the loop goes on to the next one.
                        if (fileName == null) {
                            Log.i(TAG, "download fail, no gps file find, i=" + i);
                        } else {
                            Log.i(TAG, "download ok, i=" + i + ", gps file:" + fileName);
                        }
                        if (downloadFlag == false) {
                            break;
                        }
                    }
                    // Set even when the loop was stopped early, since files fetched before that
                    // still need listing.
                    initGpsFilesListFlag=true;
                    // With entries already shown, the list is left as is, and the new files appear
                    // on the next pull-to-refresh through the flag.
                    if(mTravelNotesList!=null&&mTravelNotesList.size()!=0)
                    {
                    	return;
                    }
                   
    				// Sent through the handler so that the rescan and view updates run on the main
    				// thread.
    				mHandler.sendEmptyMessage(Message_What_initData);
                  
                } else {
                    Log.i(TAG, "download  no gps file ,filecount = 0");
                }
            }
        }).start();

	}
}
