/*
 * Drives the video engine's capture and encoder classes against Robolectric shadows, not real
 * hardware. The first test registers a back camera and a front camera, then checks which one a
 * capture opens and how its preview is turned. The second test registers a stub AVC encoder whose
 * callback counts the buffers it is handed.
 */
package org.fenvifen.videoengine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaCodec;

import java.util.concurrent.atomic.AtomicInteger;

/** The phone-side capture and encode of the video engine. */
@RunWith(RobolectricTestRunner.class)
public class VideoCaptureTest {

	@Test
	public void captureOpensTheAskedCameraTurnedByItsMounting() {
		Camera.CameraInfo back = new Camera.CameraInfo(), front = new Camera.CameraInfo();
		back.orientation = 90;
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		front.orientation = 270;
		// The order of registration gives the cameras ids 0 and 1, and back keeps CameraInfo's
		// default facing, which is the back.
		ShadowCamera.addCameraInfo(0, back);
		ShadowCamera.addCameraInfo(1, front);
		VideoCapture.setLocalPreview(RuntimeEnvironment.getApplication(), null);
		VideoRecCapture capture = new VideoRecCapture(1, 0);
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		// portrait: a front sensor mounted at 270 degrees is shown turned by 90
		assertEquals(90, shadowOf(capture.camera).getDisplayOrientation());
	}

	@Test
	public void encoderTakesEachOfferedFrame() {
		AtomicInteger frames = new AtomicInteger();
		ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(8192, 8192,
				(in, out) -> frames.incrementAndGet()));
		// This is 4608 bytes: 3072 luma bytes for 64x48 pixels plus half as many chroma bytes, the
		// size of one 4:2:0 frame.
		byte[] frame = new byte[64 * 48 * 3 / 2];
		VideoMecRecoder encoder = new VideoMecRecoder(0, 64, 48, 30, 512);
		encoder.OfferEncoder(frame, frame.length);
		encoder.OfferEncoder(frame, frame.length);
		assertEquals(2, frames.get());
	}
}
