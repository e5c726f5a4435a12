/*
 * Callback through which an attached file list view asks to be closed.
 */
package udk.android.reader.view.pdf;

public interface AttachedFileListViewListener {

	void onCloseRequest();

}
