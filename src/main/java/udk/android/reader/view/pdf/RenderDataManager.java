/*
 * Package-private contract for producing and caching page bitmaps: one basic full-page image per
 * page, an optional low-quality basic, and tiles for zoomed views. Callers start it with
 * serviceInitStart and end it with serviceDisposeEnd. They request page swaps by page, zoom and a
 * native-tile-clear flag, and fetch sets asynchronously, synchronously, or only if they already
 * exist.
 */
package udk.android.reader.view.pdf;

import android.graphics.Point;
import android.graphics.Rect;

/**
 * ページのBitmap(basic, tile)を用意して保持する
 */
interface RenderDataManager {

	void serviceInitStart();

	void serviceDisposeEnd();

	boolean nowSwapRenderPage();

	boolean nowSwapRenderPage(int page, float zoom, boolean clearNativeTile);

	void requestSwapRenderPage(int page, float zoom, boolean clearNativeTile);

	RenderDataSet getBasicAsync(int page, boolean requestCancelIfRenderedBy);

	RenderDataSet getBasicSyncAndDisposeTilesIf(int page);

	RenderDataSet getBasicAsyncAndDisposeTilesIf(int page);

	RenderDataSet getBasicIfExists(int page);

	/**
	 * RenderDataManagerDefaultEx answers this from its low-quality map and returns null when that
	 * map holds nothing for the page.
	 */
	RenderDataSet getLowQualityBasicIfExists(int page);

	RenderDataSet lookupTilesIfExists(int page);

	RenderDataSet getTilesAsyncForCurrentPage(int page, float zoom, Rect absoluteVisibleRenderRect, Point renderedTileSize, Point tileStartAdj);

	RenderDataSet getTilesAsyncForOtherPage(int page, float zoom, Rect absoluteVisibleRenderRect, Point renderedTileSize, Point tileStartAdj);

	float getReservedZoom();

	void setReservedZoom(float zoom);

	void setProhibitPreRendering(boolean prohibit);

	boolean isRenderWorkProcessing();

	void forceClearAllRenderData(boolean clearNativeTile);

	void clearBasic();
}
