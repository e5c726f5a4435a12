package udk.android.reader.pdf.annotation;

import java.util.List;

/**
 * What an annotation event is about: the annotation, the annotations (for a change of many) and
 * the one before (for a change of selection).
 */
public class AnnotationEvent {

	/**
	 * Public fields, set by whoever raises the event; any of them may be null.
	 */
	public Annotation current;
	public List<Annotation> currents;
	public Annotation prev;
}
