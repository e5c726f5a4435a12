/*
 * Shows the B2B slide layout and, one second after the fragment attaches to an activity, opens the
 * login screen for a result with request code 5. switchFragment swaps the content of a
 * SlideFrameActivity host and does nothing under any other host.
 */
package com.soltetor.viewer.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.soltetor.viewer.R;
import com.soltetor.viewer.activity.BaseFragment;
import com.soltetor.viewer.activity.LoginFragmentActivity;
import com.soltetor.viewer.activity.SlideFrameActivity;

public class B2BFragment extends BaseFragment {
	private String lib_id = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated with no parent, so the root's layout attributes are not applied
		// against the container. The cast assumes the root of slide_b2b is a LinearLayout.
		return (LinearLayout) inflater.inflate(R.layout.slide_b2b, null);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		Handler handler = new Handler();
		// The one-second delay runs after onAttach returns. A fragment no longer added by then
		// (detached, or its activity gone) opens nothing.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if (!isAdded()) return;
				Intent intent = LoginFragmentActivity.newInstance(getActivity(), lib_id);
				startActivityForResult(intent, 5);
			}
		}, 1000);

	}
	

	@Override
	public void switchFragment(Fragment fragment) {
		// Only a SlideFrameActivity has a content area to swap, so under any other host the
		// request is dropped.
		if (getActivity() == null || !(getActivity() instanceof SlideFrameActivity)) {
			return;
		}

		SlideFrameActivity slideFrame = (SlideFrameActivity) getActivity();
		slideFrame.switchContent(fragment);
	}

	
}
