/*
 * Mutable state of a page curl: its direction type, step, touch point, and whether the new page's
 * render data is ready.
 */
package udk.android.reader.view.pdf.pagecurl;

import android.graphics.PointF;

/**
 * ページめくり効果の状態。type 1: 次へ, 2: 前へ
 */
public class PageCurlingEvent {
	public int type;
	public int step;
	public PointF touch;
	public boolean newPageRenderDataPrepared;
}
