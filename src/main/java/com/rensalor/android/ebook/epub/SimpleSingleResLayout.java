/*
 * Hosts one full-size EpubXhtmlView, loads a local file URL into it as reflowable, centered
 * content, and decides per gesture whether touches stay with the child or are taken by this
 * layout. onInterceptTouchEvent records the active pointer on down. On the first move it either
 * starts tracking, which sends the rest of the gesture to onTouchEvent, or marks the gesture as
 * the child's. Up or cancel, in either method, resets all gesture state through onGestureFinished,
 * so the next down starts fresh.
 */
package com.rensalor.android.ebook.epub;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.rensalor.ebook.epub.model.Rendition;

import java.io.File;

public class SimpleSingleResLayout extends FrameLayout {

	private static final String TAG = SimpleSingleResLayout.class.getSimpleName();
	
	private static final int INVALID_POINTER = -1;
	
	private final int mTouchSlop;
	private final int mMinVelocity;
	private final int mMaxVelocity;
	
	private EpubXhtmlView mXhtmlView;
	
	private VelocityTracker mVelocityTracker;
	private boolean mIsTrackingGesture;
	private float mMotionX;
	private int mActivePointerId = INVALID_POINTER;
	
	/**
	 * Set once a move has been left to the child; later moves of that gesture skip the decision
	 * until up or cancel clears the flag.
	 */
	private boolean mPassGestureToChild; 
	
	public SimpleSingleResLayout(Context context) {
		
		this(context, null /* attrs */);
	}

	public SimpleSingleResLayout(Context context, AttributeSet attrs) {
		
		this(context, attrs, -1 /* defStyle */);
	}

	public SimpleSingleResLayout(Context context, AttributeSet attrs, int defStyle) {

		super(context, attrs, defStyle);

		final ViewConfiguration conf = ViewConfiguration.get(context);
		mTouchSlop = conf.getScaledTouchSlop();
		mMinVelocity = conf.getScaledMinimumFlingVelocity();
		mMaxVelocity = conf.getScaledMaximumFlingVelocity();
		
		addContentView();
	}
	
	private void addContentView() {
		
		mXhtmlView = new EpubXhtmlView(getContext());
		addView(mXhtmlView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		
		boolean intercept = false;
		final int action = ev.getAction();

		// Once tracking, further moves are taken at once without going through the switch.
		if (action == MotionEvent.ACTION_MOVE && mIsTrackingGesture) {
			
			Log.d(TAG, "onInterceptTouchEvent] wierd case. we're already tracing. check gesture logic.");
			return true;
		}

		boolean movedEnough = false;
		switch (action & MotionEvent.ACTION_MASK) {
		
		case MotionEvent.ACTION_DOWN:
			
			Log.d(TAG, "onInterceptTouchEvent] ACTION_DOWN");
			
			mActivePointerId = ev.getPointerId(0);
			mMotionX = ev.getX(mActivePointerId);
			break;

		case MotionEvent.ACTION_MOVE:
			
			if (mActivePointerId == INVALID_POINTER || mPassGestureToChild) {

				break;
			}
			
			// A true result makes this layout take the gesture, and false leaves it to the child.
			// shouldPassToChild returns true, so every qualifying move is taken here.
			if (shouldPassToChild()) {
				
				Log.e(TAG, "intercept.");
				
				movedEnough = true;
				mIsTrackingGesture = true;
			}
			else {
				
				Log.e(TAG, "pass to child.");
				
				mPassGestureToChild = true;
			}
			break;
			
		// No break: cancel falls through to the up case, so it logs twice and also finishes the
		// gesture.
		case MotionEvent.ACTION_CANCEL:
			
			Log.d(TAG, "onInterceptTouchEvent] ACTION_CANCEL");
			
		case MotionEvent.ACTION_UP:
			
			Log.d(TAG, "onInterceptTouchEvent] ACTION_UP");
			onGestureFinished(ev);
			break;
			
		case MotionEvent.ACTION_POINTER_DOWN:
			
			Log.d(TAG, "onInterceptTouchEvent] ACTION_DOWN");
			
			break;
			
		case MotionEvent.ACTION_POINTER_UP:

			Log.d(TAG, "onInterceptTouchEvent] ACTION_UP");
			onSecondaryPointerUp(ev);
			break;

		default:
			break;
		}
		intercept = movedEnough || mIsTrackingGesture;
		
		return intercept;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// The tracker is obtained on first use and kept; after each up or cancel it is cleared for
		// reuse.
		if (mVelocityTracker == null) {
			
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
		
		switch (event.getActionMasked()) {
		
		case MotionEvent.ACTION_DOWN:
			
			Log.d(TAG, "onTouchEvent] ACTION_DOWN] never happen!");
			break;
			
		case MotionEvent.ACTION_UP:
			
			Log.d(TAG, "onTouchEvent] ACTION_UP");

			final VelocityTracker velocityTracker = mVelocityTracker;
			// Units of 1000 give velocity in pixels per second, capped at the system maximum fling
			// speed.
			velocityTracker.computeCurrentVelocity(1000, mMaxVelocity);
			
			final int initialVelocity = (int) velocityTracker.getXVelocity(mActivePointerId);
			Log.d(TAG, "onTouchEvent] x velo=" + initialVelocity);
			
			if ((Math.abs(initialVelocity) > mMinVelocity)) {

			} else {
				
			}
			mVelocityTracker.clear();

			onGestureFinished(event);
			break;

		case MotionEvent.ACTION_POINTER_DOWN:
			
			Log.d(TAG, "onTouchEvent] ACTION_POINTER_DOWN");
			break;

		case MotionEvent.ACTION_POINTER_UP:

			Log.d(TAG, "onTouchEvent] ACTION_POINTER_UP");

			onSecondaryPointerUp(event);
			break;
			
		case MotionEvent.ACTION_CANCEL:
			
			Log.d(TAG, "onTouchEvent] ACTION_CANCEL");
			mVelocityTracker.clear();

			onGestureFinished(event);
			break;
		}
		
		return true;
	}
	
	private void onGestureFinished(MotionEvent ev) {
		
		mActivePointerId = INVALID_POINTER;
		mIsTrackingGesture = false;
		
		mPassGestureToChild = false;
	}

	/**
	 * When the active pointer lifts, another of the first two pointers takes over: lifting index 0
	 * makes index 1 active, and any other index makes index 0 active.
	 */
	private void onSecondaryPointerUp(MotionEvent ev) {
		
		final int pointerIndex = ev.getActionIndex();
		final int pointerId = ev.getPointerId(pointerIndex);
		if (pointerId == mActivePointerId) {

			final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
			mActivePointerId = ev.getPointerId(newPointerIndex);
		}
	}
	
	private boolean shouldPassToChild() {
		
		// TODO 이 곳에서 child view로 gesture를 계속 전달할지 판단한다.
		
		
		return true;
	}
	
	public void loadUrl(String url) {
		
		Log.d(TAG, "loadUrl] " + url);

		mXhtmlView.loadResource(new EpubResItemImpl(url), Rendition.Layout.REFLOWABLE,
				getScreenOrientation(), Rendition.Placement.CENTER, Rendition.Placement.CENTER, null);
	}
	
	private Rendition.Orientation getScreenOrientation() {
		
		// Any orientation other than portrait, including undefined or square, maps to landscape.
		return (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)? Rendition.Orientation.PORTRAIT : Rendition.Orientation.LANDSCAPE;  
	}

	/**
	 * Wraps a single local file as a resource. The href is the file name and the package path is
	 * its parent directory. Id and index are fixed values, and each getRendition call builds a
	 * fresh initial rendition.
	 */
	private class EpubResItemImpl implements EpubResourceItem {

		private File file;
		
		public EpubResItemImpl(String url) {
			
			String path = url.startsWith("file://")? url.substring("file://".length()) : url;
			file = new File(path);
		}
		
		public String getId() {
			
			return "dummy-id";
		}

		public String getHref() {
			
			return file.getName();
		}

		public int getIndex() {
			
			return 0;
		}

		public String getPackagePath() {
			
			return file.getParentFile().getAbsolutePath();
		}

		public Rendition getRendition() {

			return new Rendition().fillWithInitial();
		}
	}
}
