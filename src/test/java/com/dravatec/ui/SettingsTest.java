/*
 * Drives the settings screen against a sample camera kept in a temporary folder. Each test checks
 * both what the rows show and what ends up in that camera's device.conf. Each test first calls
 * connect, which may rewrite conf lines before the app starts, and then openSettings. The cam and
 * main fields that connect sets are used by read and by every later call, so connect must run
 * first. Choices are made through the row dialogs and checked by reading the file back, so a
 * change that never reaches the camera fails.
 */
package com.dravatec.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.dravatec.tools.IcarFiles;
import com.dravatec.ui.activity.MainActivity;
import com.dravatec.ui.activity.SettingsActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Sample camera folder of the current test, set by connect; read resolves file names against
	 * it.
	 */
	private File cam;
	private MainActivity main;

	/** Sample camera with conf lines replaced (key=value), connected through the Recorder tab, preview shown. */
	private void connect(String... lines) throws Exception {
		cam = AppStartHost.useSampleCamera(tmp.getRoot());
		String conf = read("device.conf");
		for (String l : lines) {
			// Each argument replaces the whole line that starts with its key and '=', using
			// multiline mode so ^ and $ match per line: with "audio=2", any "audio=..." line
			// becomes "audio=2". A key that is not in the file adds nothing.
			conf = conf.replaceAll("(?m)^" + l.substring(0, l.indexOf('=') + 1) + ".*$", l);
		}
		// The conf is written before the app starts, so the app sees the changed values when it
		// connects.
		Files.writeString(new File(cam, "device.conf").toPath(), conf);
		AppStartHost.setWifi(true);
		main = AppStartHost.startApp();
		// The Recorder tab's Wi-Fi button connects, and the run lets the preview page come up,
		// because openSettings needs that page's settings button.
		main.findViewById(R.id.fragment_recorder_connent_wifi_but).performClick();
		AppStartHost.run(200);
	}

	/** The preview page's settings button, as a user taps it. */
	private SettingsActivity openSettings() throws Exception {
		main.findViewById(R.id.recorder_preview_go_setting_but).performClick();
		// Robolectric records the started intent instead of launching it, so the activity is built
		// from that intent by hand, keeping any extras the app put in it.
		SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		AppStartHost.run(300);
		return s;
	}

	private String read(String name) throws Exception {
		return Files.readString(new File(cam, name).toPath());
	}

	private static String text(SettingsActivity s, int id) {
		return ((TextView) s.findViewById(id)).getText().toString();
	}

	private static boolean shown(SettingsActivity s, int id) {
		return s.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** Clicks a row, checks its dialog's preselected entry and picks another. */
	private static void choose(SettingsActivity s, int row, int preselected, int pick) {
		s.findViewById(row).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// The preselected position is the dialog list's checked item, which must match what the
		// row showed.
		assertEquals(preselected, d.getListView().getCheckedItemPosition());
		shadowOf(d).clickOnItem(pick);
		// Picking an item must also close the dialog.
		assertFalse(d.isShowing());
	}

	@Test
	public void motionDetectionChangedInItsDialogReachesCameraAndSurvivesReopening() throws Exception {
		connect();
		SettingsActivity s = openSettings();
		assertEquals("Low", text(s, R.id.setting_motion_det_cur_text));
		// Position 0 is "High" and writes motion_det=3, so list positions are not the camera's
		// values.
		choose(s, R.id.lay_motion_det_sel, 2, 0);
		assertEquals("High", text(s, R.id.setting_motion_det_cur_text));
		assertTrue(read("device.conf").contains("motion_det=3\n"));
		s.finish();
		// A fresh settings screen reads the value from the camera again, so "High" here shows that
		// the write stuck.
		assertEquals("High", text(openSettings(), R.id.setting_motion_det_cur_text));
	}

	@Test
	public void rowsFollowCapabilitiesAndKnownValues() throws Exception {
		// Only four capabilities are listed, and the rows checked below use none of them, so they
		// must be hidden. park_minutes=480 shows as "8 hours", that is 480 / 60.
		connect("caps=gsensor,resolution,parkmode_v2,bat_voltage", "gsensor=9", "resolution=1296", "audio=2",
				"park_minutes=480", "bat_voltage=3", "version=");
		SettingsActivity s = openSettings();
		for (int id : new int[] {R.id.lay_mus_wel, R.id.lay_motion_det_sel, R.id.lay_format_sd, R.id.lay_wifi_pw,
				R.id.lay_speaker_vol, R.id.lay_eledog, R.id.lay_pilaojiashi, R.id.lay_gsensor_sel}) {
			assertFalse(shown(s, id));
		}
		assertEquals("1296P", text(s, R.id.setting_resolution_cur_text));
		// With audio=2 the sound checkbox stays in place but is disabled.
		assertFalse(s.findViewById(R.id.setting_video_sound_checkbox).isEnabled());
		assertEquals("8 hours", text(s, R.id.parkmode2_rectime_cur_text));
		assertEquals("---", text(s, R.id.parkmode2_bat_cur_valtage_text));
		assertEquals("No device", text(s, R.id.cameraver));
	}

	@Test
	public void choicesMapToCameraValuesAndParkModeIsSentWhole() throws Exception {
		connect();
		SettingsActivity s = openSettings();
		assertEquals("12.5V", text(s, R.id.parkmode2_bat_cur_valtage_text));
		assertEquals("1080P", text(s, R.id.setting_resolution_cur_text));
		// Resolution position 2 writes resolution=720; the row started on position 1, "1080P".
		choose(s, R.id.lay_resolution_sel, 1, 2);
		assertEquals("1 hour", text(s, R.id.parkmode2_rectime_cur_text));
		// Position 4 of the recording time is continuous recording, written as park_minutes=65535
		// and shown as "Continuous".
		choose(s, R.id.lay_parkmode2_rectime, 1, 4);
		choose(s, R.id.lay_parkmode2_bat_low_valtage, 0, 1);
		((CheckBox) s.findViewById(R.id.parkmode2_savepower_checkbox)).setChecked(false);
		String conf = read("device.conf");
		// park_rate was never touched in this test, yet it must be in the file: each park-mode
		// change writes the whole set of park keys.
		for (String v : new String[] {"resolution=720", "park_rate=0", "park_minutes=65535", "park_power=0",
				"park_volt=118"}) {
			assertTrue(v, conf.contains(v + "\n"));
		}
		assertEquals("Continuous", text(s, R.id.parkmode2_rectime_cur_text));
	}

	private static String tryPassword(SettingsActivity s, String password, String repeated) throws Exception {
		s.findViewById(R.id.lay_wifi_pw).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) d.findViewById(R.id.edit_wifi_text1)).setText(password);
		((EditText) d.findViewById(R.id.edit_wifi_text2)).setText(repeated);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppStartHost.run(0);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void wifiPasswordNeedsEightMatchingCharacters() throws Exception {
		connect();
		SettingsActivity s = openSettings();
		String fail = "Passwords must match and have at least 8 characters";
		// Seven matching characters fail, and so do nine characters that differ only in the last
		// one.
		assertEquals(fail, tryPassword(s, "abc1234", "abc1234"));
		assertEquals(fail, tryPassword(s, "abcd12345", "abcd12346"));
		// Both failed tries leave the sample password in the file.
		assertTrue(read("device.conf").contains("wifi_pw=12345678\n"));
		assertEquals("Password changed", tryPassword(s, "abcd1234", "abcd1234"));
		assertTrue(read("device.conf").contains("wifi_pw=abcd1234\n"));
	}

	@Test
	public void formatEmptiesRecordingsAndPhotosAfterConfirm() throws Exception {
		connect();
		SettingsActivity s = openSettings();
		s.findViewById(R.id.lay_format_sd).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		// tv_ok accepts the confirmation. The wait dialog that follows must stay up until the
		// format is done.
		ask.findViewById(R.id.tv_ok).performClick();
		Dialog wait = ShadowDialog.getLatestDialog();
		assertTrue(wait.isShowing());
		AppStartHost.run(500);
		assertFalse(wait.isShowing());
		assertEquals("SD card formatted", ShadowToast.getTextOfLatestToast());
		// Formatting empties both camera folders but keeps them, so list() gives an empty array
		// rather than null.
		assertEquals(0, new File(cam, "records").list().length);
		assertEquals(0, new File(cam, "photos").list().length);
	}

	@Test
	public void versionsShowAndUpdateFilesLandInUpgradeFolder() throws Exception {
		connect();
		SettingsActivity s = openSettings();
		assertEquals("1.0", text(s, R.id.softver));
		assertEquals("V1.0.3", text(s, R.id.cameraver));
		s.findViewById(R.id.cameracheck).performClick();
		AppStartHost.run(300);
		assertEquals("camera:V1.0.4, app:1.1", ShadowToast.getTextOfLatestToast());
		// The apk is deleted first, so the comparison below passes only if the download wrote it
		// again.
		new File(IcarFiles.UpgradePath, "ICar.apk").delete();
		s.findViewById(R.id.download).performClick();
		Dialog wait = ShadowDialog.getLatestDialog();
		assertTrue(wait.isShowing());
		AppStartHost.run(500);
		assertFalse(wait.isShowing());
		for (String f : new String[] {"Camera.bin", "ICar.apk"}) {
			// Each downloaded file must match the camera's update copy byte for byte.
			assertArrayEquals(Files.readAllBytes(new File(cam, "update/" + f).toPath()),
					Files.readAllBytes(new File(IcarFiles.UpgradePath, f).toPath()));
		}
	}
}
