/*
 * Callbacks a scan reports to: start, per-directory progress, each collected directory, and
 * completion.
 */
package udk.android.filescan;

public interface FileScanListener {

	void onFileSystemScanCompleted(FileScanEvent e);

	void onFileSystemScanContentsCollected(FileScanEvent e);

	void onFileSystemScanProcessing(FileScanEvent e);

	void onFileSystemScanStarted(FileScanEvent e);

}
