/*
 * Reads the PDF viewer's current page or two-page spread aloud, paragraph by paragraph, and drives
 * the run from a small state machine in setVtEngineState. initPageText fills a queue of
 * paragraphs. Each paragraph becomes one or more text pieces in a second queue. Each piece is
 * passed to vt along with the speaker type, pitch and speed, and the PCM file vt writes is played
 * through an AudioTrack on a background thread. When a piece ends, the thread posts back through
 * mHandler to take the next piece. The play button's selected state is the single play/pause flag,
 * and notification, phone, headset and media-button events all go through clicks on that button.
 */
package com.garvirio.crema.lunar.ui.viewer.pdf.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.session.MediaSession;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garvirio.crema.lunar.common.CremaFragment;
import com.garvirio.crema.lunar.manager.book.CremaBookManager;
import com.garvirio.crema.lunar.ui.viewer.epub.fragment.tts.TTS_SETTING;
import com.garvirio.crema.lunar.ui.viewer.epub.fragment.tts.TTS_alertDialog;
import com.garvirio.crema.lunar.ui.viewer.epub.fragment.tts.TTS_alertdialog_autoSpeaker;
import com.garvirio.crema.module.util.cremaUtils;
import com.quavolio.ebook.fourth.R;
import com.quavolio.ebook.fourth.TTSService;
import com.quavolio.ebook.fourth.Yes24PrefrenceManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;

import kr.co.evvitia.common.VwException;
import kr.co.evvitia.voicetext.CVoiceText;

import udk.android.reader.pdf.TextParagraph;
import udk.android.reader.view.pdf.PDFView;

/**
 * Registers itself as the audio focus listener through requestAudioFocus(this, ...), so
 * onAudioFocusChange below is called on focus loss.
 */
public class CremaPDFTTSFragment extends CremaFragment implements AudioManager.OnAudioFocusChangeListener {
    private static final String LOGTAG = "yes24";
    /**
     * Created with the fragment, so it runs posts on that thread's looper. vtPlay posts back
     * through it, which keeps setVtEngineState off the play thread.
     */
    private Handler mHandler = new Handler();
    private CVoiceText vt = null;
    private TTS_SETTING mTts_SETTING;
    private String mTtsDbPath = null;
    private TTS_alertDialog mTTS_Setting_SPEED;
    private TTS_alertdialog_autoSpeaker mTTS_alertdialog_autoSpeaker;
    private ImageButton mPlayStop;
    private ImageButton mPlayNext;
    private ImageButton mPlayPrev;
    public TextView mTTS_CurentPage;
    public TextView mTTS_TotalPage;
    private ImageView mPlayStopAni;
    private PDFView pdfView;
    private TextView mtv_SpeakerName_Speed;
    /**
     * Paragraphs still to read on the current page or spread, in page order. initPageText refills
     * it and the LICENSE_SUCCESS step polls it.
     */
    protected LinkedList<paragraphData> paragraphDatas;
    private String ttsFileName = null;
    /**
     * Written by the play thread in vtPlay and read by the click handler and onAudioFocusChange to
     * pause or resume, so it can change between those reads.
     */
    private AudioTrack ttsAudio;
    /**
     * Text pieces of the current paragraph that are not yet played. It holds one piece per
     * paragraph, or one per letter run when auto change is on.
     */
    private LinkedList<TTSData> ttsStringList;
    /**
     * Piece being loaded, synthesized and played. A settings change replays this piece rather than
     * taking a new one.
     */
    private TTSData currentTtsData;
    private AudioManager audioManager;
    /**
     * Set only when a ringing call paused playback, so that going back to idle resumes only in
     * that case and not after a pause the user made.
     */
    private boolean isRinging;
    private PowerManager.WakeLock wakeLock;
    private MediaSession mediaSession;
    /**
     * False from onCreateView until onDestroyView ends.
     */
    public boolean isDestroy = true;
    /**
     * When set, paragraphs are skipped until one whose text contains it is found. That paragraph
     * is read and the field is cleared.
     */
    public String startText;

    private Intent TTSServiceIntent;
    private TTSService ttsService;

    public static final String KEY_LANGUAGE = "key_language";

    /**
     * On connect, shows the notification in the playing state. A disconnect leaves ttsService
     * pointing at the old instance.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            TTSService.LocalBinder binder = (TTSService.LocalBinder) service;
            ttsService = binder.getServiceInstance();
            ttsService.showNotification(CremaBookManager.getInstance().getSelectedBook(), true);
        }
        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    /**
     * Every action is routed through mPlayStop.performClick(), so the notification, calls and
     * headset unplug change the same state as the on-screen button.
     */
    private BroadcastReceiver TTSBR = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("com.quavolio.ebook.fourth.notification.play")) {
                // 노티피케이션에서 재생/일시정지 버튼 touch
                mPlayStop.performClick();
            }else if(intent.getAction().equals("android.intent.action.PHONE_STATE")){
                // 전화가 온 경우엔 일시중지
                if(intent.getStringExtra("state").equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                    // Pauses only when playing, and notes the call so the IDLE branch can resume.
                    if(mPlayStop.isSelected()) {
                        isRinging = true;
                        mPlayStop.performClick();
                    }
                }else if(intent.getStringExtra("state").equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                    // 전화로 멈춘 경우 통화가 끝나면 다시 재생
                    if(isRinging && !mPlayStop.isSelected()) {
                        isRinging = false;
                        mPlayStop.performClick();
                    }
                }
            }else if(intent.getAction().equals("android.media.AUDIO_BECOMING_NOISY")){
                // 이어폰이 뽑힌다면
                if(mPlayStop.isSelected()) {
                    mPlayStop.performClick();
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 전화, 노션, 이어폰 BroadcastReceiver. 등록
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.PHONE_STATE");
        intentFilter.addAction("android.media.AUDIO_BECOMING_NOISY");
        intentFilter.addAction("com.quavolio.ebook.fourth.notification.play");
        // Registered for the life of the view and unregistered in onDestroyView. A second
        // onCreateView without that call would register the receiver twice.
        getActivity().registerReceiver(TTSBR, intentFilter);

        audioManager = (AudioManager)getActivity().getSystemService(Context.AUDIO_SERVICE);
        // Focus is requested once here and again on each resume in the click handler.
        // AUDIOFOCUS_LOSS in onAudioFocusChange pauses playback.
        audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

        // The session exists only on Lollipop and later. The click handler and onDestroyView test
        // the SDK level or null before they touch it.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mediaSession = new MediaSession(getActivity(), "TTSMediaSessionTag");
            mediaSession.setCallback(new MediaSession.Callback() {
                @Override
                public boolean onMediaButtonEvent(@NonNull Intent mediaButtonIntent) {
                    if(mediaButtonIntent.getAction().equals(Intent.ACTION_MEDIA_BUTTON)) {
                        // Unwraps the KeyEvent and hands it to onKeyDown. Returning true consumes
                        // every media button intent, even keys onKeyDown ignores.
                        KeyEvent event = (KeyEvent) mediaButtonIntent.getExtras().get(Intent.EXTRA_KEY_EVENT);
                        onKeyDown(event);
                    }
                    return true;
                }
            });
            mediaSession.setFlags(MediaSession.FLAG_HANDLES_MEDIA_BUTTONS | MediaSession.FLAG_HANDLES_TRANSPORT_CONTROLS);
        }

        mTts_SETTING = new TTS_SETTING(getActivity());
        // Passes true only when the language argument is "en" in any case. A missing argument
        // gives "" and so false.
        mTts_SETTING.readSetting(getArguments().getString(KEY_LANGUAGE, "").equalsIgnoreCase("en"));
        isDestroy = false;

        // Both queues must exist before any engine step runs. The first step is posted later, or
        // runs from onRequestPermissionsResult.
        paragraphDatas = new LinkedList<>();
        ttsStringList = new LinkedList<>();
        View rootView = inflater.inflate(R.layout.epub_tts_coltrol_view, container, false);

        rootView.findViewById(R.id.button_TTS_close).setOnClickListener(TTS_OnClickListener);
        rootView.findViewById(R.id.LinearLayout_TTS_VoiceChange).setOnClickListener(TTS_OnClickListener);
        rootView.findViewById(R.id.LinearLayout_TTS_pageChange).setOnClickListener(TTS_OnClickListener);
        mtv_SpeakerName_Speed = (TextView) rootView.findViewById(R.id.textView_spkername_speepd);
        mtv_SpeakerName_Speed.setText(mTts_SETTING.getTotalText(getActivity()));

        mTTS_CurentPage = (TextView) rootView.findViewById(R.id.text_tts_current_page);
        mTTS_TotalPage = (TextView) rootView.findViewById(R.id.text_tts_total_page);

        mPlayStop = (ImageButton) rootView.findViewById(R.id.imageButton_tts_PlayStop);
        mPlayStopAni = (ImageView) rootView.findViewById(R.id.imageButton_tts_PlayStop_Circle);

        // The viewer is looked up in the activity's layout, not in this panel. getPage,
        // initPageText and the highlight calls all depend on it.
        pdfView = ((PDFView) getActivity().findViewById(R.id.pdf_viewer));

        mPlayStop.setOnClickListener(TTS_OnClickListener);
        // Runs after mediaSession and mPlayStopAni are set, because the handler uses both.
        // ttsAudio is still null here, so the click only selects the button and starts the
        // animation, notification and session; vtPlay later sees the button selected and starts
        // playback.
        mPlayStop.performClick(); // 처음에는 재생 상태로 시작한다.

        mPlayNext = (ImageButton) rootView.findViewById(R.id.imageButton_tts_next);
        mPlayNext.setOnClickListener(TTS_OnClickListener);

        mPlayPrev = (ImageButton) rootView.findViewById(R.id.imageButton_tts_prev);
        mPlayPrev.setOnClickListener(TTS_OnClickListener);

        mTTS_CurentPage.setText("" + getPage());
        mTTS_TotalPage.setText("" + getPageCount());

        // vt must exist before any path reaches setVtEngineState. The start is at least 1000 ms
        // away, or waits for a permission result.
        vt = new CVoiceText(getActivity(), mHandler);

		 /***** Evvitia DB init start. ******/
        mTtsDbPath = getActivity().getFilesDir().getPath()+File.separator;
        // Passes true when the stored value is not 3, then stores 3, so later opens pass false. On
        // first use the key is absent, and the flag is true if getInt gives something other than 3
        // for a missing key.
        cremaUtils.initTTSDB(context, Yes24PrefrenceManager.getInstance(context).getInt("KEY_PREVIOUS_TTS_DB_VERSION") != 3);
        Yes24PrefrenceManager.getInstance(context).setInt("KEY_PREVIOUS_TTS_DB_VERSION", 3);

        // Branches on a boolean resource. One branch only checks the permission and sends the user
        // to app settings. The other asks at runtime.
        if(getResources().getBoolean(R.bool.is_yes24_library)) {
            if (getActivity().getPackageManager().checkPermission("android.permission.WRITE_EXTERNAL_STORAGE", getActivity().getPackageName()) != PackageManager.PERMISSION_GRANTED) {
                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.alert)
                        .setMessage(R.string.msg_tts_permission_denied)
                        .setPositiveButton(R.string.text_button_move, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Opens this app's details screen in system settings, then leaves
                                // the reader so it starts over after the permission is granted.
                                startActivity(new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.fromParts("package", getActivity().getPackageName(), null)));
                                getActivity().onBackPressed();
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                getActivity().onBackPressed();
                            }
                        })
                        .show();
            } else {
                // The field is set to START before the call, because the LICENSE_SUCCESS step
                // tests it to decide to call initPageText on the first run.
                mHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        mVtEngineState = EngineState.VT_ENGINE_START;
                        setVtEngineState(EngineState.VT_ENGINE_START);
                    }
                }, 1000);
            }
        }else {
            // 퍼미션이 없으면 요청하고, 결과는 onRequestPermissionsResult에서 처리한다.
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // Request code 0 must match the case in onRequestPermissionsResult, which starts
                // the engine when the permission is granted.
                requestPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 0);
            }else {
                mHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        mVtEngineState = EngineState.VT_ENGINE_START;
                        setVtEngineState(EngineState.VT_ENGINE_START);
                    }
                }, 1000);
            }
        }
        /***** Evvitia DB init end *******/

        // TTS 서비스 시작
        TTSServiceIntent = new Intent(getActivity(), TTSService.class);
        // Started and also bound. onDestroyView unbinds and then calls stopService, since a
        // started service keeps running after unbinding.
        getActivity().startService(TTSServiceIntent);
        getActivity().bindService(TTSServiceIntent, serviceConnection, Context.BIND_AUTO_CREATE);

        // wakelock. TTS 플레이 도중 CPU 억제 방지.
        wakeLock = ((PowerManager)getActivity().getSystemService(Context.POWER_SERVICE))
                .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "TTSWakeLock");
        // A partial wake lock with no timeout keeps the CPU running while playing. It is held
        // until onDestroyView releases it.
        if(wakeLock != null) {
            wakeLock.acquire();
        }

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        final View view = getView();
        // Returns false, so this listener consumes no touch and the view handles each event as it
        // would without it.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Goes first, so the play loop sees a state other than MAKE_FILE and stops, and its posted
        // step is skipped because the state is STOP.
        setVtEngineState(EngineState.VT_ENGINE_STOP);

        getActivity().unregisterReceiver(TTSBR);

        getActivity().unbindService(serviceConnection);
        getActivity().stopService(TTSServiceIntent);

        // Released only if held, since release on an unheld lock throws.
        if(wakeLock!= null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        isDestroy = true;

        // Clears the highlight of the last paragraph read, which stays in the viewer after this
        // panel's view is gone.
        clearTextHighlight();

        if(mediaSession != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if(!mediaSession.isActive()) {
                mediaSession.setActive(false);
            }
            mediaSession.release();
        }
    }

    /**
     * One listener for all the panel's controls, told apart by view id.
     */
    View.OnClickListener TTS_OnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.button_TTS_close) {
                popBackStack();
            } else if (id == R.id.LinearLayout_TTS_VoiceChange) {
                showSettingDialog();
            } else if (id == R.id.LinearLayout_TTS_pageChange) {
                showSpeakerListeningPage();
            } else if (id == R.id.imageButton_tts_PlayStop) {
                // Selected means playing. The toggle comes first, so the branches below test the
                // new state.
                mPlayStop.setSelected(!mPlayStop.isSelected());
                if(mPlayStop.isSelected()) {
                    mPlayStopAni.setVisibility(View.VISIBLE);
                    AnimationDrawable frameAnimation = (AnimationDrawable)mPlayStopAni.getBackground();
                    frameAnimation.start();
                    // Resumes only a paused track. With no track yet, vtPlay starts playback when
                    // it finds the button selected.
                    if(ttsAudio!=null && ttsAudio.getPlayState() == AudioTrack.PLAYSTATE_PAUSED) {
                        audioManager.requestAudioFocus(CremaPDFTTSFragment.this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                        ttsAudio.play();
                    }
                    if(ttsService != null) {
                        ttsService.showNotification(CremaBookManager.getInstance().getSelectedBook(), true);
                    }

                    // Activating the session lets it receive media button events through the
                    // callback set in onCreateView.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        if(!mediaSession.isActive()) {
                            mediaSession.setActive(true);
                        }
                    }

                } else {
                    mPlayStopAni.clearAnimation();
                    mPlayStopAni.setVisibility(View.GONE);
                    // Pauses only a playing track. The play loop in vtPlay keeps waiting while the
                    // state is PAUSED.
                    if(ttsAudio!=null && ttsAudio.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                        ttsAudio.pause();
                    }
                    if(ttsService != null) {
                        ttsService.showNotification(CremaBookManager.getInstance().getSelectedBook(), false);
                    }
                }
            } else if (id == R.id.imageButton_tts_next) {
                Toast.makeText(getActivity(), "NEXT", Toast.LENGTH_SHORT).show();
            } else if (id == R.id.imageButton_tts_prev) {
                Toast.makeText(getActivity(), "PREV", Toast.LENGTH_SHORT).show();
            }

        }
    };

    private void showSettingDialog() {
        // Ignores taps while the dialog is showing, so only one settings dialog is open at a time.
        if(mTTS_Setting_SPEED != null && mTTS_Setting_SPEED.isShowing()){
            return;
        }
        mTTS_Setting_SPEED = new TTS_alertDialog(getActivity(), mTts_SETTING);
        mTTS_Setting_SPEED.setPositiveButton(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Takes the settings object back from the dialog, saves it, and refreshes the
                // speaker and speed label before the engine picks it up.
                mTts_SETTING = mTTS_Setting_SPEED.getTts_SETTING();
                mTts_SETTING.saveSetting();
                mTTS_Setting_SPEED.dismiss();
                mtv_SpeakerName_Speed.setText(mTts_SETTING.getTotalText(getActivity()));
                // Marks the state as VELUE_CHANGE. The play loop then leaves, and the
                // LICENSE_SUCCESS step it posts loads and synthesizes currentTtsData again with
                // the new settings.
                setVtEngineState(EngineState.VT_ENGINE_VELUE_CHANGE);
            }
        });
        mTTS_Setting_SPEED.setNegativeButton(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mTTS_Setting_SPEED.dismiss();
            }
        });
        mTTS_Setting_SPEED.show();
    }

    protected void showSpeakerListeningPage() {
        if(mTTS_alertdialog_autoSpeaker != null && mTTS_alertdialog_autoSpeaker.isShowing()){
            return;
        }
        // Opens the page dialog with the current page and the page count.
        mTTS_alertdialog_autoSpeaker = new TTS_alertdialog_autoSpeaker(getActivity(), getPage(), getPage(), getPageCount());
        mTTS_alertdialog_autoSpeaker.setPositiveButton(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Accepts a stop page only from the current page through the last one. With the
                // current page 5 of 20, a value of 3 or 21 shows an error and is not saved; 12 is
                // saved. The dialog closes in every case.
                if(mTTS_alertdialog_autoSpeaker.getSpeakerPage() < getPage()) {
                    Toast.makeText(context, R.string.tts_error_page_less, Toast.LENGTH_SHORT).show();
                }else if(mTTS_alertdialog_autoSpeaker.getSpeakerPage() > getPageCount()) {
                    Toast.makeText(context, R.string.tts_error_page_over, Toast.LENGTH_SHORT).show();
                }else {
                    mTts_SETTING.setSpeakerListeningPage(mTTS_alertdialog_autoSpeaker.getSpeakerPage());
                }
                mTTS_alertdialog_autoSpeaker.dismiss();
            }
        });
        mTTS_alertdialog_autoSpeaker.setNegativeButton(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mTTS_alertdialog_autoSpeaker.dismiss();
            }
        });
        mTTS_alertdialog_autoSpeaker.show();
    }

    protected EngineState mVtEngineState;
    /**
     * The setVtEngineState argument picks the step to run. mVtEngineState records the mode that
     * the LICENSE_SUCCESS step and the play loop read, and the two may differ.
     */
    public enum EngineState{VT_ENGINE_START,VT_ENGINE_LICENSE_SUCCESS,VT_ENGINE_LOADED,VT_ENGINE_MAKE_FILE,VT_ENGINE_VELUE_CHANGE,VT_ENGINE_STOP};

    /**
     * A paragraph of text with the page it came from, so highlighting can target the right page of
     * a two-page spread.
     */
    protected class paragraphData{
        TextParagraph textParagraph;
        int page;
        public paragraphData(TextParagraph textParagraph, int page) {
            this.textParagraph = textParagraph;
            this.page = page;
        }
    }

    /**
     * One piece of text to synthesize. isEnglish picks the English or Korean speaker when auto
     * change is on, and is ignored otherwise.
     */
    class TTSData{
        String ttsString;
        boolean isEnglish;
        public TTSData(String ttsString, boolean isEnglish) {
            setIsEnglish(isEnglish);
            this.ttsString = ttsString;
        }
        private void setIsEnglish(boolean isEnglish) {
            this.isEnglish = isEnglish;
        }
    }

    /**
     * 1. 정상적으로TTS문자열을 전달받았을 경우 mVtEngineState = EngineState.VT_ENGINE_LICENSE_SUCCESS 가되면서
     * TTS문자열이 있으면 vtLoad(vtLOADTTS)를 한다
     * 실패한 경우 TTS중단.
     * 2.로드가 성공하면 파일을 만든다 ()vtfile;
     * 3. 파일 생성에 성공하면 playThread()로 TTS를 시작한다
     * -4가 반환된 경우 다시 VT_ENGINE_LICENSE_SUCCESS 로 돌아가고, 그 외에는 TTS중단.
     */
    public void setVtEngineState(EngineState enginestate) {
        Log.d(LOGTAG, "setvtenginstat : "+enginestate);
        int rtn;
        // Steps recurse into this method directly. A page of many empty or skipped paragraphs
        // recurses once per paragraph before anything plays.
        switch(enginestate){
            case VT_ENGINE_START:
                vtCheckLisense();
                break;
            case VT_ENGINE_LICENSE_SUCCESS:
                // On the first run the paragraphs are loaded first. initPageText sets the mode to
                // LICENSE_SUCCESS and calls back, and the plain break skips loading for now.
                if(mVtEngineState == EngineState.VT_ENGINE_START) {
                    initPageText();
                    break;
                }else if(mVtEngineState == EngineState.VT_ENGINE_VELUE_CHANGE) {
                    // speed 설정 변경 시에는 현재문자열 (currentTtsData)로
                }else {
                    // Takes the next queued piece of the current paragraph before reading a new
                    // paragraph.
                    TTSData ttsData = ttsStringList.poll();
                    if(ttsData != null) {
                        // 남은 TTS가 있는 경우
                        currentTtsData = ttsData;
                    }else {
                        // 남은 tts가 없는 경우에 paragraph를 가져온다.

                        paragraphData paragraph = paragraphDatas.poll();
                        if(paragraph != null) {
                            // 남은 문단이 있다.
                            TextParagraph textParagraph = paragraph.textParagraph;
                            highlightText(paragraph.page, textParagraph);
                            String tmpTTSText;
                            try {
                                // A round trip through EUC-KR. Characters that charset cannot
                                // encode come back as its replacement character, so text outside
                                // it is not passed through.
                                if(startText == null) {
                                    tmpTTSText = new String(textParagraph.getText().getBytes("euc-kr"), "euc-kr");
                                }else {
                                    // Skips paragraphs until one contains startText, then clears
                                    // it so every later paragraph is read.
                                    if(textParagraph.getText().contains(startText)) {
                                        tmpTTSText = new String(textParagraph.getText().getBytes("euc-kr"), "euc-kr");
                                        startText = null;
                                    }else {
                                        // 아직 시작 문장이 아닌 문단에서는 풀려다시 문단을 가져온다
                                        setVtEngineState(EngineState.VT_ENGINE_LICENSE_SUCCESS);
                                        // The recursive call has already handled the following
                                        // paragraph, so this only leaves the switch.
                                        break;
                                    }
                                }
                            }catch(Exception e) {
                                Log.e(LOGTAG, e.toString());
                                Toast.makeText(getActivity(), R.string.tts_error_encoding, Toast.LENGTH_SHORT).show();
                                popBackStack();
                                break;
                            }
                            // Both branches recurse so the next poll picks up the new pieces.
                            // Empty text moves straight on to the next paragraph.
                            if(!TextUtils.isEmpty(tmpTTSText)) {
                                if(mTts_SETTING.isAutoChange()) {
                                    splitString(tmpTTSText);

                                }else {
                                    // Without auto change, the whole paragraph is one piece with
                                    // the setting's language flag.
                                    ttsStringList.offer(new TTSData(tmpTTSText, mTts_SETTING.isEnglish()));
                                }
                                setVtEngineState(EngineState.VT_ENGINE_LICENSE_SUCCESS);
                                return;
                            }else {
                                setVtEngineState(EngineState.VT_ENGINE_LICENSE_SUCCESS);
                                return;
                            }
                        }else {
                            // 더이상 읽을 문단이 없다.
                            // 다음페이지로 넘어간다
                            mVtEngineState = EngineState.VT_ENGINE_START;
                            // Mode becomes START before turning the page, so a later initPageText
                            // call takes its START branch and restarts reading on the new page.
                            nextPage();
                            return;
                        }
                    }
                }
                // Reached with currentTtsData set, either from the queue or from the piece kept
                // for a settings change. A result of 0 is success, and anything else closes the
                // panel.
                rtn = vtLoadTTS();
                if(rtn == 0) {
                    setVtEngineState(EngineState.VT_ENGINE_LOADED);
                }else {
                    Toast.makeText(getActivity(), R.string.tts_error_load, Toast.LENGTH_SHORT).show();
                    popBackStack();
                }
                break;
            case VT_ENGINE_LOADED:
                try {
                    // The bracket option is passed as 1 or 0. A failure is only logged, and
                    // synthesis goes on.
                    vt.vtSetParenthesisCharNumber(getCurrentSpeakeType(currentTtsData), mTts_SETTING.isBracket() ?1:0);
                }catch(Exception e){Log.e(LOGTAG, e.toString());};

                rtn = vtFile();
                // 1 means the file was written. -4 drops this piece and goes back to take the next
                // one. Any other value closes the panel.
                if(1 == rtn) {
                    mVtEngineState=EngineState.VT_ENGINE_MAKE_FILE;
                    setVtEngineState(EngineState.VT_ENGINE_MAKE_FILE);
                }else if(-4 == rtn){
                    mVtEngineState=EngineState.VT_ENGINE_LICENSE_SUCCESS;
                    setVtEngineState(EngineState.VT_ENGINE_LICENSE_SUCCESS);
                }else {
                    // Also reached with -100 when vtFile caught an exception.
                    Toast.makeText(getActivity(), R.string.tts_error_file, Toast.LENGTH_SHORT).show();
                    popBackStack();
                }
                break;
            case VT_ENGINE_MAKE_FILE:
                // Playback runs off the calling thread, and this call returns at once.
                playThread();
                break;
            case VT_ENGINE_VELUE_CHANGE:
                // Only records the mode. The running play loop then leaves, and vtPlay's post
                // replays the current piece.
                mVtEngineState = EngineState.VT_ENGINE_VELUE_CHANGE;
                break;
            case VT_ENGINE_STOP:
                // Only records the mode. The play loop leaves, and vtPlay's post does not start
                // another step.
                mVtEngineState = EngineState.VT_ENGINE_STOP;
                break;
        }

    }

    private void vtCheckLisense() {
        Log.d(LOGTAG, "vtlisense");
        try {
            // Reads at most 2048 bytes of the raw resource into the buffer passed to vt.
            byte[] btLicense = new byte[2048];
            getResources().openRawResource(R.raw.verification).read(btLicense);
            int rtn =vt.vtCheckLicense(mTts_SETTING.getSpeakerType(), btLicense);
            Log.d(LOGTAG, "vtCheckLisense() : vtCheckLicense : " + rtn);
            // Only 0 goes on. Any other result, or an exception, leaves the engine idle with no
            // message.
            if (rtn == 0) {
                setVtEngineState(EngineState.VT_ENGINE_LICENSE_SUCCESS);
            }
        } catch (Resources.NotFoundException e) {
            Log.e(LOGTAG, e.toString());
        } catch (IOException e) {
            Log.e(LOGTAG, e.toString());
        } catch (VwException e) {
            Log.e(LOGTAG, e.toString());
        }
    }

    /**
     *  TTS 파일 로딩.
     */
    private int vtLoadTTS()
    {
        Log.d(LOGTAG, "vtload");
        // -100 is returned when an exception occurs before vt returns.
        int rtn = -100;
        try{
            byte[] btLicense = new byte[2048];

            getResources().openRawResource(R.raw.verification).read(btLicense);
            rtn = vt.vtLOADTTS(mTtsDbPath,getCurrentSpeakeType(currentTtsData), btLicense);
            Log.d(LOGTAG, "vtLoadTTS() : vtLOADTTS : " + rtn);
            // The version is only logged and uses the main speaker type, not the piece's type.
            String ver = vt.vtGetVersion(mTts_SETTING.getSpeakerType());
            Log.d(LOGTAG, "vtLoadTTS() : VT Engine Version : " + ver);

        }
        catch (Exception ex){
            rtn = -100;
            Log.e(LOGTAG, "vtLoadTTS() : Exception : " + ex.toString());
            ex.printStackTrace();
        }
        return rtn;
    }

    /**
     *  TTS 파일 변환.
     */
    private int vtFile(){
        int rtn=-100;
        Log.d(LOGTAG, "vtfile");
        try {
            // Every piece is written to the same file, so the next vtFile must wait until vtPlay
            // has read it. This holds because vtPlay posts the next step only after reading and
            // playing.
            ttsFileName = mTtsDbPath + "tts.pcm";
            // Pitch and speed are scaled by 100 and truncated, so a speed of 1.25 is passed as
            // 125.
            rtn = vt.vtTextToFile(getCurrentSpeakeType(currentTtsData), 0, currentTtsData.ttsString, ttsFileName,(int)(mTts_SETTING.getPitch()*100),  (int)(mTts_SETTING.getSpeed()*100), -1, -1, -1);
            Log.d(LOGTAG, "vtFile() : vtTextToFile Return Value : " + rtn);

        } catch (VwException e) {
            Log.e(LOGTAG, "vtFile() : IOException : " + e.toString());
            e.printStackTrace();
        }
        return rtn;
    }

    private void playThread() {
        // A new thread per piece. setVtEngineState is reached again only through mHandler.
        new Thread() {
            @Override
            public void run() {
                vtPlay();
            }
        }.start();
    }

    private void vtPlay() {
        // Locks on the fragment, so one vtPlay at a time reads the file and sets up ttsAudio.
        synchronized (this) {
            Log.d(LOGTAG, "vtpaly");
            InputStream is;
            try {
                File fp = new File(ttsFileName);
                is = new FileInputStream(fp);

                // The buffer is sized to the whole file, and the loop reads until it is full or
                // the stream ends.
                int size = (int) fp.length();
                byte[] ttsbuf = new byte[size];
                int offset = 0;
                int numRead = 0;
                while (offset < ttsbuf.length && (numRead = is.read(ttsbuf, offset, ttsbuf.length - offset)) >= 0) {
                    offset += numRead;
                }
                // Ensure all the bytes have been read in
                if (offset < ttsbuf.length) {
                    Log.e(LOGTAG, "vtPlay() : Could not completely read file  : " + fp.getName());
                    is.close();
                    return;
                }

                is.close();

                // The static buffer is exactly the file size at 16000 Hz, mono, 16-bit PCM. A
                // 32000-byte file is 16000 frames, which is one second.
                ttsAudio = new AudioTrack(AudioManager.STREAM_MUSIC, 16000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, size, AudioTrack.MODE_STATIC);
                ttsAudio.write(ttsbuf, 0, size);
                // When the button is not selected, the track is paused, and the click handler's
                // play() resumes it later.
                if(mPlayStop.isSelected()) {
                    ttsAudio.play();
                }
                else
                    ttsAudio.pause();
                // 플레이시작
                while ((ttsAudio.getPlayState() == AudioTrack.PLAYSTATE_PLAYING || ttsAudio.getPlayState()==AudioTrack.PLAYSTATE_PAUSED) && ttsAudio.getPlaybackHeadPosition() * 2 < size) {
                    // The head position counts frames of 2 bytes each, so position * 2 is compared
                    // with the byte size. The loop polls every 100 ms and leaves as soon as the
                    // mode is no longer MAKE_FILE, for a settings change or a stop.
                    if(mVtEngineState == EngineState.VT_ENGINE_MAKE_FILE){
                        synchronized (this) {
                            try {
                                this.wait(100);
                            } catch (Exception e) {
                            }
                        }
                    }else{
                        break;
                    }
                }
                Log.d(LOGTAG, "stop");
                // Stops and frees the track once it ends or the loop breaks. ttsAudio still points
                // at the released track until the next piece.
                ttsAudio.stop();
                ttsAudio.release();

            } catch (FileNotFoundException e) {
                Log.e(LOGTAG, e.toString());
                e.printStackTrace();
            } catch (IOException e) {
                Log.e(LOGTAG, e.toString());
                e.printStackTrace();
            } catch (Exception e) {
                Log.e(LOGTAG, e.toString());
                e.printStackTrace();
            }
            // Runs the next step on mHandler's thread even after an exception, so a failed piece
            // is skipped. In STOP mode nothing follows.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(mVtEngineState != EngineState.VT_ENGINE_STOP)
                        setVtEngineState(EngineState.VT_ENGINE_LICENSE_SUCCESS);
                }
            });
        }
    }

    private int getCurrentSpeakeType(TTSData data) {
        int speakerType;
        // With auto change, the piece's flag picks the English or the Korean speaker. Otherwise
        // one speaker reads everything.
        if(mTts_SETTING.isAutoChange()){
        if(data.isEnglish) {
            speakerType = mTts_SETTING.getSpeakerTypeEn();
        }else {
            speakerType = mTts_SETTING.getSpeakerTypeKor();
        }
        }else {
            speakerType = mTts_SETTING.getSpeakerType();
        }
        return speakerType;
    }

    /**
     * The viewer this panel reads from: its page and page count, the highlight of the paragraph
     * being read, the move on when the page is read out, and the end of the highlight.
     */
    protected int getPage() {
        return pdfView.getPage();
    }

    protected int getPageCount() {
        return pdfView.getPageCount();
    }

    protected void highlightText(int page, TextParagraph paragraph) {
        pdfView.highlightPageText(page, paragraph);
    }

    protected void nextPage() {
        pdfView.nextPage();
    }

    protected void clearTextHighlight() {
        pdfView.clearPageTextHighlight();
    }

    public void initPageText() {
        if(pdfView == null) {
            return;
        }
        // 0 means no stop page. With a stop page of 10, reaching page 11 closes the panel instead
        // of reading.
        if(mTts_SETTING.getSpeakerListeningPage() > 0 && pdfView.getPage() > mTts_SETTING.getSpeakerListeningPage()) {
            popBackStack();
            return;
        }

        // Drops the paragraphs left from the previous page before queueing the new page or spread.
        paragraphDatas.clear();
        if(pdfView.isDoublePageViewing()) {
            // Rounds the page up to the even page of its spread. Page 5 gives ceil(2.5)*2 = 6, so
            // the pages are 5 and 6; page 4 gives 4, so the pages are 3 and 4.
            int leftPage = ((int) (Math.ceil(pdfView.getPage() / 2.0) * 2.0)) - 1;
            List<TextParagraph> leftTextParagraphs = pdfView.getTextParagraphList(leftPage);
            for(TextParagraph lTextParagraph : leftTextParagraphs) {
                paragraphDatas.offer(new paragraphData(lTextParagraph, leftPage));
            }
            int rightPage = ((int) (Math.ceil(pdfView.getPage() / 2.0) * 2.0));
            List<TextParagraph> rightTextParagraphs = pdfView.getTextParagraphList(rightPage);
            for(TextParagraph rTextParagraph : rightTextParagraphs) {
                paragraphDatas.offer(new paragraphData(rTextParagraph, rightPage));
            }
        }else {
            int page = pdfView.getPage();
            List<TextParagraph> textParagraphs = pdfView.getTextParagraphList(page);
            for(TextParagraph textParagraph : textParagraphs) {
                paragraphDatas.offer(new paragraphData(textParagraph, page));
            }
        }
        Log.i(LOGTAG, "paragraphDatas.size()="+paragraphDatas.size());
        // On a fresh start this begins reading. Otherwise it only drops the pieces still queued
        // and sets the mode, and the next LICENSE_SUCCESS step polls the new paragraphs.
        if(mVtEngineState == EngineState.VT_ENGINE_START) {
            mVtEngineState = EngineState.VT_ENGINE_LICENSE_SUCCESS;
            setVtEngineState(EngineState.VT_ENGINE_LICENSE_SUCCESS);
        }else {
            ttsStringList.clear();
            mVtEngineState = EngineState.VT_ENGINE_LICENSE_SUCCESS;
        }

        mTTS_CurentPage.setText("" + pdfView.getPage());
        mTTS_TotalPage.setText("" + pdfView.getPageCount());
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            // Only a permanent loss is handled, and only while playing. Other focus changes leave
            // playback as it is.
            case AudioManager.AUDIOFOCUS_LOSS:
                // Lost focus: pause playback and show the stopped state.
                if(ttsAudio != null && ttsAudio.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                    ttsAudio.pause();
                    mPlayStop.setSelected(false);
                    mPlayStopAni.clearAnimation();
                    mPlayStopAni.setVisibility(View.GONE);
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch(requestCode) {
            case 0: {
                // Request 0 is the storage request from onCreateView. When granted, the engine
                // starts the same way as the delayed start.
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    mVtEngineState = EngineState.VT_ENGINE_START;
                    setVtEngineState(EngineState.VT_ENGINE_START);
                }else {
                    Toast.makeText(getActivity(), R.string.msg_tts_permission_denied, Toast.LENGTH_LONG).show();
                    startActivity(new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.fromParts("package", getActivity().getPackageName(), null)));
                    getActivity().onBackPressed();
                }
            }
            break;
        }
    }

    public boolean onKeyDown(KeyEvent event) {
        // Pause and play act only when they would change the state, and play/pause toggles on key down.
        if(event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PAUSE) {
            if(mPlayStop.isSelected())
                mPlayStop.performClick();
        }else if(event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY) {
            if(!mPlayStop.isSelected())
                mPlayStop.performClick();
        }else if(event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
            // Toggles on key down only, so the matching key up does not undo it.
            if(event.getAction() == KeyEvent.ACTION_DOWN)
                mPlayStop.performClick();
        }else if(event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_HEADSETHOOK){
            // The headset hook toggles on key down, like play/pause.
            mPlayStop.performClick();
        }else {
            // Other keys are left unhandled and report false.
            return false;
        }
        return true;
    }

    public interface IStartTTS{
        public void start();
    }

    // \\\\\\\\\\\\\\ TTS Utils \\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\

    /**
     * 분기점 규칙
     *
     * 1.다른 캐릭터터입이면 분리한다.
     */
    private void splitString(String str) {
        // null means no letter seen yet, true means the run is Latin letters, and false means
        // other letters such as Hangul.
        Boolean preIsAlphabet = null;
        StringBuilder sb = new StringBuilder();
        for(int i = 0; i < str.length(); i++) {
            char ch = str.charAt(i);
            // Upper and lowercase letters count as English. A switch from an other-letter run ends
            // that piece, and the rest of the string is split again.
            if(Character.getType(ch) == Character.LOWERCASE_LETTER || Character.getType(ch) == Character.UPPERCASE_LETTER) {
                // 영어
                if(preIsAlphabet != null && !preIsAlphabet ) {
                    // For "abc 가나" the first piece is "abc " with true, because the space joins
                    // the run before it, and the recursion adds "가나" with false.
                    ttsStringList.offer(new TTSData(sb.toString(), preIsAlphabet));
                    splitString(str.substring(i, str.length()));
                    return;
                }else {
                    sb.append(ch);
                    preIsAlphabet = true;
                }
            }else if(Character.getType(ch) == Character.OTHER_LETTER){
                // 한글 등 대소문자가 없는 문자
                if(preIsAlphabet != null && preIsAlphabet ) {
                    ttsStringList.offer(new TTSData(sb.toString(), preIsAlphabet));
                    splitString(str.substring(i, str.length()));
                    return;
                }else {
                    sb.append(ch);
                    preIsAlphabet = false;
                }
            }else {
                // Digits, spaces and punctuation join the current run, and text before any letter
                // joins the first run.
                sb.append(ch);
            }
        }
        // Text with no letters at all, such as "123", becomes one piece flagged as not English.
        if(preIsAlphabet==null) {
            preIsAlphabet = false;
        }
        ttsStringList.offer(new TTSData(sb.toString(), preIsAlphabet));
    }
}
