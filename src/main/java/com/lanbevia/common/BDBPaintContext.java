package com.lanbevia.common;

import android.graphics.Canvas;

/**
 * What a page view paints on: a canvas of the view's size, and the width kept free for a scroll bar.
 */
public class BDBPaintContext {
	private final Canvas mCanvas;
	private final int mWidth;
	private final int mHeight;
	private final int mScrollbarWidth;

	/**
	 * Width and height are the view's; scrollbarWidth is the part of the width kept free for the
	 * scroll bar.
	 */
	public BDBPaintContext(Canvas canvas, int width, int height, int scrollbarWidth) {
		mCanvas = canvas;
		mWidth = width;
		mHeight = height;
		mScrollbarWidth = scrollbarWidth;
	}
}
