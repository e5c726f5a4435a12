package udk.android.reader.pdf.annotation;

import udk.android.reader.pdf.PDF;

/**
 * A sound clip placed on the page, played by the viewer.
 */
public class SoundAnnotation extends MarkupAnnotation {

	public static final String TYPE = "Sound";

	/**
	 * Only passes its arguments on; it adds just the type name.
	 */
	public SoundAnnotation(PDF pdf, int page, double[] pgPts) {
		super(pdf, page, pgPts);
	}

	@Override
	public String getTypeName() {
		return TYPE;
	}
}
