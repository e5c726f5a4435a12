/*
 * PopupDismisser posts this onto the view's thread, where it closes the owner's popup menu.
 */
package udk.android.widget;

final class DismissPopupRunnable implements Runnable {

	private PopupDismisser owner;

	DismissPopupRunnable(PopupDismisser owner) {
		this.owner = owner;
	}

	/**
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {
		this.owner.menu.dismiss();
	}
}
