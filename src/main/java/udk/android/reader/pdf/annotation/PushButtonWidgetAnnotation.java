package udk.android.reader.pdf.annotation;

import udk.android.reader.pdf.PDF;
import udk.android.reader.pdf.form.FormField;

/**
 * A push button widget; an image button keeps the path of the image set as its icon.
 */
public class PushButtonWidgetAnnotation extends ButtonWidgetAnnotation {

	/**
	 * Null until an image is set.
	 */
	private String imageIconPath;

	public PushButtonWidgetAnnotation(PDF pdf, int page, double[] pgPts, FormField formField, int indexInField) {
		super(pdf, page, pgPts, formField, indexInField);
	}

	public String getImageIconPath() {
		return imageIconPath;
	}

	public void setImageIconPath(String imageIconPath) {
		this.imageIconPath = imageIconPath;
	}
}
