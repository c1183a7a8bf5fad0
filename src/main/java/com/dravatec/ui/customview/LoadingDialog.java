/*
 * Wait dialog inflated from loading_dialog with the loading_dialog style; the message is a string
 * resource set once in the constructor.
 */
package com.dravatec.ui.customview;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.dravatec.ui.R;

/**
 * Wait dialog: a spinner and a message.
 */
public class LoadingDialog extends Dialog {

	public LoadingDialog(Context context, int msgRes) {
		super(context, R.style.loading_dialog);
		setContentView(R.layout.loading_dialog);
		((TextView) findViewById(R.id.tipTextView)).setText(msgRes);
	}

	/**
	 * Same as isShowing.
	 */
	public boolean isShow() {
		return isShowing();
	}
}
