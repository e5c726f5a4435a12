package com.garvirio.crema.lunar.ui.viewer.pdf.fragment;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image button with a fixed cycle of states: each state shows the image of the same index in
 * the list given by setImageList, and a state past the last one wraps around to 0.
 */
public class StateImageView extends ImageView {

	private Drawable[] mImages = new Drawable[0];
	private int mState = 0;

	public StateImageView(Context context) {
		super(context);
	}

	public StateImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StateImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setImageList(int arrayResId) {
		TypedArray array = getResources().obtainTypedArray(arrayResId);
		mImages = new Drawable[array.length()];
		for (int i = 0; i < mImages.length; i++) {
			mImages[i] = array.getDrawable(i);
		}
		array.recycle();
		// The current state is applied to the new list. A state beyond the new list's end falls
		// back to 0.
		setState(mState);
	}

	public void setState(int state) {
		// Any out-of-range state becomes 0, negatives included; for example, 3 with three images
		// gives 0. An empty list keeps 0 and changes no image.
		mState = (mImages.length == 0 || state >= mImages.length || state < 0) ? 0 : state;
		if (mImages.length > 0) {
			setImageDrawable(mImages[mState]);
		}
	}

	public int getState() {
		return mState;
	}
}
