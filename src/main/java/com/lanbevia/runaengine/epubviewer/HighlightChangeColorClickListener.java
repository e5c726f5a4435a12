/*
 * Click handler on the highlight dialog that reports the change-color menu to the listener with
 * the annotation id, the dialog position and the selected text, then clears the viewer's dialogs.
 */
package com.lanbevia.runaengine.epubviewer;

import android.view.View;

final class HighlightChangeColorClickListener implements View.OnClickListener {
	private BDBePubHighlightDialog dialog;

	HighlightChangeColorClickListener(final BDBePubHighlightDialog dlg) {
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
