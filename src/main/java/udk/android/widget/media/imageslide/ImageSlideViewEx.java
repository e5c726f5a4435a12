package udk.android.widget.media.imageslide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import udk.android.util.DrawUtil;
import udk.android.util.StateObject;

/**
 * An image slide view whose frames carry a transition (ImageSlideTransition.TYPE_*) that plays
 * when the frame comes in, and that repeats the sequence a given number of times or forever.
 */
public class ImageSlideViewEx extends View {

	/** One image, how long it stays, and the transition code that brings it in. */
	public static final class Frame {

		public int duration;

		public Bitmap image;

		public int transition;

		public Frame(Bitmap image, int duration, int transition) {
			this.image = image;
			this.duration = duration;
			this.transition = transition;
		}
	}

	/** -1 while nothing is shown or after close. */
	int currentIndex = -1;

	/**
	 * Also the lock for currentIndex, so drawing never sees a frame half-replaced.
	 */
	final List<Frame> frames = new ArrayList<Frame>();

	/** Auto-play timer threads; a timer moves on only while it is still listed. */
	final List<Thread> threads = new ArrayList<Thread>();

	/** The transition being played, if any; also the lock that orders frame changes. */
	final StateObject<ImageSlideTransition> transitionHolder = new StateObject<ImageSlideTransition>(null);

	/**
	 * Volatile because the timer threads read it.
	 */
	volatile boolean stopped;

	boolean loopForever;

	/** Plays left of the whole sequence, counting the one under way. */
	int repeatsLeft;

	/** When set, playback starts over from the first frame once the sequence has ended. */
	boolean restartOnEnd;

	private int repeatCount;

	public ImageSlideViewEx(Context context) {
		super(context);
	}

	/**
	 * Shows the frames from the first; repeatCount 0 or less loops forever, otherwise the sequence
	 * plays that many times.
	 */
	public void open(List<Frame> newFrames, int repeatCount, boolean restartOnEnd) {
		// Recycles the previous bitmaps and drops the previous timers first.
		close();
		synchronized (frames) {
			// From here the view owns these bitmaps: close recycles them.
			frames.addAll(newFrames);
		}
		this.repeatCount = repeatCount;
		this.loopForever = repeatCount <= 0;
		this.repeatsLeft = repeatCount;
		this.restartOnEnd = restartOnEnd;
		// Cleared only after close, so the new sequence can play.
		this.stopped = false;
		showFrame(0, true);
	}

	public void close() {
		// Set before the timers are dropped, so a running timer sees the stop.
		stopped = true;
		synchronized (threads) {
			// The threads keep running, but a timer that is no longer listed does not move on.
			threads.clear();
		}
		synchronized (frames) {
			currentIndex = -1;
			for (Frame frame : frames) {
				// Recycled images are skipped by drawFit, which checks isRecycled.
				if (frame.image != null) frame.image.recycle();
			}
			frames.clear();
		}
	}

	public boolean isOpened() {
		return frames.size() > 0 && currentIndex >= 0 && !stopped;
	}

	/** Starts the change to the frame on its own thread, where its transition plays. */
	void showFrame(int index, boolean animate) {
		Thread thread = new Thread(new ImageSlideViewExShowFrame(this, index, animate));
		// Daemon, so a pending change does not keep the process alive.
		thread.setDaemon(true);
		thread.start();
	}

	/** At the end of the sequence: start over when asked to, else stay on the last frame. */
	void handleFinished(boolean restart) {
		if (restart && !stopped && frames.size() > 0) {
			// Each restart gets the full repeat count again.
			repeatsLeft = repeatCount;
			boolean idle;
			synchronized (threads) {
				idle = threads.isEmpty();
			}
			// Restarts only when no timer is listed, so two sequences never run at once.
			if (idle) showFrame(0, true);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Detaching releases the bitmaps and stops the timers.
		close();
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		final int width = getWidth();
		final int height = getHeight();
		if (width <= 0 || height <= 0) return;

		ImageSlideTransition transition = transitionHolder.value;
		final Bitmap image;
		synchronized (frames) {
			// An index out of range, including -1, draws nothing.
			if (currentIndex < 0 || currentIndex > frames.size() - 1) return;
			image = frames.get(currentIndex).image;
		}

		Runnable drawCurrent = new Runnable() {
			public void run() {
				drawFit(canvas, image, width, height);
			}
		};
		if (transition != null) {
			// The transition decides when and how the current frame is painted.
			transition.drawFrame(canvas, width, height, drawCurrent);
		} else {
			drawCurrent.run();
		}
	}

	private static void drawFit(Canvas canvas, Bitmap image, int width, int height) {
		if (image == null || image.isRecycled()) return;
		float ratio = DrawUtil.calcurateFitImageFull(image.getWidth(), image.getHeight(), width, height);
		float drawWidth = image.getWidth() * ratio;
		float drawHeight = image.getHeight() * ratio;
		// Centres the scaled image: 400 x 200 in a 500 x 300 view gives an offset of 50, 50.
		float offsetX = width / 2f - drawWidth / 2;
		float offsetY = height / 2f - drawHeight / 2;
		canvas.drawBitmap(image, new Rect(0, 0, image.getWidth(), image.getHeight()), new RectF(offsetX, offsetY, offsetX + drawWidth, offsetY + drawHeight), null);
	}
}
