package com.garvirio.crema.lunar.ui.sidemenu;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

/**
 * Before a slide-out menu opens, prepare() takes a picture of the screen under it; the menu
 * screen (SlideoutHelper) shows that picture and slides it aside by the menu width.
 */
public class SlideoutActivity {

	/**
	 * Only one picture is kept at a time. It is shared through statics between prepare() and
	 * SlideoutHelper and replaced on each prepare().
	 */
	private static Bitmap sCoverBitmap = null;
	/**
	 * -1 until the first prepare(); SlideoutHelper treats any value that is not positive as no
	 * shift.
	 */
	private static int sWidth = -1;

	/**
	 * Takes the picture of the window that holds the view with the given id, without the status
	 * bar, and keeps the width the picture slides by.
	 */
	public static void prepare(Activity activity, int id, int width) {
		if (sCoverBitmap != null) {
			// Frees the old picture's pixels before the new one is made, so only one picture is
			// held.
			sCoverBitmap.recycle();
		}
		Rect frame = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		// frame.top is where the visible frame starts below the status bar; it is clamped so a
		// negative value never grows the picture.
		int statusBarHeight = Math.max(frame.top, 0);

		View root = activity.findViewById(id).getRootView();
		int w = Math.max(root.getWidth(), 1);
		// Bitmap.createBitmap rejects a zero size, so both sides are at least 1; a root that has
		// not been laid out gives a 1x1 picture.
		int h = Math.max(root.getHeight() - statusBarHeight, 1);
		sCoverBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(sCoverBitmap);
		// Drawing is shifted up by the status bar height. With a 48 px bar and a 1920 px root, the
		// picture is 1872 px high and holds rows 48..1919.
		canvas.translate(0, -statusBarHeight);
		root.draw(canvas);
		sWidth = width;
	}

	static Bitmap getCoverBitmap() {
		return sCoverBitmap;
	}

	static int getWidth() {
		return sWidth;
	}
}
