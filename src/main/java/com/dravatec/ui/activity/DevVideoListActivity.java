/*
 * Lists recorded videos from the device SDK and plays them back on either a hardware or a software
 * decode surface, chosen by CheckHwPlayBackMode. SDK work runs on short-lived background threads
 * (initLocalDate, excuteCmd), which post message codes to mHandler so views change on the main
 * thread. Native playback reports arrive through playBackMsg while the activity is registered
 * between onResume and onPause. They move the seek bar, or change the selection when playback
 * reaches another file. The list reloads on each resume and then every ten minutes through
 * freshList, and a fullscreen child activity returns an index and time so the reload resumes
 * there.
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
import android.view.SurfaceView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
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
import com.dravatec.ui.adpters.VideoRecListAdpter;
import com.dravatec.ui.base.BaseTitleActivity;
import com.dravatec.ui.customview.LoadingDialog;
import com.dravatec.ui.customview.MyListView;
import com.dravatec.ui.customview.TitleBar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.fenvifen.videoengine.ViEAndroidGLES20;

@SuppressLint("HandlerLeak")
public class DevVideoListActivity extends BaseTitleActivity implements View.OnClickListener,
		SeekBar.OnSeekBarChangeListener, PlayBackMsgListener {

	private static final String TAG = "DevVideoListActivity";
	
	private boolean isPlaying = false;
	/**
	 * Position in mRecordList of the current file, compared with the file index that playBackMsg
	 * reports.
	 */
	private int selectedPos = 0;

	/**
	 * True while the user drags the seek bar: playBackMsg drops reports so they don't fight the
	 * drag, and excuteCmd(4) seeks only while it is still set.
	 */
	private boolean isSeekTo;

	private Context mContext;

	/* 播放控制按钮 */
	private Button snapshot, fullplay, playorpause, playmute;

	/* 当前的视频播放进度 */
	private TextView timeprogress;

	/* 视频列表 */
	private MyListView recordlist;
	private VideoRecListAdpter mVideoRecAdpter;

	private SeekBar seekbar;

	/* 传入JTime数据 */
	private JTime playTime;

	/* sdk类库 */
	private JCarSdk mJCarSdk;

	private ArrayList<VideoItemInfo> mRecordList;
	private LoadingDialog mLoading;
	private String imgpath;

	private PowerManager.WakeLock mWakeLock;

	/**
	 * Set on return from fullscreen so the next list load seeks to searchtime and starts playing;
	 * the handler clears it after that load.
	 */
	private boolean isfullplay;
	
	private int[] searchtime = new int[6];
	
	private final int start_Activity_ForResult_RequestCode = 111;
	
	private ViEAndroidGLES20 surfaceSoft;
	private SurfaceView surfaceHard;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dev_video_list);
		mContext = this;
		mJCarSdk = JCarSdk.getInstance();		
		// The decode mode is set before any ToStartSearch call, 1 for hardware playback and 0
		// otherwise.
		if(JCarSdk.getInstance().CheckHwPlayBackMode()){
			JCarSdk.getInstance().ToSetHwDecMode(1);
		}else{
			JCarSdk.getInstance().ToSetHwDecMode(0);
		}
		
		initViews();
	}

	private void initViews() {
		playorpause = (Button) findViewById(R.id.playorpause);
		fullplay = (Button) findViewById(R.id.fullplay);
		playmute = (Button) findViewById(R.id.play_mute_sound);
		snapshot = (Button) findViewById(R.id.snapshot);
		timeprogress = (TextView) findViewById(R.id.timeprogress);
		recordlist = (MyListView) findViewById(R.id.recordlist);
		seekbar = (SeekBar) findViewById(R.id.seekbar);
		surfaceSoft = (ViEAndroidGLES20) findViewById(R.id.soft_decode_surface);
		surfaceHard = (SurfaceView) findViewById(R.id.hard_decode_surface);
		
		// The same mode test later picks which surface is passed to ToStartSearch, so only that
		// surface is shown.
		if(JCarSdk.getInstance().CheckHwPlayBackMode()){
			surfaceHard.setVisibility(View.VISIBLE);
			surfaceSoft.setVisibility(View.GONE);
		}else{
			surfaceHard.setVisibility(View.GONE);
			surfaceSoft.setVisibility(View.VISIBLE);
		}
		

		playorpause.setOnClickListener(this);
		snapshot.setOnClickListener(this);
		fullplay.setOnClickListener(this);
		playmute.setOnClickListener(this);

		seekbar.setOnSeekBarChangeListener(this);
		selectedPos = 0;
		isPlaying = false;
	}

	@Override
	protected void initTitleBar(TitleBar titleBar) {
		titleBar.setCenterTitle(getResources().getString(
				R.string.dev_video_list_title_text));
		titleBar.setLeftImageButton(R.drawable.transparent,
				R.drawable.orange_backarrow, View.VISIBLE, this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_left_imagebutton:
			finish();
			break;
		case R.id.playorpause:
			// mRecordList stays null until the first background load ends, so taps before then do
			// nothing. The icon changes at once, while isPlaying is updated later by the command
			// thread.
			if (mRecordList != null && selectedPos >= 0 && selectedPos < mRecordList.size()){
				playTime = mRecordList.get(selectedPos).time;
				if (isPlaying){
					playorpause.setBackgroundResource(R.drawable.btn_play_small);
					excuteCmd(2);
				}
				else{
					playorpause.setBackgroundResource(R.drawable.btn_pause_small);
					excuteCmd(1);
				}
					
			}
			break;
		case R.id.snapshot:
			excuteCmd(5);
			break;
		case R.id.play_mute_sound:
			excuteCmd(6);
			break;
		case R.id.fullplay:
			if (mRecordList != null && selectedPos >= 0 && selectedPos < mRecordList.size()){
				Intent intent = new Intent(mContext, RecPlayFullscreenActivity.class);
				intent.putExtra("videoindex", selectedPos);
				// Passes the seek bar position, not the file start, so fullscreen continues from
				// the same point.
				intent.putExtra("searchtime", getPlayPosTime().getStartArray());
				startActivityForResult(intent, start_Activity_ForResult_RequestCode);
			}
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		RecordTrack.d(TAG, "--DevVideoListActivity onResume ");
		isSeekTo = false;
		CallbackJniFun.setPlayBackMsgListener(this);
		// The adapter is dropped before the list is cleared and refilled on the background thread.
		recordlist.setAdapter(null);
		showWaitDialog();
		initLocalDate();
		mHandler.removeCallbacks(freshList);
		// 60 * 1000 * 10 + 10 = 600010 ms, just over ten minutes; removing first keeps a single
		// pending refresh.
		mHandler.postDelayed(freshList, 60 * 1000 * 10 + 10);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		RecordTrack.d(TAG, "--video onPause ToStopSearch");
		mHandler.removeCallbacks(freshList);
		// Stops the SDK search and unregisters the listener so no playback reports arrive while
		// paused; releasing the wake lock lets the screen dim again.
		mJCarSdk.ToStopSearch();
		isPlaying = false;
		CallbackJniFun.setPlayBackMsgListener(null);
		if(mWakeLock != null){
			mWakeLock.release();
			mWakeLock = null;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == start_Activity_ForResult_RequestCode){
			// The returned index and time are used by the reload that onResume starts next.
			selectedPos = data.getIntExtra("videoindex", 0);
			searchtime = data.getIntArrayExtra("searchtime");
			isfullplay = true;
		}
	}

	private void showWaitDialog() {
		mLoading = new LoadingDialog(mContext,
				R.string.dev_video_list_waitting_note);
		mLoading.show();
	}

	private void hideWaitDialog() {
		if (mLoading != null && mLoading.isShow()) {
			mLoading.dismiss();
		}
	}

	/**
	 * Repeats onResume's reload and reschedules itself, so it reloads about every ten minutes
	 * while the activity is resumed.
	 */
	private Runnable freshList = new Runnable() {
		@Override
		public void run() {
			isSeekTo = false;
			recordlist.setAdapter(null);
			showWaitDialog();
			initLocalDate();
			mHandler.removeCallbacks(freshList);
			mHandler.postDelayed(freshList, 60 * 1000 * 10 + 10);
		}
	};

	/**
	 * 加载本地录像文件列表，在后台线程中执行
	 */
	private void initLocalDate() {
		// On a successful ToStartSearch, the list is rebuilt from ToRecFileFresh's count. Null
		// entries are skipped, so item.index keeps the SDK index while list positions close up:
		// with count 3 and entry 1 null, positions 0 and 1 hold indices 0 and 2.
		new Thread() {
			public void run() {
				boolean ret = false;
				if(JCarSdk.getInstance().CheckHwPlayBackMode()){
					ret = mJCarSdk.ToStartSearch(surfaceHard);
				}else{
					ret = mJCarSdk.ToStartSearch(surfaceSoft);
				}
				if(ret){					
					RecordTrack.d(TAG, "--initLocalDate ret=true");
					playTime = null;
					if (mRecordList == null)
						mRecordList = new ArrayList<VideoItemInfo>();
					else
						mRecordList.clear();
					RecordTrack.d(TAG, "-1-initLocalDate ToRecFileFresh");
					int count = mJCarSdk.ToRecFileFresh();
					RecordTrack.d(TAG, "-2-initLocalDate ToRecFileFresh");
					if (count > 0) {
						for (int i = 0; i < count; i++) {
							JTime time = mJCarSdk.GetRecordFileInfo(i);
							if (time != null) {
								VideoItemInfo item = new VideoItemInfo();
								item.time = time;
								item.index = i;
								mRecordList.add(item);
							}
						}

						// If selectedPos is past the new list's end, no seek happens and playTime
						// stays null.
						if (mRecordList != null
								&& mRecordList.size() > selectedPos) {

							playTime = mRecordList.get(selectedPos).time;

							if (isfullplay) {
								// Returning from fullscreen seeks to the time it reported and
								// resumes play; otherwise it seeks to the selected file's start
								// without playing.
								mJCarSdk.RecordSeek(searchtime);
								excuteCmd(1);
							} else
								mJCarSdk.RecordSeek(playTime.getStartArray());

						}
					}
				}
				// Sent whether or not the search started, so the wait dialog is always closed.
				mHandler.sendEmptyMessage(Msg_InitData_Finish);
			}
		}.start();
	}

	// 1播放 2暂停 3切换 4拖动seek 5截图 6静音切换
	// excute cmd index
	private void excuteCmd(final int index) {
		// Each thread runs the command it was started with, so quick calls don't replace each
		// other.
		new Thread() {
			@SuppressLint("Wakelock")
			public void run() {
				boolean ret = false;
				// A command runs only if ToStartSearch succeeds on the surface for the current
				// mode.
				if(JCarSdk.getInstance().CheckHwPlayBackMode()){
					ret = mJCarSdk.ToStartSearch(surfaceHard);
				}else{
					ret = mJCarSdk.ToStartSearch(surfaceSoft);
				}
				if(ret){					
					switch (index) {
					case 1:
						/* 开始播放 */
						mJCarSdk.RecordPlayCtrl(1);
						isPlaying = true;
						mHandler.sendEmptyMessage(Msg_Play_Succ);

						// The wake lock is created only when none is held, so repeated plays don't
						// stack locks; pause and onPause release it.
						if (mWakeLock == null) {
							PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
							// 数字10指的是SCREEN_BRIGHT_WAKE_LOCK，播放时保持屏幕常亮
							mWakeLock = pm.newWakeLock(
									PowerManager.SCREEN_BRIGHT_WAKE_LOCK,
									"locktag");
							if (mWakeLock != null)
								mWakeLock.acquire();
						}
						break;
					case 2:
						/* 暂停播放 */
						mJCarSdk.RecordPlayCtrl(0);
						isPlaying = false;
						mHandler.sendEmptyMessage(Msg_Pause_Succ);
						if (mWakeLock != null) {
							mWakeLock.release();
							mWakeLock = null;
						}
						break;
					case 3:
						/* 改变播放 */
						playTime = mRecordList.get(selectedPos).time;
						mJCarSdk.RecordSeek(playTime.getStartArray());

						if (!isPlaying) {
							mJCarSdk.RecordPlayCtrl(1);
							isPlaying = true;
							mHandler.sendEmptyMessage(Msg_Play_Succ);
						}
						seekbar.setMax(playTime.getDuarationSeconds());
						break;
					case 4:
						/* 空闲就seek */
						if (isSeekTo) {
							JTime time = getPlayPosTime();
							RecordTrack.d(TAG, "seek: " + time.toInfoString());
							mJCarSdk.RecordSeek(time.getStartArray());
							isSeekTo = false;
						}
						break;
					case 5:
						/* 屏幕截图 */
						imgpath = JCarSdk.getInstance().ImageSnap();
						mHandler.sendEmptyMessage(Msg_Show_Image_Path);
						break;
					case 6:
						// IcarFiles.isMute is static, so the mute choice outlives this activity;
						// here RecordPlayCtrl(2) mutes and 3 restores sound.
						if (IcarFiles.isMute) {
							IcarFiles.isMute = false;
							mJCarSdk.RecordPlayCtrl(3);
							mHandler.sendEmptyMessage(Msg_SetNotmute_Bg);
						} else {
							IcarFiles.isMute = true;
							mJCarSdk.RecordPlayCtrl(2);
							mHandler.sendEmptyMessage(Msg_Setmute_Bg);
						}
						break;
					}
				}
			}
		}.start();
	}

	/**
	 * Copies the selected file's start time and adds the seek bar's seconds through Calendar,
	 * which carries the overflow. For example, a start of 23:59:50 plus 30 gives 00:00:20 on the
	 * next day. Calendar months count from 0, hence the -1 and +1.
	 */
	private JTime getPlayPosTime() {
		JTime time = new JTime();
		time.startyear = mRecordList.get(selectedPos).time.startyear;
		time.startmon = mRecordList.get(selectedPos).time.startmon;
		time.startday = mRecordList.get(selectedPos).time.startday;
		time.starthour = mRecordList.get(selectedPos).time.starthour;
		time.startmin = mRecordList.get(selectedPos).time.startmin;
		time.startsec = mRecordList.get(selectedPos).time.startsec;

		Calendar cal = Calendar.getInstance();
		cal.set(time.startyear, time.startmon - 1, time.startday,
				time.starthour, time.startmin, time.startsec);
		Date date = cal.getTime();
		long millis = date.getTime();
		millis += seekbar.getProgress() * 1000;
		date.setTime(millis);
		cal.setTime(date);

		time.startyear = cal.get(Calendar.YEAR);
		time.startmon = cal.get(Calendar.MONTH) + 1;
		time.startday = cal.get(Calendar.DAY_OF_MONTH);
		time.starthour = cal.get(Calendar.HOUR_OF_DAY);
		time.startmin = cal.get(Calendar.MINUTE);
		time.startsec = cal.get(Calendar.SECOND);
		return time;
	}

	@Override
	public void playBackMsg(int index, long curTime, long startTime, long endTime) {
		if (isSeekTo)
			return;

		Message msg = Message.obtain();
		msg.what = Msg_SeekBar_Progress;
		if (selectedPos == index) {
			int progress = (int) ((curTime - startTime) / 1000);
			if (progress < 0)
				progress = 0;
			msg.arg1 = index;
			msg.arg2 = progress;
		} else {
			msg.arg1 = index;
			msg.arg2 = 0;
		}
		mHandler.removeMessages(Msg_SeekBar_Progress);
		mHandler.sendMessageDelayed(msg, 100);
	}

	/**
	 * Message codes run 1 through 8, in this order.
	 */
	private final int Msg_InitData_Finish = 1;
	private final int Msg_Play_Succ = Msg_InitData_Finish + 1;
	private final int Msg_Pause_Succ = Msg_Play_Succ + 1;
	private final int Msg_SeekBar_Progress = Msg_Pause_Succ + 1;
	private final int Msg_SeekBar_StopDrag = Msg_SeekBar_Progress + 1;
	private final int Msg_Setmute_Bg = Msg_SeekBar_StopDrag + 1;
	private final int Msg_SetNotmute_Bg = Msg_Setmute_Bg + 1;
	private final int Msg_Show_Image_Path = Msg_SetNotmute_Bg + 1;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case Msg_InitData_Finish:
				RecordTrack.d(TAG, "--handleMessage Msg_InitData_Finish");
				initListView();
				hideWaitDialog();
				// After a fullscreen return, the seek bar is reset to the selected file's duration
				// and the row is highlighted.
				if (playTime != null && isfullplay) {
					isfullplay = false;
					seekbar.setMax(playTime.getDuarationSeconds());
					seekbar.setProgress(0);
					timeprogress.setText(playTime.getProgessString_k(0,
							seekbar.getMax()));
					mVideoRecAdpter.SetPosSelected(selectedPos);
				}
				// Reapplies the stored mute state to the SDK after every reload, since a new
				// search is started.
				if (IcarFiles.isMute) {
					mJCarSdk.RecordPlayCtrl(2);
					playmute.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.play_mute));
				} else {
					mJCarSdk.RecordPlayCtrl(3);
					playmute.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.play_sound));
				}
				break;
			case Msg_Play_Succ:
				// Clearing the surface background lets the decoded video show through.
				if(JCarSdk.getInstance().CheckHwPlayBackMode()){
					surfaceHard.setBackgroundColor(Color.TRANSPARENT);
				}else{
					surfaceSoft.setBackgroundColor(Color.TRANSPARENT);
				}				
				seekbar.setMax(playTime.getDuarationSeconds());
				seekbar.setProgress(0);
				timeprogress.setText(playTime.getProgessString_k(msg.arg2,
						seekbar.getMax()));
				playorpause.setBackgroundResource(R.drawable.btn_pause_small);
				mVideoRecAdpter.SetPosSelected(selectedPos);
				
				break;
			case Msg_Pause_Succ:
				playorpause.setBackgroundResource(R.drawable.btn_play_small);
				break;
			case Msg_SeekBar_StopDrag:
				excuteCmd(4);
				break;
			case Msg_SeekBar_Progress:
				// A report for another index means playback moved to another file, so the
				// selection follows it when the index is within the list.
				if (selectedPos == msg.arg1) {
					seekbar.setProgress(msg.arg2);
					timeprogress.setText(playTime.getProgessString_k(msg.arg2,
							seekbar.getMax()));
				} else {
					if (msg.arg1 >= 0 && msg.arg1 < mRecordList.size()) {
						selectedPos = msg.arg1;
						mVideoRecAdpter.SetPosSelected(selectedPos);
						playTime = mRecordList.get(selectedPos).time;
						seekbar.setMax(playTime.getDuarationSeconds());
						seekbar.setProgress(0);
						timeprogress.setText(playTime.getProgessString_k(0,
								seekbar.getMax()));
					} else
						RecordTrack.d(TAG,
								"play file index out of range,index="
										+ msg.arg1);
				}
				break;
			case Msg_Setmute_Bg:
				playmute.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.play_mute));
				break;
			case Msg_SetNotmute_Bg:
				playmute.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.play_sound));
				break;
			case Msg_Show_Image_Path:
				if (imgpath != null && imgpath.length() > 0) {
					Toast.makeText(mContext, imgpath, Toast.LENGTH_SHORT).show();
					imgpath = null;
				}
				break;
			}
		}
	};

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Set when the drag begins; the seek itself waits until the drag ends.
		isSeekTo = true;
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		mHandler.removeMessages(Msg_SeekBar_StopDrag);
		// The seek is delayed 600 ms, and a pending one is replaced, so drags ended within 600 ms
		// of each other yield one seek.
		mHandler.sendEmptyMessageDelayed(Msg_SeekBar_StopDrag, 600);
	}

	/**
	 * With an empty list no adapter or click listener is set, so the list stays blank. Clicking
	 * another row switches files, while clicking the selected row toggles play and pause.
	 */
	private void initListView() {
		if (mRecordList != null && mRecordList.size() > 0) {
			mVideoRecAdpter = new VideoRecListAdpter(mContext, mRecordList);
			recordlist.setAdapter(mVideoRecAdpter);
			recordlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					RecordTrack.d(TAG, "play file index out of range,position="
							+ position + ",selectedPos=" + selectedPos);
					if (selectedPos != position) {
						isSeekTo = false;
						selectedPos = position;
						excuteCmd(3);
						mVideoRecAdpter.SetPosSelected(selectedPos);
					} else {
						if (isPlaying) {
							playorpause
									.setBackgroundResource(R.drawable.btn_play_small);
							excuteCmd(2);
						} else {
							playorpause
									.setBackgroundResource(R.drawable.btn_pause_small);
							excuteCmd(1);
						}
					}
				}
			});
		}
	}
}
