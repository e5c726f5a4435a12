/*
 * Adds a background daemon loop to the default render data manager that keeps low-quality basic
 * bitmaps for the current page and the pages next to it. The loop starts in serviceInitStart and
 * polls every 200 ms. Each pass renders at most one missing page, at the zoom RenderedPDF gives
 * for low quality, then asks RenderedPDF to redraw. getLowQualityBasicIfExists reads the same map
 * under its lock, and serviceDisposeEnd stops the loop and recycles every held bitmap before the
 * parent disposes.
 */
package udk.android.reader.view.pdf;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

import udk.android.reader.pdf.PDF;
import udk.android.util.LogUtil;

/**
 * RenderDataManagerDefaultに、低品質(LQ)なbasicの先行レンダリングを加えたもの。
 * LQループは今のページと前後のページを低いズーム率で先に描いておき、basicができるまでの間に使わせる。
 */
class RenderDataManagerDefaultEx extends RenderDataManagerDefault {

	private final PDF pdf;
	private final RenderedPDF renderedPDF;
	private final PDFView.ViewState viewState;

	/**
	 * Keyed by page and guarded by its own monitor, because the loop thread writes it while other
	 * callers read it through getLowQualityBasicIfExists.
	 */
	private final Map<Integer, RenderDataSet> lowQualitySets = new HashMap<Integer, RenderDataSet>();

	private Thread lqThread;
	/**
	 * Volatile so the loop thread sees the false written by endLQLoop between passes and between
	 * candidate pages.
	 */
	private volatile boolean lqRunning;

	RenderDataManagerDefaultEx(PDFView.ViewState viewState, PDF pdf, RenderedSurface renderedSurface, RenderedPDF renderedPDF, ZoomService zoomService) {
		super(viewState, pdf, renderedSurface, renderedPDF, zoomService);
		this.viewState = viewState;
		this.pdf = pdf;
		this.renderedPDF = renderedPDF;
	}

	@Override
	public void serviceInitStart() {
		super.serviceInitStart();

		lqRunning = true;
		lqThread = new Thread("RenderDataLQThread") {
			@Override
			public void run() {
				while (lqRunning) {
					try {
						// When the view or document cannot render, the pass does nothing but still
						// sleeps, so the loop keeps polling until it is stopped.
						if (viewState.isValidForRender() && pdf.isOpened() && pdf.isClosedOrReadyForClose() == false) {
							renderNextLowQuality();
						}
						Thread.sleep(200L);
					} catch (InterruptedException e) {
						// An interrupt from endLQLoop lands here during the sleep and ends the
						// loop.
						break;
					} catch (Throwable e) {
						// Any other failure is logged, and the loop carries on with the next pass.
						LogUtil.e(e);
					}
				}
			}
		};
		lqThread.setDaemon(true);
		lqThread.start();
	}

	/** 近いページのうち、LQのないものを1枚描く。遠くなったページのLQは捨てる。 */
	private void renderNextLowQuality() {
		synchronized (lowQualitySets) {
			// Iterates over a copy of the keys so that removing entries does not disturb the
			// iteration.
			for (Integer page : lowQualitySets.keySet().toArray(new Integer[0])) {
				if (pdf.isNearPage(page) == false) {
					lowQualitySets.remove(page).clearParts();
				}
			}
		}

		int current = pdf.getPage();
		// The order sets the priority: current page, then next, then previous. On page 5, for
		// example, it tries 5, then 6, then 4.
		int[] candidates = { current, current + 1, current - 1 };
		for (int page : candidates) {
			if (lqRunning == false) return;
			if (pdf.isValidPage(page) == false || getLowQualityBasicIfExists(page) != null) continue;

			float zoom = renderedPDF.getLowQualityZoom(page);
			Bitmap bitmap = pdf.getRenderedBitmap(page, zoom, PDF.RenderPurpose.BASIC);
			// A null bitmap ends this pass, and the same page is tried again after the next sleep.
			if (bitmap == null) return;

			RenderData data = new RenderData();
			data.page = page;
			data.zoom = zoom;
			data.bitmap = bitmap;
			data.width = bitmap.getWidth();
			data.height = bitmap.getHeight();

			RenderDataSet set = new RenderDataSet();
			set.type = 1;
			set.page = page;
			set.zoom = zoom;
			set.completed = true;
			set.addPart(data);
			synchronized (lowQualitySets) {
				lowQualitySets.put(page, set);
			}
			renderedPDF.requestRendering();
			// Returning after a single page keeps each pass short, so the stop flag and page
			// changes are checked often.
			return;
		}
	}

	@Override
	public RenderDataSet getLowQualityBasicIfExists(int page) {
		synchronized (lowQualitySets) {
			return lowQualitySets.get(page);
		}
	}

	/** LQループを終了し、LQを破棄する */
	void endLQLoop() {
		lqRunning = false;
		if (lqThread != null) {
			lqThread.interrupt();
			lqThread = null;
		}
		synchronized (lowQualitySets) {
			for (RenderDataSet set : lowQualitySets.values()) set.clearParts();
			lowQualitySets.clear();
		}
	}

	@Override
	public void serviceDisposeEnd() {
		endLQLoop();
		super.serviceDisposeEnd();
	}
}
