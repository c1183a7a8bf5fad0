/*
 * Stacks a header above a view made by the subclass and lets the user drag the header into sight
 * while that view sits at its top. onInterceptTouchEvent takes the gesture once the finger has
 * moved down more than the touch slop and a pull is allowed. onTouchEvent then scrolls the layout
 * by the pull and, on release past the header height, sets refreshing and calls the listener. The
 * back runnable eases the scroll to show the header while refreshing, or to zero otherwise;
 * onRefreshComplete clears the flag and starts that ease again.
 */
package com.dravatec.ui.customview.pulltorefresh2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravatec.ui.R;

/**
 * A header above a refreshable view. The negative top padding keeps the header out of sight;
 * pulling the view down at its top scrolls the header in, and a release past its height refreshes.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private final T mRefreshableView;
	private final View mHeader;
	private final TextView mHeaderText;
	private final int touchSlop, headerHeight;
	private Mode mMode = Mode.PULL_FROM_START;
	private OnRefreshListener2<T> mListener;
	/**
	 * Set by a release past the header height and cleared only by onRefreshComplete; while set,
	 * canPull refuses new pulls and back parks the header in view.
	 */
	private boolean refreshing;
	/**
	 * lastY is the finger's y at the previous event; pullY is the pull in pixels, never below
	 * zero, and its negation is the scroll.
	 */
	private float lastY, pullY;

	/**
	 * Each tick moves a third of the remaining distance, and integer division makes the step 0
	 * once under 3 px, which snaps to target: refreshing with headerHeight 90 and scrollY -150
	 * goes -130, -117, -108 and so on until it reaches -90.
	 */
	private final Runnable back = new Runnable() {
		@Override
		public void run() {
			int target = refreshing ? -headerHeight : 0;
			int y = getScrollY();
			int step = (target - y) / 3;
			scrollTo(0, step == 0 ? target : y + step);
			if (getScrollY() != target) {
				postDelayed(this, 10);
			}
		}
	};

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeader = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header_vertical, this, false);
		mHeaderText = (TextView) mHeader.findViewById(R.id.pull_to_refresh_text);
		mHeaderText.setText(R.string.pull_to_refresh_pull_label);
		// Read from the layout params, so the header layout needs an exact pixel height;
		// MATCH_PARENT or WRAP_CONTENT would give a negative value here.
		headerHeight = mHeader.getLayoutParams().height;
		setPadding(0, -headerHeight, 0, 0);
		addView(mHeader);
		// Called from this constructor, so a subclass's own fields are not yet set when its
		// createRefreshableView runs.
		mRefreshableView = createRefreshableView(context, attrs);
		// Height 0 with weight 1 gives the content all the height the header leaves.
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** true when the refreshable view shows its first row from the top. */
	protected abstract boolean isReadyForPullStart();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public void setMode(Mode mode) {
		mMode = mode;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mListener = listener;
	}

	public void onRefreshComplete() {
		refreshing = false;
		mHeaderText.setText(R.string.pull_to_refresh_pull_label);
		// Removing first keeps two copies of back from stepping at once, which would double the
		// easing speed.
		removeCallbacks(back);
		post(back);
	}

	private boolean canPull() {
		return (mMode == Mode.PULL_FROM_START || mMode == Mode.BOTH) && !refreshing && isReadyForPullStart();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			lastY = ev.getY();
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && ev.getY() - lastY > touchSlop && canPull()) {
			lastY = ev.getY();
			pullY = 0;
			// Resetting lastY and pullY makes the pull start from this point, and stopping back
			// keeps an ease in progress from fighting the new drag.
			removeCallbacks(back);
			return true;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getY();
			pullY = 0;
			// Returning canPull means the rest of the gesture comes here only when a pull may
			// start.
			return canPull();
		// A finger moving 60 px down adds 30 to pullY; moving back up lowers it but never below 0,
		// so the header cannot scroll the other way.
		case MotionEvent.ACTION_MOVE:
			// Half the finger's travel, so the pull feels heavy.
			pullY = Math.max(0, pullY + (ev.getY() - lastY) / 2);
			lastY = ev.getY();
			scrollTo(0, -(int) pullY);
			mHeaderText.setText(pullY >= headerHeight ? R.string.pull_to_refresh_release_label
					: R.string.pull_to_refresh_pull_label);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Refreshes only when the pull reached the header height; a shorter pull just eases
			// back to 0.
			if (pullY >= headerHeight && !refreshing) {
				refreshing = true;
				mHeaderText.setText(R.string.pull_to_refresh_refreshing_label);
				if (mListener != null) {
					mListener.onPullDownToRefresh(this);
				}
			}
			post(back);
			return true;
		}
		return false;
	}
}
