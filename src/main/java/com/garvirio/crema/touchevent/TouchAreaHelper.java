/*
 * Turns a tap position into a page turn or a center click for a PageHandleListener. processEvent
 * projects the tap onto one axis with getTouchArea (x for LTOR and RTOL, y for every other mode),
 * splits that axis into a leading band, a center band and a trailing band, and routes the tap by
 * band. Leading and trailing taps pass through onClickedPreviousPageArea and
 * onClickedNextPageArea, which pick the listener callback from the reading mode and the inverse
 * flag. Mode, side-key value, inverse flag and center ratio are plain fields read on every event,
 * so a setter takes effect on the next tap.
 */
package com.garvirio.crema.touchevent;

public class TouchAreaHelper {
    public enum TOUCH_AREA 	{LTOR, RTOL, BTOT, TTOB, NEXT_ONLY}

    /**
     * Default mode; it also decides which axis getTouchArea measures and which margins
     * processEvent applies.
     */
    private TOUCH_AREA mTouchArea = TOUCH_AREA.LTOR;
    private PageHandleListener mListener;
    /**
     * Any positive value turns on the 30-pixel edge margins in processEvent; a negative value
     * leaves them off just as zero does.
     */
    private int mUseSideKey; // 0이면 사용하지 않음.
    private boolean isInverse;

    /**
     * Share of the scroll-axis length that counts as center. At 0.4 on a 1000-wide screen each
     * side band is (1000 - 400) / 2 = 300, so the center runs from 300 to 700.
     */
    private double centerRation = 0.4;

    public void setInverse(boolean isInverse) {
        this.isInverse = isInverse;
    }

    public void setUseSideKey(int val) {
        mUseSideKey = val;
    }

    public void setTouchArea(TOUCH_AREA type) {
        mTouchArea = type;
    }

    /**
     * Maps the ordinal of LTOR, RTOL, TTOB or BTOT to its constant. Any other number, including
     * the ordinal of NEXT_ONLY, leaves the current mode unchanged.
     */
    public void setTouchArea(int touchArea) {

        if (touchArea == TOUCH_AREA.LTOR.ordinal()) {
            mTouchArea = TouchAreaHelper.TOUCH_AREA.LTOR;
        } else if (touchArea == TOUCH_AREA.RTOL.ordinal()) {
            mTouchArea = TouchAreaHelper.TOUCH_AREA.RTOL;
        } else if (touchArea == TOUCH_AREA.TTOB.ordinal()) {
            mTouchArea = TouchAreaHelper.TOUCH_AREA.TTOB;
        } else if (touchArea == TOUCH_AREA.BTOT.ordinal())  {
            mTouchArea = TOUCH_AREA.BTOT;
        }
    }

    public TOUCH_AREA getTouchArea() {
        return mTouchArea;
    }

    public void setPageHandleListener(PageHandleListener listener) {
        mListener = listener;
    }

    public void removePageHandleListener()
    {
        // Once cleared, every branch that would call the listener is skipped, so taps are dropped
        // silently.
        mListener = null;
    }

    /**
     * Uses the same band split as processEvent, so a caller can test a point before dispatching
     * it.
     */
    public boolean isCenterArea(int x, int y, int g_Width, int g_Height) {
        TouchArea area = getTouchArea(x, y, g_Width, g_Height);

        return isCenterArea(area);
    }


    public void processEvent(int x, int y, int g_Width, int g_Height) {
        TouchArea area = getTouchArea(x, y, g_Width, g_Height);


        /*************************************
         * CLICK HANDLING
         *************************************/
        if (isCenterArea(area)) {
            if (mListener != null) {
                // In vertical modes with side keys, a center tap counts only when x is more than
                // 30 from both side edges. An x exactly at half the width passes neither test and
                // is dropped as well.
                if ((mUseSideKey > 0) && ((mTouchArea == TouchAreaHelper.TOUCH_AREA.BTOT) || (mTouchArea == TouchAreaHelper.TOUCH_AREA.TTOB))) {
                    boolean onClickCenterAvailable = false;

                    if (x < g_Width / 2 && x > 30) {
                        onClickCenterAvailable = true;
                    }
                    if (x > g_Width / 2 && x < g_Width - 30) {
                        onClickCenterAvailable = true;
                    }

                    if (onClickCenterAvailable) {
                        mListener.onClickedCenter();
                    }
                } else {
                    mListener.onClickedCenter();
                }

            }
        }
        else if (area.curPoint < area.startOfCenter) {
            // left/top side of center (previous page)
            // with side keys on a horizontal layout, ignore touches within 30px of the left edge
            if ((mUseSideKey > 0) && ((mTouchArea == TouchAreaHelper.TOUCH_AREA.LTOR) || (mTouchArea == TouchAreaHelper.TOUCH_AREA.RTOL))) {
                if (x > 30) {// 터치영역이 있기때문에 이를 확인하기 위해 30의 마진을 줌.(영역과 30근처에서는 발생할 수 있기 때문)
                    // processEvent always passes false here; the fling flag only changes the
                    // outcome in NEXT_ONLY mode.
                    onClickedPreviousPageArea(false);
                }
            } else {
                onClickedPreviousPageArea(false);
            }
        }
        else if (area.endOfCenter < area.curPoint) {
            // right/bottom side of center (next page)
            if ((mUseSideKey > 0) && ((mTouchArea == TouchAreaHelper.TOUCH_AREA.LTOR) || (mTouchArea == TouchAreaHelper.TOUCH_AREA.RTOL))) {
                // Mirrors the left-edge margin: in horizontal modes with side keys, taps within 30
                // of the right edge are dropped.
                if (x < g_Width - 30) {
                    onClickedNextPageArea(false);
                }
            }
            else {
                onClickedNextPageArea(false);
            }
        }
    }

    private boolean isCenterArea(TouchArea area)
    {
        // Both bounds are exclusive, and the side tests in processEvent are strict too. A point
        // exactly on startOfCenter or endOfCenter (300 or 700 in the example above) therefore
        // triggers no callback at all.
        return (area.curPoint > area.startOfCenter && area.endOfCenter > area.curPoint);
    }

    private TouchArea getTouchArea(int x, int y, int g_Width, int g_Height)
    {
        // LTOR/RTOL - SCROLL TO X, BTOT/TTOB - SCROLL TO Y.
        TouchArea area = new TouchArea();

        // NEXT_ONLY falls into the else branch, so it measures y against the height as BTOT and
        // TTOB do.
        if ((mTouchArea == TouchAreaHelper.TOUCH_AREA.LTOR)
                || (mTouchArea == TouchAreaHelper.TOUCH_AREA.RTOL)) {
            area.curPoint = x;
        }
        else {
            area.curPoint = y;
        }

        int touchLimit;
        if ((mTouchArea == TouchAreaHelper.TOUCH_AREA.LTOR)
                || (mTouchArea == TouchAreaHelper.TOUCH_AREA.RTOL)) {
            // The cast truncates the center length before halving. For width 1001 and ratio 0.4,
            // (1001 - 400) / 2 = 300 in integer division, which gives a center from 300 to 701.
            touchLimit = (g_Width - (int)(g_Width * centerRation)) / 2;
            area.startOfCenter = touchLimit;
            area.endOfCenter = g_Width - touchLimit;
        }
        else {
            touchLimit = (g_Height - (int)(g_Height * centerRation)) / 2;
            area.startOfCenter = touchLimit;
            area.endOfCenter = g_Height - touchLimit;
        }

        return area;

    }

    /**
     * Maps a leading-band tap or fling. Without inverse: LTOR and TTOB go to previous, RTOL and
     * BTOT go to next, and NEXT_ONLY goes to next on a tap and to previous on a fling. With
     * inverse: LTOR and NEXT_ONLY go to next, and RTOL, BTOT and TTOB go to previous.
     */
    public void onClickedPreviousPageArea(boolean isFling) {
        if (mListener != null) {
            if(isInverse) {
                if(mTouchArea == TOUCH_AREA.NEXT_ONLY) {
                    if (!isFling)
                        mListener.onClickedNextPageArea();
                    else
                        mListener.onClickedNextPageArea();
                } else if(mTouchArea == TOUCH_AREA.LTOR) {
                    mListener.onClickedNextPageArea();
                } else {
                    mListener.onClickedPreviousPageArea();
                }
            } else {
                if(mTouchArea == TOUCH_AREA.NEXT_ONLY) {
                    if (!isFling)
                        mListener.onClickedNextPageArea();
                    else
                        mListener.onClickedPreviousPageArea();
                } else if((mTouchArea == TouchAreaHelper.TOUCH_AREA.LTOR) || (mTouchArea == TouchAreaHelper.TOUCH_AREA.TTOB)) {
                    mListener.onClickedPreviousPageArea();
                } else {
                    mListener.onClickedNextPageArea();
                }
            }
        }
    }

    /**
     * Counterpart for the trailing band. Without inverse: LTOR and TTOB go to next, RTOL and BTOT
     * go to previous, and NEXT_ONLY goes to next either way. With inverse: LTOR goes to previous,
     * RTOL, BTOT and TTOB go to next, and NEXT_ONLY goes to next on a tap and to previous on a
     * fling.
     */
    public void onClickedNextPageArea(boolean isFling) {
        if (mListener != null) {
            if(isInverse) {
                if(mTouchArea == TOUCH_AREA.NEXT_ONLY) {
                    if (!isFling)
                        mListener.onClickedNextPageArea();
                    else
                        mListener.onClickedPreviousPageArea();
                } else if(mTouchArea == TOUCH_AREA.LTOR) {
                    mListener.onClickedPreviousPageArea();
                } else {
                    mListener.onClickedNextPageArea();
                }
            } else {
                if(mTouchArea == TOUCH_AREA.NEXT_ONLY) {
                    if (!isFling)
                        mListener.onClickedNextPageArea();
                    else
                        mListener.onClickedNextPageArea();
                } else if((mTouchArea == TouchAreaHelper.TOUCH_AREA.LTOR) || (mTouchArea == TouchAreaHelper.TOUCH_AREA.TTOB)) {
                    mListener.onClickedNextPageArea();
                } else {
                    mListener.onClickedPreviousPageArea();
                }
            }

        }
    }

    /**
     * Called directly on the thread of processEvent or of the onClicked methods; each event fires
     * at most one of these.
     */
    public interface PageHandleListener {

        void onClickedPreviousPageArea();

        void onClickedNextPageArea();

        void onClickedCenter();
    }


    public void setCenterRatio(double ratio) {
        centerRation = ratio;
    }


    /**
     * Scratch record built by getTouchArea for a single event. It holds the projected coordinate
     * and the center bounds, all measured on the same axis.
     */
    class TouchArea {
        int curPoint;		// x or y, depending on the touch area direction
        int startOfCenter;
        int endOfCenter;
    }
}
