/*
 * Runnable that clears open dialogs, then looks up an annotation by id and opens the highlight or
 * memo dialog that matches its type on the helper's web view.
 */
package com.lanbevia.runaengine.epubviewer;

final class ShowAnnotationRunnable implements Runnable {
	private BDBePubScriptHelper scriptHelper;
	private final String annotationId;

	ShowAnnotationRunnable(final BDBePubScriptHelper helper, final String annotationId) {
		super();

		this.scriptHelper = helper;
		this.annotationId = annotationId;
	}

	@Override
	public final void run() {
		if (this.scriptHelper.webView != null && this.scriptHelper.epubView != null) {
			this.scriptHelper.epubView.clearDialogs(this.scriptHelper.webView, true);

			final BDBePubAnnotationItem annItem = this.scriptHelper.webViewHelper.spineHrefs.get(this.annotationId);
			// An unknown id leaves the dialogs cleared and shows nothing. A type other than
			// highlight or memo still sets the selection view but opens no dialog.
			if (annItem != null) {
				this.scriptHelper.epubView.selectionWebView = this.scriptHelper.webView;
				if (annItem.type == BDBEPUB_ANNOTATION_TYPE.HIGHLIGHT) {
					this.scriptHelper.epubView.showHighlightDialog(this.scriptHelper.webView,
							this.scriptHelper.listener, this.annotationId);
				} else if (annItem.type == BDBEPUB_ANNOTATION_TYPE.MEMO) {
					this.scriptHelper.epubView.showMemoDialog(this.scriptHelper.webView, this.scriptHelper.listener,
							this.annotationId);
				}
			}
		}
	}
}
