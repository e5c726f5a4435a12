package com.lanbevia.runaengine.animation;

/**
 * What a page-turn animation needs from the view that shows it: repainting, resetting, and the
 * manual and animated scrolling starts.
 */
public interface BDBIAnimationView {
	void repaint();

	void reset();

	void scrollManuallyTo(int x, int y);

	/**
	 * Carries a manual turn on by itself to (x, y).
	 */
	void startAnimatedScrolling(int x, int y, int speed);

	void startAnimatedScrolling(BDBAnimationView.PageIndex index, int x, int y, BDBAnimationView.Direction direction, int speed);

	void startAnimatedScrolling(BDBAnimationView.PageIndex index, BDBAnimationView.Direction direction, int speed);

	/**
	 * Begins a finger-driven turn at (x, y) in the given direction.
	 */
	void startManualScrolling(int x, int y, BDBAnimationView.Direction direction);
}
