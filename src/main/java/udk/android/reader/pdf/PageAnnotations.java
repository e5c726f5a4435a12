package udk.android.reader.pdf;

import java.util.ArrayList;
import java.util.List;

import udk.android.reader.pdf.annotation.Annotation;
import udk.android.reader.pdf.annotation.InstantAnnotation;
import udk.android.reader.pdf.annotation.MarkupAnnotation;

/**
 * The annotations of one page as looked up: all of them, the markups among them and the instant
 * ones. A lookup of markups only takes nothing else and counts as incomplete.
 */
public class PageAnnotations {

	public static final int LOOKUP_FLAG_INCLUDE_MARKUP_ANNOTATIONS = 1;
	/**
	 * Only exactly 0xFF counts as a complete lookup; any other flag, such as 1, takes markups
	 * only.
	 */
	public static final int LOOKUP_FLAG_INCLUDE_ALL_ANNOTATIONS = 0xFF;

	private int lookupFlag;
	private List<Annotation> allAnnotations = new ArrayList<Annotation>();
	private List<Annotation> markupAnnotations = new ArrayList<Annotation>();
	private List<InstantAnnotation> instantAnnotations = new ArrayList<InstantAnnotation>();

	public PageAnnotations(int lookupFlag) {
		this.lookupFlag = lookupFlag;
	}

	/**
	 * Takes the annotation when the lookup flag includes its kind and it is not there yet (the same
	 * object, or one read from the document with the same name, NM).
	 */
	public boolean addIfValid(Annotation annotation) {
		if (annotation == null) {
			return false;
		}
		for (Annotation present : allAnnotations) {
			// An annotation without NM is a duplicate only as the same object; two with the same
			// non-null NM count as one.
			if (present == annotation || (annotation.getNm() != null && annotation.getNm().equals(present.getNm()))) {
				return false;
			}
		}
		boolean markup = annotation instanceof MarkupAnnotation;
		// Non-markup annotations come in only on a complete lookup.
		if (!markup && !isCompleteLookup()) {
			return false;
		}
		allAnnotations.add(annotation);
		if (markup) {
			markupAnnotations.add(annotation);
		}
		// An instant annotation goes into the instant list besides the full one, and the markup
		// one if it is a markup.
		if (annotation instanceof InstantAnnotation) {
			instantAnnotations.add((InstantAnnotation) annotation);
		}
		return true;
	}

	/**
	 * Removes the object from all three lists; a list without it is left as it is.
	 */
	public void remove(Annotation annotation) {
		allAnnotations.remove(annotation);
		markupAnnotations.remove(annotation);
		instantAnnotations.remove(annotation);
	}

	/**
	 * The lists themselves are returned, so a change to them is a change here.
	 */
	public List<Annotation> getAllAnnotations() {
		return allAnnotations;
	}

	public List<Annotation> getMarkupAnnotations() {
		return markupAnnotations;
	}

	public List<InstantAnnotation> getInstantAnnotations() {
		return instantAnnotations;
	}

	public boolean hasAnnotations() {
		return !allAnnotations.isEmpty();
	}

	/** Whether every kind of annotation was looked up. */
	public boolean isCompleteLookup() {
		return lookupFlag == LOOKUP_FLAG_INCLUDE_ALL_ANNOTATIONS;
	}
}
