package udk.android.reader.pdf.annotation;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;

import java.util.List;

import org.w3c.dom.Element;

import udk.android.reader.pdf.PDF;

/**
 * A polygon. Drawn by dragging: a regular polygon of vertexCount vertices inscribed in the
 * dragged rectangle, its first vertex at the top. In the document it keeps its vertex paths in
 * page points; the user's turn is kept as a pending rotation in degrees.
 */
public class PolygonAnnotation extends ClosedFigureAnnotation {

	public final static String TYPE = "Polygon";

	/**
	 * Three until set; a negative count makes getPathList throw when it sizes its array.
	 */
	private int vertexCount = 3;
	private float zoomState = 1;
	private List<double[]> pathList;
	private double adjustRotationDegree;

	public PolygonAnnotation(PDF pdf, int page, double[] pgPts) {
		super(pdf, page, pgPts);
	}

	public void setVertexCount(int vertexCount) {
		this.vertexCount = vertexCount;
	}

	public int getVertexCount() {
		return vertexCount;
	}

	/** The zoom the polygon was drawn at. */
	public float getZoomState() {
		return zoomState;
	}

	@Override
	public void newDrawStart(float x, float y, float zoom) {
		// Recorded so getPathList builds vertices at the zoom of the drag.
		zoomState = zoom;
		super.newDrawStart(x, y, zoom);
	}

	/** The page-point paths read back from the document. */
	public void setPathList(List<double[]> pathList) {
		this.pathList = pathList;
	}

	public List<double[]> getVertices() {
		return pathList;
	}

	/**
	 * The vertices as screen points at the zoom it was drawn at (x, y, x, y ...): from the
	 * document's first path when it has one, else inscribed in the dragged rectangle.
	 */
	public int[] getPathList() {
		if (pathList != null && !pathList.isEmpty()) {
			// Only the first document path is used here, while exportToXFDF writes all of them.
			return getPdf().devPts(getPage(), zoomState, pathList.get(0));
		}
		// area at zoomState puts the rectangle in the same units as the built points.
		RectF r = area(zoomState);
		if (r == null) {
			return new int[0];
		}
		int[] pts = new int[vertexCount * 2];
		for (int i = 0; i < vertexCount; i++) {
			// Starts at -90 degrees so the first vertex is at the top, as y grows down. With 4
			// vertices in 0..100 the points are (50,0), (100,50), (50,100), (0,50).
			double a = -Math.PI / 2 + 2 * Math.PI * i / vertexCount;
			// Half the width and half the height are the radii, so a non-square drag gives a
			// stretched polygon.
			pts[i * 2] = (int) Math.round(r.centerX() + r.width() / 2 * Math.cos(a));
			pts[i * 2 + 1] = (int) Math.round(r.centerY() + r.height() / 2 * Math.sin(a));
		}
		return pts;
	}

	public double getAdjustRotationDegree() {
		return adjustRotationDegree;
	}

	/** Turns the polygon so that its top points at (x, y) on the screen at zoom. */
	public void rotationUpdate(float x, float y, float zoom) {
		RectF r = area(zoom);
		if (r != null) {
			// atan2 measures from the right; +90 makes a point straight above read 0, to the right
			// 90, below 180.
			adjustRotationDegree = Math.toDegrees(Math.atan2(y - r.centerY(), x - r.centerX())) + 90;
		}
	}

	@Override
	public void resetAdj() {
		super.resetAdj();
		adjustRotationDegree = 0;
	}

	/** The points (x, y, x, y ...) turned by degree around the centre of their bounds. */
	public static int[] rotationVertextList(int[] pts, double degree) {
		if (pts.length < 2) {
			// Fewer than one pair returns the same array, not a copy.
			return pts;
		}
		int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE;
		for (int i = 0; i + 1 < pts.length; i += 2) {
			minX = Math.min(minX, pts[i]);
			maxX = Math.max(maxX, pts[i]);
			minY = Math.min(minY, pts[i + 1]);
			maxY = Math.max(maxY, pts[i + 1]);
		}
		// Turns about the centre of the bounding box, not the mean of the points.
		double cx = (minX + maxX) / 2.0, cy = (minY + maxY) / 2.0;
		double rad = Math.toRadians(degree), cos = Math.cos(rad), sin = Math.sin(rad);
		int[] result = new int[pts.length];
		for (int i = 0; i + 1 < pts.length; i += 2) {
			double dx = pts[i] - cx, dy = pts[i + 1] - cy;
			// With y growing down, positive degrees turn clockwise on screen; (10, 0) about (0, 0)
			// by 90 gives (0, 10).
			result[i] = (int) Math.round(cx + dx * cos - dy * sin);
			result[i + 1] = (int) Math.round(cy + dx * sin + dy * cos);
		}
		return result;
	}

	@Override
	protected void drawFigure(Canvas canvas, RectF rect) {
		int[] pts = getPathList();
		// At least two vertices are needed for a path.
		if (pts.length < 4) {
			return;
		}
		Path path = new Path();
		// Dividing by zoomState takes the points back to zoom 1.
		path.moveTo(pts[0] / zoomState, pts[1] / zoomState);
		for (int i = 2; i + 1 < pts.length; i += 2) {
			path.lineTo(pts[i] / zoomState, pts[i + 1] / zoomState);
		}
		path.close();
		// Fill first so the border is drawn over it.
		if (isHasInnerArgb()) {
			canvas.drawPath(path, getInnerPaint());
		}
		canvas.drawPath(path, getBorderPaint());
	}

	@Override
	public void exportToXFDF(AnnotationService annotationService, Element elem) {
		super.exportToXFDF(annotationService, elem);
		if (pathList != null) {
			for (double[] path : pathList) {
				StringBuilder sb = new StringBuilder();
				// One vertices element per path, "x,y;x,y" in page points; a trailing odd value is
				// dropped.
				for (int i = 0; i + 1 < path.length; i += 2) {
					sb.append(i == 0 ? "" : ";").append(path[i]).append(',').append(path[i + 1]);
				}
				Element vertices = elem.getOwnerDocument().createElement("vertices");
				vertices.setTextContent(sb.toString());
				elem.appendChild(vertices);
			}
		}
	}

	@Override
	public String getTypeName() {
		return TYPE;
	}
}
