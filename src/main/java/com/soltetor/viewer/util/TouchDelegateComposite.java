package com.soltetor.viewer.util;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A touch delegate made of several: a view holds only one TouchDelegate, so this one hands each
 * touch to the delegates in turn until one takes it (header icons with widened hit areas).
 */
public class TouchDelegateComposite extends TouchDelegate {

	private final List<TouchDelegate> delegates = new ArrayList<TouchDelegate>();

	/**
	 * Every touch goes to every delegate in the order added; the composite's own rectangle is
	 * never used.
	 */
	public TouchDelegateComposite(View view) {
		// The empty rectangle is only there to satisfy the super constructor, since onTouchEvent
		// is overridden and never consults it.
		super(new Rect(), view);
	}

	public void addDelegate(TouchDelegate delegate) {
		// A null delegate is dropped, so the loop never has to check for one.
		if (delegate != null) {
			delegates.add(delegate);
		}
	}

	public void clear() {
		delegates.clear();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean res = false;
		float x = event.getX();
		float y = event.getY();
		// Every delegate sees the event, even after another has handled it; the result is true if
		// any of them did.
		for (TouchDelegate delegate : delegates) {
			// A delegate may move the event into its own view's coordinates, so each one gets the
			// original point back first.
			event.setLocation(x, y);
			// The call comes before the "|| res", so a delegate that has already handled the event
			// cannot short-circuit the ones after it.
			res = delegate.onTouchEvent(event) || res;
		}
		return res;
	}
}
