/*
 * Hosts InquiryWriteFragment under the inquiry title, and the back text view closes the activity.
 */
package com.garvirio.crema.lunar.ui.inquiry;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garvirio.crema.module.common.CremaActivity;
import com.quavolio.ebook.fourth.R;

public class InquiryModifyActivity extends CremaActivity implements View.OnClickListener{
    private TextView tvPrev;
    private TextView tvTitleName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inquiry_modify);

        tvPrev      = (TextView)findViewById(R.id.tv_prev);
        tvPrev.setOnClickListener(this);

        tvTitleName = (TextView)findViewById(R.id.tv_title_name);
        tvTitleName.setText(R.string.text_button_inquiry);

        InquiryWriteFragment inquiryWriteFragment = new InquiryWriteFragment();
        // The intent's extras bundle is handed to the fragment as its arguments, so whatever the
        // caller put in the intent reaches the fragment unchanged.
        inquiryWriteFragment.setArguments(getIntent().getExtras());
        replaceFragment(R.id.fragment_container, inquiryWriteFragment, inquiryWriteFragment.getClass().getSimpleName());

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_prev:
                finish();
                break;
        }
    }
}
