/*
 * A FrameLayout that inflates the title bar layout into itself and lets callers pick which widget
 * fills the left side, the right side and the centre. The left side holds one of a text button, an
 * image button, a text view, or a text view plus an image view. The right side holds a text button
 * or an image button. Each left or right setter hides the competing widgets, shows the chosen one,
 * and points the surrounding layout_left or layout_right container at it, so a tap anywhere in
 * that area runs the chosen widget's listener through performClick. Only the most recent setter
 * call for a side decides which widget the container forwards to.
 */
package com.dravatec.ui.customview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravatec.ui.R;

public class TitleBar extends FrameLayout {

	private Button mLeftButton;
	private Button mRightButton;

	private ImageButton mRightImageButton;
	private ImageButton mLeftImageButton;
	private TextView mCenterTextView;
	private TextView mLeftTextView;
	private ImageView mLeftImageView;
	private View rootView;
	/**
	 * Used as the background by the text-only setters, and treated by setRightImageButton as "keep
	 * the current background".
	 */
	public final static int DEFAULT_BUTTON_BG = R.drawable.transparent;

	public TitleBar(Context context) {
		super(context);
		init(context);
	}

	public TitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public TitleBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * All three constructors end here. Because inflate is given this as the root, the layout's
	 * children attach to this view and rootView is the TitleBar itself. The background colour set
	 * next replaces the drawable set just before it, so the colour is what shows. The findViewById
	 * lookups only work after the inflate.
	 */
	private void init(Context context) {
		rootView = LayoutInflater.from(context).inflate(R.layout.titlebar, this);
		rootView.setBackgroundResource(R.drawable.orange_backarrow);
		rootView.setBackgroundColor(context.getResources().getColor(R.color.default_title_bar_color));
		mLeftButton = (Button) findViewById(R.id.titlebar_left_btn);
		mRightButton = (Button) findViewById(R.id.titlebar_right_btn);
		mRightImageButton = (ImageButton) findViewById(R.id.titlebar_right_imagebutton);
		mCenterTextView = (TextView) findViewById(R.id.titlebar_center_tv);
		mLeftImageButton = (ImageButton) findViewById(R.id.titlebar_left_imagebutton);
		mLeftTextView = (TextView) this.findViewById(R.id.titlebar_left_textview);
		mLeftImageView = (ImageView) this.findViewById(R.id.titlebar_left_imageview);
	}

	public void setLeftButtonText(String leftText, OnClickListener listener) {
		setLeftButton(leftText, DEFAULT_BUTTON_BG, View.VISIBLE, listener);
	}

	/**
	 * 右边按钮的文字
	 */
	public void setRightButtonText(String rightText, OnClickListener listener) {
		setRightButton(rightText, DEFAULT_BUTTON_BG, View.VISIBLE, listener);
	}

	/**
	 * 左边按钮的背景
	 */
	public void setLeftButtonBg(int bgId, OnClickListener listener) {
		// The empty string clears any earlier text, so only the background resource shows on the
		// button.
		setLeftButton("", bgId, View.VISIBLE, listener);
	}

	/**
	 * 右边按钮的背景
	 */
	public void setRightButtonBg(int bgId, OnClickListener listener) {
		setRightButton("", bgId, View.VISIBLE, listener);
	}

	public Button getRightButton() {
		return mRightButton;
	}

	/**
	 * 设置titlebar左边按钮
	 * 
	 * @param text：按钮文字
	 * @param resId：按钮背景
	 * @param visibility：按钮是否可见
	 * @param listener：按钮监听器
	 */
	public void setLeftButton(String text, int resId, int visibility, OnClickListener listener) {
		// Hiding the other three left widgets keeps exactly one of them visible, which the (true,
		// true) forwarder below relies on.
		mLeftImageButton.setVisibility(View.GONE);
		mLeftTextView.setVisibility(View.GONE);
		mLeftImageView.setVisibility(View.GONE);
		mLeftButton.setText(text);
		mLeftButton.setBackgroundResource(resId);
		mLeftButton.setVisibility(visibility);
		mLeftButton.setOnClickListener(listener);
		setLayoutClickListener(true, true);
	}

	/**
	 * 设置titlebar左边图片按钮
	 * 
	 * @param imageResId：按钮图片
	 * @param bgResId：按钮背景
	 * @param visibility：按钮是否可见
	 * @param listener：按钮监听器
	 */
	public void setLeftImageButton(int imageResId, int bgResId, int visibility, OnClickListener listener) {
		// Same pattern as setLeftButton, but the (false, true) forwarder sends taps in layout_left
		// to the image button instead.
		mLeftButton.setVisibility(View.GONE);
		mLeftTextView.setVisibility(View.GONE);
		mLeftImageView.setVisibility(View.GONE);
		mLeftImageButton.setImageResource(imageResId);
		mLeftImageButton.setBackgroundResource(bgResId);
		mLeftImageButton.setVisibility(visibility);
		mLeftImageButton.setOnClickListener(listener);
		setLayoutClickListener(false, true);
	}

	public void setLeftTextView(
	// 文字
			String text,
			// 左图片
			Drawable left,
			// 上图片
			Drawable top,
			// 右图片
			Drawable right,
			// 下图片
			Drawable bottom,
			// 点击事件
			OnClickListener listener) {
		// This setter installs its own forwarder instead of calling setLayoutClickListener,
		// because that method can only target the two button types.
		mLeftImageButton.setVisibility(View.GONE);
		mLeftButton.setVisibility(View.GONE);
		mLeftImageView.setVisibility(View.GONE);
		mLeftTextView.setVisibility(View.VISIBLE);
		mLeftTextView.setText(text);
		// This takes 4 drawables and draws them in left, top, right, bottom
		// arrangement.
		mLeftTextView.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
		mLeftTextView.setOnClickListener(listener);
		// Taps anywhere in layout_left go to the text view.
		findViewById(R.id.layout_left).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mLeftTextView.performClick();
			}
		});
	}

	public void setLeftTextImageView(
	// 文字
			String text,
			// 左边图片
			Drawable left,
			// 上图片
			Drawable top,
			// 右图片
			Drawable right,
			// 下图片
			Drawable bottom,
			// 图片背景
			int bgResId,
			// 点击事件
			OnClickListener listener) {
		// Both the image view and the text view end up visible. The listener goes only to the
		// image view, and taps in layout_left are forwarded to it as well.
		mLeftImageButton.setVisibility(View.GONE);
		mLeftButton.setVisibility(View.GONE);
		mLeftImageView.setVisibility(View.VISIBLE);
		mLeftTextView.setVisibility(View.VISIBLE);
		mLeftTextView.setText(text);
		// This takes 4 drawables and draws them in left, top, right, bottom
		// arrangement.
		mLeftTextView.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
		mLeftImageView.setBackgroundResource(bgResId);
		mLeftImageView.setOnClickListener(listener);
		// Taps anywhere in layout_left go to the image view.
		findViewById(R.id.layout_left).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mLeftImageView.performClick();
			}
		});
	}

	public ImageView getLeftImageView() {
		return mLeftImageView;
	}

	/**
	 * 设置titlebar右边按钮
	 * 
	 * @param text:按钮文字
	 * @param resId：按钮背景
	 * @param visibility：按钮是否可见
	 * @param listener：按钮监听器
	 */
	public void setRightButton(String text, int resId, int visibility, OnClickListener listener) {
		mRightImageButton.setVisibility(View.GONE);
		mRightButton.setText(text);
		mRightButton.setBackgroundResource(resId);
		mRightButton.setVisibility(visibility);
		mRightButton.setOnClickListener(listener);
		setLayoutClickListener(true, false);
	}

	/**
	 * 设置titlebar右边图片按钮
	 * 
	 * @param imageResId：按钮图片
	 * @param bgResId：按钮背景
	 * @param visibility：按钮是否可见
	 * @param listener：按钮监听器
	 */
	public void setRightImageButton(int imageResId, int bgResId, int visibility, OnClickListener listener) {
		mRightButton.setVisibility(View.GONE);
		mRightImageButton.setImageResource(imageResId);
		// Passing R.drawable.transparent leaves the image button's existing background in place.
		// By contrast, setRightButton always applies its resId.
		if (DEFAULT_BUTTON_BG != bgResId)
			mRightImageButton.setBackgroundResource(bgResId);
		mRightImageButton.setVisibility(visibility);
		mRightImageButton.setOnClickListener(listener);
		setLayoutClickListener(false, false);
	}

	/**
	 * The hide methods only change visibility, so the forwarder set earlier on layout_left or
	 * layout_right stays in place.
	 */
	public void hideLeftButton() {
		mLeftButton.setVisibility(View.GONE);
	}

	public void ShowLeftButton() {
		mLeftButton.setVisibility(View.VISIBLE);
	}

	public void hideRightButton() {
		mRightButton.setVisibility(View.GONE);
	}

	public void hideRightImageButton() {
		mRightImageButton.setVisibility(View.GONE);
	}

	public void hideLeftImageButton() {
		mLeftImageButton.setVisibility(View.GONE);
	}

	public void enabledLeftButton(boolean enabled) {
		mLeftButton.setEnabled(enabled);
	}

	public void enabledRightButton(boolean enabled) {
		mRightButton.setEnabled(enabled);
	}

	public void enabledRightImageButton(boolean enabled) {
		mRightImageButton.setEnabled(enabled);
	}

	public void enabledLeftImageButton(boolean enabled) {
		mLeftImageButton.setEnabled(enabled);
	}

	private void hideCenterViews() {
		mCenterTextView.setVisibility(View.GONE);
	}

	/**
	 * The centre text is hidden and then shown again in the same call. Clearing the compound
	 * drawables removes any icons added earlier through getCenterTextView, so only the new text
	 * shows.
	 */
	public void setCenterTitle(String title) {
		hideCenterViews();
		mCenterTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		mCenterTextView.setVisibility(View.VISIBLE);
		mCenterTextView.setText(title);
	}

	public void setCenterTextColor(int color) {
		if (null != mCenterTextView) {
			mCenterTextView.setTextColor(color);
		}
	}

	public TextView getCenterTextView() {
		return mCenterTextView;
	}

	public ImageButton getRightImageButton() {
		return mRightImageButton;
	}

	/**
	 * The null checks in this and the next two setters guard calls made before init has assigned
	 * rootView.
	 */
	public void setMainBackground(int resId) {
		if (rootView != null) {
			rootView.setBackgroundResource(resId);
		}
	}

	public void setBackgroundTransparent() {
		if (rootView != null) {
			rootView.setBackgroundColor(getResources().getColor(R.color.null_alpha));
		}
	}

	public void setBgColor(int color) {
		if (rootView != null) {
			rootView.setBackgroundColor(color);
		}
	}

	/**
	 * isButton selects the text button or the image button, and isLeft selects layout_left or
	 * layout_right. Each call replaces that container's previous listener. For example,
	 * setRightImageButton passes (false, false), so a tap in layout_right calls
	 * mRightImageButton.performClick() and runs the listener given to setRightImageButton.
	 * isButton is final because the anonymous listener reads it later; isLeft is only read here.
	 */
	public void setLayoutClickListener(final boolean isButton, boolean isLeft) {

		if (isLeft) {
			findViewById(R.id.layout_left).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (isButton) {
						mLeftButton.performClick();
					} else {
						mLeftImageButton.performClick();
					}
				}
			});
		} else {
			findViewById(R.id.layout_right).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (isButton) {
						mRightButton.performClick();
					} else {
						mRightImageButton.performClick();
					}
				}
			});
		}

	}

}
