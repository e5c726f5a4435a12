/*
 * Draws underlines for text quads. setQuads precomputes, for each quad, a thin rectangle path in
 * zoom-1 device units with the quad's left-top origin and the slope of its top edge. draw replays
 * those paths with translate, scale and rotate using the shared stroke paint.
 */
package udk.android.reader.pdf.annotation;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

import udk.android.reader.pdf.PDF;
import udk.android.reader.pdf.selection.QuadrangleSelection;
import udk.android.reader.res.Message;
import udk.android.util.AssignChecker;
import udk.android.util.DrawUtil;

public class UnderlineAnnotation extends TextMarkupAnnotation {

	public static final String TYPE = "Underline";

	/**
	 * Built in setQuads, which the superclass constructor calls; it stays null if the quads passed
	 * were null.
	 */
	private List<QuadDrawInfo> quadDrawInfos;

	public UnderlineAnnotation(PDF pdf, int page, double[] pgPts, List<QuadrangleSelection> quads) {
		super(pdf, page, pgPts, quads);
	}

	@Override
	public void draw(Canvas canvas, float zoom) {
		if (AssignChecker.isEmpty(getQuads())) {
			return;
		}

		Paint strokePaint = getPaint();
		for (QuadDrawInfo sdi : quadDrawInfos) {
			canvas.save();
			// The order matters: translate to the quad origin in zoomed pixels, then scale and
			// rotate, so the zoom-1 path follows the text's direction.
			canvas.translate(sdi.getX() * zoom, sdi.getY() * zoom);
			canvas.scale(zoom, zoom);
			canvas.rotate(sdi.getRotation());
			canvas.drawPath(sdi.getPath(), strokePaint);
			canvas.restore();
		}
	}

	@Override
	public String getDisplayedTypeName() {
		return Message.UNDERLINE;
	}

	@Override
	public String getTypeName() {
		return TYPE;
	}

	@Override
	public boolean isBitmapLookupTimePredraw() {
		return true;
	}

	@Override
	public boolean isDelegatedDraw() {
		return false;
	}

	@Override
	public void setQuads(List<QuadrangleSelection> quads) {
		super.setQuads(quads);

		if (!this.isDelegatedDraw() && quads != null) {
			quadDrawInfos = new ArrayList<TextMarkupAnnotation.QuadDrawInfo>();

			for (QuadrangleSelection quad : quads) {
				double[] quadSplit = quad.getPgPts();

				// Device points at zoom 1; pairs 0-1, 2-3 and 4-5 are read as left-top, right-top
				// and left-bottom.
				int[] d = getPdf().devPts(getPage(), 1.0f, quadSplit);
				PointF leftTop = new PointF(d[0], d[1]);
				PointF rightTop = new PointF(d[2], d[3]);
				PointF leftBottom = new PointF(d[4], d[5]);

				// Angle of the quad's top edge, e.g. rightTop level with leftTop gives 0.
				double radian = Math.atan2(rightTop.y - leftTop.y, rightTop.x - leftTop.x);

				float width = DrawUtil.distance(leftTop, rightTop);
				float height = DrawUtil.distance(leftTop, leftBottom);

				// underline occupies the bottom tenth of the quad
				RectF r = new RectF(0, height - (height / 10), width, height);
				Path path = new Path();
				path.addRect(r, Path.Direction.CW);

				QuadDrawInfo sdi = new QuadDrawInfo();
				// Canvas.rotate expects degrees, so the radians are converted.
				sdi.setRotation((float) DrawUtil.toDegree(radian));
				sdi.setX(leftTop.x);
				sdi.setY(leftTop.y);
				sdi.setPath(path);
				quadDrawInfos.add(sdi);
			}
		}
	}
}
