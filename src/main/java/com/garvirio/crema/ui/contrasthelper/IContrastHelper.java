package com.garvirio.crema.ui.contrasthelper;

/**
 * The helper for contrast. It uses a class to represent an image view.
 * And there is a class that handle the common process.
 */
public interface IContrastHelper {
	/**
	 * Set the brightness of the image.
	 * @param brightness the brightness value, clamped to the helper's range
	 * @return the real brightness value
	 */
	float setBrightness(float brightness);
	
	/**
	 * Get the brightness
	 * @return the brightness
	 */
	float getBrightness();
	
	/**
	 * Raises brightness by one increment, clamped to the maximum, and returns the new value.
	 */
	float brightnessUp();

	/**
	 * Lowers brightness by one increment, clamped to the minimum, and returns the new value.
	 */
	float brightnessDown();

	/**
	 * Restores the default brightness and returns it.
	 */
	float resetBrightness();

	/**
	 * Set the contrast of the image.
	 * @param contrast the contrast value, clamped to the helper's range
	 * @return the real contrast value
	 */
	float setContrast(float contrast);

	/**
	 * Get the contrast
	 * @return the contrast
	 */
	float getContrast();
	
	/**
	 * Raises contrast by one increment, clamped to the maximum, and returns the new value.
	 */
	float contrastUp();

	/**
	 * Lowers contrast by one increment, clamped to the minimum, and returns the new value.
	 */
	float contrastDown();

	/**
	 * Restores the default contrast and returns it.
	 */
	float resetContrast();

	/**
	 * Set the text bold.
	 */
	void textBold();


	/**
	 * Get the default brightness value
	 * @return the default brigtness value
	 */
	float getDefaultBrightness();
	
	/**
	 * Get the default contrast value
	 * @return the default contrast value
	 */
	float getDefaultContrast();
	
	
	/**
	 * Get the brightness increment value.
	 * @return the brightness increment value
	 */
	float getBrightnessIncrement();
	
	/**
	 * Get the contrast increment value.
	 * @return the contrast increment value
	 */
	float getContrastIncrement();

	
	/**
	 * Get the maximum brightness value.
	 * Each helper implement can provide their max values
	 * @return the maximum brightness
	 */
	float getBrightnessMax();
	
	/**
	 * The the minimum brightness value.
	 * Each helper implement can provide their min values
	 * @return the minimum brightess value
	 */
	float getBrightnessMin();

	/**
	 * Get the maximum contrast value.
	 * Each helper implement can provide their max values
	 * @return the maximum contrast value
	 */
	float getContrastMax();
	
	/**
	 * The the minimum contrast value.
	 * Each helper implement can provide their min values
	 * @return the minimum contrast value
	 */
	float getContrastMin();

}
