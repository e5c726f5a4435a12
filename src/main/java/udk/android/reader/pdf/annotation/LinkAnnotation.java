/*
 * Link annotation whose draw does nothing; isDelegatedDraw returns true. Visible feedback comes
 * from drawLinkHighlight, which paints an optional highlight fill over the area. When the advanced
 * tap effect is configured, it also paints a tap effect chosen by the highlighting mode. The
 * tapped flag, highlighting mode and highlight colour are all set from outside, and the annotation
 * reports itself as not removable.
 */
package udk.android.reader.pdf.annotation;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import udk.android.reader.env.LibConfiguration;
import udk.android.reader.pdf.PDF;
import udk.android.util.AssignChecker;

/**
 * 링크 어노테이션
 */
public class LinkAnnotation extends Annotation {

    public final static String LINK_ANIMATION = "EZPDF_LINK.ANIMATION";
    public final static String LINK_COMPLETE_ANIMATION = "EZPDF_LINK.COMPLETE_ANIMATION";

    public final static String TYPE = "Link";

    private boolean tapped;

    private int linkAnimation;
    private int linkCompleteAnimation;

    private String highlightingMode;
    private Paint linkHighlightPaint;
    private Paint tapEffectPaint;

    public LinkAnnotation(PDF pdf, int page, double[] rects) {
        super(pdf, page, rects);

        // tapEffectPaint exists only under this flag; drawLinkHighlight checks the same flag
        // before using it.
        if (LibConfiguration.USE_ANNOTATION_TAPPED_EFFECT_ADVANCED) {
            //highlighting 모드 반영
            tapEffectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            tapEffectPaint.setStyle(Paint.Style.STROKE);

            tapEffectPaint.setColor(0x22880055);
            tapEffectPaint.setStrokeWidth(6);
        }
    }

    public void draw(Canvas canvas, float zoom) {
    }

    public void drawLinkHighlight(Canvas canvas, float zoom) {
        // No highlight is drawn until setLinkHighlightColor has created the paint.
        if (linkHighlightPaint != null) {
            canvas.drawRect(area(zoom), linkHighlightPaint);
        }

        if (LibConfiguration.USE_ANNOTATION_TAPPED_EFFECT_ADVANCED) {
            // Tap feedback needs both a tap and a non-empty mode; modes compare
            // case-insensitively, and any other letter draws nothing.
            if (this.tapped && AssignChecker.isAssigned(this.highlightingMode)) {
                if (this.highlightingMode.equalsIgnoreCase("I")) { //link anotation inverted mode
                    tapEffectPaint.setStyle(Paint.Style.FILL);
                    canvas.drawRect(area(zoom), tapEffectPaint);
                } else if (this.highlightingMode.equalsIgnoreCase("O")) { //outline mode
                    canvas.drawRect(area(zoom), tapEffectPaint);
                } else if (this.highlightingMode.equalsIgnoreCase("P")) { //pushed mode
                    RectF rect = area(zoom);

                    // Only the left and top edges are stroked, as an open path from bottom-left
                    // through top-left to top-right.
                    Path left = new Path();
                    left.moveTo(rect.left, rect.bottom);
                    left.lineTo(rect.left, rect.top);
                    left.lineTo(rect.right, rect.top);
                    canvas.drawPath(left, tapEffectPaint);
                }
            }
        }

    }

    public String getDisplayedTypeName() {
        return getTypeName();
    }

    /**
     * The animation values are only stored and returned here.
     */
    public int getLinkAnimation() {
        return linkAnimation;
    }

    public int getLinkCompleteAnimation() {
        return linkCompleteAnimation;
    }

    public String getTypeName() {
        return TYPE;
    }

    @Override
    public boolean isDelegatedDraw() {
        return true;
    }

    @Override
    public boolean isRemovable() {
        return false;
    }

    public boolean isTapped() {
        return tapped;
    }

    public void setHighlightingMode(String highlightingMode) {
        this.highlightingMode = highlightingMode;
    }

    public void setLinkAnimation(int linkAnimation) {
        this.linkAnimation = linkAnimation;
    }

    public void setLinkCompleteAnimation(int linkCompleteAnimation) {
        this.linkCompleteAnimation = linkCompleteAnimation;
    }

    public void setLinkHighlightColor(int color) {
        // The paint is created on first use and then reused, so later calls only change its
        // colour.
        if (linkHighlightPaint == null) {
            linkHighlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        }
        linkHighlightPaint.setColor(color);
    }

    public void setTapped(boolean tapped) {
        this.tapped = tapped;
    }

}
