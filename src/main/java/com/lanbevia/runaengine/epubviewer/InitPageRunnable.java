/*
 * Runnable that initialises the page in the helper's web view, and does nothing when the helper
 * holds no web view.
 */
package com.lanbevia.runaengine.epubviewer;

final class InitPageRunnable implements Runnable {
	private BDBePubScriptHelper scriptHelper;

	InitPageRunnable(final BDBePubScriptHelper helper) {
		super();

		this.scriptHelper = helper;
	}

	@Override
	public final void run() {
		if (this.scriptHelper.webView != null) {
			this.scriptHelper.webView.InitPage();
		}
	}
}
