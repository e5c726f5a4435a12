/*
 * Draws an ImageView with two optional overlays on top of its image. Badged icons get a
 * translucent circle with a small "c" toward the lower right. While the icon is activated, a
 * one-pixel white rectangle outlines the view. The paints are created on first draw and reused
 * after that. setToolActivated changes the flag and posts a redraw, which lets it be called from a
 * non-UI thread.
 */
package udk.android.util.vo.menu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.widget.ImageView;

public class ToolIcon extends ImageView {

	private boolean badged;

	private boolean activated;

	private Paint textPaint;

	private Paint borderPaint;

	private Paint circlePaint;

	public ToolIcon (Context context, boolean badged) {
		super ( context );
		this.badged = badged;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int w = getWidth();
		int h = getHeight();

		// COMMAND 싸인을 뱃지 표시한다.
		if ( badged ) {
			// The badge scales with the shorter side: in a 100x80 view size is 80, and the circle
			// has radius 20 and centre (75, 60).
			float size = Math.min(w, h);

			if ( circlePaint == null ) {
				circlePaint = new Paint( Paint.ANTI_ALIAS_FLAG );
				circlePaint.setColor(0x44000000);
			}

			if ( textPaint == null ) {
				textPaint = new Paint( Paint.ANTI_ALIAS_FLAG );
				textPaint.setColor(0x88ffffff);
				// The text size is set only on the first badged draw, so after a resize the text
				// keeps its old size while the circle follows the new one.
				textPaint.setTextSize(size * 0.3f);
			}

			float cx = w * 0.75f;
			float cy = h * 0.75f;

			// draw circle
			canvas.drawCircle(cx, cy, size * 0.25f, circlePaint);

			// draw text
			String text = "c";
			Rect bounds = new Rect();
			textPaint.getTextBounds(text, 0, text.length(), bounds);
			// Centres the text across the right half of a square of side size/2. With w=100,
			// size=80 and text 10 wide, x = 50 + (40-10)/2 = 65.
			float textStartX = w * 0.5f + (size*0.5f - bounds.width()) / 2f;
			float textStartY = h - (size*0.5f - bounds.height())/ 2f;
			canvas.drawText(text, textStartX, textStartY, textPaint);
		}

		// 아이콘을 사각으로 표시한다.
		if ( activated ) {
			if ( borderPaint == null ) {
				borderPaint = new Paint( Paint.ANTI_ALIAS_FLAG );
				borderPaint.setStyle( Paint.Style.STROKE );
				borderPaint.setStrokeWidth(1);
				borderPaint.setColor( 0xBBFFFFFF );
			}

			// The stroke runs along the view's edges, so part of the one-pixel line may fall
			// outside the drawn area.
			Rect r = new Rect(0, 0, w, h);
			canvas.drawRect( r, borderPaint);
		}
	}

	public void setToolActivated(boolean activated) {
		this.activated = activated;
		postInvalidate();
	}
}
