/*
 * Drives BDBAnimationView under Robolectric's native graphics mode and checks a page turn through
 * the pixels it draws. Each test puts a solid red page in bitmap slot 0 and a solid blue page in
 * slot 1. It starts a manual right-to-left scroll at the bottom-right corner and then the animated
 * scroll toward the left edge. The curl test then draws frame after frame into an off-screen
 * bitmap, and the no-animation test draws once. A listener counter shows when the turn has ended,
 * and pixels sampled at the left and right edges show which page is on screen.
 */
package com.lanbevia.runaengine.animation;

import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The curl turn the EPUB view starts for the next page: slot 0 the page left, slot 1 the next. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CurlAnimationTest {
	private static final int W = 200, H = 300;
	/**
	 * Counts listener calls. JUnit builds a new test instance for each test method, so this is
	 * zero at the start of each test.
	 */
	private int ended;

	/**
	 * A full-size ARGB page filled with one colour, so a single sampled pixel tells which slot was
	 * drawn.
	 */
	private static Bitmap page(int color) {
		Bitmap b = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		return b;
	}

	@Test
	public void curlTurnsToNextPageAndReportsTheEnd() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		BDBAnimationView view = new BDBAnimationView(activity);
		view.setAnimationListener(() -> ended++);
		view.setAnimationType(BDBAnimationView.AnimationType.curl);
		view.setViewWidth(W);
		view.setViewHeight(H);
		view.getBitmapManager().setSize(W, H);
		view.getBitmapManager().setBitmap(page(Color.RED), 0);
		view.getBitmapManager().setBitmap(page(Color.BLUE), 1);

		// The turn starts from the corner (W, H), and the animated scroll then runs to x = 0 at
		// the same height.
		view.startManualScrolling(W, H, BDBAnimationView.Direction.rightToLeft);
		view.startAnimatedScrolling(0, H, 7);

		Bitmap screen = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(screen);
		boolean sawBothPages = false;
		// At most 50 frames. The loop stops as soon as the listener fires, so a turn that never
		// ends fails the ended assertion and does not spin forever.
		for (int frame = 0; frame < 50 && ended == 0; frame++) {
			view.draw(canvas);
			// A frame in mid-curl still shows red at the left edge (x = 2) and blue near the right
			// edge (x = W - 2). The |= keeps the result of any one such frame.
			sawBothPages |= screen.getPixel(2, H / 2) == Color.RED && screen.getPixel(W - 2, H / 2) == Color.BLUE;
		}
		assertTrue(sawBothPages);
		assertEquals(1, ended);
		// One more draw after the turn has ended shows the blue next page at the left edge too.
		view.draw(canvas);
		assertEquals(Color.BLUE, screen.getPixel(2, H / 2));
	}

	@Test
	public void withNoAnimationTheTurnEndsAtOnceOnTheNextPage() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		BDBAnimationView view = new BDBAnimationView(activity);
		view.setAnimationListener(() -> ended++);
		view.setAnimationType(BDBAnimationView.AnimationType.none);
		view.setViewWidth(W);
		view.setViewHeight(H);
		view.getBitmapManager().setBitmap(page(Color.RED), 0);
		view.getBitmapManager().setBitmap(page(Color.BLUE), 1);

		view.startManualScrolling(W, H, BDBAnimationView.Direction.rightToLeft);
		view.startAnimatedScrolling(0, H, 7);

		// With no animation, the listener fires inside startAnimatedScrolling itself, before any
		// frame is drawn.
		assertEquals(1, ended);
		Bitmap screen = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(screen));
		assertEquals(Color.BLUE, screen.getPixel(2, H / 2));
	}
}
