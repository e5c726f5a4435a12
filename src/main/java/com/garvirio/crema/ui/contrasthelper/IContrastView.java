package com.garvirio.crema.ui.contrasthelper;

import android.graphics.ColorFilter;

/**
 * Even if ImageView or TouchImageView, they share one or two common interface.
 * So, we can using this interface.
 */
public interface IContrastView {
	
	/**
	 * Set the color filter
	 * The step as follow
	 * 
	 * 1) Create an empty ColorMatrix and set all colors to gray (use the setSaturation method).
	 * 2) Call the postConcat method to adjust the contrast.
	 * 3) Call the postConcat method to adjust the brightness.
	 * 4) Create a ColorFilter from the matrix and assign the new filter to the view.
	 * @param cf the color filter
	 */
	void setColorFilter(ColorFilter cf);
}
