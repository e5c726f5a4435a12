package kr.co.pelbenex.utils;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's shared store of decoded images; destoryInstance drops it and recycles its bitmaps when
 * the shelf goes away.
 */
public class ImageManager {

	private static ImageManager sInstance;

	private final Map<String, Bitmap> mImages = new HashMap<String, Bitmap>();

	public static synchronized void destoryInstance() {
		if (sInstance != null) {
			for (Bitmap bitmap : sInstance.mImages.values()) {
				// Recycled bitmaps must not be drawn again, so views still holding one fail after
				// this call.
				bitmap.recycle();
			}
			sInstance.mImages.clear();
			// The next store starts empty.
			sInstance = null;
		}
	}
}
