/*
 * Sets up the action bar with a custom header view, locks phones to portrait, and shows a
 * full-screen translucent loading overlay added directly to the window manager. The header reports
 * clicks back to this activity through its HeaderEventListener callbacks. These callbacks are
 * empty here so subclasses can override them. showLoading adds the overlay once and keeps it in
 * loadingLayout, and dismissLoading removes it and clears that field. isShowLoading reads the same
 * state, so show and dismiss calls are expected to pair.
 */
package com.soltetor.viewer.activity;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.soltetor.viewer.R;
import com.soltetor.viewer.listener.HeaderEventListener;
import com.soltetor.viewer.view.HeaderLayout;

import kr.co.beltevan.android.BFADevice;

public class BaseActivity extends SherlockActivity implements HeaderEventListener, BaseActivityInterface {

	/**
	 * Set to this in onCreate; showLoading reads its system services through it, so the overlay
	 * cannot be shown before onCreate runs.
	 */
	private Context context;
	private WindowManager mWindowManager;
	private WindowManager.LayoutParams mWindowParams;
	/**
	 * Non-null exactly while the overlay is attached, and it is the guard that stops a second
	 * overlay from being added.
	 */
	LinearLayout loadingLayout = null;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		//액션바 셋팅
		ActionBar mActionbar = getSupportActionBar();
		// When the theme supplies no action bar, the header setup is skipped and the activity
		// still starts.
		if(mActionbar != null){
			mActionbar.setDisplayUseLogoEnabled(false);
			mActionbar.setDisplayShowTitleEnabled(false);
			mActionbar.setDisplayShowHomeEnabled(false);
			mActionbar.setDisplayHomeAsUpEnabled(false);
			mActionbar.setDisplayShowCustomEnabled(true);
			// The header uses the application context, and registering this activity as its
			// listener is what routes header taps into homeClicked, backClicked and optionClicked.
			HeaderLayout headerLayout = new HeaderLayout(getApplicationContext());
			headerLayout.setHeaderEventListener(this);
			mActionbar.setCustomView(headerLayout);
		}
		
		// phones are fixed to portrait
		if(!BFADevice.isTablet(getApplicationContext())){
			// Any failure while requesting the orientation is swallowed so onCreate still
			// completes.
			try {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} catch (Exception e) { }
		}
	}
	
	@Override
	public void showLoading() {
		// A second call while the overlay is up does nothing, so nested callers get one overlay.
		if(loadingLayout == null){
			mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			mWindowParams = new WindowManager.LayoutParams();
			mWindowParams.gravity = Gravity.CENTER;
			mWindowParams.height = WindowManager.LayoutParams.MATCH_PARENT;
			mWindowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
			// The screen stays on while loading, and FLAG_LAYOUT_IN_SCREEN lets the match-parent
			// window cover the whole screen.
			mWindowParams.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
			mWindowParams.format = PixelFormat.TRANSLUCENT;
			mWindowParams.windowAnimations = 0;
			
			LayoutInflater inflate = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
			LinearLayout aniLayout = (LinearLayout) inflate.inflate(R.layout.layout_loading, null);
			// The overlay is a separate window above the activity, not a child of its layout, so
			// it stays on screen until dismissLoading removes it through the same window manager.
			mWindowManager.addView(aniLayout, mWindowParams);
			loadingLayout = aniLayout;
		}
	}
	

	@Override
	public boolean isShowLoading() {
		// dismissLoading here keeps mWindowManager, so after a dismiss the result turns false
		// through loadingLayout alone.
		return mWindowManager!=null && loadingLayout!=null;
	}

	@Override
	public void dismissLoading() {
		if(loadingLayout != null){
			mWindowManager.removeView(loadingLayout);
			loadingLayout = null;
		}
	}

	/**
	 * The three header callbacks do nothing by default and are meant to be overridden.
	 */
	@Override
	public void homeClicked() {
		
	}
	
	@Override
	public void backClicked() {
		
	}
	
	@Override
	public void optionClicked() {
		
	}
}
