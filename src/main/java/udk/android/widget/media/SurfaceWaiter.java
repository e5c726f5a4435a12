package udk.android.widget.media;

import udk.android.util.ThreadUtil;
import udk.android.util.Workable;

/**
 * Waits until the view's surface is ready, then hands its holder to the workable.
 */
final class SurfaceWaiter extends Thread{

	private MediaPlayView view;
	
	private Workable workable;
	
	SurfaceWaiter(MediaPlayView view, Workable workable){
		super();
		
		this.view = view;
		this.workable = workable;
	}
	
	/** 
	 * @see java.lang.Thread#run()
	 */
	@Override
	public void run(){
		// Polls every 50 ms with no timeout; it never ends if the surface is never created.
		while(!this.view.surfaceReady){
			ThreadUtil.sleepQuietly(50);
		}
		
		// screen can be null here if it was disposed meanwhile, which throws.
		this.workable.work(this.view.screen.getHolder());
	}
}
