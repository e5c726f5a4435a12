/*
 * Front end over an IContrastHelper that can also keep a global copy of the values in
 * SharedPreferences. Each mutator first changes the wrapped helper, which clamps the value and
 * applies the filter. It then writes the resulting value to preferences only when the stored
 * use-global flag is true. The progress methods convert between seekbar positions and values using
 * the helper's min and step, so position 0 is the minimum. The preference methods are public and
 * overridable, so a subclass can swap in its own file and keys and every mutator here will use
 * them.
 */
package com.garvirio.crema.ui.contrasthelper;

import android.content.Context;
import android.content.SharedPreferences;

public class CremaContrastHelper {
	protected Context context;
	protected IContrastHelper contrastHelper;
	
	
	private static final String PREF_NAME_CONTRAST = "pref_name_contrast";
	private static final String PREF_KEY_USE_GLOBAL = "pref_key_use_global";
	private static final String PREF_KEY_BRIGHTNESS = "pref_key_brightness";
	private static final String PREF_KEY_CONTRAST = "pref_key_contrast";
	
	public CremaContrastHelper(Context context, IContrastHelper contrastHelper) {
		// Keeps only the application context, so this object does not hold on to the caller's
		// Activity or any other short-lived context.
		this.context = context.getApplicationContext();
		this.contrastHelper = contrastHelper;
	}
	
	public float brightnessUp() {
		float value = contrastHelper.brightnessUp();
		// The flag is read from preferences on every call, so a change made through
		// setUseGlobalSetting affects the next adjustment without rebuilding this object.
		if(useGlobalSetting()) {
			setGlobalBrightness(value);
		}
		return value;
	}

	public float brightnessDown() {
		float value = contrastHelper.brightnessDown();
		if(useGlobalSetting()) {
			setGlobalBrightness(value);
		}
		return value;
	}

	public float contrastUp() {
		float value = contrastHelper.contrastUp();
		if(useGlobalSetting()) {
			setGlobalContrast(value);
		}
		return value;
	}
	
	public float contrastDown() {
		float value = contrastHelper.contrastDown();
		if(useGlobalSetting()) {
			setGlobalContrast(value);
		}
		return value;
	}

	public void setBrightness(float brightness) {
		// Stores the clamped value the helper returns, not the argument; with Carta,
		// setBrightness(2) stores 0.7.
		float value = contrastHelper.setBrightness(brightness);
		if(useGlobalSetting()) {
			setGlobalBrightness(value);
		}
	}

	public float getBrightness() {
		return contrastHelper.getBrightness();
	}

	public float resetBrightness() {
		float value = contrastHelper.resetBrightness();
		if(useGlobalSetting()) {
			setGlobalBrightness(value);
		}
		return value;
	}

	public void setContrast(float contrast) {
		float value = contrastHelper.setContrast(contrast);
		if(useGlobalSetting()) {
			setGlobalContrast(value);
		}
	}

	public float getContrast() {
		return contrastHelper.getContrast();
	}

	public float resetContrast() {
		float value = contrastHelper.resetContrast();
		if(useGlobalSetting()) {
			setGlobalContrast(value);
		}
		return value;
	}
	
	/**
	 * Get brightness value from the seekbar progress
	 * @param progress the progress of the seekbar
	 * @return the brightness of the progress you are selected
	 */
	public float getBrightnessValueFromProgress(int progress) {
		float increment = contrastHelper.getBrightnessIncrement();
		float min = contrastHelper.getBrightnessMin();
		// Inverse of getBrightnessProgressValue: with Carta, progress 7 gives 7 * 0.1 - 0.7 = 0,
		// up to float rounding. The result is not clamped here.
		return (progress * increment) + min;
	}

	public float getContrastValueFromProgress(int progress) {
		float increment = contrastHelper.getContrastIncrement();
		float min = contrastHelper.getContrastMin();
		return (progress * increment) + min;
	}

	/**
	 * Get the brightness max progress value.
	 * (Max - Min) / Increment
	 * @return the progress value
	 */
	public int getBrightnessMaxProgressValue() {
		float max = contrastHelper.getBrightnessMax();
		float min = contrastHelper.getBrightnessMin();
		float range = (max - min) / contrastHelper.getBrightnessIncrement();
		// Ceil rounds a fractional step count up, so the top value stays reachable. For Carta,
		// brightness gives 1.4 / 0.1 = 14 steps and contrast gives 2.0 / 0.1 = 20.
		return (int) Math.ceil(range);
	}
	
	/**
	 * Get the brightness progress value.
	 * @return the seekbar progress value
	 */
	public int getBrightnessProgressValue(float value) {
		float increment = contrastHelper.getBrightnessIncrement();
		float min = contrastHelper.getBrightnessMin();
		
		float result;
		// For a helper with a negative minimum, such as Carta, both branches equal (value - min) /
		// increment. With Carta, -0.3 gives 0.4 / 0.1 = 4 and 0.3 gives 7 + 3 = 10.
		if(value < 0) {
			float absMin = Math.abs(min - value);
			result = absMin/increment;
		}
		else {
			float absMin = Math.abs(min/increment);
			result = absMin + (value/increment);
		}
		
		return (int) Math.ceil(result);
	}

	/**
	 * Get the contrast max progress value.
	 * (Max - Min) / Increment
	 * @return the progress value
	 */
	public int getContrastMaxProgressValue() {
		float max = contrastHelper.getContrastMax();
		float min = contrastHelper.getContrastMin();
		float range = (max - min) / contrastHelper.getContrastIncrement();
		return (int) Math.ceil(range);
	}
	
	/**
	 * Get the contrast progress value.
	 * @return the seekbar progress value
	 */
	public int getContrastProgressValue(float value) {
		float increment = contrastHelper.getContrastIncrement();
		float min = contrastHelper.getContrastMin();
		
		float result;
		if(value < 0) {
			float absMin = Math.abs(min - value);
			result = absMin/increment;
		}
		else {
			float absMin = Math.abs(min/increment);
			result = absMin + (value/increment);
		}
		
		return (int) Math.ceil(result);
	}
	
	public void setTextBold() {
		contrastHelper.textBold();
		if(useGlobalSetting()) {
			// textBold returns nothing, so the new values are read back from the helper before
			// they are stored.
			float brightness = contrastHelper.getBrightness();
			float contrast = contrastHelper.getContrast();
			setGlobalBrightness(brightness);
			setGlobalContrast(contrast);
		}
	}
	
	public void resetBrightnessContrast() {
		// Both values are reset before either is persisted, so the stored pair matches what the
		// helper now shows.
		float brightness = contrastHelper.resetBrightness();
		float contrast = contrastHelper.resetContrast();
		if(useGlobalSetting()) {
			setGlobalBrightness(brightness);
			setGlobalContrast(contrast);
		}
	}
	
	public void setUseGlobalSetting(boolean useGlobal) {
		SharedPreferences sp = context.getSharedPreferences(PREF_NAME_CONTRAST, Context.MODE_PRIVATE);
		// commit() writes synchronously on the calling thread and returns only once the value is
		// stored.
		sp.edit().putBoolean(PREF_KEY_USE_GLOBAL, useGlobal).commit();
	}
	
	public boolean useGlobalSetting() {
		SharedPreferences sp = context.getSharedPreferences(PREF_NAME_CONTRAST, Context.MODE_PRIVATE);
		// Defaults to false when the flag has never been set, so nothing is persisted until a
		// caller opts in.
		return sp.getBoolean(PREF_KEY_USE_GLOBAL, false);
	}
	
	public void setGlobalBrightness(float brightness) {
		SharedPreferences sp = context.getSharedPreferences(PREF_NAME_CONTRAST, Context.MODE_PRIVATE);
		sp.edit().putFloat(PREF_KEY_BRIGHTNESS, brightness).commit();
	}
	
	public float getGlobalBrightness() {
		SharedPreferences sp = context.getSharedPreferences(PREF_NAME_CONTRAST, Context.MODE_PRIVATE);
		// Falls back to the helper's default when no value has been stored. A stored value is
		// returned as written, without clamping.
		return sp.getFloat(PREF_KEY_BRIGHTNESS, contrastHelper.getDefaultBrightness());
	}
	
	public void setGlobalContrast(float contrast) {
		SharedPreferences sp = context.getSharedPreferences(PREF_NAME_CONTRAST, Context.MODE_PRIVATE);
		sp.edit().putFloat(PREF_KEY_CONTRAST, contrast).commit();
	}
	
	public float getGlobalContrast() {
		SharedPreferences sp = context.getSharedPreferences(PREF_NAME_CONTRAST, Context.MODE_PRIVATE);
		return sp.getFloat(PREF_KEY_CONTRAST, contrastHelper.getDefaultContrast());
	}

}
