/*
 * Shows a language picker with three rows: simplified Chinese, traditional Chinese and US English.
 * initView wires each row to this activity's onClick and caches the three marker images. A tap on
 * a row makes that row's image visible and the other two invisible, so after any row tap exactly
 * one marker shows. The choice is held only in these visibility states, and the back arrow in the
 * title bar finishes the activity.
 */
package com.dravatec.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dravatec.ui.R;
import com.dravatec.ui.base.BaseTitleActivity;
import com.dravatec.ui.customview.TitleBar;

/**
 * 选择语言界面
 */

public class ChoiceLanguageActivity extends BaseTitleActivity implements View.OnClickListener {
	
	private ImageView simplifiedChineseImage;
	private LinearLayout simplifiedChineseBut;
	private ImageView traditionalChineseImage;
	private LinearLayout traditionalChineseBut;
	private ImageView englishUsaImage;
	private LinearLayout englishUsaBut;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choise_language);
		// Must come after setContentView, so the ids resolve against this screen's layout.
		initView();
	}
	
	private void initView(){
		simplifiedChineseBut = (LinearLayout) findViewById(R.id.choise_language_simplified_chinese_layout);
		traditionalChineseBut = (LinearLayout) findViewById(R.id.choise_language_traditional_chinese_layout);
		englishUsaBut = (LinearLayout) findViewById(R.id.choise_language_english_usa_layout);
		simplifiedChineseBut.setOnClickListener(this);
		traditionalChineseBut.setOnClickListener(this);
		englishUsaBut.setOnClickListener(this);
		
		// The images are looked up after the listeners are registered. This is harmless because no
		// click can be delivered before onCreate returns.
		simplifiedChineseImage = (ImageView) findViewById(R.id.choise_language_simplified_chinese_image);
		traditionalChineseImage = (ImageView) findViewById(R.id.choise_language_traditional_chinese_image);
		englishUsaImage = (ImageView) findViewById(R.id.choise_language_english_usa_image);
	}

	@Override
	protected void initTitleBar(TitleBar titleBar) {
		titleBar.setCenterTitle(getResources().getString(R.string.choise_language_title_text));
		// Because this is the listener, a back-arrow tap reaches onClick through the
		// titlebar_left_imagebutton case.
		titleBar.setLeftImageButton(R.drawable.transparent, R.drawable.orange_backarrow, View.VISIBLE, this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_left_imagebutton: //返回按钮
			this.finish();
			break;
		case R.id.choise_language_simplified_chinese_layout://简体中文
			// For example, tapping the simplified row while the English marker is showing makes
			// the simplified marker visible and hides English. INVISIBLE keeps each image's space,
			// so the rows do not shift.
			simplifiedChineseImage.setVisibility(View.VISIBLE);
			traditionalChineseImage.setVisibility(View.INVISIBLE);
			englishUsaImage.setVisibility(View.INVISIBLE);
			break;
		case R.id.choise_language_traditional_chinese_layout://繁体中文
			simplifiedChineseImage.setVisibility(View.INVISIBLE);
			traditionalChineseImage.setVisibility(View.VISIBLE);
			englishUsaImage.setVisibility(View.INVISIBLE);
			break;
		case R.id.choise_language_english_usa_layout://英语（美国）
			simplifiedChineseImage.setVisibility(View.INVISIBLE);
			traditionalChineseImage.setVisibility(View.INVISIBLE);
			englishUsaImage.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}
}
