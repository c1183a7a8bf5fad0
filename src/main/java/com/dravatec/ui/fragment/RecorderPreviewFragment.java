/*
 * Shows the recorder's live camera preview together with buttons for play, full-screen play,
 * snapshot, video list and settings. Live view is driven through JCarSdk.ToStartLive and
 * ToStopLive, with isLiveView recording whether it is on. The parent RecorderFragment calls
 * onCustomResume and onCustomPause as the preview is shown, hidden, paused or resumed. Actions
 * that need the device first check JCarSdk.getConnectState and either start a connection or show a
 * hint. Snapshots run on a worker thread, and the saved path returns to the main thread through
 * MyHandler as a toast.
 */
package com.dravatec.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.dravatec.jni.JCarSdk;
import com.dravatec.tools.RecordTrack;
import com.dravatec.ui.R;
import com.dravatec.ui.activity.DevVideoListActivity;
import com.dravatec.ui.activity.LiveFullScreenPlayActivity;
import com.dravatec.ui.activity.MainActivity;
import com.dravatec.ui.activity.SettingsActivity;
import com.dravatec.ui.customview.TitleBar;
import com.dravatec.ui.customview.fragmentBackHandler.BackHandledFragment;

public class RecorderPreviewFragment extends BackHandledFragment implements
		View.OnClickListener {

	private String TAG = "RecorderPreviewFragment";

	private View view;
	private Context mContext;
	protected TitleBar mTitleBar;
	private SurfaceView surfaceHard; // 硬解码预览平面
	private Button btnPlayBut; // 播放按钮
	private Button fullPlayBut; // 全屏播放按钮
	private Button photoGraphBut; // 截图按钮
	private Button videoListBut; // 视频列表按钮
	private Button settingBut; // 设置按钮

	/**
	 * Set when full-screen play is launched, so onCustomResume knows to restart the preview on
	 * return.
	 */
	private boolean isFullPlay; // 全屏播放状态:false 半屏 true 全屏
	/**
	 * True between a ToStartLive call and its matching ToStopLive. Start and stop both check it,
	 * so neither SDK call repeats.
	 */
	private boolean isLiveView; // 播放状态
	
	private MyHandler mHandler;   //信息通讯响应
	public static final int Message_What_ImageSnap_OK = 1000; // 截屏成功后返回

	private RecorderFragment mRecorderFragment;

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater,
			final ViewGroup container, Bundle savedInstanceState) {
		if (null == view) {
			view = inflater.inflate(R.layout.fragment_recorder_preview, null);
		}
		// InitView runs on every onCreateView, so recreating the view resets both flags to false
		// and replaces the handler.
		InitView();
		return view;
	}

	private void InitView() {
		mContext = getActivity();
		// 初始化View

		surfaceHard = (SurfaceView) view
				.findViewById(R.id.recorder_preview_surface);
		btnPlayBut = (Button) view.findViewById(R.id.recorder_preview_play);
		fullPlayBut = (Button) view.findViewById(R.id.recorder_preview_fullplay);
		photoGraphBut = (Button) view
				.findViewById(R.id.recorder_preview_photograph_but);
		videoListBut = (Button) view
				.findViewById(R.id.recorder_preview_go_video_list_but);
		settingBut = (Button) view
				.findViewById(R.id.recorder_preview_go_setting_but);

		mTitleBar = (TitleBar) view.findViewById(R.id.titlebar);
		mTitleBar.setCenterTitle(getResources().getString(R.string.fragment_recorder_preview_title_text));
		mTitleBar.setLeftImageButton(R.drawable.transparent, R.drawable.orange_backarrow, View.VISIBLE, this);
				
		surfaceHard.setOnClickListener(this);
		btnPlayBut.setOnClickListener(this);
		fullPlayBut.setOnClickListener(this);
		photoGraphBut.setOnClickListener(this);
		videoListBut.setOnClickListener(this);
		settingBut.setOnClickListener(this);
		
		mHandler  = new MyHandler();
		isFullPlay = false;
		isLiveView = false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.recorder_preview_surface: // 预览平面事件
			RecordTrack.d(TAG, "---onClick--recorder_preview_surface-");
			// Without a device link the tap clears isLiveView and asks the parent to connect,
			// which may open Wi-Fi settings. With a link the tap toggles live view on or off.
			if (JCarSdk.getInstance().getConnectState() == false) {
				isLiveView = false;
				mRecorderFragment.ConnDev(true);
				break;
			}
			
			if (isLiveView) {
				tostopLive();
			} else {
				startLiveView();
			}
			break;
		case R.id.recorder_preview_play: // 播放预览事件
			RecordTrack.d(TAG, "---onClick--recorder_preview_play-");
			if (JCarSdk.getInstance().getConnectState() == false) {
				isLiveView = false;
				mRecorderFragment.ConnDev(true);
			} else {
				// Unlike the surface, this button only starts playback. If live view is already
				// on, startLiveView just hides the button again.
				startLiveView();
			}
			break;
		case R.id.recorder_preview_fullplay: // 全屏播放事件
			RecordTrack.d(TAG, "---onClick--recorder_preview_fullplay-");
			// Read by onCustomResume when the parent resumes this fragment after the full-screen
			// activity returns. By then onCustomPause has already stopped the live view.
			isFullPlay = true;
			Intent intent = new Intent(mContext,LiveFullScreenPlayActivity.class);
			mContext.startActivity(intent);
			break;
			
		case R.id.recorder_preview_photograph_but: // 截屏事件
			RecordTrack.d(TAG, "---onClick--recorder_preview_photograph_but-");
			if (JCarSdk.getInstance().getConnectState() == false) {
				Toast.makeText(mContext,R.string.fragment_recorder_preview_connect_hint_text,Toast.LENGTH_SHORT).show();
			} else {
				// Command 1 is the only one excuteCmd acts on; it takes a snapshot.
				excuteCmd(1);
			}
			break;
		case R.id.recorder_preview_go_video_list_but:// 进入录像列表界面
			RecordTrack.d(TAG, "---onClick--recorder_preview_go_video_list_but-");
			if (JCarSdk.getInstance().getConnectState() == false) {
				Toast.makeText(mContext,R.string.fragment_recorder_preview_connect_hint_text,Toast.LENGTH_SHORT).show();
				return;
			}
			else
			{
				startActivity(new Intent(mContext,DevVideoListActivity.class));
			}
			break;
		case R.id.recorder_preview_go_setting_but: // 进入设置界面
			RecordTrack.d(TAG, "---onClick--recorder_preview_go_setting_but-");
			startActivity(new Intent(mContext, SettingsActivity.class));
			break;
			
		case R.id.titlebar_left_imagebutton:
			RecordTrack.d(TAG, "---onClick--titlebar_left_imagebutton-");
			// The title bar's back arrow returns to the connect screen, the same as
			// interceptBackPressed.
			mRecorderFragment.switchedFragment(1);
			break;
		default:
			break;
		}
	}

	/**
	 * Acts only after full-screen play. With a link it clears the flag and restarts the preview.
	 * Without one it keeps isFullPlay set and shows the idle surface with its play button, so the
	 * next resume checks the link again.
	 */
	public void onCustomResume() {
		RecordTrack.d(TAG, "--RecorderPreviewFragment--------onCustomResume-------");
		if (isFullPlay) {
			RecordTrack.d(TAG, "--RecorderPreviewFragment--------isFullPlay- = true------");
			if (JCarSdk.getInstance().getConnectState()) {
				isFullPlay = false;
				RecordTrack.d(TAG, "--RecorderPreviewFragment--------ConnectState- = false------");
				startLiveView();
			}
			else {
				fullPlayBut.setVisibility(View.INVISIBLE);
				surfaceHard.setBackgroundResource(R.drawable.playview_bg);
				btnPlayBut.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * The parent calls this whenever the preview is hidden or paused, and tostopLive does nothing
	 * if nothing is playing.
	 */
	public void onCustomPause() {
		RecordTrack.d(TAG, "--RecorderPreviewFragment----------onCustomPause------");
		tostopLive();
	}

	public void setRecorderFragment(RecorderFragment recorderFragment) {
		mRecorderFragment = recorderFragment;
	}

	/**
	 * Back always returns to the connect screen and reports the press as handled, so the host does
	 * not process it further.
	 */
	@Override
	public boolean interceptBackPressed() {
		RecordTrack.d(TAG,"------------RecorderFragment----interceptBackPressed--");
		mRecorderFragment.switchedFragment(1);
		return true;
	}

	private void tostopLive() { // 停止播放
		if (isLiveView) {
			isLiveView = false;
			fullPlayBut.setVisibility(View.INVISIBLE);
			surfaceHard.setBackgroundResource(R.drawable.playview_bg);
			btnPlayBut.setVisibility(View.VISIBLE);
			JCarSdk.getInstance().ToStopLive();
		}
	}

	private void startLiveView() { // 开始播放
		// The play button is hidden even when live view is already on.
		btnPlayBut.setVisibility(View.INVISIBLE);
		if (!isLiveView) {
			RecordTrack.d(TAG, "--RecorderPreviewFragment--------startLiveView-------");
			isLiveView = true;
			// Clears the placeholder background so the video drawn on the surface can be seen.
			surfaceHard.setBackgroundColor(Color.TRANSPARENT);
			JCarSdk.getInstance().ToStartLive(surfaceHard);
			fullPlayBut.setVisibility(View.VISIBLE);
			
		}
	}

	/**
	 * Runs the command off the UI thread because ImageSnap blocks until it returns the saved path.
	 */
	private void excuteCmd(final int cmd) {
		new Thread() {
			public void run() {
				if (cmd == 1) {
					String savePath = JCarSdk.getInstance().ImageSnap();
					if(null!=mHandler)
					{
						// Marks MainActivity's image list for refresh before the result message is
						// posted.
						MainActivity.updateImageList = true;
						// The path travels in the Bundle under the key imgpath, which
						// handleMessage reads back.
						Message message = new Message();
						message.what = Message_What_ImageSnap_OK;
						Bundle bundle = new Bundle();
						bundle.putString("imgpath", savePath);
						
						message.setData(bundle);
						mHandler.sendMessage(message);
					}
				
				}
			}
		}.start();
	}
	
	@SuppressLint("HandlerLeak")
	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Message_What_ImageSnap_OK:
				Bundle bundle = msg.getData();
				String savePath = bundle.getString("imgpath");
				// Shows the path returned by ImageSnap as a toast on the main thread.
				Toast.makeText(mContext, savePath, Toast.LENGTH_SHORT).show();
				break;
				
			default:
				break;
			}
		}
	}
}
