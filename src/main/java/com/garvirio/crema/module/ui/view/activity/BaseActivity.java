/*
 * Base activity for the app's screens: it sets up shared device utilities on creation, lays a
 * hidden popup overlay over every layout set by resource id, and wraps the support FragmentManager
 * with push, add, replace and pop helpers that choose tags and slide animations. Back presses go
 * to the fragment back stack and the overlay first, and finish the activity only when both are
 * empty. The overlay field is created in setContentView(int), so that overload must run before any
 * back press, popup or isFinish call.
 */
package com.garvirio.crema.module.ui.view.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.garvirio.crema.module.util.DeviceUUID;
import com.garvirio.crema.module.util.TraceInfoUtil;
import com.garvirio.crema.module.util.graphics.DPIUtil;
import com.quavolio.ebook.fourth.R;

import java.io.Serializable;
import java.util.List;

public class BaseActivity extends FragmentActivity implements Serializable {
	protected final static long serialVersionUID = 1L;
	
	public transient FrameLayout _popupLayout = null;
	
	/**
     * Called when the activity is first created.
     */
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
         
         // getActionBar exists only from Honeycomb on, so older devices skip this step; either way
         // the screen has no visible action bar.
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        	 ActionBar actionBar = getActionBar();
        	 if (actionBar != null) {
        		 actionBar.hide();
        	 }
         }
         
         DPIUtil.getInstance().init(this);
         TraceInfoUtil.setContext(this);
         DeviceUUID.generateUUID(this);
         
         // Entering transition; finish() sets the matching pair for leaving.
         overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
	 }
	
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		
		// A new overlay is built on every call and added to the content root after the inflated
		// layout, so it draws above it; it starts GONE and transparent.
		_popupLayout = new FrameLayout(this);
		_popupLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		_popupLayout.setVisibility(View.GONE);
		_popupLayout.setBackgroundColor(Color.TRANSPARENT);
		
		// Full-size transparent button kept as child 0 of the overlay: a tap that reaches it runs
		// popupClose, and showPopup relies on this index to keep it.
		Button popupButton = new Button(this);
		popupButton.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		popupButton.setOnClickListener(_popupCloseClickListener);
		popupButton.setBackgroundColor(Color.TRANSPARENT);
		_popupLayout.addView(popupButton);
		
		ViewGroup rootView = (ViewGroup)getWindow().getDecorView().findViewById(android.R.id.content);
		rootView.addView(_popupLayout);
	}
	
	@Override
	public void onBackPressed() {
		// With no back-stack entry and no visible overlay, the activity finishes; otherwise one
		// entry is popped, and the overlay is hidden only if the stack is then empty. Example: one
		// entry with the popup showing pops to zero and hides it; two entries pop to one and the
		// popup stays; zero entries with the popup showing just hides it.
		if (isFinish()) {
			finish();
		} else {
			if (popBackStack() == false) {
				_popupLayout.setVisibility(View.GONE);
			}
		}
	}
	
	@Override 
	 public void finish() { 
		 super.finish(); 
		 // Set after super.finish so this pair replaces the default closing transition.
		 overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out); 
	 }
	
	public boolean isFinish() {
		FragmentManager manager = getSupportFragmentManager();
		
		return ((manager.getBackStackEntryCount() <= 0)
				&& (_popupLayout.getVisibility()!=View.VISIBLE));
	}
	
	@Override
    protected void onPause() {
        super.onPause();
    }

    @Override 
    protected void onResume() {
        super.onResume();
    }
	
	private String getTagByClassName(Fragment clazz) {
		// A null fragment gives an empty tag; fragments of the same class share a tag, so
		// findFragmentByTag cannot tell them apart.
		return clazz != null ? clazz.getClass().getSimpleName() : "";
	}
	
	public void replaceFragment(int containerViewId, Fragment fragment) {
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction trans = manager.beginTransaction();
		// Always recorded on the back stack, so Back restores the replaced fragment.
		trans.addToBackStack(null);
		trans.replace(containerViewId, fragment, getTagByClassName(fragment));
		trans.commit();
	}
	
	public void replaceFragment(int containerViewId, Fragment fragment, boolean isAddBackStack) {
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction trans = manager.beginTransaction();
		if (isAddBackStack == true) {
			trans.addToBackStack(null);
		}
		trans.replace(containerViewId, fragment, getTagByClassName(fragment));
		trans.commit();
	}
	
	/** BackStack 을 모두 비운 뒤 교체한다. */
	public void replaceFragment(int containerViewId, Fragment fragment, String tag) {
		// A null name with INCLUSIVE pops every entry; the pop is queued rather than immediate and
		// runs before the replace committed next, which is not on the back stack, and
		// commitAllowingStateLoss lets it go through even after state has been saved.
		getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		getSupportFragmentManager().beginTransaction().replace(containerViewId, fragment, tag).commitAllowingStateLoss();
	}
	
	/** 보여주기만 함 */
	public void showFragment(Fragment fragment) {
		getSupportFragmentManager().beginTransaction().show(fragment).commit();
	}
	
	public void attachFragment(Fragment fragment) {
		getSupportFragmentManager().beginTransaction().attach(fragment).commit();
	}
	
	public void pushFragment(int containerViewId, Fragment fragment) {
		String tag = getTagByClassName(fragment);
		pushFragment(containerViewId, tag, fragment);
	}
	
	public void pushFragment(int containerViewId, String tag, Fragment fragment) {
		pushFragment(containerViewId, R.anim.slide_right_in, R.anim.slide_left_out, R.anim.slide_left_in, R.anim.slide_right_out, tag, fragment);
	}
	
	public void pushFragment(int containerViewId, int anim1, int anim2, int anim3, int anim4, String tag, Fragment fragment) {
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction trans = manager.beginTransaction();
		// Order is enter, exit, pop enter, pop exit; the three-argument overload uses the same
		// pair that onCreate and finish use for the activity.
		trans.setCustomAnimations(anim1, anim2, anim3, anim4);
		trans.addToBackStack(null);
		trans.replace(containerViewId, fragment, tag);
		trans.commit();
	}
	
	public void pushFragmentNoAni(int containerViewId, Fragment fragment) {
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction trans = manager.beginTransaction();
		trans.addToBackStack(null);
		// No tag is given, so this fragment cannot be found with findFragmentByTag.
		trans.replace(containerViewId, fragment);
		trans.commit();
	}
	
	public void pushModalFragment(int containerViewId, String tag, Fragment fragment) {
		if (tag == null) {
			tag = getTagByClassName(fragment);
		}
		
		// A 0 id means no animation, so only the modal's own entry and its pop exit animate, and
		// the fragment beneath stays still.
		pushFragment(containerViewId, R.anim.slide_up_in, 0, 0, R.anim.slide_down_out, tag, fragment);
	}
	
	public void AddModalFragment(int containerViewId, Fragment fragment) {
		String tag = getTagByClassName(fragment);
		// Unlike pushFragment, this adds on top instead of replacing, so the fragment below stays
		// in the container.
		addFragment(containerViewId, R.anim.slide_right_in, R.anim.slide_left_out, R.anim.slide_left_in, R.anim.slide_right_out, tag, fragment);
	}
	
	public void addModalFragment(int containerViewId,int anim1, int anim2, int anim3, int anim4, Fragment fragment) {
		String tag = getTagByClassName(fragment);
		addFragment(containerViewId, anim1, anim2, anim3, anim4, tag, fragment);
	}
	
	public void addFragment(int containerViewId,int anim1, int anim2, int anim3, int anim4, String tag, Fragment fragment) {
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction trans = manager.beginTransaction();
		trans.setCustomAnimations(anim1, anim2, anim3, anim4);
		trans.addToBackStack(null);
		trans.add(containerViewId, fragment, tag);
		trans.commit();
	}
	
	public void addFragmentNoAni(int containerViewId, Fragment fragment, boolean isAddBackStack) {
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction trans = manager.beginTransaction();
		if (isAddBackStack == true) {
			trans.addToBackStack(null);
		}
		trans.add(containerViewId, fragment, getTagByClassName(fragment));
		trans.commit();
	}
	
	public void removeFragment(Fragment fragment) {
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction trans = manager.beginTransaction();
		// Not added to the back stack, so Back cannot bring the fragment back.
		trans.remove(fragment);
		trans.commitAllowingStateLoss();
	}
	
	public boolean popBackStack() {
		FragmentManager manager = getSupportFragmentManager();
		if (manager.getBackStackEntryCount() > 0) {
			// popBackStackImmediate runs synchronously, so the count read next already reflects
			// the pop; true means entries remain, which onBackPressed uses to decide whether to
			// hide the overlay.
			manager.popBackStackImmediate();
		}
		return manager.getBackStackEntryCount() > 0;
	}
	
	/**
	 * 현재 실행중인 Fragment 를 반환한다.
	 */
	public Fragment getLastFragment() {
		FragmentManager manager = getSupportFragmentManager();
		
		if (manager.getFragments() == null) {
			return null;
		}
		
		if (manager.getBackStackEntryCount() == 0) {
			// With an empty back stack, the first fragment in the list is taken as the current
			// one.
			return manager.getFragments().get(0);
		} else {
			// The last non-null entry of the fragment list is taken, so the result is right only
			// while list order matches push order.
			List<Fragment> fragments = manager.getFragments();
			for (int i = fragments.size() - 1; i >= 0; i--) {
				if (fragments.get(i) != null) {
					return fragments.get(i);
				}
			}
			return null;
		}
	}
	
	public Fragment getPrevFragment() {
		FragmentManager manager = getSupportFragmentManager();
		
		// Takes the second-to-last slot with no null check, so the result can be null even when
		// count is 2 or more.
		int count = manager.getFragments().size();
		if (count >= 2) {
			return manager.getFragments().get(count - 2);
		} else {
			return null;
		}
	}
	
	public Fragment findFragmentByTag(String tag) {
		FragmentManager manager = getSupportFragmentManager();
		return manager.findFragmentByTag(tag);
	}
	
	public void popupClose() {
		FragmentManager manager = getSupportFragmentManager();
		// popBackStack here is queued, so the count stays fixed during the loop and one pop is
		// queued per entry; three entries queue three pops.
		for (int i=0;i<manager.getBackStackEntryCount();i++) {
			manager.popBackStack();
		}
		_popupLayout.setVisibility(View.GONE);
	}
	
	public void showPopup(View view, boolean isForce) {
		// Starts at 1 to keep the close button at index 0.
		for (int i=1;i<_popupLayout.getChildCount();i++) {
			_popupLayout.removeViewAt(i);
		}
		// The new view draws above the close button; touches it does not consume fall through to
		// the button and close the popup.
		_popupLayout.addView(view);
		_popupLayout.setVisibility(View.VISIBLE);		
	}
	
	/**
	 * Built in the field initializer, so it already exists when setContentView attaches it.
	 */
	transient View.OnClickListener _popupCloseClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			popupClose();
		}
	};
	
	public boolean isMegastudy() {
		// True only when the device model exactly matches one of these two strings.
		return (Build.MODEL.equals("MTAB-ET8404G")) || (Build.MODEL.equals("H805C-COSTDOWN"));
	}
	
	// 크레마 앱스토어 설치 여부 확인
	public boolean isCremaTab() {
		try {
			// getPackageInfo throws when no package of that name is installed, which becomes
			// false.
			getPackageManager().getPackageInfo("com.quavolio.appstore", 0);
		} catch (Exception e) {
			return false;
		}
		return true;
	}
}
