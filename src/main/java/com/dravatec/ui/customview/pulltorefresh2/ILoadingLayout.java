/*
 * Setters a loading header or footer exposes: the labels for its pull, release, refreshing and
 * last-updated states, the label typeface, and the loading drawable.
 */
package com.dravatec.ui.customview.pulltorefresh2;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public interface ILoadingLayout {

	public abstract void setPullLabel(CharSequence pullLabel);

	public abstract void setRefreshingLabel(CharSequence refreshingLabel);
	
	public abstract void setTextTypeface(Typeface tf);

	public abstract void setReleaseLabel(CharSequence releaseLabel);
	
	public abstract void setLoadingDrawable(Drawable imageDrawable);
	public abstract void setLastUpdatedLabel(CharSequence label);
	
}
