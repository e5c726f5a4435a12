package com.soltetor.viewer.util;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;

/**
 * Widens a seek bar's touch area. Unlike TouchDelegate, which moves touches outside the view to
 * its centre, this keeps the finger's position along the bar (relative to the widened area), so
 * dragging anywhere in the area moves the thumb to where the finger is.
 */
public class SeekBarTouchDelegate extends TouchDelegate {

	private final Rect mBounds;
	private final View mDelegateView;
	private boolean mTracking;

	public SeekBarTouchDelegate(Rect bounds, View delegateView) {
		super(bounds, delegateView);
		mBounds = bounds;
		mDelegateView = delegateView;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Whether a gesture is forwarded is decided at DOWN only; one starting outside the
			// bounds is ignored until UP.
			mTracking = mBounds.contains(x, y);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!mTracking) {
				return false;
			}
			// UP and CANCEL are still forwarded so the bar ends its drag, then tracking resets.
			boolean handled = dispatch(event);
			mTracking = false;
			return handled;
		default:
			break;
		}
		return mTracking && dispatch(event);
	}

	private boolean dispatch(MotionEvent event) {
		// x relative to the widened area: bounds left 40 and a touch at 100 give 60 on the bar,
		// clamped to 0..width.
		float x = event.getX() - mBounds.left;
		// y sits at the bar's vertical middle, clamped inside its height, so the bar always takes
		// the touch as its own.
		float y = Math.max(0, Math.min(mDelegateView.getHeight() - 1, mDelegateView.getHeight() / 2f));
		// A copy keeps the caller's event unchanged; it is recycled after dispatch.
		MotionEvent moved = MotionEvent.obtain(event);
		moved.setLocation(Math.max(0, Math.min(mDelegateView.getWidth(), x)), y);
		try {
			return mDelegateView.dispatchTouchEvent(moved);
		} finally {
			moved.recycle();
		}
	}
}
