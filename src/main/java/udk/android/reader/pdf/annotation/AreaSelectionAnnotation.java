package udk.android.reader.pdf.annotation;

import udk.android.reader.pdf.PDF;

/**
 * A selection of an area of a page (for a scrap), kept only while the user works on it; never
 * written to the document.
 */
public abstract class AreaSelectionAnnotation extends InstantAnnotation {

	/**
	 * Returned by getTypeName for every subclass; the subclasses add the rest.
	 */
	public static final String TYPE = "AreaSelection";

	public AreaSelectionAnnotation(PDF pdf, int page, double[] pgPts) {
		super(pdf, page, pgPts);
	}

	@Override
	public String getTypeName() {
		return TYPE;
	}
}
