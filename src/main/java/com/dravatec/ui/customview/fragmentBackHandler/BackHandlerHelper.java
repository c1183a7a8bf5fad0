package com.dravatec.ui.customview.fragmentBackHandler;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import java.util.List;

/**
 * Offers Back to the fragments on screen, last added first. Hidden fragments, and children whose
 * parent tab is detached (their view is off the window), are not visible and are skipped.
 */
public class BackHandlerHelper {

	public static boolean handleBackPress(FragmentActivity activity) {
		List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
		for (int i = fragments.size() - 1; i >= 0; i--) {
			Fragment f = fragments.get(i);
			if (f instanceof FragmentBackHandler && f.isVisible() && f.getUserVisibleHint()
					&& ((FragmentBackHandler) f).onBackPressed()) {
				return true;
			}
		}
		return false;
	}
}
