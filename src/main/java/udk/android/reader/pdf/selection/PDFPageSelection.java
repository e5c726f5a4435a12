package udk.android.reader.pdf.selection;

import android.graphics.RectF;

import udk.android.reader.pdf.PDF;

/**
 * A selected region of a page, given in page points.
 */
public abstract class PDFPageSelection {

	private PDF pdf;
	private int page;
	/**
	 * x, y pairs in page points. area() needs at least two pairs, and an odd last value is
	 * ignored.
	 */
	private double[] pgPts;

	public PDFPageSelection(PDF pdf, int page, double[] pgPts) {
		this.pdf = pdf;
		this.page = page;
		this.pgPts = pgPts;
	}

	public PDF getPdf() {
		return pdf;
	}

	public int getPage() {
		return page;
	}

	public double[] getPgPts() {
		return pgPts;
	}

	/** The points on the page drawn at zoom, in screen pixels. */
	protected int[] devPts(float zoom) {
		return pdf.devPts(page, zoom, pgPts);
	}

	/** The bounds of the region on the page drawn at zoom; <code>null</code> without points. */
	public RectF area(float zoom) {
		// Fewer than two points make no bounds, so the result is null rather than a point-sized
		// rectangle.
		if (pgPts == null || pgPts.length < 4) {
			return null;
		}
		int[] d = devPts(zoom);
		RectF r = null;
		// The first pair seeds the rectangle, so the origin never enters the union.
		for (int i = 0; i + 1 < d.length; i += 2) {
			if (r == null) {
				r = new RectF(d[i], d[i + 1], d[i], d[i + 1]);
			} else {
				r.union(d[i], d[i + 1]);
			}
		}
		return r;
	}

	public boolean hitTest(float x, float y, float zoom) {
		RectF r = area(zoom);
		return r != null && r.contains(x, y);
	}
}
