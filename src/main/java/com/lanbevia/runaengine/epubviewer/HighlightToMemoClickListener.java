/*
 * Click handler on the highlight dialog that asks the listener to turn the highlight into a memo,
 * sending the annotation id, dialog position and selected text, then clears the viewer's dialogs.
 */
package com.lanbevia.runaengine.epubviewer;

import android.view.View;

final class HighlightToMemoClickListener implements View.OnClickListener {
	private BDBePubHighlightDialog dialog;

	HighlightToMemoClickListener(final BDBePubHighlightDialog dlg) {
		this.dialog = dlg;
	}

	@Override
	public final void onClick(final View v) {
		if (this.dialog.listener != null) {
			this.dialog.listener.OnAnnotationSelected(BDBePubMenuType.HIGHLIGHT_TO_MEMO_MENU, this.dialog.annotationId,
					this.dialog.posX, this.dialog.posY, this.dialog.annotationItem.SelectedText);
		}

		if (this.dialog.mWebView != null && this.dialog.mEpubView != null) {
			this.dialog.mEpubView.clearDialogs(this.dialog.mWebView, true);
		}
	}
}
