/*
 * A page view that shows the resting page and runs page-turn animations. Each onDraw either
 * advances the active provider (curl or twocurl) and draws its frame, or draws the page in bitmap
 * slot 1. While the provider's mode is automatic, onDraw posts another invalidate, which keeps the
 * frames coming. The bitmap manager gets its pages by calling back into drawOnBitmap and paint.
 * The page size comes only from setViewWidth and setViewHeight, not from layout, so both must be
 * set before the first draw.
 */
package com.lanbevia.runaengine.animation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class BDBAnimationView extends View implements BDBIAnimationView {
	/**
	 * Only curl and twocurl build a provider; with none or slide, a turn ends at once through
	 * endWithoutAnimation.
	 */
	public enum AnimationType {
		none, curl, twocurl, slide
	}

	public enum Direction {
		leftToRight(true), rightToLeft(true), up(false), down(false);

		public final boolean IsHorizontal;

		private Direction(boolean isHorizontal) {
			IsHorizontal = isHorizontal;
		}
	}

	public enum PageIndex {
		previous, current, next;

		/**
		 * Pages form a window of three, so stepping past either end gives null: next has no next,
		 * and previous has no previous.
		 */
		public final PageIndex getNext() {
			switch (this) {
			case previous:
				return current;
			case current:
				return next;
			default:
				return null;
			}
		}

		public final PageIndex getPrevious() {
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

	private String viewName = null;
	
	private final Paint paint = new Paint();
	/**
	 * Null until built by getOrCreateProvider or setAnimationType; setAnimationType is the only
	 * place that replaces it.
	 */
	private BDBAnimationProvider provider;

	private int touchDownX;
	private int touchDownY;

	private BDBAnimationView.AnimationType animationType;
	private BDBAnimationProvider.onAnimationEndListener animationListener;
	
	private Direction direction;

	/**
	 * Built with this view so the manager can call back drawOnBitmap to fill each slot.
	 */
	private final BDBBitmapManager bitmapManager = new BDBBitmapManager(this);
	
	private int viewWidth;
	private int viewHeight;

	public BDBAnimationView(Context context) {
		super(context);

		initView();
	}

	public BDBAnimationView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initView();
	}

	public BDBAnimationView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		initView();
	}

	private void initView() {
		setFocusableInTouchMode(true);
		setDrawingCacheEnabled(false);
	}

	/**
	 * Updates the bitmap size, then draws slot 1 at the origin; any exception, such as bitmap
	 * creation failing while the size is still zero, just leaves the frame unpainted.
	 */
	private void drawPage(Canvas canvas) {
		try {
			bitmapManager.setSize(getViewWidth(), getViewHeight());
			canvas.drawBitmap(bitmapManager.getBitmap(1), 0, 0, paint);
		} catch (Exception e) {
			// Drawing errors are ignored.
		}
	}

	/**
	 * Returns null while animationType is unset, none or slide. Once built, the provider is reused
	 * even if animationType changes later.
	 */
	private BDBAnimationProvider getOrCreateProvider() {
		if (provider == null && animationType != null) {
			switch (animationType) {
			case curl:
				provider = new BDBCurlAnimationProvider(bitmapManager,
						animationListener);
				break;
			case twocurl:
				provider = new BDBTwoCurlAnimationProvider(bitmapManager,
						animationListener);
				break;
			default:
				break;
			}
		}

		return provider;
	}

	private synchronized void finishScrolling() {
	}

	/**
	 * With no provider (none or slide) a turn has no animation: it ends at once on the page in
	 * slot 1.
	 */
	private void endWithoutAnimation() {
		postInvalidate();
		if (animationListener != null) {
			animationListener.onAnimated();
		}
	}

	/**
	 * Wraps the bitmap in a Canvas so that paint draws straight into its pixels at the view's
	 * size; null or recycled bitmaps are skipped.
	 */
	public void drawOnBitmap(Bitmap bitmap, int index) {
		if (bitmap != null && !bitmap.isRecycled()) {
			Canvas c = new Canvas(bitmap);
			paint(new BDBPaintContext(c, getViewWidth(), getViewHeight(), 0), index);
		}
	}

	public BDBAnimationProvider.onAnimationEndListener getAnimationListener() {
		return animationListener;
	}

	public AnimationType getAnimationType() {
		return animationType;
	}

	public BDBBitmapManager getBitmapManager() {
		return bitmapManager;
	}

	public Direction getDirection() {
		return direction;
	}

	public int getViewHeight() {
		return viewHeight;
	}
	
	public String getViewName() {
		return viewName;
	}

	public int getViewWidth() {
		return viewWidth;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (getOrCreateProvider() != null && getOrCreateProvider().inProgress()) {
			BDBAnimationProvider p = getOrCreateProvider();
			// The mode is read before doStep, so the switch below sees the mode the turn ran in
			// even if the step ends it.
			BDBAnimationProvider.Mode mode = p.getMode();

			// While the turn is still running, the frame is drawn; once it has ended, the switch
			// and drawPage below show the resting page.
			p.doStep();
			if (p.inProgress()) {
				p.draw(canvas);

				if (p.getMode().Auto) {
					postInvalidate();
				}
			}
			else {
				switch (mode) {
				case AnimatedScrollingForward:
					PageIndex index = p.getPageToScrollTo();
					// Shifts forward only when the target is the next page. The fall-through is
					// deliberate, so finishScrolling runs after both forward and backward turns.
					bitmapManager.shift(index == PageIndex.next);
				case AnimatedScrollingBackward:
					finishScrolling();
					break;
				default:
					break;
				}

				drawPage(canvas);
			}
		}
		else {
			drawPage(canvas);
		}
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();

		// The down point is stored so that later moves can be measured against the system touch
		// slop.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchDownX = x;
			touchDownY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			final ViewConfiguration configuration = ViewConfiguration
					.get(getContext());
			final int touchSlop = configuration.getScaledTouchSlop();
			if (Math.abs(touchDownX - x) > touchSlop
					|| Math.abs(touchDownY - y) > touchSlop) {
				// Movement beyond the touch slop is currently ignored.
			}
			break;
		default:
			break;
		}

		// Returning true claims the whole gesture, so this view keeps getting the move and up
		// events.
		return true;
	}

	@Override
	public boolean onTrackballEvent(MotionEvent event) {
		return true;
	}

	public synchronized void paint(BDBPaintContext paintContext, int index) {		
		
	}

	@Override
	public void repaint() {
		postInvalidate();
	}

	@Override
	public void reset() {
		// This may build a provider only to terminate it. The bitmap manager then recycles and
		// clears all three cached pages.
		BDBAnimationProvider p = getOrCreateProvider();

		if (p != null) {
			p.terminate();
		}

		bitmapManager.reset();
	}

	@Override
	public void scrollManuallyTo(int x, int y) {
		BDBAnimationProvider p = getOrCreateProvider();
		if (p != null) {
			p.scrollTo(x, y);
		}
		// Invalidates even without a provider, so the page is redrawn anyway.
		postInvalidate();
	}

	public void setAnimationListener(
			BDBAnimationProvider.onAnimationEndListener animationListener) {
		// A provider keeps the listener it was given when built, so a listener set after the
		// provider exists does not reach it.
		this.animationListener = animationListener;
	}

	public void setAnimationType(AnimationType animationType) {
		this.animationType = animationType;

		if (provider == null) {
			switch (animationType) {
			case curl:
				provider = new BDBCurlAnimationProvider(bitmapManager,
						animationListener);
				break;
			case twocurl:
				provider = new BDBTwoCurlAnimationProvider(bitmapManager,
						animationListener);
				break;
			default:
				break;
			}
		} else {
			// The old provider is stopped before being dropped, so changing the type mid-turn ends
			// that turn.
			provider.terminate();
			provider = null;

			switch (animationType) {
			case curl:
				provider = new BDBCurlAnimationProvider(bitmapManager,
						animationListener);
				break;
			case twocurl:
				provider = new BDBTwoCurlAnimationProvider(bitmapManager,
						animationListener);
				break;
			default:
				break;
			}
		}
	}

	public void setDirection(Direction direction) {
		this.direction = direction;
	}

	public void setViewHeight(int viewHeight) {
		this.viewHeight = viewHeight;
	}
	
	public void setViewName(String viewName) {
		this.viewName = viewName;
	}

	public void setViewWidth(int viewWidth) {
		this.viewWidth = viewWidth;
	}

	@Override
	public void startAnimatedScrolling(int x, int y, int speed) {
		BDBAnimationProvider p = getOrCreateProvider();
		if (p == null) {
			endWithoutAnimation();
			return;
		}
		p.startAnimatedScrolling(x, y, speed);
		postInvalidate();
	}

	@Override
	public void startAnimatedScrolling(PageIndex index, int x, int y,
			Direction direction, int speed) {
		// A turn to the current page is no turn, so it is ignored with no callback.
		if (index == PageIndex.current) {
			return;
		}

		BDBAnimationProvider p = getOrCreateProvider();
		if (p == null) {
			endWithoutAnimation();
			return;
		}
		// Setup runs before every start, so the provider always uses the current direction and
		// view size.
		p.setup(direction, getViewWidth(), getViewHeight());
		p.startAnimatedScrolling(index, x, y, speed);

		// Only automatic modes start the frame loop here; other modes are redrawn by later calls
		// such as scrollManuallyTo.
		if (p.getMode().Auto) {
			postInvalidate();
		}
	}

	@Override
	public void startAnimatedScrolling(PageIndex index, Direction direction,
			int speed) {
		if (index == PageIndex.current) {
			return;
		}

		BDBAnimationProvider p = getOrCreateProvider();
		if (p == null) {
			endWithoutAnimation();
			return;
		}
		p.setup(direction, getViewWidth(), getViewHeight());
		p.startAnimatedScrolling(index, null, null, speed);

		if (p.getMode().Auto) {
			postInvalidate();
		}
	}

	@Override
	public void startManualScrolling(int x, int y, Direction direction) {
		BDBAnimationProvider p = getOrCreateProvider();
		// Unlike the animated starts, manual scrolling without a provider fires no end callback.
		if (p == null) {
			return;
		}
		p.setup(direction, getViewWidth(), getViewHeight());
		p.startManualScrolling(x, y);
	}

}
