package udk.android.widget;

import android.content.Context;
import android.widget.Toast;

import udk.android.util.ThreadUtil;

/**
 * Short on-screen notices; callable from any thread.
 */
public class Alerter {

	public static void shortNotice(final Context context, final CharSequence message) {
		// The toast is made and shown inside the runnable that ThreadUtil runs.
		ThreadUtil.checkAndRunOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
