/*
 * Keeps two page bitmaps, indexed 0 and 1, for the animation provider. A slot's bitmap is created
 * on first request at the stored width and height in RGB_565. The widget then draws into it before
 * it is returned. setSize must run before the first getBitmap, because creating a bitmap with zero
 * width or height throws.
 */
package com.lanbevia.cpub.controller;

import android.graphics.Bitmap;

import com.lanbevia.common.BDBAnimationProviderBase;
import com.lanbevia.common.BDBPageView;

public class BDBBitmapManager implements BDBAnimationProviderBase.PageBitmaps {
	private final int SIZE = 2;
	private final Bitmap[] mBitmaps = new Bitmap[SIZE];
	
	private int mWidth, mHeight;
	private float mDPI;
	
	private final BDBPageView mWidget;	
	
	public BDBBitmapManager(BDBPageView widget) {
		mWidget = widget;		
	}
	
	public void setBitmap(Bitmap b, int index)
	{
		mBitmaps[index] = b;
	}
	
	
	public float getDPI() {
		return mDPI;	
	}
	
	
	public void setDPI(float dpi) {
		mDPI = dpi;
	}

	public void reset()
	{
	}
	
	public void shift(boolean forward)
	{
	}
	
	public void setSize(int w, int h)
	{
		if (mWidth != w || mHeight != h) {
			mWidth = w;
			mHeight = h;
			System.gc();
			System.gc();
			System.gc();
		}
	}
	
	public Bitmap getBitmap(int index)
	{
		if (mBitmaps[index] == null) {
			mBitmaps[index] = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.RGB_565);
		}
		
		// Drawing runs on every fetch, not only on creation, so the widget repaints the slot each
		// time it is requested.
		mWidget.drawOnBitmap(mBitmaps[index], index);
		return mBitmaps[index];
	}
}
