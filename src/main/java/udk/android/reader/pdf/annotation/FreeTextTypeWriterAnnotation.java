package udk.android.reader.pdf.annotation;

import udk.android.reader.pdf.PDF;
import udk.android.reader.res.Message;

/**
 * Text typed straight onto the page (FreeText with intent "FreeTextTypeWriter"): no border or
 * fill, and the box follows its text both ways.
 */
public class FreeTextTypeWriterAnnotation extends FreeTextAnnotation {

	public FreeTextTypeWriterAnnotation(PDF pdf, int page, double[] pgPts) {
		super(pdf, page, pgPts);
	}

	/**
	 * The width follows the text too, so getTextBounds measures it instead of keeping the box's
	 * width.
	 */
	@Override
	public boolean isHorizontalExpandable() {
		return true;
	}

	@Override
	public boolean isBoundsDecreasableForTextFit() {
		return true;
	}

	/**
	 * Typed text has no box look, so there is no fill or border width to offer.
	 */
	@Override
	public boolean isInnerColorUsable() {
		return false;
	}

	@Override
	public boolean isBorderWidthUsable() {
		return false;
	}

	@Override
	public String getDisplayedTypeName() {
		return Message.TYPE_WRITER;
	}
}
