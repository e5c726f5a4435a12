/*
 * Copies a stream to an output while a horizontal progress dialog runs on the UI thread, and uses
 * this to download a URL into a file. bgDownloadWithProgress passes the body and its reported
 * length to bgStreamingWithProgress, syncs the file only on success, and always closes connection
 * and file. The copy must run off the UI thread and shares its dialog, a cancel flag and a byte
 * count with UI callbacks through StateObject holders.
 */
package udk.android.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import udk.android.code.KeepName;

@KeepName
public class AndroidIOUtil {
	/**
	 * 512 KiB, allocated once per copy.
	 */
	public static final int STREAM_BUFFER_SIZE = 524288;
	/**
	 * Read when each dialog is built; it sets both back-button and outside-touch cancelling.
	 */
	public static boolean STREAMING_PROGRESS_CANCELABLE = true;
	
	@KeepName
	public static boolean bgDownloadWithProgress(final Context context, String targetUrl, String outputPath) {
		URLConnection conn = null;
		OutputStream out = null;
		try {
			conn = IOUtil.openURLConnection(new URL(targetUrl), null);
			out = new FileOutputStream(outputPath);
			boolean success = bgStreamingWithProgress(context, conn.getContentLength(), conn.getInputStream(), out);
			if(success)
				AndroidFileUtil.sync(outputPath);
			return success;
		} catch(Exception e) {
			LogUtil.e(e);
			return false;
		} finally {
			CloseUtil.close(new Object[]{conn, out});
		}
	}
	
	@KeepName
	public static boolean bgStreamingWithProgress(final Context context, final int contentLength, InputStream in, OutputStream out) throws IOException {
		// IllegalAccessError is an Error, so the Exception catch in bgDownloadWithProgress does
		// not swallow it.
		if(ThreadUtil.isUiThread()) throw new IllegalAccessError();
		final StateObject<ProgressDialog> sDialog = new StateObject<ProgressDialog>(null);
		final StateObject<Boolean> cancelled = new StateObject<Boolean>(false);
		ThreadUtil.checkAndRunOnUiThread(new Runnable() {
			@Override
			public void run() {
				sDialog.value = new ProgressDialog(context);
				sDialog.value.setCancelable(STREAMING_PROGRESS_CANCELABLE);
				sDialog.value.setCanceledOnTouchOutside(STREAMING_PROGRESS_CANCELABLE);
				sDialog.value.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				sDialog.value.setMax(contentLength);
				sDialog.value.setProgress(0);
				sDialog.value.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						cancelled.value = true;
					}
				});
				sDialog.value.show();
			}
		});
		/* 진행 대화상자가 표시될 때까지 대기한 뒤 복사. */
		while(true) {
			// Polls every 100 ms until the dialog shows; a cancel before then returns false
			// without copying.
			if(cancelled.value) return false;
			if(sDialog.value != null && sDialog.value.isShowing()) {
				try {
					byte[] buffer = new byte[STREAM_BUFFER_SIZE];
					final StateObject<Integer> progress = new StateObject<Integer>(0);
					while(true) {
						int l = in.read(buffer);
						if(l < 0) {
							break;
						} else {
							// Cancel is checked after each read, so at most one extra buffer is
							// read but never written.
							if(cancelled.value) {
								return false;
							} else {
								out.write(buffer, 0, l);
								out.flush();
								progress.value += l;
								ThreadUtil.checkAndRunOnUiThread(new Runnable() {
									@Override
									public void run() {
										// Each posted update reads the shared running total, so a
										// late one shows the newest count rather than the count
										// when queued.
										sDialog.value.setProgress(progress.value);
									}
								});
							}
						}
					}
					return true;
				} finally {
					// Dismissed on every exit from the copy loop, including cancel and
					// IOExceptions.
					sDialog.value.dismiss();
				}
			} else {
				ThreadUtil.sleepQuietly(100L);
			}
		}
	}
}
