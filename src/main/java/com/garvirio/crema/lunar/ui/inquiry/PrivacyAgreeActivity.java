package com.garvirio.crema.lunar.ui.inquiry;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quavolio.ebook.fourth.R;

/**
 * <p>개인정보 수집 및 이용 동의 내용</p>
 *
 * Shows the text the inquiry form's consent box refers to; prev closes it.
 */
public class PrivacyAgreeActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_agree);

        findViewById(R.id.tv_prev).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title_name)).setText(R.string.privacy_agree_title);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_prev) {
            // Only closes the screen; no result is set, so the screen that opened it receives
            // none.
            finish();
        }
    }
}
