/*
 * Shows the recorder connect screen, redraws it from an integer connection state that the parent
 * RecorderFragment pushes in, and sends button taps back to that parent. connectStateChange stores
 * each new state. It redraws only after InitView has bound the widgets, and a state that arrives
 * earlier is kept and drawn when InitView runs. In the connected state the Wi-Fi button opens the
 * preview screen. Otherwise the button and the large image both ask the parent to connect, which
 * may open the system Wi-Fi settings.
 */
package com.dravatec.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravatec.constants.ConstantVar;
import com.dravatec.tools.RecordTrack;
import com.dravatec.ui.R;
import com.dravatec.ui.activity.ConnectHelpActivity;
import com.dravatec.ui.customview.fragmentBackHandler.BackHandledFragment;

public class RecorderConnectFragment extends BackHandledFragment implements View.OnClickListener {
	
	private  String TAG = "RecorderConnectFragment";
	
	private View view;
	private Context mContext;
	private RecorderFragment mRecorderFragment;
	private RelativeLayout connectBg; //连接界面背景
	private LinearLayout connectHelp; //帮助界面
	private Button connectWifi; //wifi按钮
	private TextView connectTitle;  //标题文本
	private ImageView connectImageBut; //连接按钮
	/**
	 * Stays -1 until the parent pushes a state. Any value other than ConstantVar.CONN_STATE_SUSS
	 * is drawn as not connected.
	 */
	private int mConnectState = -1;  //连接状态
	/**
	 * Guards redrawing, because the widget fields stay null until InitView has run.
	 */
	private boolean isInitView = false;
	
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container,
			Bundle savedInstanceState) {
		if(null==view)
		{
			// Inflated once with a null parent and then kept, so each later onCreateView returns
			// the same view object.
			view = inflater.inflate(R.layout.fragment_recorder_connect, null);
		}
		
		// InitView runs on every onCreateView, even when the cached view is reused. Listeners are
		// rebound and the view shows the last state pushed in (-1 until the first one).
		InitView();
		return view;
	}
	
	private void InitView()
	{
		// The context is read again on each view creation, so it follows the activity the fragment
		// is attached to at that time.
		mContext = getActivity();
		connectBg = (RelativeLayout) view.findViewById(R.id.fragment_recorder_connent_layout);
		connectHelp = (LinearLayout) view.findViewById(R.id.fragment_recorder_help_layout);
		connectWifi = (Button) view.findViewById(R.id.fragment_recorder_connent_wifi_but);
		connectTitle = (TextView) view.findViewById(R.id.fragment_recorder_title_text);
		connectImageBut = (ImageView) view.findViewById(R.id.fragment_recorder_connent_bigeye_image);
		connectHelp.setOnClickListener(this);
		connectImageBut.setOnClickListener(this);
		connectWifi.setOnClickListener(this);
		isInitView = true;
		// Draws whatever state was stored earlier, including states that arrived while isInitView
		// was still false.
		updataViewByConnectState();
	}
	
	private void updataViewByConnectState()
	{
		RecordTrack.d(TAG, "updataViewByConnectState---------- mConnectState="+mConnectState);
		// The connected state gets a white background, a black title, a hidden help link and the
		// preview label on the button. Every other state, including -1, gets the themed background
		// and the connect prompt.
		if(mConnectState==ConstantVar.CONN_STATE_SUSS)
		{
			connectTitle.setTextColor(mContext.getResources().getColor(R.color.black));
			ColorDrawable colorDrawable = new ColorDrawable(mContext.getResources().getColor(R.color.white));
			connectBg.setBackgroundDrawable(colorDrawable);
			connectHelp.setVisibility(View.INVISIBLE);
			connectImageBut.setBackgroundResource(R.drawable.connect_dev_logo);
			connectWifi.setText(mContext.getResources().getText(R.string.fragment_recorder_preview_text));
		}
		else
		{
			connectTitle.setTextColor(mContext.getResources().getColor(R.color.white));
			connectBg.setBackgroundResource(R.drawable.recorder_fragment_bg);
			connectHelp.setVisibility(View.VISIBLE);
			connectImageBut.setBackgroundResource(R.drawable.big_eye);
			connectWifi.setText(mContext.getResources().getText(R.string.fragment_recorder_connect_text));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fragment_recorder_connent_wifi_but:
			RecordTrack.d(TAG, "---onClick--fragment_recorder_connent_wifi_but-");
			if(mConnectState==ConstantVar.CONN_STATE_SUSS)
			{
				// Target 2 selects the preview fragment in RecorderFragment.switchedFragment.
				mRecorderFragment.switchedFragment(2);
			}
			else
			{
				// Passing true lets ConnDev open the system Wi-Fi settings when Wi-Fi has no
				// connection, the SSID is null or the device connection fails.
				mRecorderFragment.ConnDev(true);
			}
			break;
		case R.id.fragment_recorder_connent_bigeye_image:
			RecordTrack.d(TAG, "---onClick--fragment_recorder_connent_bigeye_image-");
			// Once connected the image does nothing, so the preview can only be reached through
			// the button.
			if(mConnectState!=ConstantVar.CONN_STATE_SUSS)
			{
				mRecorderFragment.ConnDev(true);
			}
			break;
		// The help link is INVISIBLE while connected and takes no taps, so this case runs only
		// from the not-connected layout.
		case R.id.fragment_recorder_help_layout:
			RecordTrack.d(TAG, "---onClick--fragment_recorder_help_layout-");
			Intent intent  = new Intent(mContext,ConnectHelpActivity.class);
			mContext.startActivity(intent);
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		RecordTrack.d(TAG, "RecorderConnectFragment  onResume-------");
		
	}
	
	@Override
	public void onPause() {
		RecordTrack.d(TAG, "RecorderConnectFragment---------- onPause");
		super.onPause();
	}
	
	/**
	 * Must be called before any tap reaches onClick, which uses the parent without a null check.
	 */
	public void setRecorderFragment(RecorderFragment mRecorderFragment)
	{
		this.mRecorderFragment = mRecorderFragment;
	}
	
	@Override
	public boolean interceptBackPressed() {
		RecordTrack.d(TAG, "------------RecorderConnectFragment----interceptBackPressed--");
		return super.interceptBackPressed();
	}
	
	public void connectStateChange(int state)
	{
		RecordTrack.d(TAG, "connectStateChange---------- state="+state);
		// Equal states are ignored, so repeated handler messages do not redraw. For example, two
		// pushes of -1 after InitView redraw once.
		if(mConnectState!=state)
		{
			mConnectState = state;
			if(isInitView)
			{
				updataViewByConnectState();
			}
		}
	}
}
