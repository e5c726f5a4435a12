/*
 * Declares hooks for swapping the displayed fragment and hiding the soft keyboard.
 */
package com.soltetor.viewer.activity;

import android.support.v4.app.Fragment;

public interface IBaseFragment {
	public void switchFragment(Fragment fragment);
	public void hideSoftInputFromWindow();
}
