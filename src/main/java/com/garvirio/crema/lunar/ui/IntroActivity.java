/*
 * Entry screen that either shows a swipeable walkthrough or, if the "key_first_app_action"
 * preference is "Y", goes straight to MainActivity and closes. The walkthrough pages are layouts
 * listed in a resource array chosen by isMegastudy(), and guidePagerAdapter inflates them as the
 * ViewPager asks for them. clickWorkthrough handles the walkthrough buttons: both open
 * MainActivity, and the login button first stores KEY_WORKTHROUGH_LOGIN as true.
 */
package com.garvirio.crema.lunar.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvirio.crema.module.common.CremaActivity;
import com.garvirio.crema.module.util.Log;
import com.garvirio.crema.module.util.preference.JHPreferenceManager;
import com.quavolio.ebook.fourth.R;

public class IntroActivity extends CremaActivity {

	private ViewPager vpWorkthrough;
	static final String KEY_PREFERENCE              = "pref";
	/**
	 * Set to true in the "pref" store when the walkthrough is left through the login button.
	 */
	public static final String KEY_WORKTHROUGH_LOGIN  = "workthrough_login";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.intro_activity);
		if(!JHPreferenceManager.getInstance(this, KEY_PREFERENCE).getString("key_first_app_action").equals("Y")) {
			Log.d("redpig", "===== firstApp : " + JHPreferenceManager.getInstance(this, KEY_PREFERENCE).getString("key_first_app_action"));
			guidePage();
		} else {
			Intent intent = new Intent(IntroActivity.this, MainActivity.class);
			// CLEAR_TOP with SINGLE_TOP reuses a MainActivity already in the task and clears the
			// activities above it, instead of stacking a new copy.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
					Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			finish();
		}

	}

	private void guidePage() {
		vpWorkthrough = (ViewPager)findViewById(R.id.vp_work_through);
		vpWorkthrough.setAdapter(new guidePagerAdapter(this));
	}

	/**
	 * Receives the clicked view; ids other than the two handled here are ignored.
	 */
	public void clickWorkthrough(View v){
		switch(v.getId()){
		case R.id.ll_intro5_login:
			JHPreferenceManager.getInstance(IntroActivity.this, KEY_PREFERENCE).setBoolean(KEY_WORKTHROUGH_LOGIN, true);
			Intent login_intent = new Intent(IntroActivity.this, MainActivity.class);
			login_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
					Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(login_intent);
			finish();
			break;
		case R.id.ll_intro5_start:
			Intent start_intent = new Intent(IntroActivity.this, MainActivity.class);
			start_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
					Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(start_intent);
			finish();
			break;
		}
	}

	private class guidePagerAdapter extends PagerAdapter {
		private Context context;

		public guidePagerAdapter(Context ctx) {
			context = ctx;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		/**
		 * Must read the same array as instantiateItem, so that each position counted here has a
		 * layout to inflate.
		 */
		@Override
		public int getCount() {
			/*
			 * Megastudy 옵션을 체크해서 페이지 개수 설정
			 */
			if(isMegastudy()) {
				return getResources().obtainTypedArray(R.array.work_through_layout_megastudy).length();
			} else {
				return getResources().obtainTypedArray(R.array.work_through_layout).length();
			}
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			/*
			 * Megastudy 옵션을 체크해서 layout 리소스 선택
			 */
			int resId;
			if(isMegastudy()) {
				// getResourceId returns -1 for a position with no resource id.
				resId = getResources().obtainTypedArray(R.array.work_through_layout_megastudy).getResourceId(position, -1);
			} else {
				resId = getResources().obtainTypedArray(R.array.work_through_layout).getResourceId(position, -1);
			}


			// inflate the layout using the passed in resource id
			ViewGroup layout = (ViewGroup)LayoutInflater.from(context).inflate(resId, container, false);
			// The view is added to the container and also returned as the page key, which is why
			// isViewFromObject compares by identity and destroyItem casts the key back to a View.
			container.addView(layout);
			return layout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

	}

}
