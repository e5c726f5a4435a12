/*
 * Runs one full scan with progress. It marks the service as scanning and has the UI thread swap in
 * a new empty list. It polls every 100 ms until that swap is done, then scans into the new list
 * and clears the flag.
 */
package udk.android.filescan;

import android.content.Context;

import java.io.File;

import udk.android.util.LogUtil;
import udk.android.util.ThreadUtil;

final class ScanThread extends Thread {
	
	private Context context;
	private File[] files;
	final FileScanService service;
	
	ScanThread(FileScanService service, Context context, File[] files) {
		this.service = service;
		this.context = context;
		this.files = files;
	}

	@Override
	public final void run() {
		this.service.scanning = true;

		// 스캔 시작 시 UI 스레드에서 수집 목록을 새로 만들 때까지 대기.
		this.service.fileSystemReady = false;
		ThreadUtil.checkAndRunOnUiThread(new ResetSnapshotTask(this));

		while (!this.service.fileSystemReady) {
			try {
				Thread.sleep(100);
			} catch (Exception e) {
				LogUtil.e(e);
			}
		}

		this.service.scanFileSystem(this.context,
				this.service.totalFileSystem, this.files, true);

		this.service.scanning = false;
	}

}
