/*
 * Handles the end of an audio clip in the controller's playlist: at or past the last item it
 * stops, rewinds and reports the final finish, otherwise it advances only when auto-play is on.
 */
package com.lanbevia.runaengine.epub;

import android.media.MediaPlayer;
import android.util.Log;

final class CompletionListener
implements MediaPlayer.OnCompletionListener
{
    private BDBAPubController mController;
    
    CompletionListener(BDBAPubController controller)
    {
        this.mController = controller;
    }
    
    public final void onCompletion(MediaPlayer mp)
    {
        if (this.mController.debug) {
            Log.i(this.mController.TAG, "onCompletion");
        }
        // With 5 items, index 4 or more ends playback; an empty playlist gives -1, so every index
        // of -1 or more ends.
        if (this.mController.currentItem.getIndex() >= -1 + this.mController.playlist.GetCount())
        {
            this.mController.setPlaying(false);
            // Pins the index to the last item and its saved position to 0, so a replay starts
            // there from the beginning.
            this.mController.currentItem.setIndex(-1 + this.mController.playlist.GetCount());
            this.mController.currentItem.setiCurrnetState(0);
            this.mController.player.pause();
            this.mController.player.seekTo(0);
            this.mController.mIBDBaPubListener.onApubFinalFinish();
            return;
        }
        if (this.mController.autoPlay) {
            this.mController.playNextApub();
        }
    }
}
