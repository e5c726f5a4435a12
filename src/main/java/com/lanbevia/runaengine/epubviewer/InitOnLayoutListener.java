package com.lanbevia.runaengine.epubviewer;

import android.view.ViewTreeObserver;

/**
 * Once laid out, updates the view size and initializes the view.
 */
final class InitOnLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    
    private BDBePubView view;
    
    InitOnLayoutListener( BDBePubView view ){
        this.view = view;
    }
    
    @Override
    public void onGlobalLayout() {
        // The listener is removed first so that it runs only once. The size must be updated before
        // init, which depends on it.
        BDBePubView.removeGlobalLayoutListener( view, this );
        view.updateViewSize();
        view.init();
    }
}
