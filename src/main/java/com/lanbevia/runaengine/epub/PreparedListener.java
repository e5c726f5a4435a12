/*
 * Runs once the media player has prepared a clip: records its duration, seeks to the item's saved
 * position, tells the listener it is ready and, with auto-play on, starts playback and schedules
 * progress updates.
 */
package com.lanbevia.runaengine.epub;

import android.media.MediaPlayer;
import android.util.Log;

final class PreparedListener
implements MediaPlayer.OnPreparedListener
{
    private BDBAPubController mController;
    
    PreparedListener(BDBAPubController controller)
    {
        this.mController = controller;
    }
    
    public final void onPrepared(MediaPlayer mp)
    {
        if (this.mController.debug) {
            Log.i(this.mController.TAG, "onPrepared");
        }
        this.mController.currentItem.set_iTotal(this.mController.player.getDuration());
        // Resumes from the stored position, which is 0 after the playlist end resets it.
        this.mController.player.seekTo(this.mController.currentItem.getiCurrnetState());
        this.mController.mIBDBaPubListener.onApubReady(this.mController.currentItem.getIndex(), this.mController.currentItem.getiCurrnetState(), this.mController.currentItem.get_iTotal());
        if (this.mController.autoPlay)
        {
            mp.start();
            // The first progress update runs one second after playback starts.
            this.mController.handler.postDelayed(this.mController.progressTask, 1000L);
        }
    }
}
