package com.garvirio.crema.module.ui.viewer;

import android.content.Context;
import android.view.OrientationEventListener;

/**
 * Tells the viewers when the device is turned to another side (from the orientation sensor).
 */
public class OrientationManager extends OrientationEventListener {

	public enum ScreenOrientation {
		PORTRAIT, LANDSCAPE, REVERSED_PORTRAIT, REVERSED_LANDSCAPE
	}

	public interface OrientationListener {
		void onOrientationChange(ScreenOrientation screenOrientation);
	}

	private final OrientationListener _listener;
	private ScreenOrientation _screenOrientation;

	public OrientationManager(Context context, int rate, OrientationListener listener) {
		super(context, rate);
		_listener = listener;
	}

	/** degrees clockwise from the natural position; a side counts from 45 degrees either way. */
	@Override
	public void onOrientationChanged(int orientation) {
		if (orientation == ORIENTATION_UNKNOWN) {
			return;
		}
		ScreenOrientation next;
		// Values of 45, 135 and 225 belong to the range above them, and 315 counts as PORTRAIT.
		// For example, 90 gives REVERSED_LANDSCAPE and 270 gives LANDSCAPE.
		if (orientation >= 315 || orientation < 45) {
			next = ScreenOrientation.PORTRAIT;
		} else if (orientation < 135) {
			next = ScreenOrientation.REVERSED_LANDSCAPE;
		} else if (orientation < 225) {
			next = ScreenOrientation.REVERSED_PORTRAIT;
		} else {
			next = ScreenOrientation.LANDSCAPE;
		}
		// Only changes are reported. _screenOrientation starts as null, so the first known side is
		// always reported.
		if (next != _screenOrientation) {
			_screenOrientation = next;
			if (_listener != null) {
				_listener.onOrientationChange(next);
			}
		}
	}
}
