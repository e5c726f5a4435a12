/*
 * Restricts transform hit testing for markup annotations to those the annotation service reports
 * as shown on screen, returning null otherwise and deferring to Annotation's test.
 */
package udk.android.reader.pdf.annotation;

import android.graphics.PointF;

import udk.android.reader.pdf.PDF;

/**
 * Markup 어노테이션
 */
public abstract class MarkupAnnotation extends Annotation {

    public MarkupAnnotation(PDF pdf, int page, double[] rects) {
        super(pdf, page, rects);
    }

    @Override
    public TransformingType hitTestTransformCursor(PointF point, float zoom) {
        if (!getPdf().getAnnotationService().isScreenDisplayed(this)) {
            return null;
        }
        return super.hitTestTransformCursor(point, zoom);
    }

}
