/*
 * Gives struck-out text its subtype and its localized shown name; the quads pass unchanged to the
 * text-markup base class.
 */
package udk.android.reader.pdf.annotation;

import java.util.List;

import udk.android.reader.pdf.PDF;
import udk.android.reader.pdf.selection.QuadrangleSelection;
import udk.android.reader.res.Message;

/**
 * Struck-out runs of text, drawn by the engine.
 */
public class StrikeOutAnnotation extends TextMarkupAnnotation {

	/**
	 * Returned by getTypeName as the subtype, apart from the localized name of
	 * getDisplayedTypeName.
	 */
	public static final String TYPE = "StrikeOut";

	public StrikeOutAnnotation(PDF pdf, int page, double[] pgPts, List<QuadrangleSelection> quads) {
		super(pdf, page, pgPts, quads);
	}

	@Override
	public String getDisplayedTypeName() {
		return Message.STRIKEOUT;
	}

	@Override
	public String getTypeName() {
		return TYPE;
	}
}
