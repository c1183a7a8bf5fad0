/*
 * Covers the camera's recordings: the list page, playback controls on the list, full-screen play
 * and what it hands back, and the SDK calls behind them. connect starts the app on the sample
 * camera and opens the preview page. openList launches the recordings list from it. Playback
 * progress arrives from the camera over time, so checks wait on it with until, which polls for up
 * to 30 s. The fake camera's records folder is edited to change what the list finds, and
 * CallbackJniFun.playbackInfo is called directly to inject camera reports.
 */
package com.dravatec.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dravatec.callbacklistener.CallbackJniFun;
import com.dravatec.jni.JCarSdk;
import com.dravatec.jni.JTime;
import com.dravatec.tools.IcarFiles;
import com.dravatec.ui.activity.DevVideoListActivity;
import com.dravatec.ui.activity.MainActivity;
import com.dravatec.ui.activity.RecPlayFullscreenActivity;
import com.dravatec.ui.activity.VideoDownloadActivity;
import com.dravatec.ui.customview.LoadingDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class RecordingsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File camera;
	private MainActivity main;

	/** The sample camera, connected on the Recorder tab, with its preview page open. */
	private void connect() throws Exception {
		camera = AppStartHost.useSampleCamera(tmp.getRoot());
		AppStartHost.setWifi(true);
		main = AppStartHost.startApp();
		main.findViewById(R.id.fragment_recorder_connent_wifi_but).performClick();
		AppStartHost.run(500);
		// Clears intents started so far, so openList reads the intent made by its own button.
		shadowOf(main).clearNextStartedActivities();
	}

	private ActivityController<DevVideoListActivity> openList() throws Exception {
		main.findViewById(R.id.recorder_preview_go_video_list_but).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		ActivityController<DevVideoListActivity> c = Robolectric.buildActivity(DevVideoListActivity.class, intent).setup();
		AppStartHost.run(1000);
		return c;
	}

	/** Lets the camera's reports arrive until ok holds. */
	private static void until(BooleanSupplier ok) throws Exception {
		// Tries up to 300 times with 100 ms of app time between tries, then asserts once more so a
		// timeout fails the test.
		for (int i = 0; i < 300 && !ok.getAsBoolean(); i++) {
			AppStartHost.run(100);
		}
		assertTrue(ok.getAsBoolean());
	}

	private static SeekBar bar(Activity a) {
		return a.findViewById(R.id.seekbar);
	}

	private static String time(Activity a) {
		return ((TextView) a.findViewById(R.id.timeprogress)).getText().toString();
	}

	private static ListView list(Activity a) {
		return a.findViewById(R.id.recordlist);
	}

	private static boolean selected(Activity a, int row) {
		return list(a).getChildCount() > row && list(a).getChildAt(row).findViewById(R.id.listview_item_layout).isSelected();
	}

	private static int art(Activity a, int id) {
		// Returns the resource id the view's background was built from. Play, pause, mute and
		// sound states are checked by their artwork.
		return shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId();
	}

	/** A finger put on the bar at frac of its length, held, and lifted. */
	private static void drag(SeekBar bar, float frac) throws Exception {
		long t = SystemClock.uptimeMillis();
		// x is the given fraction of the track between the paddings. With frac 0.5 on a 300-step
		// bar, the thumb lands on 150.
		float y = bar.getHeight() / 2f, x = bar.getPaddingLeft() + frac * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// The finger is held for 200 ms before moving and lifting, as a real touch would.
		AppStartHost.run(200);
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_MOVE, x, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 250, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** A tap pauses (the bar stands still), a second resumes. */
	private static void pauseAndResume(DevVideoListActivity a, Runnable tap) throws Exception {
		tap.run();
		// 1500 ms lets the pause take hold. Then 8 s with no change in progress proves playback
		// really stopped.
		AppStartHost.run(1500);
		int at = bar(a).getProgress();
		AppStartHost.run(8000);
		assertEquals(at, bar(a).getProgress());
		assertEquals(R.drawable.btn_play_small, art(a, R.id.playorpause));
		tap.run();
		until(() -> bar(a).getProgress() > at);
		assertEquals(R.drawable.btn_pause_small, art(a, R.id.playorpause));
	}

	@Test
	public void listShowsRecordingsBehindWaitDialogAndReloadsOnResume() throws Exception {
		connect();
		ActivityController<DevVideoListActivity> c = openList();
		DevVideoListActivity a = c.get();
		// The loading dialog must have been made and already dismissed once the list loaded.
		assertTrue(ShadowDialog.getLatestDialog() instanceof LoadingDialog);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		String[] spans = {"2026-12-17 08:30:00 - 08:35:00", "2026-12-17 08:35:00 - 08:40:00", "2026-12-17 09:10:00 - 09:15:00"};
		assertEquals(3, list(a).getAdapter().getCount());
		for (int i = 0; i < 3; i++) {
			View row = list(a).getChildAt(i);
			assertEquals(spans[i], ((TextView) row.findViewById(R.id.listview_item_title)).getText().toString());
			// Only the second recording shows the g-sensor mark.
			assertEquals(i == 1 ? View.VISIBLE : View.INVISIBLE, row.findViewById(R.id.gsensor_img).getVisibility());
		}
		c.pause();
		// The third recording is removed while paused. Resume must reload the list down to two
		// rows.
		assertTrue(new File(camera, "records/20261217091000_20261217091500_1.mp4").delete());
		c.resume();
		until(() -> list(a).getAdapter() != null && list(a).getAdapter().getCount() == 2);
		c.pause();
	}

	@Test
	public void listRowsAndButtonsControlPlayback() throws Exception {
		connect();
		ActivityController<DevVideoListActivity> c = openList();
		DevVideoListActivity a = c.get();
		shadowOf(list(a)).performItemClick(1);
		until(() -> bar(a).getProgress() >= 1);
		assertTrue(selected(a, 1));
		assertEquals(R.drawable.btn_pause_small, art(a, R.id.playorpause));
		// The second recording spans 5 minutes, so the bar runs 0 to 300 seconds and the time
		// reads position/00:05:00.
		assertEquals(300, bar(a).getMax());
		assertEquals(String.format("00:00:%02d/00:05:00", bar(a).getProgress()), time(a));

		pauseAndResume(a, () -> shadowOf(list(a)).performItemClick(1));
		pauseAndResume(a, () -> a.findViewById(R.id.playorpause).performClick());

		drag(bar(a), 0.5f);
		assertEquals(150, bar(a).getProgress());
		// 150 s shows as 00:02:30. Playback may move on a few seconds, so only "00:02:3" is
		// checked.
		until(() -> time(a).startsWith("00:02:3"));

		assertEquals(R.drawable.play_sound, art(a, R.id.play_mute_sound));
		a.findViewById(R.id.play_mute_sound).performClick();
		until(() -> art(a, R.id.play_mute_sound) == R.drawable.play_mute);
		// The mute state must survive a pause and resume of the list page.
		c.pause().resume();
		AppStartHost.run(1000);
		assertEquals(R.drawable.play_mute, art(a, R.id.play_mute_sound));
		a.findViewById(R.id.play_mute_sound).performClick();
		until(() -> art(a, R.id.play_mute_sound) == R.drawable.play_sound);

		a.findViewById(R.id.snapshot).performClick();
		until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertTrue(new File(ShadowToast.getTextOfLatestToast()).isFile());
		c.pause();
	}

	@Test
	public void fullScreenPlaysOnMovesAlongAndHandsThePositionBack() throws Exception {
		connect();
		ActivityController<DevVideoListActivity> c = openList();
		DevVideoListActivity a = c.get();
		shadowOf(list(a)).performItemClick(0);
		until(() -> bar(a).getProgress() >= 1);
		drag(bar(a), 0.5f);
		until(() -> time(a).startsWith("00:02:3"));
		a.findViewById(R.id.fullplay).performClick();
		Intent full = shadowOf(a).getNextStartedActivity();
		c.pause().stop();

		ActivityController<RecPlayFullscreenActivity> fc = Robolectric.buildActivity(RecPlayFullscreenActivity.class, full).setup();
		RecPlayFullscreenActivity f = fc.get();
		// Full screen must resume at the position from the list, 150 s or later.
		until(() -> bar(f).getProgress() >= 150);
		String[] ends = {f.getString(R.string.fullplay_nopre), f.getString(R.string.fullplay_nonext)};
		// Starting on recording 0, next hits an end and toasts nopre. Each pre moves one step up,
		// to index 1 and then 2. At 2, pre toasts nonext and stays. A final next goes back to 1.
		// The download button passes the index being played.
		int[] moves = {R.id.next, R.id.pre, R.id.pre, R.id.pre, R.id.next};
		int[] index = {0, 1, 2, 2, 1};
		for (int i = 0; i < moves.length; i++) {
			ShadowToast.reset();
			f.findViewById(moves[i]).performClick();
			AppStartHost.run(300);
			assertEquals(i == 0 ? ends[0] : i == 3 ? ends[1] : null, ShadowToast.getTextOfLatestToast());
			f.findViewById(R.id.titlebar_right_imagebutton).performClick();
			Intent download = shadowOf(f).getNextStartedActivity();
			assertEquals(VideoDownloadActivity.class.getName(), download.getComponent().getClassName());
			assertEquals(index[i], download.getIntExtra("videoindex", -1));
		}
		until(() -> bar(f).getProgress() >= 1);
		drag(bar(f), 0.8f);
		until(() -> time(f).startsWith("00:04:"));

		View surface = f.findViewById(R.id.hard_decode_surface), bars = f.findViewById(R.id.controlbar);
		// 10.5 s without a touch hides the control bar. After a tap it must still show at 9.5 s
		// and be gone 1 s later.
		AppStartHost.run(10500);
		assertEquals(View.INVISIBLE, bars.getVisibility());
		surface.performClick();
		AppStartHost.run(9500);
		assertEquals(View.VISIBLE, bars.getVisibility());
		AppStartHost.run(1000);
		assertEquals(View.INVISIBLE, bars.getVisibility());
		surface.performClick();
		assertEquals(View.VISIBLE, bars.getVisibility());

		f.findViewById(R.id.small).performClick();
		int at = bar(f).getProgress();
		Intent back = shadowOf(f).getResultIntent();
		// The result names a time inside recording 1: its start minute plus at seconds. For
		// example, at = 250 gives minute 35 + 4 = 39 and second 10.
		assertArrayEquals(new int[] {2026, 12, 17, 8, 35 + at / 60, at % 60}, back.getIntArrayExtra("searchtime"));
		assertEquals(1, back.getIntExtra("videoindex", -1));
		fc.pause();
		// Hands the result back to the list the way the system would. On restart the list must
		// select row 1 and resume near the same position.
		shadowOf(a).receiveResult(full, shadowOf(f).getResultCode(), back);
		c.restart().resume();
		until(() -> selected(a, 1) && bar(a).getProgress() >= at && time(a).startsWith("00:04:"));
		assertEquals(R.drawable.btn_pause_small, art(a, R.id.playorpause));
		c.pause();

		// Both exits, the Back key and the title bar button, must finish and return the current
		// position. It is counted from the start of recording 0, because full was made for index
		// 0.
		for (int exit = 0; exit < 2; exit++) {
			ActivityController<RecPlayFullscreenActivity> again = Robolectric.buildActivity(RecPlayFullscreenActivity.class, full).setup();
			RecPlayFullscreenActivity g = again.get();
			until(() -> bar(g).getProgress() >= 150);
			if (exit == 0) {
				g.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			} else {
				g.findViewById(R.id.titlebar_left_imagebutton).performClick();
			}
			assertTrue(g.isFinishing());
			int exitAt = bar(g).getProgress();
			assertArrayEquals(new int[] {2026, 12, 17, 8, 30 + exitAt / 60, exitAt % 60}, shadowOf(g).getResultIntent().getIntArrayExtra("searchtime"));
			again.pause();
		}
	}

	@Test
	public void nextInFullScreenGivesTheBarTheNewRecordingsLength() throws Exception {
		connect();
		// The copy has the same bytes as a 300-second recording but names a 10-minute span. A bar
		// maximum of 600 therefore comes from the name, not the file. Next must then reset the bar
		// to the 300 seconds of the following recording.
		Files.copy(new File(camera, "records/20261217091000_20261217091500_1.mp4").toPath(),
				new File(camera, "records/20261217100000_20261217101000_1.mp4").toPath());
		ActivityController<DevVideoListActivity> c = openList();
		DevVideoListActivity a = c.get();
		shadowOf(list(a)).performItemClick(3);
		until(() -> bar(a).getMax() == 600 && bar(a).getProgress() >= 1);
		a.findViewById(R.id.fullplay).performClick();
		Intent full = shadowOf(a).getNextStartedActivity();
		c.pause().stop();
		ActivityController<RecPlayFullscreenActivity> fc = Robolectric.buildActivity(RecPlayFullscreenActivity.class, full).setup();
		RecPlayFullscreenActivity f = fc.get();
		until(() -> bar(f).getProgress() >= 1);
		f.findViewById(R.id.next).performClick();
		until(() -> bar(f).getMax() == 300);
		drag(bar(f), 0.5f);
		until(() -> time(f).startsWith("00:02:3"));
		assertTrue(time(f).endsWith("/00:05:00"));
		fc.pause();
	}

	/** Both taps land before either command thread gets past opening the camera's search. */
	private static void tapsWhileTheCameraIsBusy(Activity a, int first, int second) {
		JCarSdk sdk = JCarSdk.getInstance();
		synchronized (sdk) {
			sdk.ToStopSearch();
			a.findViewById(first).performClick();
			a.findViewById(second).performClick();
		}
	}

	@Test
	public void quickCommandsOnListAndFullScreenEachTakeEffect() throws Exception {
		connect();
		// isMute is static and persists between tests, so it is reset to a known state.
		IcarFiles.isMute = false;
		ActivityController<DevVideoListActivity> c = openList();
		DevVideoListActivity a = c.get();
		tapsWhileTheCameraIsBusy(a, R.id.playorpause, R.id.play_mute_sound);
		// Both quick taps on the list must take effect: playback starts and sound is muted. In
		// full screen, the same two taps must pause and unmute.
		until(() -> bar(a).getProgress() >= 1 && art(a, R.id.play_mute_sound) == R.drawable.play_mute);
		assertTrue(IcarFiles.isMute);
		a.findViewById(R.id.fullplay).performClick();
		Intent full = shadowOf(a).getNextStartedActivity();
		c.pause().stop();

		RecPlayFullscreenActivity f = Robolectric.buildActivity(RecPlayFullscreenActivity.class, full).setup().get();
		until(() -> bar(f).getProgress() >= 1);
		tapsWhileTheCameraIsBusy(f, R.id.playorpause, R.id.play_mute_sound);
		until(() -> art(f, R.id.play_mute_sound) == R.drawable.play_sound);
		int at = bar(f).getProgress();
		AppStartHost.run(3000);
		assertEquals("paused", at, bar(f).getProgress());
		assertFalse(IcarFiles.isMute);
		f.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void fullScreenWithoutRecordingsKeepsItsFileAndHandsBackItsPosition() throws Exception {
		connect();
		for (File f : new File(camera, "records").listFiles()) {
			Files.delete(f.toPath());
		}
		int[] at = {2026, 12, 17, 8, 36, 0};
		ActivityController<RecPlayFullscreenActivity> fc = Robolectric.buildActivity(RecPlayFullscreenActivity.class,
				new Intent(main, RecPlayFullscreenActivity.class).putExtra("videoindex", 1).putExtra("searchtime", at)).setup();
		RecPlayFullscreenActivity f = fc.get();
		AppStartHost.run(500);
		// Injects a camera report while no recordings exist. Back must still hand back the index
		// and search time the activity was started with.
		CallbackJniFun.playbackInfo(7, 0, 0, 0);
		AppStartHost.run(300);
		f.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(f.isFinishing());
		assertEquals(1, shadowOf(f).getResultIntent().getIntExtra("videoindex", -1));
		assertArrayEquals(at, shadowOf(f).getResultIntent().getIntArrayExtra("searchtime"));
		fc.pause();
	}

	@Test
	public void cameraWithoutRecordingsGivesAnEmptyList() throws Exception {
		connect();
		for (File f : new File(camera, "records").listFiles()) {
			Files.delete(f.toPath());
		}
		ActivityController<DevVideoListActivity> c = openList();
		assertTrue(ShadowDialog.getLatestDialog() instanceof LoadingDialog);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// With no recordings, the list gets no adapter at all, not an empty one.
		assertNull(list(c.get()).getAdapter());
		c.pause();
	}

	@Test
	public void videoListButtonWhileNotConnectedShowsTheConnectHint() throws Exception {
		connect();
		JCarSdk.getInstance().DisconnectDev();
		main.findViewById(R.id.recorder_preview_go_video_list_but).performClick();
		assertEquals(main.getString(R.string.fragment_recorder_preview_connect_hint_text), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void deInitClosesTheSearchSessionWithTheSdk() throws Exception {
		connect();
		JCarSdk sdk = JCarSdk.getInstance();
		assertTrue(sdk.ToStartSearch(null));
		// The sample camera holds three recordings, so a refresh within an open search session
		// reports 3.
		assertEquals(3, sdk.ToRecFileFresh());
		sdk.DeInitSdk();
		assertEquals("no session is open, so nothing reaches the camera", 0, sdk.ToRecFileFresh());
	}

	@Test
	public void jtimeArithmeticAcrossADayBoundary() {
		JTime t = new JTime();
		t.startyear = 2026; t.startmon = 12; t.startday = 31; t.starthour = 23; t.startmin = 58;
		t.endyear = 2027; t.endmon = 1; t.endday = 1; t.endhour = 0; t.endmin = 3; t.endsec = 30;
		// Two minutes to midnight plus 3 min 30 s after it gives 120 + 210 = 330 seconds, shown as
		// 00:05:30. The info string shows the end time without a date.
		assertEquals(330, t.getDuarationSeconds());
		assertEquals("00:05:30", t.getDuarationString());
		assertEquals("00:01:05/00:05:30", t.getProgessString_k(65, 330));
		assertEquals("2026-12-31 23:58:00 - 00:03:30", t.toInfoString());
		assertEquals("20261231235800", t.getFileName());
	}

	@Test
	public void reportOfAnotherFileMovesTheSelection() throws Exception {
		connect();
		ActivityController<DevVideoListActivity> c = openList();
		DevVideoListActivity a = c.get();
		long start = 1797582600000L;
		// A report whose file spans 300,000 ms must select the matching row 2 and set the bar to
		// 300. Its first value, 2, is passed the same way in all three reports.
		CallbackJniFun.playbackInfo(2, start, start, start + 300000);
		AppStartHost.run(300);
		assertTrue(selected(a, 2));
		assertEquals(300, bar(a).getMax());
		// A position 5000 ms after the file start shows as 00:00:05.
		CallbackJniFun.playbackInfo(2, start + 5000, start, start + 300000);
		AppStartHost.run(300);
		assertEquals("00:00:05/00:05:00", time(a));
		// A position before the file start puts the bar at 0, not below it.
		CallbackJniFun.playbackInfo(2, start - 3000, start, start + 300000);
		AppStartHost.run(300);
		assertEquals(0, bar(a).getProgress());
		c.pause();
	}

	@Test
	public void seekPositionFromTheBarCarriesIntoTheNextDay() throws Exception {
		connect();
		// A 330-second recording that crosses midnight is added as list row 3.
		Files.copy(new File(camera, "records/20261217083000_20261217083500_1.mp4").toPath(),
				new File(camera, "records/20261231235800_20270101000330_1.mp4").toPath());
		ActivityController<DevVideoListActivity> c = openList();
		DevVideoListActivity a = c.get();
		shadowOf(list(a)).performItemClick(3);
		until(() -> bar(a).getMax() == 330 && bar(a).getProgress() >= 1);
		drag(bar(a), 0.5f);
		assertEquals(165, bar(a).getProgress());
		a.findViewById(R.id.fullplay).performClick();
		// 165 s after a start two minutes before midnight is 45 s past midnight the next day. The
		// search time must carry into the next year, month and day.
		assertArrayEquals(new int[] {2027, 1, 1, 0, 0, 45}, shadowOf(a).getNextStartedActivity().getIntArrayExtra("searchtime"));
		until(() -> time(a).startsWith("00:02:4") || time(a).startsWith("00:02:5"));
		c.pause();
	}
}
