package udk.androidcustom.andorid.view;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

/**
 * Turns raw MotionEvents into taps, confirmed single taps, double taps, long presses, scrolls and
 * flings. Delayed callbacks are Handler messages, so they run on that handler's looper thread.
 */
public class GestureDetector {
    private static final int LONGPRESS_TIMEOUT = ViewConfiguration.getLongPressTimeout();
    private static final int TAP_TIMEOUT = ViewConfiguration.getTapTimeout();

    private static final int DOUBLE_TAP_TIMEOUT = ViewConfiguration
            .getDoubleTapTimeout();

    /**
     * Codes for delayed messages. TAP confirms a single tap once no second tap arrived within the
     * double-tap timeout.
     */
    private static final int SHOW_PRESS = 1;
    private static final int LONG_PRESS = 2;
    private static final int TAP = 3;

    private final Handler handler;
    private final OnGestureListener gestureListener;
    private OnDoubleTapListener doubleTapListener;

    private boolean stillDown;
    private boolean longpressEnabled;
    private boolean longPressFired;

    private boolean inDoubleTap;

    private boolean tapPending;
    private boolean doubleTapCandidate;

    private boolean scrolled;

    private float downX;
    private float downY;
    private MotionEvent currentDownEvent;
    private MotionEvent previousUpEvent;
    private VelocityTracker velocityTracker;

    /**
     * Slops are kept squared so distance checks can compare squared lengths without a square root.
     */
    private int touchSlopSquare;
    private int doubleTapSlopSquare;
    /**
     * Once the first touch moves more than 20 px (400 squared) from its down point, it can no
     * longer start a double tap.
     */
    private int doubleTapMoveSlopSquare = 20 * 20;
    private int minFlingVelocity;
    private int maxFlingVelocity;

    private boolean multiTouchEnabled;

    /**
     * Runs on the looper of the supplied handler, or else on the looper of the thread that built
     * the detector.
     */
    private class EventHandler extends Handler {
        GestureDetector detector;

        EventHandler() {
            detector = GestureDetector.this;
        }

        EventHandler(final Handler handler) {
            super(handler.getLooper());

            detector = GestureDetector.this;
        }

        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case TAP:
                    // The single tap is confirmed only if the finger is already up. If it is still
                    // down, no callback fires.
                    if ((detector.doubleTapListener != null) && !detector.stillDown) {
                        detector.doubleTapListener.onSingleTapConfirmed(detector.currentDownEvent);
                    }

                    break;
                case SHOW_PRESS:
                    detector.gestureListener.onShowPress(detector.currentDownEvent);

                    break;
                case LONG_PRESS:
                    // A long press cancels the pending single-tap confirmation.
                    detector.handler.removeMessages(TAP);

                    detector.longPressFired = true;

                    detector.gestureListener.onLongPress(detector.currentDownEvent);

                    break;
                default:
                    // Only the three codes above are ever posted.
                    throw new RuntimeException("Unknown message "
                            + msg);
            }
        }

    }

    /**
     * Creates a GestureDetector with the supplied listener. You may only use
     * this constructor from a {@link android.os.Looper Looper} thread.
     * @param context the application's context
     * @throws NullPointerException if {@code listener} is null.
     * @param listener the listener invoked for all the callbacks, this must not
     *        be null.
     */
    public GestureDetector(final Context context, final OnGestureListener listener) {
        this(context, listener, null);
    }

    /**
     * Creates a GestureDetector with the supplied listener. You may only use
     * this constructor from a {@link android.os.Looper Looper} thread.
     * @param context the application's context
     * @throws NullPointerException if {@code listener} is null.
     * @param listener the listener invoked for all the callbacks, this must not
     *        be null.
     * @param handler the handler to use. Only used for handling delayed
     *        processing of messages in subsequent calls to onTouchEvent.
     */
    public GestureDetector(final Context context,
                            final OnGestureListener listener, final Handler handler) {
        // Multi-touch handling is enabled when the app targets FROYO or later, and disabled when
        // the context is null.
        this(context, listener, handler, ((context != null)
                && (context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.FROYO)));
    }

    /**
     * Creates a GestureDetector with the supplied listener. You may only use
     * this constructor from a {@link android.os.Looper Looper} thread.
     * @param context the application's context
     * @throws NullPointerException if {@code listener} is null.
     * @param gestureListener the listener invoked for all the callbacks, this
     *        must not be null.
     * @param handler the handler to use. Only used for handling delayed
     *        processing of messages in subsequent calls to onTouchEvent.
     * @param enableMultiTouch if true, a second pointer going down cancels the
     *        pending taps and move events with several pointers are ignored.
     */
    public GestureDetector(final Context context,
                            final OnGestureListener gestureListener, final Handler handler,
                            final boolean enableMultiTouch) {
        if (handler != null) {
            this.handler = new EventHandler(handler);
        } else {
            this.handler = new EventHandler();
        }

        this.gestureListener = gestureListener;

        // A listener that also implements OnDoubleTapListener is registered for double taps
        // automatically.
        if (gestureListener instanceof OnDoubleTapListener) {
            setOnDoubleTapListener((OnDoubleTapListener) gestureListener);
        }

        // A null listener still reaches this throw, because the instanceof test above is false for
        // null.
        if (this.gestureListener == null) {
            throw new NullPointerException("OnGestureListener must not be null");
        }

        longpressEnabled = true;
        multiTouchEnabled = enableMultiTouch;

        init(context);
    }

    private void init(final Context context) {
        final int touchSlop;
        final int doubleTapSlop;

        if (context == null) {
            touchSlop = ViewConfiguration.getTouchSlop();
            doubleTapSlop = touchSlop;

            this.minFlingVelocity = ViewConfiguration.getMinimumFlingVelocity();
            this.maxFlingVelocity = ViewConfiguration.getMaximumFlingVelocity();
        } else {
            final ViewConfiguration configuration = ViewConfiguration.get(context);

            touchSlop = configuration.getScaledTouchSlop();
            doubleTapSlop = configuration.getScaledDoubleTapSlop();

            this.minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
            this.maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        }
        this.touchSlopSquare = (touchSlop * touchSlop);
        this.doubleTapSlopSquare = (doubleTapSlop * doubleTapSlop);
    }

    /**
     * Returns true if long press detection is enabled.
     * @return true if long press detection is enabled.
     */
    public boolean isLongpressEnabled() {
        return longpressEnabled;
    }

    /**
     * Analyzes the given motion event and, if applicable, triggers the
     * appropriate callbacks on the supplied listeners.
     * @return true if the event was handled either by the GestureDetector.OnGestureListener
     *         or by the GestureDetector.OnDoubleTapListener.
     * @param ev The motion event.
     */
    public boolean onTouchEvent(final MotionEvent ev) {
        final int action = ev.getAction();
        final float y = ev.getY();
        final float x = ev.getX();

        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }

        velocityTracker.addMovement(ev);

        boolean handled = false;

        // ACTION_MASK strips the pointer index that getAction carries for pointer events.
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_POINTER_DOWN:
                if (multiTouchEnabled) {
                    // Cancel long press and taps
                    cancel();
                }

                break;
            case MotionEvent.ACTION_POINTER_UP:
                // With two pointers before this up, one remains. The scroll origin moves to the
                // remaining finger, and the tracker is reset so its jump in position is not read
                // as a fling.
                if (multiTouchEnabled && (ev.getPointerCount() == 2)) {
                    // Start tracking the remaining pointer
                    final int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                    final int newPointerIndex = (pointerIndex != 0 ? 0 : 1);
                    downX = ev.getX(newPointerIndex);
                    downY = ev.getY(newPointerIndex);

                    // Ignore deltas that will occur in next move event
                    velocityTracker.recycle();
                    velocityTracker = VelocityTracker.obtain();
                }

                break;
            case MotionEvent.ACTION_DOWN:

                if (doubleTapListener != null) {
                    // A pending TAP means this down came within DOUBLE_TAP_TIMEOUT of the previous
                    // down, so it may be a second tap.
                    final boolean hadTapMessage = handler.hasMessages(TAP);

                    if (hadTapMessage) {
                        handler.removeMessages(TAP);
                    }

                    if ((currentDownEvent != null) && (previousUpEvent != null) && hadTapMessage) {
                        // This is a second tap
                        boolean isDoubleTap = false;

                        // The gap is measured from the previous up to this down.
                        final long deltaTime = ev.getEventTime() - previousUpEvent.getEventTime();

                        if (doubleTapCandidate && (deltaTime <= DOUBLE_TAP_TIMEOUT)) {
                            final int deltaX = (int) currentDownEvent.getX()
                                    - (int) ev.getX();

                            final int deltaY = (int) currentDownEvent.getY()
                                    - (int) ev.getY();

                            // For example, deltas of 3 and 4 give 25, which is compared against
                            // the squared double-tap slop.
                            final int deltaMoveSquare = (deltaX * deltaX) + (deltaY * deltaY);

                            isDoubleTap = (deltaMoveSquare < doubleTapSlopSquare);
                        }

                        if (isDoubleTap) {
                            // This is a candidate for a double-tap
                            inDoubleTap = true;

                            handled |= doubleTapListener.onDoubleTap(currentDownEvent);

                            handled |= doubleTapListener.onDoubleTapEvent(ev);
                        } else {
                            // A rejected second tap is treated as a new first tap.
                            handler.sendEmptyMessageDelayed(TAP, DOUBLE_TAP_TIMEOUT);
                        }
                    } else {
                        // This is the first tap
                        handler.sendEmptyMessageDelayed(TAP, DOUBLE_TAP_TIMEOUT);
                    }
                }

                downX = x;
                downY = y;

                // currentDownEvent is an owned copy from obtain, so the old one is recycled before
                // it is replaced.
                if (currentDownEvent != null) {
                    currentDownEvent.recycle();
                }

                currentDownEvent = MotionEvent.obtain(ev);
                tapPending = true;
                doubleTapCandidate = true;
                stillDown = true;
                longPressFired = false;

                if (longpressEnabled) {
                    handler.removeMessages(LONG_PRESS);
                    // Times are absolute uptimes based on the down time. The long press fires
                    // TAP_TIMEOUT + LONGPRESS_TIMEOUT after the down, and SHOW_PRESS fires after
                    // TAP_TIMEOUT.
                    handler.sendEmptyMessageAtTime(LONG_PRESS, currentDownEvent.getDownTime()
                            + TAP_TIMEOUT + LONGPRESS_TIMEOUT);
                }

                handler.sendEmptyMessageAtTime(SHOW_PRESS, currentDownEvent.getDownTime()
                            + TAP_TIMEOUT);

                handled |= gestureListener.onDown(ev);

                break;
            case MotionEvent.ACTION_MOVE:

                // After a long press fires, moves are ignored until the up.
                if (longPressFired) {
                    break;
                }

                if (multiTouchEnabled && (ev.getPointerCount() > 1)) {
                    // Ignore move events with multiple pointers
                    break;
                }

                // Distance is the previous point minus the current one, so moving left or up gives
                // positive values.
                final float scrollX = downX - x;
                final float scrollY = downY - y;

                // Moves after a double tap go to onDoubleTapEvent instead of onScroll.
                if (inDoubleTap) {
                    // Double-tap and drag
                    handled |= doubleTapListener.onDoubleTapEvent(ev);
                } else if (tapPending) {
                    // Measured from the original down point. With a touch slop of 8 (64 squared),
                    // a move of (6, 6) gives 72 and starts a scroll.
                    final int deltaX = (int) (x - currentDownEvent.getX());
                    final int deltaY = (int) (y - currentDownEvent.getY());

                    final int deltaMoveSquare = (deltaX * deltaX) + (deltaY * deltaY);

                    if (deltaMoveSquare > touchSlopSquare) {
                        handled = gestureListener.onScroll(currentDownEvent, ev, scrollX,
                                scrollY);

                        // Resetting the origin makes later scroll distances incremental.
                        downX = x;
                        downY = y;
                        scrolled = true;
                        tapPending = false;
                        handler.removeMessages(TAP);
                        handler.removeMessages(SHOW_PRESS);
                        handler.removeMessages(LONG_PRESS);
                    }

                    if (deltaMoveSquare > doubleTapMoveSlopSquare) {
                        doubleTapCandidate = false;
                    }
                } else if ((Math.abs(scrollX) >= 1)
                        || (Math.abs(scrollY) >= 1)) {
                    handled = gestureListener.onScroll(currentDownEvent, ev, scrollX, scrollY);
                    downX = x;
                    downY = y;
                    scrolled = true;
                }

                break;
            case MotionEvent.ACTION_UP:
                stillDown = false;

                // This copy is kept as previousUpEvent to time the next double-tap check.
                final MotionEvent currentUpEvent = MotionEvent.obtain(ev);

                if (inDoubleTap) {
                    handled |= doubleTapListener.onDoubleTapEvent(ev);
                } else if (longPressFired) {
                    handler.removeMessages(TAP);
                    longPressFired = false;
                } else if (tapPending) {
                    handled = gestureListener.onSingleTapUp(ev);
                } else {
                    final VelocityTracker velocityTracker = this.velocityTracker;
                    // A units value of 1000 gives pixels per second, capped at maxFlingVelocity.
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);

                    final float velocityY = velocityTracker.getYVelocity();
                    final float velocityX = velocityTracker.getXVelocity();

                    // onFling fires when either axis exceeds the minimum velocity or the scrolled
                    // flag is set.
                    if ((Math.abs(velocityY) > minFlingVelocity)
                            || (Math.abs(velocityX) > minFlingVelocity)
                            || scrolled) {
                        handled = gestureListener.onFling(currentDownEvent, ev, velocityX, velocityY);
                    }
                }

                if (previousUpEvent != null) {
                    previousUpEvent.recycle();
                }

                // Hold the event we obtained above for the next double-tap check.
                previousUpEvent = currentUpEvent;

                // The tracker is released at the end of the gesture; onTouchEvent obtains a new
                // one on the next event.
                velocityTracker.recycle();
                velocityTracker = null;

                inDoubleTap = false;

                // TAP is left pending so a confirmed single tap or a double tap can still follow.
                handler.removeMessages(SHOW_PRESS);
                handler.removeMessages(LONG_PRESS);

                break;
            case MotionEvent.ACTION_CANCEL:
                cancel();

                break;
        }

        return handled;
    }

    /**
     * Drops all pending delayed callbacks and the press and double-tap state. It is reached only
     * from onTouchEvent, which has already obtained a tracker.
     */
    private void cancel() {
        handler.removeMessages(SHOW_PRESS);
        handler.removeMessages(LONG_PRESS);
        handler.removeMessages(TAP);

        velocityTracker.recycle();
        velocityTracker = null;

        inDoubleTap = false;
        stillDown = false;

        if (longPressFired) {
            longPressFired = false;
        }
    }

    /**
     * Sets whether long press is enabled. If this is enabled
     * {@link OnGestureListener#onLongPress} will be called while the user is
     * still holding a touch on the same spot for some time.
     * @param isLongpressEnabled whether the detector will detect long presses
     */
    public void setIsLongpressEnabled(final boolean isLongpressEnabled) {
        // Takes effect on the next down. A LONG_PRESS that is already scheduled is not removed.
        longpressEnabled = isLongpressEnabled;
    }

    /**
     * Sets the double-tap listener for use with the new double-tap API.
     * @param onDoubleTapListener the listener called when a new double-tap
     *        event occurs.
     */
    public void setOnDoubleTapListener(final OnDoubleTapListener onDoubleTapListener) {
        // Null turns off double-tap detection, because TAP messages are posted only when a
        // listener is set.
        doubleTapListener = onDoubleTapListener;
    }


    public interface OnGestureListener {

        /**
         * Notified when a tap occurs with the down {@link MotionEvent} that
         * triggered it. This will be triggered immediately for every down event.
         * All other events should be preceded by this.
         * @return true if the event is consumed, else false
         * @param event The down motion event.
         */
        boolean onDown(MotionEvent event);

        /**
         * The user has performed a down {@link MotionEvent} and not performed a
         * move or up yet. This event is commonly used to provide visual feedback
         * to the user to let them know that their action has been recognized
         * i.e. highlight an element.
         * @param event The down motion event.
         */
        void onShowPress(MotionEvent event);

        /**
         * Notified when a tap occurs with the up {@link MotionEvent} that
         * triggered it.
         * @return true if the event is consumed, else false
         * @param event The up motion event that completed the first tap.
         */
        boolean onSingleTapUp(MotionEvent event);

        /**
         * Notified when a scroll occurs with the initial on down {@link MotionEvent}
         * and the current move {@link MotionEvent}. The distance in x and y is
         * also supplied for convenience.
         * @return true if the event is consumed, else false
         * @param e1 The first down motion event that started the scrolling.
         * @param e2 The move motion event that triggered the current onScroll.
         * @param distanceX The distance along the X axis that has been scrolled
         *            since the last call to onScroll. This is NOT the distance
         *            between {@code e1} and {@code e2}.
         * @param distanceY The distance along the Y axis that has been scrolled
         *            since the last call to onScroll. This is NOT the distance
         *            between {@code e1} and {@code e2}.
         */
        boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);

        /**
         * Notified when a long press occurs with the initial on down {@link MotionEvent}
         * that triggered it.
         * @param event The initial on down motion event that started the long press.
         */
        void onLongPress(MotionEvent event);


        /**
         * Notified of a fling event when it occurs with the initial on down
         * {@link MotionEvent} and the matching up {@link MotionEvent}. The
         * calculated velocity is supplied along the x and y axis in pixels per
         * second.
         * @return true if the event is consumed, else false
         * @param e1 The first down motion event that started the fling.
         * @param e2 The move motion event that triggered the current onFling.
         * @param velocityX The velocity of this fling measured in pixels per
         *            second along the x axis.
         * @param velocityY The velocity of this fling measured in pixels per
         *            second along the y axis.
         */
        boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);

    }

    public interface OnDoubleTapListener {

        /**
         * Notified when a single-tap occurs.
         * <p>
         * Unlike {@link OnGestureListener#onSingleTapUp(MotionEvent)}, this will only be called after
         * the detector is confident that the user's first tap is not followed by a second
         * tap leading to a double-tap gesture.
         * @return true if the event is consumed, else false
         * @param event The down motion event of the single-tap.
         */
        boolean onSingleTapConfirmed(MotionEvent event);

        /**
         * Notified when a double-tap occurs.
         * @return true if the event is consumed, else false
         * @param event The down motion event of the first tap of the double-tap.
         */
        boolean onDoubleTap(MotionEvent event);

        /**
         * Notified when an event within a double-tap gesture occurs, including
         * the down, move, and up events.
         * @return true if the event is consumed, else false
         * @param event The motion event that occurred during the double-tap gesture.
         */
        boolean onDoubleTapEvent(MotionEvent event);
    }

    /**
     * No-op defaults that return false. Because it implements both interfaces, the constructor
     * also registers it for double taps.
     */
    public static class SimpleOnGestureListener implements OnGestureListener, OnDoubleTapListener {

        @Override
        public boolean onSingleTapUp(final MotionEvent event) {
            return false;
        }

        @Override
        public void onLongPress(final MotionEvent event) {
        }

        @Override
        public boolean onScroll(final MotionEvent e1, final MotionEvent e2, final float distanceX, final float distanceY) {
            return false;
        }

        @Override
        public void onShowPress(final MotionEvent event) {
        }

        @Override
        public boolean onDown(final MotionEvent event) {
            return false;
        }

        @Override
        public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY) {
            return false;
        }

        @Override
        public boolean onSingleTapConfirmed(final MotionEvent event) {
            return false;
        }

        @Override
        public boolean onDoubleTap(final MotionEvent event) {
            return false;
        }

        @Override
        public boolean onDoubleTapEvent(final MotionEvent e) {
            return false;
        }

    }

}
