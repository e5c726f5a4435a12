package udk.android.reader.pdf.selection;

import udk.android.reader.pdf.PDF;

/**
 * A rectangle of a page: x1, y1, x2, y2 in page points.
 */
public class RectangleSelection extends PDFPageSelection {

	/**
	 * area() takes the bounds of both corners, so they may come in either order.
	 */
	public RectangleSelection(PDF pdf, int page, double[] pgPts) {
		super(pdf, page, pgPts);
	}
}
