/*
 * Base for media annotations that leave drawing to another component: draw does nothing,
 * isDelegatedDraw returns true and isRemovable returns false. Editability comes from a string
 * value stored on the annotation in the PDF.
 */
package udk.android.reader.pdf.annotation;

import android.graphics.Canvas;

import udk.android.reader.pdf.PDF;

/**
 * 미디어 어노테이션
 */
public abstract class MediaAnnotation extends Annotation {

    public static final String MARKING_EDITABLE_KEY = "policy.editable";
    public static final String MARKING_EDITABLE_VALUE = "user";

    public static final String SCREEN_TOGGLE_POSTER = "EZPDF_SCREEN_TOGGLE_POSTER";

    public static final int SCREEN_TYPE_FLOATING_WINDOW = 0;
    public static final int SCREEN_TYPE_FULLSCREEN_WINDOW = 1;
    public static final int SCREEN_TYPE_HIDDEN_WINDOW = 2;
    public static final int SCREEN_TYPE_ANNOTATION_AREA = 3;

    public MediaAnnotation(PDF pdf, int page, double[] rects) {
        super(pdf, page, rects);
    }

    @Override
    public void draw(Canvas canvas, float zoom) {
    }

    @Override
    public boolean isDelegatedDraw() {
        return true;
    }

    @Override
    public boolean isRemovable() {
        return false;
    }

    public boolean isUserEditable() {
        // Editable only when the value under policy.editable is exactly "user"; a missing value
        // gives false because equals is called on the constant.
        return MARKING_EDITABLE_VALUE.equals(getPdf().getAnnotationStringValue(this, MARKING_EDITABLE_KEY));
    }

}
