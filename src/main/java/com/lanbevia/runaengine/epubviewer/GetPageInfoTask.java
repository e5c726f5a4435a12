/*
 * Runnable that asks the web view's script helper for current page info, passing false, only when
 * both the helper and the parent view's listener are set.
 */
package com.lanbevia.runaengine.epubviewer;

final class GetPageInfoTask implements Runnable {
    private BDBWebView webView;

    GetPageInfoTask(BDBWebView webView) {
        this.webView = webView;
    }

    @Override
    public final void run() {
		if (webView.mScriptHelper != null && webView.mParentView.mListener != null) {
			webView.mScriptHelper.getCurrentPageInfo(false);
		}
    }
}
