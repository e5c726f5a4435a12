/*
 * Hosts the EPUB reader. On creation it sets the viewer layout, keeps the screen on when the
 * stored KEY_KEEP_SCREEN_ON preference is true, always marks the window secure, and adds a
 * CremaEPUBMainFragment under TAG_MAIN_FRAGMENT. Key presses, back presses that meet isFinish()
 * and multi-window changes are passed to that fragment, so it must already be in place before
 * those callbacks run.
 */
package com.garvirio.crema.lunar.ui.viewer.epub;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.garvirio.crema.lunar.ui.viewer.epub.fragment.CremaEPUBMainFragment;
import com.garvirio.crema.module.common.CremaActivity;
import com.garvirio.crema.module.util.Log;
import com.quavolio.ebook.fourth.R;
import com.quavolio.ebook.fourth.Yes24PrefrenceManager;

public class CremaEPUBActivity extends CremaActivity {
	public static final String TAG_MAIN_FRAGMENT = "CremaEPUBMainFragment";

	int fragmentContainer = R.id.fragment_container;
	CremaEPUBMainFragment fragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.epub_viewer_activity);

		if(Yes24PrefrenceManager.getInstance(this).getBoolean("KEY_KEEP_SCREEN_ON")){
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

		fragment = new CremaEPUBMainFragment();
		replaceFragment(fragmentContainer, fragment, TAG_MAIN_FRAGMENT);
	}

	/**
	 * Pops one back-stack entry at a time and recurses until none remain. Each pop is immediate,
	 * so the next count already reflects it. With zero entries it returns at once.
	 */
	public void popAllPopupFragment() {
		FragmentManager fm;
		fm = getSupportFragmentManager();
		int count = fm.getBackStackEntryCount();
		if (count > 0 ) {
			fm.popBackStackImmediate();
			popAllPopupFragment();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		Log.i("park", "onNewIntent");
		super.onNewIntent(intent);
	}	
	
	@Override
	public void onBackPressed() {
		// When isFinish() holds, the main fragment, found again by its tag, handles back with a
		// null argument. Otherwise the default back handling runs.
		if(isFinish()) {
			CremaEPUBMainFragment f = (CremaEPUBMainFragment) getSupportFragmentManager().findFragmentByTag(CremaEPUBActivity.TAG_MAIN_FRAGMENT);
			f.onBackPressed(null);
		} else {
			super.onBackPressed();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The fragment gets the key first. The short-circuit calls super only when the fragment
		// returns false.
		return fragment.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		android.util.Log.i("yes24", "epubactivity on destroy");
		
		super.onDestroy();
	}

	@Override
	public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
		super.onMultiWindowModeChanged(isInMultiWindowMode);
		fragment.setViewFullScreen();
	}
}
