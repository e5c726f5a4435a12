/*
 * Reports playback progress once a second. While the controller is playing and has a player, each
 * run sends the item index, position and duration to the listener, saves the position on the
 * current item and reposts controller.progressTask after 1000 ms.
 */
package com.lanbevia.runaengine.epub;

final class PlaybackProgressTask implements Runnable{
	private BDBAPubController controller;
	
	PlaybackProgressTask(BDBAPubController controller){
		this.controller = controller;
	}
	
	@Override
	public final void run() {
		try {
			// When playback has stopped or the player is gone, the task doesn't repost, and the
			// loop ends.
			if (controller.isPlaying && controller.player != null) {
				controller.mIBDBaPubListener.onApubPlaying(controller.currentItem.getIndex(), 
						controller.player.getCurrentPosition(), controller.player.getDuration());
				controller.currentItem.setiCurrnetState(controller.player.getCurrentPosition());
				controller.handler.postDelayed(controller.progressTask, 1000);
			}
		}catch(Exception e) {
			e.printStackTrace();
			controller.mIBDBaPubListener.OnErrorCode(-1);
		}
	}
	
}
