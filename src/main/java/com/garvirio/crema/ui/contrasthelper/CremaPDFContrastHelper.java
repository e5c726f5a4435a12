/*
 * Keeps the same global-setting persistence as CremaContrastHelper, but in its own preferences
 * file with its own keys, so PDF values and image values are stored apart. Only the six preference
 * methods are overridden. Every inherited mutator reaches them through dynamic dispatch, so
 * brightnessUp or setTextBold on this class writes to the PDF file. The flag still defaults to
 * false, and the getters still fall back to the wrapped helper's defaults.
 */
package com.garvirio.crema.ui.contrasthelper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * PREF_NAME_CONTRAST를 쓰면 PDF와 IMAGE의 SETTING이 겹침.. 여기서는 PREF_NAME_PDF_CONTRAST를 사용
 */
public class CremaPDFContrastHelper extends CremaContrastHelper {
	
	private static final String PREF_NAME_PDF_CONTRAST = "pref_name_pdf_contrast";
	private static final String PREF_KEY_PDF_USE_GLOBAL = "pref_key_pdf_use_global";
	private static final String PREF_KEY_PDF_BRIGHTNESS = "pref_key_pdf_brightness";
	private static final String PREF_KEY_PDF_CONTRAST = "pref_key_pdf_contrast";
	
	public CremaPDFContrastHelper(Context context, IContrastHelper contrastHelper) {
		super(context, contrastHelper);
	}
	
	@Override
	public void setUseGlobalSetting(boolean useGlobal) {
		SharedPreferences sp = context.getSharedPreferences(PREF_NAME_PDF_CONTRAST, Context.MODE_PRIVATE);
		sp.edit().putBoolean(PREF_KEY_PDF_USE_GLOBAL, useGlobal).commit();
	}
	
	@Override
	public boolean useGlobalSetting() {
		SharedPreferences sp = context.getSharedPreferences(PREF_NAME_PDF_CONTRAST, Context.MODE_PRIVATE);
		// Reads only the PDF flag; the image flag set through a plain CremaContrastHelper has no
		// effect here.
		return sp.getBoolean(PREF_KEY_PDF_USE_GLOBAL, false);
	}
	
	@Override
	public void setGlobalBrightness(float brightness) {
		SharedPreferences sp = context.getSharedPreferences(PREF_NAME_PDF_CONTRAST, Context.MODE_PRIVATE);
		sp.edit().putFloat(PREF_KEY_PDF_BRIGHTNESS, brightness).commit();
	}
	
	@Override
	public float getGlobalBrightness() {
		SharedPreferences sp = context.getSharedPreferences(PREF_NAME_PDF_CONTRAST, Context.MODE_PRIVATE);
		// Falls back to the wrapped helper's default brightness when the PDF key has never been
		// written.
		return sp.getFloat(PREF_KEY_PDF_BRIGHTNESS, contrastHelper.getDefaultBrightness());
	}
	
	@Override
	public void setGlobalContrast(float contrast) {
		SharedPreferences sp = context.getSharedPreferences(PREF_NAME_PDF_CONTRAST, Context.MODE_PRIVATE);
		sp.edit().putFloat(PREF_KEY_PDF_CONTRAST, contrast).commit();
	}
	
	@Override
	public float getGlobalContrast() {
		SharedPreferences sp = context.getSharedPreferences(PREF_NAME_PDF_CONTRAST, Context.MODE_PRIVATE);
		// Same fallback for contrast, using the helper's default contrast.
		return sp.getFloat(PREF_KEY_PDF_CONTRAST, contrastHelper.getDefaultContrast());
	}

}
