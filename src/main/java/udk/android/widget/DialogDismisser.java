/*
 * A background thread that waits for the delay, then checks whether the dialog is still showing
 * and, if so, closes it.
 */
package udk.android.widget;

import android.app.AlertDialog;
import android.view.View;

import udk.android.util.ThreadUtil;

final class DialogDismisser extends Thread {
	
	private long delay;
	
	private View view;
	
	final AlertDialog dialog;

	DialogDismisser(long delay, AlertDialog dialog, View view) {
		this.delay = delay;
		this.dialog = dialog;
		this.view  = view;
	}

	/** 
	 * @see java.lang.Thread#run()
	 */
	@Override
	public void run() {
		ThreadUtil.sleepQuietly(delay);
		
		if(this.dialog.isShowing()){
			// The dismiss is posted through the view, so it runs on the view's UI thread rather
			// than on this sleeping worker thread.
			this.view.post(new DismissDialogRunnable(this));
		}
	}
}
