/*
 * Shows a personal page with two rows, one opening a question-and-answer screen and the other an
 * about screen, and turns the back key into a jump to the main activity's first tab. onCreateView
 * inflates the layout once and keeps it in a field, then InitView binds the context and the row
 * click listeners on every call. onClick chooses the activity to start from the id of the clicked
 * row.
 */
package com.dravatec.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dravatec.tools.RecordTrack;
import com.dravatec.ui.R;
import com.dravatec.ui.activity.AboutActivity;
import com.dravatec.ui.activity.MainActivity;
import com.dravatec.ui.activity.QuestionAnswerActivity;
import com.dravatec.ui.customview.fragmentBackHandler.BackHandledFragment;

public class PersonalFragment extends BackHandledFragment implements View.OnClickListener{

	private Context mContext;
	private String TAG ="PersonalFragment";
	
	private View view;
	private RelativeLayout questionLayout,aboutLayout;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated tree is cached in a field so a rebuilt view reuses it, while InitView still
		// runs each time and refreshes mContext from the current activity.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_personal, null);
		}
		InitView();
		return view;
	}
	
	private void InitView() {
		mContext =PersonalFragment.this.getActivity();
		questionLayout =(RelativeLayout)view.findViewById(R.id.personal_about_question_layout);
		aboutLayout = (RelativeLayout)view.findViewById(R.id.personal_about_mehome_layout);
		questionLayout.setOnClickListener(this);
		aboutLayout.setOnClickListener(this);
	}

	
	@Override
	public void onClick(View v) {
		
		// Only the two rows registered in InitView send clicks here; any other id falls through
		// and nothing happens.
		switch(v.getId()){
			case R.id.personal_about_question_layout:
				RecordTrack.d(TAG, "---onClick--personal_about_question_layout-");
				 Intent questionIntent = new Intent(mContext, QuestionAnswerActivity.class);
				 mContext.startActivity(questionIntent);
				break;
			case R.id.personal_about_mehome_layout:
				RecordTrack.d(TAG, "---onClick--personal_about_mehome_layout-");
				Intent aboutIntent = new Intent(mContext, AboutActivity.class);
				mContext.startActivity(aboutIntent);
				break;
				
		}
	}

	
	
	@Override
	public boolean interceptBackPressed() {
		RecordTrack.d(TAG, "------------PersonalFragment----interceptBackPressed--");
		MainActivity mainActivity=(MainActivity)getActivity();
		mainActivity.switchToTab(0);
		return true;
	}
	
}
