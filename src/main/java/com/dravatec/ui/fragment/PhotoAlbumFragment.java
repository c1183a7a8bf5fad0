/*
 * Hosts an image child and a video child under two tab buttons, plus a selection mode in which the
 * shown child's items can be checked and deleted. deleteImageButShow and selectAllFlag hold that
 * mode. The select/cancel, select-all and delete buttons flip these flags, update their labels and
 * visibility, then pass the new state to whichever child currentFragment points at.
 * switchedFragment hides the current child, adds or shows the chosen one, and gives the new child
 * its resume hook and the other its pause hook. This fragment's own resume and pause go only to
 * the current child, and the back key sends the main activity to tab 0.
 */
package com.dravatec.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravatec.tools.RecordTrack;
import com.dravatec.tools.ResourceReader;
import com.dravatec.tools.ScreenUtils;
import com.dravatec.ui.R;
import com.dravatec.ui.activity.MainActivity;
import com.dravatec.ui.customview.fragmentBackHandler.BackHandledFragment;

public class PhotoAlbumFragment extends BackHandledFragment implements View.OnClickListener{
	
	private Context mContext;
	private String TAG ="PhotoAlbumFragment";
	
	private View view;
	private LinearLayout deleteImageBut;
	
	private LinearLayout cancelSelectBut;
	private TextView cancelSelectText;
	private LinearLayout cancelSelectAllBut;
	private TextView cancelSelectAllText;
	
	private LinearLayout layoutBtnTab;
	private Button btnTabImage,btnTabVideo;
	
	/**
	 * True while selection mode is on: the delete and select-all buttons are visible and the
	 * select label shows the cancel string.
	 */
	private boolean deleteImageButShow=false;
	/**
	 * Means something only while deleteImageButShow is true, and is set back to false whenever
	 * selection mode is entered or left.
	 */
	private boolean selectAllFlag=false;	
	/**
	 * Both children are created once with this fragment and kept for its lifetime, so
	 * switchedFragment can compare them by identity and reuse them once they are added.
	 */
	private PhotoAlbumImageFragment mImageFragment = new PhotoAlbumImageFragment();
	private PhotoAlbumVideoFragment mVideoFragment = new PhotoAlbumVideoFragment();
	/**
	 * currentFragment is the child on screen. On the first switch it becomes a bare Fragment that is
	 * never added. That instance matches neither child and gives hide() a non-null argument.
	 */
	private boolean firstCome=true;
	private Fragment currentFragment;
	
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_photo_album, null);
		}		
		InitView();
		return view;
	}
	
	private void InitView() {
		mContext =this.getActivity();
		deleteImageBut =(LinearLayout)view.findViewById(R.id.ll_delete_image_button);
		// Selection mode is reset whenever the view is built, but currentFragment is not. If the
		// image child is already showing, switchedFragment(1) below does nothing.
		deleteImageButShow = false;
		selectAllFlag = false;
		// INVISIBLE rather than GONE keeps the button's space in the layout, so showing it later
		// does not shift its neighbours.
		deleteImageBut.setVisibility(View.INVISIBLE);
		deleteImageBut.setOnClickListener(this);
		cancelSelectBut =(LinearLayout)view.findViewById(R.id.ll_cancel_select_button);
		cancelSelectBut.setOnClickListener(this);
		cancelSelectAllBut =(LinearLayout)view.findViewById(R.id.ll_cancel_select_all_button);
		cancelSelectAllBut.setVisibility(View.INVISIBLE);
		cancelSelectAllBut.setOnClickListener(this);
		
		cancelSelectAllText =(TextView)view.findViewById(R.id.tv_cancel_select_all_text);
		cancelSelectAllText.setText(ResourceReader.readString(mContext,R.string.photo_album_select_all_text));
		
		cancelSelectText =(TextView)view.findViewById(R.id.tv_cancel_select_text);
		cancelSelectText.setText(ResourceReader.readString(mContext,R.string.photo_album_select_text));
		
		layoutBtnTab =(LinearLayout)view.findViewById(R.id.layout_tab_image_video);
		btnTabImage =(Button)view.findViewById(R.id.btn_Tab_Image);
		btnTabVideo =(Button)view.findViewById(R.id.btn_Tab_Video);
		btnTabImage.setOnClickListener(this);
		btnTabVideo.setOnClickListener(this);
		// Building the view always marks the image tab.
		setTabSelected( btnTabImage);
		
		switchedFragment(1);
		
	}

	
	@Override
	public void onClick(View v) {
		switch(v.getId()){	
			case R.id.btn_Tab_Image:
				RecordTrack.d(TAG, "---onClick--btn_Tab_Image-");
				// Switching tabs, or pressing the shown tab again, leaves selection mode, and both
				// children are told to drop their checkboxes.
				if(deleteImageButShow){
					deleteImageButShow=false;
					selectAllFlag=false;
					cancelSelectText.setText(ResourceReader.readString(mContext,R.string.photo_album_select_text));
					cancelSelectAllText.setText(ResourceReader.readString(mContext,R.string.photo_album_select_all_text));
					deleteImageBut.setVisibility(View.INVISIBLE);
					cancelSelectAllBut.setVisibility(View.INVISIBLE);
					mVideoFragment.onShowSelsect(deleteImageButShow);
					mImageFragment.onShowSelsect(deleteImageButShow);
				}
				// Runs even when the image tab is already shown; switchedFragment then sees the
				// same child and does nothing.
				setTabSelected( btnTabImage);
				 switchedFragment(1);
				break;
			case R.id.btn_Tab_Video:
				RecordTrack.d(TAG, "---onClick--btn_Tab_Video-");
				if(deleteImageButShow){
					deleteImageButShow=false;
					selectAllFlag=false;
					cancelSelectText.setText(ResourceReader.readString(mContext,R.string.photo_album_select_text));
					cancelSelectAllText.setText(ResourceReader.readString(mContext,R.string.photo_album_select_all_text));
					deleteImageBut.setVisibility(View.INVISIBLE);
					cancelSelectAllBut.setVisibility(View.INVISIBLE);	
					mImageFragment.onShowSelsect(deleteImageButShow);
					mVideoFragment.onShowSelsect(deleteImageButShow);
				}
				setTabSelected( btnTabVideo);
				 switchedFragment(2);
				break;
			case R.id.ll_cancel_select_all_button:
					cancelSelectAllButtonDown();
				break;
			case R.id.ll_cancel_select_button:
				RecordTrack.d(TAG, "---onClick--ll_cancel_select_button-");
					cancelSelectButtonDown();
				break;
			case R.id.ll_delete_image_button:
				RecordTrack.d(TAG, "---onClick--ll_delete_image_button-");
					deleteImageButtonDown();					
				break;
		 }
	}
	
	/**
	 * Ignored outside selection mode. Inside it, only the current child deletes its checked items,
	 * then the mode is left and both labels and buttons go back to their idle state.
	 */
	private void deleteImageButtonDown(){
		if(deleteImageButShow){
			 if(currentFragment==mImageFragment){
				 mImageFragment.onDelete();
			}else if(currentFragment==mVideoFragment){
				mVideoFragment.onDelete();
			 }
			
			deleteImageButShow=false;
			selectAllFlag=false;
			cancelSelectText.setText(ResourceReader.readString(mContext,R.string.photo_album_select_text));
			cancelSelectAllText.setText(ResourceReader.readString(mContext,R.string.photo_album_select_all_text));
			deleteImageBut.setVisibility(View.INVISIBLE);
			cancelSelectAllBut.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Toggles selection mode. Entering shows delete and select-all, puts the cancel string on this
	 * button and starts select-all unchecked; leaving resets everything. In both cases only the
	 * current child gets the new flag.
	 */
	private void cancelSelectButtonDown(){		
		if(deleteImageButShow){
			deleteImageButShow=false;
			selectAllFlag=false;
			cancelSelectText.setText(ResourceReader.readString(mContext,R.string.photo_album_select_text));
			cancelSelectAllText.setText(ResourceReader.readString(mContext,R.string.photo_album_select_all_text));
			deleteImageBut.setVisibility(View.INVISIBLE);
			cancelSelectAllBut.setVisibility(View.INVISIBLE);
		}else{
			deleteImageButShow=true;
			cancelSelectText.setText(ResourceReader.readString(mContext,R.string.photo_album_cancel_text));
			deleteImageBut.setVisibility(View.VISIBLE);
			cancelSelectAllBut.setVisibility(View.VISIBLE);
			selectAllFlag=false;
			cancelSelectAllText.setText(ResourceReader.readString(mContext,R.string.photo_album_select_all_text));
		}
		 // While currentFragment is still the placeholder, neither branch matches and no child is
		 // told.
		 if(currentFragment==mImageFragment){
			 mImageFragment.onShowSelsect(deleteImageButShow);
		        
		}else if(currentFragment==mVideoFragment){
			mVideoFragment.onShowSelsect(deleteImageButShow);
		 }
		
	}
	
	/**
	 * Ignored unless selection mode is on. Each press flips selectAllFlag; the label switches to
	 * the select-notall string after a select-all and back again on the next press, and the
	 * current child gets the new flag.
	 */
	private void cancelSelectAllButtonDown(){
		if(deleteImageButShow){
			if(selectAllFlag){
				selectAllFlag=false;
				cancelSelectAllText.setText(ResourceReader.readString(mContext,R.string.photo_album_select_all_text));
			}else{
				selectAllFlag=true;
				cancelSelectAllText.setText(ResourceReader.readString(mContext,R.string.photo_album_select_notall_text));
			}
			if(currentFragment==mImageFragment){
				mImageFragment.onSelsectAll(selectAllFlag);
		        
			}else if(currentFragment==mVideoFragment){
				mVideoFragment.onSelsectAll(selectAllFlag);
			 }
		}
	}
	

	
	@Override
	public void onResume() {
		super.onResume();
		RecordTrack.d(TAG, "--PhotoAlbumFragment---------onResume-------");
		 // Children are added through getFragmentManager, the manager that holds this fragment, so
		 // the current child gets its resume hook from here, not from the child fragment
		 // lifecycle.
		 if(currentFragment==mImageFragment){
			 mImageFragment.onCustomResume();
		        
		}else if(currentFragment==mVideoFragment){
			mVideoFragment.onCustomResume();
		 }
		
	}

	
	@Override
	public void onPause() {
		RecordTrack.d(TAG, "--PhotoAlbumFragment----------onPause------");
		super.onPause();
		 if(currentFragment==mImageFragment){
			 mImageFragment.onCustomPause();
		        
		}else if(currentFragment==mVideoFragment){
			mVideoFragment.onCustomPause();
		 }
		
	}
	
	private void setTabSelected(Button btn){
		    Drawable dr = ResourceReader.readDrawable(PhotoAlbumFragment.this.getActivity(),R.drawable.shape_nav_indicator);
			// setCompoundDrawables draws with the drawable's own bounds, so they are set first:
			// width is a sixth of the first value from ScreenUtils.getScreenSize, height 3 dp in
			// pixels. If that value is 1080, the indicator is 180 pixels wide.
			dr.setBounds(0, 0, (ScreenUtils.getScreenSize(PhotoAlbumFragment.this.getActivity())[0])/6,ScreenUtils.dipTopx(PhotoAlbumFragment.this.getActivity(), 3.0f)); 
			btn.setSelected(true);
			btn.setCompoundDrawables(null, null, null, dr);//只能画在底部
			// Every other child of the tab row is unselected and loses its indicator; each is cast
			// to Button, so the row must hold only buttons.
			int count=layoutBtnTab.getChildCount();
			for(int i=0;i<count;i++){
				if (btn.getId() != layoutBtnTab.getChildAt(i).getId()) {
					layoutBtnTab.getChildAt(i).setSelected(false);
					((Button)layoutBtnTab.getChildAt(i)).setCompoundDrawables(null, null, null, null);
				} 
			}	
	}
	
	@Override
	public boolean interceptBackPressed() {
		RecordTrack.d(TAG, "------------PhotoAlbumFragment----interceptBackPressed--");
		MainActivity mainActivity=(MainActivity)getActivity();
		mainActivity.switchToTab(0);
		return true;
	}
		
	/** 切换显示的Fragment页面*/
	public void switchedFragment(int Index){
		Fragment fragment = null;
		// Index 1 picks the image child and 2 the video child; the shown callers pass only these
		// two values.
		switch (Index) {
			case 1:	
				fragment=mImageFragment;
				break;
			case 2:
				fragment=mVideoFragment;
				break;
		}
	
		FragmentManager fragmentManager = getFragmentManager();
		if(firstCome){
			currentFragment=new Fragment();
			firstCome=false;
		}
		// Asking for the child already shown starts no transaction and calls no hooks.
		if(fragment!=currentFragment){
			// A child is added into R.id.fragment_layout only the first time; later switches just
			// show it, so its view and list stay alive across tab changes.
			if(!fragment.isAdded()){
				RecordTrack.d(TAG, "fragment.isAdded =false");
				fragmentManager.beginTransaction().hide(currentFragment).add(R.id.fragment_layout, fragment).commit();
			}else{
				RecordTrack.d(TAG, "fragment.isAdded =true");
				fragmentManager.beginTransaction().hide(currentFragment).show(fragment).commit();
			}
			currentFragment=fragment;
			// The new child resumes and the other pauses. On the first switch this also pauses the
			// video child before it has a view; its pause hook only logs.
			if(currentFragment==mImageFragment){
				mImageFragment.onCustomResume();
				mVideoFragment.onCustomPause();
			}else if(currentFragment==mVideoFragment){
				mVideoFragment.onCustomResume();
				mImageFragment.onCustomPause();
			 }
			
		}
	}
	
	
}
