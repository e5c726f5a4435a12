/*
 * Callbacks for changes to annotations and to which one is selected; every callback but
 * onAnnotationsAllInvalidated gets an AnnotationEvent whose fields carry the annotations
 * concerned.
 */
package udk.android.reader.pdf.annotation;

import android.view.MotionEvent;

public interface AnnotationListener {

	void onAnnotationAdded(AnnotationEvent event);

	void onAnnotationUpdated(AnnotationEvent event);

	void onAnnotationRemoved(AnnotationEvent event);

	void onAnnotationFlattened(AnnotationEvent event);

	void onAnnotationImported(AnnotationEvent event);

	void onAnnotationLookuped(AnnotationEvent event);

	void onAnnotationAppearenceChanged(AnnotationEvent event);

	/**
	 * The raw touch comes alongside the event, so a listener can read where the tap landed.
	 */
	void onAnnotationTapped(AnnotationEvent event, MotionEvent motionEvent);

	void onAnnotationsAllInvalidated();

	void onPredrawnAnnotationBitmapInvalidated(AnnotationEvent event);

	/** @return true to stop the change of selection */
	boolean onSelectedAnnotationChanging(AnnotationEvent event);

	void onSelectedAnnotationChanged(AnnotationEvent event);
}
