/*
 * Drives a page turn as a small state machine over Mode, and leaves the meaning of directions and
 * pages to subclasses. startManualScrolling records the start point, and scrollTo moves the end
 * point while the mode is ManualScrolling. Either startAnimatedScrolling picks a target point and
 * calls animate. doStep then interpolates the end point from where it was toward the target, and
 * drawInternal renders from the start and end points, using drawSlide or drawCurl. setup must run
 * first so that along() and the default start edge know the direction and page size.
 */
package com.lanbevia.common;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.DisplayMetrics;

/**
 * The page-turn animation behind each package's BDBAnimationProvider (app A's and app B's image
 * books). P is the view's PageIndex enum and D its Direction enum; the package's provider says
 * what they mean.
 * <p>
 * Slot 0 of the bitmaps holds the page that is left, slot 1 the page that comes in. A turn starts
 * with startManualScrolling at the touch point, may follow the finger with scrollTo, and is
 * finished by startAnimatedScrolling, which runs it on to its end (or back to its start when it was
 * moved too little) one doStep per frame. When it ends the end listener is told.
 */
public abstract class BDBAnimationProviderBase<P extends Enum<P>, D extends Enum<D>> {

	/**
	 * Called once, from doStep, when an automatic turn reaches its target. terminate on its own
	 * does not call it.
	 */
	public interface onAnimationEndListener {
		void onAnimated();
	}

	/**
	 * The page bitmaps an animation draws from.
	 */
	public interface PageBitmaps {
		Bitmap getBitmap(int index);

		float getDPI();
	}

	/**
	 * Auto modes move by themselves, one step per drawn frame.
	 */
	public enum Mode {
		/**
		 * startManualScrolling checks Auto so that a touch during a running animation does not
		 * restart the turn.
		 */
		NoScrolling(false), ManualScrolling(false), AnimatedScrollingForward(true), AnimatedScrollingBackward(true);

		public final boolean Auto;

		Mode(boolean auto) {
			Auto = auto;
		}
	}

	/**
	 * Slot indices passed to PageBitmaps.getBitmap.
	 */
	protected static final int OLD_PAGE = 0;
	protected static final int NEW_PAGE = 1;

	protected final PageBitmaps mBitmaps;
	private final onAnimationEndListener mListener;
	/**
	 * Bitmap filtering smooths the page when the fold matrix in drawCurl rotates or mirrors it.
	 */
	protected final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	/**
	 * Fill for the folded-over part in drawCurl. The colour is set in the constructor.
	 */
	private final Paint mBackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private Mode mMode = Mode.NoScrolling;
	private D mDirection;
	protected int mWidth;
	protected int mHeight;

	/** where the turn started */
	protected int mStartX, mStartY;
	/** where the turning edge is now */
	protected int mEndX, mEndY;

	/**
	 * End point at the moment the automatic turn began. doStep interpolates from here toward
	 * mTargetX/Y.
	 */
	private int mFromX, mFromY;
	private int mTargetX, mTargetY;
	/**
	 * Fraction of the automatic turn done, from 0 to 1. mStep is the distance in pixels added in
	 * the next frame, and it grows each frame.
	 */
	private float mProgress;
	private float mStep;
	/**
	 * Null during a manual turn. The animated-scrolling methods set it to the page the view should
	 * show when the turn ends.
	 */
	private P mPageToScrollTo;

	protected BDBAnimationProviderBase(PageBitmaps bitmaps, onAnimationEndListener listener) {
		mBitmaps = bitmaps;
		mListener = listener;
		mBackPaint.setColor(0xB0F4F4F4);
	}

	protected abstract boolean isHorizontal(D direction);

	/**
	 * true when a turn in this direction moves the page toward x = 0 (or y = 0), that is on to the
	 * next page
	 */
	protected abstract boolean isTowardsNext(D direction);

	/**
	 * @param step -1 previous, 0 current, 1 next
	 */
	protected abstract P getPage(int step);

	protected abstract void drawInternal(Canvas canvas);

	public Mode getMode() {
		return mMode;
	}

	public boolean inProgress() {
		return mMode != Mode.NoScrolling;
	}

	public P getPageToScrollTo() {
		return mPageToScrollTo;
	}

	public void terminate() {
		mMode = Mode.NoScrolling;
	}

	public void setup(D direction, int width, int height) {
		mDirection = direction;
		mWidth = width;
		mHeight = height;
	}

	public void startManualScrolling(int x, int y) {
		if (!mMode.Auto) {
			mMode = Mode.ManualScrolling;
			mStartX = mEndX = x;
			mStartY = mEndY = y;
			mPageToScrollTo = null;
		}
	}

	public void scrollTo(int x, int y) {
		if (mMode == Mode.ManualScrolling) {
			mEndX = x;
			mEndY = y;
		}
	}

	/**
	 * Finishes a manual turn toward (x, y). A turn that covers a quarter of the page or more goes
	 * on to the other page; a shorter one goes back.
	 */
	public void startAnimatedScrolling(int x, int y, int speed) {
		if (mMode != Mode.ManualScrolling) {
			return;
		}
		int moved = along(x - mStartX, y - mStartY);
		// Forward needs at least a quarter of the page. On an 800-pixel-wide horizontal page, a
		// move of -250 gives 1000 ≥ 800, so the turn goes forward; a move of -150 gives 600 < 800,
		// so it goes back. Negative movement goes toward 0, which means the next page.
		boolean forward = moved != 0 && Math.abs(moved) * 4 >= along(mWidth, mHeight);
		if (forward) {
			mPageToScrollTo = getPage(moved < 0 ? 1 : -1);
			// The target lies one full page size from the start point, so the old page leaves
			// entirely. The cross coordinate follows the finger's final position.
			int travel = moved < 0 ? -along(mWidth, mHeight) : along(mWidth, mHeight);
			if (horizontal()) {
				animate(Mode.AnimatedScrollingForward, mStartX + travel, y, speed);
			} else {
				animate(Mode.AnimatedScrollingForward, x, mStartY + travel, speed);
			}
		} else {
			mPageToScrollTo = getPage(0);
			animate(Mode.AnimatedScrollingBackward, mStartX, mStartY, speed);
		}
	}

	/**
	 * Turns to the given page from (x, y), or from the edge the set-up direction starts at.
	 */
	public void startAnimatedScrolling(P pageToScrollTo, Integer x, Integer y, int speed) {
		// Ignored while an automatic turn is already running, or before setup has given a
		// direction.
		if (mMode.Auto || mDirection == null) {
			return;
		}
		boolean towardsNext = isTowardsNext(mDirection);
		// With no start point, a turn toward the next page starts at the far edge (width or
		// height) and travels a full size back to 0; otherwise it starts at 0 and travels to the
		// far edge.
		int fromX = x != null ? x : (towardsNext ? mWidth : 0);
		int fromY = y != null ? y : (towardsNext ? mHeight : 0);
		mStartX = mEndX = fromX;
		mStartY = mEndY = fromY;
		int size = along(mWidth, mHeight);
		int travel = towardsNext ? -size : size;
		mPageToScrollTo = pageToScrollTo;
		if (isHorizontal(mDirection)) {
			animate(Mode.AnimatedScrollingForward, fromX + travel, fromY, speed);
		} else {
			animate(Mode.AnimatedScrollingForward, fromX, fromY + travel, speed);
		}
	}

	private void animate(Mode mode, int targetX, int targetY, int speed) {
		mMode = mode;
		// Starting from the current end point lets an animation continue smoothly from wherever
		// the finger left the page.
		mFromX = mEndX;
		mFromY = mEndY;
		mTargetX = targetX;
		mTargetY = targetY;
		mProgress = 0;
		float dpi = mBitmaps.getDPI() > 0 ? mBitmaps.getDPI() : DisplayMetrics.DENSITY_DEFAULT;
		// The first step scales with density against DENSITY_DEFAULT (160). Speed 2 at 320 dpi
		// gives 2 × 3 × 320 / 160 = 12 pixels. A speed below 1 counts as 1.
		mStep = Math.max(1, speed) * 3 * dpi / DisplayMetrics.DENSITY_DEFAULT;
	}

	/**
	 * Moves an automatic turn one frame on, a little faster each frame. At its end the turn stops
	 * and the end listener is told.
	 */
	public void doStep() {
		if (!mMode.Auto) {
			return;
		}
		int distance = Math.abs(along(mTargetX - mFromX, mTargetY - mFromY));
		// With a distance of 800 and a first step of 12, progress goes 0.015, then 0.0375 (step
		// 18), and so on, because each step is 1.5 times the last. A zero distance finishes in one
		// frame.
		mProgress = distance == 0 ? 1 : Math.min(1, mProgress + mStep / distance);
		mStep *= 1.5f;
		mEndX = mFromX + Math.round((mTargetX - mFromX) * mProgress);
		mEndY = mFromY + Math.round((mTargetY - mFromY) * mProgress);
		if (mProgress >= 1) {
			// The mode is reset before the listener runs, so the listener sees inProgress() false
			// and may start a new turn.
			terminate();
			if (mListener != null) {
				mListener.onAnimated();
			}
		}
	}

	public void draw(Canvas canvas) {
		drawInternal(canvas);
	}

	private boolean horizontal() {
		// A null direction counts as horizontal, so along() still works before setup.
		return mDirection == null || isHorizontal(mDirection);
	}

	/** the part of (dx, dy) along the direction of the turn */
	private int along(int dx, int dy) {
		return horizontal() ? dx : dy;
	}

	/**
	 * Both pages move together: the old page by the distance turned, the new one beside it.
	 */
	protected void drawSlide(Canvas canvas) {
		Bitmap oldPage = mBitmaps.getBitmap(OLD_PAGE);
		Bitmap newPage = mBitmaps.getBitmap(NEW_PAGE);
		int shift = along(mEndX - mStartX, mEndY - mStartY);
		int size = along(mWidth, mHeight);
		// The new page sits one page size beyond the old page's shifted edge. With width 800, a
		// shift of -200 puts it at 600 (to the right), and a shift of 200 puts it at -600 (to the
		// left).
		int newShift = shift < 0 ? shift + size : shift - size;
		if (horizontal()) {
			canvas.drawBitmap(oldPage, shift, 0, mPaint);
			canvas.drawBitmap(newPage, newShift, 0, mPaint);
		} else {
			canvas.drawBitmap(oldPage, 0, shift, mPaint);
			canvas.drawBitmap(newPage, 0, newShift, mPaint);
		}
	}

	/**
	 * The corner of the old page nearest the start is lifted and folded over: it travels twice the
	 * distance turned, rising a little on the way. The page is folded along the line halfway
	 * between the corner's place and where it is now; beyond the fold the new page shows, and the
	 * folded part lies on the old page as its pale back.
	 */
	protected void drawCurl(Canvas canvas) {
		Bitmap oldPage = mBitmaps.getBitmap(OLD_PAGE);
		Bitmap newPage = mBitmaps.getBitmap(NEW_PAGE);
		// The lifted corner is the page corner in the same half as the start point. A start in the
		// left half uses x = 0.
		float cornerX = mStartX * 2 <= mWidth ? 0 : mWidth;
		float cornerY = mStartY * 2 <= mHeight ? 0 : mHeight;
		int size = Math.max(1, along(mWidth, mHeight));
		float turned = along(mEndX - mStartX, mEndY - mStartY);
		// The lift follows a sine of the fraction turned: it is 0 at the start and after a full
		// page, and at most one sixth of the page's cross size at the halfway point.
		float lift = (float) Math.sin(Math.PI * Math.min(1, Math.abs(turned) / size)) * along(mHeight, mWidth) / 6;
		float x, y;
		if (horizontal()) {
			// The corner moves twice the distance turned, so the fold line, halfway between the
			// corner's place and its new position, stays under the finger.
			x = cornerX + 2 * turned;
			y = cornerY + (mEndY - mStartY) + (cornerY == 0 ? lift : -lift);
		} else {
			x = cornerX + (mEndX - mStartX) + (cornerX == 0 ? lift : -lift);
			y = cornerY + 2 * turned;
		}
		float nx = cornerX - x;
		float ny = cornerY - y;
		float length = (float) Math.hypot(nx, ny);
		// A corner that has moved less than a pixel leaves no fold to draw, so only the old page
		// is shown.
		if (length < 1) {
			canvas.drawBitmap(oldPage, 0, 0, mPaint);
			return;
		}
		// (nx, ny) becomes the unit normal pointing from the moved corner back to its place. (mx,
		// my) lies on the fold line.
		nx /= length;
		ny /= length;
		float mx = (cornerX + x) / 2;
		float my = (cornerY + y) / 2;

		canvas.drawBitmap(newPage, 0, 0, mPaint);

		canvas.save();
		// The -n side holds the part of the old page that is not folded.
		canvas.clipPath(pageSide(mx, my, -nx, -ny));
		canvas.drawBitmap(oldPage, 0, 0, mPaint);
		canvas.restore();

		// reflection across the fold line
		float d = mx * nx + my * ny;
		Matrix fold = new Matrix();
		fold.setValues(new float[] {
				1 - 2 * nx * nx, -2 * nx * ny, 2 * d * nx,
				-2 * nx * ny, 1 - 2 * ny * ny, 2 * d * ny,
				0, 0, 1 });
		Path back = pageSide(mx, my, nx, ny);
		// The corner side of the page, mirrored across the fold, is where the folded paper lies.
		// The clip keeps the mirrored bitmap inside that region, and the pale fill then covers it.
		back.transform(fold);
		canvas.save();
		canvas.clipPath(back);
		canvas.concat(fold);
		canvas.drawBitmap(oldPage, 0, 0, mPaint);
		canvas.restore();
		canvas.drawPath(back, mBackPaint);
	}

	/**
	 * The part of the page on the side of the line through (mx, my) that the normal (nx, ny)
	 * points to.
	 */
	private Path pageSide(float mx, float my, float nx, float ny) {
		// Clips the page rectangle to a half-plane. It walks the four corners in order, keeps each
		// corner with a non-negative signed distance, and inserts the crossing point wherever
		// consecutive corners fall on different sides.
		float[] xs = { 0, mWidth, mWidth, 0 };
		float[] ys = { 0, 0, mHeight, mHeight };
		Path path = new Path();
		boolean first = true;
		for (int i = 0; i < 4; i++) {
			int j = (i + 1) % 4;
			float di = (xs[i] - mx) * nx + (ys[i] - my) * ny;
			float dj = (xs[j] - mx) * nx + (ys[j] - my) * ny;
			if (di >= 0) {
				if (first) {
					path.moveTo(xs[i], ys[i]);
				} else {
					path.lineTo(xs[i], ys[i]);
				}
				first = false;
			}
			if ((di >= 0) != (dj >= 0)) {
				// Linear interpolation to where the signed distance is zero. di = 30 and dj = -10
				// give t = 0.75, three quarters of the way along the edge.
				float t = di / (di - dj);
				float px = xs[i] + t * (xs[j] - xs[i]);
				float py = ys[i] + t * (ys[j] - ys[i]);
				if (first) {
					path.moveTo(px, py);
				} else {
					path.lineTo(px, py);
				}
				first = false;
			}
		}
		path.close();
		return path;
	}
}
