/*
 * Handles a tap on the TTS entry of a selection dialog. It reports the dialog's selection fields
 * to the listener, tagged TTS_MENU, and then has the epub view clear its dialogs for the dialog's
 * web view.
 */
package com.lanbevia.runaengine.epubviewer;

import android.view.View;

final class TtsMenuClickListener implements View.OnClickListener {
    private BDBePubSelectionDialog dialog;
    
    TtsMenuClickListener(BDBePubSelectionDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        if (dialog.listener != null) {
            dialog.listener.OnSelectionData(BDBePubMenuType.TTS_MENU, dialog.pageIndex, dialog.startNo, dialog.endNo, dialog.spineId, dialog.startPage, dialog.text, dialog.endPage, dialog.highlightText, dialog.positionX, dialog.positionY, dialog.startLine, dialog.endLine);
        }

        // This runs even when no listener was notified, as long as both views exist.
        if (dialog.mWebView != null && dialog.mEpubView != null) {
            dialog.mEpubView.clearDialogs(dialog.mWebView, true);
        }
    }
}
