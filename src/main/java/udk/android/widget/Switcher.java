/*
 * Draws a segmented toggle: the padded width is split evenly among the titles, the selected
 * segment is filled within a rounded shape, the whole shape is outlined, and each title is
 * centered in its segment in a color contrasting its background. Releasing a touch picks the
 * segment under the finger, redraws, and notifies the listener only when the index changed.
 * Defaults are the titles On and Off with index 0.
 */
package udk.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 사각형 형태로 on/off 의 상태를 표현하는 widget, custom view<br><br>
 */
public class Switcher extends View {

  /**
   * Receives the new segment index after a tap changes it; setSelected and setTitles do not call
   * it.
   */
  public interface OnStateChangeListener {
    void onStateChanged(int index);
  }

  private String[] titles;
  private int selected;
  private Paint fillPaint;
  private Paint strokePaint;
  private Paint textPaint;
  private OnStateChangeListener listener;

  public Switcher(Context context) {
    super(context);
    init();
  }

  public Switcher(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public Switcher(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init();
  }

  private void init() {
    this.titles = new String[] { "On", "Off" };
    this.selected = 0;

    this.fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    this.fillPaint.setColor(0xFF33B5E5);

    // Copies the fill color, so both paints start the same; setColor keeps them in step.
    this.strokePaint = new Paint(this.fillPaint);
    this.strokePaint.setStyle(Paint.Style.STROKE);

    this.textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    this.textPaint.setColor(Color.WHITE);
  }

  public int getSelected() {
    return this.selected;
  }

  public String getSelectedTitle() {
    return this.titles[this.selected];
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    RectF rect = new RectF(getPaddingLeft(), getPaddingTop(), this.getWidth() - getPaddingRight(), this.getHeight() - getPaddingBottom());
    Path rr = new Path();
    // Corner radius is 20% of the shape's height, e.g. 10 px for a 50 px tall shape.
    rr.addRoundRect(rect, rect.height() * 0.2f, rect.height() * 0.2f, Path.Direction.CW);

    float width = rect.width() / this.titles.length;
    // Clipping to the selected segment fills only that part of the rounded shape; restore removes
    // the clip before the outline is drawn around the whole.
    canvas.save();
    {
      // E.g. 200 px wide with two titles: each segment is 100 px, and index 1 fills from 100 to
      // 200.
      float left = this.selected * width;
      canvas.clipRect(left, 0, left + width, this.getHeight());

      canvas.drawPath(rr, this.fillPaint);
    }
    canvas.restore();

    canvas.drawPath(rr, this.strokePaint);

    for (int i = 0; i < this.titles.length; i++) {
      width = rect.width() / this.titles.length;
      float left = i * width;
      RectF textArea = new RectF(left, 0, left + width, this.getHeight());
      // The selected title is white on the fill; the others use the fill color on the unfilled
      // background.
      Paint paint = (i == this.selected) ? this.textPaint : this.fillPaint;
      Rect bounds = new Rect();
      paint.getTextBounds(this.titles[i], 0, this.titles[i].length(), bounds);
      // Subtracting the bounds' center puts the text's visual center at the segment's center.
      canvas.drawText(this.titles[i], textArea.centerX() - bounds.centerX(), textArea.centerY() - bounds.centerY(), paint);
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Tap 시에만 처리
    if (event.getAction() == MotionEvent.ACTION_UP) {
      RectF rect = new RectF(getPaddingLeft(), getPaddingTop(), this.getWidth() - getPaddingRight(), this.getHeight() - getPaddingBottom());
      float width = rect.width() / this.titles.length;
      // Tap position picks the segment index; a tap past the right edge maps to the last segment.
      int next = Math.min((int) (event.getX() / width), this.titles.length - 1);
      if (next != this.selected) {
        this.selected = next;
        this.invalidate();
        if (this.listener != null) {
          this.listener.onStateChanged(this.selected);
        }
      }
    }

    // 항상 true 를 return 해서 이벤트를 완전 소비함
    return true;
  }

  public void setColor(int color) {
    this.fillPaint.setColor(color);
    this.strokePaint.setColor(color);
    this.invalidate();
  }

  public void setOnStateChangeListener(OnStateChangeListener listener) {
    this.listener = listener;
  }

  /**
   * postInvalidate may be called from a non-UI thread; the listener is not notified.
   */
  public void setSelected(int defaultSelected) {
    this.selected = defaultSelected;
    this.postInvalidate();
  }

  /**
   * Replaces titles and selection together and redraws; the listener is not notified.
   */
  public void setTitles(String[] titles, int defaulSelected) {
    this.titles = titles;
    this.selected = defaulSelected;
    this.invalidate();
  }

}
