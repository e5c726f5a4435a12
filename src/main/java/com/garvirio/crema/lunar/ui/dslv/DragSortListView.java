/*
 * Turns a long press on a row into a drag and reports the drop. onInterceptTouchEvent records the
 * row under the finger on each down and schedules mStartDrag after the long-press timeout. Once
 * mStartDrag sets mDragging, every event is intercepted so that onTouchEvent sees the moves and
 * the final up. A move beyond the touch slop before the timeout cancels the pending drag, so an
 * ordinary scroll never becomes a drag. On up, onTouchEvent resolves the target row and calls the
 * DropListener; cancel resets all drag state.
 */
package com.garvirio.crema.lunar.ui.dslv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * A list whose rows are reordered by dragging: a long press picks a row up, moving drags it and
 * lifting the finger drops it; the DropListener is told the row's old and new positions (it
 * moves the row in the adapter's data).
 */
public class DragSortListView extends ListView {

	/** Told where a dragged row was dropped. */
	public interface DropListener {
		void drop(int from, int to);
	}

	private DropListener mDropListener;
	/**
	 * Row under the finger at the last down, and INVALID_POSITION when there is no drag source. A
	 * down outside any row leaves it invalid, so mStartDrag does nothing.
	 */
	private int mFrom = AdapterView.INVALID_POSITION;
	private boolean mDragging = false;
	private float mDownY;
	private final Runnable mStartDrag = new Runnable() {
		@Override
		public void run() {
			if (mFrom != AdapterView.INVALID_POSITION) {
				mDragging = true;
				// Stops parent views from taking over the gesture once the drag has begun.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
		}
	};

	public DragSortListView(Context context) {
		super(context);
	}

	public DragSortListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDropListener(DropListener l) {
		mDropListener = l;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDragging = false;
			mFrom = pointToPosition((int) ev.getX(), (int) ev.getY());
			mDownY = ev.getY();
			removeCallbacks(mStartDrag);
			postDelayed(mStartDrag, ViewConfiguration.getLongPressTimeout());
		}
		// While dragging, intercepting sends the following moves and the up to onTouchEvent
		// instead of to the row views.
		return mDragging || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			if (mDragging) {
				return true;
			}
			// A vertical move past the slop before the timeout is a scroll, so the pending drag is
			// dropped.
			if (Math.abs(ev.getY() - mDownY) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
				removeCallbacks(mStartDrag);
			}
			break;
		case MotionEvent.ACTION_UP:
			removeCallbacks(mStartDrag);
			if (mDragging) {
				mDragging = false;
				int to = pointToPosition((int) ev.getX(), (int) ev.getY());
				if (to == AdapterView.INVALID_POSITION) {
					// A drop that lands on no row counts as row 0 when above the list (negative
					// y). Any other miss, such as below the last row, counts as the last row.
					to = ev.getY() < 0 ? 0 : getCount() - 1;
				}
				// A drop back onto the starting row does not call the listener.
				if (mDropListener != null && to != mFrom && mFrom != AdapterView.INVALID_POSITION) {
					mDropListener.drop(mFrom, to);
				}
				mFrom = AdapterView.INVALID_POSITION;
				// Consuming the up keeps the list from also handling it as a click on the row.
				return true;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			removeCallbacks(mStartDrag);
			mDragging = false;
			mFrom = AdapterView.INVALID_POSITION;
			break;
		}
		return super.onTouchEvent(ev);
	}
}
