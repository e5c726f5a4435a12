package com.garvirio.crema.module.util.graphics;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Converts dp to pixels with the density of the screen; BaseActivity calls init on each onCreate.
 */
public class DPIUtil {

	private static DPIUtil _instance = null;
	/**
	 * Until init runs the density is 1, so dp2px returns dp unchanged.
	 */
	private float _density = 1.0f;

	public static DPIUtil getInstance() {
		if (_instance == null) {
			_instance = new DPIUtil();
		}
		return _instance;
	}

	public void init(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		_density = metrics.density;
	}

	public float dp2px(float dp) {
		// For example, 16 dp at density 2.0 gives 32 px. The result is not rounded.
		return dp * _density;
	}
}
