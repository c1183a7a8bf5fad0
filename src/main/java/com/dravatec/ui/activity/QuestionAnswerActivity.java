/*
 * Static questions-and-answers screen whose content is all in its layout; the title bar shows a
 * title and a back arrow that finishes the activity.
 */
package com.dravatec.ui.activity;

import android.os.Bundle;
import android.view.View;

import com.dravatec.ui.R;
import com.dravatec.ui.base.BaseTitleActivity;
import com.dravatec.ui.customview.TitleBar;

/**
 * Frequently asked questions with their answers.
 */
public class QuestionAnswerActivity extends BaseTitleActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question_answer);
	}

	@Override
	protected void initTitleBar(TitleBar titleBar) {
		titleBar.setCenterTitle(getResources().getString(R.string.question_answer_title_text));
		// The arrow's clicks reach onClick under the id titlebar_left_imagebutton; any other id is
		// ignored.
		titleBar.setLeftImageButton(R.drawable.transparent, R.drawable.orange_backarrow, View.VISIBLE, this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_left_imagebutton:
			finish();
			break;
		default:
			break;
		}
	}
}
