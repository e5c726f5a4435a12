/*
 * Draws a centred row of page dots and keeps the current index inside the page count. setPageSize
 * pulls the index down when the count shrinks, while setPageIndex ignores out-of-range values;
 * both redraw the view.
 */
package com.soltetor.viewer.view.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Page dots under the book pager: one dot per page, the current one filled.
 */
public class BookViewPageIndicator extends View implements IBookViewPageIndicator {

	private int pageSize;
	private int pageIndex;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public BookViewPageIndicator(Context context) {
		super(context);
	}

	public BookViewPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public int getPageSize() {
		return pageSize;
	}

	@Override
	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
		if (pageIndex >= pageSize) {
			// Example: with index 4, setting the size to 3 makes the index 2; a size of 0 gives
			// index 0.
			pageIndex = Math.max(0, pageSize - 1);
		}
		invalidate();
	}

	@Override
	public int getCurrentPageIndex() {
		return pageIndex;
	}

	@Override
	public void setPageIndex(int pageIndex) {
		if (pageIndex >= 0 && pageIndex < pageSize) {
			this.pageIndex = pageIndex;
			invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// A single page or none draws nothing.
		if (pageSize <= 1) {
			return;
		}
		// Dot size follows the view height: a 16 px tall view gives radius 4 and 16 px between
		// centres, and the first centre sits half the leftover width in from the left.
		float radius = getHeight() / 4f;
		float gap = radius * 4;
		float start = (getWidth() - gap * (pageSize - 1)) / 2f;
		for (int i = 0; i < pageSize; i++) {
			paint.setStyle(i == pageIndex ? Paint.Style.FILL : Paint.Style.STROKE);
			paint.setColor(i == pageIndex ? 0xFF3B4A6B : 0xFF9E9E9E);
			canvas.drawCircle(start + gap * i, getHeight() / 2f, radius, paint);
		}
	}
}
