/*
 * Runnable that removes an annotation from the helper's map by id and tells the viewer it was
 * deleted for the given spine index. It runs only when the map owner, the viewer and the web view
 * are all set.
 */
package com.lanbevia.runaengine.epubviewer;

final class RemoveAnnotationRunnable implements Runnable {
	private BDBePubScriptHelper scriptHelper;
	private final String annotationId;
	private final int spineIndex;

	RemoveAnnotationRunnable(final BDBePubScriptHelper helper, final String annotationId, final int spineIndex) {
		super();

		this.scriptHelper = helper;
		this.annotationId = annotationId;
		this.spineIndex = spineIndex;
	}

	@Override
	public final void run() {
		if (this.scriptHelper.webViewHelper != null && this.scriptHelper.epubView != null
				&& this.scriptHelper.webView != null) {
			final BDBePubAnnotationItem ann = this.scriptHelper.webViewHelper.spineHrefs.get(this.annotationId);
			if (ann != null) {
				this.scriptHelper.webViewHelper.spineHrefs.remove(this.annotationId);
			}
			if (this.scriptHelper.epubView != null) {
				// The viewer is notified even when the id was not in the map.
				this.scriptHelper.epubView.onAnnotationDeleted(this.annotationId, this.spineIndex);
			}
		}
	}
}
