package com.quavolio.bdb.cpub.animation;

import android.graphics.Canvas;

import com.lanbevia.cpub.controller.BDBBitmapManager;

/**
 * Turns the page with a slide: see BDBAnimationProviderBase.drawSlide.
 */
public class BDBSlideAnimationProvider extends BDBAnimationProvider {

	public BDBSlideAnimationProvider(BDBBitmapManager bitmapManager, onAnimationEndListener listener) {
		super(bitmapManager, listener);
	}

	@Override
	protected void drawInternal(Canvas canvas) {
		drawSlide(canvas);
	}
}
