package com.lanbevia.common;

import android.graphics.Bitmap;

/**
 * A page view that a bitmap manager asks to paint a page slot before handing the slot out.
 * Both image-book animation views (app A's and app B's) are one.
 */
public interface BDBPageView {
	/**
	 * Paints page pageIndex into bitmap; the manager hands the slot out only after this returns.
	 */
	void drawOnBitmap(Bitmap bitmap, int pageIndex);
}
