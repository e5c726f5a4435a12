package com.lanbevia.runaengine.animation;

import android.graphics.Canvas;

/**
 * Canvas of one page bitmap with its size and the scroll offset it is drawn at.
 */
public class BDBPaintContext {
	public final Canvas canvas;
	public final int width;
	public final int height;
	public final int scrollOffset;

	/**
	 * All fields are final, so a change of size or offset needs a new context.
	 */
	public BDBPaintContext(Canvas canvas, int width, int height, int scrollOffset) {
		this.canvas = canvas;
		this.width = width;
		this.height = height;
		this.scrollOffset = scrollOffset;
	}
}
