/*
 * Holds the rendered parts of one page at one zoom, and every access to the part list happens
 * under that list's lock so that several threads can share it. Removing or clearing a part
 * recycles its bitmap, so a caller must not keep drawing a bitmap after its part is gone. For tile
 * sets it also carries the page size, tile size, grid offset and visible area, from which
 * calcurateReqTilesRect snaps the visible area outward to tile edges.
 */
package udk.android.reader.view.pdf;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

/**
 * 1ページ分のレンダリングデータの集まり。type 1: basic (ページ全体 1枚), type 2: tile
 */
public class RenderDataSet {
	public int type;
	public int page;
	public float zoom;
	public boolean completed;

	/** 描画中のtileの領域 */
	public Rect tileRect;

	/** tile要求: ズーム後のページサイズ、tileサイズ、tile格子の開始調整値、見えている領域 */
	public int pageWidth;
	public int pageHeight;
	public Point tileSize;
	public Point tileStartAdj;
	public Rect visibleRect;

	private final List<RenderData> parts = new ArrayList<RenderData>();

	public void addPart(RenderData data) {
		synchronized (parts) {
			parts.add(data);
		}
	}

	public boolean contains(RenderData data) {
		synchronized (parts) {
			return parts.contains(data);
		}
	}

	public boolean removePart(RenderData data) {
		synchronized (parts) {
			boolean removed = parts.remove(data);
			// The bitmap is recycled only when the part was actually in the list.
			if (removed && data.bitmap != null) data.bitmap.recycle();
			return removed;
		}
	}

	/** 全パーツを破棄し、Bitmapを解放する */
	public void clearParts() {
		synchronized (parts) {
			for (RenderData data : parts) {
				if (data.bitmap != null) data.bitmap.recycle();
			}
			parts.clear();
		}
	}

	public int getPartCount() {
		synchronized (parts) {
			return parts.size();
		}
	}

	public RenderData getPart(int index) {
		synchronized (parts) {
			// An index past the end gives null instead of throwing.
			return index < parts.size() ? parts.get(index) : null;
		}
	}

	public Bitmap getPartBitmap(int index) {
		RenderData data = getPart(index);
		return data == null ? null : data.bitmap;
	}

	public List<RenderData> getCopyedRenderDataList() {
		synchronized (parts) {
			// Returns a snapshot, so callers can draw without holding the lock while parts change.
			return new ArrayList<RenderData>(parts);
		}
	}

	/** 左上が(x, y)のtileを探す */
	public RenderData findTileData(int x, int y) {
		synchronized (parts) {
			for (RenderData data : parts) {
				if (data.x == x && data.y == y) return data;
			}
		}
		return null;
	}

	/** レンダリング済みのtileが覆う領域 */
	public Rect calcurateWorkedTilesRect() {
		Rect worked = new Rect();
		synchronized (parts) {
			for (RenderData data : parts) {
				// Union on an empty Rect simply takes the first tile. For example, tiles
				// (0,0,256,256) and (256,0,512,256) give (0,0,512,256).
				worked.union(data.x, data.y, data.x + data.width, data.y + data.height);
			}
		}
		return worked;
	}

	/**
	 * 見えている領域をtile格子に広げた領域。格子は0と tileStartAdj + n * tileSize の位置にある。
	 */
	public Rect calcurateReqTilesRect() {
		// Needs visibleRect, tileStartAdj and tileSize to be set, and caps right and bottom at the
		// page size. Example with adj 100 and size 256: a visible left of 300 gives 100 +
		// (200/256)*256 = 100, and a visible right of 700 gives 100 + 3*256 = 868 before the min
		// with the page width.
		return new Rect(
				gridFloor(visibleRect.left, tileStartAdj.x, tileSize.x),
				gridFloor(visibleRect.top, tileStartAdj.y, tileSize.y),
				Math.min(pageWidth, gridCeil(visibleRect.right, tileStartAdj.x, tileSize.x)),
				Math.min(pageHeight, gridCeil(visibleRect.bottom, tileStartAdj.y, tileSize.y)));
	}

	private static int gridFloor(int value, int adj, int size) {
		// A value before the first grid line, or a tile size that is not positive, snaps to 0, the
		// grid's first edge.
		if (value < adj || size <= 0) return 0;
		return adj + (value - adj) / size * size;
	}

	private static int gridCeil(int value, int adj, int size) {
		if (size <= 0) return value;
		// At or before the first grid line, the edge is that line, or the value clamped to 0 when
		// the offset is not positive.
		if (value <= adj) return adj > 0 ? adj : Math.max(value, 0);
		// Rounds up in whole tiles so that a partly visible tile is included.
		int cells = (value - adj + size - 1) / size;
		return adj + cells * size;
	}
}
