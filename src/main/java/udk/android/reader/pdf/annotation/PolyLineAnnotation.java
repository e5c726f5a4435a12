package udk.android.reader.pdf.annotation;

import udk.android.reader.pdf.PDF;

/**
 * An open polygon ("PolyLine"), shown as the engine draws it.
 */
public class PolyLineAnnotation extends PolygonAnnotation {

	public final static String TYPE = "PolyLine";

	public PolyLineAnnotation(PDF pdf, int page, double[] pgPts) {
		super(pdf, page, pgPts);
	}

	@Override
	public boolean isInnerColorUsable() {
		return false;
	}

	@Override
	public String getTypeName() {
		return TYPE;
	}
}
