package udk.android.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * A colour chooser: a saturation/value square, a hue bar beside it and, when alpha is used, an
 * alpha bar below. Touching a part sets that part of the colour.
 */
public class ColorPickerView extends View {

	public interface OnColorChangedListener {
		void colorChanged(int color);
	}

	/**
	 * Width of the hue bar and height of the alpha bar, in pixels.
	 */
	private static final int BAR = 40;

	/**
	 * Space between the square and each bar, in pixels.
	 */
	private static final int GAP = 12;

	private float[] hsv = new float[3];

	private int alpha;

	private boolean useAlpha;

	private OnColorChangedListener listener;

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ColorPickerView(Context context, int initialColor, boolean useAlpha) {
		super(context);
		this.useAlpha = useAlpha;
		setColor(initialColor);
	}

	public void setOnColorChangedListener(OnColorChangedListener listener) {
		this.listener = listener;
	}

	public void setColor(int color) {
		Color.colorToHSV(color, hsv);
		// Without alpha the colour is always fully opaque.
		alpha = useAlpha ? Color.alpha(color) : 255;
		invalidate();
	}

	public int getColor() {
		return Color.HSVToColor(alpha, hsv);
	}

	private RectF squareRect() {
		// Leaves room at the bottom for the alpha bar when it is shown.
		float bottom = getHeight() - (useAlpha ? BAR + GAP : 0);
		// Clamped at 0, so a view narrower than BAR + GAP gives an empty square, not a negative
		// one.
		return new RectF(0, 0, Math.max(0, getWidth() - BAR - GAP), Math.max(0, bottom));
	}

	private RectF hueRect() {
		RectF square = squareRect();
		return new RectF(square.right + GAP, 0, getWidth(), square.bottom);
	}

	private RectF alphaRect() {
		return new RectF(0, getHeight() - BAR, getWidth(), getHeight());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		RectF square = squareRect();
		int steps = 16;
		float cellW = square.width() / steps, cellH = square.height() / steps;
		for (int sx = 0; sx < steps; sx++) {
			for (int vy = 0; vy < steps; vy++) {
				// Each cell is painted at its centre: column 0 of 16 has saturation 0.5 / 16 =
				// 0.03125. Value falls from top to bottom.
				paint.setColor(Color.HSVToColor(new float[] { hsv[0], (sx + 0.5f) / steps, 1f - (vy + 0.5f) / steps }));
				canvas.drawRect(square.left + sx * cellW, square.top + vy * cellH, square.left + (sx + 1) * cellW, square.top + (vy + 1) * cellH, paint);
			}
		}
		RectF hue = hueRect();
		// 36 bands of 10 degrees each, with hue 0 at the top.
		for (int i = 0; i < 36; i++) {
			paint.setColor(Color.HSVToColor(new float[] { i * 10f, 1f, 1f }));
			canvas.drawRect(hue.left, hue.top + hue.height() * i / 36, hue.right, hue.top + hue.height() * (i + 1) / 36, paint);
		}
		if (useAlpha) {
			RectF bar = alphaRect();
			for (int i = 0; i < 16; i++) {
				// Sixteen steps of 17 cover alpha 0 to 255 (15 * 17 = 255).
				paint.setColor(Color.HSVToColor(i * 17, hsv));
				canvas.drawRect(bar.left + bar.width() * i / 16, bar.top, bar.left + bar.width() * (i + 1) / 16, bar.bottom, paint);
			}
		}
		paint.setColor(getColor());
		// The marker sits on the current saturation and value.
		canvas.drawCircle(square.left + hsv[1] * square.width(), square.top + (1 - hsv[2]) * square.height(), BAR / 4, paint);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX(), y = event.getY();
		RectF square = squareRect(), hue = hueRect();
		// RectF.contains is false for an empty rectangle, so the divisions below never divide by
		// zero.
		if (square.contains(x, y)) {
			hsv[1] = (x - square.left) / square.width();
			hsv[2] = 1f - (y - square.top) / square.height();
		} else if (hue.contains(x, y)) {
			// Capped below 360 so the bottom edge does not wrap round to hue 0.
			hsv[0] = Math.min(359.9f, 360f * (y - hue.top) / hue.height());
		} else if (useAlpha && alphaRect().contains(x, y)) {
			// Alpha follows x over the full view width: 0 at the left edge, 255 at the right.
			alpha = Math.round(255 * x / getWidth());
		} else {
			// Touches outside every part are consumed but change nothing.
			return true;
		}
		invalidate();
		// The listener hears every move of the touch, not only the last one.
		if (listener != null) {
			listener.colorChanged(getColor());
		}
		return true;
	}
}
