/*
 * Inflates the information slide and fills its version line with the installed package's
 * versionName, formatted through text_information_version.
 */
package com.soltetor.viewer.fragment;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soltetor.viewer.R;
import com.soltetor.viewer.activity.BaseFragment;

/**
 * App information from the side menu: the app's version and the number of libraries served.
 */
public class InformationFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.slide_information, null);
		// Starts empty so the line still renders, with a blank version, when the package lookup
		// throws NameNotFoundException; the catch leaves it as is.
		String version = "";
		try {
			PackageInfo info = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
			version = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		((TextView) root.findViewById(R.id.information_version)).setText(getString(R.string.text_information_version, version));
		return root;
	}
}
