/*
 * Starts the app on Wi-Fi with a sample camera and checks that the main screen has four tabs
 * labelled in order, with the first one selected.
 */
package com.dravatec.ui;

import static org.junit.Assert.assertEquals;

import android.widget.TabWidget;
import android.widget.TextView;

import com.dravatec.ui.activity.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void splashHandsOverToMainWithFourLabelledTabs() throws Exception {
		AppStartHost.useSampleCamera(tmp.getRoot());
		AppStartHost.setWifi(true);
		MainActivity main = AppStartHost.startApp();
		TabWidget tabs = main.ftabhost.getTabWidget();
		assertEquals(4, tabs.getTabCount());
		String[] labels = {"Recorder", "Trips", "Album", "Me"};
		for (int i = 0; i < 4; i++) {
			// Labels are compared by position, so reordering the tabs fails even when all four
			// names remain.
			assertEquals(labels[i], ((TextView) tabs.getChildTabViewAt(i).findViewById(R.id.tvtext)).getText().toString());
		}
		assertEquals(0, main.ftabhost.getCurrentTab());
	}
}
