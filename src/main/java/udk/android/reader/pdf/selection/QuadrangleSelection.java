package udk.android.reader.pdf.selection;

import android.graphics.PointF;

import udk.android.reader.pdf.PDF;

/**
 * A quadrilateral over a run of text: left-top, right-top, left-bottom, right-bottom (x, y each)
 * in page points, as PDF quad points are ordered.
 */
public class QuadrangleSelection extends PDFPageSelection {

	public QuadrangleSelection(PDF pdf, int page, double[] pgPts) {
		super(pdf, page, pgPts);
	}

	/** The middle of the left edge on the page drawn at zoom. */
	public PointF leftMiddle(float zoom) {
		// Needs all four corners (eight values), or the indexes below run past the end.
		int[] d = devPts(zoom);
		// The left edge joins left-top (d[0], d[1]) and left-bottom (d[4], d[5]). For example, y
		// values 10 and 30 give a middle of 20.
		return new PointF((d[0] + d[4]) / 2f, (d[1] + d[5]) / 2f);
	}

	/** The middle of the right edge on the page drawn at zoom. */
	public PointF rightMiddle(float zoom) {
		int[] d = devPts(zoom);
		return new PointF((d[2] + d[6]) / 2f, (d[3] + d[7]) / 2f);
	}
}
