/*
 * Runs a daemon loop that draws frames into the inner view only when RenderedPDF reports pending
 * rendering or while a zoom or page curl is active. It polls about every 16 ms while one of those
 * is active and every 30 ms otherwise. Each frame fills the configured background, then either
 * stretches a basic bitmap during zoom, or draws the current page and the pages around it from the
 * best bitmap available: tiles over a basic, a basic, a low-quality basic, or white. Overlays
 * follow and a page curl draws last, and lastRenderMaybe records whether the frame used
 * full-quality data throughout.
 */
package udk.android.reader.view.pdf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.List;

import udk.android.reader.pdf.PDF;
import udk.android.reader.pdf.annotation.Annotation;
import udk.android.reader.pdf.selection.QuadrangleSelection;
import udk.android.reader.view.pdf.pagecurl.PageCurlingProcessor;
import udk.android.util.LogUtil;
import udk.android.util.Workable;

/**
 * PDFViewInnerにページを描く。描画スレッドは再描画が必要な間(ページ、ズーム、レンダリング結果の変化、ズーム中、
 * ページめくり中)だけ1フレームずつ描く。
 */
public class Renderer {

	private final PDFViewInner inner;
	private Thread renderThread;
	private volatile boolean running;
	/**
	 * Written by the render thread each frame and read from other threads, hence volatile. It is
	 * false after a zoom frame, a curl, a closed document or any fallback drawing.
	 */
	private volatile boolean lastRenderMaybe;
	/**
	 * Remembers the last page drawn; clearPrevRenderPage resets it to 0.
	 */
	private int prevRenderPage;

	/**
	 * Filtering smooths bitmaps that are scaled into bounds of a different pixel size.
	 */
	private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Paint selectionPaint = new Paint();
	private final Paint highlightPaint = new Paint();
	private final Paint annotationSelectPaint = new Paint();

	Renderer(PDFViewInner inner) {
		this.inner = inner;
		// The selection and highlight colours are translucent, so the page text stays visible
		// beneath them.
		selectionPaint.setColor(0x550066FF);
		highlightPaint.setColor(0x55FFCC00);
		annotationSelectPaint.setStyle(Paint.Style.STROKE);
		annotationSelectPaint.setStrokeWidth(2);
		annotationSelectPaint.setColor(0xFF0066FF);
	}

	private PDFView view() {
		return inner.getOutter();
	}

	/** 描画スレッドを始める */
	void initStart() {
		running = true;
		renderThread = new Thread("PDFRenderer") {
			@Override
			public void run() {
				while (running) {
					try {
						RenderedPDF rpdf = view().getRenderedPDF();
						boolean zooming = view().getZoomService().isActivated();
						PageCurlingProcessor curling = view().getPageCurlingProcessor();
						// A running page curl counts as zooming, so its animation keeps redrawing
						// at the faster rate.
						zooming = zooming || (curling != null && curling.isActivated());
						if (inner.isValidSurface() && (rpdf.needRendering() || zooming)) {
							rpdf.confirmRenderingRequest();
							inner.requestRender(new Workable<Canvas>() {
								@Override
								public void work(Canvas canvas) {
									// The inner view may pass a null canvas, in which case this
									// frame is skipped.
									if (canvas != null) renderFrameForCurrentPage(canvas, true);
								}
							});
						}
						// That is roughly 60 polls per second while zooming or curling, and about
						// 33 otherwise.
						Thread.sleep(zooming ? 16L : 30L);
					} catch (InterruptedException e) {
						// The interrupt from dispose wakes the sleep and ends the loop.
						break;
					} catch (Throwable e) {
						// Any other failure is logged, and the loop goes on to the next pass.
						LogUtil.e(e);
					}
				}
			}
		};
		renderThread.setDaemon(true);
		renderThread.start();
	}

	void dispose() {
		// Clearing the flag alone could leave the thread asleep for up to 30 ms; the interrupt
		// wakes it at once.
		running = false;
		if (renderThread != null) {
			renderThread.interrupt();
			renderThread = null;
		}
	}

	void clearPrevRenderPage() {
		prevRenderPage = 0;
	}

	/** 最後に描いたフレームが完成したものだった(かもしれない) */
	boolean isLastRenderMaybe() {
		return lastRenderMaybe;
	}

	private void drawBackground(Canvas canvas, PDF pdf) {
		// The background colour comes from the document's configuration service as three separate
		// RGB components.
		canvas.drawColor(Color.rgb(pdf.getMultiplConfigurationService().get_DEFAULT_BACKGROUND_COLOR_R(),
				pdf.getMultiplConfigurationService().get_DEFAULT_BACKGROUND_COLOR_G(),
				pdf.getMultiplConfigurationService().get_DEFAULT_BACKGROUND_COLOR_B()));
	}

	/**
	 * 今のページを描く。ズーム中はbasicを仮の領域に拡大して描き、それ以外はbasicかtileを描く。
	 * 周りのページ(連続スクロール)も描く。
	 */
	void renderFrameForCurrentPage(Canvas canvas, boolean drawOverlay) {
		PDFView view = view();
		PDF pdf = view.getPDF();
		RenderedPDF rpdf = view.getRenderedPDF();
		drawBackground(canvas, pdf);
		// A closed or disposed document gets only the background.
		if (pdf.isOpened() == false || rpdf.isDisposed()) {
			lastRenderMaybe = false;
			return;
		}
		int page = pdf.getPage();

		ZoomService zoomService = view.getZoomService();
		// During a zoom only the basic or low-quality basic is stretched into the zoom's temporary
		// bounds. Tiles and the surrounding pages are skipped, so the frame never counts as
		// complete.
		if (zoomService.isActivated()) {
			RectF tempBounds = zoomService.computeTempBounds();
			Bitmap basic = lookupAnyBasic(rpdf, page);
			if (tempBounds != null && basic != null) {
				canvas.drawBitmap(basic, null, tempBounds, bitmapPaint);
			}
			lastRenderMaybe = false;
			return;
		}

		RectF bounds = rpdf.getBounds();
		// Completeness depends only on the current page; the surrounding pages do not affect it.
		boolean complete = drawPage(canvas, rpdf, page, bounds, true);
		// getShownPages(false) supplies the surrounding pages with their bounds, and each page
		// falls back to a lower-quality bitmap on its own.
		for (RenderedAnotherPage another : rpdf.getShownPages(false)) {
			drawPage(canvas, rpdf, another.getPage(), another.getPageBounds(), false);
		}

		if (drawOverlay) {
			// Overlays are placed at the current page's top-left, so their coordinates are
			// relative to the page at the current zoom.
			renderSinglePageOverlayStack(canvas, page, pdf.getZoom(), bounds.left, bounds.top);
		}
		// ページめくりの間は、めくれた所と下から出てくるページを効果が上に描く
		PageCurlingProcessor curling = view.getPageCurlingProcessor();
		if (curling != null && curling.isActivated()) {
			curling.drawEffect(canvas, this);
			complete = false;
		}
		prevRenderPage = page;
		lastRenderMaybe = complete;
	}

	/**
	 * Prefers the basic and falls back to the low-quality one. A recycled bitmap counts as absent,
	 * so none is returned.
	 */
	private Bitmap lookupAnyBasic(RenderedPDF rpdf, int page) {
		Bitmap basic = rpdf.getBasicRenderedBitmapIfExists(page);
		if (basic == null || basic.isRecycled()) basic = rpdf.getLowQualityBasicRenderedBitmapIfExists(page);
		return basic == null || basic.isRecycled() ? null : basic;
	}

	/** ページをboundsに描く。完全な品質で描けたらtrue */
	private boolean drawPage(Canvas canvas, RenderedPDF rpdf, int page, RectF bounds, boolean current) {
		// Only the current page can use tiles; other pages ask for their basic through
		// getBasicAsync.
		if (current) {
			RenderDataSet set = rpdf.getRenderedBitmapForCurrentPage();
			if (set != null && set.type == 2) {
				// tileの下にはbasicを敷いておき、まだないtileの所も何か見えるようにする
				Bitmap basic = lookupAnyBasic(rpdf, page);
				// The basic goes under the tiles so that areas without a tile yet still show
				// something.
				if (basic != null) canvas.drawBitmap(basic, null, bounds, bitmapPaint);
				for (RenderData data : set.getCopyedRenderDataList()) {
					if (data.bitmap == null || data.bitmap.isRecycled()) continue;
					// Tiles are drawn unscaled at their pixel offset inside the page bounds. For
					// example, a tile at (256, 0) on a page whose bounds start at (10, 20) lands
					// at (266, 20).
					canvas.drawBitmap(data.bitmap, bounds.left + data.x, bounds.top + data.y, bitmapPaint);
				}
				// A tiled frame is complete only when the set is marked completed.
				return set.completed;
			}
			if (set != null && set.getPartBitmap(0) != null && set.getPartBitmap(0).isRecycled() == false) {
				canvas.drawBitmap(set.getPartBitmap(0), null, bounds, bitmapPaint);
				return true;
			}
		} else {
			RenderDataSet set = rpdf.getBasicAsync(page, false);
			if (set != null && set.getPartBitmap(0) != null && set.getPartBitmap(0).isRecycled() == false) {
				canvas.drawBitmap(set.getPartBitmap(0), null, bounds, bitmapPaint);
				return true;
			}
		}
		// Reached when no full-quality bitmap can be used. A low-quality image, or plain white,
		// keeps the page area from showing only the background.
		Bitmap lq = rpdf.getLowQualityBasicRenderedBitmapIfExists(page);
		if (lq != null && lq.isRecycled() == false) {
			canvas.drawBitmap(lq, null, bounds, bitmapPaint);
		} else {
			Paint white = new Paint();
			white.setColor(Color.WHITE);
			canvas.drawRect(bounds, white);
		}
		// Drawing from a fallback never counts as complete.
		return false;
	}

	/** ページの上に重ねるもの(注釈、テキスト選択、段落の印、選んだ注釈の枠)を(x, y)を左上として描く */
	public void renderSinglePageOverlayStack(Canvas canvas, int page, float zoom, float x, float y) {
		PDFView view = view();
		PDF pdf = view.getPDF();
		// Restoring in finally keeps the translation from leaking into later drawing, even if an
		// annotation throws while drawing.
		canvas.save();
		canvas.translate(x, y);
		try {
			// 注釈のうちエンジンが描かずViewに任せるもの
			List<Annotation> annotations = pdf.getAnnotations(page);
			if (annotations != null) {
				for (Annotation annotation : annotations) {
					// Only annotations flagged for delegated drawing are drawn here, in page
					// coordinates scaled by zoom.
					if (annotation.isDelegatedDraw()) annotation.draw(canvas, zoom);
				}
			}
			// Text selections and the selected-annotation frame appear only on the current page,
			// while highlights may appear on any page.
			if (page == pdf.getPage()) {
				drawQuads(canvas, view.getTextSelections(), zoom, selectionPaint);
				Annotation selected = view.getSelectedAnnotation();
				if (selected != null && selected.getPage() == page) {
					canvas.drawRect(selected.area(zoom), annotationSelectPaint);
				}
			}
			drawQuads(canvas, view.getPageTextHighlight(page), zoom, highlightPaint);
		} catch (Throwable e) {
			LogUtil.e(e);
		} finally {
			canvas.restore();
		}
	}

	public void renderSinglePageOverlayStack(Canvas canvas, int page, float zoom, int x, int y) {
		// Widens integer coordinates and calls the float overload.
		renderSinglePageOverlayStack(canvas, page, zoom, (float) x, (float) y);
	}

	private void drawQuads(Canvas canvas, List<QuadrangleSelection> quads, float zoom, Paint paint) {
		if (quads == null) return;
		for (QuadrangleSelection quad : quads) {
			RectF r = quad.area(zoom);
			if (r != null) canvas.drawRect(r, paint);
		}
	}

	/**
	 * These three entry points each delegate to renderOverlay and return its result.
	 */
	boolean renderFrameForCurrentPageOverlayAnnotationOnPresenter(Canvas canvas) {
		return renderOverlay(canvas);
	}

	boolean renderFrameForCurrentPageOverlayAnnotationOnTopLayer(Canvas canvas) {
		return renderOverlay(canvas);
	}

	boolean renderFrameForCurrentPageOverlaySticker(Canvas canvas, boolean entireVisible) {
		return renderOverlay(canvas);
	}

	/**
	 * Draws the current page's overlay at RenderedPDF's x and y, and returns false only when the
	 * document is not open.
	 */
	private boolean renderOverlay(Canvas canvas) {
		PDFView view = view();
		if (view.getPDF().isOpened() == false) return false;
		RenderedPDF rpdf = view.getRenderedPDF();
		renderSinglePageOverlayStack(canvas, view.getPDF().getPage(), view.getPDF().getZoom(), rpdf.getX(), rpdf.getY());
		return true;
	}
}
