/*
 * Tests the Trips tab and the offline map pages reached from it. openTrips builds a sample camera
 * and may add GPS logs to it. It then empties the local IcarFiles.GpsDataPath folder and starts
 * the app, so each test sees one sync from camera to phone. The cam, main and root fields it sets
 * are used by every helper. The list is driven by real touch drags in pull and by delete, and read
 * back through trips and totals. Offline map state sits in a static queue of MKOfflineMap, which
 * emptyOfflineQueue clears before each test so queued cities don't carry over.
 */
package com.dravatec.ui;

import static com.dravatec.ui.AppStartHost.run;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.*;

import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.dravatec.jni.JCarSdk;
import com.dravatec.tools.IcarFiles;
import com.dravatec.ui.activity.*;
import com.dravatec.ui.adpters.*;
import com.dravatec.ui.customview.YesNoDialog;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class TravelNotesTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private File cam;
	private MainActivity main;
	/**
	 * Root view of the Trips fragment, taken again on each tab call.
	 */
	private View root;

	/** Sample camera plus logs (name, text), app started on Wi-Fi or not, Trips tapped. */
	private void openTrips(boolean wifi, String... logs) throws Exception {
		cam = AppStartHost.useSampleCamera(tmp.getRoot());
		// Logs come as name and text pairs, so the count must be even.
		for (int i = 0; i < logs.length; i += 2) {
			log(logs[i], logs[i + 1]);
		}
		// The local folder is emptied so that every file found there later came from this test's
		// sync; a missing folder gives null and is skipped.
		File[] old = new File(IcarFiles.GpsDataPath).listFiles();
		for (int i = 0; old != null && i < old.length; i++) {
			old[i].delete();
		}
		// JCarSdk is reached through one shared instance; disconnecting it makes the app start
		// from a disconnected SDK even if an earlier test connected it.
		JCarSdk.getInstance().DisconnectDev();
		AppStartHost.setWifi(wifi);
		main = AppStartHost.startApp();
		// Draining the recorded intents leaves later getNextStartedActivity calls to see only what
		// the test itself starts.
		while (shadowOf(main).getNextStartedActivity() != null) {
			// the permission request
		}
		tab(1);
	}

	private void log(String name, String text) throws Exception {
		Files.write(new File(cam, "gps/" + name).toPath(), text.getBytes());
	}

	private void tab(int i) throws Exception {
		main.ftabhost.getTabWidget().getChildTabViewAt(i).performClick();
		run(2000);
		root = main.getSupportFragmentManager().findFragmentByTag("TravelNotesFragment").getView();
	}

	private String texts(View v, int... ids) {
		String s = "";
		for (int id : ids) {
			// Texts are joined with one space, so an empty view still adds one; a city with no
			// status reads "Beijing 100.0M ".
			s += (s.isEmpty() ? "" : " ") + ((TextView) v.findViewById(id)).getText();
		}
		return s;
	}

	private String totals() {
		return texts(root, R.id.travel_notes_total_time_text, R.id.travel_notes_total_mileage_text, R.id.travel_notes_average_speed_text);
	}

	private AbsListView list() {
		return (AbsListView) root.findViewById(R.id.travel_notes_list_view);
	}

	private List<String> trips() {
		List<String> starts = new ArrayList<String>();
		for (int i = 0; i < list().getCount(); i++) {
			// Items come from the adapter, so trips outside the visible rows count too.
			starts.add(((TravelNotesInfo) list().getItemAtPosition(i)).startTimes);
		}
		return starts;
	}

	/** Drags the list to its end (1: bottom, -1: top), then once more past it. */
	private void pull(int dir) throws Exception {
		boolean atEnd;
		do {
			// atEnd is taken before the drag, so the loop ends with one drag made while the list
			// can no longer scroll; that drag starts the load or refresh.
			atEnd = !list().canScrollList(dir);
			View v = root.findViewById(R.id.refresh_view_travel_notes_list);
			// For dir 1 the finger goes from y 240 to 210 to 10, dragging up from the bottom; for
			// -1 it goes from 10 to 40 to 240, dragging down from the top.
			float[] y = {125 + 115 * dir, 125 + 85 * dir, 125 - 115 * dir, 125 - 115 * dir};
			int[] action = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
			long t = SystemClock.uptimeMillis();
			for (int i = 0; i < 4; i++) {
				v.dispatchTouchEvent(MotionEvent.obtain(t, t, action[i], 100, y[i], 0));
			}
			run(500);
		} while (!atEnd);
	}

	private void delete(int row) throws Exception {
		// row is a visible child index, not an adapter position.
		list().getChildAt(row).findViewById(R.id.travel_notes_delete_button).performClick();
		YesNoDialog ask = (YesNoDialog) ShadowDialog.getLatestDialog();
		// The title check makes sure the latest dialog is this confirmation before tv_ok accepts
		// it.
		assertEquals("Delete this trip?", ask.tv_title.getText().toString());
		ask.tv_ok.performClick();
		run(300);
	}

	/** The map SDK keeps its offline queue for the process; each test starts with an empty one. */
	@Before
	public void emptyOfflineQueue() throws Exception {
		Field queue = MKOfflineMap.class.getDeclaredField("queue");
		// The field is private and static, so it is made accessible and read with a null instance.
		queue.setAccessible(true);
		((List<?>) queue.get(null)).clear();
	}

	private BaiduOfflineMapActivity offlineMaps() {
		root.findViewById(R.id.ll_down_offline_map_button).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		// The intent must target the offline map activity, which is then built from it because
		// Robolectric only records it.
		assertEquals(BaiduOfflineMapActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(BaiduOfflineMapActivity.class, next).setup().get();
	}

	private String city(ListView cities, int row, boolean tap) throws Exception {
		// row is a visible child index of the given list; with tap false the row is only read.
		View v = cities.getChildAt(row);
		if (tap) {
			v.findViewById(R.id.lyRoot).performClick();
			run(300);
		}
		return texts(v, R.id.tvCityname, R.id.tvSize, R.id.tvStatus);
	}

	@Test
	public void tripsTabFetchesTheCameraLogsAndListsTheNewestTwoWithTotals() throws Exception {
		openTrips(true);
		// All three logs on the sample camera are copied, though only the newest two are listed at
		// first.
		assertEquals(3, new File(IcarFiles.GpsDataPath).list().length);
		assertEquals(asList("2026-12-17 08:30:00", "2026-12-16 17:30:00"), trips());
		// Totals cover only the listed trips: hours, kilometres and average speed.
		assertEquals("0.78h 29.01km 37.04km/h", totals());
		assertEquals(View.GONE, root.findViewById(R.id.travel_notes_error_layout).getVisibility());
		View row = list().getChildAt(0);
		assertEquals("2026-12-17 08:30:00 —— 2026-12-17 08:55:30", texts(row, R.id.travel_notes_date_times));
	}

	@Test
	public void loadMoreAddsOlderTripsAndPullDownRebuildsFromTheFolder() throws Exception {
		openTrips(true);
		pull(1);
		// Loading more adds the next older trip to the list and to the totals.
		assertEquals(asList("2026-12-17 08:30:00", "2026-12-16 17:30:00", "2026-12-15 08:10:00"), trips());
		assertEquals("1.16h 42.16km 36.39km/h", totals());
		// A second load finds nothing older, so the count stays at three.
		pull(1);
		assertEquals(3, trips().size());
		// This newer log is put on the camera only. Switching away and back syncs it into the
		// local folder, but the list keeps its three rows until it is pulled down.
		log("20261218070000.gps", "2026 12 18 07 00 00\n2026 12 18 07 20 00\n22533000 113930000 30\n22543000 113930000 40\n");
		tab(0);
		tab(1);
		assertTrue(new File(IcarFiles.GpsDataPath, "20261218070000.gps").exists());
		assertEquals(3, trips().size());
		pull(-1);
		// Pull-down rebuilds the first page from the folder: the newest two, now including the new
		// log.
		assertEquals(asList("2026-12-18 07:00:00", "2026-12-17 08:30:00"), trips());
		assertEquals("0.76h 16.91km 22.30km/h", totals());
	}

	@Test
	public void deleteAsksThenRemovesTheLogTheRowAndItsShareOfTheTotals() throws Exception {
		openTrips(true);
		delete(0);
		// Delete removes the local log file, not only the row.
		assertFalse(new File(IcarFiles.GpsDataPath, "20261217083000.gps").exists());
		assertEquals(asList("2026-12-16 17:30:00"), trips());
		// Totals drop by the deleted trip's share.
		assertEquals("0.36h 13.22km 36.88km/h", totals());
		delete(0);
		// With no rows left, the error layout is shown.
		assertEquals(View.VISIBLE, root.findViewById(R.id.travel_notes_error_layout).getVisibility());
		// A pull-down reloads from the folder, where the third log still is.
		pull(-1);
		assertEquals(asList("2026-12-15 08:10:00"), trips());
	}

	@Test
	public void aRowsMapShowsTheRouteWithTheTripFigures() throws Exception {
		openTrips(true);
		list().getChildAt(0).findViewById(R.id.travel_notes_image_map).performClick();
		TravelNotesTrajectoryActivity trip = Robolectric.buildActivity(TravelNotesTrajectoryActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		run(500);
		// 15.80 km over 00:25:30, that is 0.425 h, gives the 37.18 km/h average.
		assertEquals("2026-12-17 trip 2026-12-17 08:30:00 2026-12-17 08:55:30 00:25:30 37.18km/h 62km/h 15.80km",
				texts(trip.getWindow().getDecorView(), R.id.travel_notes_trajectory_title, R.id.travel_notes_start_times_details,
						R.id.travel_notes_end_times_details, R.id.travel_notes_total_times_details,
						R.id.travel_notes_average_speed_details, R.id.travel_notes_max_speed_details,
						R.id.travel_notes_total_mileage_details));
		View map = trip.findViewById(R.id.travel_notes_trajectory_map);
		// The map view is drawn into a bitmap of its own size, and more than 100 of its pixels
		// must be in the route colour.
		Bitmap drawn = Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888);
		map.draw(new Canvas(drawn));
		assertTrue(routePixels(drawn) > 100);
	}

	/** Pixels in the route's colour. */
	private static int routePixels(Bitmap b) {
		int route = 0;
		for (int x = 0; x < b.getWidth(); x++) {
			for (int y = 0; y < b.getHeight(); y++) {
				// Only exact colour matches count, so blended edge pixels are left out.
				route += b.getPixel(x, y) == 0xff5C9FFF ? 1 : 0;
			}
		}
		return route;
	}

	@Test
	public void offlineMapsQueueACityOnWifiAndShowItOnTheDownloadPage() throws Exception {
		openTrips(true);
		BaiduOfflineMapActivity maps = offlineMaps();
		ListView cities = (ListView) maps.findViewById(R.id.lvWholeCountry);
		assertEquals(5, cities.getCount());
		assertEquals("Beijing 100.0M ", city(cities, 0, false));
		// Tapping a city that is not queued puts it in the queue as Waiting.
		assertEquals("Shanghai 80.0M Waiting", city(cities, 1, true));
		// Tapping a queued city opens the download page instead and hides the city list.
		city(cities, 1, true);
		ListView down = (ListView) maps.findViewById(R.id.lvDown);
		assertEquals(View.GONE, cities.getVisibility());
		assertEquals("Shanghai 80.0M Waiting", city(down, 0, false));
		assertEquals(1, down.getCount());
		// Back from the download page returns to the city list; back from the city list finishes
		// the activity.
		maps.findViewById(R.id.titlebar_left_imagebutton).performClick();
		assertEquals(View.VISIBLE, cities.getVisibility());
		assertEquals("Beijing 100.0M Waiting", city(cities, 0, true));
		maps.findViewById(R.id.titlebar_left_imagebutton).performClick();
		assertTrue(maps.isFinishing());

		// The queue outlives the activity: a new one still shows Beijing as Waiting, and the
		// download page lists cities in the order they were queued.
		maps = offlineMaps();
		cities = (ListView) maps.findViewById(R.id.lvWholeCountry);
		assertEquals("Beijing 100.0M Waiting", city(cities, 0, false));
		city(cities, 1, true);
		down = (ListView) maps.findViewById(R.id.lvDown);
		assertEquals(View.VISIBLE, down.getVisibility());
		assertEquals("Shanghai 80.0M Waiting", city(down, 0, false));
		assertEquals("Beijing 100.0M Waiting", city(down, 1, false));
	}

	@Test
	public void eachRowShowsItsOwnRouteImageFetchedOnce() throws Exception {
		openTrips(true);
		Bitmap[] maps = new Bitmap[2];
		for (int i = 0; i < 2; i++) {
			// Each row's image is a 600 by 400 bitmap set as the background of its map view.
			Drawable bg = list().getChildAt(i).findViewById(R.id.travel_notes_image_map).getBackground();
			assertTrue(bg instanceof BitmapDrawable);
			maps[i] = ((BitmapDrawable) bg).getBitmap();
			assertEquals(600, maps[i].getWidth());
			assertEquals(400, maps[i].getHeight());
			assertTrue(routePixels(maps[i]) > 100);
		}
		// The two rows must not show the same picture.
		assertFalse(maps[0].sameAs(maps[1]));
		pull(-1);
		// After a pull-down the first row gets back the very same Bitmap object, so the image is
		// not fetched again.
		assertSame(maps[0], ((BitmapDrawable) list().getChildAt(0).findViewById(R.id.travel_notes_image_map).getBackground()).getBitmap());
	}

	@Test
	public void tripDistanceTimeAndTopSpeedComeFromThePoints() throws Exception {
		String log = "2026 12 01 08 00 00\n2026 12 01 08 30 00\n";
		for (int i = 0; i < 12; i++) {
			// Latitude rises by 1000 per point; only the last of the twelve points has speed 90,
			// and all others have 50.
			log += (22000000 + 1000 * i) + " 114000000 " + (i == 11 ? 90 : 50) + "\n";
		}
		File file = tmp.newFile("trip.gps");
		Files.write(file.toPath(), log.getBytes());
		TravelNotesInfo trip = new TravelNotesInfo(JCarSdk.getInstance().ToGetGpsInfo(file.getPath()));
		// The start and end lines are 30 minutes apart: 1,800,000 ms.
		assertEquals(1800000, trip.totalTime);
		// hops 0-5-10 of 0.001 degree of latitude each; the last point is past the last hop
		assertEquals(1111.95, trip.totalMileage, 0.01);
		assertEquals(12, trip.getLatLngList().size());
		// Top speed is taken over all points, even the last one, which the distance leaves out.
		assertEquals(90, trip.maxSpeed);
	}

	@Test
	public void offlineStatusLabels() throws Exception {
		BaiduOfflineMapActivity maps = Robolectric.buildActivity(BaiduOfflineMapActivity.class).setup().get();
		OfflineMapSearchAdapter adapter = new OfflineMapSearchAdapter(maps, new MKOfflineMap(), null);
		List<OfflineMapItem> items = new ArrayList<OfflineMapItem>();
		for (int s = 0; s <= 10; s++) {
			// One item per status from 0 to 10, each with id s + 1, name "C" and size 0.
			items.add(new OfflineMapItem(s + 1, "C", 0));
			items.get(s).setStatus(s);
		}
		adapter.setList(items);
		String[] labels = {"", "(0%)", "Waiting", "Paused", "Up to date", "Checksum error", "Network error",
				"Storage error", "Wi-Fi error", "Data format error", "Installing…"};
		View row = null;
		for (int s = 0; s <= 10; s++) {
			row = adapter.getView(s, null, new FrameLayout(maps));
			assertEquals(labels[s], texts(row, R.id.tvStatus));
			// Only status 0 shows the download icon; every other status hides it.
			assertEquals(s == 0 ? View.VISIBLE : View.INVISIBLE, row.findViewById(R.id.ivDownload).getVisibility());
		}
		// The last row, status 10 "Installing…", turns to "Up to date" after 2.1 s.
		run(2100);
		assertEquals("Up to date", texts(row, R.id.tvStatus));
	}

	@Test
	public void networkBranches() throws Exception {
		openTrips(true);
		ShadowConnectivityManager cm = shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE));
		// A null active network means no connection at all, so nothing below may start.
		cm.setActiveNetworkInfo(null);
		root.findViewById(R.id.ll_down_offline_map_button).performClick();
		assertEquals("No network: offline maps unavailable", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
		AppStartHost.setWifi(true);
		ListView cities = (ListView) offlineMaps().findViewById(R.id.lvWholeCountry);
		run(300);
		cm.setActiveNetworkInfo(null);
		// With the network gone after the page opened, a tap queues nothing and shows a toast
		// instead.
		assertEquals("Beijing 100.0M ", city(cities, 0, true));
		assertEquals("Connect to the Internet to download maps", ShadowToast.getTextOfLatestToast());
		AppStartHost.setWifi(true);
		WifiInfo camera = ShadowWifiInfo.newInstance();
		// Wi-Fi on this SSID does not count as Internet, so the same toast appears.
		shadowOf(camera).setSSID("BlackQu_1234");
		shadowOf((WifiManager) main.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(camera);
		// The toast record is reset so the toast read below comes from this tap.
		ShadowToast.reset();
		assertEquals("Beijing 100.0M ", city(cities, 0, true));
		assertEquals("Connect to the Internet to download maps", ShadowToast.getTextOfLatestToast());
		// On a connected mobile network the tap asks before using mobile data, and accepting
		// queues the city.
		cm.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		city(cities, 0, true);
		YesNoDialog ask = (YesNoDialog) ShadowDialog.getLatestDialog();
		assertEquals("Not on Wi-Fi. Download with mobile data?", ask.tv_title.getText().toString());
		ask.tv_ok.performClick();
		run(300);
		assertEquals("Beijing 100.0M Waiting", city(cities, 0, false));
	}

	@Test
	public void withoutTheCameraNothingIsFetchedAndTheTabSaysSo() throws Exception {
		openTrips(false);
		// Without Wi-Fi the local folder stays empty.
		assertEquals(0, new File(IcarFiles.GpsDataPath).list().length);
		assertEquals(View.VISIBLE, root.findViewById(R.id.travel_notes_error_layout).getVisibility());
		assertEquals("No trips yet. Connect to the camera to sync.", ShadowToast.getTextOfLatestToast());
		// With no trips, all three totals are zero, shown with the same decimals.
		assertEquals("0.00h 0.00km 0.00km/h", totals());
	}

	@Test
	public void aLogThatDoesNotParseIsSkipped() throws Exception {
		// Two newer logs are added: one of plain text, and one with its two time lines but no
		// points. Neither shows in the list or the totals, and paging still reaches the third
		// sample trip.
		openTrips(true, "20261218070000.gps", "not a trip log", "20261219070000.gps", "2026 12 19 07 00 00\n2026 12 19 07 10 00\n");
		assertEquals(asList("2026-12-17 08:30:00", "2026-12-16 17:30:00"), trips());
		assertEquals("0.78h 29.01km 37.04km/h", totals());
		pull(1);
		assertEquals(asList("2026-12-17 08:30:00", "2026-12-16 17:30:00", "2026-12-15 08:10:00"), trips());
		assertEquals("1.16h 42.16km 36.39km/h", totals());
	}
}
