package com.quavolio.bdb.cpub.animation;

import android.graphics.Canvas;

import com.lanbevia.cpub.controller.BDBBitmapManager;

/**
 * Turns the page with a curl: see BDBAnimationProviderBase.drawCurl.
 */
public class BDBCurlAnimationProvider extends BDBAnimationProvider {

	public BDBCurlAnimationProvider(BDBBitmapManager bitmapManager, onAnimationEndListener listener) {
		super(bitmapManager, listener);
	}

	@Override
	protected void drawInternal(Canvas canvas) {
		drawCurl(canvas);
	}
}
