/*
 * A background thread that sleeps for the delay, then posts DismissPopupRunnable to the anchor
 * view unless the shared dismissed flag is already true.
 */
package udk.android.widget;

import android.view.View;
import android.widget.PopupMenu;

import udk.android.util.StateObject;
import udk.android.util.ThreadUtil;

final class PopupDismisser extends Thread {

	private long delay;

	private View view;

	final PopupMenu menu;

	private StateObject dismissed;

	PopupDismisser(long delay, StateObject dismissed, View view, PopupMenu menu) {
		super();

		this.delay = delay;
		this.dismissed = dismissed;
		this.view = view;
		this.menu = menu;
	}

	/**
	 * @see java.lang.Thread#run()
	 */
	@Override
	public void run() {
		ThreadUtil.sleepQuietly(delay);

		// The popup's dismiss listener in WidgetFactory sets this flag, so a menu the user already
		// closed is left alone.
		if (false == (boolean) this.dismissed.value) {
			this.view.post(new DismissPopupRunnable(this));
		}
	}
}
