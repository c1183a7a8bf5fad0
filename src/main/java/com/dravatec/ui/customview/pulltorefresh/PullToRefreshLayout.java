/*
 * Lays out head, content and foot as a vertical stack shifted by pullDownY plus pullUpY, so a pull
 * moves all three together. Touch drives a six-state machine: once a drag passes touchSlop the
 * layout intercepts it, each move adds half the finger travel to one offset, and lifting the
 * finger starts a refresh or load if that offset passed the head or foot height. The back runnable
 * then eases the offsets every 10 ms, holding the head or foot open while work runs; refreshFinish
 * or loadmoreFinish sets DONE, and state returns to INIT once the offsets reach 0.
 */
package com.dravatec.ui.customview.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravatec.ui.R;

/**
 * Holds a head (refresh_head), a Pullable content view and a foot (load_more). In XML it may hold
 * the content view alone; the head and foot are then added here. Dragging the content down at its
 * top past the head's height refreshes, dragging it up at its bottom past the foot's height loads
 * more.
 */
public class PullToRefreshLayout extends RelativeLayout {

	private static final int INIT = 0, RELEASE_TO_REFRESH = 1, REFRESHING = 2, RELEASE_TO_LOAD = 3, LOADING = 4, DONE = 5;

	public interface OnRefreshListener {
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}

	private OnRefreshListener mListener;
	/**
	 * REFRESHING and LOADING never overlap: canDown refuses while loading and canUp while
	 * refreshing.
	 */
	private int state = INIT;
	private boolean overLoad;
	/**
	 * pullDownY stays at or above 0 and pullUpY at or below 0, and a move changes one only while
	 * the other is 0.
	 */
	private float pullDownY, pullUpY, lastY;
	private final int touchSlop;
	private View headView, pullableView, loadmoreView;
	private TextView stateText, loadStateText;

	/** Moves the head or foot back to rest, or to its full height while refreshing or loading. */
	private final Runnable back = new Runnable() {
		@Override
		public void run() {
			// While REFRESHING the head is held fully shown, and while LOADING the foot; every
			// other state eases back to 0.
			float downTarget = state == REFRESHING ? headView.getMeasuredHeight() : 0;
			float upTarget = state == LOADING ? -loadmoreView.getMeasuredHeight() : 0;
			pullDownY = approach(pullDownY, downTarget);
			pullUpY = approach(pullUpY, upTarget);
			requestLayout();
			// Re-posts itself every 10 ms until both offsets reach their targets; only then does
			// DONE become INIT, so the result text stays visible while the head or foot slides
			// away.
			if (pullDownY != downTarget || pullUpY != upTarget) {
				postDelayed(this, 10);
			} else if (state == DONE) {
				changeState(INIT);
			}
		}
	};

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// With only the content in XML, the head goes in at index 0 and the foot at the end,
		// giving the head, content, foot order that the getChildAt calls below rely on.
		if (getChildCount() == 1) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			addView(inflater.inflate(R.layout.refresh_head, this, false), 0);
			addView(inflater.inflate(R.layout.load_more, this, false));
		}
		headView = getChildAt(0);
		pullableView = getChildAt(1);
		loadmoreView = getChildAt(2);
		stateText = (TextView) headView.findViewById(R.id.state_tv);
		loadStateText = (TextView) loadmoreView.findViewById(R.id.loadstate_tv);
		// Needs stateText and loadStateText, so it comes after they are found.
		changeState(INIT);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	/** true: nothing more to load, so pulling up does nothing. */
	public void setOverLoad(boolean noMore) {
		overLoad = noMore;
	}

	/** 0 = success. */
	public void refreshFinish(int refreshResult) {
		stateText.setText(refreshResult == 0 ? R.string.refresh_succeed : R.string.refresh_fail);
		finish();
	}

	/** 0 = success. */
	public void loadmoreFinish(int loadResult) {
		loadStateText.setText(loadResult == 0 ? R.string.load_succeed : R.string.load_fail);
		finish();
	}

	private void finish() {
		state = DONE;
		// Removing first keeps a single copy of back in the queue.
		removeCallbacks(back);
		post(back);
	}

	private void changeState(int to) {
		state = to;
		switch (to) {
		case INIT:
			stateText.setText(R.string.pull_to_refresh);
			loadStateText.setText(R.string.pullup_to_load);
			break;
		case RELEASE_TO_REFRESH:
			stateText.setText(R.string.release_to_refresh);
			break;
		case REFRESHING:
			stateText.setText(R.string.refreshing);
			break;
		case RELEASE_TO_LOAD:
			loadStateText.setText(R.string.release_to_load);
			break;
		case LOADING:
			loadStateText.setText(R.string.loading);
			break;
		}
	}

	private static float approach(float v, float target) {
		// Moves a third of the remaining distance per step and snaps once under 2 px; e.g. 90
		// toward 0 goes 60, 40, 26.7, ..., 2.34, 1.56, then 0.
		return Math.abs(target - v) < 2 ? target : v + (target - v) / 3;
	}

	private boolean canDown() {
		return state != LOADING && ((Pullable) pullableView).canPullDown();
	}

	private boolean canUp() {
		// Pulling up is refused after setOverLoad(true).
		return !overLoad && state != REFRESHING && ((Pullable) pullableView).canPullUp();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			// A new touch stops the return animation, so the finger picks the view up where it is.
			removeCallbacks(back);
			lastY = ev.getY();
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
			float dy = ev.getY() - lastY;
			// Intercepts only a vertical move past touchSlop in a direction the content allows; &&
			// binds tighter than ||, so each direction has its own check, and lastY is reset so
			// onTouchEvent measures from here.
			if (dy > touchSlop && canDown() || dy < -touchSlop && canUp()) {
				lastY = ev.getY();
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			removeCallbacks(back);
			lastY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Half the finger's travel, so the pull feels heavy.
			float dy = (ev.getY() - lastY) / 2;
			lastY = ev.getY();
			// An existing downward pull continues in either direction until it shrinks to 0, but a
			// new one starts only downward at the content's top; the up branch mirrors this with
			// negative offsets.
			if (pullUpY == 0 && (pullDownY > 0 || dy > 0 && canDown())) {
				pullDownY = Math.max(0, pullDownY + dy);
				if (state != REFRESHING) {
					// E.g. with a 100 px head, pullDownY 120 shows release-to-refresh and dropping
					// back to 80 restores the INIT text.
					changeState(pullDownY >= headView.getMeasuredHeight() ? RELEASE_TO_REFRESH : INIT);
				}
			} else if (pullDownY == 0 && (pullUpY < 0 || dy < 0 && canUp())) {
				pullUpY = Math.min(0, pullUpY + dy);
				if (state != LOADING) {
					changeState(-pullUpY >= loadmoreView.getMeasuredHeight() ? RELEASE_TO_LOAD : INIT);
				}
			}
			requestLayout();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (state == RELEASE_TO_REFRESH) {
				changeState(REFRESHING);
				if (mListener != null) {
					mListener.onRefresh(this);
				}
			} else if (state == RELEASE_TO_LOAD) {
				changeState(LOADING);
				if (mListener != null) {
					mListener.onLoadMore(this);
				}
			}
			// Eases whatever state was set: back to 0 after a short pull, or to the head or foot
			// height once work has started.
			removeCallbacks(back);
			post(back);
			break;
		}
		// Returning true keeps the rest of the gesture coming here.
		return true;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// E.g. pullDownY 50 with a 100 px head puts the head at -50..50 and the content's top at
		// 50.
		int top = (int) (pullDownY + pullUpY);
		int bottom = top + pullableView.getMeasuredHeight();
		headView.layout(0, top - headView.getMeasuredHeight(), headView.getMeasuredWidth(), top);
		pullableView.layout(0, top, pullableView.getMeasuredWidth(), bottom);
		// The foot sits just below the content, off-screen until pullUpY moves the stack up.
		loadmoreView.layout(0, bottom, loadmoreView.getMeasuredWidth(), bottom + loadmoreView.getMeasuredHeight());
	}
}
