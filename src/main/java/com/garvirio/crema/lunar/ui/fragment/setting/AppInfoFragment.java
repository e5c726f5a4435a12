/*
 * Shows the app info screen, with a title and the installed app version, and returns to the
 * previous screen when prev is tapped.
 */
package com.garvirio.crema.lunar.ui.fragment.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvirio.crema.lunar.common.CremaFragment;
import com.garvirio.crema.module.util.Utils;
import com.quavolio.ebook.fourth.R;

/**
 * <p>앱 정보 페이지</p>
 *
 * Shows the installed version of the app.
 */
public class AppInfoFragment extends CremaFragment implements View.OnClickListener {

    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.app_info_fragment, container, false);

        rootView.findViewById(R.id.tv_prev).setOnClickListener(this);
        TextView tvTitleName = (TextView) rootView.findViewById(R.id.tv_title_name);
        tvTitleName.setText(R.string.app_info_title);

        TextView tvAppVersion = (TextView) rootView.findViewById(R.id.tv_app_version);
        // Utils.getAppVersion supplies the version text, which getString places into the
        // app_info_version format string.
        tvAppVersion.setText(getString(R.string.app_info_version, Utils.getAppVersion(getActivity())));

        return rootView;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_prev) {
            // Prev pops this fragment off the back stack rather than closing the activity.
            popBackStack();
        }
    }
}
