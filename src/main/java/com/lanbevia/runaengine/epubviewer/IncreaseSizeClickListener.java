/*
 * Click handler that steps the selection dialog's menuMode up by one and has the dialog refresh
 * its menu visibility.
 */
package com.lanbevia.runaengine.epubviewer;

import android.view.View;

final class IncreaseSizeClickListener implements View.OnClickListener {
    private BDBePubSelectionDialog dialog;
    
    IncreaseSizeClickListener(BDBePubSelectionDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // The increment comes first so that updateMenuVisibility sees the new mode.
        dialog.menuMode++;
        dialog.updateMenuVisibility();
    }
}
