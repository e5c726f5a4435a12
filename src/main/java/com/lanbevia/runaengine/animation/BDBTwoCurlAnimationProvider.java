package com.lanbevia.runaengine.animation;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * Curl for two pages side by side: the sheet turns about the spine in the middle, so the fold
 * never passes it, and the spine is drawn as a thin shadow.
 */
public class BDBTwoCurlAnimationProvider extends BDBCurlAnimationProvider {
	private final Paint spinePaint = new Paint();

	public BDBTwoCurlAnimationProvider(BDBBitmapManager bitmapManager, onAnimationEndListener listener) {
		super(bitmapManager, listener);
		spinePaint.setColor(Color.argb(90, 0, 0, 0));
	}

	/** The fold moves over one half only: from the outer edge to the spine. */
	@Override
	protected int foldX() {
		int half = width / 2;
		// The fold moves half as far as the finger, so a full-width drag brings it from the edge
		// to the spine: width 1000 with travel 1000 gives 500.
		int travelled = Math.abs(endX - startX);
		int fold = direction == BDBAnimationView.Direction.leftToRight ? travelled / 2 : width - travelled / 2;
		return direction == BDBAnimationView.Direction.leftToRight ? Math.min(fold, half) : Math.max(fold, half);
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		// Drawn after the curl so the spine shadow stays on top; it is 2 px wide around the
		// middle.
		canvas.drawRect(width / 2 - 1, 0, width / 2 + 1, height, spinePaint);
	}
}
