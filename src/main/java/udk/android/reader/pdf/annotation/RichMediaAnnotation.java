package udk.android.reader.pdf.annotation;

import udk.android.reader.pdf.PDF;

/**
 * Rich media (video, Flash) placed on the page, played by the viewer.
 */
public class RichMediaAnnotation extends MediaAnnotation {

	public static final String TYPE = "RichMedia";

	/**
	 * Only passes its arguments on; it adds just the type name.
	 */
	public RichMediaAnnotation(PDF pdf, int page, double[] pgPts) {
		super(pdf, page, pgPts);
	}

	@Override
	public String getTypeName() {
		return TYPE;
	}
}
