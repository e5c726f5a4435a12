/*
 * Receives document events (open, ready, close, memory lack and status changes), each with a
 * PDFEvent.
 */
package udk.android.reader.pdf;

public interface PDFListener {

	void onOpen(PDFEvent event);

	void onPDFReady(PDFEvent event);

	void onClose(PDFEvent event);

	void onMemoryLack(PDFEvent event);

	void onStatusChanging(PDFEvent event);

	void onStatusChanged(PDFEvent event);
}
