/*
 * Builds a horizontal control bar for reading the document aloud, with stop, pause, play, previous
 * paragraph, next paragraph, speech settings and skip buttons. Each button forwards its click to
 * the PDFView or its reading service. initFor must be called to fill the bar, and calling it again
 * clears and rebuilds the row.
 */
package udk.android.reader.view.pdf.menu.bottomtoolbar;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import udk.android.reader.res.DrawingResourceService;
import udk.android.reader.view.pdf.PDFView;
import udk.android.util.LogUtil;

public class PDFReadingToolbar extends BottomToolbar {
    public PDFReadingToolbar(Context context) {
        super(context);
    }

    public PDFReadingToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Rebuilds the row from scratch. Buttons are square at the standard icon size and are
     * separated by empty spacer views one padding unit square, so the seven buttons get six
     * spacers.
     */
    public void initFor(final PDFView pdfView) {
        final Context context = getContext();

        DrawingResourceService drawingResourceService = DrawingResourceService.getInstance();

        int padding = drawingResourceService.getSizePxDefaultPadding(context);
        int iconSize = drawingResourceService.getSizePxIcon(context);

        removeAllViews();

        Paint paintForBackground = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintForBackground.setColor(0x88FFFFFF);

        Paint paintForIcon = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintForIcon.setColor(0xFFFFFFFF);
        paintForIcon.setTextSize(padding * 1.5f);

        Paint paintForIconShadow = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintForIconShadow.setColor(0xFF000000);
        setPadding(padding, padding, padding, padding);
        setOrientation(LinearLayout.HORIZONTAL);

        LayoutParams layoutParams;

        View stopButton = drawingResourceService.getIconForMediaStop(context);
        stopButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pdfView.endReading();
            }
        });
        layoutParams = new LayoutParams(iconSize, iconSize);
        addView(stopButton, layoutParams);

        addView(new View(context), new LayoutParams(padding, padding));

        View pauseButton = drawingResourceService.getIconForMediaPause(context);
        pauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pdfView.pauseReading();
            }
        });
        layoutParams = new LayoutParams(iconSize, iconSize);
        addView(pauseButton, layoutParams);

        addView(new View(context), new LayoutParams(padding, padding));

        View playButton = drawingResourceService.getIconForMediaPlay(context);
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pdfView.resumeReading();
            }
        });
        layoutParams = new LayoutParams(iconSize, iconSize);
        addView(playButton, layoutParams);

        addView(new View(context), new LayoutParams(padding, padding));

        // The fast backward and fast forward icons are reused here to step by paragraph instead of
        // seeking through time.
        View prevButton = drawingResourceService.getIconForMediaFastBackward(context);
        prevButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pdfView.readPrevParagraph();
            }
        });
        layoutParams = new LayoutParams(iconSize, iconSize);
        addView(prevButton, layoutParams);

        addView(new View(context), new LayoutParams(padding, padding));

        View nextButton = drawingResourceService.getIconForMediaFastForward(context);
        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pdfView.readNextParagraph();
            }
        });
        layoutParams = new LayoutParams(iconSize, iconSize);
        addView(nextButton, layoutParams);

        addView(new View(context), new LayoutParams(padding, padding));

        View settingButton = drawingResourceService.getIconForMediaSetting(context);
        settingButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Reading is paused before the system text-to-speech settings screen is opened
                    // by its action string. If the reading service call or the activity launch
                    // throws, the error is logged and the bar stays as it was.
                    pdfView.getReadingService().pauseReading();

                    Intent settingIntent = new Intent("com.android.settings.TTS_SETTINGS");
                    context.startActivity(settingIntent);
                } catch (Exception e) {
                    LogUtil.e(e);
                }
            }
        });
        layoutParams = new LayoutParams(iconSize, iconSize);
        addView(settingButton, layoutParams);

        addView(new View(context), new LayoutParams(padding, padding));

        // The skip icon calls the reading service's uiRegistExceptions. Any exception from it is
        // logged instead of being passed out of the click handler.
        final View nextRegionButton = drawingResourceService.getIconForMediaPlaySkip(context);
        nextRegionButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    pdfView.getReadingService().uiRegistExceptions();
                } catch (Exception e) {
                    LogUtil.e(e);
                }
            }
        });
        layoutParams = new LayoutParams(iconSize, iconSize);
        addView(nextRegionButton, layoutParams);
    }

    /**
     * Returning true claims every touch that reaches the bar itself, including its spacers and
     * padding, so those events stop here and do not pass to views behind it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }
}
