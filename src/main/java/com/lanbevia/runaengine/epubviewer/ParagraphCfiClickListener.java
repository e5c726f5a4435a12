/*
 * Click handler that asks the script helper of the dialog's web view for the paragraph between
 * startNo and endNo. Unlike the menu handlers, it does not call clearDialogs.
 */
package com.lanbevia.runaengine.epubviewer;

import android.view.View;

final class ParagraphCfiClickListener implements View.OnClickListener {
    private BDBePubSelectionDialog dialog;
    
    ParagraphCfiClickListener(BDBePubSelectionDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.mWebView.mScriptHelper.getParagraphByCfi(dialog.startNo, dialog.endNo);
    }
}
