/*
 * Gives fragment-hosting activities the same header setup, portrait lock for phones and
 * window-manager loading overlay as the plain activity base. Header clicks come back through the
 * listener callbacks, which are empty hooks here. showLoading stores the window manager and
 * overlay view. dismissLoading checks both through isShowLoading, removes the view, and clears
 * both fields whether or not removal succeeds. This puts the object back in its initial state for
 * the next showLoading.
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
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.soltetor.viewer.R;
import com.soltetor.viewer.listener.HeaderEventListener;
import com.soltetor.viewer.view.HeaderLayout;

import kr.co.beltevan.android.BFADevice;

public class BaseFragmentActivity extends SherlockFragmentActivity implements HeaderEventListener, BaseActivityInterface {

	/**
	 * Holds this activity after onCreate; showLoading fetches the window and inflater services
	 * from it.
	 */
	private Context context;
	private WindowManager mWindowManager;
	private WindowManager.LayoutParams mWindowParams;
	/**
	 * Non-null only while the overlay is attached; together with mWindowManager it defines the
	 * shown state.
	 */
	private LinearLayout loadingLayout = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		//액션바 셋팅
		ActionBar mActionbar = getSupportActionBar();
		// The action bar is used without a null check, so the activity's theme must provide one.
		mActionbar.setDisplayUseLogoEnabled(false);
		mActionbar.setDisplayShowTitleEnabled(false);
		mActionbar.setDisplayShowHomeEnabled(false);
		mActionbar.setDisplayHomeAsUpEnabled(false);
		mActionbar.setDisplayShowCustomEnabled(true);
		// Registering this activity as the header listener routes header button taps to the
		// callbacks at the end of the class.
		HeaderLayout headerLayout = new HeaderLayout(getApplicationContext());
		headerLayout.setHeaderEventListener(this);
		mActionbar.setCustomView(headerLayout);
		
		// phones are fixed to portrait
		if(!BFADevice.isTablet(getApplicationContext())){
			// Tablets keep free rotation; only non-tablet devices are pinned to portrait.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}
	
	@Override
	public void showLoading() {
		// Repeated calls while shown are ignored, so only one overlay window exists at a time.
		if(loadingLayout == null){
			mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			mWindowParams = new WindowManager.LayoutParams();
			mWindowParams.gravity = Gravity.CENTER;
			mWindowParams.height = WindowManager.LayoutParams.MATCH_PARENT;
			mWindowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
			// Keeps the screen awake during loading and lets the full-size window span the entire
			// screen.
			mWindowParams.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
			mWindowParams.format = PixelFormat.TRANSLUCENT;
			mWindowParams.windowAnimations = 0;
			
			LayoutInflater inflate = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
			LinearLayout aniLayout = (LinearLayout) inflate.inflate(R.layout.layout_loading, null);
			// The window is added first and the field is set afterwards, so if addView throws, the
			// state still reads as not shown.
			mWindowManager.addView(aniLayout, mWindowParams);
			loadingLayout = aniLayout;
		}
	}
	

	@Override
	public boolean isShowLoading() {
		// True only between a successful showLoading and the next dismissLoading.
		return mWindowManager!=null && loadingLayout!=null;
	}

	@Override
	public void dismissLoading() {
		// When nothing is shown the call is a no-op, so extra dismiss calls are harmless.
		if(isShowLoading()){
			try{
				mWindowManager.removeView(loadingLayout);
			}catch (IllegalArgumentException e) {
				// removeView throws IllegalArgumentException when the view is not attached to that
				// window manager; it is logged and the flow continues.
				e.printStackTrace();
			}finally{
				// Clearing both fields in finally resets the state even when removal failed, so a
				// later showLoading creates a fresh overlay.
				mWindowManager = null;
				loadingLayout = null;
			}
		}
	}

	/**
	 * Empty default header callbacks for subclasses to override.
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
