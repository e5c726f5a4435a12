/*
 * Eleven callbacks, each given a PDFViewEvent: open, page, zoom and view changes, save-as, single
 * and double taps, long press, link taps, and column-fit on and off.
 */
package udk.android.reader.view.pdf;

/**
 * PDFViewの状態の変化、タッチ操作を受け取る
 */
public interface PDFViewListener {

	void onOpenCompleted(PDFViewEvent event);

	void onPageChanged(PDFViewEvent event);

	void onZoomChanged(PDFViewEvent event);

	void onViewUpdated(PDFViewEvent event);

	void onSavedAs(PDFViewEvent event);

	void onSingleTapUp(PDFViewEvent event);

	void onDoubleTapUp(PDFViewEvent event);

	void onLongPress(PDFViewEvent event);

	void onLinkTapped(PDFViewEvent event);

	void onColumnFitActivated(PDFViewEvent event);

	void onColumnFitDeactivated(PDFViewEvent event);
}
