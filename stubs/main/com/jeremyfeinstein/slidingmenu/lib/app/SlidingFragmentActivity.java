/*
 * Stand-in for the SlidingMenu library's SlidingFragmentActivity (with ActionBarSherlock), which no
 * registry serves: an ActionBarSherlock fragment activity whose content sits above a SlidingMenu
 * and whose behind view is the menu.
 */
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends SherlockFragmentActivity {

	private SlidingMenu slidingMenu;
	private boolean actionBarSlides = true;
	private boolean attached;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		slidingMenu = new SlidingMenu(this);
	}

	@Override
	public void setContentView(int layoutResID) {
		setContentView(getLayoutInflater().inflate(layoutResID, null));
	}

	@Override
	public void setContentView(View view) {
		setContentView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setContentView(View view, LayoutParams params) {
		slidingMenu.setContent(view);
		if (!attached) {
			attached = true;
			super.setContentView(slidingMenu, params);
		}
	}

	public void setBehindContentView(int layoutResID) {
		setBehindContentView(getLayoutInflater().inflate(layoutResID, null));
	}

	/**
	 * Nothing checks that a behind view was set; the library throws IllegalStateException after
	 * onCreate when it was not.
	 */
	public void setBehindContentView(View view) {
		slidingMenu.setMenu(view);
	}

	public SlidingMenu getSlidingMenu() {
		return slidingMenu;
	}

	/** Whether the action bar slides with the content; kept for the caller, the bar stays put here. */
	public void setSlidingActionBarEnabled(boolean slidingActionBarEnabled) {
		actionBarSlides = slidingActionBarEnabled;
	}

	public void toggle() {
		slidingMenu.toggle();
	}

	public void showContent() {
		slidingMenu.showContent();
	}

	public void showMenu() {
		slidingMenu.showMenu();
	}
}
