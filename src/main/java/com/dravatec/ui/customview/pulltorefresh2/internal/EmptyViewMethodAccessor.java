package com.dravatec.ui.customview.pulltorefresh2.internal;

import android.view.View;

/**
 * setEmptyViewInternal reaches the protected method, while setEmptyView is the public entry.
 */
public interface EmptyViewMethodAccessor {

	/**
	 * Calls the internal setEmptyView function. It's just
	 * proxy for a protected method.
	 * 
	 * @param emptyView
	 *            - The new Empty View
	 */
	public abstract void setEmptyViewInternal(View emptyView);

	/**
	 * Sets the empty view.
	 * 
	 * @param newEmptyView
	 *            - The new Empty View
	 */
	public abstract void setEmptyView(View newEmptyView);

}
