/*
 * Checks the personal tab's rows, the tab bar and Back handling on MainActivity, which start
 * launches against the sample camera before every test. A screen opened from a row is built from
 * the intent the click recorded, after checking that the intent names the expected class. exits
 * reports whether a call reached System.exit: it installs a SecurityManager that turns the exit
 * into a SecurityException for that one call, then restores the previous manager.
 */
package com.dravatec.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.dravatec.tools.drawable.RoundDrawable;
import com.dravatec.ui.activity.AboutActivity;
import com.dravatec.ui.activity.ChoiceLanguageActivity;
import com.dravatec.ui.activity.ChoiseVelocityUnitActivity;
import com.dravatec.ui.activity.MainActivity;
import com.dravatec.ui.activity.QuestionAnswerActivity;
import com.dravatec.ui.activity.StartLoaderActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;

@RunWith(RobolectricTestRunner.class)
public class PersonalAndBackTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private MainActivity main;

	@Before
	public void start() throws Exception {
		AppStartHost.useSampleCamera(tmp.getRoot());
		AppStartHost.setWifi(true);
		main = AppStartHost.startApp();
	}

	private void tab(int i) throws Exception {
		main.ftabhost.getTabWidget().getChildTabViewAt(i).performClick();
		AppStartHost.run(200);
	}

	private View fragmentView(String tag) {
		// findFragmentByTag gives null for a tag that was never added, so an unknown tag makes
		// this throw.
		return main.getSupportFragmentManager().findFragmentByTag(tag).getView();
	}

	/** Opens what from clicked, as Android would start it. */
	private <T extends Activity> T open(Activity from, View clicked, Class<T> cls) {
		clicked.performClick();
		Intent next = shadowOf(from).getNextStartedActivity();
		// Checked before building so a wrong target fails here with both class names.
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(cls, next).setup().get();
	}

	private <T extends Activity> T personalRow(int id, Class<T> cls) throws Exception {
		// Tab 3 holds PersonalFragment, whose rows open these screens.
		tab(3);
		return open(main, fragmentView("PersonalFragment").findViewById(id), cls);
	}

	private String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private void back() throws Exception {
		// Calls the activity's back handling directly, then lets posted work run.
		main.onBackPressed();
		AppStartHost.run(200);
	}

	/** Runs exit, reporting whether it called System.exit (stopped before the JVM ends). */
	@SuppressWarnings("removal")
	private static boolean exits(Runnable exit) {
		SecurityManager before = System.getSecurityManager();
		// checkPermission does nothing, so every other check passes while installed; only
		// checkExit throws, with the status in its message.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			exit.run();
			return false;
		} catch (SecurityException e) {
			return true;
		} finally {
			// Restored in finally so a failing call cannot leave exits blocked for later tests.
			System.setSecurityManager(before);
		}
	}

	@Test
	public void faqRowShowsQuestionsAndAnswersWithBack() throws Exception {
		QuestionAnswerActivity faq = personalRow(R.id.personal_about_question_layout, QuestionAnswerActivity.class);
		assertEquals(main.getString(R.string.question_answer_content1_question), text(faq, R.id.question_answer_number1_question));
		assertEquals(main.getString(R.string.question_answer_content4_answer), text(faq, R.id.question_answer_number4_answer));
		View backBut = faq.findViewById(R.id.titlebar_left_imagebutton);
		assertEquals(View.VISIBLE, backBut.getVisibility());
		backBut.performClick();
		assertTrue(faq.isFinishing());
	}

	@Test
	public void aboutRowShowsVersionLogoAndLatestLabel() throws Exception {
		AboutActivity about = personalRow(R.id.personal_about_mehome_layout, AboutActivity.class);
		assertEquals("1.0", text(about, R.id.about_app_versoin_text));
		assertTrue(about.findViewById(R.id.about_app_logo).getBackground() instanceof RoundDrawable);
		TextView label = about.findViewById(R.id.about_app_versoin_updata_text);
		assertEquals(main.getString(R.string.about_me_app_version_text1), label.getText().toString());
		assertEquals(Color.BLACK, label.getCurrentTextColor());
	}

	@Test
	public void languageTapMovesTheSingleCheckMark() throws Exception {
		AboutActivity about = personalRow(R.id.personal_about_mehome_layout, AboutActivity.class);
		ChoiceLanguageActivity lang = open(about, about.findViewById(R.id.about_language_layout), ChoiceLanguageActivity.class);
		int[] rows = {R.id.choise_language_simplified_chinese_layout, R.id.choise_language_traditional_chinese_layout,
				R.id.choise_language_english_usa_layout};
		int[] marks = {R.id.choise_language_simplified_chinese_image, R.id.choise_language_traditional_chinese_image,
				R.id.choise_language_english_usa_image};
		int marked = 2; // English (US), the app's language, as the screen opens
		// -1 checks the opening state before any tap; after each tap exactly the tapped row's
		// image must be visible.
		for (int tapped : new int[] {-1, 0, 1, 2}) {
			if (tapped >= 0) {
				lang.findViewById(rows[tapped]).performClick();
				marked = tapped;
			}
			for (int i = 0; i < 3; i++) {
				assertEquals(i == marked, lang.findViewById(marks[i]).getVisibility() == View.VISIBLE);
			}
		}
	}

	@Test
	public void speedUnitRowShowsKmhMark() throws Exception {
		AboutActivity about = personalRow(R.id.personal_about_mehome_layout, AboutActivity.class);
		ChoiseVelocityUnitActivity unit = open(about, about.findViewById(R.id.about_velocity_unit_layout),
				ChoiseVelocityUnitActivity.class);
		unit.findViewById(R.id.choise_velocity_unit_mkph_layout).performClick();
		assertEquals(View.VISIBLE, unit.findViewById(R.id.choise_velocity_unit_mkph_image).getVisibility());
	}

	@Test
	public void tabsSwitchOnTapAndBackReturnsToRecorder() throws Exception {
		String[] tags = {"RecorderFragment", "TravelNotesFragment", "PhotoAlbumFragment", "PersonalFragment"};
		// Starts at 1, since each Back must return to tab 0 with RecorderFragment shown and the
		// selection moved back.
		for (int i = 1; i < 4; i++) {
			tab(i);
			assertEquals(i, main.ftabhost.getCurrentTab());
			assertTrue(main.ftabhost.getTabWidget().getChildTabViewAt(i).isSelected());
			assertTrue(main.getSupportFragmentManager().findFragmentByTag(tags[i]).isVisible());
			back();
			assertEquals(0, main.ftabhost.getCurrentTab());
			assertTrue(main.getSupportFragmentManager().findFragmentByTag(tags[0]).isVisible());
			assertTrue(main.ftabhost.getTabWidget().getChildTabViewAt(0).isSelected());
		}
	}

	/** Back on the preview page returns to the connect page; the hidden preview then leaves back to the host. */
	@Test
	public void backOnPreviewReturnsToConnectPageThenHiddenPreviewIgnoresBack() throws Exception {
		View recorder = fragmentView("RecorderFragment");
		// The connect button switches the recorder tab to the preview page.
		recorder.findViewById(R.id.fragment_recorder_connent_wifi_but).performClick();
		AppStartHost.run(200);
		assertTrue(recorder.findViewById(R.id.recorder_preview_photograph_but).isShown());
		back();
		assertFalse(recorder.findViewById(R.id.recorder_preview_photograph_but).isShown());
		assertTrue(recorder.findViewById(R.id.fragment_recorder_connent_wifi_but).isShown());
		// With the preview hidden, this second Back reaches MainActivity and shows the exit hint.
		back();
		assertEquals(main.getString(R.string.confirm_sys_ext), ShadowToast.getTextOfLatestToast());
	}

	/** Back on the connect page: a hint, after 2 s (wall clock, as MainActivity reads it) a hint again, then exit. */
	@Test
	public void connectPageBackHintsThenExitsWithinTwoSeconds() throws Exception {
		// Cleared so shownToastCount counts only the toasts of this test.
		ShadowToast.reset();
		assertFalse(exits(main::onBackPressed));
		assertEquals(main.getString(R.string.confirm_sys_ext), ShadowToast.getTextOfLatestToast());
		// 2.1 s puts the second press outside the 2 s window, so it hints again; the third press
		// follows at once and exits.
		Thread.sleep(2100);
		assertFalse(exits(main::onBackPressed));
		assertEquals(2, ShadowToast.shownToastCount());
		assertTrue(exits(main::onBackPressed));
	}

	@Test
	public void backOnSplashExits() {
		// Only created, so Back is tried on a splash screen that has not gone past onCreate.
		StartLoaderActivity splash = Robolectric.buildActivity(StartLoaderActivity.class).create().get();
		assertTrue(exits(() -> splash.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN,
				KeyEvent.KEYCODE_BACK))));
	}
}
