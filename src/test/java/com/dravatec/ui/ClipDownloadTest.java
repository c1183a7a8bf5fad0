/*
 * Drives the clip download screen end to end on Robolectric against the sample camera copied into
 * a temporary folder. Each test calls connect, then open, which keeps the screen's controller in
 * dc so leave can pause it afterwards. drag moves the range bars, confirm starts a transfer, and
 * download waits for it through until, which polls the latest ProgressBarDialog's seek bar while
 * running the looper. Results are checked on files under IcarFiles.VideosPath, on dialog texts and
 * on toasts.
 */
package com.dravatec.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dravatec.callbacklistener.CallbackJniFun;
import com.dravatec.constants.ConstantVar;
import com.dravatec.tools.IcarFiles;
import com.dravatec.ui.activity.DevVideoListActivity;
import com.dravatec.ui.activity.MainActivity;
import com.dravatec.ui.activity.VideoDownloadActivity;
import com.dravatec.ui.customview.ProgressBarDialog;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ClipDownloadTest {
	/**
	 * Name stem of the sample recording; recording() adds the rest of its file name, and a
	 * whole-range download is saved under this stem.
	 */
	private static final String REC = "20261217083000";
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Set by open and paused by leave; a test that pauses it itself sets it to null so leave does
	 * not pause it twice.
	 */
	private ActivityController<VideoDownloadActivity> dc;

	@After
	public void leave() {
		if (dc != null)
			dc.pause();
	}

	@Test
	public void draggedRangeDownloadsIntoVideoFolderAndListsInAlbum() throws Exception {
		MainActivity main = connect();
		ListView clips = albumClips(main);
		// The album starts empty, so the single clip counted at the end comes from this download.
		assertEquals(0, clips.getAdapter().getCount());
		tab(main, 0);
		AppStartHost.run(1500);
		main.findViewById(R.id.fragment_recorder_connent_wifi_but).performClick();
		AppStartHost.run(300);
		main.findViewById(R.id.recorder_preview_go_video_list_but).performClick();
		ActivityController<DevVideoListActivity> lc = Robolectric.buildActivity(DevVideoListActivity.class,
				shadowOf(main).getNextStartedActivity()).setup();
		AppStartHost.run(1500);
		ListView recs = lc.get().findViewById(R.id.recordlist);
		// The first row's download icon starts the download screen; the list is paused before that
		// screen is built, as Android pauses the screen being left.
		recs.getChildAt(0).findViewById(R.id.listview_item_download_img).performClick();
		Intent next = shadowOf(lc.get()).getNextStartedActivity();
		lc.pause();
		VideoDownloadActivity a = open(next);
		TextView label = a.findViewById(R.id.timeprogress);
		assertEquals("00:05:00", label.getText().toString());
		// Each bar moves a quarter of the bar's width inward, a quarter of 5:00, so 75 s come off
		// each end and 2:30 remain.
		int quarter = a.findViewById(R.id.timebar).getWidth() / 4;
		drag(a.findViewById(R.id.leftbar), quarter);
		drag(a.findViewById(R.id.rightbar), -quarter);
		AppStartHost.run(200);
		assertEquals("00:02:30", label.getText().toString());

		ProgressBarDialog p = download(a);
		File clip = new File(IcarFiles.VideosPath + "20261217083115.mp4");
		// The sample recording is 4096 bytes over 300 s, so 150 s of it gives 4096 * 150 / 300 =
		// 2048 bytes.
		assertEquals(4096 * 150 / 300, clip.length());
		assertEquals("Saved to: " + clip, ((TextView) p.findViewById(R.id.tipmsg)).getText().toString());
		TextView done = p.findViewById(R.id.cancel);
		assertEquals("Done", done.getText().toString());
		done.performClick();
		assertFalse(p.isShowing());
		a.findViewById(R.id.titlebar_left_imagebutton).performClick();
		assertTrue(a.isFinishing());
		dc.pause();
		dc = null;

		// Back on the album, the video list shows the new clip and the update flag has been
		// cleared.
		assertEquals(1, albumClips(main).getAdapter().getCount());
		assertFalse(IcarFiles.isNeedUpdateVideoList);
	}

	@Test
	public void barsKeepAPositiveRangeInsideTheRecording() throws Exception {
		connect();
		VideoDownloadActivity a = open(null);
		View left = a.findViewById(R.id.leftbar), right = a.findViewById(R.id.rightbar);
		int len = a.findViewById(R.id.timebar).getWidth();
		// Dragging farther than the whole bar pushes each bar to its limit: the right one to the
		// end, then the left one up against it.
		drag(right, len);
		drag(left, 2 * len);
		AppStartHost.run(200);
		// 288 px bar: the left bar stops minGap (4) plus its width (16) before the right one.
		assertEquals(len - len / 60 - left.getWidth(), left.getLeft());
		// Even at the smallest gap the range still reads a positive time.
		assertEquals("00:00:21", ((TextView) a.findViewById(R.id.timeprogress)).getText().toString());
		// The right bar, dragged far left, stops the same gap plus its own width after the left
		// bar.
		drag(right, -2 * len);
		AppStartHost.run(200);
		assertEquals(left.getLeft() + len / 60 + right.getWidth(), right.getLeft());
	}

	@Test
	public void sameRangeGetsNextFreeNameAndAllBytesInShowsDone() throws Exception {
		connect();
		VideoDownloadActivity a = open(null);
		ProgressBarDialog p = null;
		// Three downloads of the same whole range: the first takes the stem and each later one
		// adds _1 to the name before it; the previous dialog is closed first.
		for (String name : new String[] {REC, REC + "_1", REC + "_1_1"}) {
			if (p != null) {
				p.findViewById(R.id.cancel).performClick();
				AppStartHost.run(300);
			}
			p = download(a);
			assertEquals(4096, new File(IcarFiles.VideosPath + name + ".mp4").length());
		}
		TextView tip = p.findViewById(R.id.tipmsg);
		// Progress reports are fed in directly to check how the open dialog shows them; 50 appears
		// as a percentage in the tip.
		CallbackJniFun.downloadInfo(50, 1, 2, 0);
		AppStartHost.run(200);
		assertEquals("Downloading… 50%", tip.getText().toString());
		// The report 99, 2, 2, 0 still puts the seek bar at 100 and the saved path in the tip.
		CallbackJniFun.downloadInfo(99, 2, 2, 0);
		AppStartHost.run(200);
		assertEquals(100, ((SeekBar) p.findViewById(R.id.seekbar)).getProgress());
		assertTrue(tip.getText().toString().startsWith("Saved to: "));
		p.findViewById(R.id.cancel).performClick();
	}

	@Test
	public void cancelMidwayStopsTheDownload() throws Exception {
		connect();
		// Makes the recording 64 KB, sixteen times the 4096 bytes of the sample, so the transfer
		// has more to copy and the cancel can land midway.
		Files.write(recording().toPath(), new byte[64 * 1024]);
		VideoDownloadActivity a = open(null);
		confirm(a);
		// progress() reads -1 while the confirm dialog is the latest, so this waits for the
		// progress dialog and its first advance.
		until(() -> progress() > 0);
		ProgressBarDialog p = (ProgressBarDialog) ShadowDialog.getLatestDialog();
		TextView cancel = p.findViewById(R.id.cancel);
		assertEquals("Cancel", cancel.getText().toString());
		cancel.performClick();
		// The sleep gives the download thread real time to stop before the looper runs what it
		// posted; then the dialog is gone and no file is left under the stem.
		Thread.sleep(500);
		AppStartHost.run(500);
		assertFalse(p.isShowing());
		assertFalse(new File(IcarFiles.VideosPath + REC + ".mp4").exists());
	}

	@Test
	public void noStorageToastsAndRefusedDownloadShowsFailure() throws Exception {
		connect();
		VideoDownloadActivity a = open(null);
		// With storage removed, confirming only shows a toast and writes nothing.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		confirm(a);
		AppStartHost.run(500);
		assertEquals("No SD card / storage", ShadowToast.getTextOfLatestToast());
		assertEquals(0, new File(IcarFiles.VideosPath).list().length);

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// With storage back but the recording gone, the next attempt ends in the failure dialog
		// and still writes nothing.
		assertTrue(recording().delete());
		confirm(a);
		AppStartHost.run(500);
		assertEquals("Download failed", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertEquals(0, new File(IcarFiles.VideosPath).list().length);
	}

	@Test
	public void missingVideoFolderIsMadeOnTheStorageBeforeDownloading() throws Exception {
		connect();
		File videos = new File(IcarFiles.VideosPath);
		// File.delete removes only an empty folder, so this also shows no clip was there; the
		// download must make the folder again.
		assertTrue(videos.delete());
		download(open(null));
		assertEquals(4096, new File(videos, REC + ".mp4").length());
	}

	@Test
	public void screenWithoutItsRecordingIgnoresDragsAndRefusesDownload() throws Exception {
		connect();
		// With videoindex 9 the screen has no recording behind it: a drag must not throw, and the
		// right title button alone brings up the failure dialog.
		VideoDownloadActivity a = open(new Intent(RuntimeEnvironment.getApplication(), VideoDownloadActivity.class)
				.putExtra("videoindex", 9));
		drag(a.findViewById(R.id.leftbar), a.findViewById(R.id.timebar).getWidth() / 4);
		AppStartHost.run(200);
		a.findViewById(R.id.titlebar_right_imagebutton).performClick();
		AppStartHost.run(200);
		assertEquals("Download failed", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	private File recording() {
		// The sample recording inside the copied device folder, which tests enlarge or delete.
		return new File(tmp.getRoot(), "records/" + REC + "_20261217083500_1.mp4");
	}

	/** Sample camera, phone on its Wi-Fi with storage, app started: the Recorder tab connects. */
	private MainActivity connect() throws Exception {
		AppStartHost.useSampleCamera(tmp.getRoot());
		AppStartHost.setWifi(true);
		// VideosPath is static, so it is set again to the shadow external storage before each
		// start of the app.
		IcarFiles.VideosPath = Environment.getExternalStorageDirectory().getPath() + ConstantVar.Icar_Videos;
		MainActivity main = AppStartHost.startApp();
		AppStartHost.run(1000);
		return main;
	}

	/** The download screen with the list's intent (first recording when null). */
	private VideoDownloadActivity open(Intent intent) throws Exception {
		// A null intent opens the first recording, index 0.
		if (intent == null)
			intent = new Intent(RuntimeEnvironment.getApplication(), VideoDownloadActivity.class)
					.putExtra("videoindex", 0);
		dc = Robolectric.buildActivity(VideoDownloadActivity.class, intent).setup();
		AppStartHost.run(500);
		return dc.get();
	}

	private static void tab(MainActivity main, int i) throws Exception {
		main.ftabhost.getTabWidget().getChildTabViewAt(i).performClick();
		AppStartHost.run(200);
	}

	private static ListView albumClips(MainActivity main) throws Exception {
		tab(main, 2);
		main.findViewById(R.id.btn_Tab_Video).performClick();
		AppStartHost.run(200);
		return main.findViewById(R.id.photo_album_video_list_view);
	}

	private static void confirm(VideoDownloadActivity a) {
		a.findViewById(R.id.titlebar_right_imagebutton).performClick();
		// The right title button opens a confirm dialog whose tv_ok starts the download.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
	}

	private static ProgressBarDialog download(VideoDownloadActivity a) throws Exception {
		confirm(a);
		until(() -> progress() == 100);
		return (ProgressBarDialog) ShadowDialog.getLatestDialog();
	}

	private static int progress() {
		Dialog d = ShadowDialog.getLatestDialog();
		// -1 when the latest dialog is some other dialog, or when there is none.
		return d instanceof ProgressBarDialog ? ((SeekBar) d.findViewById(R.id.seekbar)).getProgress() : -1;
	}

	private static void until(BooleanSupplier ok) throws Exception {
		// Up to 200 rounds of 50 ms of looper time, about 10 s, then asserts, so a timeout fails
		// instead of going unnoticed.
		for (int i = 0; i < 200 && !ok.getAsBoolean(); i++)
			AppStartHost.run(50);
		assertTrue(ok.getAsBoolean());
	}

	private static void drag(View v, int dx) {
		long t = SystemClock.uptimeMillis();
		// All three events share one time and y = 5; the down is one pixel right of the view's
		// left edge and the move and up land dx further, so a negative dx drags left.
		float x = v.getLeft() + 1;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x + dx, 5, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x + dx, 5, 0));
	}
}
