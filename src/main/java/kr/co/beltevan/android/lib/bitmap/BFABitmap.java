/*
 * Decodes Bitmaps from app-private files, assets, external storage, resources or a URL. Each
 * stream-based loader opens an InputStream through the Context or BFAReader and hands it to
 * streamBitmap. streamBitmap decodes with the shared pixel preference and then closes the stream.
 */
package kr.co.beltevan.android.lib.bitmap;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.InputStream;

import kr.co.beltevan.android.lib.io.BFAReader;

public class BFABitmap {
	/**
	 * Preferred pixel config used by streamBitmap and by the two-argument resBitmap; the
	 * three-argument resBitmap uses only the options the caller passes.
	 */
	static Bitmap.Config pixformat = Bitmap.Config.ARGB_8888;
	
	public static Bitmap ctxBitmap(Context ctx, String file) throws Exception {
		InputStream is = ctx.openFileInput(file);
		
		return streamBitmap(is);
	}
	
	public static Bitmap assetBitmap(AssetManager assets, String file) throws Exception {
		InputStream is = BFAReader.readAsset(assets, file);
		
		return streamBitmap(is);
	}
	
	public static Bitmap externalBitmap(String file) throws Exception {
		// Passes the external storage root, with a trailing separator, as the directory argument
		// and the given file as the name.
		String path = Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator;
		InputStream is = BFAReader.readFile(path, file);
		
		return streamBitmap(is);
	}
	
	public static Bitmap resBitmap(Resources res, int resid) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inPreferredConfig = pixformat;
		
		return resBitmap(res, resid, opts);
	}
	
	public static Bitmap resBitmap(Resources res, int resid, BitmapFactory.Options opts) {
		return BitmapFactory.decodeResource(res, resid, opts);
	}
	
	public static Bitmap urlBitmap(String url) throws Exception {
		InputStream is = BFAReader.readURL(url);
		
		return streamBitmap(is);
	}
	
	/**
	 * BitmapFactory returns null when the data cannot be decoded, so callers must expect a null
	 * result as well as exceptions.
	 */
	public static Bitmap streamBitmap(InputStream is) throws Exception {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inPreferredConfig = pixformat;
		
		Bitmap bitmap = BitmapFactory.decodeStream(is, null, opts);
		is.close();
		
		return bitmap;
	}
}
