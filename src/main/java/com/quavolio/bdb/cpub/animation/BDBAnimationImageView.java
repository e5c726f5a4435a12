/*
 * Page view that draws the current page bitmap from its BDBBitmapManager and, while a page turn
 * runs, hands drawing to a lazily created slide or curl provider. Callers set the view size with
 * setViewWidth and setViewHeight before starting manual or animated scrolling, and most start
 * calls set the provider up with a direction and that size. onDraw steps the provider once per
 * frame and keeps posting redraws while its mode is automatic. When a forward scroll ends, the
 * bitmap manager shifts its pages and the static page is drawn again.
 */
package com.quavolio.bdb.cpub.animation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.garvirio.crema.module.util.Log;
import com.lanbevia.common.BDBPaintContext;
import com.lanbevia.cpub.controller.BDBBitmapManager;

public class BDBAnimationImageView extends View implements BDBAnimationView {
	private final String TAG = "BUILDBOOK";
	private final String CLASS = BDBAnimationImageView.class.getSimpleName();
	private final boolean D = true;
	private String ViewName = null;
	private BDBAnimationProvider.onAnimationEndListener mListener;

	private final Paint myPaint = new Paint();
	private final BDBBitmapManager mBitmapManager;

	public static enum PageIndex {
		previous, current, next;

		/**
		 * Moves previous to current to next; the ends return null instead of wrapping around.
		 */
		public PageIndex getNext() {
			switch (this) {
			case previous:
				return current;
			case current:
				return next;
			default:
				return null;
			}
		}

		public PageIndex getPrevious() {
			switch (this) {
			case current:
				return previous;
			case next:
				return current;
			default:
				return null;
			}
		}
	}
	
	public static enum AnimationType {
		none,
		curl,
		slide
	}
	
	public BDBAnimationImageView(Context context) {
		super(context);
		mBitmapManager = new BDBBitmapManager(this);
		init();
	}

	public BDBAnimationImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mBitmapManager = new BDBBitmapManager(this);
		init();
	}

	public BDBAnimationImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mBitmapManager = new BDBBitmapManager(this);
		init();
	}

	private void init() {
		setFocusableInTouchMode(true);
		setDrawingCacheEnabled(false);
	}

	public BDBBitmapManager getBitmapManager() {
		return mBitmapManager;
	}
	
	public static enum Direction {
		leftToRight(true),
		rightToLeft(true),
		up(false),
		down(false);

		private Direction(boolean horizontal) {
			IsHorizontal = horizontal;
		}

		public final boolean IsHorizontal;
	}

	private Direction direction;

	public void setDirection(Direction direction) {
		this.direction = direction;
	}

	/**
	 * Width and height are set by the caller, not taken from onSizeChanged, and they feed both the
	 * provider setup and the bitmap manager size.
	 */
	private int mWidth;
	public void setViewWidth(int width) {
		this.mWidth = width;
	}

	public int getViewWidth() {
		return this.mWidth;
	}
	
	public Direction getDirection() {
		return direction;
	}
	/**
	 * Read only when the provider is first created, so changing the type after that has no effect
	 * on the existing provider.
	 */
	private AnimationType mAnimationType = AnimationType.slide;
	
	public void setAnimationType(AnimationType aniType) {
		this.mAnimationType = aniType;
	}
	public AnimationType getAnimationType() {
		return this.mAnimationType;
	}
	
	@Override
	protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		super.onDraw(canvas);
		// With AnimationType.none the provider is null, and the static page is
		// drawn.
		if (getAnimationProvider() != null && getAnimationProvider().inProgress()) {
			onDrawInScrolling(canvas);
		} else {
			onDrawStatic(canvas);
		}
	}
	
	private BDBAnimationProvider mAnimationProvider;
	/**
	 * The provider is built once on first use and kept for the view's life; with none it stays
	 * null, so every later call gets null.
	 */
	private BDBAnimationProvider getAnimationProvider() {
		if( mAnimationProvider == null )
		{
			switch(this.mAnimationType)
			{
			case slide:
				mAnimationProvider = new BDBSlideAnimationProvider( this.mBitmapManager, mListener);
				break;
			case curl:
				mAnimationProvider = new BDBCurlAnimationProvider( this.mBitmapManager, mListener);
				break;
			case none:
				break;
			}
		}
		return mAnimationProvider;
	}

	private void onDrawInScrolling(final Canvas canvas) {
		final BDBAnimationProvider animator = getAnimationProvider();
		// The mode is captured before doStep because a finishing step can change it, and the old
		// mode decides whether pages shift.
		final BDBAnimationProvider.Mode oldMode = animator.getMode();
		animator.doStep();
		if (animator.inProgress()) {
			animator.draw(canvas);
			/**
			 * 애니메이션이 모두 끝나지 않았으면서 Auto 모드일 경우에만 다시 그려준다.
			 */
			if (animator.getMode().Auto) {
				// Each postInvalidate triggers another onDraw, which steps again, forming the
				// animation loop; in a manual mode the next frame instead waits for
				// scrollManuallyTo.
				postInvalidate();
			}
		} else {
			switch (oldMode) {
			case AnimatedScrollingForward:
				final PageIndex index = animator.getPageToScrollTo();
				// A forward scroll to the next page shifts with true, and a forward scroll to any
				// other page shifts with false; backward scrolls leave the pages as they were.
				mBitmapManager.shift(index == PageIndex.next ? true : false);

				onScrollingFinished(0);
				break;
			case AnimatedScrollingBackward:
				onScrollingFinished(1);
				break;
			default:
				break;
			}
			// In the frame where the animation ends, drawing falls back to the static page at
			// once.
			onDrawStatic(canvas);
		}
	}

	public void reset() {
		mBitmapManager.reset();
	}

	public void repaint() {
		postInvalidate();
	}

	public void startManualScrolling(int x, int y, Direction direction) {
		BDBAnimationProvider animator = getAnimationProvider();
		animator.setup(direction, this.getViewWidth(), this.getViewHeight() );
		animator.startManualScrolling(x, y);
		
		Log.i(TAG, ViewName + ", startManualScrolling [" + x + ", " + y + "]" );

	}

	public void scrollManuallyTo(int x, int y) {
		BDBAnimationProvider animator = getAnimationProvider();
		animator.scrollTo(x, y);
		postInvalidate();
	}

	public void startAnimatedScrolling(PageIndex pageToScrollTo, int x, int y, Direction direction, int speed) {
		// Asking to scroll to the current page does nothing.
		if (pageToScrollTo == PageIndex.current) {
			return;
		}

		BDBAnimationProvider animator = getAnimationProvider();
		animator.setup(direction, this.getViewWidth(), this.getViewHeight() );
		animator.startAnimatedScrolling(pageToScrollTo, x, y, speed);
		if (animator.getMode().Auto) {
			postInvalidate();
		}

		Log.i(TAG, ViewName + ", startAnimatedScrolling [" + x + ", " + y + "]" );

	}

	public void startAnimatedScrolling(PageIndex pageToScrollTo, Direction direction, int speed) {
		if (pageToScrollTo == PageIndex.current) {
			return;
		}

		BDBAnimationProvider animator = getAnimationProvider();
		animator.setup(direction, this.getViewWidth(), this.getViewHeight() );
		// Passes no touch position, unlike the overload above.
		animator.startAnimatedScrolling(pageToScrollTo, null, null, speed);
		if (animator.getMode().Auto) {
			postInvalidate();
		}
	}

	/**
	 * This overload skips setup, so it relies on the direction and size set by an earlier start
	 * call.
	 */
	public void startAnimatedScrolling(int x, int y, int speed) {
		BDBAnimationProvider animator = getAnimationProvider();
		animator.startAnimatedScrolling(x, y, speed);
		postInvalidate();

		Log.i(TAG, ViewName + ", startAnimatedScrolling [" + x + ", " + y + "]" );

	}

	public void drawOnBitmap(final Bitmap bitmap, int pageIndex) {
		// The paint context is sized from the view's width and height, not from the bitmap's own
		// size.
		final BDBPaintContext context = new BDBPaintContext(new Canvas(bitmap), getViewWidth(), getViewHeight(), 0);
		paint(context, pageIndex);
	}

	synchronized public void paint(final BDBPaintContext context, int pageIndex) {
	}

	private void onDrawStatic(Canvas canvas) {

		BDBBitmapManager bitmapManager = mBitmapManager;

		try {
			bitmapManager.setSize(this.getViewWidth(), this.getViewHeight() );

			// setSize runs before every static draw so the manager matches the current view size,
			// and only the current page slot is drawn. Any exception is printed, and the frame
			// keeps whatever was drawn so far.
			canvas.drawBitmap(bitmapManager.getBitmap(PageIndex.current.ordinal()), 0, 0, myPaint);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public boolean onTrackballEvent(final MotionEvent event) {
		// Trackball events are always consumed, so none reach a parent view.
		return true;
	}

	private int mPressedX;
	private int mPressedY;

	/**
	 * Only the press position is recorded; up and move events change no state here. Returning true
	 * keeps the rest of the gesture coming to this view.
	 */
	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		final int x = (int) event.getX();
		final int y = (int) event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mPressedX = x;
			mPressedY = y;
			break;
		case MotionEvent.ACTION_UP:
			break;
		case MotionEvent.ACTION_MOVE: {
			final int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			if (Math.abs(mPressedX - x) <= slop && Math.abs(mPressedY - y) <= slop) {
				break;
			}
		}
		}
		return true;
	}

	private int mHeight;

	public void setViewHeight(int mHeight) {
		this.mHeight = mHeight;
	}

	public int getViewHeight() {
		return mHeight;
	}

	private synchronized void onScrollingFinished(int pageIndex) {
		// TODO 컨텐츠의 페이지 넘김이 완료 되었을 때의 처리
	}

	public void setViewName(String viewName) {
		this.ViewName = viewName;
	}
	public String getViewName() {
		return ViewName;
	}
	/**
	 * The listener reaches the provider only when the provider is created, so it must be set
	 * before the first draw or scroll that creates one.
	 */
	public void setAnimationListener(BDBAnimationProvider.onAnimationEndListener listener) {
		this.mListener = listener;
	}
	public BDBAnimationProvider.onAnimationEndListener getAnimationListener() {
		return this.mListener;
	}
	

}
