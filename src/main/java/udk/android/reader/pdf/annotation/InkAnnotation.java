/*
 * Holds an Ink annotation in two forms. Strokes being drawn live in lines as flat x,y integer
 * lists scaled to zoomState. A document's strokes arrive as pathList of page-point doubles set
 * from outside, and exportToXFDF writes them out as gestures. A drawing session is newLineStart,
 * any number of newLineAppend calls, then newLineEnd, and finalizeAppend hands back every stroke.
 * area and draw scale stored points back to the requested zoom, and area also applies the
 * inherited scale and position adjustments.
 */
package udk.android.reader.pdf.annotation;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.w3c.dom.Element;

import udk.android.reader.pdf.PDF;
import udk.android.reader.res.Message;

/**
 * A freehand drawing ("Ink"). While drawn it keeps its strokes as screen points at the zoom it
 * is drawn at; in the document it keeps each stroke as a page-point path.
 */
public class InkAnnotation extends MarkupAnnotation {

	public final static String TYPE = "Ink";

	/**
	 * Set once by the constructor.
	 */
	private boolean fromDocument;
	/**
	 * Zoom of the first stroke; every point in lines is stored at this zoom. Stays 1 until a
	 * stroke starts.
	 */
	private float zoomState = 1;
	/**
	 * Each inner list alternates x and y.
	 */
	private List<List<Integer>> lines = new ArrayList<List<Integer>>();
	/**
	 * Null between strokes, which makes newLineAppend a no-op.
	 */
	private List<Integer> currentLine;
	private List<double[]> pathList;
	private Set<Integer> deletedPaths = new HashSet<Integer>();
	private Paint strokePaint;
	private boolean quizDragPath;
	private String quizDragndropId;

	public InkAnnotation(PDF pdf, int page, double[] pgPts, boolean fromDocument) {
		super(pdf, page, pgPts);
		this.fromDocument = fromDocument;

		strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeJoin(Paint.Join.ROUND);
		strokePaint.setStrokeCap(Paint.Cap.ROUND);
	}

	public boolean isFromDocument() {
		return fromDocument;
	}

	public float getZoomState() {
		return zoomState;
	}

	public void newLineStart(float x, float y, float zoom) {
		// Only the first stroke fixes zoomState, so strokes begun later at another zoom are
		// rescaled to the same base.
		if (lines.isEmpty()) {
			zoomState = zoom;
		}
		currentLine = new ArrayList<Integer>();
		lines.add(currentLine);
		newLineAppend(x, y, zoom);
	}

	/**
	 * Example: with zoomState 2, x = 300 drawn at zoom 3 is stored as round(300 / 3 * 2) = 200.
	 */
	public void newLineAppend(float x, float y, float zoom) {
		// Points sent before newLineStart or after newLineEnd are dropped.
		if (currentLine == null) {
			return;
		}
		// points are kept at the zoom the drawing started at
		currentLine.add(Math.round(x / zoom * zoomState));
		currentLine.add(Math.round(y / zoom * zoomState));
	}

	public void newLineEnd() {
		currentLine = null;
	}

	/** Ends drawing and gives the strokes, each as screen points at the zoom state. */
	public List<List<Integer>> finalizeAppend() {
		newLineEnd();
		// The field itself is returned and not cleared, so draw and area keep using these strokes.
		return lines;
	}

	public void setPathList(List<double[]> pathList) {
		this.pathList = pathList;
		// Deleted indexes refer to positions in the previous list, so they are reset with it.
		deletedPaths.clear();
	}

	public List<double[]> getPathList() {
		return pathList;
	}

	/** Marks a stroke to be dropped when the drawing is next written back. */
	public void deletePath(int index) {
		// Any int is accepted; marking the same index twice has no further effect.
		deletedPaths.add(index);
	}

	public boolean isDeletedPath(int index) {
		return deletedPaths.contains(index);
	}

	/** The page points when set, else the bounds of the strokes being drawn. */
	@Override
	public RectF area(float zoom) {
		RectF r = null;
		// Once page points exist, the bounds come from the base class and the drawn strokes are
		// ignored.
		if (getPgPts() != null) {
			r = super.area(zoom);
		} else {
			for (List<Integer> line : lines) {
				// i + 1 < size skips a trailing x that has no y.
				for (int i = 0; i + 1 < line.size(); i += 2) {
					// Example: stored 200 with zoomState 2, shown at zoom 1.5, gives 200 / 2 * 1.5
					// = 150.
					float x = line.get(i) / zoomState * zoom, y = line.get(i + 1) / zoomState * zoom;
					if (r == null) {
						r = new RectF(x, y, x, y);
					} else {
						r.union(x, y);
					}
				}
			}
		}
		// r stays null when no stroke holds a point, and null is returned.
		if (r != null) {
			// Width and height are scaled with left and top held fixed; for example, width 100
			// with scale 1.5 moves right to left + 150. The offset is multiplied by zoom, so the
			// position adjustments are in unzoomed units.
			r.right = r.left + r.width() * getScaleXAdj();
			r.bottom = r.top + r.height() * getScaleYAdj();
			r.offset(getPositionXAdj() * zoom, getPositionYAdj() * zoom);
		}
		return r;
	}

	/** Draws the strokes while they are being drawn; in the document the engine draws them. */
	@Override
	public void draw(Canvas canvas, float zoom) {
		strokePaint.setColor(getArgb());
		// The stroke width grows with zoom so lines keep their page thickness.
		strokePaint.setStrokeWidth(getBorderWidth() * zoom);
		for (List<Integer> line : lines) {
			// A stroke needs at least one full x,y pair to start a path.
			if (line.size() < 2) {
				continue;
			}
			Path path = new Path();
			path.moveTo(line.get(0) / zoomState * zoom, line.get(1) / zoomState * zoom);
			for (int i = 2; i + 1 < line.size(); i += 2) {
				path.lineTo(line.get(i) / zoomState * zoom, line.get(i + 1) / zoomState * zoom);
			}
			canvas.drawPath(path, strokePaint);
		}
	}

	@Override
	public void exportToXFDF(AnnotationService annotationService, Element elem) {
		super.exportToXFDF(annotationService, elem);
		elem.setAttribute("width", String.valueOf(getBorderWidth()));
		Element inkList = elem.getOwnerDocument().createElement("inklist");
		// Without a pathList, an empty inklist element is still appended.
		if (pathList != null) {
			for (double[] path : pathList) {
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i + 1 < path.length; i += 2) {
					// Points are joined as x,y pairs separated by semicolons; path {10, 20, 30,
					// 40} becomes "10.0,20.0;30.0,40.0".
					sb.append(i == 0 ? "" : ";").append(path[i]).append(',').append(path[i + 1]);
				}
				Element gesture = elem.getOwnerDocument().createElement("gesture");
				gesture.setTextContent(sb.toString());
				inkList.appendChild(gesture);
			}
		}
		elem.appendChild(inkList);
	}

	public boolean isQuizDragPath() {
		return quizDragPath;
	}

	public void setQuizDragPath(boolean quizDragPath) {
		this.quizDragPath = quizDragPath;
	}

	public String getQuizDragndropId() {
		return quizDragndropId;
	}

	public void setQuizDragndropId(String quizDragndropId) {
		this.quizDragndropId = quizDragndropId;
	}

	@Override
	public boolean isBorderWidthUsable() {
		return true;
	}

	@Override
	public boolean isBorderStyleUsable() {
		return true;
	}

	@Override
	public boolean isPositionAdjustable() {
		return true;
	}

	@Override
	public boolean isScaleAdjustable() {
		return true;
	}

	@Override
	public String getDisplayedTypeName() {
		return Message.FREEHAND;
	}

	@Override
	public String getTypeName() {
		return TYPE;
	}
}
