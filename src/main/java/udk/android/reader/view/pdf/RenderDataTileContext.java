/*
 * Pairs the latest tile request (source) with the set of tiles rendered for it. syncTiles copies
 * the request's page, zoom, grid and visible area into the tile set. It creates the set on first
 * use and drops its tiles when the page, zoom, tile size or grid offset differ. clearTiles
 * detaches the tile set and recycles its bitmaps.
 */
package udk.android.reader.view.pdf;

/**
 * 1ページ分のtile管理: 要求(source)とレンダリング済みtile(tileSet)
 */
public class RenderDataTileContext {
	private RenderDataSet sourceSet;
	private RenderDataSet tileSet;

	public RenderDataSet getSourceSet() {
		return sourceSet;
	}

	public void setSourceSet(RenderDataSet sourceSet) {
		this.sourceSet = sourceSet;
	}

	public RenderDataSet getTileSet() {
		return tileSet;
	}

	public void setTileSet(RenderDataSet tileSet) {
		this.tileSet = tileSet;
	}

	public void clearSource() {
		this.sourceSet = null;
	}

	public synchronized void clearTiles() {
		RenderDataSet set = this.tileSet;
		// The set is detached before recycling, so later readers of tileSet see null rather than a
		// set whose bitmaps are already recycled.
		this.tileSet = null;
		if (set != null) set.clearParts();
	}

	/**
	 * tileSetを要求に合わせる。ページ、ズーム、tile格子が変わったならレンダリング済みtileは捨てる。
	 */
	public synchronized void syncTiles() {
		RenderDataSet source = this.sourceSet;
		if (source == null) return;
		if (tileSet == null) {
			tileSet = new RenderDataSet();
			tileSet.type = source.type;
		} else if (tileSet.page != source.page || tileSet.zoom != source.zoom
				|| tileSet.tileStartAdj == null || tileSet.tileStartAdj.equals(source.tileStartAdj) == false
				|| tileSet.tileSize == null || tileSet.tileSize.equals(source.tileSize) == false) {
			tileSet.clearParts();
			// Reset because the cleared set no longer covers any of the request.
			tileSet.completed = false;
		}
		tileSet.page = source.page;
		tileSet.zoom = source.zoom;
		tileSet.pageWidth = source.pageWidth;
		tileSet.pageHeight = source.pageHeight;
		tileSet.tileSize = source.tileSize;
		tileSet.tileStartAdj = source.tileStartAdj;
		tileSet.visibleRect = source.visibleRect;
	}
}
