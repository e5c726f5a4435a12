/*
 * Click handler on the memo dialog that closes the viewer's dialogs and opens the share dialog for
 * the memo's annotation.
 */
package com.lanbevia.runaengine.epubviewer;

import android.view.View;

final class MemoApplyClickListener implements View.OnClickListener {
	private BDBePubMemoDialog dialog;

	MemoApplyClickListener(final BDBePubMemoDialog dlg) {
		this.dialog = dlg;
	}

	@Override
	public final void onClick(final View v) {
		if (this.dialog.mWebView != null && this.dialog.mEpubView != null) {
			this.dialog.mEpubView.clearDialogs(this.dialog.mWebView, true);
			// The first Left and Top entries fill the two arguments that the highlight dialog
			// fills with the first start node id and start offset. SpineId must parse as an int,
			// and every list used needs at least one entry.
			this.dialog.mEpubView.showShareDialog(this.dialog.mWebView, this.dialog.listener,
					Integer.parseInt(this.dialog.annotationItem.SpineId), this.dialog.annotationItem.StartPosition,
					this.dialog.annotationItem.EndPosition, this.dialog.annotationItem.StartXPath,
					this.dialog.annotationItem.StartXPathOffset, this.dialog.annotationItem.EndXPath,
					this.dialog.annotationItem.EndXPathOffset, 
					this.dialog.annotationItem.SelectedText,
					(int) this.dialog.annotationItem.Left.get(0),
					(int) this.dialog.annotationItem.Top.get(0), (int) this.dialog.annotationItem.Width.get(0),
					(int) this.dialog.annotationItem.Height.get(0), this.dialog.annotationId);
		}
	}
}
