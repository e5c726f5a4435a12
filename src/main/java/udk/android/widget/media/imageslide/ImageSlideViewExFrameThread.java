/*
 * Runs one timed step of ImageSlideViewEx playback: it sleeps for the current frame's duration,
 * then shows the next frame if the view is open and this thread is still registered. At the end of
 * the list it wraps when looping forever or while more than one repeat remains. Otherwise it stops
 * and calls handleFinished after leaving the thread list.
 */
package udk.android.widget.media.imageslide;

import udk.android.util.ThreadUtil;

final class ImageSlideViewExFrameThread extends Thread {
	
	private ImageSlideViewExShowFrame task;
	
	ImageSlideViewExFrameThread(ImageSlideViewExShowFrame task) {
		this.task = task;
	}
	
	public final void run() {
		long duration;
		
		synchronized (this.task.view.frames) {
			if (this.task.index > this.task.view.frames.size() - 1) {
				synchronized (this.task.view.threads) {
					this.task.view.threads.remove(this);
				}
				
				return;
			}
			
			duration = this.task.view.frames.get(this.task.index).duration;
		}
		
		ThreadUtil.sleepQuietly(duration);
		
		boolean finished = false;
		
		synchronized (this.task.view.frames) {
			if (this.task.view.isOpened()) {
				if (this.task.view.threads.contains(this)) {
					int next = (this.task.index + 1);
					
					if (next > this.task.view.frames.size() - 1) {
						if (this.task.view.loopForever) {
							next = 0;
						} else if (this.task.view.repeatsLeft > 1) {
							// With repeatsLeft 2, the first end wraps and leaves 1; the next end
							// finishes.
							next = 0;
							this.task.view.repeatsLeft--;
						} else {
							finished = true;
						}
					}
					
					if (!finished) {
						this.task.view.showFrame(next, this.task.animate);	
					}
				}
			}
		}
		
		synchronized (this.task.view.threads) {
			this.task.view.threads.remove(this);
		}
		
		if (finished) {
			this.task.view.handleFinished(this.task.view.restartOnEnd);
		}
	}
	
}
