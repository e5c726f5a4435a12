/*
 * Maps a PDF page onto a drawing surface. It keeps the page's top-left offset in surface pixels,
 * converts points and rectangles between page and surface coordinates, and lays out neighbouring
 * pages for continuous scrolling and double-page spreads. Bitmap and tile work is passed to a
 * render data manager that initStart creates and disposeEnd releases and nulls, so most rendering
 * calls need initStart to have run first. As a PDF listener it resets offsets and caches when a
 * document opens, and drops cached tile origins on memory lack. It also marks the current page as
 * unrendered when the page or zoom changes, which feeds needRendering together with two other
 * flags.
 */
package udk.android.reader.view.pdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import udk.android.reader.env.LibConfiguration;
import udk.android.reader.env.MultipleConfigurationService;
import udk.android.reader.pdf.PDF;
import udk.android.reader.pdf.PDFEvent;
import udk.android.reader.pdf.PDFListener;
import udk.android.reader.pdf.annotation.Annotation;
import udk.android.util.CloseUtil;
import udk.android.util.LogUtil;

/**
 * PDFに対するView上での領域の意味をもつクラス。PDFの表示倍率、offset値、ページの情報からの各種座標系、領域計算を行う。
 */
public class RenderedPDF implements PDFListener{
	/**
	 * コンストラクタ
	 */
	public RenderedPDF(Context context, PDF pdf, RenderedSurface surface){
		// Only stores references; the managers, the zoom service and the listener registration
		// come in initStart, and both caches stay null until onOpen runs.
		this.context = context;
		this.pdf = pdf;
		this.surface = surface;
	}
	
	/*
	 * 要素
	 */
	/** 今現在のPDF */
	private PDF pdf;
	
	/** 確保済みのズーム率 */
	final float getReservedZoom(){
		// Passes straight to the render data manager, so it needs initStart to have run and
		// disposeEnd not yet.
		return this.renderDataManager.getReservedZoom();
	}
	/**
	 * 見開き表示時のページ番号を補正
	 */
	final int adjustPageForDoublePage(int currentPage, int anotherPage){
		// A neighbour found by stepping page plus or minus two in a spread can fall off either
		// end. With 10 pages and current page 9 not leading, 11 becomes 10; a result at or below 0
		// is raised by one when the current page leads. All other values come back unchanged, and
		// callers still range-check them.
		if (pdf.getMultiplConfigurationService().get_DOUBLE_PAGE_VIEWING() == true){
			if (anotherPage > pdf.getPageCount() && pdf.isLeadInDoublePageView(currentPage) == false){
				anotherPage--;
			} else if (anotherPage <= 0 && pdf.isLeadInDoublePageView(currentPage) == true){
				anotherPage++;
			}
		}
		return anotherPage;
	}
	
	/** 確保済みのズーム率 */
	final void setReservedZoom(float zoom){
		this.renderDataManager.setReservedZoom(zoom);
	}
	
	/** 適合するように移動、両軸とも対象外か位置調整された場合にtrue */
	public boolean adjustMoveForBounds(boolean needFillWidth, boolean needFillHeight){
		// Starts true and becomes false whenever a checked axis already sits correctly. So one
		// axis needing no change makes the result false even if the other axis moved; with both
		// flags true nothing is checked and the result is true.
		boolean moved = true;
		
		final int ownerWidth = this.width();
		final int ownerHeight = this.height();
		
		// 横軸真ん中、余白がある場合は対応
		if (needFillWidth == false){
			// A narrower page is centred with integer halves, e.g. surface 1080 and page 800 give
			// 540 - 400 = 140. A wider page with a gap on the left snaps to 0; one whose right
			// edge falls short is right-aligned, e.g. page 2000 at -1200 ends at 800 < 1080, so
			// the offset becomes 1080 - 2000 = -920.
			if (ownerWidth < surface.width){
				this.offsetX = surface.width / 2 - ownerWidth / 2;
			} else if (this.offsetX > 0){
				this.offsetX = 0;
			} else if (this.offsetX + ownerWidth < surface.width){
				this.offsetX = surface.width - ownerWidth; 
			} else {
				moved = false;
			}
		}
		
		// 縦軸真ん中、余白がある場合は対応
		if (needFillHeight == false){
			// Same rules as the horizontal case, using heights and offsetY.
			if (ownerHeight < surface.height){
				this.offsetY = surface.height / 2 - ownerHeight / 2;
			} else if (this.offsetY > 0){
				this.offsetY = 0;
			} else if (this.offsetY + ownerHeight < surface.height){
				this.offsetY = surface.height - ownerHeight; 
			} else {
				moved = false;
			}
		}
		
		return moved;
	}
	
	/** get実装 */
	final Context getContext(){
		return this.context;
	}
	
	/** コンテキスト */
	private Context context;
	
	/**
	 * Tile origin per key built in getTileStartAdj; created and cleared by updateTileStartAdj and
	 * replaced by an empty map on memory lack.
	 */
	private Map<String, Point> tileStartAdjCache;
	
	/** basic-zoom用キャッシュ */
	private Map<Integer, Float> basicZoomCache;
	
	/** 上の位置 */
	private float offsetY;
	
	/** 左の位置 */
	private float offsetX;
	
	/**
	 * While set, needRendering stays true whatever the other two flags hold; onOpen turns it off.
	 */
	private boolean continuousRendering;
	
	/**
	 * One pending redraw request, set by requestRendering and cleared only by
	 * confirmRenderingRequest.
	 */
	private boolean renderRequested;
	
	/**
	 * Becomes true the first time getRenderedBitmapForCurrentPage gets a non-null set, and false
	 * again on any page or zoom event.
	 */
	private boolean currentPageRendered;
	
	/**
	 * Set only by disposeEnd; invalidateBasicZoom returns early once it is true.
	 */
	private boolean disposed;
	
	/**
	 * Its width and height, in pixels, drive centring, tile size, the visible region and culling
	 * of shown pages.
	 */
	private RenderedSurface surface;
	
	private ZoomService zoomService;
	
	/**
	 * Null before initStart and after disposeEnd; only some callers check for null.
	 */
	private RenderDataManager renderDataManager;
	
	private AnnotationRenderDataManager annotationRenderDataManager;
	
	/** 現在のTileSize */
	private Point renderedTileSize;
	/**
	 * Surface size that renderedTileSize was computed for; any mismatch forces a recompute.
	 */
	private int lastSurfaceWidth;
	private int lastSurfaceHeight;
	
	/*
	 * メソッド
	 */
	/**
	 * 下端位置
	 */
	public float bottom(){
		return this.offsetY + this.height();
	}
	
	/**
	 * 再描画の確認
	 */
	public void confirmRenderingRequest(){
		// Clears only the request; needRendering can stay true through the other two flags.
		renderRequested = false;
	}
	
	/**
	 * 実行終了、リソース解放をしておく
	 */
	public void disposeEnd(){
		// The flag is set first so invalidateBasicZoom stops early. The listener is removed before
		// the annotation manager is nulled, so a later status event cannot reach onStatusChanged
		// and dereference it.
		this.disposed = true;
		
		this.renderDataManager.serviceDisposeEnd();
		this.renderDataManager = null;
		
		this.pdf.removeListener(this);
		
		this.annotationRenderDataManager.dispose();
		this.annotationRenderDataManager = null;
	}
	
	/**
	 * LQループを終了
	 */
	public void endLQLoop(){
		// Only the LQ-prerender manager has this loop; with the default manager the call does
		// nothing.
		if (this.renderDataManager instanceof RenderDataManagerDefaultEx ){
			((RenderDataManagerDefaultEx) this.renderDataManager).endLQLoop();
		}
	}
	
	/**
	 * 現在のレンダリングデータをすべて破棄し、レンダリングをやり直す
	 */
	public void forceClearAllRenderData(boolean disposePreForOtherPageWorks){
		// Sets the request flag so needRendering turns true even when the current page already
		// counts as rendered.
		this.renderDataManager.forceClearAllRenderData(disposePreForOtherPageWorks);
		
		// ページが完了済みにあっても、再描画出来るようにする
		this.requestRendering();
	}
	
	/**
	 * 指定ページのレンダリングサイズから、高さを取得
	 */
	public float getAnotherPageHeightWithCurrent(int page, float zoom, RectF boundInfo){
		// Height fit reuses the current bounds height. Width fit finds the zoom that gives this
		// page the bounds width: bounds 1000 wide and page 500 wide at zoom 1 give zoom 2, then
		// the height at zoom 2. Otherwise the given zoom is used.
		float anotherPageHeight;
		if (pdf.isHeightFit() == true){
			anotherPageHeight = boundInfo.height();
		} else if (pdf.isWidthFit() == true){
			int pageImageWidth = pdf.getPageWidth(page, 1);
			float tempZoom = boundInfo.width() / (float) pageImageWidth;
			anotherPageHeight = pdf.getPageHeight(page, tempZoom);
		} else {
			anotherPageHeight = pdf.getPageHeight(page, zoom);
		}
		return anotherPageHeight;
	}
	
	/**
	 * 指定ページのレンダリングサイズから、幅を取得
	 */
	public float getAnotherPageWidthWithCurrent(int page, float zoom, RectF boundInfo){
		// 次のページの表示情報を生成
		float anotherPageWidth;
		// Mirror of the height calculation, with width and height swapped.
		if (pdf.isWidthFit() == true){
			anotherPageWidth = boundInfo.width();
		} else if (pdf.isHeightFit() == true){
			int pageImageHeight = pdf.getPageHeight(page, 1);
			float tempZoom = boundInfo.height() / (float) pageImageHeight;
			anotherPageWidth = pdf.getPageWidth(page, tempZoom);
		} else {
			anotherPageWidth = pdf.getPageWidth(page, zoom);
		}
		return anotherPageWidth;
	}
	
	/**
	 * Basicを非同期取得
	 */
	public RenderDataSet getBasicAsync(int page, boolean force){
		return this.renderDataManager.getBasicAsync(page, force);
	}
		
	/**
	 * デコードしたBasicBitmapを取得、結果はnullかもしれない
	 */
	public Bitmap getBasicRenderedBitmapIfExists(int page){
		// Part 0 of a basic set holds the whole-page bitmap; null when the manager has none for
		// the page yet.
		RenderDataSet set = this.renderDataManager.getBasicIfExists(page);
		return set == null ? null : set.getPartBitmap(0);
	}
	
	/**
	 * Basicを同期取得し、必要ならTileを破棄
	 */
	public RenderDataSet getBasicSyncAndDisposeTilesIf(int page){
		return this.renderDataManager.getBasicSyncAndDisposeTilesIf(page);
	}

	/**
	 * 現在のBasicBitmapの倍率を取得
	 */
	public float getBasicZoom(){
		return getBasicZoom(pdf.getPage());
	}

	/**
	 * ページ数
	 */
	public int getPageCount(){
		return this.pdf.getPageCount();
	}

	/**
	 * page指定のBasicBitmapの倍率を取得
	 */
	public float getBasicZoom(int page){
		// Before onOpen there is no cache, so the minimum zoom is returned. A zero surface width
		// also returns it but caches nothing, so the value is computed once layout gives a real
		// width.
		if (this.basicZoomCache == null){
			return MIN_ZOOM;
		}

		Float calcurated = this.basicZoomCache.get(page);

		if (calcurated == null){
			if (surface.width == 0) return MIN_ZOOM;

			// The fitting type picks width fit or height fit for this page. The result is cached
			// per page until invalidateBasicZoom clears the map.
			if (ZoomService.calcurateSuitableFittingTypeForImageFull(surface, pdf, page) == ZoomService.FittingType.WIDTHFIT){
				calcurated = pdf.calcurateZoomForWidthFit(page, surface.width);
			} else {
				calcurated = pdf.calcurateZoomForHeightFit(page, surface.height);
			}
			this.basicZoomCache.put(page, calcurated);
		}

		return calcurated.floatValue();
	}

	/**
	 * 現在のBounds
	 */
	public RectF getBounds(){
		// Builds a new rectangle on each call, so callers such as getPageBox can change it freely.
		return new RectF(this.offsetX, this.offsetY, this.offsetX + this.width(), this.offsetY + this.height());
	}

	/**
	 * 現在時のPageプロパティ値を取得
	 */
	public int getCurrentPage(){
		return pdf.getPage();
	}
	
	/**
	 * デコードした低品質なBasicBitmapを取得
	 */
	public Bitmap getLowQualityBasicRenderedBitmapIfExists(int page){
		RenderDataSet set = this.renderDataManager.getLowQualityBasicIfExists(page);
		return set == null ? null : set.getPartBitmap(0);
	}
	
	/**
	 * 現在のズーム率のうち、LQ用の率を取得
	 */
	public float getLowQualityZoom(int page){
		float basicZoom = this.getBasicZoom();
		if (basicZoom != MIN_ZOOM){
			return basicZoom * 0.4f;
		} else {
			return basicZoom;
		}
	}
	
	/**
	 * 現在のZoomValue
	 */
	public float getZoom(){
		return this.pdf.getZoom();
	}
	
	/**
	 * 設定が関わってくるものを取得する
	 */
	public MultipleConfigurationService getMultiplConfigurationService(){
		return this.pdf.getMultiplConfigurationService();
	}
	
	/**
	 * 指定ページ分の現在の領域を取得
	 */
	public RectF getPageBox(int page){
		// In a spread, page 1 when not leading fills only one half. Left-to-right it takes the
		// right half, so bounds 0..2000 become 1000..2000; right-to-left it takes the left half.
		// The last page when leading takes the opposite halves.
		RectF bounds = this.getBounds();

		// 見開きの場合、見開きのページの左右をどちらか取得
		if (pdf.getMultiplConfigurationService().get_DOUBLE_PAGE_VIEWING() == true){
			if (page == 1 && pdf.isLeadInDoublePageView(page) == false){
				if (pdf.isBookReadDirectionR2L() == false){
					bounds.left += bounds.width() / 2;
				} else {
					bounds.right = bounds.left + bounds.width() / 2;
				}
			} else if (page == pdf.getPageCount() && pdf.isLeadInDoublePageView(page) == true){
				if (pdf.isBookReadDirectionR2L() == false){
					bounds.right = bounds.left + bounds.width() / 2;
				} else {
					bounds.left += bounds.width() / 2;
				}
			}
		}
		return bounds;
	}
	
	/**
	 * 注釈用のBitmapを取得する（管理マネージャが無ければnull）
	 */
	public Bitmap getRenderedAnnotationBitmap(Annotation annotation){
		// Asks for the bitmap at the PDF's current zoom; null once disposeEnd has cleared the
		// manager.
		return this.annotationRenderDataManager == null ? null :  this.annotationRenderDataManager.asyncGetManagedBitmap(annotation, pdf.getZoom());
	}
	
	/**
	 * 現在のページのpage, offset, zoomに必要なレンダリングデータセットを取得
	 */
	public RenderDataSet getRenderedBitmapForCurrentPage(){
		// Before initStart, after disposeEnd, or with no valid page, there is nothing to draw.
		if (this.pdf == null || this.renderDataManager == null) return null;
		
		int page = this.pdf.getPage();
		float zoom = this.pdf.getZoom();
		
		if (page <= 0) return null;

		RenderDataSet renderedDataSet = null;
		// At or below basic zoom the whole-page bitmap is used. Outside ebook mode, with the
		// no-block option on, the async getter is chosen; otherwise the sync getter is chosen.
		if (this.isInnerOfBasicZoom() == true){
			if (LibConfiguration.USE_EBOOK_MODE == false && LibConfiguration.NO_BLOCK_IN_NO_EBOOKMODE_BASIC_RENDER == true){
				renderedDataSet = this.renderDataManager.getBasicAsyncAndDisposeTilesIf(page);
			} else {
				renderedDataSet = this.renderDataManager.getBasicSyncAndDisposeTilesIf(page);
			}
		} else {
			// レンダリングしたい領域を取得する
			int startLeft = (int) (0 - this.offsetX) < 0 ? 0 : (int) (0 - this.offsetX);
			int startTop =  (int) (0 - this.offsetY) < 0 ? 0 : (int) (0 - this.offsetY);
			// ギリギリまで閾値の外を要求してみる
			int renderWidth = surface.width;
			int renderHeight = surface.height;
			
			int endLeft = startLeft + renderWidth <= this.pdf.getPageWidth(page, zoom) ? startLeft + renderWidth : this.pdf.getPageWidth(page, zoom);
			int endTop = startTop + renderHeight <= this.pdf.getPageHeight(page, zoom) ? startTop + renderHeight : this.pdf.getPageHeight(page, zoom);
	
			// Any exception is logged and treated as no data for this frame.
			try {
				renderedDataSet = this.renderDataManager.getTilesAsyncForCurrentPage(page, zoom, new Rect(startLeft, startTop, endLeft, endTop), this.getRenderedTileSize(), this.getTileStartAdj(page, zoom));
			} catch(Exception exp){
				LogUtil.e(exp);
				renderedDataSet = null;
			}
		}
		// Only the first non-null result flips the flag; it returns to false only on a page or
		// zoom event.
		if (currentPageRendered == false && renderedDataSet != null){
			currentPageRendered = true;
		}
		
		return renderedDataSet;
	}
	
	/**
	 * これから読むページをレンダリングする
	 */
	public RenderDataSet getRenderedBitmapForOtherPage(int anotherPage, float zoom, float offsetX, float offsetY){
		// Works only when OTHERPAGE_TILEWORK is on and the page number is positive; otherwise the
		// result is null.
		RenderDataSet renderedDataSet = null;
		
		if (LibConfiguration.OTHERPAGE_TILEWORK == true && anotherPage > 0){
			// Basic versus tiles is decided from the current page's zoom test, not from the zoom
			// passed in.
			if (this.isInnerOfBasicZoom() == true){
				renderedDataSet = this.renderDataManager.getBasicAsync(anotherPage, false);
			} else {
				// レンダリングしたい領域を取得する
				int startLeft = (int) (0 - offsetX) < 0 ? 0 : (int) (0 - offsetX);
				// Same clipping as for the current page, using the given offsets and this page's
				// size; exceptions here yield null without logging.
				int startTop =  (int) (0 - offsetY) < 0 ? 0 : (int) (0 - offsetY);
				// ギリギリまで閾値の外を要求してみる
				int renderWidth = surface.width;
				int renderHeight = surface.height;
						
				int endLeft = startLeft + renderWidth <= this.pdf.getPageWidth(anotherPage, zoom) ? startLeft + renderWidth : this.pdf.getPageWidth(anotherPage, zoom);
				int endTop = startTop + renderHeight <= this.pdf.getPageHeight(anotherPage, zoom) ? startTop + renderHeight : this.pdf.getPageHeight(anotherPage, zoom);
				try {
					renderedDataSet = this.renderDataManager.getTilesAsyncForOtherPage(anotherPage, zoom, new Rect(startLeft, startTop, endLeft, endTop), this.getRenderedTileSize(), this.getTileStartAdj(anotherPage, zoom));
				} catch(Exception exp){
					renderedDataSet = null;
				}
			}
		}
		
		return renderedDataSet;
	}
	
	/**
	 * 現在のページの上下左右の領域を取得する
	 */
	public List<RenderedAnotherPage> getRenderedOtherPages(int page, float zoom, RectF boundInfo){
		List<RenderedAnotherPage> appendingData = new ArrayList<RenderedAnotherPage>();

		// 次のページの表示情報を生成
		float anotherPageWidth = 0.f;
		float anotherPageHeight = 0.f;
		float tempX = 0.f;
		float tempY = 0.f;
		
		// In ebook mode the whole page fits on screen and no neighbours are laid out, so the list
		// is empty.
		if (this.isEbookMode() == true){
			return appendingData;
		}
		
		// A spread covers two pages, so neighbours step two at a time.
		int pageTerm;
		if (pdf.getMultiplConfigurationService().get_DOUBLE_PAGE_VIEWING() == true){
			pageTerm = 2;
		} else {
			pageTerm = 1;
		}
		
		// 2: 縦方向の連続スクロール
		if (this.getMultiplConfigurationService().get_CONTINUOUS_SCROLL_TYPE() == LibConfiguration.CONTINUOUS_SCROLL_TYPE_VERTICAL){
			// Pages are stacked below and above, each centred on the current page's centre X with
			// the configured gap between them. The downward loop adds a page only while its top
			// edge is at or above the surface bottom and the page number is within the count.
			float centerX = boundInfo.centerX();
			// bottom
			tempY = boundInfo.bottom + LibConfiguration.CONTINUOUS_SCROLL_PAGE_TERM(boundInfo.height(), surface.height);
			for (int anotherPage = adjustPageForDoublePage(page, page + pageTerm); tempY <= surface.height && anotherPage <= pdf.getPageCount(); anotherPage += pageTerm){
				anotherPageWidth = this.getAnotherPageWidthWithCurrent(anotherPage, zoom, boundInfo);
				anotherPageHeight = getAnotherPageHeightWithCurrent(anotherPage, zoom, boundInfo);

				tempX = centerX - anotherPageWidth / 2f;
				RectF info = new RectF(tempX, tempY, tempX + anotherPageWidth, tempY + anotherPageHeight);
				appendingData.add(new RenderedAnotherPage(anotherPage, info, RenderedAnotherPage.DirectionForCurrentPage.Bottom));
				
				tempY += anotherPageHeight + LibConfiguration.CONTINUOUS_SCROLL_PAGE_TERM(boundInfo.height(), surface.height);
			}
			// top
			tempY = boundInfo.top - LibConfiguration.CONTINUOUS_SCROLL_PAGE_TERM(boundInfo.height(), surface.height);
			// Here tempY is the bottom edge of the next page up; the loop ends once that edge is
			// above the surface top or the page number drops to 0.
			for (int anotherPage = adjustPageForDoublePage(page, page - pageTerm); tempY >= 0 && anotherPage > 0; anotherPage -= pageTerm){
				anotherPageWidth = this.getAnotherPageWidthWithCurrent(anotherPage, zoom, boundInfo);
				anotherPageHeight = getAnotherPageHeightWithCurrent(anotherPage, zoom, boundInfo);

				tempX = centerX - anotherPageWidth / 2f;
				RectF info = new RectF(tempX, tempY - anotherPageHeight, tempX + anotherPageWidth, tempY);
				appendingData.add(new RenderedAnotherPage(anotherPage, info, RenderedAnotherPage.DirectionForCurrentPage.Top));
				
				tempY -= LibConfiguration.CONTINUOUS_SCROLL_PAGE_TERM(boundInfo.height(), surface.height) + anotherPageHeight;
			}
		// 3: 横方向の連続スクロール
		} else if (pdf.getMultiplConfigurationService().get_CONTINUOUS_SCROLL_TYPE() == LibConfiguration.CONTINUOUS_SCROLL_TYPE_HORIZONTAL){
			float centerY = boundInfo.centerY();
			// With book direction 1, higher pages lie to the right; any other direction makes the
			// step negative, so higher pages lie to the left.
			int next = pageTerm * (pdf.getBookDirection() != 1 ? -1 : 1);
			// right
			tempX = boundInfo.right + LibConfiguration.CONTINUOUS_SCROLL_PAGE_TERM(boundInfo.width(), surface.width);
			// isValidPage bounds the loop, since the step can run in either direction.
			for (int anotherPage = adjustPageForDoublePage(page, page + next); tempX <= surface.width && pdf.isValidPage(anotherPage) == true; anotherPage += next){
				anotherPageWidth = this.getAnotherPageWidthWithCurrent(anotherPage, zoom, boundInfo);
				anotherPageHeight = getAnotherPageHeightWithCurrent(anotherPage, zoom, boundInfo);

				tempY = centerY - anotherPageHeight / 2f;
				RectF info = new RectF(tempX, tempY, tempX + anotherPageWidth, tempY + anotherPageHeight);
				appendingData.add(new RenderedAnotherPage(anotherPage, info, RenderedAnotherPage.DirectionForCurrentPage.Right));
				
				tempX += anotherPageWidth + LibConfiguration.CONTINUOUS_SCROLL_PAGE_TERM(boundInfo.width(), surface.width);
			}
			// left
			tempX = boundInfo.left - LibConfiguration.CONTINUOUS_SCROLL_PAGE_TERM(boundInfo.width(), surface.width);
			// tempX is the right edge of the next page to the left; the loop stops once that edge
			// is left of the surface.
			for (int anotherPage = adjustPageForDoublePage(page, page - next); tempX >= 0 && pdf.isValidPage(anotherPage) == true; anotherPage -= next){
				anotherPageWidth = this.getAnotherPageWidthWithCurrent(anotherPage, zoom, boundInfo);
				anotherPageHeight = getAnotherPageHeightWithCurrent(anotherPage, zoom, boundInfo);

				tempY = centerY - anotherPageHeight / 2f;
				RectF info = new RectF(tempX - anotherPageWidth, tempY, tempX, tempY + anotherPageHeight);
				appendingData.add(new RenderedAnotherPage(anotherPage, info, RenderedAnotherPage.DirectionForCurrentPage.Left));
				
				tempX -= anotherPageWidth + LibConfiguration.CONTINUOUS_SCROLL_PAGE_TERM(boundInfo.width(), surface.width);
			}
		}
		
		return appendingData;
	}
	
	/**
	 * Make Tileを行う時のタイルのPixelサイズ
	 */
	public Point getRenderedTileSize(){
		// Recomputed only when the surface size changes. A ratio above 1 scales the surface, so
		// 1080x1920 at 1.5 gives 1620x2880; a ratio of 1 or less uses the surface size itself.
		if (renderedTileSize == null || lastSurfaceWidth != surface.width || lastSurfaceHeight != surface.height){
			int width = surface.width;
			int height = surface.height;
			
			if (LibConfiguration.TILESIZE_RATIO_FOR_DISPLAYRESOLUTION > 1f){
				width = (int) ((float) surface.width * LibConfiguration.TILESIZE_RATIO_FOR_DISPLAYRESOLUTION);
				height = (int) ((float) surface.height * LibConfiguration.TILESIZE_RATIO_FOR_DISPLAYRESOLUTION);
			}
			renderedTileSize = new Point(width, height);
			
			lastSurfaceWidth = surface.width;
			lastSurfaceHeight = surface.height;
		}
		return renderedTileSize;
	}
	
	/**
	 * PDFの表示状態をもとに、表示されるべきページリストを生成
	 */
	public List<RenderedAnotherPage> getShownPages(int currentPage, float currentZoom, RectF currentPageBounds, boolean includeMe){
		List<RenderedAnotherPage> result = this.getRenderedOtherPages(currentPage, currentZoom, currentPageBounds);
		
		if (includeMe == true){
			// The current page is added with no direction, because it is not placed relative to
			// itself.
			result.add(new RenderedAnotherPage(currentPage, currentPageBounds, null));
		}

		RectF shownRect = this.surface.getBounds();
		
		// この領域から外れているなら消していく、後ろから処理していく
		for (int cursor = result.size() - 1; cursor >= 0; cursor--){
			if (RectF.intersects(shownRect, result.get(cursor).getPageBounds()) == false){
				result.remove(cursor);
			}
		}
		return result;
	}
	
	/**
	 * PDFの表示状態をもとに、表示されるべきページリストを生成（ズーム操作中はその状態を使う）
	 */
	public List<RenderedAnotherPage> getShownPages(boolean includeMe){
		// While a zoom gesture is active, its last temporary zoom and bounds are used so
		// neighbours follow the gesture.
		return this.getShownPages(pdf.getPage(), this.zoomService.isActivated() == true ? zoomService.lastTempZoom() : this.pdf.getZoom(), this.zoomService.isActivated() == true ? zoomService.lastTempBounds() : this.getBounds(), includeMe);
	}
	
	/**
	 * ズーム操作中の状態を考慮せずに表示されるべきページリストを生成
	 */
	public List<RenderedAnotherPage> getShownPagesForNoZooming(boolean includeMe){
		return this.getShownPages(pdf.getPage(), this.pdf.getZoom(), this.getBounds(), includeMe);
	}
	
	/** TileLocationのStartAdjを取得 */
	public Point getTileStartAdj(int page, float zoom){
		// Any change in PDF state id, surface size, page or zoom yields a new key and a fresh
		// calculation.
		String key = pdf.getUnsafeUidForCurrentStateCaching() + "#" + surface.width + "#" + surface.height + "#" + page + "#" + zoom;
		if (this.tileStartAdjCache.containsKey(key) == true){
			return this.tileStartAdjCache.get(key);
		} else {
			Point pt;
			// Only the current page gets a shifted tile grid; other pages start at (0,0).
			if (page != pdf.getPage()){
				pt = new Point(0, 0);
			} else {
				Point renderedTileSize = this.getRenderedTileSize();

				// x starts as the scrolled distance, moved back by half of any tile excess over
				// the surface. With offsetX -2500, tile 1620 and surface 1080, x = 2500 - 270 =
				// 2230, so the origin is 2230 % 1620 = 610. Values under 5, negatives included,
				// snap to 0.
				int x = (int) (0 - offsetX);
				if (renderedTileSize.x > surface.width){
					x = (int) (0 - offsetX - (renderedTileSize.x - surface.width)* 0.5f );
				}
				if (x < 5) x = 0;
				int y = (int) (0 - offsetY);
				if (renderedTileSize.y > surface.height){
					y = (int) (0 - offsetY - (renderedTileSize.y - surface.height)* 0.5f );
				}
				if (y < 5) y = 0;

				// A tile bigger than the page in either direction needs no shift.
				if (renderedTileSize.x > pdf.getPageWidth() || renderedTileSize.y > pdf.getPageHeight()){
					pt = new Point(0, 0);
				} else {
					pt = new Point(x % renderedTileSize.x, y % renderedTileSize.y);
				}
			}
			// Every result, (0,0) included, is cached under its key.
			this.tileStartAdjCache.put(key, pt);
			return pt;
		}
	}
	
	/**
	 * Offset X;
	 */
	public float getX(){
		return this.offsetX;
	}
	
	/**
	 * Offset Y;
	 */
	public float getY(){
		return this.offsetY;
	}
	
	/**
	 * 高さ
	 */
	public int height(){
		return this.pdf.getPageHeight();
	}
	
	/**
	 * 初回スタート
	 */
	public void initStart(PDFView.ViewState viewState, ZoomService zoomService){
		// The zoom service and annotation manager are set before the listener is registered, so
		// onStatusChanged can use them. The render manager type follows LQ_PRERENDER.
		this.zoomService = zoomService;
		this.annotationRenderDataManager = new AnnotationRenderDataManager(this.pdf);
		this.pdf.addListener(this);
		
		this.renderDataManager = LibConfiguration.LQ_PRERENDER ? new RenderDataManagerDefaultEx(viewState, pdf, surface, this, zoomService) : new RenderDataManagerDefault(viewState, pdf, surface, this, zoomService);
		this.renderDataManager.serviceInitStart();
	}
	
	/**
	 * 高さがView領域内に収まるか
	 */
	public boolean innerHeightForSurface(){
		return surface.innerHeight(this.height());
	}
	
	/**
	 * 上下端がView領域内に位置しているか
	 */
	public boolean innerHeightPositionForSurface(){
		// Strict comparisons: an edge lying exactly on the surface border does not count as
		// inside.
		return this.top() > 0 && this.bottom() < surface.height;
	}

	/**
	 * 幅がView領域内に収まるか
	 */
	public boolean innerWidthForSurface(){
		return surface.innerWidth(this.width());
	}
	
	/**
	 * 左右端がView領域内に位置しているか
	 */
	public boolean innerWidthPositionForSurface(){
		return this.left() > 0 && this.right() < surface.width;
	}
	
	/** 
	 * basic-zoomのキャッシュを無効化する
	 */
	public void invalidateBasicZoom(){
		// Clears the per-page basic zoom cache. Skips clearing basic render data while signing or
		// with no manager, and logs and swallows any Throwable.
		try {
			if (this.isDisposed() == true) return;
			
			if (basicZoomCache != null){
				basicZoomCache.clear();
			}
			if (this.renderDataManager == null || this.pdf.isNowSigning() == true){
				return;
			}
			this.renderDataManager.clearBasic();
		} catch (Throwable exp){
			LogUtil.e(exp);
		}
	}
	
	/**
	 * 破棄されているか
	 */
	public boolean isDisposed(){
		return this.disposed;
	}
	
	/** eBookモードで、ページ全体が表示領域に収まっているか */
	public boolean isEbookMode(){
		// Needs the config flag on and the page fitting the surface on both axes.
		return LibConfiguration.USE_EBOOK_MODE == true && this.innerWidthForSurface() == true && this.innerHeightForSurface() == true;
	}
	
	/** 1ページ目 */
	public boolean isFirstPage(){
		return pdf.getPage() == 1;
	}
	
	/**
	 * 原寸ページの範囲内か
	 * basic: 100%とするもの、zoomは変化しても100%はまた別の意味合いになる
	 */
	public boolean isInnerOfBasicZoom(){
		// The 0.001 margin absorbs float error, so basic 0.5 with zoom 0.5005 still counts as
		// inside.
		return this.pdf.getZoom() <= this.getBasicZoom() + 0.001f;
	}
	
	/** 最終ページ */
	public boolean isLastPage(){
		return pdf.getPage() == pdf.getPageCount();
	}

	/**
	 * 下端が表示領域を跨がないか
	 */
	public boolean isPageBottom(){
		// This and the three edge checks below include equality, so an edge exactly on the surface
		// border counts as not crossing it.
		return this.offsetY + this.height() <= surface.height;
	}

	/**
	 * 左端が表示領域を跨がないか
	 */
	public boolean isPageLeft(){
		return this.offsetX >= 0;
	}

	/**
	 * 右端が表示領域を跨がないか
	 */
	public boolean isPageRight(){
		return this.offsetX + this.width() <= surface.width;
	}

	/**
	 * 上端が表示領域を跨がないか
	 */
	public boolean isPageTop(){
		return this.offsetY >= 0;
	}

	/** レンダリング処理中か */
	public boolean isRenderWorkProcessing(){
		return this.renderDataManager.isRenderWorkProcessing();
	}

	/**
	 * 左端位置
	 */
	public float left(){
		return this.offsetX;
	}
	
	public RenderDataSet lookupTilesIfExists(int page){
		// Safe to call before initStart or after disposeEnd; it returns null then.
		return this.renderDataManager == null ? null : this.renderDataManager.lookupTilesIfExists(page);
	}
	
	/** 再レンダリングが必要な状態か */
	public boolean needRendering(){
		// Any one of the three flags is enough to ask for a redraw.
		return this.currentPageRendered == false || this.renderRequested == true || this.continuousRendering == true;
	}
	
	/**
	 * ページに切り替えができるだけ準備された状態にする
	 */
	public boolean nowSwapRenderPage(){
		return this.renderDataManager.nowSwapRenderPage();
	}
	
	/**
	 * 保留状態のswapRenderPage()を実行する
	 */
	public boolean nowSwapRenderPage(int targetPage, float zoom, boolean turnNext){
		return this.renderDataManager.nowSwapRenderPage(targetPage, zoom, turnNext);
	}
	
	@Override
	public void onClose(PDFEvent aEvent){
		
	}
	
	@Override
	public void onMemoryLack(PDFEvent aEvent){
		// Replaces the map rather than clearing it, dropping every cached origin.
		this.tileStartAdjCache = new HashMap<String, Point>();
	}
	
	@Override
	public void onOpen(PDFEvent aEvent){
		// A new document gets a fresh zoom cache, its offsets put back at the surface origin,
		// continuous rendering off and an empty tile-origin cache; currentPageRendered is left as
		// it was.
		this.basicZoomCache = new HashMap<Integer, Float>();
		this.offsetX = 0f;
		this.offsetY = 0f;
		this.continuousRendering = false;
		this.updateTileStartAdj();
	}
	
	@Override
	public void onPDFReady(PDFEvent aEvent){
		
	}
	
	@Override
	public void onStatusChanged(PDFEvent aEvent){
		// 描画状態をもとに戻す
		if (aEvent.zoomEvented == true || aEvent.pageEvented == true){
			// Page or zoom events mark the page for rerendering; page events also notify the
			// annotation manager.
			currentPageRendered = false;
		}
		
		if (aEvent.pageEvented == true){
			this.annotationRenderDataManager.onPageChanged();
		}
	}
	
	@Override
	public void onStatusChanging(PDFEvent aEvent){
		
	}

	/**
	 * pointをsurfaceを基準としたものに変換
	 */
	public PointF pdf2rs(PointF pdfPt){
		// Adds the offset: page point (10,20) with offset (-300,50) becomes (-290,70).
		return new PointF(offsetX + pdfPt.x, offsetY + pdfPt.y);
	}

	public Rect pdf2rs(Rect rect){
		// The float sums are truncated toward zero by the int casts.
		return new Rect(
			(int) (rect.left + this.offsetX),
			(int) (rect.top + this.offsetY),
			(int) (rect.right + this.offsetX),
			(int) (rect.bottom + this.offsetY)
		);
	}
	
	public RectF pdf2rs(RectF rect){
		return new RectF(
			rect.left + offsetX,
			rect.top + offsetY,
			rect.right + offsetX,
			rect.bottom + offsetY);
	}
	
	public float pdfX2rsX(float pdfX){
		return this.offsetX + pdfX;
	}
	
	public float pdfY2rsY(float pdfY){
		return this.offsetY + pdfY;
	}
	
	/**
	 * 再描画をリクエスト
	 */
	public void requestRendering(){
		this.renderRequested = true;
	}
	
	/**
	 * 右端位置
	 */
	public float right(){
		return this.offsetX + this.width();
	}
	
	/**
	 * surfaceを基準としたpointをPDF基準に変換
	 */
	public PointF rs2pdf(PointF realPt){
		// Inverse of pdf2rs: subtracts the offset.
		return new PointF(realPt.x - this.offsetX, realPt.y - this.offsetY);
	}
	
	public Rect rs2pdf(Rect rect){
		Rect result = new Rect();
		result.left = (int) (rect.left - offsetX);
		result.top = (int) (rect.top - offsetY);
		result.right = (int) (rect.right - offsetX);
		result.bottom = (int) (rect.bottom - offsetY);
		return result;
	}
	
	public RectF rs2pdf(RectF rect){
		RectF result = new RectF();
		result.left = rect.left - offsetX;
		result.top = rect.top - offsetY;
		result.right = rect.right - offsetX;
		result.bottom = rect.bottom - offsetY;
		return result;
	}
	
	/**
	 * 見開きの場合も考慮した座標変換
	 */
	public PointF rs2pdfIfOrNotDoublePageViewing(PointF realPt){
		// When the current page is not the left page of a spread, one single-page width is
		// subtracted, so x is measured from that page's own left edge.
		PointF pt = new PointF(realPt.x - this.offsetX, realPt.y - this.offsetY);
		
		if (pdf.getMultiplConfigurationService().get_DOUBLE_PAGE_VIEWING() == true){
			if (pdf.isLeftInDoublePageView() == false){
				pt.x -= (float) pdf.getSinglePageWidth(pdf.getPage(), pdf.getZoom());
			}
		}
		return pt;
	}
	
	public float rsX2pdfX(float pdfX){
		return pdfX - this.offsetX;
	}
	
	public float rsY2pdfY(float pdfY){
		return pdfY - this.offsetY;
	}
	
	/**
	 * 連続描画
	 */
	public void setContinuousRendering(boolean continuousRendering){
		this.continuousRendering = continuousRendering;
	}
	
	public void setProhibitPreRendering(boolean prohibitCaching){
		if (this.renderDataManager != null){
			this.renderDataManager.setProhibitPreRendering(prohibitCaching);
		}
	}

	/**
	 * PDFのX
	 */
	public void setX(float x){
		// 整数位置に丸める
		this.offsetX = (int) x;
	}

	/**
	 * 描画スレッドに別ページ描画を依頼し、必要なヒントを出す
	 */
	public void swapRenderPage(int targetPage, float zoom, boolean turnNext){
		this.renderDataManager.requestSwapRenderPage(targetPage, zoom, turnNext);
	}
	
	/**
	 * swapRenderPage()を指定された順番で実行していく
	 */
	public void swapRenderPage(int[] targetPages, float zoom, boolean turnNext){
		// Requests are issued in array order.
		for (int eachTarget : targetPages){
			this.swapRenderPage(eachTarget, zoom, turnNext);
		}
	}
	/**
	 * PDFのY
	 */
	public void setY(float y){
		// 整数位置に丸める
		this.offsetY = (int) y;
	}

	/**
	 * 1ページ目のサムネイルをPNGファイルに書き出す
	 */
	@Deprecated
	public void thumbnail(String filePath, int width){
		// A null bitmap makes compress throw; the Throwable is logged, and the stream is still
		// closed in finally. The bitmap is recycled after writing.
		Bitmap bmp = this.pdf.getLegacyThumbnailedBitmap(1, width);
		
		FileOutputStream imageOut = null;
		try {
			imageOut = new FileOutputStream(new File(filePath));
			bmp.compress(Bitmap.CompressFormat.PNG, 50, imageOut);
		} catch(Throwable exp){
			LogUtil.e(exp);
		} finally {
			CloseUtil.close(imageOut);
		}
		
		if (bmp != null){
			bmp.recycle();
		}
	}
	
	/**
	 * 上端位置
	 */
	public float top(){
		return this.offsetY;
	}
	
	public void updateTileStartAdj(){
		// Created lazily on first use, then always emptied.
		if (this.tileStartAdjCache == null){
			this.tileStartAdjCache = new HashMap<String, Point>();
		}
		this.tileStartAdjCache.clear();
	}
	
	/**
	 * 幅
	 */
	public int width(){
		return this.pdf.getPageWidth();
	}
	
	/** 最小ズーム率 */
	private float MIN_ZOOM = 0.01f;
}
