package com.lanbevia.cpub.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.quavolio.bdb.cpub.controller.BDBImageController;

/**
 * Shows the page bitmap of an image book, fitted to the view, and turns the reader's gestures into
 * page events: a horizontal swipe from right to left or from left to right, and a tap (show or
 * hide the toolbar). It shows the pages of its controller as they decode.
 */
public class BDBImageView extends ImageView implements BDBImageController.onImageLoadListener {

	public interface onPageEventListener {
		void onRightToLeft();

		void onLeftToRight();

		void onOverlay();
	}

	public enum SCREEN_ORIENTATION {
		VERTICAL, HORIZONTAL
	}

	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;

	private onPageEventListener mListener = null;
	private SCREEN_ORIENTATION mScreenMode = SCREEN_ORIENTATION.VERTICAL;
	private final GestureDetector mGestureDetector;
	private volatile BDBImageController mController;

	public BDBImageView(Context context) {
		this(context, null);
	}

	public BDBImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BDBImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setScaleType(ScaleType.FIT_CENTER);
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Returning true on down is needed, or GestureDetector never reports the tap or
				// fling that follows.
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				if (mListener != null) {
					mListener.onOverlay();
				}
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// e1 can be null when the down event was missed; a move more vertical than
				// horizontal is not a page swipe.
				if (mListener == null || e1 == null
						|| Math.abs(e2.getX() - e1.getX()) < Math.abs(e2.getY() - e1.getY())) {
					return false;
				}
				// A swipe needs more than 120 px of horizontal travel and more than 200 px/s of
				// horizontal speed in either direction.
				if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					mListener.onRightToLeft();
					return true;
				} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					mListener.onLeftToRight();
					return true;
				}
				return false;
			}
		});
	}

	public void SetPageEventListener(onPageEventListener listener) {
		mListener = listener;
	}

	/**
	 * The controller whose pages this view shows; set before its first loadBitmap.
	 */
	public void setController(BDBImageController controller) {
		mController = controller;
	}

	/**
	 * Pages decode on the controller's loader threads; a page is shown once it (or, in a spread,
	 * its second half) is the current one.
	 */
	@Override
	public void onLoadFinish(final int nIdx) {
		// Called on a loader thread, so the view is only touched from the UI thread through post.
		post(new Runnable() {
			@Override
			public void run() {
				// Read once into a local, since the volatile field can be replaced between the
				// null check and the use.
				BDBImageController controller = mController;
				// A page is shown only if it is the current index or the one after it.
				if (controller != null && (nIdx == controller.getCurrentIndex() || nIdx == controller.getCurrentIndex() + 1)) {
					showCurrentPage();
				}
			}
		});
	}

	/**
	 * The controller's current page, once it has decoded.
	 */
	public void showCurrentPage() {
		// While the page is still decoding, the bitmap already shown stays; onLoadFinish shows the
		// page once it is ready.
		Bitmap page = mController.getBitmapFromMemCache(mController.getCurrentIndex());
		if (page != null) setImageBitmap(page);
	}

	/**
	 * Portrait shows one page, landscape a joined spread; both are fitted whole into the view.
	 */
	public void setScreenMode(SCREEN_ORIENTATION mode) {
		mScreenMode = mode;
		setScaleType(ScaleType.FIT_CENTER);
		requestLayout();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Events the detector does not consume fall through to ImageView's own touch handling.
		return mGestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
	}
}
