/*
 * Uses a GridView, built with this layout's own attributes and given a fixed id, as the pullable
 * content, and reports it ready when it can scroll no further up.
 */
package com.dravatec.ui.customview.pulltorefresh2;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

import com.dravatec.ui.R;

public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected GridView createRefreshableView(Context context, AttributeSet attrs) {
		GridView gv = new GridView(context, attrs);
		gv.setId(R.id.gridview);
		return gv;
	}

	@Override
	protected boolean isReadyForPullStart() {
		return !getRefreshableView().canScrollList(-1);
	}
}
