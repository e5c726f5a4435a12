/*
 * Black full-screen frame for video views that consumes every touch its children leave unhandled,
 * so those touches do not reach views beneath it.
 */
package com.lanbevia.runaengine.epubviewer;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.widget.FrameLayout;

final class FullscreenContainer extends FrameLayout {
	public FullscreenContainer(final Context context) {
		super(context);

		this.setBackgroundColor(Color.BLACK);
	}

	@Override
	public final boolean onTouchEvent(final MotionEvent evt) {
		return true;
	}
}
