/*
 * Shows a static page with a back button, a fixed title and the open-source license text loaded
 * from a bundled raw resource.
 */
package com.garvirio.crema.lunar.ui.fragment.infomation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvirio.crema.lunar.common.CremaFragment;
import com.garvirio.crema.module.util.Utils;
import com.quavolio.ebook.fourth.R;

/**
 * <p>오픈소스 라이선스 페이지</p>
 *
 */
public class OpenSourceLicenseFragment extends CremaFragment implements View.OnClickListener {

    // Main Layout
    private View rootView;

    /**
     * 이전
     */
    private TextView tvPrev;
    /**
     * 페이지 Title
     */
    private TextView tvTitleName;

    private TextView tvOpenSourceLicense;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view itself.
        rootView = inflater.inflate(R.layout.fragment_open_source_license, container, false);

        /**
         * 이전
         */
        tvPrev = (TextView) rootView.findViewById(R.id.tv_prev);
        tvPrev.setOnClickListener(this);
        /**
         * 페이지 Title
         */
        tvTitleName = (TextView) rootView.findViewById(R.id.tv_title_name);
        tvTitleName.setText("오픈소스 라이선스");

        tvOpenSourceLicense = (TextView) rootView.findViewById(R.id.tv_open_source_license);
        tvOpenSourceLicense.setText("http://www.bookstore.example");

        // Reads the raw license resource into a single string, and that string becomes the text
        // shown.
        tvOpenSourceLicense.setText(Utils.streamToString(getResources().openRawResource(R.raw.opensource_license)));

        return rootView;
    }

    @Override
    public void onClick(View view) {

        int id = view.getId();
        if (id == R.id.tv_prev) {
            // The back button hands off to the activity's own back handling.
            getActivity().onBackPressed();
        }

    }
}
