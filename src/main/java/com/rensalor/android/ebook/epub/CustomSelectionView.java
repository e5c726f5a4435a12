/*
 * Draws a translucent selection highlight and two draggable handle bitmaps over an EpubXhtmlView,
 * acting as its CustomSelectionClient. The view's callbacks drive it: onSelectionStarted arms
 * handle placement, onSelectionUpdated stores the selection rectangles and snaps the handles to
 * its ends when armed, and onSelectionFinished hides everything. While a selection is shown, every
 * touch is consumed. Dragging a handle moves its bitmap and asks the view to reselect between the
 * two caret points, and lifting the finger snaps the handles back and notifies the view. Handles
 * and paint are created only by setCustomHandleResource, so it has to run before any selection is
 * drawn or touched.
 */
package com.rensalor.android.ebook.epub;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CustomSelectionView extends View implements EpubXhtmlView.CustomSelectionClient {

    /**
     * Alignment flags: the low nibble holds the horizontal choice and the high nibble the vertical
     * one, so a handle alignment is built by OR-ing one of each, e.g. RIGHT | BOTTOM = 0x55.
     */
    public static final int CENTER_HOR = 0x01;
    public static final int CENTER_VER = 0x10;
    public static final int LEFT = 0x03;
    public static final int TOP = 0x30;
    public static final int RIGHT = 0x05;
    public static final int BOTTOM = 0x50;

    /**
     * Masks that pull the horizontal or vertical part back out of a combined alignment in
     * SelectionHandle.setTo.
     */
    private static final int HOR_MASK = 0x07;
    private static final int VER_MASK = 0x70;

    private boolean mIsSelecting;
    /**
     * True when the next onSelectionUpdated should move the handles onto the selection ends. It is
     * set at selection start and after a drag, and cleared once the handles are placed, so updates
     * made during a drag leave the dragged handle under the finger.
     */
    private boolean mSetHandle;
    private EpubXhtmlView mView;
    private SelectionInfoImpl mSelInfo;
    private SelectionHandle mLeftHandle;
    private SelectionHandle mRightHandle;
    /**
     * Handle picked by the last press, or null when the gesture did not start on a handle.
     */
    private SelectionHandle mMovingHandle;
    private Paint mRectPaint;
    private boolean mIsScrolling;

    private static final Logger sLogger = LoggerFactory.getLogger(CustomSelectionView.class
            .getSimpleName());

    /**
     * One handle: a bitmap drawn at rect, plus the caret point it marks, kept both as an offset
     * from the rect's corner (caretOffsetX/Y) and as an offset from the last touch point
     * (startOffsetX/Y).
     */
    private class SelectionHandle {
        private int startOffsetX;
        private int startOffsetY;
        private int currX;
        private int currY;
        private int caretOffsetX;
        private int caretOffsetY;
        private boolean isScrolling;
        private Bitmap bmp;
        private Rect rect;
        private int align;

        public SelectionHandle(int handleAlign, Bitmap b) {
            align = handleAlign;
            rect = new Rect(0, 0, b.getWidth(), b.getHeight());
            bmp = b;
        }

        /**
         * Moves the handle so its caret sits at x horizontally and on the middle of the line span
         * y1..y2 vertically. Example: RIGHT | BOTTOM with a 40x60 bitmap, x=200, y1=100, y2=120
         * gives caretOffsetX=40, left=160, caretOffsetY=60+10=70, top=40, so the caret is at (200,
         * 110). An unrecognised horizontal or vertical part keeps the rect's current position on
         * that axis.
         */
        public void setTo(int x, int y1, int y2) {
            int left;
            int top;
            switch (align & HOR_MASK) {
                case LEFT:
                    left = x;
                    caretOffsetX = 0;
                    break;
                case RIGHT:
                    caretOffsetX = rect.width();
                    left = x - caretOffsetX;
                    break;
                case CENTER_HOR:
                    caretOffsetX = (int) (rect.width() / 2.0f);
                    left = x - caretOffsetX;
                    break;
                default:
                    caretOffsetX = 0;
                    left = rect.left;
                    break;
            }

            switch (align & VER_MASK) {
                case TOP:
                    top = y2;
                    caretOffsetY = -(int) ((y2 - y1) / 2.0f);
                    break;
                case BOTTOM:
                    caretOffsetY = rect.height() + (int) ((y2 - y1) / 2.0f);
                    top = y1 - rect.height();
                    break;
                case CENTER_VER:
                    caretOffsetY = (int) (rect.height() / 2.0f);
                    top = (int) ((y1 + y2) / 2.0f) - caretOffsetY;
                    break;
                default:
                    top = rect.top;
                    break;
            }

            rect.offsetTo(left, top);
            // Recomputes the touch offsets against the last touch point so getCaretX/Y return the
            // new caret position (rect corner plus caret offset) right away.
            startOffsetX = rect.left + caretOffsetX - currX;
            startOffsetY = rect.top + caretOffsetY - currY;
        }

        public boolean contains(int x, int y) {
            return rect.contains(x, y);
        }

        /**
         * Stores how far the caret is from the finger at drag start, so the handle keeps that
         * distance while it moves instead of jumping under the touch.
         */
        public void onScrollStart(int x, int y) {
            isScrolling = true;
            startOffsetX = rect.left + caretOffsetX - x;
            startOffsetY = rect.top + caretOffsetY - y;
        }

        public void onScroll(int x, int y) {
            if (shouldDiscard(x, y)) {
                return;
            }
            currX = x;
            currY = y;

            // Places the rect so its caret lands at the touch point plus the start offset.
            int left = startOffsetX + x - caretOffsetX;
            int top = startOffsetY + y - caretOffsetY;
            rect.offsetTo(left, top);
            invalidate();
        }

        /**
         * Returning true would drop a move event before the handle or its recorded touch point
         * change.
         */
        public boolean shouldDiscard(int x, int y) {
            return false;
        }

        public void onScrollEnd(int x, int y) {
            isScrolling = false;
        }

        public int getCaretX() {
            return currX + startOffsetX;
        }

        public int getCaretY() {
            return currY + startOffsetY;
        }

        public void draw(Canvas canvas) {
            canvas.drawBitmap(bmp, rect.left, rect.top, null);
        }

        /**
         * Scales the rect and caret offsets in place; each value is truncated back to an int.
         */
        public void scale(float zoom) {
            rect.left *= zoom;
            rect.top *= zoom;
            rect.right *= zoom;
            rect.bottom *= zoom;
            caretOffsetX *= zoom;
            caretOffsetY *= zoom;
        }
    }

    public CustomSelectionView(Context context) {
        super(context);
        init();
    }

    private void init() {}

    public void setCustomHandleResource(int leftHandleAlign, int leftHandleResId,
            int rightHandleAlign, int rightHandleResId) {
        mLeftHandle = new SelectionHandle(leftHandleAlign, loadBitmap(leftHandleResId));
        mRightHandle = new SelectionHandle(rightHandleAlign, loadBitmap(rightHandleResId));
        mRectPaint = new Paint();
        // The top byte of this ARGB colour is alpha, so the highlight is translucent and the text
        // stays visible underneath.
        mRectPaint.setColor(0x8F85CEFF);
        mRectPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the full size offered by both specs, whatever their mode.
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mIsSelecting) {
            drawRects(canvas);
            mLeftHandle.draw(canvas);
            mRightHandle.draw(canvas);
        }
    }

    /**
     * Merges each run of consecutive rects that intersect the growing union into one rect and
     * draws it, shifted by the content view's position. Example: A and B overlap and C does not,
     * so drawRect becomes A, then A∪B; C fails the test, so A∪B is drawn and drawRect becomes C;
     * the next pass has no rect, so C is drawn and the loop ends. An empty rects array draws
     * nothing.
     */
    private void drawRects(Canvas canvas) {
        int viewLeft = mView.getLeft();
        int viewTop = mView.getTop();
        Rect drawRect = new Rect();
        int idx = 0;
        while (true) {
            Rect currRect = null;
            if (idx < mSelInfo.rects.length) {
                currRect = mSelInfo.rects[idx++];
            } else {
                currRect = null;
            }

            if (drawRect.isEmpty()) { // empty state
                if (currRect != null) {
                    drawRect.set(currRect);
                    continue;
                }
            } else {
                // Starts true so that running out of rects (currRect null) flushes the pending
                // union and then ends the loop.
                boolean intersected = true;
                if (currRect != null) {
                    intersected = Rect.intersects(drawRect, currRect);
                    if (intersected) {
                        drawRect.union(currRect);
                        continue;
                    }
                }
                canvas.drawRect(viewLeft + drawRect.left, viewTop + drawRect.top, viewLeft
                        + drawRect.right, viewTop + drawRect.bottom, mRectPaint);
                if (!intersected) {
                    drawRect.set(currRect);
                    continue;
                }
                drawRect.setEmpty();
                if (idx < mSelInfo.rects.length) {
                    continue;
                }
            }
            break;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent me) {
        boolean consumed = false;
        if (mIsSelecting) {
            switch (me.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mIsScrolling = false;
                    // A press away from both handles cancels the selection; a press on a handle
                    // records it in mMovingHandle.
                    if (!isOnHandle(me)) {
                        clearSelection();
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // The first move of a gesture records the finger-to-caret offset before the
                    // handle is moved.
                    if (!mIsScrolling) {
                        mIsScrolling = true;
                        onScrollStart(me);
                    }
                    onScroll(me);
                    break;
                case MotionEvent.ACTION_UP:
                    if (mIsScrolling) onScrollEnd(me);
                    break;
            }
            // Consumed for every action while selecting, including ones not listed above.
            consumed = true;
        }
        return consumed;
    }

    /**
     * The left handle is tested first, so where both rects cover the point the left one is picked.
     */
    private boolean isOnHandle(MotionEvent me) {
        int x = (int) me.getX();
        int y = (int) me.getY();
        if (mLeftHandle.contains(x, y))
            mMovingHandle = mLeftHandle;
        else if (mRightHandle.contains(x, y))
            mMovingHandle = mRightHandle;
        else
            return false;

        return true;
    }

    private boolean onScrollStart(MotionEvent me) {
        int x = (int) me.getX();
        int y = (int) me.getY();
        if (mMovingHandle != null) {
            mMovingHandle.onScrollStart(x, y);
        }
        return mMovingHandle != null;
    }

    private boolean onScroll(MotionEvent me) {
        int x = (int) me.getX();
        int y = (int) me.getY();
        if (mMovingHandle != null) {
            mMovingHandle.onScroll(x, y);
            // Each move asks the content view to reselect between both carets, not only the moving
            // one.
            reqSelectionSet();
            return true;
        }
        return false;
    }

    /**
     * Converts both caret points into the content view's coordinates by removing its left/top, the
     * reverse of the shift added in drawRects and setHandleToSelection.
     */
    private void reqSelectionSet() {
        int left = mView.getLeft();
        int top = mView.getTop();
        mView.reqUpdateSelection(mLeftHandle.getCaretX() - left, mLeftHandle.getCaretY() - top,
                mRightHandle.getCaretX() - left, mRightHandle.getCaretY() - top);
    }

    private void onScrollEnd(MotionEvent me) {
        if (mMovingHandle != null) {
            int x = (int) me.getX();
            int y = (int) me.getY();
            mMovingHandle.onScrollEnd(x, y);
            // Snaps both handles to the ends of the selection the drag produced, and re-arms
            // mSetHandle so the next update places them again.
            setHandleToSelection();
            mSetHandle = true;
            mView.notifySelectionSet();
        }
        // Cleared even when no handle moved, so the next gesture must begin with a fresh press on
        // a handle.
        mMovingHandle = null;
    }

    private void clearSelection() {
        mView.reqClearSelection();
    }

    @Override
    public void onSelectionStarted(EpubXhtmlView view) {
        mView = view;
        mIsSelecting = true;
        mSetHandle = true;
    }

    @Override
    public void onSelectionUpdated(EpubXhtmlView view, SelectionInfoImpl selInfo) {
        mView = view;
        mIsSelecting = true;
        mSelInfo = selInfo;
        // Handles are placed only when armed; during a drag the updates triggered by
        // reqSelectionSet leave them where the finger put them.
        if (mSetHandle) {
            setHandleToSelection();
            mSetHandle = false;
        }
    }

    @Override
    public void onSelectionFinished(EpubXhtmlView view) {
        // Finish callbacks from any other view are ignored.
        if (mView == view) {
            mIsSelecting = false;
            mView = null;
            mMovingHandle = null;
            invalidate();
        }
    }

    /**
     * Puts the left handle's caret at the left edge of the first rect and the right handle's at
     * the right edge of the last, each centred on its rect's line. Expects mView to be set and
     * mSelInfo to hold at least one rect.
     */
    private void setHandleToSelection() {
        int viewLeft = mView.getLeft();
        int viewTop = mView.getTop();
        Rect leftRect = mSelInfo.rects[0];
        Rect rightRect = mSelInfo.rects[mSelInfo.rects.length - 1];
        mLeftHandle.setTo(leftRect.left + viewLeft, leftRect.top + viewTop, leftRect.bottom
                + viewTop);
        mRightHandle
                .setTo(rightRect.right + viewLeft, rightRect.top + viewTop, rightRect.bottom
                        + viewTop);
        invalidate();
    }

    /**
     * Returns null, after logging, when decoding throws.
     */
    private Bitmap loadBitmap(int resId) {
        Bitmap b = null;
        try {
            b = BitmapFactory.decodeResource(getResources(), resId);
        } catch (Exception e) {
            sLogger.debug("fail to load bitmap. e=" + e);

        }
        return b;
    }

    public boolean isSelecting() {
        return mIsSelecting;
    }

}
