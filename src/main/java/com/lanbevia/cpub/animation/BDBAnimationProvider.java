/*
 * Adapts the generic page-turn base to BDBAnimationImageView by answering its questions in that
 * view's terms: whether a direction is horizontal, whether it leads forward, and which page a step
 * names.
 */
package com.lanbevia.cpub.animation;

import com.lanbevia.common.BDBAnimationProviderBase;
import com.lanbevia.cpub.controller.BDBBitmapManager;

/**
 * The page-turn animation of BDBAnimationImageView, in that view's page and direction terms; the
 * turn itself is worked in BDBAnimationProviderBase.
 */
public abstract class BDBAnimationProvider
		extends BDBAnimationProviderBase<BDBAnimationImageView.PageIndex, BDBAnimationImageView.Direction> {

	protected BDBAnimationProvider(BDBBitmapManager bitmapManager, onAnimationEndListener listener) {
		super(bitmapManager, listener);
	}

	@Override
	protected boolean isHorizontal(BDBAnimationImageView.Direction direction) {
		return direction.IsHorizontal;
	}

	@Override
	protected boolean isTowardsNext(BDBAnimationImageView.Direction direction) {
		// Only rightToLeft and up lead to the next page; every other direction turns back.
		return direction == BDBAnimationImageView.Direction.rightToLeft || direction == BDBAnimationImageView.Direction.up;
	}

	@Override
	protected BDBAnimationImageView.PageIndex getPage(int step) {
		// Only the sign of step counts: -2 gives previous, 0 current, 3 next.
		return step < 0 ? BDBAnimationImageView.PageIndex.previous
				: step > 0 ? BDBAnimationImageView.PageIndex.next : BDBAnimationImageView.PageIndex.current;
	}
}
