/*
 * Click handler on the memo dialog that reports the change-color menu to the listener with the
 * annotation id, position and selected text, then clears the viewer's dialogs when both references
 * are set.
 */
package com.lanbevia.runaengine.epubviewer;

import android.view.View;

final class MemoChangeColorClickListener implements View.OnClickListener {
	private BDBePubMemoDialog dialog;

	MemoChangeColorClickListener(final BDBePubMemoDialog dlg) {
		this.dialog = dlg;
	}

	@Override
	public final void onClick(final View v) {
		if (this.dialog.listener != null) {
			this.dialog.listener.OnAnnotationSelected(BDBePubMenuType.CHANGE_COLOR_MENU, this.dialog.annotationId,
					this.dialog.posX, this.dialog.posY, this.dialog.annotationItem.SelectedText);
		}

		if (this.dialog.mWebView != null && this.dialog.mEpubView != null) {
			this.dialog.mEpubView.clearDialogs(this.dialog.mWebView, true);
		}
	}
}
