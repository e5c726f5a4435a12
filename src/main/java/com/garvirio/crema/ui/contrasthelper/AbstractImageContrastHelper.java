/*
 * Holds a brightness value and a contrast value, clamps every change into the subclass's range and
 * then calls update(), which lets the subclass push a new color filter to the IContrastView.
 * Setters, step methods and resets all run in the same order: change the value, clamp it, call
 * update, return it. Subclasses supply ranges, steps and defaults through the abstract getters.
 * adjustContrast and adjustBrightness build the matrices that update() chains onto a ColorMatrix.
 */
package com.garvirio.crema.ui.contrasthelper;

import android.graphics.ColorMatrix;

public abstract class AbstractImageContrastHelper implements IContrastHelper {
	protected IContrastView mImageView;
	protected float contrast = 0.0F;
	protected float brightness = 0.0F;
	
	public AbstractImageContrastHelper(IContrastView imageView) {
		mImageView = imageView;
		// This runs the subclass's update() before the subclass constructor body and its instance
		// field initializers have run, so an override may read only state that is ready at that
		// point. The view gets the filter for zero brightness and zero contrast straight away.
		update();
	}

	@Override
	public float setBrightness(float brightness) {
		this.brightness = cleanBrightness(brightness);
		update();
		return this.brightness;
	}

	@Override
	public float getBrightness() {
		return brightness;
	}

	@Override
	public float brightnessUp() {
		// The step is clamped afterward. With a Carta helper at 0.7, 0.7 + 0.1 is clamped back to
		// 0.7, so repeated steps at a bound change nothing.
		float newValue = brightness + getBrightnessIncrement();
		brightness = cleanBrightness(newValue);
		update();
		return brightness;
	}

	@Override
	public float brightnessDown() {
		float newValue = brightness - getBrightnessIncrement();
		brightness = cleanBrightness(newValue);
		update();
		return brightness;
	}

	@Override
	public float resetBrightness() {
		// The default is stored as is, without passing through cleanBrightness.
		brightness = getDefaultBrightness();
		update();
		return brightness;
	}

	@Override
	public float setContrast(float contrast) {
		this.contrast = cleanContrast(contrast);
		update();
		return this.contrast;
	}

	@Override
	public float getContrast() {
		return contrast;
	}

	@Override
	public float contrastUp() {
		float newValue = contrast + getContrastIncrement();
		contrast = cleanContrast(newValue);
		update();
		return contrast;
	}

	@Override
	public float contrastDown() {
		float newValue = contrast - getContrastIncrement();
		contrast = cleanContrast(newValue);
		update();
		return contrast;
	}

	@Override
	public float resetContrast() {
		contrast = getDefaultContrast();
		update();
		return contrast;
	}

	protected IContrastView getContrastView() {
		return mImageView;
	}

	protected float cleanBrightness(float value) {
		float max = getBrightnessMax();
		float min = getBrightnessMin();
		
		// A value below min becomes min and a value above max becomes max; anything in between
		// passes through unchanged.
		if(value < min) {
			value = min;
		}
		else if(value > max) {
			value = max;
		}
		
		return value;
	}

	protected float cleanContrast(float value) {
		float max = getContrastMax();
		float min = getContrastMin();
		
		if(value < min) {
			value = min;
		}
		else if(value > max) {
			value = max;
		}
		
		return value;
	}

	/**
	 * Adjust brightness
	 * @param cm the color matrix
	 * @param value the brightness value, clamped to the helper's range
	 */
	protected void adjustBrightness(ColorMatrix cm, float value) {
		// Brightness is a fraction of full scale, so 0.2 adds 51 to each of R, G and B and leaves
		// alpha alone. postConcat applies this after whatever cm already holds.
		float b = cleanBrightness(value) * 255;
		float[] mat = new float[] 
				{
				1, 0, 0, 0, b,
				0, 1, 0, 0, b,
				0, 0, 1, 0, b,
				0, 0, 0, 1, 0 };
		cm.postConcat( new ColorMatrix(mat) );
	}

	/**
	 * adjust contrast.
	 * @param cm the color matrix
	 * @param value the contrast value, clamped to the helper's range
	 */
	protected void adjustContrast(ColorMatrix cm, float value) {
		// A contrast of 0 gives the identity scale c = 1. The offset t = (1 - c) * 127.5 keeps
		// mid-gray 127.5 fixed. For 0.6, c = 1.6 and t = -76.5, so a channel of 200 becomes 200 *
		// 1.6 - 76.5 = 243.5.
		float c = cleanContrast(value) + 1;
		float t = (1.0f - c) / 2.0f * 255.0f;
		float[] mat = new float[] 
				{
				c, 0, 0, 0, t,
				0, c, 0, 0, t,
				0, 0, c, 0, t,
				0, 0, 0, 1, 0 };
		cm.postConcat( new ColorMatrix(mat) );
	}
	
	/**
	 * Different contrast helper should override it
	 */
	protected abstract void update();
	
	@Override
	public abstract float getBrightnessIncrement();
	
	@Override
	public abstract float getDefaultBrightness();
	
	@Override
	public abstract float getBrightnessMax();
	
	@Override
	public abstract float getBrightnessMin();

	@Override
	public abstract float getContrastIncrement();
	
	@Override
	public abstract  float getDefaultContrast();
	
	@Override
	public abstract  float getContrastMax();
	
	@Override
	public abstract  float getContrastMin();

	@Override
	public abstract void textBold();
}
