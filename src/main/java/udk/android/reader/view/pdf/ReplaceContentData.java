package udk.android.reader.view.pdf;

import android.graphics.Bitmap;

/**
 * Content that takes the place of an area of a page when an action runs: the poster shown
 * before and the one shown once it is complete.
 */
public class ReplaceContentData {

	/**
	 * Either poster may be null. The setters keep the given Bitmap itself.
	 */
	private Bitmap posterNormal;
	private Bitmap posterComplete;

	public Bitmap getPosterNormalBitmap() {
		return posterNormal;
	}

	public void setPosterNormal(Bitmap posterNormal) {
		this.posterNormal = posterNormal;
	}

	public Bitmap getPosterCompleteBitmap() {
		return posterComplete;
	}

	public void setPosterComplete(Bitmap posterComplete) {
		this.posterComplete = posterComplete;
	}
}
