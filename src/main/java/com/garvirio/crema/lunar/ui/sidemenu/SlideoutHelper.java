package com.garvirio.crema.lunar.ui.sidemenu;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.quavolio.ebook.fourth.R;

/**
 * Shows a menu screen under the picture SlideoutActivity.prepare took: activate() builds the
 * screen (the menu goes into R.id.slideout_placeholder), open() slides the picture aside and
 * close() slides it back and finishes the menu screen. With reverse the picture slides to the
 * left, so the menu shows on the right.
 */
public class SlideoutHelper {

	/**
	 * Used for both the opening and the closing slide.
	 */
	private static final int DURATION_MS = 300;

	/** Extras of the result a closing menu gives back: the view id and tag that closed it. */
	public static final String EXTRA_VIEW_ID = "slideout_view_id";
	public static final String EXTRA_VIEW_TAG = "slideout_view_tag";

	private final Activity mActivity;
	private final boolean mReverse;
	private ImageView mCover;
	private int mShift;

	public SlideoutHelper(Activity activity, boolean reverse) {
		mActivity = activity;
		mReverse = reverse;
	}

	public void activate() {
		FrameLayout root = new FrameLayout(mActivity);
		FrameLayout placeholder = new FrameLayout(mActivity);
		// Menu screens look the placeholder up by this id and put the menu into it.
		placeholder.setId(R.id.slideout_placeholder);
		root.addView(placeholder, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		mCover = new ImageView(mActivity);
		// FIT_XY stretches the picture over the cover, whose size can differ from the picture by
		// the status bar height.
		mCover.setScaleType(ImageView.ScaleType.FIT_XY);
		// Without an earlier prepare() the cover stays empty, but it still catches taps.
		if (SlideoutActivity.getCoverBitmap() != null) {
			mCover.setImageBitmap(SlideoutActivity.getCoverBitmap());
		}
		// Tapping the part of the picture that is still visible closes the menu.
		mCover.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		});
		// Added after the placeholder so the picture draws on top of the menu until it slides
		// aside.
		root.addView(mCover, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// A width that is not positive, such as -1 before any prepare(), gives no shift, so open()
		// leaves the picture in place.
		mShift = SlideoutActivity.getWidth() > 0 ? SlideoutActivity.getWidth() : 0;
		// Replaces the activity's content; activate() must run before open() or close(), which use
		// mCover.
		mActivity.setContentView(root);
	}

	public void open() {
		// A positive translation moves the picture right and uncovers a menu on the left. With
		// width 400 it ends at x=400, or at x=-400 with reverse.
		mCover.animate().translationX(mReverse ? -mShift : mShift).setDuration(DURATION_MS);
	}

	public void close() {
		mCover.animate().translationX(0).setDuration(DURATION_MS).withEndAction(new Runnable() {
			@Override
			public void run() {
				mActivity.finish();
				// 0, 0 turns off the exit animation, so the slide back is the only motion.
				mActivity.overridePendingTransition(0, 0);
			}
		});
	}

	/** Closes the menu and gives the view that closed it back to the screen that opened it. */
	public void close(int viewId, String tag) {
		Intent data = new Intent();
		data.putExtra(EXTRA_VIEW_ID, viewId);
		data.putExtra(EXTRA_VIEW_TAG, tag);
		// The result is set before the slide starts; finish() only runs in the end action.
		mActivity.setResult(Activity.RESULT_OK, data);
		close();
	}
}
