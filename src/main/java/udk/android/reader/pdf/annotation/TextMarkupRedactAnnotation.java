/*
 * Gives redaction marks their subtype and localized shown name; page points and quads pass
 * unchanged to the text-markup base class.
 */
package udk.android.reader.pdf.annotation;

import java.util.List;

import udk.android.reader.pdf.PDF;
import udk.android.reader.pdf.selection.QuadrangleSelection;
import udk.android.reader.res.Message;

/**
 * Runs of text marked for redaction, drawn by the engine.
 */
public class TextMarkupRedactAnnotation extends TextMarkupAnnotation {

	/**
	 * Returned by getTypeName as the subtype, apart from the localized name of
	 * getDisplayedTypeName.
	 */
	public static final String TYPE = "Redact";

	public TextMarkupRedactAnnotation(PDF pdf, int page, double[] pgPts, List<QuadrangleSelection> quads) {
		super(pdf, page, pgPts, quads);
	}

	@Override
	public String getDisplayedTypeName() {
		return Message.REDACT;
	}

	@Override
	public String getTypeName() {
		return TYPE;
	}
}
