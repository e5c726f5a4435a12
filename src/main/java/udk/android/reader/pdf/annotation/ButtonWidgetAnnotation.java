package udk.android.reader.pdf.annotation;

import udk.android.reader.pdf.PDF;
import udk.android.reader.pdf.form.FormField;

/**
 * A widget of a button field: its on/off state (1 on, 0 off), its check shape and the value it
 * exports when on.
 */
public abstract class ButtonWidgetAnnotation extends WidgetAnnotation {

	/**
	 * 1 on, 0 off; setState does not check the range.
	 */
	private int state;
	private int shape;
	/**
	 * The value the field takes while this widget is on; null until set.
	 */
	private String exportValue;

	public ButtonWidgetAnnotation(PDF pdf, int page, double[] pgPts, FormField formField, int indexInField) {
		super(pdf, page, pgPts, formField, indexInField);
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getShape() {
		return shape;
	}

	public void setShape(int shape) {
		this.shape = shape;
	}

	public String getExportValue() {
		return exportValue;
	}

	public void setExportValue(String exportValue) {
		this.exportValue = exportValue;
	}
}
