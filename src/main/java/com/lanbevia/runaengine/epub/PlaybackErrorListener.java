/*
 * Handles MediaPlayer errors for a BDBAPubController by logging them in debug mode, reporting code
 * -3 to the controller's listener and closing playback.
 */
package com.lanbevia.runaengine.epub;

import android.media.MediaPlayer;
import android.util.Log;

final class PlaybackErrorListener implements MediaPlayer.OnErrorListener{
	private BDBAPubController controller;
	
	PlaybackErrorListener(BDBAPubController controller){
		this.controller = controller;
	}
	
	@Override
	public final boolean onError(MediaPlayer mp, int what, int extra) {
		if (controller.debug)
			Log.i(controller.TAG, "onError[" + what + "][" + extra);

		controller.mIBDBaPubListener.OnErrorCode(-3);
		controller.CloseAPub(false);
		// Returning false marks the error as unhandled, so MediaPlayer also calls any completion
		// listener.
		return false;
	}
	
}
