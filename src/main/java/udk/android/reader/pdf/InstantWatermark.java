/*
 * Pairs a watermark bitmap with a gravity and a margin, and places the bitmap inside a visible
 * area on request.
 */
package udk.android.reader.pdf;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.Gravity;

public class InstantWatermark {
  private Bitmap bitmap;
  private int gravity;
  private int margin;
  
  public InstantWatermark(Bitmap bitmap, int gravity, int margin) {
    this.bitmap = bitmap;
    this.gravity = gravity;
    this.margin = margin;
  }
  
  final Bitmap getBitmap() {
    return bitmap;
  }
  
  /**
   * Uses the bitmap size, with the margin as both x and y offset. For example, TOP|LEFT with a
   * 100x50 bitmap, bounds (0,0,800,600) and margin 10 gives (10,10,110,60).
   */
  final Rect computeBounds(Rect visibleBounds) {
    Rect result = new Rect();
    
    Gravity.apply(
        gravity,
        bitmap.getWidth(),
        bitmap.getHeight(),
        visibleBounds,
        margin,
        margin,
        result);
    
    return result;
  }
}
