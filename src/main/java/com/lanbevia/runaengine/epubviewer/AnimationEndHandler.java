package com.lanbevia.runaengine.epubviewer;

import android.view.View;

import com.lanbevia.runaengine.animation.BDBAnimationProvider;

/**
 * Cleans up after an animation finishes.
 * Hides the animation overlay and clears the animating flag.
 */
final class AnimationEndHandler implements BDBAnimationProvider.onAnimationEndListener {
    
    private BDBePubView view;
    
    AnimationEndHandler(BDBePubView view) {
        this.view = view;
    }
    
    @Override
    public void onAnimated() {
        // The callback can arrive after the activity or helpers are gone. In that case nothing is
        // touched.
        if (view.activity == null || view.animationView == null
            || view.webViewHelper == null) {
            return;
        }
        
        view.animationView.setVisibility(View.GONE);
        view.webViewHelper.allowTextSelection = false;
    }
}
