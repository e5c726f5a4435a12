/*
 * Contract for a page view that can be reset, repainted and turned, either by hand or by an
 * animation with a target page, a direction and a duration.
 */
package com.lanbevia.cpub.animation;

import com.lanbevia.common.BDBPageView;

public interface BDBAnimationView extends BDBPageView {
	
	public void reset();
	void repaint();

	void startManualScrolling(int x, int y, BDBAnimationImageView.Direction direction);
	void scrollManuallyTo(int x, int y);

	void startAnimatedScrolling(BDBAnimationImageView.PageIndex pageIndex, BDBAnimationImageView.Direction direction, int duration);
	void startAnimatedScrolling(BDBAnimationImageView.PageIndex pageIndex, int x, int y, BDBAnimationImageView.Direction direction, int duration);
	/**
	 * Continues from the given point with no page or direction, reusing the setup from the last
	 * start.
	 */
	void startAnimatedScrolling(int x, int y, int duration);
}
