package com.lanbevia.runaengine.animation;

import android.graphics.Canvas;

/**
 * Moves a page turn from a start point to an end point, either by the finger (manual) or on its
 * own one step per frame (animated), and draws the pages from the bitmap manager while it runs.
 * Slot 0 holds the page being left, slot 1 the page shown after a forward turn and slot 2 the
 * page brought in by a backward turn.
 */
public abstract class BDBAnimationProvider {
	public interface onAnimationEndListener {
		void onAnimated();
	}

	public enum Mode {
		/**
		 * Auto modes are moved by doStep; ManualScrolling follows the finger and NoScrolling is
		 * idle.
		 */
		NoScrolling(false), ManualScrolling(false), AnimatedScrollingForward(true), AnimatedScrollingBackward(true);

		public final boolean Auto;

		private Mode(boolean auto) {
			Auto = auto;
		}
	}

	protected final BDBBitmapManager bitmapManager;
	private final onAnimationEndListener listener;

	private Mode mode = Mode.NoScrolling;
	protected BDBAnimationView.Direction direction = BDBAnimationView.Direction.rightToLeft;
	protected int width;
	protected int height;

	protected int startX, startY;
	protected int endX, endY;
	private int targetX, targetY;
	private float speed;

	protected BDBAnimationProvider(BDBBitmapManager bitmapManager, onAnimationEndListener listener) {
		this.bitmapManager = bitmapManager;
		this.listener = listener;
	}

	public Mode getMode() {
		return mode;
	}

	public boolean inProgress() {
		return mode != Mode.NoScrolling;
	}

	public void setup(BDBAnimationView.Direction direction, int width, int height) {
		this.direction = direction;
		this.width = width;
		this.height = height;
	}

	public void terminate() {
		mode = Mode.NoScrolling;
		speed = 0;
	}

	public void startManualScrolling(int x, int y) {
		// A new touch never takes over an automatic turn that is running.
		if (!mode.Auto) {
			mode = Mode.ManualScrolling;
			startX = endX = x;
			startY = endY = y;
		}
	}

	public void scrollTo(int x, int y) {
		if (mode == Mode.ManualScrolling) {
			endX = x;
			endY = y;
		}
	}

	/** Carries a manual turn on by itself to (x, y). */
	public void startAnimatedScrolling(int x, int y, int speed) {
		// Only a manual turn can be carried on by itself; in any other mode the call is ignored.
		if (mode != Mode.ManualScrolling) {
			return;
		}
		targetX = x;
		targetY = y;
		// Speed is at least 1, so every step moves at least one pixel and the turn always arrives.
		this.speed = Math.max(1, speed);
		mode = Mode.AnimatedScrollingForward;
	}

	/**
	 * Turns to the previous or next page from the edge the direction starts at; a given x and y
	 * are the starting point instead.
	 */
	public void startAnimatedScrolling(BDBAnimationView.PageIndex index, Integer x, Integer y, int speed) {
		if (mode.Auto || index == BDBAnimationView.PageIndex.current) {
			return;
		}
		boolean forward = index == BDBAnimationView.PageIndex.next;
		// True for a forward right-to-left turn and for a backward turn in any other horizontal
		// direction; for example, rightToLeft to next runs from width to 0.
		boolean fromRight = (direction == BDBAnimationView.Direction.rightToLeft) == forward;
		if (direction.IsHorizontal) {
			startX = x != null ? x.intValue() : (fromRight ? width : 0);
			startY = y != null ? y.intValue() : height;
			targetX = fromRight ? 0 : width;
			targetY = startY;
		}
		else {
			// True for a forward upward turn and for a backward turn in any other vertical
			// direction.
			boolean fromBottom = (direction == BDBAnimationView.Direction.up) == forward;
			startX = x != null ? x.intValue() : width;
			startY = y != null ? y.intValue() : (fromBottom ? height : 0);
			targetX = startX;
			targetY = fromBottom ? 0 : height;
		}
		// The turn starts with no travel; end equals start until the first doStep.
		endX = startX;
		endY = startY;
		this.speed = Math.max(1, speed);
		mode = forward ? Mode.AnimatedScrollingForward : Mode.AnimatedScrollingBackward;
	}

	/** Moves the turn one step toward its target, faster each step; ends it on arrival. */
	public void doStep() {
		if (!mode.Auto) {
			return;
		}
		endX = stepTowards(endX, targetX);
		endY = stepTowards(endY, targetY);
		// Speed grows by half each frame, so a start of 10 moves 10, 15, then 23 px (22.5 rounded
		// up).
		speed *= 1.5f;
		// Both axes must reach the target. The mode is reset before the listener runs, so the
		// listener can start a new turn.
		if (endX == targetX && endY == targetY) {
			terminate();
			if (listener != null) {
				listener.onAnimated();
			}
		}
	}

	private int stepTowards(int from, int to) {
		int delta = (int) Math.ceil(speed);
		// Snaps to the target when it is within one step, so the turn never overshoots.
		if (Math.abs(to - from) <= delta) {
			return to;
		}
		return from < to ? from + delta : from - delta;
	}

	/** Page the running turn leads to: next for a turn that starts at the right or bottom. */
	public BDBAnimationView.PageIndex getPageToScrollTo() {
		// A turn that moved left or up, or that started at or beyond the far edge, counts as
		// forward.
		boolean forward = direction.IsHorizontal ? startX > endX || startX >= width : startY > endY || startY >= height;
		return forward ? BDBAnimationView.PageIndex.next : BDBAnimationView.PageIndex.previous;
	}

	public abstract void draw(Canvas canvas);
}
