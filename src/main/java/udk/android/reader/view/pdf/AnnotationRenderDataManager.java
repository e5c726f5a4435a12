/*
 * Caches bitmaps of single annotation areas, keyed by page, reference number and zoom. A lookup
 * either returns a finished bitmap or starts one thread to render it and returns null. Clearing
 * empties both the cache and the pending set, so a render that finishes afterwards is recycled
 * instead of stored.
 */
package udk.android.reader.view.pdf;

import android.graphics.Bitmap;
import android.graphics.RectF;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import udk.android.reader.pdf.PDF;
import udk.android.reader.pdf.annotation.Annotation;
import udk.android.util.LogUtil;

/**
 * 注釈の領域だけをレンダリングしたBitmapを管理する。要求されたものは別スレッドで作り、できるまではnullを返す。
 * ページが変わると破棄する。
 */
class AnnotationRenderDataManager {

	private PDF pdf;

	private final Map<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();

	private final Set<String> requested = new HashSet<String>();

	AnnotationRenderDataManager(PDF pdf) {
		this.pdf = pdf;
	}

	/**
	 * Zoom is part of the key, so the same annotation at zoom 1.0 and at 1.5 is cached twice.
	 */
	private static String keyOf(Annotation annotation, float zoom) {
		return annotation.getPage() + "#" + annotation.getRefNo() + "#" + zoom;
	}

	/** 作成済みのBitmap。無ければ作成を依頼してnull */
	Bitmap asyncGetManagedBitmap(final Annotation annotation, final float zoom) {
		final String key = keyOf(annotation, zoom);
		synchronized (bitmaps) {
			Bitmap bitmap = bitmaps.get(key);
			if (bitmap != null && bitmap.isRecycled() == false) return bitmap;
			// add returns false while a render for this key is still running, so repeated calls
			// start only one thread.
			if (requested.add(key) == false) return null;
		}

		new Thread() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					RectF area = annotation.area(zoom);
					// An area under one pixel wide or tall leaves bitmap null; the key is then
					// removed without storing anything, so a later call tries again.
					if (pdf != null && pdf.isOpened() && area.width() >= 1 && area.height() >= 1) {
						bitmap = pdf.getRenderedBitmap(annotation.getPage(), zoom, (int) area.left, (int) area.top,
								(int) area.width(), (int) area.height(), PDF.RenderPurpose.TILE);
					}
				} catch (Throwable e) {
					LogUtil.e(e);
				}
				synchronized (bitmaps) {
					// 依頼の後に破棄された場合は捨てる
					if (requested.remove(key) && bitmap != null) {
						bitmaps.put(key, bitmap);
					} else if (bitmap != null) {
						bitmap.recycle();
					}
				}
			}
		}.start();
		return null;
	}

	void onPageChanged() {
		clear();
	}

	void dispose() {
		clear();
		pdf = null;
	}

	private void clear() {
		synchronized (bitmaps) {
			for (Bitmap bitmap : bitmaps.values()) {
				bitmap.recycle();
			}
			bitmaps.clear();
			requested.clear();
		}
	}
}
