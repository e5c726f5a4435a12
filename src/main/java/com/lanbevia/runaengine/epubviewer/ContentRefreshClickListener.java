/*
 * Click handler for an annotation popup button that clears the viewer's dialogs for the popup's
 * web view, and does nothing if either reference is null.
 */
package com.lanbevia.runaengine.epubviewer;

import android.view.View;

final class ContentRefreshClickListener implements View.OnClickListener {
	private AnnotationPopup owner;

	ContentRefreshClickListener(final AnnotationPopup owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(final View v) {
		if (this.owner.mWebView != null && this.owner.mEpubView != null) {
			this.owner.mEpubView.clearDialogs(this.owner.mWebView, true);
		}
	}
}
