package udk.android.reader.pdf.annotation;

import java.util.List;

import udk.android.reader.pdf.PDF;
import udk.android.reader.pdf.form.FormField;
import udk.android.reader.pdf.selection.RectangleSelection;

/**
 * The widget of a combo box; shows the chosen option as text. In an edupdf line-matching quiz
 * each option has the place its line leads to.
 */
public class ComboWidgetAnnotation extends TextEditableWidgetAnnotation {

	/**
	 * Null until set. Per the class comment, each entry is where an option's line leads.
	 */
	private List<RectangleSelection> lineDests;

	public ComboWidgetAnnotation(PDF pdf, int page, double[] pgPts, FormField formField, int indexInField) {
		super(pdf, page, pgPts, formField, indexInField);
	}

	public List<RectangleSelection> getLineDests() {
		return lineDests;
	}

	/**
	 * Keeps the list as given, not a copy.
	 */
	public void setLineDests(List<RectangleSelection> lineDests) {
		this.lineDests = lineDests;
	}
}
