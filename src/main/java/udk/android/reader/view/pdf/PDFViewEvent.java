/*
 * Plain holder whose public fields carry the page, zoom, touch, link and saved path for listener
 * callbacks.
 */
package udk.android.reader.view.pdf;

import android.view.MotionEvent;

import udk.android.reader.pdf.Link;

/**
 * PDFViewListenerに渡すイベント
 */
public class PDFViewEvent {
	public int page;
	public float zoom;
	public MotionEvent motionEvent;
	public Link link;
	public String savedPath;
}
