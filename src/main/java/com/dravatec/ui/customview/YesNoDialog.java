/*
 * Confirm dialog built from yes_no_dialog; tv_title and tv_ok are public so the caller sets the
 * text and the OK click listener, while Cancel dismisses.
 */
package com.dravatec.ui.customview;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dravatec.ui.R;

/**
 * Confirm dialog. Callers set the title and the OK action; Cancel closes it.
 */
public class YesNoDialog extends Dialog {

	public TextView tv_title;
	public TextView tv_ok;

	public YesNoDialog(Context context, int themeResId) {
		super(context, themeResId);
		setContentView(R.layout.yes_no_dialog);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_ok = (TextView) findViewById(R.id.tv_ok);
		// No OK listener is set here, so OK does nothing until the caller attaches one.
		findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
