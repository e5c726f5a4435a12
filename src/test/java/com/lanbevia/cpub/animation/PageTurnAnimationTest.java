/*
 * Drives BDBAnimationImageView through whole page turns off screen. Two solid-colour pages go into
 * the view's bitmap manager, a manual scroll starts at one edge, and an animated scroll heads for
 * the other edge. Each draw call onto a fixed 200×300 bitmap moves the turn on one frame. Pixels
 * sampled near the edges show which page lies where, and a listener counter records when the
 * animation ends. Native graphics mode makes the draws really paint pixels.
 */
package com.lanbevia.cpub.animation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.lanbevia.cpub.controller.BDBBitmapManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Page turns of app B's CPUB viewer: the old page in slot 0, the new one in slot 1, a manual start
 * at the edge and an animated run to the other edge, drawn frame by frame.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PageTurnAnimationTest {
    /**
     * The pages and the screen share this size, so sampled coordinates mean the same spot on each.
     */
    private static final int W = 200, H = 300;
    private BDBAnimationImageView view;
    /**
     * Starts at 0 in each test, because JUnit builds a new instance for every test method.
     */
    private int ended;
    private final Bitmap screen = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new BDBAnimationImageView(activity);
        // Counts end callbacks; each test expects exactly one per turn.
        view.setAnimationListener(() -> ended++);
        // The size is set directly because the view is never laid out in a window.
        view.setViewWidth(W);
        view.setViewHeight(H);
    }

    private static Bitmap page(int color) {
        Bitmap b = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    private void turn(BDBAnimationImageView.AnimationType type, boolean forward) {
        view.setAnimationType(type);
        BDBBitmapManager bitmaps = view.getBitmapManager();
        bitmaps.setDPI(160);
        // Red is the current page in slot 0 and blue the page being turned to in slot 1.
        bitmaps.setBitmap(page(Color.RED), 0);
        bitmaps.setBitmap(page(Color.BLUE), 1);
        if (forward) {
            // A forward turn starts at the bottom-right corner and runs left. For curl it runs
            // along the bottom edge to (0, H); for slide it ends at y 0.
            view.startManualScrolling(W, H, BDBAnimationImageView.Direction.rightToLeft);
            view.startAnimatedScrolling(0, type == BDBAnimationImageView.AnimationType.curl ? H : 0, 5);
        } else {
            // A backward turn starts at the bottom-left corner and runs to the right edge.
            view.startManualScrolling(0, H, BDBAnimationImageView.Direction.leftToRight);
            view.startAnimatedScrolling(W, H, 5);
        }
    }

    /** draws frames until the turn has gone about halfway */
    private void drawUntilHalfway() {
        // Four frames are taken to bring the turn to about halfway, and the halfway assertions
        // depend on this count.
        for (int i = 0; i < 4; i++) {
            view.draw(new Canvas(screen));
        }
    }

    private void drawToEnd() {
        // Stops as soon as the end callback fires; the 50-frame cap stops a stalled animation from
        // looping forever.
        for (int i = 0; i < 50 && ended == 0; i++) {
            view.draw(new Canvas(screen));
        }
    }

    @Test
    public void slideMovesTheOldPageOutAndTheNewOneIn() {
        turn(BDBAnimationImageView.AnimationType.slide, true);
        drawUntilHalfway();
        // Halfway through a forward slide, red still covers the left edge while blue has come in
        // on the right.
        assertEquals(Color.RED, screen.getPixel(2, H / 2));
        assertEquals(Color.BLUE, screen.getPixel(W - 2, H / 2));
        assertEquals(0, ended);

        drawToEnd();
        assertEquals(1, ended);
        // One more frame after the end must show only the new page.
        view.draw(new Canvas(screen));
        assertEquals(Color.BLUE, screen.getPixel(2, H / 2));
        assertEquals(Color.BLUE, screen.getPixel(W - 2, H / 2));
    }

    @Test
    public void slideBackBringsThePreviousPageInFromTheLeft() {
        turn(BDBAnimationImageView.AnimationType.slide, false);
        drawUntilHalfway();
        // Going back, blue enters from the left and red stays on the right.
        assertEquals(Color.BLUE, screen.getPixel(2, H / 2));
        assertEquals(Color.RED, screen.getPixel(W - 2, H / 2));
    }

    @Test
    public void curlLiftsTheCornerAndShowsTheNewPageBeneath() {
        turn(BDBAnimationImageView.AnimationType.curl, true);
        drawUntilHalfway();
        // the lifted corner uncovers the new page; the far side of the old page stays
        assertEquals(Color.BLUE, screen.getPixel(W - 2, H - 2));
        assertEquals(Color.RED, screen.getPixel(2, 2));
        // the folded part lies on the old page as a pale back
        int back = screen.getPixel(W * 3 / 10, H - 20);
        // Pure red and pure blue both have a green of 0, so a green above 100 shows that neither
        // page's face is drawn at this spot.
        assertTrue(Color.green(back) > 100);
        assertFalse(back == Color.RED);

        drawToEnd();
        assertEquals(1, ended);
        view.draw(new Canvas(screen));
        // The top-left corner, still red at halfway, is blue once the curl has ended.
        assertEquals(Color.BLUE, screen.getPixel(2, 2));
    }
}
