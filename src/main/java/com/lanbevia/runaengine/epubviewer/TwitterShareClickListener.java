/*
 * Handles the share-dialog button tagged TWITTER_MENU. It reports either the raw selection or an
 * existing annotation to the dialog's listener, then clears the epub view's dialogs when both
 * views exist.
 */
package com.lanbevia.runaengine.epubviewer;

import android.text.TextUtils;
import android.view.View;

final class TwitterShareClickListener implements View.OnClickListener {
    private BDBePubShareDialog dialog;
    
    TwitterShareClickListener(BDBePubShareDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        if (dialog.listener != null) {
            // A null or empty annotationCfi sends the full selection fields through
            // OnSelectionData. Otherwise OnAnnotationSelected receives only the annotation CFI, x
            // and y position, and highlight text.
            if (TextUtils.isEmpty(dialog.annotationCfi))
                dialog.listener.OnSelectionData(BDBePubMenuType.TWITTER_MENU, dialog.pageIndex, dialog.startNo, dialog.endNo, dialog.spineId, dialog.startPage, dialog.text, dialog.endPage, dialog.highlightText, dialog.positionX, dialog.positionY, dialog.startLine, dialog.endLine);
            else
                dialog.listener.OnAnnotationSelected(BDBePubMenuType.TWITTER_MENU, dialog.annotationCfi, dialog.positionX, dialog.positionY, dialog.highlightText);
        }

        if (dialog.mWebView != null && dialog.mEpubView != null) {
            dialog.mEpubView.clearDialogs(dialog.mWebView, true);
        }
    }
}
