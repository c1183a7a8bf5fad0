/*
 * Drives the Album tab end to end against a sample camera kept in a temporary folder. Each test
 * first calls album, which empties the phone's photo and clip folders, seeds any phone photos,
 * starts the app and opens the tab. The test then acts through small helpers such as pull,
 * tapPhoto and click, and checks the grid, the clip list, toasts, started intents and files on
 * disk. closeImageSession runs after every test so that an image session left open with the SDK
 * does not carry into the next test.
 */
package com.dravatec.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dravatec.jni.JCarSdk;
import com.dravatec.tools.IcarFiles;
import com.dravatec.ui.activity.MainActivity;
import com.dravatec.ui.adpters.ImageItemInfo;
import com.dravatec.ui.adpters.LocalVideoItemInfo;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.time.Duration;

/** The Album tab: photos fetched from the sample camera, clips on the phone, select and delete. */
@RunWith(RobolectricTestRunner.class)
public class PhotoAlbumTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Camera photo names shared by most tests. The grid lists them as P3, P2, P1, so assertions on
	 * gridNames rely on that order.
	 */
	private static final String P1 = "2612170830001.jpg", P2 = "2612170835002.jpg",
			P3 = "2612170910003.jpg";
	private MainActivity main;
	/**
	 * Root of the sample camera. Tests delete or replace files under its photos folder to change
	 * what a fetch finds.
	 */
	private File cam;

	/** Sample camera, empty photo and clip folders; the app started and on the Album tab. */
	private void album(boolean wifi, String... phonePhotos) throws Exception {
		// IcarFiles keeps the first test's storage folder; FileProvider must resolve under the same root.
		ShadowEnvironment.setExternalStorageDirectory(new File(IcarFiles.ImagesPath).getParentFile().getParentFile().toPath());
		// IcarFiles paths stay the same across tests, so both folders are emptied here. Otherwise
		// files from an earlier test would show up in the grid or clip list.
		for (String d : new String[] {IcarFiles.ImagesPath, IcarFiles.VideosPath}) {
			new File(d).mkdirs();
			for (File f : new File(d).listFiles()) {
				f.delete();
			}
		}
		// Each seeded phone photo is 10 bytes. aFetchQueuesOnlyPhotosThePhoneLacks checks that
		// length to prove a fetch never overwrote the phone copy.
		for (String n : phonePhotos) {
			put(IcarFiles.ImagesPath + n, 10);
		}
		cam = AppStartHost.useSampleCamera(tmp.getRoot());
		AppStartHost.setWifi(wifi);
		main = AppStartHost.startApp();
		AppStartHost.run(1000);
		// Tab index 2 is the Album tab in the app's tab widget.
		main.ftabhost.getTabWidget().getChildTabViewAt(2).performClick();
		AppStartHost.run(500);
	}

	@After
	public void closeImageSession() {
		JCarSdk.getInstance().ToImageClose();
	}

	private static void put(String path, int size) throws Exception {
		try (FileOutputStream o = new FileOutputStream(path)) {
			o.write(new byte[size]);
		}
	}

	/** The pulled-down header has gone back up. */
	private boolean refreshEnded() {
		// The list scrolls to show the pull header, so a scroll offset of 0 means the header is
		// hidden again.
		return main.findViewById(R.id.photo_album_image_list_view).getScrollY() == 0;
	}

	private AdapterView<?> grid() {
		return (AdapterView<?>) main.findViewById(R.id.gridview);
	}

	private AdapterView<?> clips() {
		return (AdapterView<?>) main.findViewById(R.id.photo_album_video_list_view);
	}

	private String[] gridNames() {
		String[] n = new String[grid().getAdapter().getCount()];
		for (int i = 0; i < n.length; i++) {
			n[i] = ((ImageItemInfo) grid().getAdapter().getItem(i)).Name;
		}
		return n;
	}

	private void click(int id) throws Exception {
		main.findViewById(id).performClick();
		AppStartHost.run(200);
	}

	private void tapPhoto(int pos) throws Exception {
		// The position is passed as the row id too, which is enough for the grid's click listener.
		grid().performItemClick(grid().getChildAt(pos), pos, pos);
		AppStartHost.run(200);
	}

	/** The user's finger drags the grid down past the header and lets go. */
	private void pull() {
		// The events are all stamped with the same time. The finger goes down at y 10, then moves
		// from y 40 to y 400 in 30 px steps (13 move events), which drags well past the header
		// before lifting.
		View v = main.findViewById(R.id.photo_album_image_list_view);
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		for (int y = 40; y <= 400; y += 30) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 400, 0));
	}

	private void pullAndWait() throws Exception {
		pull();
		AppStartHost.run(2000);
	}

	private String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private void assertViews(Intent i, String type) {
		// Both photos and clips must open through a content URI from the app's FileProvider
		// authority, not a file path.
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("content", i.getData().getScheme());
		assertEquals("com.dravatec.ui.fileProvider", i.getData().getAuthority());
		assertEquals(type, i.getType());
	}

	/**
	 * Native graphics mode is set only here, where the test checks that the first cell shows a
	 * real decoded thumbnail rather than the empty_photo placeholder.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void pullFetchesTheCameraPhotosIntoTheGrid() throws Exception {
		album(true);
		pullAndWait();
		assertEquals("3 saved, 0 failed", toast());
		for (String n : new String[] {P1, P2, P3}) {
			assertArrayEquals(Files.readAllBytes(new File(cam, "photos/" + n).toPath()),
					Files.readAllBytes(new File(IcarFiles.ImagesPath + n).toPath()));
		}
		// The fetched photos must list newest name first, not in the order the camera sent them.
		assertArrayEquals(new String[] {P3, P2, P1}, gridNames());
		assertEquals(View.GONE, main.findViewById(R.id.photo_album_image_download_progress_layout).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.photo_album_image_error_layout).getVisibility());
		assertTrue(refreshEnded());
		Drawable bg = grid().getChildAt(0).findViewById(R.id.photo).getBackground();
		assertTrue(bg instanceof BitmapDrawable);
		assertNotEquals(R.drawable.empty_photo, shadowOf(bg).getCreatedFromResId());
	}

	@Test
	public void tapOnAPhotoAsksAndroidToViewItsContentUri() throws Exception {
		album(true, P1);
		tapPhoto(0);
		Intent i = shadowOf(main).getNextStartedActivity();
		assertViews(i, "image/*");
		assertTrue(i.getData().getPath().endsWith(P1));
	}

	@Test
	public void clipsListWithSizeAndThumbnailAndPlay() throws Exception {
		album(true);
		String clip = IcarFiles.VideosPath + "20261217_083000.mp4";
		put(clip, 1234567);
		// Registers a frame for this clip path so the thumbnail load gets a 320x180 bitmap.
		ShadowMediaMetadataRetriever.addFrame(clip, 1, Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888));
		click(R.id.btn_Tab_Video);
		Button video = main.findViewById(R.id.btn_Tab_Video), image = main.findViewById(R.id.btn_Tab_Image);
		// Compound drawable index 3 is the bottom one: only the selected tab button shows an
		// underline.
		assertTrue(video.isSelected() && video.getCompoundDrawables()[3] != null);
		assertFalse(image.isSelected() || image.getCompoundDrawables()[3] != null);
		AppStartHost.run(1000);
		View row = clips().getChildAt(0);
		assertEquals("20261217_083000.mp4", ((TextView) row.findViewById(R.id.video_file_list_item_filename)).getText().toString());
		// 1,234,567 bytes must show as "1.23MB". This matches dividing by 1,000,000; dividing by
		// 1,048,576 would give 1.18.
		assertEquals("1.23MB", ((TextView) row.findViewById(R.id.video_file_list_item_filedsize)).getText().toString());
		assertTrue(row.findViewById(R.id.video_file_list_item_coverbg).getBackground() instanceof BitmapDrawable);
		row.findViewById(R.id.video_file_list_item_playbt).performClick();
		assertViews(shadowOf(main).getNextStartedActivity(), "video/x-msvideo");
	}

	@Test
	public void selectAllThenDeleteEmptiesTheTab() throws Exception {
		album(true, P1, P2);
		// The first button turns on select mode and shows the check marks. Each press of
		// select-all then toggles every check: on, off, and on again before the delete.
		click(R.id.ll_cancel_select_button);
		assertEquals(View.VISIBLE, grid().getChildAt(0).findViewById(R.id.isselected).getVisibility());
		click(R.id.ll_cancel_select_all_button);
		assertTrue(grid().getChildAt(1).findViewById(R.id.isselected).isSelected());
		click(R.id.ll_cancel_select_all_button);
		assertFalse(grid().getChildAt(1).findViewById(R.id.isselected).isSelected());
		click(R.id.ll_cancel_select_all_button);
		click(R.id.ll_delete_image_button);
		assertEquals(0, grid().getAdapter().getCount());
		assertEquals(0, new File(IcarFiles.ImagesPath).list().length);
		// Deleting also ends select mode, which hides the delete button again.
		assertEquals(View.INVISIBLE, main.findViewById(R.id.ll_delete_image_button).getVisibility());
	}

	@Test
	public void onlyJpgFilesListNewestNameFirstAndOnlyMp4ClipsInNameOrder() throws Exception {
		// Only real .jpg files may list, matched without regard to case. The ".jpg" entry,
		// notes.txt and the directory sub.jpg must not appear. For clips, .mp4 files of either
		// case list in name order and c.avi is dropped.
		album(true, "2612170700000.jpg", "b.JPG", ".jpg", "notes.txt", P1);
		new File(IcarFiles.ImagesPath + "sub.jpg").mkdir();
		put(IcarFiles.VideosPath + "b.mp4", 1);
		put(IcarFiles.VideosPath + "a.MP4", 1);
		put(IcarFiles.VideosPath + "c.avi", 1);
		pullAndWait();
		assertArrayEquals(new String[] {P3, P2, "b.JPG", P1, "2612170700000.jpg"}, gridNames());
		click(R.id.btn_Tab_Video);
		assertEquals(2, clips().getAdapter().getCount());
		assertEquals("a.MP4", ((LocalVideoItemInfo) clips().getAdapter().getItem(0)).Name);
		assertEquals("b.mp4", ((LocalVideoItemInfo) clips().getAdapter().getItem(1)).Name);
	}

	@Test
	public void aFetchQueuesOnlyPhotosThePhoneLacks() throws Exception {
		album(true, P2);
		pullAndWait();
		assertEquals("2 saved, 0 failed", toast());
		// P2 was already on the phone, so only P3 and P1 are saved. The 10-byte phone copy stays
		// untouched.
		assertEquals(10, new File(IcarFiles.ImagesPath + P2).length());
		pullAndWait();
		// A second pull finds nothing missing and says so, with no duplicates added to the grid.
		assertEquals(main.getString(R.string.photo_album_image_not_need_download), toast());
		assertEquals(3, grid().getAdapter().getCount());
	}

	@Test
	public void cancelStopsBeforeTheNextPhoto() throws Exception {
		album(true);
		// Replacing P2 with a named pipe makes any reader of it wait until some process opens the
		// pipe. This holds the fetch on the second photo, so the test can cancel while it is
		// waiting. mkfifo must exist on the host and return 0.
		File p2 = new File(cam, "photos/" + P2);
		p2.delete();
		assertEquals(0, new ProcessBuilder("mkfifo", p2.getPath()).start().waitFor());
		pull();
		// P3 comes first; the camera then hangs on P2 until the pipe is opened (always, in finally).
		try {
			TextView count = main.findViewById(R.id.photo_album_image_download_progress_text);
			// Waits up to 100 × 50 ms for the counter to show the first of three photos.
			for (int i = 0; i < 100 && !"Downloading images 1/3".equals(count.getText().toString()); i++) {
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idle();
			}
			ProgressBar bar = main.findViewById(R.id.photo_album_image_download_progress_bar);
			assertTrue(bar.isShown() && bar.getProgress() == 1 && bar.getMax() == 3);
			Thread.sleep(100);
			main.findViewById(R.id.photo_album_image_download_cancel_text).performClick();
		} finally {
			// Opening the pipe read-write lets the blocked read of P2 go on. This sits in finally
			// so a failed assert cannot leave the fetch thread stuck.
			new RandomAccessFile(p2, "rw").close();
		}
		AppStartHost.run(1000);
		assertTrue(toast().startsWith("1 saved"));
		// The cancel landed before P1, so P1 is never saved and only P3 reaches the grid.
		assertFalse(new File(IcarFiles.ImagesPath + P1).exists());
		assertArrayEquals(new String[] {P3}, gridNames());
	}

	@Test
	public void deleteRemovesOnlyTheSelectedPhotoAndLeavesSelectMode() throws Exception {
		album(true, P1, P2, P3);
		click(R.id.ll_cancel_select_button);
		// In select mode a tap selects the photo instead of opening it. After the delete, tapping
		// a photo must open the viewer again, which shows select mode ended.
		tapPhoto(1);
		click(R.id.ll_delete_image_button);
		assertArrayEquals(new String[] {P3, P1}, gridNames());
		assertFalse(new File(IcarFiles.ImagesPath + P2).exists());
		assertTrue(new File(IcarFiles.ImagesPath + P1).exists());
		tapPhoto(0);
		assertViews(shadowOf(main).getNextStartedActivity(), "image/*");
	}

	@Test
	public void switchingTabsLeavesSelectMode() throws Exception {
		album(true, P1);
		put(IcarFiles.VideosPath + "a.mp4", 1);
		// Selects all, then switches tabs. The switch must end select mode on both tabs, so later
		// entering select mode on the image tab starts with nothing selected, and delete removes
		// nothing.
		click(R.id.ll_cancel_select_button);
		click(R.id.ll_cancel_select_all_button);
		click(R.id.btn_Tab_Video);
		assertEquals(View.INVISIBLE, main.findViewById(R.id.ll_delete_image_button).getVisibility());
		assertEquals(View.INVISIBLE, clips().getChildAt(0).findViewById(R.id.video_file_list_item_selected).getVisibility());
		click(R.id.ll_cancel_select_button);
		click(R.id.btn_Tab_Image);
		assertEquals(View.INVISIBLE, grid().getChildAt(0).findViewById(R.id.isselected).getVisibility());
		click(R.id.btn_Tab_Video);
		assertEquals(View.INVISIBLE, clips().getChildAt(0).findViewById(R.id.video_file_list_item_selected).getVisibility());
		click(R.id.btn_Tab_Image);
		click(R.id.ll_cancel_select_button);
		assertFalse(grid().getChildAt(0).findViewById(R.id.isselected).isSelected());
		click(R.id.ll_delete_image_button);
		assertTrue(new File(IcarFiles.ImagesPath + P1).exists());
	}

	@Test
	public void pullWhileNotConnectedFailsAndEndsTheRefresh() throws Exception {
		album(false);
		pullAndWait();
		assertEquals(main.getString(R.string.load_fail), toast());
		assertTrue(refreshEnded());
	}

	@Test
	public void aCameraWithoutPhotosSaysSo() throws Exception {
		album(true);
		for (File f : new File(cam, "photos").listFiles()) {
			f.delete();
		}
		pullAndWait();
		assertEquals(main.getString(R.string.photo_album_image_device_not_image), toast());
		assertTrue(refreshEnded());
	}

	@Test
	public void aCameraSilentForThreeSecondsTimesOut() throws Exception {
		album(true);
		// Holding the SDK instance's monitor blocks any thread that synchronizes on it, so the
		// camera seems silent. After 3100 ms the timeout toast must appear. A second pull at about
		// 4.1 s must only show the download title, because the first fetch is still waiting. The
		// fetch can finish once the block ends.
		synchronized (JCarSdk.getInstance()) {
			pull();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
			assertEquals(main.getString(R.string.load_over_time), toast());
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
			pull();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			assertEquals("the first fetch still runs", main.getString(R.string.download_title), toast());
		}
		AppStartHost.run(2000);
		assertTrue(refreshEnded());
	}
}
