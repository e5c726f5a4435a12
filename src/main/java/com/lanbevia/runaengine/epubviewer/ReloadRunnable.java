/*
 * Runnable that sets the viewer's selectionMode to 2 and then clears its dialogs for the helper's
 * web view, passing false as the flag.
 */
package com.lanbevia.runaengine.epubviewer;

final class ReloadRunnable implements Runnable {
	private BDBePubScriptHelper scriptHelper;

	ReloadRunnable(final BDBePubScriptHelper helper) {
		super();

		this.scriptHelper = helper;
	}

	@Override
	public final void run() {
		if (this.scriptHelper.epubView != null) {
			this.scriptHelper.epubView.selectionMode = 2;
			this.scriptHelper.epubView.clearDialogs(this.scriptHelper.webView, false);
		}
	}
}
