package com.garvirio.crema.lunar.common.util;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Build;

/**
 * Resource lookups that changed form between Android versions.
 */
public class ResourcesUtil {

	/** The colour state list of a selector resource, without a theme. */
	@SuppressWarnings("deprecation")
	public static ColorStateList getColorStateList(Resources res, int id) {
		// API 23 added the theme parameter and deprecated the one-argument form. A null theme
		// gives the same result.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return res.getColorStateList(id, null);
		}
		return res.getColorStateList(id);
	}
}
