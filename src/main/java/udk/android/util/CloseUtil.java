package udk.android.util;

import java.net.HttpURLConnection;

import udk.android.code.KeepName;

/**
 * Quietly releases streams, sockets, cursors, database statements and URL connections; nulls are
 * skipped and a failure to close one does not stop the others.
 */
@KeepName
public class CloseUtil {

	@KeepName
	public static void close(Object... targets) {
		if (targets == null) return;
		for (Object target : targets) {
			if (target == null) continue;
			try {
				// Streams, sockets, cursors and statements are AutoCloseable; HttpURLConnection is
				// not, so it is disconnected. Any other object is ignored.
				if (target instanceof AutoCloseable) {
					((AutoCloseable) target).close();
				} else if (target instanceof HttpURLConnection) {
					((HttpURLConnection) target).disconnect();
				}
			} catch (Throwable e) {
				// Logged only, so the loop goes on to the next target.
				LogUtil.e(e);
			}
		}
	}
}
