/*
 * Hosts an EPUB reader's page display: it lays out the engine's XHTML page views, the curl
 * animation view, a selection overlay and a loading cover, and turns touch gestures into page
 * turns. The engine is created first and supplies the viewing and worker view lists, and each list
 * is paired index by index with a Rect list. onMeasure computes those rects and onLayout places
 * the views by them. Drags are claimed in onInterceptTouchEvent, followed in onTouchEvent, and end
 * in startCurl and finishCurl, which capture page bitmaps for CurlView and ask the engine to move.
 * onCompleteCurl and onViewingModelUpdated share the mIsPageTurning and mIsWaitingPageReady flags,
 * so the curl overlay is cleared only once the new page is in place.
 */
package com.rensalor.android.ebook.epub;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.rensalor.android.ebook.ReaderSettings;
import com.rensalor.android.ebook.epub.CurlView.CurlViewListener;
import com.rensalor.android.ebook.epub.CurlView.SizeChangedObserver;
import com.rensalor.android.ebook.epub.CurlView.TextureSizeProvider;
import com.rensalor.android.ebook.epub.EpubEngine.ContentDocViewingInfo;
import com.rensalor.android.ebook.epub.EpubEngine.EpubLayout;
import com.rensalor.android.ebook.epub.EpubEngine.EpubViewingModel;
import com.rensalor.android.ebook.epub.EpubEngine.EpubViewingModelListener;
import com.rensalor.ebook.epub.model.Rendition;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * EpubView is a facade class which wraps display layer
 * (like CurlView, EpubXhtmlView, ...) and exposes only control layer to client.
 * This can be seen as the main class which controls epub reader.
 */
public class EpubView extends FrameLayout implements EpubLayout,
        EpubViewingModelListener, CurlViewListener, SizeChangedObserver,
        TextureSizeProvider {

    private final static Logger sLogger = LoggerFactory.getLogger(EpubView.class.getSimpleName());

    /**
     * Reader settings report a color of 0 when none is chosen, and the code falls back to these
     * defaults in that case.
     */
    private final static int DEFAULT_BG_COLOR = Color.WHITE;
    private final static int DEFAULT_FONT_COLOR = Color.BLACK;

    /**
     * Marks that no pointer is being followed. It is set after UP or CANCEL and before the first
     * DOWN.
     */
    private final static int INVALID_POINTER = -1;

    /**
     * MSG_TAP goes only to mGestureHandler and MSG_DLG_LOADING only to mHandler, so each handler's
     * switch sees only its own code.
     */
    private final static int MSG_TAP = 1;
    private final static int MSG_DLG_LOADING = 2;

    // Page turning animation style
    public final static int TURN_STYLE_NONE = 0;
    public final static int TURN_STYLE_CURL = 1;
    public final static int TURN_STYLE_SLIDE = 2;

    // # Touch event related
    private Handler mGestureHandler; // Tap detection
    /**
     * Carries the delayed show-loading message, so hideLoadingView can cancel a show that has not
     * happened yet.
     */
    private Handler mHandler;

    /** Minimum and maximum velocity for a fling */
    private int mMinVelocity;
    private int mMaxVelocity;

    /** Tap timeout */
    private int mTapTimeout;

    /**
     * Half of the platform touch slop, so a horizontal drag becomes a gesture after a shorter move
     * than the system default.
     */
    private int mTouchSlop;
    /**
     * A private copy of the last DOWN event, taken with MotionEvent.obtain. It is recycled when
     * the next DOWN arrives and is read when the tap message fires.
     */
    private MotionEvent mCurrDownEvent;

    /**
     * One of the TURN_STYLE_* values. setPageTurnStyle maps any other value to TURN_STYLE_NONE.
     */
    private int mTurnStyle;

    /**
     * Position of the first pointer at DOWN. Slop checks and the start of a curl are measured from
     * this point.
     */
    private float mMotionDownX, mMotionDownY;
    /**
     * True from DOWN until UP or CANCEL. The tap message reports a tap only if this is already
     * false when it fires.
     */
    private boolean mStillDown;
    /**
     * True once a drag has passed the slop and this view owns the gesture. While it is set,
     * onInterceptTouchEvent returns true.
     */
    private boolean mIsTrackingGesture;
    /**
     * Set when a past-slop drag was left to the children. It stops further intercept checks until
     * the gesture ends.
     */
    private boolean mPassGestureToChild;

    /**
     * Pointer id, not index. It must be converted with findPointerIndex before reading
     * coordinates.
     */
    private int mActivePointerId = INVALID_POINTER;

    /**
     * Set when an engine page move is requested after a fling or curl. onViewingModelUpdated
     * clears it, and startCurl refuses to begin while it is set.
     */
    private boolean mIsPageTurning;
    /**
     * Set by onCompleteCurl when the curl ends before the engine has updated.
     * onViewingModelUpdated then clears the curl view and resets this flag.
     */
    private boolean mIsWaitingPageReady = false;

    /**
     * Obtained on the first touch event and kept for the view's life. It is cleared after each UP
     * or CANCEL so velocities do not carry over between gestures.
     */
    private VelocityTracker mVelocityTracker;

    // <event related>

    // Engine related
    private EpubEngine mEngine;
    private EpubViewingModel mModel;

    // Display related
    /** Curl view group + animation */
    private CurlView mCurlView;
    /** The view for selecting arbitrary region */
    private CustomSelectionView mSelView;

    /**
     * Set by onConfigurationChanged when the orientation differs, and consumed by the next
     * onLayout.
     */
    private boolean mIsScreenRotated;
    private int mScreenOrientation;

    /** Each element in following lists are having the same index */
    private List<EpubXhtmlView> mViewingViewList;
    /**
     * Rects are relative to this view's top-left corner. computeViewRects fills them during
     * onMeasure.
     */
    private List<Rect> mViewingRectList;
    private List<EpubXhtmlView> mWorkerViewList;
    private List<Rect> mWorkerRectList;

    private FrameLayout mLoadingView;

    /**
     * Resolved page background color. capturePage pre-fills every bitmap with it.
     */
    private int mBgColor;

    /**
     * Only computeTextureDimensions updates this, during layout. getDimensions reads its wrapper
     * size.
     */
    private TextureDimensions mTextureDimensions = new TextureDimensions();

    /**
     * 0 when no curl is running, 1 for a curl toward the previous page and 2 toward the next. It
     * is set in startCurl and reset in onCompleteCurl.
     */
    private int mCurlDirection;
    private boolean mReflowable;
    private boolean mSpread;
    private boolean mShowPageNo;
    /**
     * When true, computeReflowable also subtracts the mPageMargin* values. setAdapter resets it to
     * false.
     */
    private boolean mBookLayout;
    private int mPageMarginLeft;
    private int mPageMarginTop;
    private int mPageMarginRight;
    private int mPageMarginBottom;

    private Paint mPageNoPaint;
    /**
     * Page-number strings for the current screen: one entry, or two when spread. It stays null
     * until updatePageNo runs.
     */
    private String[] mPageNoArray;

    public EpubView(Context context) {
        this(context, null);
    }

    public EpubView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public EpubView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Reads the touch thresholds, creates both handlers and sets curl as the default turn style
     * before the engine and child views are built.
     */
    private void init() {
        setBackgroundColor(DEFAULT_BG_COLOR);

        mScreenOrientation = getResources().getConfiguration().orientation;
        ViewConfiguration conf = ViewConfiguration.get(getContext());
        // Before Ice Cream Sandwich the static, unscaled slop is used; later versions use the
        // density-scaled value.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            mTouchSlop = ViewConfiguration.getTouchSlop() / 2;
        } else {
            mTouchSlop = conf.getScaledTouchSlop() / 2;
        }
        mMinVelocity = conf.getScaledMinimumFlingVelocity();
        mMaxVelocity = conf.getScaledMaximumFlingVelocity();
        mTapTimeout = ViewConfiguration.getTapTimeout();
        mGestureHandler = new GestureHandler();
        mHandler = new EpubHandler();
        mTurnStyle = TURN_STYLE_CURL;

        loadEngine();
    }

    /**
     * Registers this view as a listener on the engine's viewing model. onViewingModelUpdated will
     * then drive visibility, spread mode and page numbers.
     */
    private void loadEngine() {
        // Engine initialization
        sLogger.trace("loading engine.");
        mEngine = new EpubEngine(getContext(), EpubView.this);
        mModel = mEngine.getEpubViewingModel();
        mModel.addStateUpdateListener(EpubView.this);

        addDefaultViews();
    }

    /**
     * Children are added in drawing order: the curl view, the viewing views, the worker views, the
     * selection view, and finally the loading cover, so the loading cover draws over everything
     * else.
     */
    private void addDefaultViews() {
        // Page turning view
        mCurlView = new CurlView(getContext());
        mCurlView.setCurlViewListener(this);
        mCurlView.setSizeChangedObserver(this);
        mCurlView.setTextureSizeProvider(this);
        // TODO edit page curl related properties
        mCurlView.setMargins(0.f, 0.f, 0.f, 0.f);
        mCurlView.keepDrawing(true);
        addView(mCurlView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        // Selection view
        mSelView = new CustomSelectionView(getContext());

        // View scroll
        mViewingViewList = mEngine.getViewingViewList();
        // One empty Rect per view keeps the rect list the same length as the view list. onMeasure
        // and onLayout index both lists with the same i.
        mViewingRectList = new ArrayList<Rect>(mViewingViewList.size());
        for (EpubXhtmlView xv : mViewingViewList) {
            addView(xv, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            xv.setVisibility(View.INVISIBLE);
            // Only viewing views get the shared selection overlay. Worker views stay invisible and
            // only serve as sources for capturePage.
            xv.useCustomSelection(mSelView);
            mViewingRectList.add(new Rect());
        }

        // Working view
        mWorkerViewList = mEngine.getWorkerViewList();
        mWorkerRectList = new ArrayList<Rect>(mWorkerViewList.size());
        for (EpubXhtmlView xv : mWorkerViewList) {
            addView(xv, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            xv.setVisibility(View.INVISIBLE);
            mWorkerRectList.add(new Rect());
        }

        // Selection view needs to be positioned at topmost
        addView(mSelView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mSelView.setVisibility(VISIBLE);

        // Set Loading view initially - <TODO> need to add actual loading view
        mLoadingView = new FrameLayout(getContext());
        // A clickable cover consumes touches while it is visible, so pages underneath do not react
        // during loading.
        mLoadingView.setClickable(true);
        mLoadingView.setBackgroundColor(DEFAULT_BG_COLOR);
        mLoadingView.setVisibility(GONE);
        ProgressBar progressBar = new ProgressBar(getContext());
        progressBar.setIndeterminate(true);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        mLoadingView.addView(progressBar, params);
        addView(mLoadingView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * src holds the page size in pixels, and wrapper holds that size rounded up to powers of two
     * for the curl textures.
     */
    private class TextureDimensions {
        int srcW, srcH;
        int dstW, dstH;
        int wrapperW, wrapperH;
    }

    /**
     * Relies on the ProgressBar being the only child, at index 0, of mLoadingView, as
     * addDefaultViews sets it up.
     */
    public void setLoadingDrawable(int resId) {
        ProgressBar progressBar = (ProgressBar) mLoadingView.getChildAt(0);
        progressBar.setIndeterminate(true);
        progressBar.setProgressDrawable(getResources().getDrawable(resId));
    }

    public void setCustomHandle(int leftAlign, int leftResource, int rightAlign, int rightResource) {
        mSelView.setCustomHandleResource(leftAlign, leftResource, rightAlign, rightResource);
    }

    public EpubEngine getEngine() {
        return mEngine;
    }

    /**
     * Resets the book-layout margins, hands the content source to the engine, then reapplies
     * colors and page-number settings and asks for a new layout.
     */
    public void setAdapter(EpubResourceAdapter adapter) {
        mBookLayout = false;
        mEngine.setAdapter(adapter);
        applyReaderSettings();
    }

    public void onResume() {
        if (mCurlView != null) {
            mCurlView.onResume();
        }
    }

    public void onPause() {
        if (mCurlView != null) {
            mCurlView.onPause();
        }
    }

    /**
     * Returns false without adding anything. The engine's views are attached once, in
     * addDefaultViews.
     */
    @Override
    public boolean addContentDocView(EpubXhtmlView docView) {
        return false;
    }

    @Override
    public boolean removeContentDocView(EpubXhtmlView docView) {
        return false;
    }

    /**
     * Called by the viewing model after the engine changes the shown pages. It refreshes layout
     * flags, page numbers and visibility, then ends any page turn in progress.
     */
    @Override
    public void onViewingModelUpdated() {
        ContentDocViewingInfo[] viewingInfo = mModel.getCurrViewingViewInfo();

        // Retrieve layout property
        EpubXhtmlView view = viewingInfo[0].getView();
        // The first current entry decides reflowable and spread mode for the whole screen. The
        // array is assumed to be non-empty here.
        mReflowable = view.getLayout() == Rendition.Layout.REFLOWABLE;
        mSpread = view.isSpread();
        // 2: two pages side by side, 1: single page
        mCurlView.setViewMode(mSpread ? 2 : 1);

        updatePageNo();
        updateVisibility();
        // Clearing this lets startCurl accept new curls again.
        mIsPageTurning = false;

        // The curl finished before this update arrived. The overlay was kept so the old page
        // stayed on screen, and now it can be cleared.
        if (mIsWaitingPageReady) {
            if (mTurnStyle == TURN_STYLE_CURL) {
                mCurlView.makeTransparent();
            }
            mIsWaitingPageReady = false;
        }
    }

    /**
     * Only views whose model state is FOREGROUND are shown. Every other viewing view is hidden but
     * keeps its layout.
     */
    private void updateVisibility() {
        for (int i = 0; i < mViewingViewList.size(); i++) {
            ContentDocViewingInfo info = mModel.getViewingViewInfo(i);
            int visibility = info.getState() == ContentDocViewingInfo.State.FOREGROUND
                    ? View.VISIBLE : View.INVISIBLE;
            mViewingViewList.get(i).setVisibility(visibility);
        }
    }

    /**
     * Re-reads background color and page-number visibility from the engine settings. It restyles
     * the number paint and requests layout, because margins and the footer affect the view rects.
     */
    void applyReaderSettings() {
        int bgColor = mEngine.getReaderSettings().getBackgroundColor();
        // For example, a stored color of 0 gives white, and any nonzero color is used as is.
        mBgColor = (bgColor == 0 ?
                DEFAULT_BG_COLOR : bgColor);
        setBackgroundColor(mBgColor);
        mShowPageNo = mEngine.getReaderSettings().showPageNo();
        setPageNoPaint();
        requestLayout();
    }

    public int webViewBgTheme() {
        return mEngine.getReaderSettings().getBackgroundColor();
    }

    /**
     * Overrides the page-number setting for this view only. The rects are recomputed because the
     * margins may change.
     */
    public void displayPageNo(boolean display) {
        mShowPageNo = display;
        setPageNoPaint();
        requestLayout();
    }

    @Override
    public void onShowFullScreenVideo() {
        // TODO toggle fullscreen mode
    }

    @Override
    public void onHideFullScreenVideo() {
        // TODO toggle fullscreen mode
    }

    /**
     * Sizes each XHTML view exactly to its computed rect and the three overlay views to the full
     * size. The layout params are also rewritten, so later FrameLayout passes keep the same sizes.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        sLogger.trace("onMeasure] given: " + width + " x " + height);

        // When either dimension is 0, FrameLayout measures as usual and the rects are left
        // untouched.
        if (width == 0 || height == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        computeViewRects(width, height);

        for (int i = 0; i < mViewingViewList.size(); i++) {
            EpubXhtmlView v = mViewingViewList.get(i);
            Rect r = mViewingRectList.get(i);
            v.measure(MeasureSpec.makeMeasureSpec(r.width(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(r.height(), MeasureSpec.EXACTLY));
            FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) v.getLayoutParams();
            p.width = r.width();
            p.height = r.height();
        }

        for (int i = 0; i < mWorkerViewList.size(); i++) {
            EpubXhtmlView v = mWorkerViewList.get(i);
            Rect r = mWorkerRectList.get(i);
            v.measure(MeasureSpec.makeMeasureSpec(r.width(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(r.height(), MeasureSpec.EXACTLY));
            FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) v.getLayoutParams();
            p.width = r.width();
            p.height = r.height();
        }

        int sizeSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int sizeSpec2 = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        mCurlView.measure(sizeSpec, sizeSpec2);
        mSelView.measure(sizeSpec, sizeSpec2);
        mLoadingView.measure(sizeSpec, sizeSpec2);

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Places each XHTML view at its rect, shifted by left and top, then sizes the textures and
     * stretches the three overlays over the full bounds.
     */
    @Override
    protected void onLayout(boolean changed, final int left, final int top, int right, int bottom) {
        for (int i = 0; i < mViewingViewList.size(); i++) {
            EpubXhtmlView child = mViewingViewList.get(i);
            Rect rect = mViewingRectList.get(i);
            int l = left + rect.left;
            int t = top + rect.top;
            int r = l + rect.width();
            int b = t + rect.height();
            child.layout(l, t, r, b);
        }

        for (int i = 0; i < mWorkerViewList.size(); i++) {
            EpubXhtmlView child = mWorkerViewList.get(i);
            Rect rect = mWorkerRectList.get(i);
            int l = left + rect.left;
            int t = top + rect.top;
            int r = l + rect.width();
            int b = t + rect.height();
            child.layout(l, t, r, b);
        }

        // Runs after measuring so getMeasuredWidth and getMeasuredHeight are current when the
        // texture size is derived.
        computeTextureDimensions();

        // Page turning view (on top)
        mCurlView.layout(0, 0, right - left, bottom - top);
        mSelView.layout(0, 0, right - left, bottom - top);
        mLoadingView.layout(0, 0, right - left, bottom - top);

        // The engine is told about rotation in a posted Runnable, so it runs after this layout
        // pass has finished with the new sizes.
        if (mIsScreenRotated) {
            post(new Runnable() {
                @Override
                public void run() {
                    mEngine.onScreenOrientationChanged();
                }
            });
            mIsScreenRotated = false;
        }
    }

    /**
     * Viewing views get margin rects only when their layout is null or reflowable. Other views
     * keep whatever their rect already holds, which starts as an empty Rect. Worker views are
     * always given the reflowable rect.
     */
    private void computeViewRects(int avlWidth, int avlHeight) {
        for (int i = 0; i < mViewingViewList.size(); i++) {
            EpubXhtmlView v = mViewingViewList.get(i);
            Rect r = mViewingRectList.get(i);
            if (v.getLayout() == null || v.getLayout() == Rendition.Layout.REFLOWABLE) {
                computeReflowable(r, avlWidth, avlHeight);
            }
        }

        for (int i = 0; i < mWorkerViewList.size(); i++) {
            EpubXhtmlView v = mWorkerViewList.get(i);
            Rect r = mWorkerRectList.get(i);
            computeReflowable(r, avlWidth, avlHeight);
        }
    }

    private void computeNoLayout(Rect rect, int avlWidth, int avlHeight) {
        rect.left = 0;
        rect.top = 0;
        rect.right = avlWidth;
        rect.bottom = avlHeight;
    }

    /**
     * Builds a rect inset by the reader margins, with the header at the top and the footer at the
     * bottom. For example, with a 1080x1920 area, 40px side margins and a 60px header and footer,
     * the rect is (40, 60, 1040, 1860).
     */
    private void computeReflowable(Rect rect, int avlWidth, int avlHeight) {
        ReaderSettings settings = mEngine.getReaderSettings();

        if (mBookLayout) {
            // In book layout, portrait mode adds only the settings margin on the left, while
            // landscape adds mPageMarginLeft as well.
            rect.left = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ?
                    settings.getLeftMargin() : mPageMarginLeft + settings.getLeftMargin();
            rect.top = mPageMarginTop + settings.getHeaderHeight();
            rect.right = avlWidth - mPageMarginRight - settings.getRightMargin();
            rect.bottom = avlHeight - mPageMarginBottom - settings.getFooterHeight();
        } else {
            rect.left = settings.getLeftMargin();
            rect.top = settings.getHeaderHeight();
            rect.right = avlWidth - settings.getRightMargin();
            rect.bottom = avlHeight - settings.getFooterHeight();
        }
    }

    public boolean isViewScrollable() {
       return false;
    }

    /**
     * Records only a real orientation change, so other configuration changes do not trigger the
     * engine's rotation handling.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        if (mScreenOrientation != newConfig.orientation) {
            mIsScreenRotated = true;
            mScreenOrientation = newConfig.orientation;
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Page numbers are drawn after the children so they appear above the page content, and only
     * for reflowable books.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mReflowable && mShowPageNo) {
            drawPageNo(canvas);
        }
    }

    /**
     * Starts a curl from the middle of the left edge and plays it through to the previous page. It
     * returns false only when a curl is already in progress.
     */
    public boolean animateToPrevPage() {
        boolean result = true;
        if (mTurnStyle == TURN_STYLE_CURL) {
            if (mCurlDirection != 0) {
                result = false;
            } else {
                startCurl(0.f, getHeight() / 2.f);
                // startCurl may reset the direction to 0 when no previous page exists, and in that
                // case no animation is simulated.
                if (mCurlDirection != 0) {
                    mCurlView.simulateCurlToRight();
                }
            }
        }
        return result;
    }

    /**
     * Same as animateToPrevPage, but it starts from the middle of the right edge and plays the
     * curl to the next page.
     */
    public boolean animateToNextPage() {
        boolean result = true;
        if (mTurnStyle == TURN_STYLE_CURL) {
            if (mCurlDirection != 0) {
                result = false;
            } else {
                startCurl(getWidth(), getHeight() / 2.f);
                if (mCurlDirection != 0) {
                    mCurlView.simulateCurlToLeft();
                }
            }
        }
        return result;
    }

    /** Reports the power-of-two texture size computed during layout. */
    @Override
    public void getDimensions(int[] dims) {
        dims[0] = mTextureDimensions.wrapperW;
        dims[1] = mTextureDimensions.wrapperH;
    }

    /**
     * Uses half the width as the page width for a reflowable spread, and the full measured size
     * otherwise. The power-of-two wrapper is recomputed only when that page size changes.
     */
    private void computeTextureDimensions() {
        ContentDocViewingInfo[] viewingInfo = mModel.getCurrViewingViewInfo();

        int srcW, srcH;
        // With no current viewing info, such as before a book is loaded, the full measured size is
        // used.
        if (viewingInfo == null) {
            srcW = getMeasuredWidth();
            srcH = getMeasuredHeight();
        } else {
            EpubXhtmlView view = viewingInfo[0].getView();
            if (view.getLayout() == Rendition.Layout.REFLOWABLE) {
                int width = getMeasuredWidth();
                int height = getMeasuredHeight();

                // For example, a 2048px-wide spread gives 1024 per page, which is already a power
                // of two, so the wrapper stays 1024.
                srcW = (view.isSpread() ? width / 2 : width);
                srcH = height;
            } else {
                srcW = getMeasuredWidth();
                srcH = getMeasuredHeight();
            }
        }

        if (srcW != mTextureDimensions.srcW || srcH != mTextureDimensions.srcH) {
            mTextureDimensions.srcW = srcW;
            mTextureDimensions.srcH = srcH;
            mTextureDimensions.wrapperW = getNextHighestPO2(mTextureDimensions.srcW);
            mTextureDimensions.wrapperH = getNextHighestPO2(mTextureDimensions.srcH);
        }
    }

    // Rounds up to the next power of two.
    private static int getNextHighestPO2(int n) {
        // Subtracting one and OR-ing in right shifts sets every bit below the highest set bit, and
        // adding one gives the next power of two. For example, 600 becomes 599, then 1023, then
        // 1024, and 512 stays 512.
        int result = n - 1;
        result |= result >> 1;
        result |= (result >> 2);
        result |= (result >> 4);
        result |= (result >> 8);
        result |= (result >> 16);
        result |= (result >> 32);

        return result + 1;
    }

    @Override
    public void onSizeChanged(int w, int h) {
    }

    /**
     * Watches each gesture without consuming it until a horizontal move passes the slop. It then
     * either claims the gesture, sending later events to onTouchEvent, or gives it to the children
     * for the rest of the gesture.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        // A MOVE that arrives while tracking is still claimed, so the children do not receive the
        // rest of the gesture.
        if (action == MotionEvent.ACTION_MOVE && mIsTrackingGesture) {
            sLogger.debug("onInterceptTouchEvent] wierd case. check gesture logic.");
            return true;
        }

        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_MOVE: {
                final int activePointerId = mActivePointerId;
                if (activePointerId == INVALID_POINTER) {
                    break;
                }

                // Once the gesture has been passed to the children, no more slop checks are made
                // until UP or CANCEL.
                if (!mPassGestureToChild) {
                    final int pointerIndex = ev.findPointerIndex(activePointerId);
                    final float x = ev.getX(pointerIndex);
                    final int xDiff = (int) Math.abs(x - mMotionDownX);
                    if (xDiff > mTouchSlop) {
                        // While the selection overlay is selecting, drags are left to it instead
                        // of turning pages.
                        if (shouldInterceptGesture()) {
                            sLogger.trace("onInterceptTouchEvent] intercept gesture.");
                            mIsTrackingGesture = true;
                            onBeginScroll(mMotionDownX, mMotionDownY);
                        } else {
                            sLogger.trace("onInterceptTouchEvent] passing gesture.");
                            mPassGestureToChild = true;
                        }
                    }
                }
                break;
            }
            // The DOWN is only recorded here and is not intercepted, so the children still receive
            // it.
            case MotionEvent.ACTION_DOWN: {
                onDown(ev);
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                onSecondaryPointerUp(ev);
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                onGestureFinished(ev);
                break;
            }
            default: {
                break;
            }
        }
        // Returning true moves the gesture to onTouchEvent, and the children get a CANCEL.
        return mIsTrackingGesture;
    }

    /**
     * Handles gestures this view owns, and also touches that no child consumed. Every case returns
     * true so the rest of the gesture keeps coming here.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The tracker is fed every event, including DOWN, so the velocity at UP covers the whole
        // gesture.
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                if (mCurrDownEvent != null) {
                    mCurrDownEvent.recycle();
                }
                mCurrDownEvent = MotionEvent.obtain(event);

                // Each DOWN restarts the tap timer. When it fires after mTapTimeout, the tap
                // counts only if the finger has already lifted.
                if (mGestureHandler.hasMessages(MSG_TAP)) {
                    mGestureHandler.removeMessages(MSG_TAP);
                }
                mGestureHandler.sendEmptyMessageDelayed(MSG_TAP, mTapTimeout);

                mStillDown = true;
                onDown(event);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                final int pointerIndex = event.findPointerIndex(mActivePointerId);
                if (!mIsTrackingGesture) {
                    final float x = event.getX(pointerIndex);
                    final int xDiff = (int) Math.abs(x - mMotionDownX);
                    // Passing the slop both cancels the pending tap and starts a scroll from the
                    // original DOWN point, not from the current position.
                    if (xDiff > mTouchSlop) {
                        mGestureHandler.removeMessages(MSG_TAP);
                        mIsTrackingGesture = true;
                        onBeginScroll(mMotionDownX, mMotionDownY);
                    }
                } else {
                    onScroll(event.getX(pointerIndex), event.getY(pointerIndex));
                }
                break;
            }
            // A cancel ends the scroll with zero velocity, so a running curl is completed from its
            // position alone.
            case MotionEvent.ACTION_CANCEL: {
                mStillDown = false;
                final int pointerIndex = event.findPointerIndex(mActivePointerId);
                onEndScroll(event.getX(pointerIndex), event.getY(pointerIndex), 0);
                mVelocityTracker.clear();
                onGestureFinished(event);
                break;
            }
            case MotionEvent.ACTION_UP: {
                mStillDown = false;
                VelocityTracker veloTrk = mVelocityTracker;
                // Units of 1000 give velocity in pixels per second, capped at the platform maximum
                // fling velocity.
                veloTrk.computeCurrentVelocity(1000, mMaxVelocity);
                int veloX = (int) veloTrk.getXVelocity(mActivePointerId);
                final int pointerIndex = event.findPointerIndex(mActivePointerId);
                onEndScroll(event.getX(pointerIndex), event.getY(pointerIndex), veloX);
                mVelocityTracker.clear();
                onGestureFinished(event);
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                onSecondaryPointerUp(event);
                break;
            }
        }
        return true;
    }

    /**
     * Follows only the first pointer of a new gesture.
     */
    private void onDown(MotionEvent ev) {
        mActivePointerId = ev.getPointerId(0);
        mMotionDownX = ev.getX(0);
        mMotionDownY = ev.getY(0);
    }

    /**
     * Resets the gesture state at UP or CANCEL, so the next DOWN starts fresh.
     */
    private void onGestureFinished(MotionEvent ev) {
        mActivePointerId = INVALID_POINTER;
        mIsTrackingGesture = false;
        mPassGestureToChild = false;
    }

    /**
     * If the followed pointer lifts, following moves to the other of the first two pointers. The
     * DOWN coordinates are not updated.
     */
    private void onSecondaryPointerUp(MotionEvent ev) {
        final int pointerIndex = ev.getActionIndex();
        final int pointerId = ev.getPointerId(pointerIndex);
        if (pointerId == mActivePointerId) {
            // This was our active pointer going up. Choose a new
            // active pointer and adjust accordingly.
            // TODO: Make this decision more intelligent.
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            // For example, if pointer index 0 goes up, the pointer at index 1 becomes active, and
            // otherwise the one at index 0 does.
            int newPointerId = ev.getPointerId(newPointerIndex);
            mActivePointerId = newPointerId;
        }
    }

    private boolean shouldInterceptGesture() {
       return !mSelView.isSelecting();
    }

    /**
     * True only when no drag is being tracked and no selection is active.
     */
    public boolean canInterceptTouchEvent() {
        return !mIsTrackingGesture && !mSelView.isSelecting() ? true : false;
    }

    /**
     * For curls, a drag counts only if it starts near an edge. With a 40px left margin, 40px right
     * margin and 1080px width, a curl starts only when x <= 52 or x >= 1028.
     */
    private void onBeginScroll(float x, float y) {
        if (mTurnStyle == TURN_STYLE_CURL) {
            ReaderSettings settings = mEngine.getReaderSettings();
            // Curling starts only when the gesture begins near the left or right edge
            if (!(x > settings.getLeftMargin() * 1.3f
                    && x < getWidth() - settings.getRightMargin() * 1.3f)) {
                startCurl(x, y);
            }
        }
    }

    /**
     * Has an effect only while a curl is running, that is, when startCurl set a direction.
     */
    private void onScroll(float x, float y) {
        if (mTurnStyle == TURN_STYLE_CURL && mCurlDirection != 0) {
            mCurlView.updateCurling(x, y);
        }
    }

    /**
     * With no animation, a fling faster than the minimum turns the page directly. With curl,
     * finishCurl decides what happens.
     */
    private void onEndScroll(float x, float y, float veloX) {
        if (mTurnStyle == TURN_STYLE_NONE) {
            if(Math.abs(veloX) > mMinVelocity){
                mIsPageTurning = true;
                // A negative x velocity is a leftward swipe, which moves to the next page. A
                // positive one moves to the previous page.
                if(veloX < 0){
                    mEngine.moveToNextPage();
                } else {
                    mEngine.moveToPrevPage();
                }
            }
        } else if (mTurnStyle == TURN_STYLE_CURL) {
            finishCurl(x, y, veloX);
        }
    }

    /**
     * Values other than CURL and SLIDE fall back to NONE. For example, 7 becomes TURN_STYLE_NONE.
     */
    public void setPageTurnStyle(int style) {
        style = (style == TURN_STYLE_CURL || style == TURN_STYLE_SLIDE ?
                style : TURN_STYLE_NONE);
        mTurnStyle = style;
    }

    /**
     * Asks CurlView which way a curl from (x, y) goes, then captures the bitmaps it needs from the
     * engine's views at page offsets around the current one. If the engine cannot move that way,
     * it clears the direction and calls the engine's move directly.
     */
    private void startCurl(float x, float y) {
        // A second curl cannot begin while one is running or while an earlier page move is still
        // waiting for the model update.
        if (!(mCurlDirection == 0) || mIsPageTurning) {
            return;
        }

        mCurlDirection = mCurlView.setDirection(x, y);
        switch (mCurlDirection) {
            // The spread case needs four pages: offsets -2 and -1 on the left and 0 and 1 on the
            // right. The sheet's back, offset -1, is captured mirrored.
            case 1: // toward the previous page
                if (mEngine.canMoveToPrevPage()) {
                    if (mSpread) {
                        Bitmap curl = capturePage(0, false);
                        Bitmap next = capturePage(1, false);
                        Bitmap back = capturePage(-1, true);
                        Bitmap left = capturePage(-2, false);
                        mCurlView.startCurl(left, curl, back, next);
                    } else {
                        Bitmap next = capturePage(0, false);
                        Bitmap curl = capturePage(-1, false);
                        mCurlView.startCurl(curl, next);
                    }
                } else {
                    mCurlDirection = 0;
                    mEngine.moveToPrevPage();
                }
                break;

            // The spread case needs four pages: offsets 0 and 1 in view, and 2 and 3 beyond. The
            // back of the turning sheet, offset 2, is captured mirrored.
            case 2: // toward the next page
                if (mEngine.canMoveToNextPage()) {
                    if (mSpread) {
                        Bitmap left = capturePage(0, false);
                        Bitmap curl = capturePage(1, false);
                        Bitmap back = capturePage(2, true);
                        Bitmap next = capturePage(3, false);
                        mCurlView.startCurl(left, curl, back, next);
                    } else {
                        Bitmap curl = capturePage(0, false);
                        Bitmap next = capturePage(1, false);
                        mCurlView.startCurl(curl, next);
                    }
                } else {
                    mCurlDirection = 0;
                    mEngine.moveToNextPage();
                }
                break;
        }
    }

    /**
     * Turns the end of a drag into a target. With a curl running, CurlView.finishCurling decides
     * it. Without one, a fast enough fling decides it, where 2 means next and 1 means previous.
     */
    private void finishCurl(float x, float y, float veloX) {
        int curlingTo = 0;
        // No curl is running when the drag began away from the edges. Then only the fling speed
        // and sign choose a direction.
        if (mCurlDirection == 0) {
            if(Math.abs(veloX) > mMinVelocity){
                curlingTo = veloX < 0 ? 2 : 1;
            }
        } else {
            curlingTo = mCurlView.finishCurling(x, y);
        }

        switch (curlingTo) {
            case 1: {
                if (mEngine.canMoveToPrevPage()) {
                    // A fling that began away from the edges starts a curl from the left edge and
                    // plays it through, so the turn is still animated.
                    if (mCurlDirection == 0) {
                        // TODO We need a way to finish curl even without
                        // having mCurlDirection set
                        // Also, refinement is needed.
                        startCurl(0, getHeight() / 2.f);
                        mCurlView.simulateCurlToRight();
                    }
                    mIsPageTurning = true;
                } else {
                    // When no previous page exists, the curl is played back to the left so the
                    // sheet returns to its place. The engine move is still requested below.
                    mCurlView.simulateCurlToLeft();
                }
                mEngine.moveToPrevPage();
                break;
            }
            case 2: {
                if (mEngine.canMoveToNextPage()) {
                    if (mCurlDirection == 0) {
                        startCurl(getWidth(), getHeight() / 2.f);
                        mCurlView.simulateCurlToLeft();
                    }
                    mIsPageTurning = true;
                } else {
                    mCurlView.simulateCurlToRight();
                }
                mEngine.moveToNextPage();
                break;
            }
        }
    }

    @Override
    public void onStartCurl(int state) {
        sLogger.trace("onStartCurl");
    }

    /**
     * Clears the curl direction. If no page move is pending, the overlay is cleared at once.
     * Otherwise, clearing waits for onViewingModelUpdated so the new page is ready beneath.
     */
    @Override
    public void onCompleteCurl() {
        sLogger.trace("onCompleteCurl");
        mCurlDirection = 0;
        if (!mIsPageTurning) {
            mCurlView.makeTransparent();
        } else {
            mIsWaitingPageReady = true;
        }
    }

    // # Loading view related
    private class EpubHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Shows the loading cover on the main thread when the delayed message arrives,
                // tinted with the current reader background color.
                case MSG_DLG_LOADING: {
                    int bgColor = mEngine.getReaderSettings().getBackgroundColor();
                    mLoadingView.setBackgroundColor(bgColor == 0 ?
                            DEFAULT_BG_COLOR : bgColor);
                    mLoadingView.setAnimation(null);
                    mLoadingView.setVisibility(VISIBLE);
                    break;
                }
            }
        }
    };

    /**
     * Shows the cover at once. setAnimation(null) drops any fade left over from an earlier hide.
     */
    public void showLoadingView() {
        if (sLogger.isDebugEnabled()) {
            sLogger.debug("showLoadingView]");
        }
        int bgColor = mEngine.getReaderSettings().getBackgroundColor();
        mLoadingView.setBackgroundColor(bgColor == 0 ?
                DEFAULT_BG_COLOR : bgColor);
        mLoadingView.setAnimation(null);
        mLoadingView.setVisibility(VISIBLE);
    }

    /**
     * Any earlier pending show is replaced, so only the latest delay counts. A delay of 0 or less
     * posts the message without a delay.
     */
    public void showLoadingView(int delayMs) {
        if (mHandler.hasMessages(MSG_DLG_LOADING)) {
            mHandler.removeMessages(MSG_DLG_LOADING);
        }

        if (delayMs > 0) {
            mHandler.sendEmptyMessageDelayed(MSG_DLG_LOADING, delayMs);
        } else {
            mHandler.sendEmptyMessage(MSG_DLG_LOADING);
        }
    }

    public void hideLoadingView() {
        hideLoadingView(true);
    }

    /**
     * Cancels any pending delayed show first. If the cover is visible, it either hides it at once
     * or fades it out and sets it GONE when the fade ends.
     */
    public void hideLoadingView(boolean animated) {
        if (sLogger.isDebugEnabled()) {
            sLogger.debug("hideLoadingView]isLazy-" + animated);
        }

        if (mHandler.hasMessages(MSG_DLG_LOADING)) {
            mHandler.removeMessages(MSG_DLG_LOADING);
        }

        if (mLoadingView.getVisibility() == View.VISIBLE) {
            if (!animated) {
                mLoadingView.setVisibility(View.GONE);
            } else {
                // The fade starts 300 ms after this call and lasts 500 ms, so the cover is gone
                // about 800 ms later.
                final Animation ani = new AlphaAnimation(1f, 0);
                ani.setDuration(500);
                ani.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }
                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        mLoadingView.setVisibility(View.GONE);
                    }
                });
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mLoadingView.startAnimation(ani);
                    }
                }, 300);
            }
        }
    }

    /**
     * Runs the delayed tap check posted on each DOWN, and reports the tap at the saved DOWN
     * position.
     */
    private class GestureHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_TAP : {
                    if (!mStillDown && mEngine != null) {
                        mEngine.notifyOnSigleTap((int) mCurrDownEvent.getX(),
                                (int) mCurrDownEvent.getY());
                    }
                    break;
                }
            }
        }
    }

    // Page turning animation
    private Bitmap capturePage(int offset, boolean flipX) {
        // Renders one page into a new RGB_565 bitmap that is half the view's width when spread and
        // full width otherwise. The page is filled with the background first, so an offset with no
        // view still yields a blank page.
        Bitmap bmp = Bitmap.createBitmap((mSpread ?
        		getWidth() / 2 : getWidth()), getHeight(),
                Bitmap.Config.RGB_565);
        bmp.eraseColor(mBgColor);

        int[] offsetInFile = new int[1];
        EpubXhtmlView srcView = mEngine.getViewByOffset(offset, offsetInFile);
        // The one-element array receives a column index from getViewByOffset. That index is used
        // below as the page's column within the returned view.
        if (srcView == null) return bmp;

        Canvas canvas = new Canvas(bmp);
        // Scaling x by -1 and then shifting by the width maps each x to width - x, which draws the
        // page mirrored.
        if (flipX) {
            canvas.scale(-1, 1);
            canvas.translate(-1.f * bmp.getWidth(), 0);
        }

        if (srcView.getLayout() == Rendition.Layout.REFLOWABLE) {
            int saveCnt = canvas.save();

            ReaderSettings settings = mEngine.getReaderSettings();
            float gutterWidth = settings.getGutterWidth()
                    * srcView.getScaleFactor();
            // In spread mode, odd columns start half a gutter in, while even columns and single
            // pages start at the left margin.
            float leftMargin = (mSpread && offsetInFile[0] % 2 == 1) ?
                    gutterWidth / 2.f : settings.getLeftMargin();
            float colWidth = mSpread ?
                    (srcView.getWidth() - gutterWidth) / 2.f : srcView.getWidth();
            canvas.clipRect(leftMargin, settings.getHeaderHeight(), leftMargin + colWidth,
                    settings.getHeaderHeight() + srcView.getHeight());
            // Shifts the view so the wanted column lands in the clipped slot. For example, with
            // colWidth 480, gutter 40, column 3 and leftMargin 20, offsetX is -3*520+20 = -1540.
            float offsetX = -offsetInFile[0] * (colWidth + gutterWidth) + leftMargin;
            float offsetY = settings.getHeaderHeight();
            canvas.translate(offsetX, offsetY);
            srcView.draw(canvas);
            canvas.restoreToCount(saveCnt);

            // The number is drawn into the bitmap as well, so curled pages show it too. A page
            // number of 0 is treated as none to draw.
            if (mShowPageNo) {
                int pageNo = mEngine.getPageNo(srcView, offsetInFile[0]);
                if (pageNo != 0) {
                    drawPageNo(canvas, String.valueOf(pageNo));
                }
            }
        } else {
            // Pages that are not reflowable are drawn whole, clipped to the source view's own
            // size.
            canvas.clipRect(0, 0, srcView.getWidth(), srcView.getHeight());
            srcView.draw(canvas);
        }

        return bmp;
    }

    /**
     * Caches the page numbers of the current pages for dispatchDraw: the view's page offset, and
     * in spread mode offset + 1 for the right page.
     */
    private void updatePageNo() {
        ContentDocViewingInfo[] currViewingInfo = mModel.getCurrViewingViewInfo();
        if (currViewingInfo == null) return;

        EpubXhtmlView view = currViewingInfo[0].getView();
        if (mSpread) {
            mPageNoArray = new String[2];
            mPageNoArray[0] = String.valueOf(mEngine.getPageNo(view, view.getPageOffset()));
            mPageNoArray[1] = String.valueOf(mEngine.getPageNo(view, view.getPageOffset() + 1));
        } else {
            mPageNoArray = new String[1];
            mPageNoArray[0] = String.valueOf(mEngine.getPageNo(view, view.getPageOffset()));
        }
        // postInvalidate allows this to run from the model callback on any thread.
        postInvalidate();
    }

    /**
     * In spread mode, the canvas is clipped to each half in turn, so the helper centers each
     * number under its own page.
     */
    private void drawPageNo(Canvas canvas) {
        // A first page number of "0" is treated as none, and nothing is drawn.
        if (mPageNoArray == null || mPageNoArray[0].equals("0")) return;
        if (mSpread) {
            int saveCnt = canvas.save();
            canvas.clipRect(0, 0, canvas.getWidth() / 2.f, canvas.getHeight());
            drawPageNo(canvas, mPageNoArray[0]);
            canvas.restoreToCount(saveCnt);

            saveCnt = canvas.save();
            canvas.clipRect(canvas.getWidth() / 2.f, 0, canvas.getWidth(), canvas.getHeight());
            drawPageNo(canvas, mPageNoArray[1]);
            canvas.restoreToCount(saveCnt);
        } else {
            drawPageNo(canvas, mPageNoArray[0]);
        }
    }

    /**
     * Centers the text horizontally in the current clip and places its baseline so the text sits
     * in the middle of the footer. For example, an 80px footer and 20px-tall text give blankH 60,
     * and the baseline at height - 30.
     */
    private void drawPageNo(Canvas canvas, String text) {
        Rect bounds = canvas.getClipBounds();
        float offsetX = bounds.left + (bounds.width() / 2.f);

        Rect textBoundsRect = new Rect();
        mPageNoPaint.getTextBounds(text, 0, text.length(), textBoundsRect);

        ReaderSettings settings = mEngine.getReaderSettings();
        int blankH = settings.getFooterHeight() - textBoundsRect.height();
        float offsetY = canvas.getHeight() - blankH / 2.f;

        canvas.drawText(text, offsetX, offsetY, mPageNoPaint);
    }

    /**
     * Sets the page-number color and size from the reader settings, using black when the font
     * color is 0.
     */
    private void setPageNoPaint() {
        // A new Paint is built whenever no page numbers have been computed yet. Later calls
        // restyle the existing Paint.
        if (mPageNoArray == null) {
            mPageNoPaint = new Paint();
            mPageNoPaint.setStyle(Paint.Style.FILL);
            mPageNoPaint.setTextAlign(Paint.Align.CENTER);
            mPageNoPaint.setAntiAlias(true);
        }

        ReaderSettings settings = mEngine.getReaderSettings();
        int fontColor = settings.getFontColor();
        mPageNoPaint.setColor(fontColor == 0 ?
                DEFAULT_FONT_COLOR : fontColor);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        int minDp, maxDp;
        // Screens at least 600dp wide get a larger size range.
        if (dm.widthPixels / dm.density >= 600) { // tablet
            minDp = 12;
            maxDp = 20;
        } else {
            minDp = 10;
            maxDp = 15;
        }

        float minPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, minDp, dm);
        float maxPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, maxDp, dm);

        // The size is a quarter of the footer height, clamped to the range. For example, on a
        // phone at density 3 the range is 30 to 45px, and a 100px footer gives 25, which becomes
        // 30.
        float unitPx = mEngine.getReaderSettings().getFooterHeight() * 0.25f;
        mPageNoPaint.setTextSize(Math.min(Math.max(minPx, unitPx), maxPx));
    }
}
