/*
 * Click handler that steps the selection dialog's menuMode down by one and has the dialog refresh
 * its menu visibility.
 */
package com.lanbevia.runaengine.epubviewer;

import android.view.View;

final class DecreaseSizeClickListener implements View.OnClickListener {
    private BDBePubSelectionDialog dialog;
    
    DecreaseSizeClickListener(BDBePubSelectionDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // The decrement comes first so that updateMenuVisibility sees the new mode.
        dialog.menuMode--;
        dialog.updateMenuVisibility();
    }
}
