package com.lanbevia.runaengine.epubviewer;

import android.view.View;

/**
 * Prevent default long-click menus on EPUB content.
 */
final class ConsumeLongClickListener implements View.OnLongClickListener {

    ConsumeLongClickListener(BDBWebView view) {
    }

    @Override
    public boolean onLongClick(View v) {
        // Prevent default long-click menus on EPUB content
        return true;
    }
}
