/*
 * Static helpers that build, and create if absent, the external Android/data directory and a
 * per-package folder inside it. They also sample a bitmap's top-left corner for an average color,
 * returned either as a packed int or as a BDBColor.
 */
package com.quavolio.bdb.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;

import java.io.File;

public class BDBCommon {

	static public final String DOC_TYPE_CPUB  = "cpub";
	static public final String DOC_TYPE_ZIP   = "zip";

	
	/**
	 * External Directory
	 * <pre>
	 * 외부 저장소 상태를 알 수 없으면 null
	 * 
	 * @return
	 * </pre>
	 */
	static public String getExternalDataDir(Context context) {
		String sBaseExternalPath = Environment.getExternalStorageState();
		if (sBaseExternalPath == null) {
			sBaseExternalPath = null;
		} else {
			// Only the last path segment is created with mkdir, so the storage root must already
			// exist for the folder to appear.
			sBaseExternalPath = Environment.getExternalStorageDirectory() + File.separator + "Android/data";
			File fBase = new File(sBaseExternalPath);
			if (!fBase.exists())
				fBase.mkdir();
		}

		return sBaseExternalPath;
	}

	
	/**
	 * 애플리케이션 데이터 디렉토리 구하기
	 * @return
	 */
	static public String getAppDataDir(Context context) {
		String sBaseAppPath = null;
		if(Environment.getExternalStorageState() == null) {
			sBaseAppPath = null;
		}
		else {
			// Builds on getExternalDataDir, so the Android/data folder is created first and the
			// package folder second, in parent-to-child order.
			String sBasePath = getExternalDataDir(context);
			sBaseAppPath = sBasePath + File.separator + context.getPackageName();
			File fBase = new File(sBaseAppPath);
			if(!fBase.exists())
				fBase.mkdir();
		}
		return sBaseAppPath;
	}
	
	/**
	 * 이미지의 평균색 구하기
	 * @param bitmap
	 * @return
	 */
	static public int getAverageColor(Bitmap bitmap) {
		// At most a 7x7 block from the top-left corner is sampled, so the result reflects that
		// corner rather than the whole image.
		final int MAXOBS = 7;
		long r = 0;
		long g = 0;
		long b = 0;
		int width = Math.min(bitmap.getWidth(), MAXOBS);
		int height = Math.min(bitmap.getHeight(), MAXOBS);
		for (int i = 0; i < width; ++i)
			for (int j = 0; j < height; ++j) {
				int pixel = bitmap.getPixel(i, j);
				// Channels are summed still in their shifted bit positions, in longs, and shifted
				// down only after the division; e.g. red from pixels 0x100000 and 0x300000 sums to
				// 0x400000, divides to 0x200000 and shifts to 0x20.
				r += pixel & 0xff0000;
				g += pixel & 0xff00;
				b += pixel & 0xff;
			}
		r /= width * height;
		g /= width * height;
		b /= width * height;
		r >>= 16;
		g >>= 8;
		return Color.rgb((int) (r & 0xff), (int) (g & 0xff), (int) (b & 0xff));
	}
	static public int rgba(BDBColor color, int alpha) {
		return Color.argb(alpha, color.Red, color.Green, color.Blue);
	}
	static public int rgb(BDBColor color) {
		return Color.rgb(color.Red, color.Green, color.Blue);
	}
	/**
	 * Uses the same sampling as getAverageColor; the packed result is wrapped in a BDBColor, whose
	 * int constructor drops the alpha byte that Color.rgb sets.
	 */
	static public BDBColor getAverageINNColor(Bitmap bitmap) {
		final int MAXOBS = 7;
		long r = 0;
		long g = 0;
		long b = 0;
		int width = Math.min(bitmap.getWidth(), MAXOBS);
		int height = Math.min(bitmap.getHeight(), MAXOBS);
		for (int i = 0; i < width; ++i)
			for (int j = 0; j < height; ++j) {
				int pixel = bitmap.getPixel(i, j);
				r += pixel & 0xff0000;
				g += pixel & 0xff00;
				b += pixel & 0xff;
			}
		r /= width * height;
		g /= width * height;
		b /= width * height;
		r >>= 16;
		g >>= 8;
		int color = Color.rgb((int) (r & 0xff), (int) (g & 0xff), (int) (b & 0xff));
		return new BDBColor(color);
	}
	
}
