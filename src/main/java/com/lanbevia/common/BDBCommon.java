/*
 * Static helpers for two jobs. One builds and creates data directories on external storage;
 * getAppDataDir builds on getExternalDataDir, so one call creates both levels if needed. The other
 * averages the colour of a bitmap's top-left corner and converts BDBColor values to Android colour
 * ints.
 */
package com.lanbevia.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;

import java.io.File;

public class BDBCommon {
	public static final String	DOC_TYPE_CPUB	= "cpub";
	public static final String	DOC_TYPE_ZIP	= "zip";

	public BDBCommon() {

	}

	static public String getExternalDataDir(Context context) {
		String sBaseExternalPath = null;
		// mkdir creates only the last directory level and its result is not checked, so the path
		// is returned even if creation failed.
		if (Environment.getExternalStorageState() == null) {
			sBaseExternalPath = null;
		} else {
			sBaseExternalPath = Environment.getExternalStorageDirectory() + File.separator + "Android/data";
			File fBase = new File(sBaseExternalPath);
			if (!fBase.exists()) {
				fBase.mkdir();
			}
		}
		return sBaseExternalPath;
	}

	static public String getAppDataDir(Context context) {
		String sBaseAppPath = null;
		if (Environment.getExternalStorageState() == null) {
			sBaseAppPath = null;
		} else {
			String sBasePath = getExternalDataDir(context);
			// e.g. package name pkg gives <external storage>/Android/data/pkg.
			sBaseAppPath = sBasePath + File.separator + context.getPackageName();
			File fBase = new File(sBaseAppPath);
			if (!fBase.exists()) {
				fBase.mkdir();
			}
		}
		return sBaseAppPath;
	}

	/**
	 * 이미지(bitmap) 좌상단의 최대 7 x 7 픽셀에 대한 평균 색상을 구한다.
	 *
	 * @param bitmap 이미지
	 *
	 * @return 이미지의 평균 색상값 (int)
	 */
	public static int getAverageColor(final Bitmap bitmap) {
		// The sample is capped at 7 by 7 pixels, so a 3 by 10 bitmap averages 3 by 7 = 21 pixels.
		int width = Math.min(bitmap.getWidth(), 7);
		int height = Math.min(bitmap.getHeight(), 7);

		long red = 0;
		long green = 0;
		long blue = 0;

		for (int i = 0; i < width; i++) {
			for (int j = 0; j < height; j++) {
				int pixel = bitmap.getPixel(i, j);
				// Each channel is summed at its bit position and shifted down after dividing. For
				// example, if every pixel has red 200, the sum is n*(200<<16), dividing gives
				// 200<<16, and shifting gives 200. The alpha byte is masked out.
				red += (pixel & 0xFF0000);
				green += (pixel & 0xFF00);
				blue += (pixel & 0xFF);
			}
		}
		red = (red / (width * height));
		green = (green / (width * height));
		blue = (blue / (width * height));

		red = red >> 16;
		green = green >> 8;

		// The final mask keeps each channel within 0 to 255.
		final int RED = (int) (red & 0xFF);
		final int GREEN = (int) (green & 0xFF);
		final int BLUE = (int) (blue & 0xFF);

		return Color.rgb(RED, GREEN, BLUE);
	}

	/**
	 * Alpha goes first to Color.argb and is passed through unchanged.
	 */
	public static int rgba(BDBColor color, int alpha) {
		return Color.argb(alpha, (int) color.Red, (int) color.Green, (int) color.Blue);
	}

	public static int rgb(BDBColor color) {
		return Color.rgb((int) color.Red, (int) color.Green, (int) color.Blue);
	}

	/**
	 * 이미지(bitmap) 좌상단의 최대 7 x 7 픽셀에 대한 평균 색상을 구한다.
	 *
	 * @param bitmap 이미지
	 *
	 * @return 이미지의 평균 색상값 BDBColor
	 */
	public static BDBColor getAverageINNColor(final Bitmap bitmap) {
		// Same averaging as getAverageColor, returned as a BDBColor instead of a packed int.
		int width = Math.min(bitmap.getWidth(), 7);
		int height = Math.min(bitmap.getHeight(), 7);

		long red = 0;
		long green = 0;
		long blue = 0;

		for (int i = 0; i < width; i++) {
			for (int j = 0; j < height; j++) {
				int pixel = bitmap.getPixel(i, j);
				red += (pixel & 0xFF0000);
				green += (pixel & 0xFF00);
				blue += (pixel & 0xFF);
			}
		}
		red = (red / (width * height));
		green = (green / (width * height));
		blue = (blue / (width * height));

		red = red >> 16;
		green = green >> 8;

		final int RED = (int) (red & 0xFF);
		final int GREEN = (int) (green & 0xFF);
		final int BLUE = (int) (blue & 0xFF);

		return new BDBColor(RED, GREEN, BLUE);
	}
}
