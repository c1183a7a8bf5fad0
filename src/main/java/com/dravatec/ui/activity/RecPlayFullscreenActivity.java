/*
 * Plays back recorded video files full screen through JCarSdk, drawing on a hardware SurfaceView
 * or a ViEAndroidGLES20 surface, whichever CheckHwPlayBackMode selects. On each resume a
 * background thread starts the search, rebuilds mRecordList from the SDK's file list, seeks to the
 * "searchtime" extra and posts Msg_InitData_Finish so the UI thread starts playback. Button clicks
 * and seek-bar drags run SDK commands on worker threads through excuteCmd, which report back
 * through mHandler, while SDK progress callbacks arrive in playBackMsg and are forwarded to
 * mHandler to move the seek bar or switch the selected file. Back, the title bar's left button and
 * small all finish with the selected index and current play position as "videoindex" and
 * "searchtime" extras.
 */
package com.dravatec.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dravatec.callbacklistener.CallbackJniFun;
import com.dravatec.callbacklistener.PlayBackMsgListener;
import com.dravatec.jni.JCarSdk;
import com.dravatec.jni.JTime;
import com.dravatec.tools.IcarFiles;
import com.dravatec.tools.RecordTrack;
import com.dravatec.ui.R;
import com.dravatec.ui.adpters.VideoItemInfo;
import com.dravatec.ui.base.BaseTitleActivity;
import com.dravatec.ui.customview.LoadingDialog;
import com.dravatec.ui.customview.TitleBar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.fenvifen.videoengine.ViEAndroidGLES20;

public class RecPlayFullscreenActivity extends BaseTitleActivity implements
		View.OnClickListener ,PlayBackMsgListener,SeekBar.OnSeekBarChangeListener{
	
	private Button pre;
	private Button playorpause;
	private Button next;
	private Button snapshot;
	private Button small;
	private Button playmute;
	private TextView timeprogress; 
	private RelativeLayout controlbar;
	private SeekBar seekbar;
	private Context mContext;
	private TitleBar topbar;
	/**
	 * One entry per file for which GetRecordFileInfo returned non-null; each entry's index keeps
	 * the SDK's file number, so list positions differ from SDK numbers once a file is skipped.
	 */
	private ArrayList<VideoItemInfo> mRecordList;
	/**
	 * Position in mRecordList of the file being played; starts from the "videoindex" extra, or 0
	 * when absent.
	 */
	private int selectedPos;
	/**
	 * Set true by excuteCmd commands 1 and 3, false by command 2 and onPause; decides whether
	 * playorpause sends pause or play.
	 */
	private boolean isPlaying;
	private SurfaceView surfaceHard;
	private ViEAndroidGLES20 surfaceSoft;
	/**
	 * Time range of the selected file; gives the seek bar its maximum and formats the progress
	 * text. Null until initLocalDate finds selectedPos in the list.
	 */
	private JTime playTime;
	/**
	 * Count reported by ToRecFileFresh, not mRecordList's size; the pre, next and playorpause
	 * buttons do nothing while it is 0.
	 */
	private int listCount;
	private JCarSdk mJCarSdk;

	private String TAG = "RecPlayFullscreenActivity";
	private LoadingDialog mLoading;
	/**
	 * Never reassigned here, so every exit calls setResult with RESULT_CANCELED and the position
	 * extras attached.
	 */
	private int mResultCode = RESULT_CANCELED;
	/**
	 * Six values read in order as year, month, day, hour, minute and second by getPlayPosTime;
	 * replaced wholesale by the intent extra in onCreate.
	 */
	private int[] searchtime = new int[6];
	/**
	 * Written by the snapshot worker thread and read, then cleared, by the Msg_Show_Image_Path
	 * handler.
	 */
	private String imgpath = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_rec_play_fullscreen);
		mContext = this;
		mJCarSdk = JCarSdk.getInstance();
		selectedPos = getIntent().getIntExtra("videoindex", 0);
        // The caller must supply a six-element array: getPlayPosTime reads indexes 0 to 5 and
        // initLocalDate seeks with it directly.
        searchtime = getIntent().getIntArrayExtra("searchtime");
		initViews();
		
	}
	
	private void initViews(){

		pre = (Button) findViewById(R.id.pre);
		playorpause = (Button) findViewById(R.id.playorpause);
		next = (Button) findViewById(R.id.next);
		snapshot = (Button) findViewById(R.id.snapshot);
		small = (Button) findViewById(R.id.small);
		playmute = (Button) findViewById(R.id.play_mute_sound);
		timeprogress = (TextView) findViewById(R.id.timeprogress);
		// Only the surface for the current mode is looked up and the other field stays null, so
		// every later surface use repeats this mode check.
		if (JCarSdk.getInstance().CheckHwPlayBackMode()) {
			surfaceHard = (SurfaceView)findViewById(R.id.hard_decode_surface);
		} else {
			surfaceSoft = (ViEAndroidGLES20)findViewById(R.id.soft_decode_surface);
		}
		
		seekbar = (SeekBar)findViewById(R.id.seekbar);
		controlbar = (RelativeLayout)findViewById(R.id.controlbar);
	
		pre.setOnClickListener(this);
		playorpause.setOnClickListener(this);
		next.setOnClickListener(this);
		snapshot.setOnClickListener(this);
		small.setOnClickListener(this);
		playmute.setOnClickListener(this);
		seekbar.setOnSeekBarChangeListener(this);

	    if (JCarSdk.getInstance().CheckHwPlayBackMode()){
	    	surfaceHard.setOnClickListener(this);
	    } else {
	    	surfaceSoft.setOnClickListener(this);
	    }
	}
	
	private void showWaitDialog(){
		// Each call builds a new dialog and replaces the reference, so hideWaitDialog only reaches
		// the latest one.
		mLoading = new LoadingDialog(mContext, R.string.dev_video_list_waitting_note);
		mLoading.show();
	}

	private void hideWaitDialog(){
		// Does nothing if no dialog was ever created or it is already hidden.
		if(null != mLoading && mLoading.isShow()){
			mLoading.dismiss();
		}
	}
	
	/**
	 * Returns the absolute time the seek bar points at: the selected file's start time plus the
	 * bar's progress in seconds. Until the list holds the selected file (still loading, or no
	 * recordings), it is the position handed in.
	 */
	private JTime getPlayPosTime(){
		JTime t = new JTime();
		if (mRecordList == null || selectedPos >= mRecordList.size()) {
			t.startyear = searchtime[0];
			t.startmon = searchtime[1];
			t.startday = searchtime[2];
			t.starthour = searchtime[3];
			t.startmin = searchtime[4];
			t.startsec = searchtime[5];
			return t;
		}
		t.startyear = mRecordList.get(selectedPos).time.startyear;
		t.startmon = mRecordList.get(selectedPos).time.startmon;
		t.startday = mRecordList.get(selectedPos).time.startday;
		t.starthour = mRecordList.get(selectedPos).time.starthour;
		t.startmin = mRecordList.get(selectedPos).time.startmin;
		t.startsec = mRecordList.get(selectedPos).time.startsec;
	    Calendar c = Calendar.getInstance();
	    // Calendar months run from zero, hence the minus one here and the plus one when reading
	    // back.
	    c.set(t.startyear, t.startmon - 1 , t.startday, t.starthour, t.startmin, t.startsec);
	    Date date  = c.getTime();
	    // Adding progress as milliseconds lets Calendar carry across fields, e.g. start 10:59:50
	    // with progress 25 reads back as 11:00:15.
	    date.setTime(date.getTime() + seekbar.getProgress() * 1000);
	    c.setTime(date);
	    t.startyear = c.get(Calendar.YEAR);
	    t.startmon = c.get(Calendar.MONTH) + 1;
	    t.startday = c.get(Calendar.DAY_OF_MONTH);
	    t.starthour = c.get(Calendar.HOUR_OF_DAY);
	    t.startmin = c.get(Calendar.MINUTE);
	    t.startsec = c.get(Calendar.SECOND);
	    return t;
	}
	
	
	
	/**
	 * Runs each SDK command on its own thread; each thread runs the command it was started with.
	 */
	private void excuteCmd(final int index){
		new Thread(){
			@Override
			public void run() {
				
			    // Every command first calls ToStartSearch on the active surface; if it returns
			    // false the command is dropped and no message is posted.
			    if (JCarSdk.getInstance().CheckHwPlayBackMode()) {
			    	if (!mJCarSdk.ToStartSearch(surfaceHard)) {
						return;
					}
			    } else {
			    	if (!mJCarSdk.ToStartSearch(surfaceSoft)) {
						return;
					}
			    }
			    
				// Commands are 1 play, 2 pause, 3 seek to the start of the file at selectedPos and
				// play, 4 seek to the dragged position, 5 snapshot and 6 mute toggle.
				switch(index){
				case 1:
					isPlaying = true;
					mJCarSdk.RecordPlayCtrl(1);
					
					mHandler.sendEmptyMessage(Msg_RecSearch_Play);
					break;
				case 2:
					isPlaying = false;
					mJCarSdk.RecordPlayCtrl(0);
					mHandler.sendEmptyMessage(Msg_RecSearch_Pause);
					break;
				case 3:
					// Called after pre or next moved selectedPos, so the seek bar's maximum is
					// reset to the newly selected file's duration before seeking.
					playTime = mRecordList.get(selectedPos).time;
					seekbar.setMax(playTime.getDuarationSeconds());
					mJCarSdk.RecordSeek(playTime.getStartArray());
					isPlaying = true;
					mJCarSdk.RecordPlayCtrl(1);
					
					mHandler.sendEmptyMessage(Msg_RecSearch_Play);
					break;
				case 4:
					// Acts only while a drag is still marked; clearing the flag afterwards lets
					// playBackMsg forward progress again, and pre or next clear it first to cancel
					// a pending drag seek.
					if(isSeekTo){
						JTime t = getPlayPosTime();
						RecordTrack.i(TAG, "seek sec:" + seekbar.getProgress() + " max:" + seekbar.getMax());
						RecordTrack.i(TAG, "seek:" + t.toInfoString());
						mJCarSdk.RecordSeek(t.getStartArray());
						isSeekTo = false;
					}
					break;
				case 5:
					imgpath = JCarSdk.getInstance().ImageSnap();
					mHandler.sendEmptyMessage(Msg_Show_Image_Path);
					break;
				case 6:
					// IcarFiles.isMute is static, so the toggled state carries over to other
					// screens; code 2 goes with muted and code 3 with unmuted, matching
					// Msg_InitData_Finish.
					if(IcarFiles.isMute){
						IcarFiles.isMute = false;
						mJCarSdk.RecordPlayCtrl(3);
						mHandler.sendEmptyMessage(Msg_SetNotmute_Bg);
					}else{
						IcarFiles.isMute = true;
						mJCarSdk.RecordPlayCtrl(2);
						mHandler.sendEmptyMessage(Msg_Setmute_Bg);
					}
					break;
				}
				
				
			}
		}.start();
	}
	
	/**
	 * Rebuilds the file list on a background thread on every resume, then reports to mHandler.
	 */
	private void initLocalDate(){
		new Thread(){

			@Override
			public void run() {
				
				boolean started;
				if (JCarSdk.getInstance().CheckHwPlayBackMode()) {
			    	started = mJCarSdk.ToStartSearch(surfaceHard);
			    } else {
			    	started = mJCarSdk.ToStartSearch(surfaceSoft);
			    }
				
				if (started) {
					// The list is reused and cleared, so each resume starts from an empty list.
					if (mRecordList == null){
						mRecordList = new ArrayList<VideoItemInfo>();
					}else{
						mRecordList.clear();
					}
					
					listCount = mJCarSdk.ToRecFileFresh();
					if(listCount > 0){
						
						// Reset so Msg_InitData_Finish only starts playback when selectedPos is
						// found in the rebuilt list.
						playTime = null;
						// Init FilesList
						for(int i = 0; i < listCount; i++){

							JTime jTime = mJCarSdk.GetRecordFileInfo(i);
							if (jTime != null){
								VideoItemInfo data = new VideoItemInfo();
								data.time = jTime;
								data.index = i;
							
								mRecordList.add(data);
							}
							
						}
						
						// get start time to play
						if(mRecordList != null && mRecordList.size() > selectedPos){
							playTime = mRecordList.get(selectedPos).time;
							// Seeks to the position handed in rather than the file's start, so
							// playback resumes where the caller left off.
							mJCarSdk.RecordSeek(searchtime);
						}
					}
				}
				
				// Posted even when ToStartSearch fails or no files exist, so the wait dialog is
				// always dismissed.
				mHandler.sendEmptyMessage(Msg_InitData_Finish);
			}
			
		}.start();
	}

	 @Override
	protected void onResume() {
		RecordTrack.d(TAG, "------RecPlayFullscreenActivity--------onResume");
		super.onResume();
		
		 showCtlBars();
		 // Clears any drag left over from before the pause so progress callbacks are forwarded
		 // again.
		 isSeekTo = false;
		 // Registered here and unregistered in onPause, so callbacks only arrive while the screen
		 // is in front.
		 CallbackJniFun.setPlayBackMsgListener(this);
		 
		 showWaitDialog();
		 initLocalDate();
		 
		// Keeps the screen bright during playback; the lock is released and nulled in onPause, so
		// each resume acquires a fresh one.
		if (mWakeLock == null) {
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);  
    		mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "locktag"); 
    
    		if (mWakeLock != null) {
    			mWakeLock.acquire();
    		}
		}
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		RecordTrack.d(TAG, "------RecPlayFullscreenActivity--------onPause");

		mHandler.removeCallbacks(hideCtlBars);
		CallbackJniFun.setPlayBackMsgListener(null);
		// Stops the SDK search started by initLocalDate and excuteCmd; the next onResume starts it
		// again.
		mJCarSdk.ToStopSearch();
		isPlaying = false;
		
		if( mWakeLock != null ) {
			mWakeLock.release();
			mWakeLock = null;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode){
		case KeyEvent.KEYCODE_BACK:
			// Returns the same extras as the small and title-bar back buttons, so the caller can
			// resume at this file and position.
			Intent intent = new Intent();
			intent.putExtra("videoindex", selectedPos);
			intent.putExtra("searchtime", getPlayPosTime().getStartArray());
			setResult(mResultCode,intent);
			finish();
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.hard_decode_surface:
		case R.id.soft_decode_surface:
			// Tapping the video toggles the bars; showing them also restarts the auto-hide timer.
			if(controlbar.getVisibility() == View.VISIBLE){
				mHandler.post(hideCtlBars);
			}else{
				showCtlBars();
			}
			break;
		case R.id.titlebar_left_imagebutton:
			 Intent backIntent = new Intent();
			backIntent.putExtra("videoindex", selectedPos);
			backIntent.putExtra("searchtime", getPlayPosTime().getStartArray());
			setResult(mResultCode, backIntent);
			finish();
			break;
		// pre moves to the next higher list position and shows the fullplay_nonext toast at the
		// last one.
		case R.id.pre:
			if(listCount > 0){
				if(selectedPos >= listCount - 1){
					Toast.makeText(mContext, R.string.fullplay_nonext, Toast.LENGTH_SHORT).show();
				}else{
					isSeekTo = false;
					selectedPos ++;
					excuteCmd(3);
				}
			}
			
			showCtlBars();
			break;
		case R.id.playorpause:
			if(listCount > 0){
				if(isPlaying){
					// The icon is switched at once, before the worker thread runs the command.
					playorpause.setBackgroundResource(R.drawable.btn_play_small);
					excuteCmd(2);
				}else{
					playorpause.setBackgroundResource(R.drawable.btn_pause_small);
					excuteCmd(1);
				}
			}
			
			
			showCtlBars();
			break;
		case R.id.next:
			if(listCount > 0){
				// next moves to the next lower position and shows the fullplay_nopre toast at
				// position 0.
				if(selectedPos == 0){
					Toast.makeText(mContext, R.string.fullplay_nopre, Toast.LENGTH_SHORT).show();
				}else{
					isSeekTo = false;
					selectedPos --;
					excuteCmd(3);
				}
			}
			
			showCtlBars();
			break;
		case R.id.snapshot:
			excuteCmd(5);
			
			showCtlBars();
			break;
		case R.id.small:
			Intent smallIntent = new Intent();
			smallIntent.putExtra("searchtime", getPlayPosTime().getStartArray());
			smallIntent.putExtra("videoindex", selectedPos);
	        setResult(mResultCode, smallIntent);
			finish();
			break;
		case R.id.play_mute_sound:
			
			excuteCmd(6);
			break;
		case R.id.titlebar_right_imagebutton:
			// The download screen receives only the index, not the play position.
			Intent downloadIntent = new Intent(mContext,VideoDownloadActivity.class);
			downloadIntent.putExtra("videoindex", selectedPos);
			startActivity(downloadIntent);
			break;
		}
		
	}
	

	
	private void showCtlBars() {
		// Removing the pending hide before posting a new one makes every interaction restart the
		// 10-second timer.
		mHandler.removeCallbacks(hideCtlBars);
		if (controlbar.getVisibility() == View.INVISIBLE) {
			topbar.setVisibility(View.VISIBLE);
			controlbar.setVisibility(View.VISIBLE);
			seekbar.setVisibility(View.VISIBLE);
		}
		mHandler.postDelayed(hideCtlBars, 10000);
	}
	
	private Runnable hideCtlBars = new Runnable() {
		@Override
		public void run() {
			topbar.setVisibility(View.INVISIBLE);
			controlbar.setVisibility(View.INVISIBLE);
			seekbar.setVisibility(View.INVISIBLE);
		}
	};
	
	private boolean isSeekTo = false;
	private PowerManager.WakeLock mWakeLock = null;

	private final int Msg_InitData_Finish = 1;
	private final int Msg_RecSearch_Play = 2;
	private final int Msg_RecSearch_Pause = 3;
	private final int Msg_SeekBar_Progress = 4;
	private final int Msg_SeekBar_StopDrag = 5;
	private final int Msg_Setmute_Bg = 6;
	private final int Msg_SetNotmute_Bg = 7;
	private final int Msg_Show_Image_Path = 8;
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			
			switch(msg.what){
			case Msg_InitData_Finish:
					hideWaitDialog();
				    if (JCarSdk.getInstance().CheckHwPlayBackMode()){
						surfaceHard.setBackgroundColor(Color.TRANSPARENT);
					} else {
						surfaceSoft.setBackgroundColor(Color.TRANSPARENT);
				    }
					// Playback starts only if files exist and initLocalDate found selectedPos;
					// otherwise the screen waits for a button press.
					if(listCount > 0){
						if(playTime != null){
							seekbar.setMax(playTime.getDuarationSeconds());
							timeprogress.setText(playTime.getProgessString_k(0,seekbar.getMax()));
							excuteCmd(1);
							playorpause.setBackgroundResource(R.drawable.btn_pause_small);
						}
					}
					// Re-sends the stored mute state after each reload so the new search matches
					// the icon.
					if(IcarFiles.isMute){
						mJCarSdk.RecordPlayCtrl(2);
						playmute.setBackgroundDrawable(getResources().getDrawable(R.drawable.play_mute));
					}else{
						mJCarSdk.RecordPlayCtrl(3);
						playmute.setBackgroundDrawable(getResources().getDrawable(R.drawable.play_sound));
					}
				break;
			
			case Msg_RecSearch_Play:
				if (JCarSdk.getInstance().CheckHwPlayBackMode()){
					surfaceHard.setBackgroundColor(Color.TRANSPARENT);
				}else{
					surfaceSoft.setBackgroundColor(Color.TRANSPARENT);
				}
				
				break;
			case Msg_SeekBar_Progress:
				// Progress for the selected file moves the bar; progress for another index means
				// the SDK moved to that file, so the selection follows it.
				if(selectedPos == msg.arg1){
					seekbar.setProgress(msg.arg2);
					timeprogress.setText(playTime.getProgessString_k(msg.arg2,seekbar.getMax()));
				}else{
					// Out-of-range indexes are only logged; the selection stays where it was.
					if(msg.arg1 >= 0 && msg.arg1 < mRecordList.size()){
						selectedPos = msg.arg1;
						playTime = mRecordList.get(selectedPos).time;
						seekbar.setMax(playTime.getDuarationSeconds());
						seekbar.setProgress(0);
						timeprogress.setText(playTime.getProgessString_k(msg.arg2, seekbar.getMax()));
					}else{
						RecordTrack.d(TAG, "play file index out of range,index:" + msg.arg1);
					}
					
				}
				break;
			case Msg_SeekBar_StopDrag:
				// Runs 600 ms after the last drag ends; excuteCmd reads the bar's progress then.
				excuteCmd(4);
				break;
			case Msg_Setmute_Bg:
				playmute.setBackgroundDrawable(getResources().getDrawable(R.drawable.play_mute));
				break;
			case Msg_SetNotmute_Bg:
				playmute.setBackgroundDrawable(getResources().getDrawable(R.drawable.play_sound));
				break;
			case Msg_Show_Image_Path:
		        if( imgpath != null && imgpath.length()>0 )
		        {
		        	Toast.makeText(mContext,imgpath, Toast.LENGTH_SHORT).show();
		            imgpath = null;
		        }
				break;
			}
		}
	};

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Marks a drag so playBackMsg stops moving the bar under the finger and command 4 will
		// seek.
		isSeekTo= true;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// A new drag end replaces any pending seek, so only the last release within 600 ms seeks.
		mHandler.removeMessages(Msg_SeekBar_StopDrag);
		mHandler.sendEmptyMessageDelayed(Msg_SeekBar_StopDrag, 600);
	}

	@Override
	public void playBackMsg(int index,long curTime,long startTime,long endTime) {
		// Callbacks during a drag, or before its seek runs, are dropped.
		if(isSeekTo){
			return;
		}
		
		Message msg = Message.obtain();
		msg.what = Msg_SeekBar_Progress;
		
		if(selectedPos == index){
			// Elapsed seconds in the file, e.g. curTime 125400 and startTime 120000 give 5; negative
			// values are clamped to 0.
			int sec = (int) ((curTime - startTime) / 1000);
			if(sec < 0){
				sec = 0;
			}
			
			msg.arg1 = index;
			msg.arg2 = sec;
		}else{
			// A different file reports 0 seconds, so the handler's switch starts that file's bar
			// at 0.
			msg.arg1 = index;
			msg.arg2 = 0;
		}
		
		// The 100 ms delay hands the callback's data to the UI thread through mHandler.
		mHandler.sendMessageDelayed(msg, 100);
	}
	
	@Override
	protected void initTitleBar(TitleBar titleBar) {
		titleBar.setBgColor(getResources().getColor(R.color.orange_yellow_alpha_30));
		titleBar.setCenterTitle(getResources().getString(R.string.dev_video_list_title_text));
		titleBar.setCenterTextColor(getResources().getColor(R.color.white));
		titleBar.setLeftImageButton(R.drawable.transparent, R.drawable.orange_backarrow, View.VISIBLE, this);
		titleBar.setRightImageButton(R.drawable.transparent, R.drawable.btn_video_download, View.VISIBLE, this);
		ViewGroup.LayoutParams params = titleBar.getRightImageButton().getLayoutParams();
		// LayoutParams sizes are in pixels, so the download button is 40 by 40 pixels regardless
		// of screen density.
		params.width = 40;
		params.height = 40;
		titleBar.getRightImageButton().setLayoutParams(params);
		// Kept so showCtlBars and hideCtlBars can show and hide the title bar together with the
		// control bar.
		topbar = titleBar;
	}

}
