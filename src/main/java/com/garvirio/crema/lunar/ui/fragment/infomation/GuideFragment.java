/*
 * Shows the viewer usage guide one page at a time. onCreateView loads the page texts from a string
 * array resource and shows the first one. The prev and next title-bar buttons then move
 * currentPage through the array, and stepping past either end hands control to the activity's back
 * handling.
 */
package com.garvirio.crema.lunar.ui.fragment.infomation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvirio.crema.lunar.common.CremaFragment;
import com.quavolio.ebook.fourth.R;

/**
 * <p>뷰어 사용 가이드 페이지</p>
 *
 * Steps through the guide pages; the last page's next, like prev on the first, closes the guide.
 */
public class GuideFragment extends CremaFragment implements View.OnClickListener {

    private View rootView;

    private TextView tvGuidePage;

    private String[] guidePages;

    /**
     * Index into guidePages. It stays between 0 and the last index because onClick only steps when
     * it is not already at the end it moves toward.
     */
    private int currentPage = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.guide_fragment, container, false);

        rootView.findViewById(R.id.tv_prev).setOnClickListener(this);
        rootView.findViewById(R.id.tv_guide_next).setOnClickListener(this);
        TextView tvTitleName = (TextView) rootView.findViewById(R.id.tv_title_name);
        tvTitleName.setText(R.string.guide_title);

        tvGuidePage = (TextView) rootView.findViewById(R.id.tv_guide_page);
        guidePages = getResources().getStringArray(R.array.guide_pages);
        // Shows page 0 at creation; every later change redraws through the same method.
        showPage();

        return rootView;
    }

    private void showPage() {
        tvGuidePage.setText(guidePages[currentPage]);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_prev) {
            // On page 0, prev goes to the activity's back handling instead of going below 0.
            if (currentPage == 0) {
                getActivity().onBackPressed();
            } else {
                currentPage--;
                showPage();
            }
        } else if (id == R.id.tv_guide_next) {
            // With 5 pages, next on index 4 leaves the guide, while on index 0 to 3 it steps to
            // the following page.
            if (currentPage == guidePages.length - 1) {
                getActivity().onBackPressed();
            } else {
                currentPage++;
                showPage();
            }
        }
    }
}
