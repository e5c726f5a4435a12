package kr.co.pelbenex.ebook.engine.epub30;

import android.content.Context;

/**
 * The page turning layer of the EPUB 3 engine: the same curl view as the EPUB engine of
 * com.rensalor, whose callbacks (CurlView.CurlViewListener) ContentView implements.
 */
public class CurlView extends com.rensalor.android.ebook.epub.CurlView {

	/**
	 * Adds nothing; the subclass only gives the curl view a name in this package.
	 */
	public CurlView(Context context) {
		super(context);
	}
}
