package udk.android.reader.pdf.annotation;

import udk.android.reader.pdf.PageAnnotations;

/**
 * Lets an application change a page's annotations when they are first looked up.
 */
public interface AnnotationLookupFilter {

	/**
	 * Returns the annotations to use in place of the ones given.
	 */
	PageAnnotations filter(PageAnnotations pageAnnotations);
}
