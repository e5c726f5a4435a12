/*
 * Abstract base fragment whose navigation and popup methods forward to the hosting BaseActivity,
 * so subclasses can push, add, replace, remove and pop fragments or show the overlay popup through
 * the activity's helpers. Each forwarder casts getActivity(), so the fragment must be attached to
 * a BaseActivity when they are called; otherwise the cast fails or the null activity throws.
 */
package com.garvirio.crema.module.ui.view.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;

import com.garvirio.crema.module.util.Utils;

public abstract class BaseFragment extends Fragment {
	public static final String MODAL_TAG = "modal";
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		// 아래 화면으로 터치가 전달되지 않도록 소비
		this.getView().setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
	}
	
	public void replaceFragment(int containerViewId, Fragment fragment) {
		((BaseActivity)getActivity()).replaceFragment(containerViewId, fragment);
	}
	
	/**
	 * Pops the whole back stack before replacing, and the new fragment is not added to it.
	 */
	public void replaceFragment(int containerViewId, Fragment fragment, String tag) {
		((BaseActivity)getActivity()).replaceFragment(containerViewId, fragment, tag);
	}
	
	/**
	 * Passing false makes the replacement impossible to undo with Back.
	 */
	public void replaceFragment(int containerViewId, Fragment fragment, boolean isAddBackstack) {
		((BaseActivity)getActivity()).replaceFragment(containerViewId, fragment, isAddBackstack);
	}
	
	/**
	 * Adds on top rather than replacing, with the same default animations as pushFragment.
	 */
	public void AddModalFragment(int containerViewId, Fragment fragment) {
		((BaseActivity)getActivity()).AddModalFragment(containerViewId, fragment);
	}
	
	public void addModalFragment(int containerViewId, int anim1, int anim2, int anim3, int anim4, Fragment fragment) {
		((BaseActivity)getActivity()).addModalFragment(containerViewId, anim1, anim2, anim3, anim4, fragment);
	}
	
	/**
	 * Forwards to the activity's lowercase addFragmentNoAni; the tag is the fragment's simple
	 * class name.
	 */
	public void AddFragmentNoAni(int containerViewId, Fragment fragment, boolean isAddBackStack) {
		((BaseActivity)getActivity()).addFragmentNoAni(containerViewId, fragment, isAddBackStack);
	}
	
	/** 보여주기만 함 */
	public void showFragment(Fragment fragment) {
		((BaseActivity)getActivity()).showFragment(fragment);
	}
	
	public void attachFragment(Fragment fragment) {
		((BaseActivity)getActivity()).attachFragment(fragment);
	}
	
	public void removeFragment(Fragment fragment) {
		((BaseActivity)getActivity()).removeFragment(fragment);
	}
	
	public void pushFragmentNoAni(int containerViewId, Fragment fragment) {
		((BaseActivity)getActivity()).pushFragmentNoAni(containerViewId, fragment);
	}
	
	public void pushFragment(int containerViewId, Fragment fragment) {
		((BaseActivity)getActivity()).pushFragment(containerViewId, fragment);
	}
	
	public void pushFragment(int containerViewId, String tag, Fragment fragment) {
		((BaseActivity)getActivity()).pushFragment(containerViewId, tag, fragment);
	}
	
	public void pushFragment(int containerViewId, int anim1, int anim2, int anim3, int anim4, String tag, Fragment fragment) {
		((BaseActivity)getActivity()).pushFragment(containerViewId, anim1, anim2, anim3, anim4, tag, fragment);
	}
	
	public void pushModalFragment(int containerViewId, Fragment fragment) {
		// A null tag makes the activity use the fragment's simple class name.
		pushModalFragment(containerViewId, null, fragment);
	}
	
	public void pushModalFragment(int containerViewId, String tag, Fragment fragment) {
		((BaseActivity)getActivity()).pushModalFragment(containerViewId, tag, fragment);
	}
	
	public Fragment getLastFragment() {
		return ((BaseActivity)getActivity()).getLastFragment();
	}
	
	public Fragment findFragmentByTag(String tag) {
		return ((BaseActivity)getActivity()).findFragmentByTag(tag);
	}
	
	/**
	 * The activity's result, whether entries remain after the pop, is dropped here.
	 */
	public void popBackStack() {
		((BaseActivity)getActivity()).popBackStack();
	}
	
	public boolean isTablet() {
		// Passes the activity to Utils without casting it, so this works under any host activity.
		return Utils.isTablet(getActivity());
	}
	
	public void showPopup(View view, boolean isForce) {
		((BaseActivity)getActivity()).showPopup(view, isForce);
	}
	
	public void popupClose() {
		((BaseActivity)getActivity()).popupClose();
	}
	
	protected boolean isMegastudy() {
		return ((BaseActivity)getActivity()).isMegastudy();
	}
	
	protected boolean isCremaTab() {
		return ((BaseActivity)getActivity()).isCremaTab();
	}
}
