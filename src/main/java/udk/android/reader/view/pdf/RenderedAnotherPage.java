/*
 * Immutable record of a page number, its on-screen bounds, and which side of the current page it
 * sits on. Renderer draws each such page into its bounds.
 */
package udk.android.reader.view.pdf;

import android.graphics.RectF;

/**
 * 連続スクロールで今のページの周りに見えるページと、その表示位置
 */
public class RenderedAnotherPage {

	public static enum DirectionForCurrentPage {
		Top, Bottom, Left, Right
	}

	private int page;
	private RectF pageBounds;
	private DirectionForCurrentPage direction;

	/** directionがnullなら今のページ自身 */
	public RenderedAnotherPage(int page, RectF pageBounds, DirectionForCurrentPage direction) {
		this.page = page;
		this.pageBounds = pageBounds;
		this.direction = direction;
	}

	public int getPage() {
		return page;
	}

	public RectF getPageBounds() {
		return pageBounds;
	}

	public DirectionForCurrentPage getDirection() {
		return direction;
	}
}
