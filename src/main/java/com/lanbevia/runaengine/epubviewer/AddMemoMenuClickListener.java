/*
 * Handles a tap on the add-memo entry of a selection dialog. It reports the dialog's selection
 * fields through OnSelectionData, tagged ADD_MEMO_MENU, and then has the epub view clear its
 * dialogs for the dialog's web view.
 */
package com.lanbevia.runaengine.epubviewer;

import android.view.View;

final class AddMemoMenuClickListener implements View.OnClickListener {
    private BDBePubSelectionDialog dialog;
    
    AddMemoMenuClickListener(BDBePubSelectionDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        if (dialog.listener != null) {
            dialog.listener.OnSelectionData(BDBePubMenuType.ADD_MEMO_MENU, dialog.pageIndex, dialog.startNo, dialog.endNo, dialog.spineId, dialog.startPage, dialog.text, dialog.endPage, dialog.highlightText, dialog.positionX, dialog.positionY, dialog.startLine, dialog.endLine);
        }

        // Clearing runs even when no listener was notified, as long as both views exist.
        if (dialog.mWebView != null && dialog.mEpubView != null) {
            dialog.mEpubView.clearDialogs(dialog.mWebView, true);
        }
    }
}
