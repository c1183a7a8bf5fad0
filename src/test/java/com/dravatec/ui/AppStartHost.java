/*
 * Starts the app on Robolectric the way a launcher would. useSampleCamera copies the sample device
 * folder and sends HTTP through a local image server, and setWifi sets the phone's Wi-Fi state.
 * startApp runs the splash screen into MainActivity with storage mounted and permissions granted,
 * and run advances the main looper while real threads make progress. The start test calls these in
 * that order and saves a screenshot. The map server and the system properties stay set for the
 * whole JVM, so later tests reuse them.
 */
package com.dravatec.ui;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.baidu.mapserver.StaticImageServer;
import com.dravatec.ui.activity.MainActivity;
import com.dravatec.ui.activity.StartLoaderActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.stream.Stream;

/**
 * Starts the app on Robolectric as Android would, with the sample camera of stubs/device
 * (README's start command). Its static steps are shared with the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartHost {

	/**
	 * Started on the first useSampleCamera call and kept afterwards, so each test in the JVM
	 * shares one server and port.
	 */
	private static HttpServer mapServer;

	/**
	 * Copies stubs/device to dir and points the camera stand-in at it; the phone's web traffic goes to
	 * the map server's stand-in.
	 */
	public static File useSampleCamera(File dir) throws Exception {
		if (mapServer == null) {
			mapServer = StaticImageServer.start();
		}
		// Process-wide proxy properties, so plain-HTTP requests made through java.net go to the
		// local server's port.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + mapServer.getAddress().getPort());
		Path from = new File("stubs/device").toPath();
		try (Stream<Path> files = Files.walk(from)) {
			// Files.walk lists a folder before its contents, so each target folder exists before
			// files are copied into it; REPLACE_EXISTING lets a reused folder be refilled.
			for (Path p : (Iterable<Path>) files::iterator) {
				Path to = dir.toPath().resolve(from.relativize(p).toString());
				if (Files.isDirectory(p)) {
					Files.createDirectories(to);
				} else {
					Files.copy(p, to, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
		System.setProperty("icar.device", dir.getAbsolutePath());
		return dir;
	}

	/** Puts the phone on (or off) the camera's Wi-Fi. */
	public static void setWifi(boolean connected) {
		Application app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(
				connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true,
				connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		// Wi-Fi info is replaced both ways, but the active network is set only when connecting, so
		// a disconnect leaves the earlier active network in place.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		if (connected) {
			shadowOf(cm).setActiveNetworkInfo(wifi);
		}
		WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		wm.setWifiEnabled(connected);
	}

	/** Runs the main looper for ms, letting worker threads (the camera connect) post back. */
	public static void run(long ms) throws InterruptedException {
		// Each step gives 100 ms of looper time and 20 ms of real time: ms = 3000 makes 30 steps,
		// about 0.6 s of wall time, and the final idle runs whatever is due then.
		for (long t = 0; t < ms; t += 100) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Launcher to MainActivity on a phone with its storage mounted, granted as a user would. */
	public static MainActivity startApp() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// run(3000) gives the splash screen's posted work 3 s of looper time before the intent it
		// started is read and used to build MainActivity.
		Robolectric.buildActivity(StartLoaderActivity.class).setup();
		run(3000);
		Intent next = shadowOf(app).getNextStartedActivity();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		// Delivers the permission answer by hand, both granted, since no system prompt answers on
		// Robolectric.
		main.onRequestPermissionsResult(1, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_GRANTED,
				PackageManager.PERMISSION_GRANTED});
		run(1000);
		return main;
	}

	/** Writes the activity's screen to target/screens/name.png. */
	public static File screenshot(Activity activity, String name) throws Exception {
		View decor = activity.getWindow().getDecorView();
		// Measured and laid out at the window's current size so the drawing matches it; a zero
		// width or height would make createBitmap throw.
		decor.measure(View.MeasureSpec.makeMeasureSpec(decor.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(decor.getHeight(), View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, decor.getWidth(), decor.getHeight());
		Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bmp));
		// A relative path, so the file lands under the working directory of the test run.
		File out = new File("target/screens/" + name + ".png");
		out.getParentFile().mkdirs();
		try (FileOutputStream os = new FileOutputStream(out)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
		}
		return out;
	}

	@Test
	public void start() throws Exception {
		useSampleCamera(new File("target/device"));
		setWifi(true);
		MainActivity main = startApp();
		System.out.println("Showing: " + main.getClass().getSimpleName());
		System.out.println("Screen: " + screenshot(main, "MainActivity").getPath());
	}
}
