package com.rensalor.android.ebook.epub;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

/**
 * Page turning layer drawn over the content views. The owner captures the pages as bitmaps and
 * drives a fold line across them: {@link #setDirection} picks the turn from the touch point,
 * {@link #startCurl} hands the pages over, {@link #updateCurling} follows the finger and
 * {@link #finishCurling} or the simulate calls animate the fold to an edge. Left of the fold lies
 * the curling page, right of it the page beneath, and the lifted part of the curling page lies
 * folded back over the fold showing its back side.
 */
public class CurlView extends View {

    public interface CurlViewListener {
        /** A curl began; curlMode is the direction set with setDirection. */
        void onStartCurl(int curlMode);

        /** The fold reached an edge. The last frame stays on screen until makeTransparent. */
        void onCompleteCurl();
    }

    public interface SizeChangedObserver {
        void onSizeChanged(int width, int height);
    }

    public interface TextureSizeProvider {
        /** dims[0] receives the page texture width, dims[1] its height. */
        void getDimensions(int[] dims);
    }

    /** No curl, a curl toward the previous page, a curl toward the next page. */
    public static final int CURL_NONE = 0;
    public static final int CURL_LEFT = 1;
    public static final int CURL_RIGHT = 2;

    private static final int ANIMATION_DURATION = 300;

    private CurlViewListener mListener;
    private SizeChangedObserver mSizeChangedObserver;
    private TextureSizeProvider mTextureSizeProvider;

    private final RectF mMargins = new RectF();
    private final RectF mPageRect = new RectF();
    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint mShadePaint = new Paint();

    private int mViewMode = 1;
    private boolean mKeepDrawing;
    private int mDirection = CURL_NONE;
    private int mDrawnDirection = CURL_NONE;
    private float mFold;
    private Bitmap mLeft, mCurl, mBack, mNext;
    private ValueAnimator mAnimator;

    public CurlView(Context context) {
        super(context);
        mShadePaint.setColor(Color.argb(0x40, 0, 0, 0));
    }

    public void setCurlViewListener(CurlViewListener listener) {
        mListener = listener;
    }

    public void setSizeChangedObserver(SizeChangedObserver observer) {
        mSizeChangedObserver = observer;
    }

    public void setTextureSizeProvider(TextureSizeProvider provider) {
        mTextureSizeProvider = provider;
    }

    /** Margins are fractions of the view size, one per side. */
    public void setMargins(float left, float top, float right, float bottom) {
        mMargins.set(left, top, right, bottom);
        updatePageRect();
        invalidate();
    }

    /** Whether the completed curl stays drawn until makeTransparent (true) or is cleared at once. */
    public void keepDrawing(boolean keepDrawing) {
        mKeepDrawing = keepDrawing;
    }

    /** 1 shows one page, 2 two pages side by side. */
    public void setViewMode(int viewMode) {
        mViewMode = viewMode;
    }

    public void onResume() {
        invalidate();
    }

    public void onPause() {
        if (mAnimator != null && mAnimator.isRunning()) {
            mAnimator.end();
        }
    }

    /** Clears the pages, so the content beneath shows through. */
    public void makeTransparent() {
        mLeft = mCurl = mBack = mNext = null;
        invalidate();
    }

    /**
     * Chooses the turn from the touch point: the left half of the view turns back, the right half
     * forward. Returns the direction, or CURL_NONE while the view has no size or a curl runs.
     */
    public int setDirection(float x, float y) {
        if (getWidth() == 0 || getHeight() == 0 || (mAnimator != null && mAnimator.isRunning())) {
            return CURL_NONE;
        }
        mDirection = x < getWidth() / 2.f ? CURL_LEFT : CURL_RIGHT;
        return mDirection;
    }

    /** One page mode: the page that curls and the page beneath it. */
    public void startCurl(Bitmap curl, Bitmap next) {
        startCurl(null, curl, null, next);
    }

    /** Two page mode: the page that stays, the curling page, its back side, and the page beneath. */
    public void startCurl(Bitmap left, Bitmap curl, Bitmap back, Bitmap next) {
        if (mDirection == CURL_NONE) {
            return;
        }
        mLeft = left;
        mCurl = curl;
        mBack = back;
        mNext = next;
        mDrawnDirection = mDirection;
        mFold = mDirection == CURL_RIGHT ? rangeEnd() : rangeStart();
        if (mListener != null) {
            mListener.onStartCurl(mDirection);
        }
        invalidate();
    }

    public void updateCurling(float x, float y) {
        if (mDirection == CURL_NONE) {
            return;
        }
        mFold = Math.max(rangeStart(), Math.min(rangeEnd(), x));
        invalidate();
    }

    /**
     * Ends a curl at the release point: past the middle of its way the turn completes and its
     * direction is returned, otherwise the page falls back and CURL_NONE is returned.
     */
    public int finishCurling(float x, float y) {
        if (mDirection == CURL_NONE) {
            return CURL_NONE;
        }
        float middle = (rangeStart() + rangeEnd()) / 2.f;
        int result;
        if (mDirection == CURL_RIGHT) {
            result = x < middle ? CURL_RIGHT : CURL_NONE;
            animateFold(result == CURL_RIGHT ? rangeStart() : rangeEnd());
        } else {
            result = x > middle ? CURL_LEFT : CURL_NONE;
            animateFold(result == CURL_LEFT ? rangeEnd() : rangeStart());
        }
        return result;
    }

    public void simulateCurlToLeft() {
        if (mDirection != CURL_NONE) {
            animateFold(rangeStart());
        }
    }

    public void simulateCurlToRight() {
        if (mDirection != CURL_NONE) {
            animateFold(rangeEnd());
        }
    }

    private void animateFold(float target) {
        if (mAnimator != null) {
            mAnimator.removeAllListeners();
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofFloat(mFold, target);
        mAnimator.setDuration(ANIMATION_DURATION);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mFold = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mDirection = CURL_NONE;
                if (!mKeepDrawing) {
                    makeTransparent();
                }
                if (mListener != null) {
                    mListener.onCompleteCurl();
                }
            }
        });
        mAnimator.start();
    }

    /** The fold moves over the whole page, or in two page mode over the half that turns. */
    private float rangeStart() {
        return mViewMode == 2 && mDrawnDirection == CURL_RIGHT ? mPageRect.centerX() : mPageRect.left;
    }

    private float rangeEnd() {
        return mViewMode == 2 && mDrawnDirection == CURL_LEFT ? mPageRect.centerX() : mPageRect.right;
    }

    private void updatePageRect() {
        int w = getWidth(), h = getHeight();
        mPageRect.set(w * mMargins.left, h * mMargins.top, w - w * mMargins.right, h - h * mMargins.bottom);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updatePageRect();
        if (mSizeChangedObserver != null) {
            mSizeChangedObserver.onSizeChanged(w, h);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mCurl == null) {
            return;
        }
        float top = mPageRect.top, bottom = mPageRect.bottom;
        float start = rangeStart(), end = rangeEnd(), width = end - start;
        RectF range = new RectF(start, top, end, bottom);
        if (mViewMode == 2 && mDrawnDirection == CURL_LEFT) {
            // turning back: the left page lifts from the outer edge and folds over to the right
            RectF right = new RectF(end, top, mPageRect.right, bottom);
            drawPage(canvas, mNext, right, right);
            drawPage(canvas, mLeft, range, new RectF(start, top, mFold, bottom));
            drawPage(canvas, mCurl, range, new RectF(mFold, top, end, bottom));
            RectF folded = new RectF(mFold, top, Math.min(mPageRect.right, mFold + (mFold - start)), bottom);
            drawPage(canvas, mBack, new RectF(mFold, top, mFold + width, bottom), folded);
            canvas.drawRect(folded, mShadePaint);
            return;
        }
        if (mViewMode == 2) {
            RectF left = new RectF(mPageRect.left, top, start, bottom);
            drawPage(canvas, mLeft, left, left);
        }
        // the curling page left of the fold, the page beneath right of it, and the lifted part
        // folded back over the fold showing its back side
        drawPage(canvas, mCurl, range, new RectF(start, top, mFold, bottom));
        drawPage(canvas, mNext, range, new RectF(mFold, top, end, bottom));
        float outer = mViewMode == 2 ? mPageRect.left : start;
        RectF folded = new RectF(Math.max(outer, mFold - (end - mFold)), top, mFold, bottom);
        drawPage(canvas, mBack != null ? mBack : mCurl, new RectF(mFold - width, top, mFold, bottom), folded);
        canvas.drawRect(folded, mShadePaint);
    }

    /** Draws the part of the page laid out on pageRect that falls in clip. */
    private void drawPage(Canvas canvas, Bitmap page, RectF pageRect, RectF clip) {
        if (page == null || clip.width() <= 0) {
            return;
        }
        int save = canvas.save();
        canvas.clipRect(clip);
        canvas.drawBitmap(page, new Rect(0, 0, page.getWidth(), page.getHeight()), pageRect, mPaint);
        canvas.restoreToCount(save);
    }
}
