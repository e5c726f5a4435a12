/*
 * Click handler on the highlight dialog that closes the viewer's dialogs and opens the share
 * dialog for the dialog's annotation, passing its spine, positions, XPaths and text.
 */
package com.lanbevia.runaengine.epubviewer;

import android.view.View;

final class HighlightApplyClickListener implements View.OnClickListener {
	private BDBePubHighlightDialog dialog;

	HighlightApplyClickListener(final BDBePubHighlightDialog dlg) {
		this.dialog = dlg;
	}

	@Override
	public final void onClick(final View v) {
		if (this.dialog.mWebView != null && this.dialog.mEpubView != null) {
			this.dialog.mEpubView.clearDialogs(this.dialog.mWebView, true);
			// SpineId must parse as an int, and the start node, start offset, width and height
			// lists must each hold at least one entry, since only their first entries are used.
			this.dialog.mEpubView.showShareDialog(this.dialog.mWebView, this.dialog.listener,
					Integer.parseInt(this.dialog.annotationItem.SpineId), this.dialog.annotationItem.StartPosition,
					this.dialog.annotationItem.EndPosition, this.dialog.annotationItem.StartXPath,
					this.dialog.annotationItem.StartXPathOffset, this.dialog.annotationItem.EndXPath,
					this.dialog.annotationItem.EndXPathOffset, this.dialog.annotationItem.SelectedText,
					(int) this.dialog.annotationItem.startNodeIds.get(0),
					(int) this.dialog.annotationItem.startOffsets.get(0), (int) this.dialog.annotationItem.Width.get(0),
					(int) this.dialog.annotationItem.Height.get(0), this.dialog.annotationId);
		}

	}
}
