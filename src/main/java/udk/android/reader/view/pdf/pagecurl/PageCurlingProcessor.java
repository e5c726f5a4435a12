/*
 * Contract for a page curl effect: activation with an offset, confirming the start with a touch,
 * drawing through the Renderer, access to its event, a single listener, and starting a fold in
 * either direction.
 */
package udk.android.reader.view.pdf.pagecurl;

import android.graphics.Canvas;
import android.graphics.PointF;

import udk.android.reader.view.pdf.Renderer;

/**
 * ページめくり効果を描く
 */
public interface PageCurlingProcessor {

	void activate(PointF offset);

	boolean isActivated();

	void confirmStartActivated(PointF touch);

	void drawEffect(Canvas canvasForEffect, Renderer renderer);

	PageCurlingEvent getEvent();

	void setListener(PageCurlingListener listener);

	void removeListener();

	void startFoldingNext();

	void startFoldingPrev();
}
