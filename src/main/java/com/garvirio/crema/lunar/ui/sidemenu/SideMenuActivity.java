/*
 * Shows a side menu with SlideoutHelper. The helper is created and activated, a SideMenuFragment
 * is added to the slideout placeholder under the tag "menu", and the menu is opened. The Back key
 * closes the menu through the helper.
 */
package com.garvirio.crema.lunar.ui.sidemenu;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;

import com.garvirio.crema.module.common.CremaActivity;
import com.quavolio.ebook.fourth.R;

/**
 * 사이드 메뉴(SlideoutHelper를 이용해서 메뉴를 엶)
 */
public class SideMenuActivity extends CremaActivity {

	private SlideoutHelper _slideoutHelper;

	public SlideoutHelper getSlideoutHelper() {
		return this._slideoutHelper;
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 // Passing 0 for both animations turns off the system transition, so only the helper's
		 // slide is seen.
		 overridePendingTransition(0, 0);

		this._slideoutHelper = new SlideoutHelper(this, true);
		this._slideoutHelper.activate();
			
		Bundle bundle = new Bundle();

		SideMenuFragment fragment = new SideMenuFragment();
		fragment.setArguments(bundle);
		// No setContentView is called here, and this transaction follows the helper's activate
		// call.
		getSupportFragmentManager().beginTransaction().add(R.id.slideout_placeholder, fragment, "menu").commit();

		this._slideoutHelper.open();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back is consumed by returning true, so the activity is not finished directly here.
			this._slideoutHelper.close();
			return true;
			default:
				return super.onKeyDown(keyCode, event);
		}
	}

}
