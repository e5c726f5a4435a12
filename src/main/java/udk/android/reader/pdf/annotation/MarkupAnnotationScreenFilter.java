package udk.android.reader.pdf.annotation;

/**
 * Decides which markup annotations are shown on screen.
 */
public interface MarkupAnnotationScreenFilter {

	/**
	 * True to show the annotation on screen, false to hide it.
	 */
	boolean isDisplayed(MarkupAnnotation annotation);
}
