/*
 * Shows download progress with a message, a 0–100 bar the user cannot drag, and a cancel or finish
 * button. show takes a screen-bright wake lock and dismiss releases it, so the screen stays on
 * while the dialog is up. The button only passes clicks on to the listener set through
 * SetCancelListener, and closing the dialog is left to that listener.
 */
package com.dravatec.ui.customview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dravatec.ui.R;

/**
 * 显示下载进度的对话框，包含一个提示信息、一个水平进度条和一个取消按钮
 */
public class ProgressBarDialog extends Dialog implements View.OnClickListener {
	private Context mContext;
	private View.OnClickListener cancelListener;
	private SeekBar seekbar;
	private TextView tipmsg;
	private Button cancel;
	private String filepath;

	public void setFilePath(String path){
		filepath = path;
	}

	/**
	 * Held only between show and dismiss; it is null whenever no lock is held.
	 */
	private PowerManager.WakeLock mWakeLock;
	@Override
	public void dismiss() {
		super.dismiss();
		// 释放屏幕常亮锁
		if (mWakeLock != null) {
			mWakeLock.release();
			mWakeLock = null;
		}
	}

	@Override
	public void show() {
		super.show();
		// The null check stops a second show from acquiring another lock that dismiss would not
		// release.
		if (mWakeLock == null) {
			PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
			mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "locktag");
			if (mWakeLock != null) {
				mWakeLock.acquire();
			}
		}
	}

	public ProgressBarDialog(Context context, boolean cancelable,
							 DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		mContext = context;
	}

	public ProgressBarDialog(Context context, int themeResId) {
		super(context, themeResId);
		mContext = context;
	}

	public ProgressBarDialog(Context context) {
		super(context);
		mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.progress_dialog);

		tipmsg = (TextView) findViewById(R.id.tipmsg);
		seekbar = (SeekBar) findViewById(R.id.seekbar);
		seekbar.setEnabled(false);// 让他不能滑动
		cancel = (Button) findViewById(R.id.cancel);

		String tip = String.format(mContext.getResources().getString(
				R.string.downloadvideo_tipmsg), 0);
		tipmsg.setText(tip);
		seekbar.setMax(100);
		seekbar.setProgress(0);

		cancel.setOnClickListener(this);
	}

	public void SetCancelListener(View.OnClickListener listener) {
		cancelListener = listener;
	}

	/**
	 * Needs onCreate to have run, at the first show, because seekbar and tipmsg are set there.
	 * When pos reaches 100, the percent text is replaced by the finish message followed by the
	 * path from setFilePath, and the button is relabelled.
	 */
	public void setProgressBar(int pos) {
		seekbar.setProgress(pos);
		String tip = String.format(mContext.getResources().getString(
				R.string.downloadvideo_tipmsg), pos);
		tipmsg.setText(tip + "%");
		if (pos >= 100) {
			tip = mContext.getResources().getString(
					R.string.downloadvideo_finish1);
			tipmsg.setText(tip + filepath);
			cancel.setText(R.string.confirm_btn_finish);
		}
	}

	public void setSeekBarMax(int size) {
		seekbar.setMax(size);
	}

	@Override
	public void onClick(View v) {
		if (cancelListener != null) {
			cancelListener.onClick(v);
		}
	}

}
