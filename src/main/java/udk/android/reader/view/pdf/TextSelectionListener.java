/*
 * Callbacks for text selection on and off, for pages with no selectable text, for column-fit
 * changes, and for the start and end of loading.
 */
package udk.android.reader.view.pdf;

public interface TextSelectionListener {

	void onTextSelectionActivated(PDFViewEvent event);

	void onTextSelectionDeactivated(PDFViewEvent event);

	void onNoSelectableTextInPage(PDFViewEvent event);

	void onColumnFitActivated(PDFViewEvent event);

	void onColumnFitDeactivated(PDFViewEvent event);

	void onColumnFitTargetChanged(PDFViewEvent event);

	void onNeedLoadingStart();

	void onNeedLoadingEnd();
}
