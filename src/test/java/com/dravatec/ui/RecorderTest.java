/*
 * Covers the Recorder tab: connecting to the sample camera, live view through the app's decoder,
 * snapshots, full-screen play and reconnecting. A shadow H.264 decoder counts each input chunk in
 * chunks, so taken(ms) can tell whether live data flows. The open and preview helpers start the
 * app (and for preview, press Connect to show the preview fragment). Tests then act on views found
 * through frag and check the connect button look, started intents and toasts. Some tests move the
 * camera's device.conf aside so that connecting fails until it is put back.
 */
package com.dravatec.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.dravatec.jni.JCarSdk;
import com.dravatec.tools.IcarFiles;
import com.dravatec.ui.activity.ConnectHelpActivity;
import com.dravatec.ui.activity.LiveFullScreenPlayActivity;
import com.dravatec.ui.activity.MainActivity;
import com.dravatec.ui.fragment.RecorderConnectFragment;
import com.dravatec.ui.fragment.RecorderPreviewFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.fenvifen.videoengine.VideoMecPlayer;
import org.fenvifen.videoengine.dec_test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class RecorderTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Chunks the decoder (the app's VideoMecPlayer/dec_test) has queued. */
	private final AtomicInteger chunks = new AtomicInteger();
	private MainActivity main;

	@Before
	public void decoder() {
		// Registered before each test so that any video/avc decode the app starts feeds this
		// counter.
		ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(512, 512,
				(in, out) -> chunks.incrementAndGet()));
	}

	private void open(boolean wifi) throws Exception {
		AppStartHost.useSampleCamera(tmp.getRoot());
		start(wifi);
	}

	private void start(boolean wifi) throws Exception {
		AppStartHost.setWifi(wifi);
		main = AppStartHost.startApp();
		AppStartHost.run(500);
		// Drains every intent started while the app opened, so later nextAction calls see only
		// intents caused by the test.
		while (shadowOf(main).getNextStartedActivity() != null) {
		}
	}

	private <T extends Fragment> T frag(Class<T> c) {
		// Returns the first fragment of the given class, or null when the activity holds none.
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (c.isInstance(f)) {
				return c.cast(f);
			}
		}
		return null;
	}

	private View view(Class<? extends Fragment> c, int id) {
		return frag(c).getView().findViewById(id);
	}

	private void click(Class<? extends Fragment> c, int id) {
		view(c, id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private RecorderPreviewFragment preview() throws Exception {
		open(true);
		click(RecorderConnectFragment.class, R.id.fragment_recorder_connent_wifi_but);
		return frag(RecorderPreviewFragment.class);
	}

	/** Chunks taken while the main looper runs ms. */
	private int taken(long ms) throws Exception {
		// The first 500 ms lets data already in flight settle, so the count covers only the
		// following ms.
		AppStartHost.run(500);
		int n = chunks.get();
		AppStartHost.run(ms);
		return chunks.get() - n;
	}

	/** The toast a worker thread posts back. */
	private String toast() throws Exception {
		// Polls up to 50 × 100 ms for a toast, because it is posted from a worker thread.
		for (int i = 0; i < 50 && ShadowToast.getTextOfLatestToast() == null; i++) {
			AppStartHost.run(100);
		}
		return ShadowToast.getTextOfLatestToast();
	}

	private void assertConnectLook(boolean connected) {
		Button but = (Button) view(RecorderConnectFragment.class, R.id.fragment_recorder_connent_wifi_but);
		// Connected means the button reads "Live view", the help link is hidden and the panel has
		// a white background. Not connected means the reverse.
		assertEquals(connected ? "Live view" : "Connect camera", but.getText().toString());
		assertEquals(connected ? View.INVISIBLE : View.VISIBLE,
				view(RecorderConnectFragment.class, R.id.fragment_recorder_help_layout).getVisibility());
		View bg = view(RecorderConnectFragment.class, R.id.fragment_recorder_connent_layout);
		assertEquals(connected, bg.getBackground() instanceof ColorDrawable
				&& ((ColorDrawable) bg.getBackground()).getColor() == Color.WHITE);
	}

	private String nextAction() {
		Intent i = shadowOf(main).getNextStartedActivity();
		return i == null ? null : i.getAction();
	}

	@Test
	public void connectsOnCameraWifiAndButtonLeadsToPreview() throws Exception {
		open(true);
		assertTrue(JCarSdk.getInstance().getConnectState());
		assertConnectLook(true);
		click(RecorderConnectFragment.class, R.id.fragment_recorder_connent_wifi_but);
		assertFalse(frag(RecorderPreviewFragment.class).isHidden());
		assertTrue(frag(RecorderConnectFragment.class).isHidden());
	}

	@Test
	public void wifiOffKeepsConnectLookRetriesToWifiSettingsAndHelpOpens() throws Exception {
		open(false);
		assertConnectLook(false);
		click(RecorderConnectFragment.class, R.id.fragment_recorder_connent_wifi_but);
		// Without Wi-Fi, both the button and the big image send the user to the system Wi-Fi
		// settings instead of connecting.
		assertEquals(Settings.ACTION_WIFI_SETTINGS, nextAction());
		click(RecorderConnectFragment.class, R.id.fragment_recorder_connent_bigeye_image);
		assertEquals(Settings.ACTION_WIFI_SETTINGS, nextAction());
		assertConnectLook(false);

		click(RecorderConnectFragment.class, R.id.fragment_recorder_help_layout);
		Intent help = shadowOf(main).getNextStartedActivity();
		assertEquals(ConnectHelpActivity.class.getName(), help.getComponent().getClassName());
		ConnectHelpActivity h = Robolectric.buildActivity(ConnectHelpActivity.class, help).setup().get();
		assertEquals(h.getString(R.string.connect_help_content2_text),
				((TextView) h.findViewById(R.id.help_number2_text)).getText().toString());
		h.findViewById(R.id.titlebar_left_imagebutton).performClick();
		assertTrue(h.isFinishing());
	}

	@Test
	public void liveViewStartsAndStopsByPlayAndTapsAndBackReturns() throws Exception {
		RecorderPreviewFragment p = preview();
		View play = p.getView().findViewById(R.id.recorder_preview_play);
		View surface = p.getView().findViewById(R.id.recorder_preview_surface);
		// Play hides the play button and data flows. A surface tap stops it and shows the button
		// again, a second tap restarts it, and Back returns to the connect page with the data
		// stopped.
		play.performClick();
		assertEquals(View.INVISIBLE, play.getVisibility());
		assertTrue(taken(300) > 0);
		surface.performClick();
		assertEquals(View.VISIBLE, play.getVisibility());
		assertEquals(0, taken(300));
		surface.performClick();
		assertTrue(taken(300) > 0);
		click(RecorderPreviewFragment.class, R.id.titlebar_left_imagebutton);
		assertTrue(p.isHidden());
		assertFalse(frag(RecorderConnectFragment.class).isHidden());
		assertEquals(0, taken(300));
	}

	@Test
	public void fullScreenPlaysHidesBarSnapsAndGoesBack() throws Exception {
		RecorderPreviewFragment p = preview();
		p.getView().findViewById(R.id.recorder_preview_play).performClick();
		p.getView().findViewById(R.id.recorder_preview_fullplay).performClick();
		// Pauses main by hand, since building the full-screen activity does not pause the activity
		// that launched it. This way the live view hand-off follows the real order.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
		ActivityController<LiveFullScreenPlayActivity> fc = Robolectric.buildActivity(
				LiveFullScreenPlayActivity.class, shadowOf(main).getNextStartedActivity()).setup();
		LiveFullScreenPlayActivity f = fc.get();
		assertTrue(taken(300) > 0);

		View bar = f.findViewById(R.id.titlebar);
		assertEquals(View.VISIBLE, bar.getVisibility());
		// The title bar must hide on its own within 10 s of no touches. A surface tap brings it
		// back.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals(View.INVISIBLE, bar.getVisibility());
		f.findViewById(R.id.surface).performClick();
		assertEquals(View.VISIBLE, bar.getVisibility());

		f.findViewById(R.id.titlebar_right_imagebutton).performClick();
		// The snapshot toast carries the saved path. delete returning true proves the file was
		// really written.
		assertTrue(new File(toast()).delete());

		f.findViewById(R.id.titlebar_left_imagebutton).performClick();
		assertTrue(f.isFinishing());
		// After the full-screen activity is torn down, no more chunks may arrive.
		fc.pause().stop().destroy();
		assertEquals(0, taken(300));
	}

	@Test
	public void snapshotSavesCameraPictureIntoImagesPathAndToastsIt() throws Exception {
		RecorderPreviewFragment p = preview();
		// Reset first, so that true afterwards proves the snapshot itself asked for the image list
		// to update.
		MainActivity.updateImageList = false;
		p.getView().findViewById(R.id.recorder_preview_photograph_but).performClick();
		String path = toast();
		// ImagesPath ends with a slash, so the parent folder plus "/" must equal it.
		assertEquals(IcarFiles.ImagesPath, new File(path).getParent() + "/");
		assertArrayEquals(Files.readAllBytes(new File(tmp.getRoot(), "photos/2612170910003.jpg").toPath()),
				Files.readAllBytes(new File(path).toPath()));
		assertTrue(MainActivity.updateImageList);
		new File(path).delete();
	}

	@Test
	public void unreachableCameraKeepsConnectLookUntilRetrySucceeds() throws Exception {
		// device.conf is moved aside before the app starts, so the first connect fails. Putting it
		// back lets the tap on the big image connect without opening Wi-Fi settings.
		File conf = new File(AppStartHost.useSampleCamera(tmp.getRoot()), "device.conf");
		File aside = new File(tmp.getRoot(), "aside");
		assertTrue(conf.renameTo(aside));
		start(true);
		assertFalse(JCarSdk.getInstance().getConnectState());
		assertConnectLook(false);
		click(RecorderConnectFragment.class, R.id.fragment_recorder_connent_wifi_but);
		AppStartHost.run(500);
		assertEquals(Settings.ACTION_WIFI_SETTINGS, nextAction());

		assertTrue(aside.renameTo(conf));
		click(RecorderConnectFragment.class, R.id.fragment_recorder_connent_bigeye_image);
		AppStartHost.run(500);
		assertNull(nextAction());
		assertConnectLook(true);
	}

	@Test
	public void comingBackKeepsAWorkingLinkAndRedoesALostOne() throws Exception {
		open(true);
		File conf = new File(tmp.getRoot(), "device.conf"), aside = new File(tmp.getRoot(), "aside");
		// With the file aside, a new connect would fail. Keeping the link across pause and resume
		// proves a working link is not redone. Once the file is back and the link dropped, resume
		// must connect again.
		assertTrue(conf.renameTo(aside));
		pauseAndResume();
		assertTrue("the working link is kept", JCarSdk.getInstance().getConnectState());
		assertConnectLook(true);
		assertTrue(aside.renameTo(conf));
		JCarSdk.getInstance().DisconnectDev();
		pauseAndResume();
		assertTrue("the lost link is made again", JCarSdk.getInstance().getConnectState());
		assertConnectLook(true);
	}

	private void pauseAndResume() throws Exception {
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
		AppStartHost.run(500);
	}

	@Test
	public void liveDataPacksChunkSizeInLow21BitsAndStepAbove() throws Exception {
		CountDownLatch held = new CountDownLatch(1), go = new CountDownLatch(1);
		int[] first = new int[1];
		// Blocks the decode thread on its first input and records that input's size. While it is
		// held, the test pulls the next units straight from the SDK without racing the thread.
		ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(512, 512, (in, out) -> {
			if (held.getCount() > 0) {
				first[0] = in.remaining();
				held.countDown();
				try {
					go.await();
				} catch (InterruptedException e) {
					throw new RuntimeException(e);
				}
			}
		}));
		RecorderPreviewFragment p = preview();
		View surface = p.getView().findViewById(R.id.recorder_preview_surface);
		surface.performClick();
		held.await();
		byte[] live = Files.readAllBytes(new File(tmp.getRoot(), "live.h264").toPath());
		// the decode thread holds the SPS (27 bytes); next come the PPS (9) and the first picture
		assertEquals(27, first[0]);
		ByteBuffer buf = ByteBuffer.allocateDirect(512);
		// A 512-byte buffer gets the whole 9-byte PPS, and the return is that plain length.
		assertEquals(9, JCarSdk.getInstance().to_live_view_get_data(buf));
		buf = ByteBuffer.allocateDirect(100);
		int packed = JCarSdk.getInstance().to_live_view_get_data(buf);
		// The low 21 bits (mask 0x1fffff) carry the 100 bytes copied. The bits above carry 40.
		assertEquals(100, packed & 0x1fffff);
		assertEquals(40, packed >> 21);
		byte[] got = new byte[100];
		buf.get(got);
		// 27 + 9 = 36 bytes of live.h264 were already handed out, so the picture data is bytes 36
		// to 136 of the file.
		assertArrayEquals(Arrays.copyOfRange(live, 36, 136), got);
		// Releases the held decode thread first, then stops live view with a second surface tap.
		go.countDown();
		surface.performClick();
	}

	@Test
	public void playerDecodesAgainAfterStopAndNewConfig() throws Exception {
		VideoMecPlayer player = new VideoMecPlayer(new SurfaceView(RuntimeEnvironment.getApplication()));
		// Threads already alive are recorded so that only dec_test threads this player starts are
		// counted.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		for (int i = 0; i < 2; i++) {
			player.ConfigDecode(64, 48, null, null);
			player.DoDecode(null, 0, 0);
			assertEquals(1, decodeThreads(before));
			player.StopDecode();
			// StopDecode may return before the thread dies, so the check waits up to 100 × 10 ms
			// for it to end. Two rounds show that a stopped player decodes again after a new
			// config.
			for (int w = 0; w < 100 && decodeThreads(before) > 0; w++) {
				Thread.sleep(10);
			}
			assertEquals(0, decodeThreads(before));
		}
	}

	private static long decodeThreads(Set<Thread> before) {
		return Thread.getAllStackTraces().keySet().stream()
				.filter(t -> t instanceof dec_test && t.isAlive() && !before.contains(t)).count();
	}

	@Test
	public void controlsWithoutConnectionHintOrReconnect() throws Exception {
		RecorderPreviewFragment p = preview();
		JCarSdk.getInstance().DisconnectDev();
		String[] before = new File(IcarFiles.ImagesPath).list();
		p.getView().findViewById(R.id.recorder_preview_photograph_but).performClick();
		assertEquals("Camera not connected", toast());
		// With the link down, the snapshot button only toasts. ImageSnap gives null and no file is
		// added.
		assertNull(JCarSdk.getInstance().ImageSnap());
		assertEquals(before.length, new File(IcarFiles.ImagesPath).list().length);

		p.getView().findViewById(R.id.recorder_preview_play).performClick();
		// Play without a link carries no data but connects again, and the play button stays
		// visible.
		assertEquals(0, taken(500));
		assertTrue(JCarSdk.getInstance().getConnectState());
		assertEquals(View.VISIBLE, p.getView().findViewById(R.id.recorder_preview_play).getVisibility());
	}
}
