/*
 * Package-private contract for the drawing view inside PDFView. It exposes itself as a View and
 * gives access to its outer PDFView, reports surface and render state, and takes calls to draw
 * frames and overlays, plus render requests that carry a Canvas workable.
 */
package udk.android.reader.view.pdf;

import android.graphics.Canvas;
import android.view.View;

import udk.android.util.Workable;

/**
 * PDFViewの中で実際に描画するView
 */
interface PDFViewInner {

	View asView();

	PDFView getOutter();

	void clearPrevRenderPage();

	boolean isLastRenderMaybe();

	boolean isSkipBasicRender();

	boolean isValidSurface();

	void renderCustomBackground(Canvas canvas);

	void renderFrameForCurrentPage(Canvas canvas, boolean drawOverlay);

	boolean renderFrameForCurrentPageOverlayAnnotationOnPresenter(Canvas canvas);

	boolean renderFrameForCurrentPageOverlayAnnotationOnTopLayer(Canvas canvas);

	boolean renderFrameForCurrentPageOverlaySticker(Canvas canvas, boolean entireVisible);

	/**
	 * Renderer passes a Workable that draws the current page, and that workable skips a null
	 * canvas.
	 */
	void requestRender(Workable<Canvas> workable);
}
