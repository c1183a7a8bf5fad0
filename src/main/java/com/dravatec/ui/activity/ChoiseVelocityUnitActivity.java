/*
 * Screen for choosing a speed unit, with a title bar back arrow and one tappable unit row. Both
 * the row and the back button send clicks to the single onClick, which tells them apart by view
 * id: the row reveals its check image, and the back button finishes the activity.
 */
package com.dravatec.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dravatec.ui.R;
import com.dravatec.ui.base.BaseTitleActivity;
import com.dravatec.ui.customview.TitleBar;

public class ChoiseVelocityUnitActivity extends BaseTitleActivity implements View.OnClickListener{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choise_velocity_unit);
		// Must follow setContentView, because findViewById only finds views once the layout is
		// inflated.
		initView();
	}
	
	private LinearLayout kmphBut;
	private ImageView kmphImage;

	private void initView() {
		kmphBut = (LinearLayout)findViewById(R.id.choise_velocity_unit_mkph_layout);
		kmphBut.setOnClickListener(this);
		kmphImage = (ImageView)findViewById(R.id.choise_velocity_unit_mkph_image);
	}

	@Override
	protected void initTitleBar(TitleBar titleBar) {
		titleBar.setCenterTitle(getResources().getString(R.string.choise_velocity_unit_title_text));
        // Passing this makes the activity the back button's listener, which is why onClick handles
        // titlebar_left_imagebutton.
        titleBar.setLeftImageButton(R.drawable.transparent,
        		 R.drawable.orange_backarrow, View.VISIBLE, this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.choise_velocity_unit_mkph_layout:
			kmphImage.setVisibility(View.VISIBLE);
			break;
		case R.id.titlebar_left_imagebutton:
			finish();
			break;
		}
		
	}
}
