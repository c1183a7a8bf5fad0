/*
 * Hosts the recorder tab. It owns one connect fragment and one preview fragment, swaps them inside
 * R.id.fragment_recorder_layout, and tracks the link to the recording device through JCarSdk.
 * ConnDev checks Wi-Fi and the SSID on the calling thread and, if both pass, connects on a worker
 * thread. Every path ends by posting Message_What_Connect_State_Change, and MyHandler then pushes
 * mConnectState to the connect fragment on the main thread. If the preview is on screen and the
 * state is anything but connected, the handler switches back to the connect screen.
 */
package com.dravatec.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dravatec.constants.ConstantVar;
import com.dravatec.jni.JCarSdk;
import com.dravatec.tools.RecordTrack;
import com.dravatec.ui.R;
import com.dravatec.ui.customview.fragmentBackHandler.BackHandledFragment;

public class RecorderFragment extends BackHandledFragment {

	private String TAG = "RecorderFragment";

	private View view;
	private Context mContext;
	/**
	 * Created with this fragment and kept for its whole lifetime, so switchedFragment can compare
	 * fragments by identity.
	 */
	private RecorderConnectFragment mConnectFragment = new RecorderConnectFragment();
	private RecorderPreviewFragment mPreviewFragment = new RecorderPreviewFragment();
	private Fragment currentFragment;
	private int mConnectState; //连接状态:-1 未连接 0 已连接 1 wifi 未打开 2 wifi 打开 3 热点无效
	private WifiManager mWifiManager; // wifi管理器实例

	private ConnectivityManager mConnectivityManager; // 连接管理器实例
	/**
	 * True until the first switchedFragment call, which seeds currentFragment.
	 */
	private boolean firstCome = true;

	/**
	 * Address passed to JCarSdk.ConnectDev on every connection attempt.
	 */
	private String mDevIp = "192.168.2.70";
	
	private MyHandler mHandler;   //信息通讯响应
	/**
	 * Has the same number as RecorderPreviewFragment.Message_What_ImageSnap_OK. Each class posts
	 * only to its own handler instance, so the two never mix.
	 */
	public static final int Message_What_Connect_State_Change = 1000; //连接状态变化

	@Override
	public View onCreateView(LayoutInflater inflater,
			final ViewGroup container, Bundle savedInstanceState) {

		// InitView runs only on the first inflation, so the children, system managers and handler
		// are created once per instance.
		if (null == view) {
			view = inflater.inflate(R.layout.fragment_recorder, null);
			InitView();
		}
		return view;
	}

	private void InitView() {

		RecordTrack.d(TAG, "------------RecorderFragment----InitView--");
		mContext = getActivity();
		mConnectFragment.setRecorderFragment(this);
		mPreviewFragment.setRecorderFragment(this);
		// This adds the connect fragment. Its call to mPreviewFragment.onCustomPause finds
		// isLiveView false and touches no views.
		switchedFragment(1);
		mConnectState = -1; //wifi未连接，摄像头也未连接
		mWifiManager = (WifiManager) mContext
				.getSystemService(Context.WIFI_SERVICE);
		mConnectivityManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		mHandler = new MyHandler();
	}

	@Override
	public boolean interceptBackPressed() {
		RecordTrack.d(TAG, "------------RecorderFragment----interceptBackPressed--");
		return super.interceptBackPressed();
	}

	/**
	 * Target 1 selects the connect fragment and 2 the preview. The transaction hides the current
	 * fragment, then adds the target on first use and only shows it afterwards, so each child is
	 * added to the manager once.
	 */
	public void switchedFragment(int target) {
		Fragment targetFragment = null;
		switch (target) {
		case 1:
			targetFragment = mConnectFragment;
			break;
		case 2:
			targetFragment = mPreviewFragment;
			break;

		default:
			break;
		}
		// On the first call nothing is shown yet. currentFragment gets a new Fragment that is never a
		// target, so hide() has an object.
		if (firstCome) {
			currentFragment = new Fragment();
			firstCome = false;
		}
		if (targetFragment != currentFragment) {
			if (!targetFragment.isAdded()) { // 如果当前fragment未被添加，则添加到Fragment管理器中
				RecordTrack.d(TAG, "RecorderFragment fragment.isAdded =false");
				getFragmentManager().beginTransaction().hide(currentFragment)
						.add(R.id.fragment_recorder_layout, targetFragment)
						.commit();
			} else {
				RecordTrack.d(TAG, "RecorderFragment fragment.isAdded =true");
				getFragmentManager().beginTransaction().hide(currentFragment)
						.show(targetFragment).commit();
			}
			currentFragment = targetFragment;
			// Live view can start only when the preview becomes current, and it is stopped
			// whenever the connect screen takes over.
			if (currentFragment == mPreviewFragment) {
				mPreviewFragment.onCustomResume();
			} else {
				mPreviewFragment.onCustomPause();
			}
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		RecordTrack.d(TAG, "--RecorderFragment---onResume-------mConnectState="+ mConnectState);
		JCarSdk.getInstance().ToSetHwDecMode(0);
		// A remembered connected state drops to -1 when Wi-Fi is down, the SSID is null or the
		// camera has lost the link, so ConnDev runs below; a working link is kept.
		if (mConnectState==ConstantVar.CONN_STATE_SUSS) {
			if (checkWifiState()) {
				if (isSsidValid()) {
					if(!JCarSdk.getInstance().getConnectState())
					{
						JCarSdk.getInstance().DisconnectDev();
						mConnectState = -1;
						RecordTrack.d(TAG, "RecorderFragment  onResume---CONN_STATE_SUSS----State() == false");
					}
					else
					{
						RecordTrack.d(TAG, "RecorderFragment  onResume---CONN_STATE_SUSS----State() == true");
					}
				}
				else
				{
					mConnectState = -1;
				}
			}
			else
			{
				mConnectState = -1;
			}
		} 
		
		// Any state other than connected, including one cleared just above, starts ConnDev(false),
		// which never opens Wi-Fi settings. A kept connection only re-sends the state to the
		// connect fragment.
		if(mConnectState!=ConstantVar.CONN_STATE_SUSS)
		{
			ConnDev(false);
		}
		else
		{
			if(null!=mHandler)
			{
				mHandler.sendEmptyMessage(Message_What_Connect_State_Change);
			}
		}
		
		// Lets the preview come back after full-screen play; onCustomResume acts only while
		// isFullPlay is set.
		if(currentFragment==mPreviewFragment)
		{
			mPreviewFragment.onCustomResume();
		}
	}

	@Override
	public void onPause() {
		RecordTrack.d(TAG, "--RecorderFragment---------- onPause");
		super.onPause();
		// Stops the live stream through onCustomPause when the tab pauses with the preview on
		// screen.
		if(currentFragment==mPreviewFragment)
		{
			mPreviewFragment.onCustomPause();
		}
	}

	/**
	 * Sets CONN_STATE_NOWIFI when Wi-Fi has no connection or CONN_STATE_INVALIDWIFI when the SSID
	 * is null, posts the change and, if asked, opens Wi-Fi settings. With a valid SSID it returns
	 * early, and the result comes later from the worker thread in initConnetDev.
	 */
	public void ConnDev(boolean isEnterWifiSettings) {
		if (checkWifiState()) {
			// Interim value while the worker thread connects. On failure it stays 2, and the
			// connect fragment draws 2 as not connected.
			mConnectState = 2;
			if (isSsidValid()) { 
				initConnetDev(isEnterWifiSettings);
				return;
			} else {
				mConnectState = ConstantVar.CONN_STATE_INVALIDWIFI;
				RecordTrack
						.d(TAG,
								"RecorderFragment ConnDev, ---wifi conn ssid is not valid !");
			}
		} else {
			RecordTrack.d(TAG,"RecorderFragment ConnDev, ---wifi is not open!");
			mConnectState = ConstantVar.CONN_STATE_NOWIFI;
		}
		if(null!=mHandler)
		{
			mHandler.sendEmptyMessage(Message_What_Connect_State_Change);
		}
		if(isEnterWifiSettings)
		{
			Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
		}
	}

	/**
	 * True only when the Wi-Fi network reports itself connected; Wi-Fi that is switched on but not
	 * joined to a network counts as false.
	 */
	public boolean checkWifiState() {
		NetworkInfo networkInfo = mConnectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return networkInfo.isConnected();
	}

	/**
	 * Only a null SSID is rejected; any non-null name passes.
	 */
	public boolean isSsidValid() { // 判断当前连接热点是否有效
		WifiInfo info = mWifiManager.getConnectionInfo();
		String ssid = info.getSSID();
		RecordTrack.d(TAG, "RecorderFragment wifi ssid:" + ssid);
		if(null != ssid){
			return true;
		}
		else
		{
			return false;
		}
	}

	private void initConnetDev(final boolean isEnterWifiSettings) {
		// ConnectDev runs off the UI thread. The result is written to mConnectState here, and the
		// handler reads that field when it handles the posted message on the main thread.
		new Thread() {
			public void run() {
				if (JCarSdk.getInstance().ConnectDev(mDevIp)) {
					RecordTrack.d(TAG,"RecorderFragment initConnetDev mConnectState ok");
					mConnectState = ConstantVar.CONN_STATE_SUSS;
				} else {
					RecordTrack.d(TAG,"RecorderFragment initConnetDev ConnectDev error");
					// Only attempts started with true, that is from a user tap, open Wi-Fi
					// settings after a failed device connection. The attempt from onResume opens
					// nothing.
					if(isEnterWifiSettings)
					{
						Intent intent = new Intent(
								Settings.ACTION_WIFI_SETTINGS);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mContext.startActivity(intent);
					}
				}
				RecordTrack.d(TAG,"RecorderFragment initConnetDev mConnectState="+ mConnectState);
				if(null!=mHandler)
				{
					mHandler.sendEmptyMessage(Message_What_Connect_State_Change);
				}
			}
		}.start();
	}

	/**
	 * Runs on the main thread from MyHandler. The connect fragment is updated first, then
	 * switching to 1 pauses any live view and brings the user back to the connect screen.
	 */
	private void connectStateChange()
	{
		mConnectFragment.connectStateChange(mConnectState);
		if(currentFragment==mPreviewFragment&&mConnectState!=ConstantVar.CONN_STATE_SUSS)
		{
			switchedFragment(1);
		}
	}
	@SuppressLint("HandlerLeak")
	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Message_What_Connect_State_Change:
				connectStateChange();
				break;

			default:
				break;
			}
		}
	}
}
