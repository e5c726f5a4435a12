package udk.android.reader.pdf.annotation;

import android.graphics.RectF;

/**
 * A built-in icon: its PDF content stream (path operators) and its bounding box in points.
 */
public class AppearanceDrawInfo {

	private String contentStream;
	/**
	 * Bounding box in PDF points; rounded up, its size is the icon's bitmap size in pixels.
	 */
	private RectF bbox;

	public AppearanceDrawInfo(String contentStream, RectF bbox) {
		this.contentStream = contentStream;
		this.bbox = bbox;
	}

	public String getContentStream() {
		return contentStream;
	}

	public RectF getBbox() {
		return bbox;
	}
}
