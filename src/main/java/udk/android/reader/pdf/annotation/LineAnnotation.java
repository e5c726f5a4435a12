/*
 * Draws and edits a straight line annotation with an optional head at each end. The two endpoints
 * live in startPoint and endPoint at zoom 1. They are set either from PDF head points through
 * setHeadPts, or by the new-draw gesture (newDrawStart, newDrawUpdate, newDrawEnd) and the head
 * drag setters. Drawing, hit testing and path points multiply them by the zoom. headPts caches the
 * PDF-side points and is cleared whenever an endpoint moves, so getHeadPts and exportToXFDF then
 * recompute them from the current points.
 */
package udk.android.reader.pdf.annotation;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

import udk.android.reader.pdf.PDF;
import udk.android.reader.res.Message;
import udk.android.util.DrawUtil;

/**
 * Line 어노테이션
 */
public class LineAnnotation extends ClosedFigureAnnotation {

    public final static String CUSTOM_TYPE_ARROW = "Arrow";

    public final static String HEAD_TYPE_NONE = "None";
    public final static String HEAD_TYPE_OPEN_ARROW = "OpenArrow";
    public final static String HEAD_TYPE_SQUARE = "Square";
    public final static String HEAD_TYPE_CIRCLE = "Circle";

    public final static String TYPE = "Line";

    private double[] headPts;
    private String startHeadType;
    private String endHeadType;

    private PointF startPoint;
    private PointF endPoint;

    public LineAnnotation(PDF pdf, int page, double[] rects, double[] headPts, String startHeadType, String endHeadType) {
        super(pdf, page, rects);

        setHeadPts(headPts);
        this.startHeadType = startHeadType;
        this.endHeadType = endHeadType;

        // Round joins and caps apply to the line and to every head, because drawHead strokes with
        // this same border paint.
        Paint linePaint = getBorderPaint();
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
    }

    private void drawHead(Canvas canvas, String type, PointF startPoint, PointF endPoint) {
        if (HEAD_TYPE_OPEN_ARROW.equals(type)) {
            // 화살표모양 헤드를 표시한다.
            canvas.save();

            // Angle from this head toward the other end; rotating by it minus 30 and then by 60
            // spreads the two arms 30 degrees either side of the line, each six border widths
            // long, e.g. 12 units for a border width of 2.
            float degree = (float) DrawUtil.toDegree(Math.atan2(endPoint.y - startPoint.y, endPoint.x - startPoint.x));
            canvas.translate(startPoint.x, startPoint.y);
            canvas.rotate(degree - 30);
            canvas.drawLine(0, 0, getBorderWidth() * 6, 0, getBorderPaint());
            canvas.rotate(60);
            canvas.drawLine(0, 0, getBorderWidth() * 6, 0, getBorderPaint());

            canvas.restore();

        } else if (HEAD_TYPE_CIRCLE.equals(type)) {
            // 원 모양 헤드를 표시한다.
            // 반지름은 선 굵기의 3배로
            float radius = getBorderWidth() * 6 / 2f;
            // The fill radius is half a border width smaller, e.g. 5 against 6 for width 2, so the
            // fill reaches only the inner edge of the stroke.
            if (isHasInnerArgb()) {
                canvas.drawCircle(startPoint.x, startPoint.y, radius - getBorderWidth() / 2, getInnerPaint());
            }
            canvas.drawCircle(startPoint.x, startPoint.y, radius, getBorderPaint());

        } else if (HEAD_TYPE_SQUARE.equals(type)) {
            // 사각형 모양 헤드를 표시한다.
            // 반지름은 선 굵기의 3배로
            float size = getBorderWidth() * 6 / 2f;
            // Square of side six border widths centred on the head point; its fill rectangle is
            // passed a negative half border width, matching the circle case.
            RectF rectF = new RectF(startPoint.x - size, startPoint.y - size, startPoint.x + size, startPoint.y + size);
            if (isHasInnerArgb()) {
                canvas.drawRect(DrawUtil.expand(rectF, -(getBorderWidth() / 2)), getInnerPaint());
            }
            canvas.drawRect(rectF, getBorderPaint());
        }
    }

    /**
     * Maps a localized display name back to its head type constant, the reverse of
     * headTypeToDisplayName; any unknown name gives null.
     */
    public static String displayNameToHeadType(String displayName) {
        if (Message.HEAD_TYPE_NONE.equals(displayName)) {
            return HEAD_TYPE_NONE;
        } else if (Message.HEAD_TYPE_SQUARE.equals(displayName)) {
            return HEAD_TYPE_SQUARE;
        } else if (Message.HEAD_TYPE_CIRCLE.equals(displayName)) {
            return HEAD_TYPE_CIRCLE;
        } else if (Message.HEAD_TYPE_OPEN_ARROW.equals(displayName)) {
            return HEAD_TYPE_OPEN_ARROW;
        }
        return null;
    }

    /**
     * Returns a new array on each call, in the order none, open arrow, square, circle.
     */
    public static final String[] getAllowedtHeadTypes() {
        return new String[]{HEAD_TYPE_NONE, HEAD_TYPE_OPEN_ARROW, HEAD_TYPE_SQUARE, HEAD_TYPE_CIRCLE};
    }

    public static String headTypeToDisplayName(String headType) {
        if (HEAD_TYPE_NONE.equals(headType)) {
            return Message.HEAD_TYPE_NONE;
        } else if (HEAD_TYPE_SQUARE.equals(headType)) {
            return Message.HEAD_TYPE_SQUARE;
        } else if (HEAD_TYPE_CIRCLE.equals(headType)) {
            return Message.HEAD_TYPE_CIRCLE;
        } else if (HEAD_TYPE_OPEN_ARROW.equals(headType)) {
            return Message.HEAD_TYPE_OPEN_ARROW;
        }
        return null;
    }

    public void draw(Canvas canvas, float zoom) {
        // Nothing is drawn until both endpoints exist, e.g. before newDrawStart or when
        // constructed with null head points.
        if (startPoint == null || endPoint == null) {
            return;
        }

        canvas.save();
        // Points are stored at zoom 1, so the canvas is scaled rather than the points.
        canvas.scale(zoom, zoom);

        canvas.drawLine(startPoint.x, startPoint.y, endPoint.x, endPoint.y, getBorderPaint());
        drawHead(canvas, startHeadType, startPoint, endPoint);
        // Arguments are swapped so the end head is oriented from the end toward the start.
        drawHead(canvas, endHeadType, endPoint, startPoint);

        canvas.restore();
    }

    @Override
    public void exportToXFDF(AnnotationService annotationService, Element parentElement) {
        super.exportToXFDF(annotationService, parentElement);

        // Coordinates come from getHeadPts, so an edited line exports points recomputed from
        // startPoint and endPoint.
        parentElement.setAttribute("start", getHeadPts()[0] + "," + getHeadPts()[1]);
        parentElement.setAttribute("end", getHeadPts()[2] + "," + getHeadPts()[3]);

        parentElement.setAttribute("head", getStartHeadType());
        parentElement.setAttribute("tail", getEndHeadType());
    }

    public String getDisplayedTypeName() {
        return Message.LINE;
    }

    public PointF getEndHead(float zoom) {
        return new PointF(endPoint.x * zoom, endPoint.y * zoom);
    }

    public String getEndHeadType() {
        return endHeadType;
    }

    public double[] getHeadPts() {
        if (this.headPts != null) {
            return this.headPts;
        } else {
            // Fallback used after an endpoint was moved; the points are truncated to int before
            // pgPts converts them, dropping any fraction of a unit.
            return getPdf().pgPts(getPage(), 1, new int[]{(int) startPoint.x, (int) startPoint.y, (int) endPoint.x, (int) endPoint.y});
        }
    }

    @Override
    public List<PointF> getPathPoints(float zoom) {
        List<PointF> pointFs = new ArrayList<PointF>();
        pointFs.add(new PointF(startPoint.x * zoom, startPoint.y * zoom));
        pointFs.add(new PointF(endPoint.x * zoom, endPoint.y * zoom));
        return pointFs;
    }

    public PointF getStartHead(float zoom) {
        return new PointF(startPoint.x * zoom, startPoint.y * zoom);
    }

    public String getStartHeadType() {
        return startHeadType;
    }

    public String getTypeName() {
        return TYPE;
    }

    @Override
    public TransformingType hitTestTransformCursor(PointF point, float zoom) {
        if (isLocked()) {
            return null;
        }

        TransformingType transformingType = null;
        float cornerWH = getCornerSize();
        RectF rect = area(zoom);

        // Head handles are tested before the body, and the start before the end, so on a line
        // shorter than the corner size the start head wins.
        if (isScaleAdjustable()) {
            if (DrawUtil.distance(point, getStartHead(zoom)) <= cornerWH) {
                return TransformingType.START_HEAD;
            }
            if (DrawUtil.distance(point, getEndHead(zoom)) <= cornerWH) {
                return TransformingType.END_HEAD;
            }
        }

        // Otherwise any point inside the area at this zoom means a move; a point that passes no
        // test gives null.
        if (isPositionAdjustable()) {
            if (rect.contains(point.x, point.y)) {
                transformingType = TransformingType.MOVE;
            }
        }

        return transformingType;
    }

    public boolean isUseTopLayer() {
        return true;
    }

    @Override
    public void newDrawEnd(float x, float y, float zoom) {
        super.newDrawEnd(x, y, zoom);

        // A tap without a drag leaves both points equal; the end is then moved to the bottom-right
        // corner of area(1).
        if (startPoint.x == endPoint.x && startPoint.y == endPoint.y) {
            RectF rect = area(1);
            endPoint = new PointF(rect.right, rect.bottom);
        }
    }

    @Override
    public void newDrawStart(float x, float y, float zoom) {
        super.newDrawStart(x, y, zoom);

        // Both ends start at the touch point, divided by zoom so they are stored at zoom 1.
        startPoint = new PointF(x / zoom, y / zoom);
        endPoint = new PointF(x / zoom, y / zoom);
    }

    @Override
    public void newDrawUpdate(float x, float y, float zoom) {
        super.newDrawUpdate(x, y, zoom);

        // Only the end follows the drag; the start stays at the first touch.
        endPoint = new PointF(x / zoom, y / zoom);
    }

    public void setEndHead(PointF point, float zoom) {
        endPoint = new PointF(point.x / zoom, point.y / zoom);
        // Clearing the cache makes getHeadPts and export recompute from the moved point.
        this.headPts = null;
    }

    public void setEndHeadType(String endHeadType) {
        this.endHeadType = endHeadType;
    }

    public void setHeadPts(double[] headPts) {
        this.headPts = headPts;

        // A null array leaves the current endpoints unchanged; otherwise devPts maps the four
        // values into the start and end points.
        if (headPts != null) {
            int[] devPts = getPdf().devPts(getPage(), 1, headPts);
            startPoint = new PointF(devPts[0], devPts[1]);
            endPoint = new PointF(devPts[2], devPts[3]);
        }
    }

    public void setStartHead(PointF point, float zoom) {
        startPoint = new PointF(point.x / zoom, point.y / zoom);
        // Same cache reset as setEndHead, so the moved start point is what gets exported.
        this.headPts = null;
    }

    public void setStartHeadType(String startHeadType) {
        this.startHeadType = startHeadType;
    }

}
