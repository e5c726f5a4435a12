/*
 * Moves an ImageSlideViewEx to a target frame. When the target's transition code is 5 or 6, it
 * first plays a blinds transition from the current frame. Each step of the transition runs under
 * the transitionHolder lock, followed by a repaint and a sleep of 16, until the transition
 * finishes or the view is stopped. Afterwards it sets the current index and, when animating and
 * still open, starts an ImageSlideViewExFrameThread to schedule the next frame.
 */
package udk.android.widget.media.imageslide;

import udk.android.util.ThreadUtil;

final class ImageSlideViewExShowFrame implements Runnable {
	
	final ImageSlideViewEx view;
	
	final int index;
	
	final boolean animate;
	
	ImageSlideViewExShowFrame(ImageSlideViewEx view, int index, boolean animate) {
		this.view = view;
		this.index = index;
		this.animate = animate;
	}
	
	public final void run() { 
		synchronized (this.view.transitionHolder) {
			this.view.transitionHolder.value = null;
			
			if (this.view.currentIndex >= 0) {
				int transition = this.view.frames.get(this.index).transition; 
				
				if (transition == 5) {
					// 블라인드 효과
					this.view.transitionHolder.value = new ImageSlideTransitionBlinds(this.view.frames.get(this.view.currentIndex).image, this.view.frames.get(this.index).image, false);
				} else if (transition == 6) {
					// 블라인드 효과
					this.view.transitionHolder.value = new ImageSlideTransitionBlinds(this.view.frames.get(this.view.currentIndex).image, this.view.frames.get(this.index).image, true);
				}
				
				if (this.view.transitionHolder.value != null) {
					while (true) {
						// Returning here leaves currentIndex on the old frame and starts no
						// thread.
						if (this.view.stopped) {
							return;
						}
						
						if (this.view.transitionHolder.value.isFinished()) {
							break;
						} 
						
						this.view.transitionHolder.value.nextFrame();
						
						this.view.postInvalidate();
						
						ThreadUtil.sleepQuietly(16);
					}
					
					this.view.transitionHolder.value = null;	
				}
			}
		}
		
		this.view.currentIndex = this.index;
		
		if (!this.view.stopped) {
			this.view.postInvalidate();
			
			if (this.animate && this.view.isOpened()) { 
				Thread thread = new ImageSlideViewExFrameThread(this);
				
				thread.setDaemon(true);
				
				synchronized (this.view.threads) {
					this.view.threads.add(thread);	
				}
				
				thread.start();
			}
		}
	}
}
