package udk.android.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import udk.android.code.KeepName;

/**
 * Layout size conversions.
 */
@KeepName
public class LayoutUtil {

	/** Converts density-independent pixels to pixels of the context's display. */
	public static float convertDpToPixel(Context context, float dp) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// Scales by the display density: 10 dp at a density of 2.0 gives 20 px.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
	}
}
