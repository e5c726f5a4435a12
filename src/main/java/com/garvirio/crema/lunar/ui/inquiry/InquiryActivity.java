/*
 * Hosts the one-to-one inquiry screen as a FragmentTabHost with two tabs: one for writing a new
 * inquiry and one for the list of past inquiries. The back label finishes the activity. Activity
 * results are handed to the write fragment if it can be found, and switching to the list tab hides
 * the soft keyboard.
 */
package com.garvirio.crema.lunar.ui.inquiry;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TabHost;
import android.widget.TextView;

import com.garvirio.crema.module.common.CremaActivity;
import com.quavolio.ebook.fourth.R;

/**
 * 1:1 문의 Activity
 */
public class InquiryActivity extends CremaActivity implements View.OnClickListener,
        TabHost.OnTabChangeListener {


    private TextView tvPrev;
    private TextView tvTitleName;
    private FragmentTabHost tabHostInquiry;
    /**
     * Tab tags used both when the tabs are added and when onTabChanged compares the selected tab.
     */
    private static final String TAB_ID_WRITE = "TAB_ID_WRITE";
    private static final String TAB_ID_LIST = "TAB_ID_LIST";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inquiry);

        tvPrev = (TextView) findViewById(R.id.tv_prev);
        tvPrev.setOnClickListener(this);
        tvTitleName = (TextView) findViewById(R.id.tv_title_name);
        tvTitleName.setText(R.string.text_button_inquiry);

        tabHostInquiry = (FragmentTabHost) findViewById(android.R.id.tabhost);
        // setup must run before addTab; fragments for each tab are placed into the standard
        // tabcontent container.
        tabHostInquiry.setup(this, getSupportFragmentManager(), android.R.id
                .tabcontent);

        // The write tab is added first, so it is the tab shown when the screen opens.
        tabHostInquiry.addTab(tabHostInquiry
                        .newTabSpec(TAB_ID_WRITE)
                        .setIndicator(createTabView("1:1 문의하기")),
                InquiryWriteFragment.class, null);
        tabHostInquiry.addTab(tabHostInquiry
                .newTabSpec(TAB_ID_LIST)
                .setIndicator(createTabView("문의내역")), InquiryListFragment
                .class, null);

        tabHostInquiry.setOnTabChangedListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_prev:
                finish();
                break;
        }
    }

    /**
     * Builds a tab indicator from the tab_spec layout with the given label. Inflating with a null
     * parent returns the layout's root view, which the tab host then attaches itself.
     */
    private View createTabView(String title) {
        View tabView = LayoutInflater.from(this).inflate(R.layout.tab_spec,
                null);
        TextView tvTab = (TextView) tabView.findViewById(R.id.tv_tab_title);
        tvTab.setText(title);
        return tabView;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Looks up the fragment by the write fragment's simple class name and forwards the result
        // only if it is found. The superclass call still runs in either case.
        Fragment inquiryFragment = getSupportFragmentManager()
                .findFragmentByTag(InquiryWriteFragment.class.getSimpleName());
        if (inquiryFragment != null) {
            inquiryFragment.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onTabChanged(String tabId) {
        // Hides the keyboard left open by the write form when moving to the list tab; if no view
        // has focus there is no window token to use, so nothing is done.
        if(tabId.equals(TAB_ID_LIST)){
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            View focusedView = getCurrentFocus();
            if (focusedView != null) {
                imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
            }
        }
    }
}
