package com.quavolio.bdb.cpub.animation;

import com.lanbevia.common.BDBPageView;

/**
 * What BDBAnimationImageView offers to start and steer a page turn.
 */
public interface BDBAnimationView extends BDBPageView {

	void reset();

	void repaint();

	void startManualScrolling(int x, int y, BDBAnimationImageView.Direction direction);

	void scrollManuallyTo(int x, int y);

	void startAnimatedScrolling(BDBAnimationImageView.PageIndex pageIndex, BDBAnimationImageView.Direction direction, int speed);

	void startAnimatedScrolling(BDBAnimationImageView.PageIndex pageIndex, int x, int y, BDBAnimationImageView.Direction direction, int speed);

	void startAnimatedScrolling(int x, int y, int speed);
}
