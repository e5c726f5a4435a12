/*
 * Loads one page thumbnail off the UI thread and shows it in an ImageView. doInBackground reads
 * the page's image file from book_Cache, or, if it is absent, asks the viewer to render the page
 * and saves it there as JPEG. onPostExecute puts the bitmap in the view. Then, in a finally block,
 * it reports itself with a 100002 message to the handler given by setHandler, if that handler is
 * still reachable. The view, context and handler are held through weak references, and dismiss
 * clears the view and handler ones.
 */
package com.lanbevia.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.soltetor.viewer.view.CPUBBookViewer;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;

public class BDBCPubThumbnailLoadTask extends AsyncTask<Void, Void, Bitmap> {

	private final String TAG = "Devon";
	private final String CLASS = "BDBCPubThumbnailLoadTask";
	private final boolean D = false;

	/**
	 * Weak so that a pending task does not keep a discarded view alive.
	 */
	private WeakReference<ImageView> refView = null;
	private final int width;
	private final int height;

	private WeakReference<Context> refContext = null;
	private Bitmap resize = null;

	private AnimationDrawable ani = null;
	/**
	 * Page number to load; public because the pool manager logs it.
	 */
	public int index = 0;
	private CPUBBookViewer view = null;

	private File book_Cache = null;

	private WeakReference<Handler> mHandler = null;

	public BDBCPubThumbnailLoadTask(final Context c, final ImageView iv, final int w, final int h, int page,
			CPUBBookViewer view, File book_Cache) {
		super();
		refView = new WeakReference<ImageView>(iv);
		width = w;
		height = h;
		refContext = new WeakReference<Context>(c);
		index = page;
		this.view = view;
		this.book_Cache = book_Cache;

		ImageRecycle();
	}

	/**
	 * Its visible effect is setting a still-referenced view to center scaling; any exception is
	 * swallowed.
	 */
	private void ImageRecycle() {
		try {
			if (refView != null) {
				ImageView iv = refView.get();
				if (iv != null) {
					if (iv.getDrawable() instanceof BitmapDrawable) {
						BitmapDrawable bdr = (BitmapDrawable) iv.getDrawable();
						if (bdr != null) {
							Bitmap bitmap = bdr.getBitmap();
							if (bitmap != null) {
								if (!bitmap.isRecycled()) {

								}
							}
						}
					}
				}

				if (iv != null) {
					iv.setScaleType(ImageView.ScaleType.CENTER);
				}
			}

		} catch (final Exception e) {
		}
	}

	public void setHandler(Handler h) {
		mHandler = new WeakReference<Handler>(h);
	}

	/**
	 * The cache file is named by the page number in decimal, e.g. page 12 becomes book_Cache/12.
	 * On a cache hit w is ignored, and any failure returns null or whatever bitmap was already
	 * obtained.
	 */
	private Bitmap getThumbnail(int page, int w) {
		Bitmap bm = null;
		try {
			File file = new File(book_Cache, String.valueOf(page));

			if (file.exists()) {
				bm = BitmapFactory.decodeFile(file.getAbsolutePath());
			} else {
				bm = view.getThumbnail(page, w);
				if (bm != null) {
					FileOutputStream out = new FileOutputStream(file);
					try {
						// If compress reports failure, the file is deleted so a later call renders
						// the page again instead of decoding a partial file.
						boolean written = bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
						out.close();
						if (!written) {
							file.delete();
						}
					} catch (Exception e) {
						// On a write exception the stream is closed and the file removed, but the
						// rendered bitmap is still returned.
						try {
							out.close();
						} catch (Exception ce) {
						}
						file.delete();
					}
				}
			}

		} catch (Exception e) {
		}
		return bm;
	}

	/**
	 * Called by the pool manager once the task is finished; afterwards the task no longer reaches
	 * its view or handler.
	 */
	public void dismiss() {
		try {

			if (refView != null) {
				refView.clear();
				refView = null;
			}

			if (mHandler != null) {
				mHandler.clear();
				mHandler = null;
			}

			if (ani != null) {

				ani = null;
			}

		} catch (Exception e) {
		}
	}

	@Override
	protected void onCancelled() {
		super.cancel(true);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(Bitmap val) {
		super.onPostExecute(val);

		ImageView iv = null;
		try {
			if (refView != null) {
				iv = refView.get();
			}

			// The animation is stopped only while the view still exists.
			if (iv != null && ani != null) {
				ani.stop();
			}

			// If the view was collected, iv is null here and the exception is swallowed, yet the
			// finally block still reports completion.
			if (val != null) {
				iv.setAdjustViewBounds(false);
				iv.setScaleType(ImageView.ScaleType.CENTER);
				iv.setImageBitmap(val);
				((BitmapDrawable) iv.getDrawable()).setAntiAlias(true);
			}
		} catch (final Exception e) {
		} finally {
			// report completion to the pool manager even if showing the bitmap failed
			if (mHandler != null) {
				Handler h = mHandler.get();
				if (h != null) {
					// 100002 matches the manager's finished code. handleMessage is called
					// directly, so the next task starts before this method returns.
					Message msg = new Message();
					msg.arg1 = 100002;
					msg.obj = this;
					h.handleMessage(msg);
				}
			}
		}
	}

	@Override
	protected Bitmap doInBackground(Void... params) {

		ImageView iv = null;
		if (refView != null) {
			iv = refView.get();
		}

		// When the view is gone nothing is loaded and null is returned.
		if (iv != null) {
			try {
				resize = getThumbnail(index, width);
			} catch (final Exception e) {
			}
		}

		return resize;
	}
}
