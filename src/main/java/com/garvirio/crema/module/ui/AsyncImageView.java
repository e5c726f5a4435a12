package com.garvirio.crema.module.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.LruCache;
import android.widget.ImageView;

import com.garvirio.crema.module.network.downloader.AsyncDownloader;
import com.garvirio.crema.module.network.downloader.AsyncFileLoaderManager;
import com.garvirio.crema.module.network.downloader.AsyncFileloader;
import com.garvirio.crema.module.util.SharedPath;
import com.garvirio.crema.module.util.graphics.BitmapUtil;

import java.io.File;

/**
 * Image view for book covers. A cover is found by its URL (or the path of a local cover): in
 * memory first (getHardCache), then as the file named by the hash of the URL in the thumbnail
 * folder (_completePath), else it is downloaded into that folder. Files are decoded off the UI
 * thread through AsyncFileLoaderManager when setIsAsyncFileLoad(true).
 */
public class AsyncImageView extends ImageView {

	public static String _cachePath = null;
	public static String _completePath = null;

	/**
	 * Shared by all views. sizeOf counts bytes, so the cache holds about 4 MiB of bitmaps. For
	 * example, a 300x300 ARGB_8888 bitmap takes 360,000 bytes.
	 */
	private static final LruCache<String, Bitmap> _hardCache = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};

	private static final int THUMBNAIL_SIZE = 300;

	boolean _isAsyncFileLoad = false;
	String _url = null;
	AsyncFileloader _fileLoader = null;

	public AsyncImageView(Context context) {
		super(context);
	}

	public AsyncImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AsyncImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public static void setCachePath(String path) {
		_cachePath = path;
	}

	public static void setCompletePath(String path) {
		_completePath = path;
	}

	/** The cover already decoded for this URL, or null. */
	public static Bitmap getHardCache(String url) {
		if (url == null) {
			return null;
		}
		return _hardCache.get(url);
	}

	public void setIsAsyncFileLoad(boolean isAsyncFileLoad) {
		_isAsyncFileLoad = isAsyncFileLoad;
	}

	/**
	 * Shows the cover of url. Returns false when there is nothing to load (no URL, or no file and
	 * no place to download to); the view then keeps the image it has.
	 *
	 * @param reload true skips the memory cache and reads the file again
	 */
	public boolean loadImage(String url, boolean reload) {
		// _url is set before any early return. Results that arrive later for an earlier URL are
		// then cached by show and downloadSuccess but never displayed.
		_url = url;
		if (_fileLoader != null) {
			// The previous URL's pending decode is cancelled, because its result would no longer
			// be shown.
			AsyncFileLoaderManager.getInstance().cancel(_fileLoader);
			_fileLoader = null;
		}
		if (url == null || url.length() == 0) {
			return false;
		}

		Bitmap cached = reload ? null : getHardCache(url);
		if (cached != null) {
			setImageBitmap(cached);
			return true;
		}

		// An absolute path to an existing file is decoded directly, without hashing.
		File local = new File(url);
		if (local.isAbsolute() && local.exists()) {
			loadFile(url, local.getPath());
			return true;
		}
		if (_completePath == null) {
			return false;
		}
		// The file name comes from the hash of the URL, so the same URL always maps to the same
		// file.
		String filePath = SharedPath.generateHashPathFromDir(url, _completePath);
		if (new File(filePath).exists()) {
			loadFile(url, filePath);
			return true;
		}
		// Only http and https URLs are downloaded. Any other string without a file here fails.
		if (!url.startsWith("http://") && !url.startsWith("https://")) {
			return false;
		}
		download(url, filePath);
		return true;
	}

	private void download(final String url, final String filePath) {
		AsyncDownloader downloader = new AsyncDownloader();
		downloader.addDownloadListener(new AsyncDownloader.IDownloadListener() {
			@Override
			public void downloadProgress(String sourceUrl, int downloadByte, int total) {
			}

			@Override
			public void downloadSuccess(String sourceUrl, String filename) {
				// The view may have been given another URL during the download. The file is then
				// kept on disk but not decoded.
				if (sourceUrl.equals(_url)) {
					loadFile(sourceUrl, filename);
				}
			}

			@Override
			public void downloadFailed(String sourceUrl) {
			}
		});
		downloader.execute(url, filePath);
	}

	private void loadFile(final String url, String filePath) {
		if (!_isAsyncFileLoad) {
			// Decoded on the calling thread, scaled with THUMBNAIL_SIZE.
			Bitmap bitmap = BitmapUtil.resizeBitmap(filePath, THUMBNAIL_SIZE);
			show(url, bitmap);
			return;
		}
		final AsyncFileloader loader = new AsyncFileloader();
		loader.setFilePath(filePath);
		loader.setAsyncFileLoaderListener(new AsyncFileloader.AsyncFileLoaderListener() {
			@Override
			public void onLoadComplete(Bitmap bitmap) {
				// _fileLoader is cleared only when no newer load has replaced this one.
				if (_fileLoader == loader) {
					_fileLoader = null;
				}
				AsyncFileLoaderManager.getInstance().complete(loader);
				show(url, bitmap);
			}
		});
		_fileLoader = loader;
		AsyncFileLoaderManager.getInstance().add(loader);
	}

	private void show(String url, Bitmap bitmap) {
		if (bitmap == null) {
			return;
		}
		// The bitmap is cached even when the view has moved to another URL, so a later loadImage
		// of this URL is served from memory.
		_hardCache.put(url, bitmap);
		if (url.equals(_url)) {
			setImageBitmap(bitmap);
		}
	}
}
