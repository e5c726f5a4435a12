/*
 * Click handler on the highlight dialog that reports the delete-highlight menu to the listener
 * with the annotation id, position and text, then clears the viewer's dialogs.
 */
package com.lanbevia.runaengine.epubviewer;

import android.view.View;

final class HighlightDeleteClickListener implements View.OnClickListener {
	private BDBePubHighlightDialog dialog;

	HighlightDeleteClickListener(final BDBePubHighlightDialog dlg) {
		this.dialog = dlg;
	}

	@Override
	public final void onClick(final View v) {
		// A null listener skips only the report; the dialogs are still cleared.
		if (this.dialog.listener != null) {
			this.dialog.listener.OnAnnotationSelected(BDBePubMenuType.DELETE_HIGHLIGHT_MENU,
					this.dialog.annotationId, this.dialog.posX, this.dialog.posY, this.dialog.annotationItem.SelectedText);
		}

		if (this.dialog.mWebView != null && this.dialog.mEpubView != null) {
			this.dialog.mEpubView.clearDialogs(this.dialog.mWebView, true);
		}
	}
}
