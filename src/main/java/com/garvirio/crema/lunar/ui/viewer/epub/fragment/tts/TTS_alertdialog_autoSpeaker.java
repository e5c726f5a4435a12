/*
 * A dialog that asks how many pages text-to-speech should read, showing the current and total page
 * beside an editable number. Typing updates a pending value, and getSpeakerPage commits it unless
 * the field is empty. The accept listener set by setPositiveButton also runs when the keyboard
 * action fires.
 */
package com.garvirio.crema.lunar.ui.viewer.epub.fragment.tts;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.quavolio.ebook.fourth.R;

/**
 * 현재 페이지부터 몇페이지 까지 읽어라.
 */
public class TTS_alertdialog_autoSpeaker extends Dialog {

    private View.OnClickListener mOnClickListener;
    private TextView mTextView;
    private EditText mEditText ;
    /**
     * mAutoPage is the committed count and mTemppage the pending one parsed from the field.
     */
    private int mAutoPage = 0;
    private int mTemppage = 0;

    public TTS_alertdialog_autoSpeaker(Context context, int autoPage, int thiPage, int Totalpage) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);

        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.8f;
        getWindow().setAttributes(lpWindow);
        mAutoPage = autoPage;
        mTemppage = autoPage;
        setContentView(R.layout.dialog_tts_autospeaker);
        mEditText  = (EditText) findViewById(R.id.editText);
        mTextView = (TextView) findViewById(R.id.textView_this_total) ;
        mEditText.setText(""+mAutoPage);
        // This puts the cursor after the prefilled number.
        mEditText.setSelection(mEditText.getText().toString().length()) ;
        mTextView.setText(String.format(context.getString(R.string.tts_this_total), thiPage, Totalpage));
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    // Empty text leaves mTemppage at its last parsed value.
                    if (s.length() > 0){
                        mTemppage = Integer.parseInt(s.toString().trim()) ;
                    }
                } catch (Exception e) {
                    // Unparsable text is replaced by the committed value. This fires onTextChanged
                    // again, which then parses a valid number.
                    mEditText.setText(""+mAutoPage);
                    mTemppage = mAutoPage ;
                }


            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The listener stored by setPositiveButton is called directly with a null view, so
                // that method must be called before this action can occur.
                if (actionId == 6){
                    mOnClickListener.onClick(null);
                    return true;
                }
                return false;
            }
        });
    }

    public int getSpeakerPage(){
        // An empty field returns the previous committed value. For example, starting at 5, typing
        // 12 and then clearing the field returns 5, not 12.
        if(mEditText .getText().length()!= 0)mAutoPage = mTemppage ;
        return mAutoPage ;
    }
    public void setPositiveButton(View.OnClickListener onClickListener) {
        mOnClickListener = onClickListener ;
        findViewById(R.id.button_accept).setOnClickListener(mOnClickListener);
    }

    public void setNegativeButton(View.OnClickListener onClickListener) {
        findViewById(R.id.button_cancle).setOnClickListener(onClickListener);
    }
}
