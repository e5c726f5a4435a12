/*
 * Builds a sliding-menu activity whose custom action-bar header shows a menu button. Tapping that
 * button toggles the side menu through homeClicked. onCreate configures the header, then the
 * menu's shadow, offset, fade and touch mode, and pins phones to portrait. The loading overlay is
 * a separate full-screen window added via the window manager. Its state lives in mWindowManager
 * and loadingLayout, which dismissLoading clears together after removing the view, so show and
 * dismiss alternate cleanly.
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
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.soltetor.viewer.R;
import com.soltetor.viewer.listener.HeaderEventListener;
import com.soltetor.viewer.view.SlideHeaderLayout;

import kr.co.beltevan.android.BFADevice;

public class BaseSlidingActivity extends SlidingFragmentActivity implements HeaderEventListener, BaseActivityInterface {

	/**
	 * Assigned in onCreate and used by showLoading to reach the window and inflater services.
	 */
	private Context context;
	private WindowManager mWindowManager;
	private WindowManager.LayoutParams mWindowParams;
	/**
	 * Non-null only while the overlay window is attached.
	 */
	private LinearLayout loadingLayout = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		//액션바 셋팅
		ActionBar mActionbar = getSupportActionBar();
		// The action bar is used directly, so the theme must provide one.
		mActionbar.setDisplayUseLogoEnabled(false);
		mActionbar.setDisplayShowTitleEnabled(false);
		mActionbar.setDisplayShowHomeEnabled(false);
		mActionbar.setDisplayHomeAsUpEnabled(false);
		mActionbar.setDisplayShowCustomEnabled(true);
		// The header is the sliding variant; this activity is its listener, so its home tap
		// arrives in homeClicked.
		SlideHeaderLayout headerLayout = new SlideHeaderLayout(getApplicationContext());
		headerLayout.setHeaderEventListener(this);
		mActionbar.setCustomView(headerLayout);
		// Gives the header's home button the menu selector drawable, marking it as the control
		// that opens the side menu.
		headerLayout.setHome(R.drawable.selector_bt_menu);
		
		// customize the SlidingMenu
		SlidingMenu sm = getSlidingMenu();
		// Shadow width and behind offset come from dimension resources, so they scale with the
		// device density.
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setShadowDrawable(R.drawable.shadow);
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		// At 0.35 the menu fades partway as it slides rather than staying fully opaque or fully
		// faded.
		sm.setFadeDegree(0.35f);
		// Full-screen touch mode lets a swipe anywhere on the content open the menu, not only from
		// the edge.
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		
		// phones are fixed to portrait
		if(!BFADevice.isTablet(getApplicationContext())){
			// Phones are locked to portrait; tablets may rotate.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}
	
	@Override
	public void showLoading() {
		// Only the first call adds a window; calls while it is already shown do nothing.
		if(loadingLayout == null){
			mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			mWindowParams = new WindowManager.LayoutParams();
			mWindowParams.gravity = Gravity.CENTER;
			mWindowParams.height = WindowManager.LayoutParams.MATCH_PARENT;
			mWindowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
			mWindowParams.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
			mWindowParams.format = PixelFormat.TRANSLUCENT;
			mWindowParams.windowAnimations = 0;
			
			LayoutInflater inflate = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
			LinearLayout aniLayout = (LinearLayout) inflate.inflate(R.layout.layout_loading, null);
			mWindowManager.addView(aniLayout, mWindowParams);
			// Stored only after addView succeeds, so a failed add leaves the state as not shown.
			loadingLayout = aniLayout;
		}
	}
	

	@Override
	public boolean isShowLoading() {
		// Both fields must be set; they are set in showLoading and cleared together in
		// dismissLoading.
		return mWindowManager!=null && loadingLayout!=null;
	}

	@Override
	public void dismissLoading() {
		// Skips everything when no overlay is shown.
		if(isShowLoading()){
			try{
				mWindowManager.removeView(loadingLayout);
			}catch (IllegalArgumentException e) {
				// An IllegalArgumentException from removeView, raised when the view is not
				// attached, is printed instead of propagated.
				e.printStackTrace();
			}finally{
				// Reset in finally so a failed removal still returns to the not-shown state.
				mWindowManager = null;
				loadingLayout = null;
			}
		}
	}

	@Override
	public void homeClicked() {
		// The header's home tap opens the side menu when closed and closes it when open.
		toggle();
	}
	
	@Override
	public void backClicked() {
		
	}
	
	@Override
	public void optionClicked() {
		
	}
}
