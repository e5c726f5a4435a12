package udk.android.widget.media.imageslide;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import udk.android.util.DrawUtil;

/**
 * 
 *		ImageSlide TYPE_BLINDS_HORIZONTAL, TYPE_BLINDS_VERTICAL transition.
 *
 */
public class ImageSlideTransitionBlinds extends ImageSlideTransition {
	
	private boolean vertical = false;
	
	private float blindStep;
	private float blindExtent;	
	
	public ImageSlideTransitionBlinds(Bitmap from, Bitmap to, boolean vertical) {
		super(from, to);
		
		this.vertical = vertical;
	}
	
	@Override
	protected final boolean isFinished() {
		// Done once each strip is wider than the gap between strips, so the strips overlap and
		// cover the whole area.
		return blindExtent > blindStep;
	}
	
	@Override
	protected final void drawFrame(Canvas canvas, int width, int height, final Runnable method) {
		// The callback runs before clipping, so whatever it draws covers the full canvas and the
		// new image shows only inside the strips.
		method.run();
		
		Path path = new Path();
		
		// 20 step로 처리.
		if (blindStep == 0) {
			// Integer division, so a 1000-pixel side gives a step of 50; a side under 20 pixels
			// gets a step of 1 so the loops below still advance.
			blindStep = Math.max(1, vertical ?  height / 20 : width / 20);
		}			
						
		if (vertical) {
			for (int y = 0; y < height; ) {				
				path.addRect(new RectF(0, y, width, y + blindExtent), Path.Direction.CW);
				y += blindStep;
			}
			
		} else {
			for (int x = 0; x < width; ) {				
				path.addRect(new RectF(x, 0, x + blindExtent, height), Path.Direction.CW);
				x += blindStep;
			}
		}
		
		// Clip path( saved canvas must be restored).
		canvas.save();			
		canvas.clipPath(path);	
		
		// Draw the to image.
		Bitmap to = getTo();
		if (to != null) {
			int imgWidth = to.getWidth();
			int imgHeight = to.getHeight();
			
			float scale = DrawUtil.calcurateFitImageFull(imgWidth, imgHeight, width, height);
			float widthNew = imgWidth * scale;
			float heightNew = imgHeight * scale;
			// Centers the scaled image, so any margin is split evenly on both sides.
			float startX = width / 2 - (widthNew / 2);
			float startY = height / 2 - (heightNew / 2);
			
			canvas.drawBitmap(to, new Rect(0, 0, imgWidth, imgHeight), new RectF(startX, startY, startX + widthNew, startY + heightNew) , null);
		}
		
		canvas.restore();										
	}
	
	@Override
	public void nextFrame() {
		// 30 step
		blindExtent = blindExtent + (blindStep / 30);
	}
}
