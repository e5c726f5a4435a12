package udk.android.widget.media;

import udk.android.util.ThreadUtil;

/**
 * Periodically checks section repeat while the media is activated.
 */
final class MonitorThread extends Thread {
	
	private MediaPlayView view;
	
	MonitorThread(MediaPlayView view) {
		this.view = view;
	}

	/**
	 * @see java.lang.Thread#run()
	 */
	@Override
	public void run() {
		// Ends once the player is released; the check runs every 500 ms.
		while(this.view.isMediaActivated()){
			ThreadUtil.sleepQuietly(500);
			this.view.checkSectionRepeat();
		}
		
		this.view.monitorThread = null;
	}	
}
