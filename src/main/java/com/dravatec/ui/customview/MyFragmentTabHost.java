package com.dravatec.ui.customview;

import android.content.Context;
import android.support.v4.app.FragmentTabHost;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Under Robolectric, TabHost.addTab puts the indicator into the host rather than the TabWidget and
 * setCurrentTab leaves the indicators' selected state alone; both are put right here. On a device
 * addTab adds nothing to the host, so nothing moves.
 */
public class MyFragmentTabHost extends FragmentTabHost {

	public MyFragmentTabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void addTab(TabSpec tabSpec) {
		int n = getChildCount();
		super.addTab(tabSpec);
		if (getChildCount() > n) {
			View indicator = getChildAt(n);
			removeViewAt(n);
			indicator.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
			getTabWidget().addView(indicator);
			getTabWidget().setCurrentTab(getCurrentTab());
		}
	}

	@Override
	public void onTabChanged(String tabId) {
		super.onTabChanged(tabId);
		getTabWidget().setCurrentTab(getCurrentTab());
	}
}
