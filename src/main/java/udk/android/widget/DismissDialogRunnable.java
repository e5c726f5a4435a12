/*
 * DialogDismisser posts this onto the view's thread, where it closes the owner's dialog.
 */
package udk.android.widget;

final class DismissDialogRunnable implements Runnable{

	private DialogDismisser owner;
	
	DismissDialogRunnable (DialogDismisser owner) {
		this.owner = owner;
	}

	/** 
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {
		this.owner.dialog.dismiss();
	}
}
