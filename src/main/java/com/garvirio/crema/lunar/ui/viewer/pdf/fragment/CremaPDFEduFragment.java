/*
 * Controls the audio of the PDF viewer's current media, with a player view injected into the host
 * activity's audio container. onCreateView registers a receiver and an audio-focus listener that
 * pause playback, builds the play, skip, repeat and seek controls, and starts a thread that polls
 * the playback position about every 500 ms. The PDFView's media callbacks (activate, deactivate,
 * play state, continuous completion) all go through setPlayButtonState, which pops this fragment
 * once no media is active. Seek positions are in milliseconds, the same unit as getMediaDuration.
 * onDestroyView undoes the registration, stops media and removes the injected views.
 */
package com.garvirio.crema.lunar.ui.viewer.pdf.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garvirio.crema.lunar.common.CremaFragment;
import com.quavolio.ebook.fourth.R;

import java.util.concurrent.TimeUnit;

import udk.android.reader.view.pdf.PDFView;
import udk.android.util.ThreadUtil;

public class CremaPDFEduFragment extends CremaFragment implements View.OnClickListener, PDFView.MediaPlayStateListener,
        SeekBar.OnSeekBarChangeListener, AudioManager.OnAudioFocusChangeListener {
    // widget
    private Button btnClose;
    private Button btnPlayAudio;

    private ImageView ivAudioPre;
    private ImageView ivAudioPlay;
    private ImageView ivAudioNext;

    private ImageView ivContinousPlay;
    private StateImageView ivAudioRepeat;

    private SeekBar sbAudioTime;
    private TextView tvAudioCurrentTime;
    private TextView tvAudioTotalTime;

    private FrameLayout flAudioPlayer;

    /**
     * Stores the flag from the last onActivate; it is only logged.
     */
    public boolean fromUserTouch;

    /**
     * Repeat loop bounds in milliseconds; -1 means unset. The polling thread acts only when
     * endPosition is set.
     */
    private int startPosition;
    private int endPosition;

    private boolean isActive;
    private AudioManager audioManager;
    private PDFView pdfViewer;

    /**
     * Pauses playback for any broadcast matching the filter, whether a phone-state change or audio
     * becoming noisy, such as headphones being unplugged.
     */
    private BroadcastReceiver AudioBR = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            pdfViewer.mediaPause();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.PHONE_STATE");
        intentFilter.addAction("android.media.AUDIO_BECOMING_NOISY");
        // The receiver is registered on the activity each time the view is created, and
        // unregistered in onDestroyView.
        getActivity().registerReceiver(AudioBR, intentFilter);

        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        // Focus is requested here and again whenever playback is seen playing in
        // setPlayButtonState; this fragment is the listener that pauses on loss.
        audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

        pdfViewer = (PDFView) getActivity().findViewById(R.id.pdf_viewer);

        View root = inflater.inflate(R.layout.fragment_crema_pdfedu, container, false);
        btnClose = (Button) root.findViewById(R.id.btn_close);
        btnClose.setOnClickListener(this);

        ivContinousPlay = (ImageView) getActivity().findViewById(R.id.iv_continous_play);
        flAudioPlayer = (FrameLayout) getActivity().findViewById(R.id.fl_audio_player);
        // Passing flAudioPlayer as the root attaches the inflated player to the activity's
        // container, which is why onDestroyView must clear it.
        View audioPlayer = inflater.inflate(R.layout.popupwindow_pdf_audio_play, flAudioPlayer);

        sbAudioTime = (SeekBar) audioPlayer.findViewById(R.id.sb_audio_time);
        sbAudioTime.setOnSeekBarChangeListener(this);

        tvAudioCurrentTime = (TextView) audioPlayer.findViewById(R.id.tv_audio_current_time);
        tvAudioTotalTime = (TextView) audioPlayer.findViewById(R.id.tv_audio_total_time);

        ivAudioRepeat = (StateImageView) audioPlayer.findViewById(R.id.iv_audio_repeat);
        ivAudioRepeat.setImageList(R.array.autio_repeat_image);
        ivAudioRepeat.setState(0);
        ivAudioRepeat.setOnClickListener(this);

        ivAudioPre = (ImageView) audioPlayer.findViewById(R.id.iv_audio_pre);
        ivAudioPre.setOnClickListener(this);

        ivAudioPlay = (ImageView) audioPlayer.findViewById(R.id.iv_audio_play);
        ivAudioPlay.setOnClickListener(this);

        ivAudioNext = (ImageView) audioPlayer.findViewById(R.id.iv_audio_next);
        ivAudioNext.setOnClickListener(this);

        btnPlayAudio = (Button) getActivity().findViewById(R.id.btn_play_audio);

        // Each new view starts with no repeat range, matching the repeat icon reset to state 0
        // above.
        startPosition = -1;
        endPosition = -1;
        // If no media is active yet, this call pops the fragment right away.
        setPlayButtonState();

        setAudioTime();

        pdfViewer.setContinuousAudioPlayCompleted(new Runnable() {
            @Override
            public void run() {
                Log.i("yes24", "continuous completed");
                setPlayButtonState();
            }
        });

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener returns false, so touches on this fragment's root are not consumed here.
        getView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().unregisterReceiver(AudioBR);
        ivContinousPlay.setEnabled(true);

        if (pdfViewer != null) {
            if (pdfViewer.isMediaActivated()) {
                pdfViewer.mediaStop();
            }
        }

        // Removes the player inflated into the activity's container; otherwise the next
        // onCreateView would add a second copy.
        flAudioPlayer.removeAllViews();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // 닫기 버튼
        if (id == R.id.btn_close) {
            popBackStack();
        } else if (id == R.id.iv_audio_play) {
            // Toggles between playing and paused; when media is in neither state the click does
            // nothing.
            if (pdfViewer.isMediaActivatedAsPlaying()) {
                pdfViewer.mediaPause();
            } else if (pdfViewer.isMediaActivatedAsPausing()) {
                pdfViewer.mediaResume();
            }
        } else if (id == R.id.iv_audio_pre) {
            // Skips back 5 seconds, clamped at 0: progress 3200 gives -1800, which becomes 0.
            int pos = sbAudioTime.getProgress() - 5000;
            if (pos < 0)
                pos = 0;
            pdfViewer.mediaSeekTo(pos);
        } else if (id == R.id.iv_audio_next) {
            int pos = sbAudioTime.getProgress() + 5000;
            // Skips forward 5 seconds, clamped to the last millisecond: with a duration of 60000
            // and progress 57000, 62000 becomes 59999.
            if (pos >= pdfViewer.getMediaDuration())
                pos = pdfViewer.getMediaDuration() - 1;
            pdfViewer.mediaSeekTo(pos);
        } else if (id == R.id.iv_audio_repeat) {

            // start, end 값이 둘다 있으면 repeat 지정값 해제
            // start, end 값중에 하나만 없으면 현재값 저장
            ivAudioRepeat.setState(ivAudioRepeat.getState() + 1);
            // Repeat states: 0 clears both bounds and the marked range, 1 records the start at the
            // current position, 2 records the end and marks the range on the seek bar as secondary
            // progress.
            switch (ivAudioRepeat.getState()) {
                case 0:
                    startPosition = -1;
                    endPosition = -1;
                    sbAudioTime.setSecondaryProgress(0);
                    break;
                case 1:
                    startPosition = sbAudioTime.getProgress();
                    break;
                case 2:
                    endPosition = sbAudioTime.getProgress();
                    sbAudioTime.setSecondaryProgress(sbAudioTime.getProgress());
                    break;
            }
        }
    }

    private void playAudioPage(int page) {
        if (pdfViewer.isDoublePageViewing()) {
            // In double-page viewing, audio starts from the left page of the spread, computed from
            // the viewer's current page instead of the argument: page 4 gives ceil(2)*2-1 = 3,
            // page 5 gives ceil(2.5)*2-1 = 5.
            int leftPage = (int) (Math.ceil(((double) pdfViewer.getPage() / (double) 2)) * 2) - 1;
            pdfViewer.playFirstAudioFromPage(leftPage);
        } else {
            pdfViewer.playFirstAudioFromPage(page);
        }
    }

    public void changePage() {
        Log.i("yes24", "changepage page = " + pdfViewer.getPage());
        if (isActive) {
        }

    }

    @Override
    public void onActivate(boolean fromUser) {
        isActive = true;
        fromUserTouch = fromUser;
        setPlayButtonState();
        // Refreshes the seek range and total time whenever media becomes active, since the
        // duration may differ from the one read in onCreateView.
        sbAudioTime.setMax(pdfViewer.getMediaDuration());

        // Formats milliseconds as hh:mm:ss with hours mod 24: 3723000 ms gives 1 h, 62 % 60 = 2
        // min and 3723 % 60 = 3 s, so "01:02:03".
        tvAudioTotalTime.setText(String.format(
                "%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(pdfViewer.getMediaDuration())
                        % 24L,
                TimeUnit.MILLISECONDS.toMinutes(pdfViewer.getMediaDuration())
                        % 60L,
                TimeUnit.MILLISECONDS.toSeconds(pdfViewer.getMediaDuration())
                        % 60L));

    }

    @Override
    public void onDeactivate() {
        Log.i("yes24", "fromUserTouch=" + fromUserTouch);
        isActive = false;
        // In continuous play mode the button state is left to the completion callback set in
        // onCreateView.
        if (!pdfViewer.isContinuousAudioPlayMode())
            setPlayButtonState();
    }

    @Override
    public void onPlayStateChanged() {
        setPlayButtonState();
    }

    private void setAudioTime() {
        // Sets the seek range and total time once, then starts the position-polling thread.
        sbAudioTime.setMax(pdfViewer.getMediaDuration());

        tvAudioTotalTime.setText(String.format(
                "%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(pdfViewer.getMediaDuration())
                        % 24L,
                TimeUnit.MILLISECONDS.toMinutes(pdfViewer.getMediaDuration())
                        % 60L,
                TimeUnit.MILLISECONDS.toSeconds(pdfViewer.getMediaDuration())
                        % 60L));

        // cuurent time 설정
        new Thread() {
            @Override
            public void run() {
                // Polls about every 500 ms while the fragment is visible (checked after each
                // pass: started from onCreateView, the view is not shown yet). The loop seeks
                // back to the start once playback passes the repeat end.
                do {
                    // Each pass sleeps first, so the first update comes about 500 ms after start.
                    ThreadUtil.sleepQuietly(500);

                    // Repeat loop: once playback passes endPosition it jumps back to
                    // startPosition. With start 10000 and end 20000, a position of 20400 seeks to
                    // 10000.
                    if (endPosition > -1 && pdfViewer.getMediaCurrentPosition() > endPosition) {
                        pdfViewer.mediaSeekTo(startPosition);
                    }

                    // getActivity() is null after the fragment detaches, so that UI update is
                    // skipped; the loop ends when isVisible() turns false.
                    if (getActivity() != null)
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                sbAudioTime.setProgress(pdfViewer.getMediaCurrentPosition());
                                tvAudioCurrentTime.setText(String.format(
                                        "%02d:%02d:%02d",
                                        TimeUnit.MILLISECONDS.toHours(pdfViewer.getMediaCurrentPosition())
                                                % 24L,
                                        TimeUnit.MILLISECONDS.toMinutes(pdfViewer.getMediaCurrentPosition())
                                                % 60L,
                                        TimeUnit.MILLISECONDS.toSeconds(pdfViewer.getMediaCurrentPosition())
                                                % 60L));
                            }
                        });
                } while (isVisible());
            }
        }.start();

    }

    // 오디오 플레이 재생 정지 상태 표현
    private void setPlayButtonState() {
        // Reflects the media state on both the in-fragment play icon and the activity's play
        // button.
        if (pdfViewer.isMediaActivatedAsPlaying()) {
            ivAudioPlay.setSelected(true);
            btnPlayAudio.setSelected(true);
            audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN);

        } else if (pdfViewer.isMediaActivatedAsPausing()) {
            ivAudioPlay.setSelected(false);
            btnPlayAudio.setSelected(false);
        } else {
            btnPlayAudio.setSelected(false);
            // With no active media the player has nothing to control, so the fragment removes
            // itself.
            popBackStack();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (seekBar.getId() == R.id.sb_audio_time) {
            // Only user drags seek; the polling thread's setProgress also fires this callback with
            // fromUser false, and seeking then would loop.
            if (fromUser)
                pdfViewer.mediaSeekTo(progress);
        }

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (seekBar.getId() == R.id.sb_audio_time) {
            // Swaps the thumb drawable while the user drags; onStopTrackingTouch restores it.
            seekBar.setThumb(getResources().getDrawable(R.drawable.slider_max));
        }

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (seekBar.getId() == R.id.sb_audio_time) {
            seekBar.setThumb(getResources().getDrawable(R.drawable.slider_min));
        }

    }

    // pause playback when audio focus is lost
    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            // -1 is AudioManager.AUDIOFOCUS_LOSS; transient losses (-2 and -3) and focus gain are
            // ignored.
            case -1: {
                pdfViewer.mediaPause();
                break;
            }

        }
    }
}
