/*
 * Media annotation for movies; both its type name and its displayed type name are the TYPE string,
 * and its drawing and removal rules come from MediaAnnotation.
 */
package udk.android.reader.pdf.annotation;

import udk.android.reader.pdf.PDF;

/**
 * Video 어노테이션
 */
public class MovieAnnotation extends MediaAnnotation {

    public final static String TYPE = "Movie";

    public MovieAnnotation(PDF pdf, int page, double[] rects) {
        super(pdf, page, rects);
    }

    public String getDisplayedTypeName() {
        return getTypeName();
    }

    public String getTypeName() {
        return TYPE;
    }

}
