package com.dravatec.ui.customview.fragmentBackHandler;

import android.support.v4.app.Fragment;

/**
 * Base of the app's fragments: a subclass overrides interceptBackPressed to consume Back.
 */
public class BackHandledFragment extends Fragment implements FragmentBackHandler {

	@Override
	public boolean onBackPressed() {
		return interceptBackPressed();
	}

	public boolean interceptBackPressed() {
		return false;
	}
}
