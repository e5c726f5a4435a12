package com.garvirio.crema.module.network.http.dataset;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.garvirio.crema.module.network.http.JHHttpConnection;

import java.io.InputStream;

/**
 * Decodes an image reply into bitmap.
 */
public class BitmapDataSet implements JHHttpConnection.IDataSet {

	public Bitmap bitmap;

	/** false when the body is no image. */
	@Override
	public boolean process(InputStream inputStream) {
		// decodeStream returns null for a body it cannot decode. The stream is read here but not
		// closed.
		bitmap = BitmapFactory.decodeStream(inputStream);
		return bitmap != null;
	}
}
