/*
 * Lets the user choose a time range inside one recording from the device and download that range
 * as an MP4 to local storage. Each onResume shows a wait dialog and, on a background thread,
 * starts a search through the SDK, refreshes the file list and loads the recording at the intent's
 * index into two JTime objects: playTime for the full recording and dragTime for the chosen range.
 * Drag-bar moves and download progress callbacks are posted to mHandler with a 50 ms delay, and
 * any pending message of the same kind is dropped first. Download commands run on new threads and
 * report back through handler messages that open dialogs.
 */
package com.dravatec.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.dravatec.callbacklistener.CallbackJniFun;
import com.dravatec.callbacklistener.DownloadMsgListener;
import com.dravatec.callbacklistener.DragTimebarListener;
import com.dravatec.jni.JCarSdk;
import com.dravatec.jni.JTime;
import com.dravatec.tools.IcarFiles;
import com.dravatec.tools.RecordTrack;
import com.dravatec.tools.ScreenUtils;
import com.dravatec.tools.Utility;
import com.dravatec.ui.R;
import com.dravatec.ui.base.BaseTitleActivity;
import com.dravatec.ui.customview.DragWithDraw;
import com.dravatec.ui.customview.LoadingDialog;
import com.dravatec.ui.customview.ProgressBarDialog;
import com.dravatec.ui.customview.TitleBar;
import com.dravatec.ui.customview.YesNoDialog;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

import org.fenvifen.videoengine.ViEAndroidGLES20;

public class VideoDownloadActivity extends BaseTitleActivity implements View.OnClickListener,
		DownloadMsgListener, DragTimebarListener {
	private String TAG = "VideoDownloadActivity";
	private DragWithDraw dragbar;
	private LoadingDialog mLoading;

	/**
	 * Read by the worker thread when it runs, so it holds whatever excuteCmd last stored.
	 */
	private int currentCmd;// 1:开始下载 2:关闭下载 3:取消下载
	private ProgressBarDialog mProgressDialog;
	private Context mContext;
	private TextView timeprogress;
	private ViEAndroidGLES20 surface;
	/**
	 * playTime stays the full recording. dragTime starts as a separate fetch of the same index, is
	 * overwritten by processTDragTime, and is the range that gets downloaded.
	 */
	private JTime playTime, dragTime;
	private JCarSdk mJCarSdk;
	private int selectedPos;
	private final int Msg_InitData_Finish = 1;
	private final int Msg_SeekBar_Progress = 2;
	private final int Msg_DragBar_Progress = 3;
	private final int Msg_Toast_ShowMsg = 4;
	private final int Msg_SHow_DownloadBar = 5;
	private final int Msg_SHow_DownFail = 6;

	/**
	 * Bar length from the first moveEvent. It stays zero until then, and processTDragTime does
	 * nothing while it is zero.
	 */
	private int mBarTotal;
	/**
	 * Starts at RESULT_CANCELED (0) and goes up by one for each progress message of 100. After one
	 * finished download it is 1 (RESULT_FIRST_USER), and it is returned by setResult when the
	 * screen closes.
	 */
	private int mResultCode = Activity.RESULT_CANCELED;
	/**
	 * Target path set by the start command, later used by cancel to ask for a media scan.
	 */
	private String dw_file_name = null;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case Msg_InitData_Finish:
				hideWaitDialog();
				// Both objects are assigned in the same step, so a non-null playTime means
				// dragTime is loaded. Before any drag the label shows the full recording's
				// duration.
				if (playTime != null)
					timeprogress.setText(dragTime.getDuarationString());
				break;
			case Msg_SeekBar_Progress:
				if (mProgressDialog != null) {
					mProgressDialog.setProgressBar(msg.arg1);
					// downloadMsg forces 100 when current equals total, so each finished download
					// is counted here once per such message.
					if (msg.arg1 == 100) {
						mResultCode++;
					}
				}
				break;
			case Msg_DragBar_Progress:
				// Without a loaded file there is no range to move.
				if (playTime != null) {
					processTDragTime(msg.arg1, msg.arg2);
					timeprogress.setText(dragTime.getDuarationString());
				}
				break;

			case Msg_Toast_ShowMsg:
				Toast.makeText(mContext, R.string.downloadvideo_nosd,
						Toast.LENGTH_SHORT).show();
				break;

			case Msg_SHow_DownloadBar:
				// A fresh dialog is built for each successful start; msg.obj carries the target
				// file path.
				mProgressDialog = new ProgressBarDialog(mContext);
				mProgressDialog.setFilePath((String) msg.obj);
				mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				mProgressDialog.setCancelable(false);
				// The dialog's cancel button comes back to onClick under R.id.cancel, which runs
				// command 3.
				mProgressDialog.SetCancelListener(VideoDownloadActivity.this);
				mProgressDialog.show();
				break;
			case Msg_SHow_DownFail:
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setTitle(getResources().getString(
						R.string.downloadvideo_fail_title));
				builder.setMessage(getResources().getString(
						R.string.downloadvideo_fail_context));
				builder.setPositiveButton(getResources().getString(
						R.string.confirm_btn_ok), null);
				builder.show();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_download);
		mContext = this;

		mJCarSdk = JCarSdk.getInstance();
		// Falls back to the first recording when no index is passed.
		selectedPos = getIntent().getIntExtra("videoindex", 0);
		initViews();
	}

	private void initViews() {
		timeprogress = (TextView) findViewById(R.id.timeprogress);
		surface = (ViEAndroidGLES20) findViewById(R.id.surface);
		dragbar = (DragWithDraw) findViewById(R.id.dragbar);
		dragbar.setDragTimebarListener(this);
	}

	private void showDownloadDialog() {
		final YesNoDialog mYesNoDialog = new YesNoDialog(this, R.style.yes_no_dialog);
		mYesNoDialog.show();
		mYesNoDialog.tv_title.setText(getResources().getString(
				R.string.downloadvideo_confirmmsg));
		mYesNoDialog.tv_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				excuteCmd(1);
				mYesNoDialog.dismiss();
			}
		});
	}

	/**
	 * 处理拖拽时时间变化
	 */
	private void processTDragTime(int start, int end) {
		// Guards the divisions below against a zero bar length before any moveEvent.
		if (mBarTotal == 0)
			return;
		// Multiplying before dividing keeps precision. Example: duration 600 s, bar 300, start 75,
		// end 150 gives startpos 150 s and endpos 300 s.
		int startpos = start * playTime.getDuarationSeconds() / mBarTotal;
		int endpos = end * playTime.getDuarationSeconds() / mBarTotal;
		Calendar cld = Calendar.getInstance();
		// Calendar months are zero-based, so the stored one-based month is lowered by one.
		cld.set(playTime.startyear, playTime.startmon - 1, playTime.startday,
				playTime.starthour, playTime.startmin, playTime.startsec);
		Date d = cld.getTime();
		long numStart = d.getTime();
		// The offset is added in milliseconds to the start instant, so Calendar carries rollovers.
		// For example, 23:59:00 plus 120 s becomes 00:01:00 the next day.
		d.setTime(numStart + startpos * 1000);
		cld.setTime(d);
		dragTime.startyear = cld.get(Calendar.YEAR);
		// Back to a one-based month to match how JTime stores it.
		dragTime.startmon = cld.get(Calendar.MONTH) + 1;
		dragTime.startday = cld.get(Calendar.DAY_OF_MONTH);
		dragTime.starthour = cld.get(Calendar.HOUR_OF_DAY);
		dragTime.startmin = cld.get(Calendar.MINUTE);
		dragTime.startsec = cld.get(Calendar.SECOND);

		d.setTime(numStart + endpos * 1000);
		cld.setTime(d);
		dragTime.endyear = cld.get(Calendar.YEAR);
		dragTime.endmon = cld.get(Calendar.MONTH) + 1;
		dragTime.endday = cld.get(Calendar.DAY_OF_MONTH);
		dragTime.endhour = cld.get(Calendar.HOUR_OF_DAY);
		dragTime.endmin = cld.get(Calendar.MINUTE);
		dragTime.endsec = cld.get(Calendar.SECOND);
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

	private String getUniqueFilePath(JTime file) {
		String filename = file.getFileName();
		// Up to 20 tries, each appending "_1": if "x" is taken it tries "x_1", then "x_1_1".
		int maxrepeat = 20;
		String sdpath = Utility.getSDPath();
		// A null SD path makes command 1 close the session and show the no-SD toast.
		if (sdpath == null)
			return null;
		File tempfile;
		do {
			tempfile = new File(sdpath + "/BlackQu/BlackQu_video/"
					+ filename + ".mp4");
			if (tempfile.exists()) {
				filename += "_1";
				maxrepeat--;
			} else {
				return tempfile.toString();
			}
		} while (maxrepeat > 0);

		// out of retries: fall back to the last checked path
		return tempfile.toString();
	}

	private void excuteCmd(int cmd) {
		currentCmd = cmd;
		// Keeps the SDK download calls off the main thread; results return only through mHandler.
		new Thread() {
			public void run() {
				switch (currentCmd) {
				case 1:
					RecordTrack
							.i(TAG, "---cmd=1---to excute  download start");
					// The session is opened before the path check, so both failure branches below
					// call Close to end it.
					mJCarSdk.RecordFileDownloadOpen();
					dw_file_name = getUniqueFilePath(dragTime);
					if (dw_file_name == null) {
						mJCarSdk.RecordFileDownloadClose();
						mHandler.sendEmptyMessage(Msg_Toast_ShowMsg);
					} else {
						// Set before the start call, so the video list is marked for refresh even
						// if the start fails.
						IcarFiles.isNeedUpdateVideoList = true;
						int ret = mJCarSdk.RecordFileDownloadStart(
								dragTime.getStartArray(),
								dragTime.getEndArray(), dw_file_name);
						if (ret < 0)
							mJCarSdk.RecordFileDownloadClose();
						Message msg = Message.obtain();
						// A negative return means the start failed and shows the failure dialog;
						// otherwise the progress dialog opens for the path.
						msg.what = ret < 0 ? Msg_SHow_DownFail
								: Msg_SHow_DownloadBar;
						msg.obj = dw_file_name;
						mHandler.sendMessage(msg);
					}
					break;
				case 2:
					RecordTrack.i(TAG,
							"---cmd=2---to excute download Close");
					mJCarSdk.RecordFileDownloadClose();
					break;
				case 3:
					RecordTrack.i(TAG, "---cmd=3---to excute download cancel");
					// Cancel is followed by Close so the session ends; the media scanner is then
					// asked to scan the target path.
					mJCarSdk.RecordFileDownloadCanncel();
					mJCarSdk.RecordFileDownloadClose();
					RecordTrack.i("TAG", "----cancel download ok");
					if (dw_file_name != null) {
						Intent intent = new Intent(
								Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
						intent.setData(Uri.fromFile(new File(dw_file_name)));
						mContext.sendBroadcast(intent);
					}
					break;
				}
			}
		}.start();
	}

	/**
	 * 初始化本地数据
	 */
	private void initLocalDate() {
		new Thread() {
			public void run() {
				// The file list is refreshed only when the search starts with the surface.
				if (mJCarSdk.ToStartSearch(surface)) {
					File videoDirectory = new File(IcarFiles.VideosPath);
					if (!videoDirectory.exists()) {
						videoDirectory.mkdirs();
					}
					int nFileCount = mJCarSdk.ToRecFileFresh();
					// An out-of-range index leaves playTime and dragTime null, which the handler
					// and the download button check.
					if (nFileCount > 0 && selectedPos <= nFileCount - 1) {
						playTime = mJCarSdk.GetRecordFileInfo(selectedPos);
						dragTime = mJCarSdk.GetRecordFileInfo(selectedPos);
					}
				}
				// Sent whether or not loading worked, so the wait dialog always closes.
				mHandler.sendEmptyMessage(Msg_InitData_Finish);
			}

		}.start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		showWaitDialog();
		initLocalDate();
		// Registered here and cleared in onPause, so download callbacks reach only the resumed
		// activity; the search is likewise stopped on pause.
		CallbackJniFun.setDownloadMsgListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		RecordTrack.i(TAG, "onPause");
		CallbackJniFun.setDownloadMsgListener(null);
		mJCarSdk.ToStopSearch();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Hands back how many downloads reached 100 percent, or RESULT_CANCELED if none did.
			setResult(mResultCode);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_left_imagebutton:
			setResult(mResultCode);
			finish();
			break;

		case R.id.titlebar_right_imagebutton:
			// Without a loaded recording there is no range to download.
			if (dragTime == null)
				mHandler.sendEmptyMessage(Msg_SHow_DownFail);
			else
				showDownloadDialog();
			break;
		case R.id.cancel:
			excuteCmd(3);
			// The dialog closes at once on the main thread while the cancel runs on its worker.
			mProgressDialog.dismiss();
			break;
		}
	}

	@Override
	public void downloadMsg(int progress, long current, long total, long currentPostion) {
		// Drops a pending update so only the latest progress is shown.
		mHandler.removeMessages(Msg_SeekBar_Progress);
		Message msg = Message.obtain();
		msg.what = Msg_SeekBar_Progress;
		// Reports exactly 100 once all bytes are in, whatever progress says.
		msg.arg1 = current == total ? 100 : progress;
		mHandler.sendMessageDelayed(msg, 50);
	}

	@Override
	public void moveEvent(int startpos, int endpos, int barLen) {
		mHandler.removeMessages(Msg_DragBar_Progress);
		// Only the first reported length is kept; later barLen values are ignored.
		if (mBarTotal == 0) {
			mBarTotal = barLen;
		}
		RecordTrack.i(TAG, "moveEvent mBarTotal:" + mBarTotal + ",start="
				+ startpos + ",end=" + endpos);
		Message msg = Message.obtain();
		msg.what = Msg_DragBar_Progress;
		msg.arg1 = startpos;
		msg.arg2 = endpos;
		mHandler.sendMessageDelayed(msg, 50);
	}

	@Override
	protected void initTitleBar(TitleBar bar) {
		bar.setCenterTitle(getResources().getString(
				R.string.downloadvideo_title));
		bar.setLeftImageButton(R.drawable.transparent,
				R.drawable.orange_backarrow, View.VISIBLE, this);
		bar.setRightImageButton(R.drawable.transparent,
				R.drawable.btn_video_download, View.VISIBLE, this);
		// Sizes the download button to 25 dp, converted to pixels for this screen.
		int imgwh = ScreenUtils.dip2px(this, 25);
		ViewGroup.LayoutParams params = bar.getRightImageButton().getLayoutParams();
		params.width = imgwh;
		params.height = imgwh;
		bar.getRightImageButton().setLayoutParams(params);
	}
}
