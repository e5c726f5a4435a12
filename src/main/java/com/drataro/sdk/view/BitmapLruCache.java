package com.drataro.sdk.view;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * Volley ImageLoader 용 메모리 캐시. 크기는 비트맵 바이트 수로 세고, 기본 한도는 최대 힙의 1/8.
 */
public class BitmapLruCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

	public BitmapLruCache() {
		// For example, a 256 MB max heap gives a 32 MB cache.
		this((int) (Runtime.getRuntime().maxMemory() / 8));
	}

	public BitmapLruCache(int maxSizeBytes) {
		super(maxSizeBytes);
	}

	@Override
	protected int sizeOf(String key, Bitmap value) {
		// Bytes per row times rows, so the limit counts memory, not the number of bitmaps.
		return value.getRowBytes() * value.getHeight();
	}

	@Override
	public Bitmap getBitmap(String url) {
		return get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		put(url, bitmap);
	}
}
