/*
 * Builds a color filter from the current contrast and brightness and applies it to the wrapped
 * view, using fixed ranges and steps for both settings. Full color is kept; only contrast and
 * brightness change the image.
 */
package com.garvirio.crema.ui.contrasthelper;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;

public class LunarImageContrastHelper  extends AbstractImageContrastHelper {
	
	public LunarImageContrastHelper(IContrastView imageView) {
		super(imageView);
	}
	
	@Override
	protected void update() {
		IContrastView imageView = getContrastView();
		
		if(imageView != null) {
			ColorMatrix cm = new ColorMatrix();
			adjustContrast(cm, contrast);
			adjustBrightness(cm, brightness);
			
			ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(cm);
		    imageView.setColorFilter(colorFilter);
		}
	}

	@Override
	public float getDefaultBrightness() {
		return BRIGHTNESS_DEFAULT;
	}

	@Override
	public float getBrightnessIncrement() {
		return BRIGHTNESS_INCREMENT;
	}

	@Override
	public float getBrightnessMax() {
		return BRIGHTNESS_MAX;
	}

	@Override
	public float getBrightnessMin() {
		return BRIGHTNESS_MIN;
	}

	@Override
	public float getDefaultContrast() {
		return CONTRAST_DEFAULT;
	}

	@Override
	public float getContrastIncrement() {
		return CONTRAST_INCREMENT;
	}

	@Override
	public float getContrastMax() {
		return CONTRAST_MAX;
	}

	@Override
	public float getContrastMin() {
		return CONTRAST_MIN;
	}
	
	@Override
	public void textBold() {
		brightness =  -0.3f;
		contrast = 0.6f;
		update();
	}
	
	/**
	 * These limits allow brightness from -0.7 to 0.7 and contrast from -0.8 to 1.2, both in steps
	 * of 0.1. That gives 15 brightness positions and 21 contrast positions, with 0 as the default
	 * for both.
	 */
	protected static float BRIGHTNESS_INCREMENT = 0.1f;
	protected static float CONTRAST_INCREMENT = 0.1f;
	
	protected static float BRIGHTNESS_DEFAULT = 0.0f;
	protected static float CONTRAST_DEFAULT = 0.0f;
	
	protected static float BRIGHTNESS_MAX = 0.7f;
	protected static float CONTRAST_MAX = 1.2f;
	
	protected static float BRIGHTNESS_MIN = -0.7f;
	protected static float CONTRAST_MIN = -0.8f;
}
