/*
 * Builds a vertical media control panel for a MediaPlayView: a tappable title, a seek bar, and a
 * row of buttons for seeking back, play, pause, stop, seeking forward, repeat on and off, and an
 * optional fullscreen button. initFor must run before the panel is used, because it creates every
 * child view and registers this toolbar as the player's listener. Button clicks call straight into
 * MediaPlayView, and the player reports back through the Listener callbacks. onActivated sizes the
 * seek bar and starts a progress poller, and onPlayStateChanged swaps which paired buttons are
 * visible.
 */
package udk.android.reader.view.pdf.menu.bottomtoolbar;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import udk.android.reader.res.DrawingResourceService;
import udk.android.reader.view.pdf.PDFView;
import udk.android.util.LogUtil;
import udk.android.util.ThreadUtil;
import udk.android.widget.media.MediaPlayView;

public class MediaControlToolbar extends BottomToolbar implements MediaPlayView.Listener {
    private TextView titleText;
    private SeekBar seekBar;

    /**
     * Play and pause share one slot in the row: only one of them is visible, chosen from the
     * player's playing state.
     */
    private View playButton;
    private View pauseButton;
    private View stopButton;

    /**
     * These buttons work as a pair like play and pause: the "on" button shows while repeat is off,
     * and the "off" button shows while it is on.
     */
    private View repeatOnButton;
    private View repeatOffButton;

    private View fastForwardButton;
    private View fastBackwardButton;

    private View fullscreenButton;

    public MediaControlToolbar(Context context) {
        super(context);
    }

    /**
     * Rebuilds the whole panel for one media item on the given page, and can be called again
     * because it first clears any previous children. fullscreenEnable decides whether a fullscreen
     * button is added at the end of the row.
     */
    public void initFor(final PDFView pdfView, final MediaPlayView mediaPlayView, String title, final int page, boolean fullscreenEnable, int currentPosition) {
        final Context context = getContext();
        mediaPlayView.addListener(this);

        removeAllViews();
        setGravity(Gravity.CENTER_HORIZONTAL);

        DrawingResourceService drawingResourceService = DrawingResourceService.getInstance();

        int padding = drawingResourceService.getSizePxDefaultPadding(context);
        int iconSize = drawingResourceService.getSizePxIcon(context);
        this.setPadding(padding, padding, padding, padding);

        LayoutParams layoutParams;

        this.setOrientation(LinearLayout.VERTICAL);

        titleText = new TextView(context);
        // Page number and title are joined directly, so page 3 with the title "intro" shows "3page
        // - intro"; a tap jumps the PDF view to that page.
        titleText.setText(page + "page - " + title);
        titleText.setPadding(padding * 2, 0, padding * 2, 0);
        this.titleText.setEllipsize(TextUtils.TruncateAt.END);
        this.titleText.setSingleLine();
        titleText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pdfView.page(page);
            }
        });

        layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.addView(titleText, layoutParams);

        this.seekBar = new SeekBar(context);
        this.seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user seek the player. Progress set by the polling thread in
                // onActivated also fires this callback, and without the check it would seek the
                // media onto its own position.
                if (fromUser) {
                    mediaPlayView.seekTo(progress);
                }
            }
        });
        seekBar.setThumb(drawingResourceService.createGetDrawableForForSeekBarThumb(context));

        // The tinting assumes the platform progress drawable is a LayerDrawable with progress and
        // secondary progress layers. If it is not, the cast or lookup throws, the error is logged,
        // and the seek bar keeps its default colours.
        try {
            Drawable all = seekBar.getProgressDrawable();
            ((LayerDrawable) all).findDrawableByLayerId(android.R.id.progress).setColorFilter(-1425918, PorterDuff.Mode.SRC_IN);
            ((LayerDrawable) all).findDrawableByLayerId(android.R.id.secondaryProgress).setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        } catch (Throwable e) {
            LogUtil.e(e);
        }

        layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.addView(seekBar, layoutParams);

        LinearLayout mediaControlLayout = new LinearLayout(context);
        mediaControlLayout.setPadding(padding * 2, 0, padding * 2, 0);
        mediaControlLayout.setOrientation(LinearLayout.HORIZONTAL);
        layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.addView(mediaControlLayout, layoutParams);

        fastBackwardButton = drawingResourceService.getIconForMediaFastBackward(context);
        fastBackwardButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Seeks back by a tenth of the seek bar range, which onActivated sets to the media
                // duration; a duration of 60000 moves back 6000. Before activation the range is
                // the SeekBar default of 100.
                mediaPlayView.seekBy(0 - (MediaControlToolbar.this.seekBar.getMax() / 10));
            }
        });
        layoutParams = new LayoutParams(iconSize, iconSize);
        mediaControlLayout.addView(fastBackwardButton, layoutParams);

        playButton = drawingResourceService.getIconForMediaPlay(context);
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mediaPlayView.resumeMedia();
            }
        });
        // Starts hidden with pause shown, so the panel assumes playback until onPlayStateChanged
        // reports otherwise.
        playButton.setVisibility(View.GONE);

        layoutParams = new LayoutParams(iconSize, iconSize);
        mediaControlLayout.addView(playButton, layoutParams);

        pauseButton = drawingResourceService.getIconForMediaPause(context);
        pauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mediaPlayView.pauseMedia();
            }
        });
        layoutParams = new LayoutParams(iconSize, iconSize);
        mediaControlLayout.addView(pauseButton, layoutParams);

        stopButton = drawingResourceService.getIconForMediaStop(context);
        stopButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mediaPlayView.uiDeactivateMedia();
            }
        });
        layoutParams = new LayoutParams(iconSize, iconSize);
        mediaControlLayout.addView(stopButton, layoutParams);


        fastForwardButton = drawingResourceService.getIconForMediaFastForward(context);
        fastForwardButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mediaPlayView.seekBy((MediaControlToolbar.this.seekBar.getMax() / 10));
            }
        });
        layoutParams = new LayoutParams(iconSize, iconSize);
        mediaControlLayout.addView(fastForwardButton, layoutParams);


        repeatOnButton = drawingResourceService.getIconForMediaRepeatOn(context);
        // Initial visibility comes from the player's current repeat flag. After a click, both
        // repeat buttons are re-evaluated only in onPlayStateChanged.
        repeatOnButton.setVisibility(mediaPlayView.isRepeat() ? View.GONE : View.VISIBLE);
        repeatOnButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mediaPlayView.setRepeat(true);
            }
        });
        layoutParams = new LayoutParams(iconSize, iconSize);
        mediaControlLayout.addView(repeatOnButton, layoutParams);


        repeatOffButton = drawingResourceService.getIconForMediaRepeatOff(context);
        repeatOffButton.setVisibility(mediaPlayView.isRepeat() ? View.VISIBLE : View.GONE);
        repeatOffButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mediaPlayView.setRepeat(false);
            }
        });
        layoutParams = new LayoutParams(iconSize, iconSize);
        mediaControlLayout.addView(repeatOffButton, layoutParams);


        if (fullscreenEnable) {
            fullscreenButton = drawingResourceService.getIconForMediaFullscreen(context);
            fullscreenButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // If a fullscreen listener is set on the PDF view, it takes over the current
                    // media. Without one, the media URI is handed to any activity that can view
                    // video, and a failure such as no matching activity is only logged.
                    if (pdfView.getOnFullScreenVideoListener() != null) {
                        pdfView.getOnFullScreenVideoListener().onFullScreenVideoStart(mediaPlayView.getCurrentMedia());
                    } else {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(mediaPlayView.getCurrentMedia(), "video/*");
                            context.startActivity(intent);
                        } catch (Exception e) {
                            LogUtil.e(e);
                        }
                    }

                    // Runs in both branches, so the inline player is deactivated once fullscreen
                    // playback has been handed off.
                    mediaPlayView.uiDeactivateMedia();
                }
            });
            layoutParams = new LayoutParams(iconSize, iconSize);
            mediaControlLayout.addView(fullscreenButton, layoutParams);
        }
    }

    @Override
    public void onActivated(final MediaPlayView mediaView) {
        // Matches the seek bar range to the media duration so positions map one to one. Filling
        // the secondary progress makes the whole track show in the white secondary colour.
        this.seekBar.setMax(mediaView.getDuration());
        this.seekBar.setSecondaryProgress(this.seekBar.getMax());

        // Polls the playback position every 300 milliseconds on a new thread and copies it into
        // the seek bar. The loop exits once the player reports it is no longer activated, so each
        // activation starts its own poller.
        new Thread() {
            public void run() {
                while (mediaView.isMediaActivated()) {
                    ThreadUtil.sleepQuietly(300);
                    MediaControlToolbar.this.seekBar.setProgress(mediaView.getCurrentPosition());
                }
            }
        }.start();
    }

    @Override
    public void onDeactivated(MediaPlayView mediaView) {
    }

    @Override
    public void onPlayStateChanged(final MediaPlayView mediaView, boolean playing) {
        // Posting runs the visibility swap on the thread that owns this view, whatever thread
        // delivers the callback. It reads isPlaying and isRepeat when it runs instead of using the
        // playing argument, so it reflects the latest state.
        post(new Runnable() {
            @Override
            public void run() {
                pauseButton.setVisibility(mediaView.isPlaying() ? View.VISIBLE : View.GONE);
                playButton.setVisibility(mediaView.isPlaying() ? View.GONE : View.VISIBLE);
                repeatOnButton.setVisibility(mediaView.isRepeat() ? View.GONE : View.VISIBLE);
                repeatOffButton.setVisibility(mediaView.isRepeat() ? View.VISIBLE : View.GONE);
            }
        });
    }
}
