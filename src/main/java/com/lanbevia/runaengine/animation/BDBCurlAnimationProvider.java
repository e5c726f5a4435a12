/*
 * Draws a flat page curl from the inherited start, end, size and direction fields. The fold is the
 * turn point, clamped to the view. Each side of it shows its own page through the same source and
 * destination rectangle, so the bitmaps are never scaled. A shaded strip, its width half the
 * distance between start and fold, stands for the paper's back.
 */
package com.lanbevia.runaengine.animation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;

/**
 * Page curl across the whole view: the fold line follows the turn point, the page being turned
 * shows on one side of it, the page underneath on the other, and the back of the turned part is
 * drawn as a shaded strip beside the fold.
 */
public class BDBCurlAnimationProvider extends BDBAnimationProvider {
	private final Paint paint = new Paint();
	private final Paint shadowPaint = new Paint();

	public BDBCurlAnimationProvider(BDBBitmapManager bitmapManager, onAnimationEndListener listener) {
		super(bitmapManager, listener);
	}

	/** x of the fold: it follows the turn point. */
	protected int foldX() {
		return endX;
	}

	@Override
	public void draw(Canvas canvas) {
		// Clamping keeps a finger dragged past either edge from producing negative or oversized
		// rectangles.
		int fold = Math.max(0, Math.min(width, foldX()));
		if (direction == BDBAnimationView.Direction.leftToRight) {
			// Backward turn: the page brought in (slot 2) covers the left part up to the fold.
			drawPart(canvas, bitmapManager.getBitmap(0), fold, width);
			drawPart(canvas, bitmapManager.getBitmap(2), 0, fold);
			// Backward turn: with startX 100 and the fold at 300, the back strip covers 300 to
			// 400.
			drawBack(canvas, fold, Math.min(width, fold + (fold - Math.min(startX, width)) / 2));
		}
		else {
			// Forward turn: the page being left (slot 0) keeps the part left of the fold.
			drawPart(canvas, bitmapManager.getBitmap(1), fold, width);
			drawPart(canvas, bitmapManager.getBitmap(0), 0, fold);
			// Forward turn: with startX 700 and the fold at 500, the back strip covers 400 to 500.
			drawBack(canvas, Math.max(0, fold - (Math.min(startX, width) - fold) / 2), fold);
		}
	}

	private void drawPart(Canvas canvas, Bitmap bitmap, int left, int right) {
		if (bitmap != null && right > left) {
			Rect part = new Rect(left, 0, right, height);
			canvas.drawBitmap(bitmap, part, part, paint);
		}
	}

	/** The back of the turned paper: a strip with a shadow that darkens toward the fold. */
	private void drawBack(Canvas canvas, int left, int right) {
		// An empty or inverted strip, as when the fold sits at the start point, draws nothing.
		if (right <= left) {
			return;
		}
		// A new gradient spans exactly this strip on every call, because its ends move with the
		// fold.
		shadowPaint.setShader(new LinearGradient(left, 0, right, 0, Color.argb(40, 0, 0, 0), Color.argb(120, 0, 0, 0), Shader.TileMode.CLAMP));
		canvas.drawRect(left, 0, right, height, shadowPaint);
	}
}
