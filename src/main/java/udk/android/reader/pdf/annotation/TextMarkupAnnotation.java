/*
 * Base for markup annotations bound to text quadrangles. It keeps the quad list, writes every
 * quad's page points to the XFDF coords attribute, and hit-tests against the quads. When drawing
 * isn't delegated, it keeps a stroke paint whose colour follows setArgb. The inner QuadDrawInfo
 * holds a per-quad origin, rotation and path for subclasses to draw.
 */
package udk.android.reader.pdf.annotation;

import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.List;

import org.w3c.dom.Element;

import udk.android.reader.env.LibConfiguration;
import udk.android.reader.pdf.PDF;
import udk.android.reader.pdf.selection.QuadrangleSelection;
import udk.android.util.AssignChecker;
import udk.android.util.DrawUtil;

public abstract class TextMarkupAnnotation extends MarkupAnnotation {

	private List<QuadrangleSelection> quads;
	private Paint strokePaint;

	public TextMarkupAnnotation(PDF pdf, int page, double[] pgPts, List<QuadrangleSelection> quads) {
		super(pdf, page, pgPts);
		// setQuads is overridable and runs here, inside the superclass constructor, before any
		// subclass constructor body.
		setQuads(quads);

		// When drawing is delegated, strokePaint stays null, and getPaint then returns null.
		if (!isDelegatedDraw()) {
			strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		}
	}

	final protected Paint getPaint() {
		return strokePaint;
	}

	@Override
	public void exportToXFDF(AnnotationService antSvc, Element parent) {
		super.exportToXFDF(antSvc, parent);

		// The quad list must be non-null here; getQuads is used so that subclass overrides apply.
		List<QuadrangleSelection> quads = getQuads();

		StringBuffer coordsSb = new StringBuffer();
		for (int i = 0, ci = quads.size(); i < ci; ++i) {
			double[] quadSplit = quads.get(i).getPgPts();
			for (int j = 0; j < quadSplit.length; ++j) {
				coordsSb.append(quadSplit[j] + ",");
			}
		}
		// All points of all quads are flattened into one comma list, and the regex drops only the
		// trailing comma, e.g. "1.0,2.0," becomes "1.0,2.0"; an empty list gives "".
		parent.setAttribute("coords", coordsSb.toString().replaceAll(",$", ""));
	}

	public List<QuadrangleSelection> getQuads() {
		return quads;
	}

	@Override
	public boolean hitDistance(float zoom, PointF pt, List<PointF> location) {
		// The tolerance is multiplied by zoom, so the hit margin stays the same in zoom-1 units at
		// any zoom.
		float tolerance = LibConfiguration.ANNOTATION_CLEAR_TOLERANCE * zoom;

		if (AssignChecker.isAssigned(quads)) {
			for (QuadrangleSelection q : quads) {
				RectF qRect = q.area(zoom);
				// Each quad's zoomed area is grown by the tolerance through DrawUtil.expand; the
				// first quad that contains the point ends the search.
				if (AssignChecker.isAssigned(qRect) && DrawUtil.expand(qRect, tolerance).contains(pt.x, pt.y)) {
					return true;
				}
			}
		}

		return false;
	}

	@Override
	public boolean hitTest(float x, float y, float zoom) {
		// Delegates to each quad's own hit test and returns true on the first hit.
		if (!AssignChecker.isEmpty(quads)) {
			for (QuadrangleSelection q : quads) {
				if (q.hitTest(x, y, zoom)) {
					return true;
				}
			}
		}

		return false;
	}

	@Override
	public void setArgb(int argb) {
		super.setArgb(argb);

		// With delegated drawing there is no paint, so the colour is kept only by the superclass.
		if (strokePaint != null) {
			strokePaint.setColor(getArgb());
		}
	}

	public void setQuads(List<QuadrangleSelection> quads) {
		this.quads = quads;
	}

	final class QuadDrawInfo {

		private float x;
		private float y;
		private float rotation;
		private Path path;
		/**
		 * Reference to the annotation this draw info was created for.
		 */
		private TextMarkupAnnotation owner = TextMarkupAnnotation.this;

		public final float getX() {
			return x;
		}

		public final void setX(float x) {
			this.x = x;
		}

		public final void setPath(Path path) {
			this.path = path;
		}

		public final float getY() {
			return y;
		}

		public final void setY(float y) {
			this.y = y;
		}

		public final float getRotation() {
			return rotation;
		}

		public final void setRotation(float rotation) {
			this.rotation = rotation;
		}

		public final Path getPath() {
			return path;
		}
	}

}
