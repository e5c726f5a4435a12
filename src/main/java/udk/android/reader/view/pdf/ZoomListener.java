/*
 * Three zoom callbacks: when a zoom activates, just before it ends, and when it ends.
 */
package udk.android.reader.view.pdf;

public interface ZoomListener {

	void onZoomActivated(ZoomEvent event);

	void onBeforeZoomEnd(ZoomEvent event);

	void onZoomEnd(ZoomEvent event);
}
