package kr.co.pelbenex.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Rewrites a JPEG file as a plain baseline JPEG, which old decoders read where they fail on the
 * original (progressive or otherwise unusual encodings).
 */
public class JpegConverter {

	public boolean convFile(String path) throws IOException {
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		// A file that cannot be decoded returns false and is left untouched.
		if (bitmap == null) {
			return false;
		}
		// Opening the file truncates it, so decoding must finish first. From here on the bitmap is
		// the only copy.
		FileOutputStream out = new FileOutputStream(path);
		try {
			return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} finally {
			out.close();
			bitmap.recycle();
		}
	}
}
