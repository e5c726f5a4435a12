/*
 * Handles a tap on the add-highlight entry of a selection dialog. It sends the dialog's stored
 * selection fields to the dialog's listener, tagged ADD_HIGHLIGHT_MENU, and then asks the epub
 * view to clear its dialogs for the dialog's web view.
 */
package com.lanbevia.runaengine.epubviewer;

import android.view.View;

final class AddHighlightClickListener implements View.OnClickListener {
    private BDBePubSelectionDialog dialog;
    
    AddHighlightClickListener(BDBePubSelectionDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // The listener check and the clearing check are independent, so the dialogs still close
        // when no listener is set.
        if (dialog.listener != null) {
            dialog.listener.OnSelectionData(BDBePubMenuType.ADD_HIGHLIGHT_MENU, dialog.pageIndex, dialog.startNo, dialog.endNo, dialog.spineId, dialog.startPage, dialog.text, dialog.endPage, dialog.highlightText, dialog.positionX, dialog.positionY, dialog.startLine, dialog.endLine);
        }

        if (dialog.mWebView != null && dialog.mEpubView != null) {
            dialog.mEpubView.clearDialogs(dialog.mWebView, true);
        }

    }
}
