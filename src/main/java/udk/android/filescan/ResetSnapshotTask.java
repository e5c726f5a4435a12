/*
 * Runs on the UI thread, gives the service a fresh empty collection list, then signals ScanThread
 * through fileSystemReady.
 */
package udk.android.filescan;

import java.util.ArrayList;

final class ResetSnapshotTask implements Runnable {

	private ScanThread scanThread;

	ResetSnapshotTask(ScanThread scanThread) {
		this.scanThread = scanThread;
	}

	@Override
	public final void run() {
		this.scanThread.service.totalFileSystem = new ArrayList<FileDirectory>();
		this.scanThread.service.fileSystemReady = true;
	}
}
