/*
 * Shows the about screen, which displays the app version, an update status and a rounded app logo,
 * and links to the language and speed-unit screens. onCreate inflates the layout and then calls
 * initView, which looks up the views and registers the activity itself as their click listener.
 * One onClick switch dispatches on view id. The back arrow finishes the activity, and the language
 * and velocity-unit rows each start their own activity. The update text is chosen from the static
 * IcarFiles.isNeedUpdateApp flag, read once when the views are built.
 */
package com.dravatec.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravatec.tools.IcarFiles;
import com.dravatec.tools.drawable.RoundDrawable;
import com.dravatec.ui.R;
import com.dravatec.ui.base.BaseTitleActivity;
import com.dravatec.ui.customview.TitleBar;

/**
 * AboutActivity-关于我们界面
 */

public class AboutActivity extends BaseTitleActivity implements View.OnClickListener{

	@SuppressWarnings("unused")
	private static final String Tag = AboutActivity.class.getSimpleName();
	
	private TextView appVersoinText; 
	private LinearLayout appUpdataBut;
	private TextView appUpdataText;
	private LinearLayout languageBut;
	private LinearLayout velocityUnitBut;
	private ImageView mlogo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		// Must follow setContentView, because findViewById only searches the layout that is
		// already set, and each cast field would otherwise be null.
		initView();
	}
	
	private void initView(){
		appVersoinText = (TextView) findViewById(R.id.about_app_versoin_text);
		appUpdataBut = (LinearLayout) findViewById(R.id.about_app_versoin_updata_layout);
		appUpdataText = (TextView) findViewById(R.id.about_app_versoin_updata_text);
		languageBut = (LinearLayout) findViewById(R.id.about_language_layout);
		velocityUnitBut = (LinearLayout) findViewById(R.id.about_velocity_unit_layout);
		
		appUpdataBut.setOnClickListener(this);
		languageBut.setOnClickListener(this);
		velocityUnitBut.setOnClickListener(this);
		
		// getAppVersion returns the fallback "1.0.0" if the package lookup throws, so the text is
		// always set to something.
		appVersoinText.setText(getAppVersion(this));

		mlogo = (ImageView) findViewById(R.id.about_app_logo);

		// The launcher bitmap is wrapped in a RoundDrawable and set as the view's background
		// rather than its image source.
		Bitmap userIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
		RoundDrawable roundBackground = new RoundDrawable(getResources(), userIcon);
		roundBackground.setRadius(30);
		mlogo.setBackground(roundBackground);

		// The flag is read only here, so a later change to it is not shown until initView runs
		// again.
		if(IcarFiles.isNeedUpdateApp == true){
			appUpdataText.setText(getResources().getString(R.string.about_me_app_version_text2));
			appUpdataText.setTextColor(getResources().getColor(R.color.red));
		}else{
			appUpdataText.setText(getResources().getString(R.string.about_me_app_version_text1));
			appUpdataText.setTextColor(getResources().getColor(R.color.black));
		}
	}
	
	@Override
	protected void initTitleBar(TitleBar titleBar) {
		titleBar.setCenterTitle(getResources().getString(R.string.about_me_title_text));
		// Passing this as the listener sends back-arrow taps to onClick, where the
		// titlebar_left_imagebutton id finishes the activity.
		titleBar.setLeftImageButton(R.drawable.transparent, R.drawable.orange_backarrow, View.VISIBLE, this);
	}

	@Override
	public void onClick(View v){
		switch (v.getId()) {
		case R.id.titlebar_left_imagebutton:
			this.finish();
			break;
		case R.id.about_language_layout:
			Intent intent = new Intent(AboutActivity.this,ChoiceLanguageActivity.class);
			startActivity(intent);
			break;
		case R.id.about_velocity_unit_layout:
			Intent intents = new Intent(AboutActivity.this,ChoiseVelocityUnitActivity.class);
			startActivity(intents);
			break;
		default:
			break;
		}
	}

	/**
	 * 获得版本信息
	 * @param -context
	 * @return -版本信息
	 */
	private String getAppVersion(Context context) {
		// This is the value returned when getPackageInfo or getPackageManager throws, because the
		// catch only logs the exception.
		String versionName = "1.0.0";
		try {
			PackageManager packageManager = context.getPackageManager();
			// Only versionName is read from the result, so the GET_CONFIGURATIONS flag does not
			// affect the returned string.
			PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
			versionName = packageInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * 检测是否需要更新（暂无实现）
	 */
	public void AppCheckUpdata(){
	}
	
}
