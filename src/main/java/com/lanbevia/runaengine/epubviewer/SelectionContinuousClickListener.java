/*
 * Click handler that, when the dialog has both views, clears the dialogs and then calls
 * setSelectionContinuously for the web view. Nothing is reported to the listener.
 */
package com.lanbevia.runaengine.epubviewer;

import android.view.View;

final class SelectionContinuousClickListener implements View.OnClickListener {
    private BDBePubSelectionDialog dialog;
    
    SelectionContinuousClickListener(BDBePubSelectionDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        if (dialog.mWebView != null && dialog.mEpubView != null) {
            dialog.mEpubView.clearDialogs(dialog.mWebView, true);
            dialog.mEpubView.setSelectionContinuously(dialog.mWebView);
        }
    }
}
