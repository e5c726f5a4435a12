/*
 * Runnable that tells the helper's viewer its web view has loaded, and does nothing when the
 * helper has no viewer.
 */
package com.lanbevia.runaengine.epubviewer;

final class RefreshRunnable implements Runnable {
	private BDBePubScriptHelper scriptHelper;

	RefreshRunnable(final BDBePubScriptHelper helper) {
		super();

		this.scriptHelper = helper;
	}

	@Override
	public final void run() {
		if (this.scriptHelper.epubView != null) {
			this.scriptHelper.epubView.onWebViewLoaded(this.scriptHelper.webView);
		}
	}
}
