/*
 * Provides a SurfaceView-based inner view for PDFView that hands drawing to a Renderer and tracks
 * whether its surface can be drawn on. Surface callbacks drive the lifecycle. On creation, the old
 * renderer is disposed and a freshly started one replaces it. On destruction, the validity flag is
 * cleared before disposal. Render calls mostly delegate to the current renderer, while
 * requestRender locks the holder's canvas, runs the supplied work and posts the result, and
 * visibility is mirrored to the outer view through setInnerVisible.
 */
package udk.android.reader.view.pdf;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.os.Build;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import udk.android.util.LogUtil;
import udk.android.util.Workable;

@SuppressWarnings("deprecation")
final class PDFInnerSurfaceView extends SurfaceView implements SurfaceHolder.Callback, PDFViewInner {

	private PDFView outerView;
	private Renderer renderer;

	/**
	 * Set only between surfaceCreated and surfaceDestroyed, and exposed through isValidSurface so
	 * callers can tell whether a surface exists.
	 */
	private boolean surfaceValid;

	PDFInnerSurfaceView(PDFView pdfView) {
		super(pdfView.getContext());

		this.outerView = pdfView;

		getHolder().addCallback(this);

		// Built here so delegating calls have a renderer before the first surfaceCreated, which
		// replaces it.
		renderer = new Renderer(this);
	}

	private void disposeView() {
		LogUtil.d("## DISPOSE PDFViewInner");

		// The outer view is told the inner view is hidden before the renderer is released.
		outerView.setInnerVisible(false);

		renderer.dispose();
	}

	final Renderer getRenderer() {
		return renderer;
	}

	@Override
	public final View asView() {
		return this;
	}

	@Override
	public final void clearPrevRenderPage() {
		renderer.clearPrevRenderPage();
	}

	@Override
	public final PDFView getOutter() {
		return outerView;
	}

	@Override
	public final boolean isLastRenderMaybe() {
		return renderer.isLastRenderMaybe();
	}

	@Override
	public final boolean isSkipBasicRender() {
		return false;
	}

	@Override
	public final boolean isValidSurface() {
		return surfaceValid;
	}

	@SuppressLint("NewApi")
	@Override
	protected final void onVisibilityChanged(View view, int visibility) {
		LogUtil.d("## INNER - setVisibility " + visibility);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			super.onVisibilityChanged(view, visibility);
		}
	}

	@Override
	public final void renderCustomBackground(Canvas canvas) {
	}

	@Override
	public final void renderFrameForCurrentPage(Canvas canvas, boolean drawOverlay) {
		renderer.renderFrameForCurrentPage(canvas, drawOverlay);
	}

	@Override
	public final boolean renderFrameForCurrentPageOverlayAnnotationOnPresenter(Canvas canvas) {
		return renderer.renderFrameForCurrentPageOverlayAnnotationOnPresenter(canvas);
	}

	@Override
	public final boolean renderFrameForCurrentPageOverlayAnnotationOnTopLayer(Canvas canvas) {
		return renderer.renderFrameForCurrentPageOverlayAnnotationOnTopLayer(canvas);
	}

	@Override
	public final boolean renderFrameForCurrentPageOverlaySticker(Canvas canvas, boolean entireVisible) {
		return renderer.renderFrameForCurrentPageOverlaySticker(canvas, entireVisible);
	}

	@Override
	public final void requestRender(Workable<Canvas> workable) {
		// lockCanvas can return null when no surface is available; the work still runs with that
		// null canvas, and posting is skipped.
		Canvas canvas = null;
		try {
			canvas = getHolder().lockCanvas();
			workable.work(canvas);

		} finally {
			if (canvas != null) {
				// Failures while posting are swallowed so the finally block never throws over the
				// work's own outcome.
				try {
					getHolder().unlockCanvasAndPost(canvas);
				} catch (Throwable e) {
				}
			}
		}
	}

	@Override
	public final void setVisibility(int visibility) {
		LogUtil.d("## INNER - setVisibility " + visibility);

		// The outer view learns the new state before the superclass applies it.
		outerView.setInnerVisible(visibility == View.VISIBLE);

		super.setVisibility(visibility);
	}

	@Override
	public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

		LogUtil.d("## INNER - SURFACE CHANGED - " + width + " * " + height);
	}

	@Override
	public final void surfaceCreated(SurfaceHolder holder) {
		LogUtil.d("## INNER - SURFACE CREATED");

		// The new renderer is built before disposeView runs, because disposeView disposes whatever
		// the field holds at that moment, which is the previous renderer.
		Renderer newRenderer = new Renderer(this);

		disposeView();

		renderer = newRenderer;

		outerView.setInnerVisible(getVisibility() == View.VISIBLE);

		// surfaceValid becomes true only after the new renderer has been started.
		renderer.initStart();

		surfaceValid = true;
	}

	@Override
	public final void surfaceDestroyed(SurfaceHolder holder) {
		// Cleared first, so isValidSurface already reports false while the renderer is being
		// disposed.
		surfaceValid = false;

		disposeView();

		LogUtil.d("## INNER - SURFACE DESTROYED");
	}

}
