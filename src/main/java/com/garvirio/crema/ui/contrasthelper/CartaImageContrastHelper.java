/*
 * Concrete helper that renders in grayscale with its own ranges: brightness from -0.7 to 0.7 and
 * contrast from -0.8 to 1.2, both in steps of 0.1 with defaults of 0. update() rebuilds the whole
 * matrix from the current values on every change. textBold() jumps to a preset that is darker and
 * higher in contrast.
 */
package com.garvirio.crema.ui.contrasthelper;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;

public class CartaImageContrastHelper extends AbstractImageContrastHelper {
	
	protected static float BRIGHTNESS_INCREMENT = 0.1F;
	protected static float CONTRAST_INCREMENT = 0.1F;
	
	protected static float BRIGHTNESS_DEFAULT = 0.0F;
	protected static float CONTRAST_DEFAULT = 0.0F;

	protected static float BRIGHTNESS_MAX = 0.7F;
	protected static float CONTRAST_MAX = 1.2F;

	protected static float BRIGHTNESS_MIN = -0.7F;
	protected static float CONTRAST_MIN = -0.8F;
	
	public CartaImageContrastHelper(IContrastView imageView) {
		super(imageView);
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
	protected void update() {
		IContrastView imageView = getContrastView();
		// With a null view, update does nothing, but the stored values have still changed.
		if(imageView != null) {
			ColorMatrix cm = new ColorMatrix();
			// Order matters because postConcat applies each later matrix to the output of the
			// earlier one. Colors are first made gray, then contrast scales them around mid-gray,
			// then brightness shifts the result.
			cm.setSaturation(0);
			adjustContrast(cm, contrast);
			adjustBrightness(cm, brightness);
			
			ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(cm);
			imageView.setColorFilter(colorFilter);
		}
	}

	@Override
	public void textBold() {
		// Written directly without clamping; both values lie inside the ranges above.
		brightness = -0.3F;
		contrast = 0.6F;
		update();
	}

}
