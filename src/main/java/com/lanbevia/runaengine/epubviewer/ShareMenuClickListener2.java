/*
 * On click, reports the share dialog's selection to its listener as an EVERNOTE_MENU action, then
 * clears the dialogs on the dialog's web view. Which listener call is made depends on whether the
 * dialog carries an annotation CFI.
 */
package com.lanbevia.runaengine.epubviewer;

import android.text.TextUtils;
import android.view.View;

/**
 * This implements android.view.View.OnClickListener.
 *
 */
final class ShareMenuClickListener2 implements View.OnClickListener
{
    private BDBePubShareDialog dialog;

    // instance constructor
    // ==============================================================================================
    ShareMenuClickListener2(BDBePubShareDialog dialog)
    {
        super();
        this.dialog = dialog;
    }

    // android.view.View.OnClickListener method
    // ==============================================================================================
    @Override
    public final void onClick(View view)
    {
        if(dialog.listener != null)
        {
            // With a null or empty annotationCfi the raw selection fields are sent; otherwise only
            // the CFI, position and highlight text are reported.
            if(TextUtils.isEmpty(dialog.annotationCfi))
                dialog.listener.OnSelectionData(BDBePubMenuType.EVERNOTE_MENU, dialog.pageIndex, dialog.startNo, dialog.endNo, dialog.spineId, dialog.startPage, dialog.text,
                        dialog.endPage, dialog.highlightText, dialog.positionX, dialog.positionY, dialog.startLine, dialog.endLine);
            else
                dialog.listener.OnAnnotationSelected(BDBePubMenuType.EVERNOTE_MENU, dialog.annotationCfi, dialog.positionX, dialog.positionY, dialog.highlightText);
        }

        // Clearing runs whether or not a listener was set, and only needs both the web view and
        // the epub view.
        if(dialog.mWebView != null && dialog.mEpubView != null)
            dialog.mEpubView.clearDialogs(dialog.mWebView, true);
    }
}
