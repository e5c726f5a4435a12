package udk.android.reader.pdf.annotation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws the built-in note icons (TextAnnotation.DRAW_INFO) into bitmaps: the path operators of
 * their content streams (m l c h re, S s f f* B B* b n, w, q Q) are played onto a canvas, filled
 * with the note's colour and stroked in black, one pixel per point with y turned downwards.
 */
public class AppearanceService {

	private static AppearanceService instance;

	/**
	 * Created on first use; synchronized so two threads cannot each make one.
	 */
	public static synchronized AppearanceService getInstance() {
		if (instance == null) {
			instance = new AppearanceService();
		}
		return instance;
	}

	/**
	 * A new bitmap of the named icon filled in argb; <code>null</code> for an unknown name. The
	 * caller owns (and recycles) it.
	 */
	public Bitmap getColorApplyedBitmapForTextAnnotation(String name, int argb) {
		AppearanceDrawInfo info = TextAnnotation.DRAW_INFO.get(name);
		if (info == null) {
			return null;
		}
		RectF bbox = info.getBbox();
		// Rounds up so a fractional box is not cut off: a box 19.5 wide gets 20 pixels.
		int w = (int) Math.ceil(bbox.width());
		int h = (int) Math.ceil(bbox.height());
		// Bitmap.createBitmap rejects a zero size, so an empty box still gives a 1×1 bitmap.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(w, 1), Math.max(h, 1), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// PDF space: origin bottom-left of the box
		canvas.translate(-bbox.left, bbox.bottom);
		// With the translate above, point (x, y) lands at (x − left, bottom − y), so the box's top
		// edge in PDF is pixel row 0.
		canvas.scale(1, -1);
		play(canvas, info.getContentStream(), argb);
		return bitmap;
	}

	private void play(Canvas canvas, String stream, int argb) {
		Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
		fill.setStyle(Paint.Style.FILL);
		fill.setColor(argb);
		Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
		stroke.setStyle(Paint.Style.STROKE);
		stroke.setColor(Color.BLACK);
		stroke.setStrokeWidth(1);

		Path path = new Path();
		List<Float> operands = new ArrayList<Float>();
		// An empty dash array "[]" reads as neither a number nor an operator, so it becomes a
		// space. Its phase and d then drop out with the other unhandled operators.
		for (String token : stream.replace("[]", " ").trim().split("\\s+")) {
			if (token.isEmpty()) {
				continue;
			}
			char c = token.charAt(0);
			// A number that fails to parse drops every operand gathered so far. Most following
			// operators then see too few operands and do nothing.
			if (Character.isDigit(c) || c == '-' || c == '.') {
				try {
					operands.add(Float.parseFloat(token));
				} catch (NumberFormatException e) {
					operands.clear();
				}
				continue;
			}
			float[] o = new float[operands.size()];
			for (int i = 0; i < o.length; i++) {
				o[i] = operands.get(i);
			}
			// Operands belong only to the next operator; unhandled operators discard theirs.
			operands.clear();
			if ("m".equals(token) && o.length >= 2) {
				path.moveTo(o[0], o[1]);
			} else if ("l".equals(token) && o.length >= 2) {
				path.lineTo(o[0], o[1]);
			} else if ("c".equals(token) && o.length >= 6) {
				path.cubicTo(o[0], o[1], o[2], o[3], o[4], o[5]);
			} else if ("h".equals(token)) {
				path.close();
			} else if ("re".equals(token) && o.length >= 4) {
				path.addRect(o[0], o[1], o[0] + o[2], o[1] + o[3], Path.Direction.CW);
			} else if ("w".equals(token) && o.length >= 1) {
				stroke.setStrokeWidth(o[0]);
			} else if ("S".equals(token) || "s".equals(token)) {
				if ("s".equals(token)) {
					path.close();
				}
				canvas.drawPath(path, stroke);
				// Painting ends the path, as in PDF, so the next path starts empty.
				path = new Path();
			} else if ("f".equals(token) || "f*".equals(token) || "F".equals(token)) {
				path.setFillType("f*".equals(token) ? Path.FillType.EVEN_ODD : Path.FillType.WINDING);
				canvas.drawPath(path, fill);
				path = new Path();
			} else if ("B".equals(token) || "B*".equals(token) || "b".equals(token) || "b*".equals(token)) {
				if (token.startsWith("b")) {
					path.close();
				}
				path.setFillType(token.endsWith("*") ? Path.FillType.EVEN_ODD : Path.FillType.WINDING);
				canvas.drawPath(path, fill);
				canvas.drawPath(path, stroke);
				path = new Path();
			} else if ("n".equals(token)) {
				path = new Path();
			} else if ("q".equals(token)) {
				canvas.save();
			} else if ("Q".equals(token)) {
				canvas.restore();
			}
			// colour, dash, join, cap and flatness operators keep the note's look
		}
	}
}
