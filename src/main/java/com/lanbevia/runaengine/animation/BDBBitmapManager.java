/*
 * Keeps three page bitmaps, indexed 0 to 2, for the animation view. A slot's bitmap is created on
 * demand at the stored size, and the view repaints it on every fetch. setBitmap stores a mutable
 * copy of the given bitmap and recycles the previous one. reset recycles all three slots.
 */
package com.lanbevia.runaengine.animation;

import android.graphics.Bitmap;

public class BDBBitmapManager {
	private final Bitmap[] bitmaps = new Bitmap[3];
	
	private int bitmapWidth, bitmapHeight;
	private float dpi;
	
	private final BDBAnimationView animationView;
	
	public BDBBitmapManager(BDBAnimationView animationView) {
		this.animationView = animationView;
		
		bitmaps[0] = null;
		bitmaps[1] = null;
		bitmaps[2] = null;
	}
	
	public Bitmap getBitmap(int index) {
		if(bitmaps[index] == null) {
			bitmaps[index] = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.RGB_565);
		}
		
		animationView.drawOnBitmap(bitmaps[index], index);
		return bitmaps[index];
	}
	
	public float getDPI() {
		return dpi;	
	}
	
	public void reset() {
		// Each slot is recycled unless it already is, then cleared, so the next getBitmap creates
		// a fresh bitmap at the current size.
		if(bitmaps[0] != null) {
			if(!bitmaps[0].isRecycled()) {
				bitmaps[0].recycle();
			}
			
			bitmaps[0] = null;
		}
		
		if (bitmaps[1] != null) {
			if (!bitmaps[1].isRecycled()) {
				bitmaps[1].recycle();
			}
			bitmaps[1] = null;
		}
		
		if(bitmaps[2] != null) {
			if(!bitmaps[2].isRecycled()) {
				bitmaps[2].recycle();
			}
			
			bitmaps[2] = null;
		}
	}
	
	public void setBitmap(Bitmap bitmap, int index) {
		try {
			if(bitmaps[index] != null) {
				if(!bitmaps[index].isRecycled()) {
					bitmaps[index].recycle();
				}
				
				bitmaps[index] = null;
			}
			
			System.gc();
			System.gc();
			System.gc();
			
			// A mutable copy is kept so the view can draw into it. Any exception, such as a null
			// argument, leaves the slot empty, and getBitmap later recreates it.
			bitmaps[index] = bitmap.copy(bitmap.getConfig(), true);
		}
		catch (Exception e) {
			bitmaps[index] = null;
		}
	}
	
	public void setDPI(float dpi) {
		this.dpi = dpi;
	}
	
	public void setSize(int bitmapWidth, int bitmapHeight) {
		// Only the stored size changes; bitmaps already created keep their dimensions until they
		// are cleared.
		if (this.bitmapWidth != bitmapWidth || this.bitmapHeight != bitmapHeight)
		{
			this.bitmapWidth = bitmapWidth;
			this.bitmapHeight = bitmapHeight;			
		}
	}
	
	public void shift(boolean mode) {
	}
}
