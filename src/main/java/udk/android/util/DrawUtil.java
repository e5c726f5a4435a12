/*
 * Stateless 2D geometry and colour helpers for Android graphics: aligning and fitting rectangles
 * into a view, line intersection and projection, path sampling, per-character text widths, packing
 * and unpacking ARGB ints, and building a reflected bitmap. Overloads mostly delegate to one base
 * form, and the angle form of crossPoint calls the four-point form. Most methods return new
 * objects, while scale changes the rectangle it is given.
 */
package udk.android.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;

import java.util.List;

public class DrawUtil {
	/**
	 * One full turn in radians.
	 */
	public static double RADIAN_FOR_360DEGREE = 2 * Math.PI;

	/**
	 * Returns the top-left position for rect inside a viewport from (0,0) to (width,height): an
	 * axis where rect fits is centred, otherwise rect is shifted so no gap opens at an edge. For
	 * example, a rect 50 wide in a viewport 100 wide gets x = 50 - 25 = 25.
	 */
	public static PointF align(RectF rect, float width, float height) {
		PointF res = new PointF();

		if(rect.width() <= width) {
			res.x = width / 2.0f - rect.width() / 2.0f;
		} else if(rect.left > 0) {
			res.x = 0;
		} else {
			// Here the right edge falls short of the viewport, so the right edges are matched:
			// width 300, left -250 and viewport 100 give -250 + 300 = 50 < 100, so x = 100 - 300 =
			// -200.
			if(rect.left + rect.width() < width) {
				res.x = width - rect.width();
			} else {
				res.x = rect.left;
			}
		}

		if(rect.height() <= height) {
			res.y = height / 2.0f - rect.height() / 2.0f;
		} else if(rect.top > 0){
			res.y = 0;
		} else {
			if(rect.top + rect.height() < height) {
				res.y = height - rect.height();
			} else {
				res.y = rect.top;
			}
		}

		return res;
	}

	/**
	 * Same rules as the size-based overload, but measured against any bounds rectangle, and
	 * centring uses the centre of the bounds.
	 */
	public static PointF align(RectF rect, RectF boundsRect) {
		PointF res = new PointF();

		if(rect.width() <= boundsRect.width()) {
			res.x = boundsRect.centerX() - rect.width() / 2.0f;
		} else if(rect.left > boundsRect.left) {
			res.x = boundsRect.left;
		} else {
			if(rect.right < boundsRect.right) {
				res.x = boundsRect.right - rect.width();
			} else {
				res.x = rect.left;
			}
		}

		if(rect.height() <= boundsRect.height()) {
			res.y = boundsRect.centerY() - rect.height() / 2.0f;
		} else if(rect.top > boundsRect.top){
			res.y = boundsRect.top;
		} else {
			if(rect.bottom < boundsRect.bottom) {
				res.y = boundsRect.bottom - rect.height();
			} else {
				res.y = rect.top;
			}
		}

		return res;
	}

	public static int applyAlpha(int argb, int alpha) {
		// Replaces the top byte with alpha and keeps the RGB bits, so 0x80 applied to 0xFF112233
		// gives 0x80112233; only the low 8 bits of alpha survive the shift.
		return (alpha << 24) | (0xffffff & argb);
	}

	/**
	 * Returns a new bitmap 1.5 times as tall: the source, then a 5-pixel band drawn with a default
	 * paint, then the lower half of the source flipped upside down.
	 */
	public static Bitmap asReflected(Bitmap src) {
		int width = src.getWidth();
		int height = src.getHeight();

		Matrix matrix = new Matrix();
		matrix.preScale(1.0f, -1.0f);

		// The flip is applied to the bottom half, so the reflection starts with the row nearest
		// the source's bottom edge.
		Bitmap reflectionImage = Bitmap.createBitmap(src, 0, height / 2, width, height / 2, matrix, false);

		Bitmap bitmapWithReflection = Bitmap.createBitmap(width, (height + height / 2), Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(bitmapWithReflection);
		canvas.drawBitmap(src, 0, 0, null);
		Paint defaultPaint = new Paint();
		canvas.drawRect(0, height, width, height + 5, defaultPaint);

		canvas.drawBitmap(reflectionImage, 0, height + 5, null);

		Paint paint = new Paint();
		LinearGradient shader = new LinearGradient(0, src.getHeight(), 0, bitmapWithReflection.getHeight() + 5, 0x40000000, 0x00000000, Shader.TileMode.CLAMP);
		paint.setShader(shader);

		// DST_IN keeps the pixels already drawn but multiplies their alpha by the gradient's, so
		// the reflection fades from alpha 0x40 down to fully transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

		canvas.drawRect(0, height, width, bitmapWithReflection.getHeight() + 5, paint);

		return bitmapWithReflection;
	}

	/**
	 * Takes the smaller of the two axis ratios, so the whole image fits the view and keeps its
	 * aspect: a 200×100 image in a 100×100 view gives rates 0.5 and 1.0 and returns 0.5.
	 */
	public static float calcurateFitImageFull(float imgWidth, float imgHeight, float imageViewWidth, float imageViewHeight) {
		float ratio = 1;

		float rate1 = imageViewWidth / imgWidth;
		float rate2 = imageViewHeight / imgHeight;

		ratio = rate1 > rate2 ? rate2 : rate1;

		return ratio;
	}

	public static float calcurateFitImageFull(Point imgSize, Point imageViewSize) {
		return calcurateFitImageFull(imgSize.x, imgSize.y, imageViewSize.x, imageViewSize.y);
	}

	public static float calcurateFitImageFull(PointF imgSize, PointF imageViewSize) {
		return calcurateFitImageFull(imgSize.x, imgSize.y, imageViewSize.x, imageViewSize.y);
	}

	/**
	 * Same smaller-ratio rule, using the two rectangles' widths and heights.
	 */
	public static float calcurateFitImageFull(RectF imgRect, RectF imageViewRect) {
		float ratio = 1;

		float rate1 = imageViewRect.width() / imgRect.width();
		float rate2 = imageViewRect.height() / imgRect.height();

		ratio = rate1 > rate2 ? rate2 : rate1;

		return ratio;
	}

	public static RectF calcuratePolygonBounds(List<PointF> points) {
		RectF bounds;
		// An empty list gives null rather than an empty rectangle.
		if(AssignChecker.isEmpty(points)) {
			bounds = null;
		} else {
			PointF point;
			// The box starts inverted at the float extremes so the first point sets all four
			// edges; a single point yields a rectangle of zero size.
			bounds = new RectF(Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE);
			for(int i = 0; i < points.size(); i++) {
				point = points.get(i);
				if(point.x < bounds.left) {
					bounds.left = point.x;
				}
				if(point.x > bounds.right) {
					bounds.right = point.x;
				}
				if(point.y < bounds.top) {
					bounds.top = point.y;
				}
				if(point.y > bounds.bottom) {
					bounds.bottom = point.y;
				}
			}
		}

		return bounds;
	}

	public static RectF calcurateRectForOutboundsTransform(RectF rect, PointF prevResolution, PointF nextResolution) {
		// Each edge is scaled by the next-to-previous ratio on its own axis, so left 10 going from
		// width 100 to width 200 becomes 20.
		RectF res = new RectF((rect.left * nextResolution.x)/ prevResolution.x, (rect.top * nextResolution.y) / prevResolution.y,
				(rect.right * nextResolution.x)/ prevResolution.x, (rect.bottom * nextResolution.y) / prevResolution.y);

		return res;
	}

	public static PointF center(float x1, float y1, float x2, float y2) {
		return new PointF((x2 - x1) / 2 + x1, (y2 - y1) / 2 + y1);
	}

	public static float percentToFraction(int origin) {
		// For example, 50 gives 0.5.
		return origin * 0.01f;
	}

	public static PaintDrawable createGridPatternDrawable(final int gridWidth, final int gridHeight, final int cellPadding) {
		PaintDrawable drawable = new PaintDrawable();
		drawable.setShape(new RectShape());
		// The factory is asked again on each resize, but it ignores the new size, so the grid
		// cells keep their fixed size.
		drawable.setShaderFactory(new ShapeDrawable.ShaderFactory() {
			@Override
			public Shader resize(int width, int height) {
				return BitmapUtil.createGridPatternShader(gridWidth, gridHeight, cellPadding);
			}
		});

		return drawable;
	}
	
	/**
	 * 두 점을 잇는 직선과 한 점을 지나고 일정한 기울기를 갖는 직선의 교차점 계산.
	 * @param p1 직선 1 p1
	 * @param p2 직선 1 p2
	 * @param fixedPoint 기울어지는 짝의 고정된 점
	 * @param rotationAmount 라디안 기울기
	 * @return 두 직선의 교차점 좌표
	 */
	public static PointF crossPoint(PointF p1, PointF p2, PointF fixedPoint, double rotationAmount) {
		// Samples a point on the tilted line through fixedPoint at one of p1's or p2's x values
		// and intersects the two lines. When both x values lie right of fixedPoint the larger is
		// tried first, otherwise the smaller.
		float first, second;

		if(p1.x > fixedPoint.x && p2.x > fixedPoint.x) {
			if(p1.x > p2.x) {
				first = p1.x;
				second = p2.x;
			} else {
				first = p2.x;
				second = p1.x;
			}
		} else {
			if(p1.x < p2.x) {
				first = p1.x;
				second = p2.x;
			} else {
				first = p2.x;
				second = p1.x;
			}
		}
		
		// The y offset is dx times tan(rotationAmount): an angle of π/4 and dx 10 lift the point
		// by 10.
		PointF firstP = new PointF(first, fixedPoint.y + scaleByTangent(rotationAmount, first - fixedPoint.x));
		PointF secondP = new PointF(second, fixedPoint.y + scaleByTangent(rotationAmount, second - fixedPoint.x));
		
		PointF crossPoint = crossPoint(p1, p2, fixedPoint, firstP);

		// If the first sample has fixedPoint's own x, it coincides with fixedPoint and the second
		// line degenerates, so the other x is tried; parallel lines give null both times.
		if(crossPoint == null)
			crossPoint = crossPoint(p1, p2, fixedPoint, secondP);

		return crossPoint;
	}
	
	/**
	 * Intersects the infinite lines through p1-p2 and p3-p4, not the segments, by writing each as
	 * a·x + b·y + c = 0 and applying Cramer's rule.
	 */
	public static PointF crossPoint(PointF p1, PointF p2, PointF p3, PointF p4) {
		PointF p = new PointF();

		float a1 = p2.y - p1.y;
		float b1 = p1.x - p2.x;
		float c1 = p2.x * p1.y - p1.x * p2.y;

		float a2 = p4.y - p3.y;
		float b2 = p3.x - p4.x;
		float c2 = p4.x * p3.y - p3.x * p4.y;

		float denom = a1 * b2 - a2 * b1;

		// A zero determinant means parallel lines or a line given by two equal points, and null is
		// returned. Example: (0,0)-(1,1) against (0,2)-(2,0) gives denom -4 and the point (1,1).
		if(denom == 0) {
			p = null;
		} else {
			p.x = (b1 * c2 - b2 * c1) / denom;
			p.y = (a2 * c1 - a1 * c2) / denom;
		}

		return p;
	}

	public static float distance(float x1, float y1, float x2, float y2) {
		float w = x2 - x1;
		float h = y2 - y1;

		return (float)Math.sqrt(w * w + h * h);
	}

	public static float distance(PointF p1, PointF p2) {
		return distance(p1.x, p1.y, p2.x, p2.y);
	}

	public static Rect expand(Rect rect, int amount) {
		return new Rect(rect.left - amount, rect.top - amount, rect.right + amount, rect.bottom + amount);
	}

	public static RectF expand(RectF rect, float amount) {
		return new RectF(rect.left - amount, rect.top - amount, rect.right + amount, rect.bottom + amount);
	}
	
	public static RectF expandScale(RectF rect, float scale) {
		float expandW = (rect.width() * scale - rect.width()) / 2;
		float expandH = (rect.height() * scale - rect.height()) / 2;
		
		return new RectF(rect.left - expandW, rect.top - expandH, rect.right + expandW, rect.bottom + expandH);
	}

	public static int getAlpha(int color) {
		// The mask drops the sign bits that the arithmetic shift copies in, so 0x80FF0000 gives
		// 128.
		return (color >> 24) & 0xFF;
	}

	public static int getBlue(int color) {
		return color & 0xFF;
	}

	public static int getColor24(int red, int green, int blue) {
		// Components are expected in 0..255; a larger value spills into the neighbouring channel.
		return (red << 16) | (green << 8) | blue;
	}

	public static int getColor32(int alpha, int red, int green, int blue) {
		return (alpha << 24) | (red << 16) | (green << 8) | blue;
	}

	public static int getGreen(int color) {
		return (color >> 8) & 0xFF;
	}

	public static int getRed(int color) {
		return (color >> 16) & 0xFF;
	}

	/**
	 * 
	 * @param precision 분할하여 추출할 bezier sample 좌표 수(시작과 종료 지점 포함)
	 * @param positions
	 * @param tangents
	 */
	public static void getPoints(Path path, int precision, List<PointF> positions, List<PointF> tangents) {
		// Samples precision points at equal distances from the path's start to its full length,
		// both ends included: length 100 and precision 5 give distances 0, 25, 50, 75 and 100.
		PathMeasure measure = new PathMeasure(path, false);

		float aCoordinates[] = null;
		float aTangent[] = null;

		float length = measure.getLength();

		// A null list leaves its array null, so that output is neither computed nor added.
		if(positions != null)
			aCoordinates = new float[2];
		if(tangents != null)
			aTangent = new float[2];

		float dd = length / (precision - 1);

		for(int i = 0; i < precision; i++) {
			measure.getPosTan( i * dd, aCoordinates, aTangent);

			if(aCoordinates != null)
				positions.add(new PointF(aCoordinates[0], aCoordinates[1]));

			if(aTangent != null)
				tangents.add(new PointF(aTangent[0], aTangent[1]));
		}
	}

	/**
	 * start ~ end 구간의 문자별 폭을 widths 에 채우고 문자 수를 반환.
	 */
	public static int getTextWidths(Paint paint, String text, int start, int end, float[] widths) {
		// Each character is measured on its own; widths needs at least end - start slots, and null
		// just returns the count.
		int length = end - start;
		float[] res = new float[1];

		for(int i = start;i < end;i++) {
			paint.getTextWidths(text, i, i + 1, res);
			if(widths != null)
				widths[i - start] = res[0];
		}

		return length;
	}

	public static int getTextWidths(Paint paint, String text, float[] widths) {
		return getTextWidths( paint, text, 0, text.length(), widths);
	}

	/**
	 * r = 0 gives origin, r = 1 gives dst, and values outside 0..1 extrapolate: (0,0) to (10,20)
	 * with r 0.5 gives (5,10).
	 */
	public static PointF interpolate(PointF origin, PointF dst, float r) {
		float w = dst.x - origin.x;
		float h = dst.y - origin.y;
		
		PointF point = new PointF();
		
		point.x = w * r + origin.x;
		point.y = origin.y + h * r;
		
		return point;
	}

	public static int normalize(int origin) {
		// Returns the sign: -7 gives -1, 0 gives 0.
		return origin != 0 ? origin / Math.abs(origin) : origin;
	}

	/**
	 * Projects p onto the infinite line through p1 and p2, with t = (w·u)/|u|²; p1 (0,0), p2
	 * (10,0) and p (3,4) give t 0.3 and (3,0).
	 */
	public static PointF pointToLine(PointF p1, PointF p2, PointF p) {
		PointF res = new PointF();

		float ux = p2.x - p1.x;
		float uy = p2.y - p1.y;

		// Equal end points define no direction, so p1 itself is returned.
		if(ux == 0 && uy == 0) {
			res.x = p1.x;
			res.y = p1.y;
		} else {
			float wx = p.x - p1.x;
			float wy = p.y - p1.y;

			float pp = ux * wx + uy * wy;
			float d = ux * ux + uy * uy;

			float t = pp / d;

			res.x = ux * t + p1.x;
			res.y = uy * t + p1.y;
		}

		return res;
	}

	/**
	 * Changes rect in place and scales about the origin, not about the rectangle's centre.
	 */
	public static void scale(RectF rect, float scale) {
		rect.left = rect.left * scale;
		rect.top = rect.top * scale;
		rect.right = rect.right * scale;
		rect.bottom = rect.bottom * scale;
	}
	
	/**
	 * math, radian to degree 를 간편하게 사용하기 위해서.
	 * @param radian
	 * @return
	 */
	public static double toDegree(double radian) {
		return radian * 180 / Math.PI;
	}
	
	/**
	 * math, degree to radian 를 간편하게 사용하기 위해서.
	 * @param degree
	 * @return
	 */
	public static double toRadian(double degree) {
		return degree * Math.PI / 180;
	}
	
	public static float zoomIncreased(RectF r1, RectF r2) {
		// Compares the diagonals, so a result of 2 means r2's diagonal is twice as long as r1's.
		float d1 = distance(r1.left, r1.top, r1.right, r1.bottom);
		float d2 = distance(r2.left, r2.top, r2.right, r2.bottom);
		
		return d2 / d1;
	}
	
	public static float scaleByTangent(double radian, float x) {
		// Equals x·tan(radian), which grows without bound as cos(radian) approaches 0.
		return x / (float)Math.cos(radian) * (float)Math.sin(radian);
	}

	public static boolean hitTestDotToRectangle(RectF rect, PointF p) {
		// Edges are inclusive, so a point on the border counts as inside.
		return !(p.x < rect.left || p.x > rect.right || p.y < rect.top || p.y > rect.bottom);
	}


	/**
	 * r 을 expandRate 만큼 확대하고, r 안의 center 위치가 worldScale 좌표에 오도록 배치한다.
	 */
	public static RectF zoomedRect(RectF r, PointF center, PointF worldScale, float expandRate) {
		float width = r.right - r.left;
		float height = r.bottom - r.top;
		// wr and hr hold center's relative position inside r; after scaling, that same fraction
		// lands on worldScale. With r (0,0,100,100), center (25,50), rate 2 and worldScale
		// (25,50), the result is (-25,-50,175,150).
		float wr = (center.x - r.left) / width;
		float hr = (center.y - r.top) / height;
		
		
		width *= expandRate;
		height *= expandRate;
		
		float cx = worldScale.x - width * wr;
		float cy = worldScale.y - height * hr;
		
		return new RectF(cx, cy, cx + width, cy + height);
	}
	
}
