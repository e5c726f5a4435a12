package udk.android.reader.pdf.form;

import android.graphics.Bitmap;

/**
 * Gives the bitmap drawn over a page (pen drawing on a form), for exporting pen fields.
 */
public interface PageOverlayBitmapProvider {

	/**
	 * One bitmap per page; that page's pen fields are exported from it.
	 */
	Bitmap getOverlayBitmap(int page);
}
