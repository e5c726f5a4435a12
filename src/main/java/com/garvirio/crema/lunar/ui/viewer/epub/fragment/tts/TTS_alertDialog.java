/*
 * A settings dialog for text-to-speech that loads a settings object into a layout of speaker
 * choices, two stepped numeric controls and three toggles, then lets the user change them on
 * screen. Nothing is written back while the dialog is open. getTts_SETTING copies the on-screen
 * state into the same settings object passed to the constructor and returns it. Accept and cancel
 * only run the listeners the caller installs, so the caller decides whether to read the settings
 * and when to dismiss.
 */
package com.garvirio.crema.lunar.ui.viewer.epub.fragment.tts;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavolio.ebook.fourth.R;

/**
 * Speaker choices come in two exclusive pairs, and each pair keeps its own selected index.
 */
public class TTS_alertDialog extends Dialog implements View.OnClickListener {

    private static final int SpeakerIndexYuJin = 10;
    private static final int SpeakerIndexMinjun = 18;
    private static final int SpeakerIndexJulie = 103;
    private static final int SpeakerIndexJames = 104;

    private TTS_SETTING mTts_SETTING;
    /**
     * These defaults stay in place if the stored index matches no case in Speaker.
     */
    private int mSpeakerTypeKor = SpeakerIndexMinjun;
    private int mspeakerTypeEn = SpeakerIndexJames;

    private UPDownSetting SettingSpeed, SettingPitch;
    private SpeakerSelect mSpeakerMinJun, mSpeakerYUJIN, mSpeakerJames, mSpeakerJulie;
    private View vTtsBracket,vTtsAutoChange,vTtsChineseCharacterExclude;

    public TTS_alertDialog(Context context, TTS_SETTING tts_setting) {
        // The translucent, title-less theme plus FLAG_DIM_BEHIND at 0.8 draws the layout over a
        // darkened screen.
        super(context, android.R.style.Theme_Translucent_NoTitleBar);

        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.8f;
        getWindow().setAttributes(lpWindow);
        // The content view must be set before InitSetting, because every findViewById there looks
        // inside this layout.
        setContentView(R.layout.dialog_tts_setting);
        mTts_SETTING= tts_setting ;
        InitSetting();
    }

    private void InitSetting() {
        mSpeakerMinJun = new SpeakerSelect() ;
        mSpeakerYUJIN =new SpeakerSelect() ;
        mSpeakerJames =new SpeakerSelect() ;
        mSpeakerJulie =new SpeakerSelect() ;

        mSpeakerMinJun.mTitle =(TextView) findViewById(R.id.TextView_TTS_MINJUN);
        mSpeakerMinJun.mImageView =(ImageView) findViewById(R.id.ImageView_tts_speaker_MINJUN);
        mSpeakerYUJIN.mTitle =(TextView) findViewById(R.id.TextView_TTS_YUJIN);
        mSpeakerYUJIN.mImageView =(ImageView) findViewById(R.id.ImageView_tts_speaker_YUJIN);
        mSpeakerJames.mTitle =(TextView) findViewById(R.id.TextView_TTS_James);
        mSpeakerJames.mImageView =(ImageView) findViewById(R.id.ImageView_tts_speaker_James);
        mSpeakerJulie.mTitle =(TextView) findViewById(R.id.TextView_TTS_Julie);
        mSpeakerJulie.mImageView =(ImageView) findViewById(R.id.ImageView_tts_speaker_Julie);

        findViewById(R.id.LinearLayout_Minjun).setOnClickListener(this);
        findViewById(R.id.LinearLayout_Yujin).setOnClickListener(this);
        findViewById(R.id.LinearLayout_James).setOnClickListener(this);
        findViewById(R.id.LinearLayout_Julie).setOnClickListener(this);

        vTtsBracket = findViewById(R.id.v_tts_bracket);
        vTtsBracket.setOnClickListener(this);
        vTtsAutoChange = findViewById(R.id.v_tts_auto_change);
        vTtsAutoChange.setOnClickListener(this);
        vTtsChineseCharacterExclude = findViewById(R.id.v_tts_chinese_character_exclude);
        vTtsChineseCharacterExclude.setOnClickListener(this);

        // Each call sets only the pair its index belongs to, so both pairs get highlighted. A
        // stored value outside the four indices leaves the field default and no view selected.
        Speaker(mTts_SETTING.getSpeakerTypeKor());
        Speaker(mTts_SETTING.getSpeakerTypeEn());

        // Speed and pitch share the 0.5 minimum and 0.2 step and differ only in the maximum passed
        // here, 4.0 versus 2.0.
        SettingSpeed =new  UPDownSetting((ImageButton) findViewById(R.id.imageButton_speed_minus ), (ImageButton) findViewById(R.id.imageButton_speed_plus),(TextView) findViewById(R.id.textView_speed),mTts_SETTING.getSpeed(),4.0f) ;
        SettingPitch =new  UPDownSetting((ImageButton) findViewById(R.id.imageButton_WordWidth_minus ), (ImageButton) findViewById(R.id.imageButton_WordWidth_plus),(TextView) findViewById(R.id.textView_WordWidth),mTts_SETTING.getPitch(),2.0f) ;

        vTtsBracket.setSelected(mTts_SETTING.isBracket());
        vTtsAutoChange.setSelected(mTts_SETTING.isAutoChange());
        vTtsChineseCharacterExclude.setSelected(mTts_SETTING.isChineseCharacterExclude());
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public boolean isShowing() {
        return super.isShowing();
    }

    /**
     * The dialog never dismisses itself, so the accept listener must call dismiss and, if wanted,
     * getTts_SETTING.
     */
    public void setPositiveButton(View.OnClickListener onClickListener) {
        findViewById(R.id.button_accept).setOnClickListener(onClickListener);
    }

    public void setNegativeButton(View.OnClickListener onClickListener) {
        findViewById(R.id.button_cancle).setOnClickListener(onClickListener);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.LinearLayout_Minjun) {
            Speaker(SpeakerIndexMinjun);
        } else if (id == R.id.LinearLayout_Yujin) {
            Speaker(SpeakerIndexYuJin);
        } else if (id == R.id.LinearLayout_James) {
            Speaker(SpeakerIndexJames);
        } else if (id == R.id.LinearLayout_Julie) {
            Speaker(SpeakerIndexJulie);
        }else if(id == R.id.v_tts_bracket){
            vTtsBracket.setSelected(vTtsBracket.isSelected()?false:true);
        }else if(id == R.id.v_tts_auto_change){
            vTtsAutoChange.setSelected(vTtsAutoChange.isSelected()?false:true);
        } else {
            vTtsChineseCharacterExclude.setSelected(vTtsChineseCharacterExclude.isSelected()?false:true);
        }

    }

    /**
     * This mutates the object given to the constructor rather than a copy, so calling it on cancel
     * would still apply the edits.
     */
    public TTS_SETTING getTts_SETTING() {
        mTts_SETTING.setSpeakerTypeKor(mSpeakerTypeKor);
        mTts_SETTING.setSpeakerTypeEn(mspeakerTypeEn);
        mTts_SETTING.setSpeed(SettingSpeed.getmValue());
        mTts_SETTING.setPitch(SettingPitch.getmValue());
        mTts_SETTING.setBracket(vTtsBracket.isSelected());
        mTts_SETTING.setAutoChange(vTtsAutoChange.isSelected());
        mTts_SETTING.setChineseCharacterExclude(vTtsChineseCharacterExclude.isSelected());
        return mTts_SETTING;
    }


    /**
     * Selecting one speaker deselects its partner and leaves the other pair untouched. For
     * example, index 103 sets mspeakerTypeEn and highlights Julie while the Kor choice stays as it
     * was.
     */
    private void Speaker(int SpeakerIndex) {
        switch (SpeakerIndex) {
            case SpeakerIndexMinjun:
                mSpeakerTypeKor = SpeakerIndex;
                mSpeakerMinJun.select(true);
                mSpeakerYUJIN.select(false);
                break;
            case SpeakerIndexYuJin:
                mSpeakerTypeKor = SpeakerIndex;
                mSpeakerMinJun.select(false);
                mSpeakerYUJIN.select(true);
                break;
            case SpeakerIndexJames:
                mspeakerTypeEn = SpeakerIndex;
                mSpeakerJames.select(true);
                mSpeakerJulie.select(false);
                break;
            case SpeakerIndexJulie:
                mspeakerTypeEn = SpeakerIndex;
                mSpeakerJames.select(false);
                mSpeakerJulie.select(true);
                break;
        }
    }

    class SpeakerSelect {
        ImageView mImageView;
        TextView mTitle;

        public void select(boolean isselect){
            mTitle.setSelected(isselect);
            mImageView.setSelected(isselect);
        }
    }

    class UPDownSetting {
        ImageButton Minus, PLus;
        TextView mTextView;
        float mValue = 0.0f;
        float mMin = 0.5f;
        float mMax = 2.0f;
        float mChaneValue = 0.2f;

        public float getmValue() {
            return mValue;
        }

        public void setmValue(float mValue) {
            this.mValue = mValue;
        }


        /**
         * The buttons are stored before setTextViewValue enables or disables them, and mMax is set
         * first so the starting value is clamped against the passed maximum.
         */
        public UPDownSetting(ImageButton imageViewMinus, ImageButton imageViewplus, TextView tv, float Value, float max) {
            setMinusButton(imageViewMinus, imageViewplus);
            mTextView = tv;
            mMax = max;
            setTextViewValue(Value);
        }

        public void Minus() {
            setTextViewValue(mValue - mChaneValue);
        }

        public void Plus() {
            setTextViewValue(mValue + mChaneValue);
        }

        /**
         * The value is clamped into [mMin, mMax], and the button at a reached limit is disabled.
         * For example, from 0.6 one Minus gives 0.4, which becomes 0.5 with Minus disabled. Float
         * steps drift, so equality is tested with <= and >=.
         */
        private void setTextViewValue(float Value) {

            if (Value <= mMin) {
                mValue = mMin;
                Minus.setEnabled(false);
                PLus.setEnabled(true);
            } else if (Value >= mMax) {
                mValue = mMax;
                Minus.setEnabled(true);
                PLus.setEnabled(false);
            } else {
                Minus.setEnabled(true);
                PLus.setEnabled(true);
                mValue = Value;
            }
            // The label shows one decimal plus "x", such as "1.2x". String.format follows the
            // default locale, so the decimal separator can differ.
            mTextView.setText(String.format("%.1f", mValue)+"x");
        }

        public void setMinusButton(ImageButton imageViewMinus, ImageButton imageViewPlus) {
            Minus = imageViewMinus;
            Minus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UPDownSetting.this.Minus();
                }
            });
            PLus = imageViewPlus;
            PLus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UPDownSetting.this.Plus();
                }
            });
        }
    }
}
