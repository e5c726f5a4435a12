/*
 * Handles the share entry of a selection dialog. Nothing happens unless both views exist, and when
 * they do, the dialogs are cleared before either path runs.
 */
package com.lanbevia.runaengine.epubviewer;

import android.view.View;

final class ShareMenuClickListener implements View.OnClickListener {
    private BDBePubSelectionDialog dialog;
    
    ShareMenuClickListener(BDBePubSelectionDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        if (dialog.mWebView != null && dialog.mEpubView != null) {
            dialog.mEpubView.clearDialogs(dialog.mWebView, true);

            // When selectable is true, the selection goes straight to the listener as SHARE_MENU.
            // Otherwise a share dialog opens with the same selection, passing startOffset and
            // endOffset where positions go elsewhere, and null as the last argument.
            if (dialog.selectable == true) {
                dialog.listener.OnSelectionData(BDBePubMenuType.SHARE_MENU, dialog.pageIndex, dialog.startNo, dialog.endNo, dialog.spineId, dialog.startPage, dialog.text, dialog.endPage, dialog.highlightText, dialog.positionX, dialog.positionY, dialog.startLine, dialog.endLine);
            } else {
                dialog.mEpubView.showShareDialog(dialog.mWebView, dialog.listener, dialog.pageIndex, dialog.startNo, dialog.endNo, dialog.spineId, dialog.startPage, dialog.text, dialog.endPage, dialog.highlightText, dialog.startOffset, dialog.endOffset, dialog.startLine, dialog.endLine, null);
            }
    	}
    }
}
