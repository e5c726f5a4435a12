/*
 * Runnable that, when the script helper has a web view, has that view recalculate its height from
 * verticalScrollHeight, read when the task runs.
 */
package com.lanbevia.runaengine.epubviewer;

final class ReCalHeightTask implements Runnable {
    private BDBePubScriptHelper scriptHelper;

    ReCalHeightTask(BDBePubScriptHelper scriptHelper) {
        this.scriptHelper = scriptHelper;
    }

    @Override
    public final void run() {
		if (scriptHelper.webView != null && scriptHelper.webView != null) {
			scriptHelper.webView.ReCalHeight(scriptHelper.verticalScrollHeight);
		}
    }
}
