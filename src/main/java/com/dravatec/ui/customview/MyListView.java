package com.dravatec.ui.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.dravatec.ui.customview.pulltorefresh.Pullable;

/**
 * ListView that tells a PullToRefreshLayout when it sits at its top or bottom.
 */
public class MyListView extends ListView implements Pullable {

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean canPullDown() {
		return !canScrollList(-1);
	}

	@Override
	public boolean canPullUp() {
		return !canScrollList(1);
	}
}
