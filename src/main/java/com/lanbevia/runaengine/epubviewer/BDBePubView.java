/*
 * Hosts an EPUB reading surface made from a pool of web views, where each view holds one spine
 * document, and converts spine-local page numbers into book-wide page numbers. Navigation calls
 * reuse a pooled view that already holds the target spine, or reset one and post an asynchronous
 * load. The views report back through onWebViewLoaded and bdbWebViewMoveDidFinishLoad, which
 * preload neighbouring spines, run page measurement in hidden views, and notify the listener.
 * Annotations in webViewHelper.spineHrefs are shared by every view, and dialogs, selection
 * handles, memo icons and a curl overlay sit above contentLayout. InitView must run before init,
 * and init must run before any navigation.
 */
package com.lanbevia.runaengine.epubviewer;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lanbevia.runaengine.animation.BDBAnimationProvider;
import com.lanbevia.runaengine.animation.BDBAnimationView;
import com.lanbevia.runaengine.animation.BDBBitmapManager;
import com.lanbevia.runaengine.common.BDBUtil;
import com.lanbevia.runaengine.epub.BDBAPubController;
import com.lanbevia.runaengine.epub.BDBApub;
import com.lanbevia.runaengine.epub.BDBEPUBTocType;
import com.lanbevia.runaengine.epub.BDBePubController;
import com.lanbevia.runaengine.epub.BDBePubMultimediaItem;
import com.lanbevia.runaengine.epub.BDBePubNcxItem;
import com.lanbevia.runaengine.epub.BDBePubSearchParser;
import com.lanbevia.runaengine.epub.BDBePubSpineItem;
import com.lanbevia.runaengine.epub.BDBePubTocItem;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.parser.Parser;

@SuppressWarnings("deprecation")
public class BDBePubView extends FrameLayout implements View.OnTouchListener
{
	/**
	 * Static, so it is shared by every instance; setDefaultBack changes it for all of them.
	 * setBackGroundColorCheck falls back to it when the configured color is empty, so it must be a
	 * string Color.parseColor accepts.
	 */
	public static String dafaultBackGround = "#ffffff";

	/**
	 * contentType is compared against this value: InitView ignores case, but isApubMode uses an
	 * exact equals.
	 */
	public static final String CONTENT_TYPE_APUB  = "AUDIO";

	/**
	 * Static parameters shared by all instances; init uses them only to attach contentLayout so
	 * that it fills this frame.
	 */
	private static FrameLayout.LayoutParams fullLayoutParams = new FrameLayout.LayoutParams(
			LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

	/**
	 * Static flag written by setFontNotLoadSetting and read through isFontNotLoad, so one call
	 * affects every reader instance in the process.
	 */
	private static boolean fontNotLoad = false;

	/**
	 * Kept so that checkNeedTTSSpine and startTTSWhenSubviewExist can restart speech on a newly
	 * shown spine without the caller passing the name again.
	 */
	private String ttsSpineName;
	boolean ebookDevice;
	private int highlightRightIconId;
	private IBDBaPubListener iBdbApubList;
	BDBepubDisplaymetrics displayMetrics;
	int highlightLeftIconId;
	float 	touchX;
	float 	touchY;
	int     touchMode;

	/**
	 * Number of off-screen views used only for background page measurement, stored in
	 * hiddenWebViews under keys 0 to n-1. setCalViewCount can change it, but only before init,
	 * because init creates exactly this many views.
	 */
	private int hiddenPoolSize   = 2;
	/**
	 * Number of pooled display views. The value 6 enables the two-spine and three-spine preload
	 * reach in preloadWebView and a reuse distance of 2 in getFreeWebView. InitView forces 6
	 * unless setCalViewCount was called first.
	 */
	private int webViewPoolSize  = 6;
	/**
	 * Size of one page area: root size minus margins, with a further 16 px off the height (see
	 * updateViewSize). Every pooled, hidden and measuring view is laid out to this size.
	 */
	int         contentWidth     = 0;
	int         contentHeight    = 0;
	int         rootWidth        = 0;
	int         rootHeight       = 0;
	/**
	 * InitView replaces this with the caller's Rect, and applyMargins then overwrites that Rect's
	 * fields in place from the config.
	 */
	Rect        contentMargins   = new Rect();

	// For show memo icon
	ArrayList                   memoIconViews = new ArrayList();

	/**
	 * Maps a spine index to its page offset for each spine the current search has finished.
	 * continueSearch loads the first spine that has no entry, and Search clears the map.
	 */
	private Hashtable            searchedPages = new Hashtable();

	/**
	 * Filled by createWebViewPool. recreateWebView swaps a slot in place, so slot indexes stay
	 * stable for the loops that walk 0..webViewPoolSize-1.
	 */
	private ArrayList            webViewPool    = new ArrayList();

	/**
	 * The visible view, which is always a member of webViewPool. In double-page mode it holds the
	 * left page, or the lone right page when at the start of the book.
	 */
	BDBWebView    mainWebView    = null;
	/**
	 * Right-hand view of a double-page spread when the spread crosses a spine boundary; null
	 * otherwise. GotoPage clears it before choosing a new spread.
	 */
	BDBWebView    subWebView     = null;
	/**
	 * View whose selection or annotation dialog is open. The annotation methods act on it and then
	 * set it to null, so each selection serves one edit.
	 */
	BDBWebView    selectionWebView = null;
	private BDBWebView    ttsWebView = null;
	Handler         uiHandler          = null;
	/**
	 * Hidden measuring views keyed by Integer 0..hiddenPoolSize-1. A script-helper spineIndex of
	 * -1 marks a view as idle in loadBackgroundWebView.
	 */
	private Hashtable            hiddenWebViews = new Hashtable();
	/**
	 * Used only by search: continueSearch loads each spine into it in turn, and onWebViewLoaded
	 * parses its results when it finishes.
	 */
	private BDBWebView measureWebView = null;

	BDBePubController pageController    = null;
	/**
	 * Shared page-count table and mode flags, handed to every web view. UnInitView clears it and
	 * sets it to null, which is why several methods check for null.
	 */
	BDBWebViewHelper  webViewHelper     = new BDBWebViewHelper();
	BDBePubViewConfig viewConfig        = null;
	public IBDBePubViewListener mListener = null;

	private BookLoadTask    searchTask = null;

	float                 fontDensity   = 0;
	Activity                activity      = null;

	/**
	 * True once every spine has a page count. Until then absolute page numbers are unknown,
	 * pageIndexOffset returns -1, and the next/previous methods move through spine-local pages
	 * only.
	 */
	boolean                 pagesCalculated = false;
	private boolean         searchStopped    = false;
	/**
	 * Set by sendOnPrepareCallback and cleared by sendOnReadyContentCallback, so OnReadyContent
	 * fires once for each OnPrepareContent.
	 */
	boolean    waitingForContent = false;
	String                   resPath          = "";

	/**
	 * Restore point used by every relayout and reconfiguration. getLastReadPosition updates it
	 * only while pages are calculated.
	 */
	BDBePubPosition lastPosition = new BDBePubPosition();
	private int currentPage = 1;
	/**
	 * Starts at -1 so that the first notifyPageChange after load always reports, and later calls
	 * report only when the absolute page changes.
	 */
	private int lastReportedPage     = -1;
	/**
	 * Sum of all spine page counts, taken from webViewHelper.getTotalHeight. GotoPage rejects
	 * pages above it.
	 */
	int totalPages      = 0;

	/**
	 * When 1, moves in dispatchTouchEvent extend the selection, and the up event ends it and
	 * resets the value to 0. Values 1 and 2 both stop clearDialogs from reporting
	 * onSelection(false).
	 */
	int selectionMode         = 0;

	private GestureDetector gestureDetector    = null;
	/**
	 * Set when a highlight or memo dialog opens; it is never cleared in this class.
	 */
	boolean pendingDialogClose  = false;

	boolean		imageSelected = false;

	IBDBePubDrmHelper drmHelper             = null;
	BDBePubSelectionDialog     selectionDialog        = null;
	BDBePubHighlightDialog     highlightDialog        = null;
	BDBePubShareDialog     	shareDialog        		= null;
	BDBePubMemoDialog          memoDialog             = null;

	FrameLayout     contentLayout    = null;
	BDBAnimationView    animationView    = null;
	private Bitmap		   currentPageBitmap = null;
	private Bitmap		   nextPageBitmap = null;
	private BDBAnimationProvider.onAnimationEndListener animationEndListener = null;
	/**
	 * These two flags are cleared by clearDialogs. Together with the dialog fields they feed
	 * isAnyDialogShown and block the brightness gesture.
	 */
	boolean         highlightShown   = false;
	boolean         selectionShown   = false;
	boolean         longTapMenuEnabled = true;
	BDBePubSearchParser    searchParser   = new BDBePubSearchParser();
	boolean 	ttsEnabled			 = false;
	boolean 	ttsPlaying			 = false;
	BDBePubAnchorList anchorList = new BDBePubAnchorList();

	boolean touchPortrait  = true;
	/**
	 * Stored from the isPortRait argument of the longer InitView overload.
	 */
	boolean dualPageFlag = false;

	/**
	 * Set once preloading finds nothing left to load. It widens getFreeWebView's reuse distance in
	 * double-page mode, and resetWebViews clears it.
	 */
	private boolean pageRecalcPending = false;
	private boolean calViewCountSet = false;
	/**
	 * Set when two views are asked for media state at once, so applyMultimediaState skips the
	 * listener on the first reply and reports only after the second.
	 */
	private boolean mediaSyncPending = false;
	/**
	 * When true, getDisplayMetricsCompat uses the physical screen size rather than the app window
	 * size.
	 */
	private boolean realSizeDisplay = true;

	public ImageView mStartHandle = null;
	public ImageView mEndHandle = null;
	public boolean mUseDoublePage               = false;
	public boolean mUseScrollMode               = false;

	int sideKeyMode = 0;

	private boolean systemShareMenu = false;

	boolean gestureBrightness = false;
	private float brightnessDelta = 0.0f;
	/**
	 * Read once in init. A touch-down below this y marks the gesture as eligible for brightness
	 * control.
	 */
	private int statusBarHeight = 0;

	private BDBAPubController apubController = new BDBAPubController();
	/**
	 * Direction of the last text-to-speech sentence step: true for next, false for previous.
	 * EndTTS resets it to true.
	 */
	private boolean rightDirection = true;
	private BDBApub apubList = null;

	private String contentType = "";
	private boolean selectionScrollEnabled = true;
	boolean selectionContinuously = true;

	/**
	 * Timestamps used to throttle selection auto-scroll in checkSelectionMore. A start time of 0
	 * means no throttle window is open, and clearDialogs resets it to 0.
	 */
	private long lastScrollStartTime = 0L;
	private long lastScrollTime = 0L;

	/**
	 * These listener and runnable objects are created once per view. Reusing the same runnable
	 * instances lets removeCallbacks cancel a pending post before it is reposted.
	 */
	private View.OnTouchListener handleTouchListener = new SelectionTouchListener(this);
	private Runnable scrollRunnable = new SelectionScrollRunnable(this);
	private Runnable toastRunnable = new SelectionLimitToastRunnable(this);
	/**
	 * Set on ACTION_DOWN when the touch starts below statusBarHeight and cleared on up. The
	 * brightness drag in dispatchTouchEvent requires it.
	 */
	private boolean touchDownAtTop = false;
	private final GestureDetector.SimpleOnGestureListener gestureListener = new EpubGestureListener(this);

	public BDBePubView(Context context)
	{
		this(context, null, 0);
	}

	public BDBePubView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public BDBePubView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	/**
	 * Absolute page equals the spine's page offset plus the local page, e.g. offset 40 plus page 3
	 * gives 43. Returns -1 before all spines are measured, because offsets are incomplete until
	 * then.
	 */
	private int pageIndexOffset(int spine_id, int page_num)
	{
		if (pagesCalculated)
		{
			return webViewHelper.getPageOffset(spine_id)
					.intValue() + page_num;
		}
		else
		{
			return -1;
		}
	}

	/**
	 * In a two-view spread, converts a view's horizontal scroll into the offset of the visible
	 * half. For the sub view half the content width is subtracted. For the main view, a touch in
	 * the right half adds half the width. Example: contentWidth 1000, sub view scrollX 3000 gives
	 * 2500.
	 */
	private int getAdjustedScrollX(BDBWebView wView, int wX)
	{
		int offsetX = wView.getScrollX();
		if (isSubWebViewExist())
		{
			if (isSubWebView(wView))
			{
				offsetX -= this.contentWidth / 2;
			}
			else if (wX > this.contentWidth / 2)
			{
				offsetX += this.contentWidth / 2;
			}
		}
		return offsetX;
	}

	// Adds a memo icon at the right edge when the annotation is on the visible page.
	static void addMemoIcon(BDBePubView view, int spineIdx, BDBePubAnnotationItem item, int resId, int size)
	{
		// Icons appear only for the spine shown in the main view, and only for the current page
		// unless scroll mode shows the whole spine.
		if ((spineIdx == view.mainWebView.mScriptHelper.spineIndex)
				&& ((view.mUseScrollMode) || (((Integer) item.extraPositions.get(0)).intValue() == view.mainWebView.mScriptHelper.currentPage)))
		{
			ImageView memoIcon = new ImageView(view.activity);
			memoIcon.setImageResource(resId);
			memoIcon.setTag(item.AnnotationId);
			int scrollY = view.mainWebView.getScrollY();
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size);
			// The icon hugs the right edge, and its y is the annotation's first top offset minus
			// the current scroll plus the top margin. Example: rootWidth 1080 with size 40 gives a
			// left margin of 1039.
			params.setMargins(view.rootWidth - size - 1, ((Integer) item.startOffsets.get(0)).intValue() - scrollY + view.contentMargins.top, 0, 0);
			params.gravity = Gravity.LEFT | Gravity.TOP;
			view.memoIconViews.add(memoIcon);
			view.contentLayout.addView(memoIcon, params);
		}
	}

	/**
	 * Jelly Bean renamed the listener removal method, so the SDK level chooses between the new
	 * name and the deprecated one.
	 */
	static void removeGlobalLayoutListener(BDBePubView view, ViewTreeObserver.OnGlobalLayoutListener listener)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
		{
			view.getRootView().getViewTreeObserver().removeOnGlobalLayoutListener(listener);
		}
		else
		{
			view.getRootView().getViewTreeObserver().removeGlobalOnLayoutListener(listener);
		}
	}

	/**
	 * Stops and detaches each hidden view and clears its cache and history before releasing it,
	 * then empties the table so ReConfig can refill the same keys with new views.
	 */
	private void releaseHiddenWebViews(boolean b1)
	{
		for (int i = 0; i < this.hiddenWebViews.size(); i++)
		{
			// The int index autoboxes to an Integer key, which matches the keys init and ReConfig
			// use for put.
			BDBWebView wView = (BDBWebView) this.hiddenWebViews.get(i);
			if (wView != null)
			{
				wView.stopLoading();
				this.contentLayout.removeView(wView);
				wView.clearCache(true);
				wView.clearHistory();
			}
			if (wView != null)
			{
				wView.dismis();
			}
		}
		this.hiddenWebViews.clear();
	}

	/**
	 * Hit test against a child placed by FrameLayout margins. Edges are exclusive: a view at left
	 * 100 with width 50 covers x values strictly between 100 and 150.
	 */
	static boolean isPointInView(BDBePubView view, float x, float y, View target)
	{
		if (target != null)
		{
			float left = ((FrameLayout.LayoutParams) target.getLayoutParams()).leftMargin;
			float top = ((FrameLayout.LayoutParams) target.getLayoutParams()).topMargin;
			float right = target.getWidth() + left;
			float bottom = target.getHeight() + top;
			if ((x > left) && (x < right) && (y > top) && (y < bottom))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Same sum as pageIndexOffset but without the pagesCalculated guard, so callers must already
	 * know that the spine's offset exists.
	 */
	private int pageOffset(int nSpine, int nPage)
	{
		return webViewHelper.getPageOffset(nSpine)
				.intValue() + nPage;
	}

	/**
	 * Builds an invisible view sized to the page area and placed at the margins. init and ReConfig
	 * use it to fill the hidden measuring pool.
	 */
	private BDBWebView createSubWebView()
	{
		BDBWebView wView = new BDBWebView(this.activity, this, this.viewConfig, this.webViewHelper, this.mListener, this.contentWidth, this.contentHeight, false, true);
		this.contentLayout.addView(wView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		wView.setVisibility(View.INVISIBLE);
		wView.setContentWidthHeight(this.contentWidth, this.contentHeight);

		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) wView.getLayoutParams();
		layoutParams.width = this.contentWidth;
		layoutParams.height = this.contentHeight;
		layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
		layoutParams.setMargins(this.contentMargins.left, this.contentMargins.top, this.contentMargins.right, this.contentMargins.bottom);

		wView.setLayoutParams(layoutParams);
		return wView;
	}

	/**
	 * Rebuilds everything that depends on screen geometry, then reloads the book at lastPosition
	 * by its CFI. Callers should refresh lastPosition first (saveCurrentPosition), because the
	 * pooled views are reset here.
	 */
	void relayoutForOrientation(int nConfigOrientationLand)
	{
		if (this.viewConfig != null)
		{
			// The listener is told that content is being prepared before any teardown, so the UI
			// can cover the rebuild.
			sendOnPrepareCallback();
			clearDialogs(null, false);
			if (this.webViewHelper != null) {
				// isScrollMode stays true until sendOnReadyContentCallback clears it. While it is
				// true, startPageAnimation and ShowPageStartAnimation skip the curl.
				this.webViewHelper.isScrollMode = true;
			}
			// Curl snapshots were captured at the old size, so they are recycled instead of
			// reused.
			if (this.currentPageBitmap != null)
			{
				if (!this.currentPageBitmap.isRecycled()) {
					this.currentPageBitmap.recycle();
				}
				this.currentPageBitmap = null;
			}
			if (this.nextPageBitmap != null) {
				if (!this.nextPageBitmap.isRecycled()) {
					this.nextPageBitmap.recycle();
				}
				this.nextPageBitmap = null;
			}
			// Memo icon positions are pixel offsets for the old layout, so all icons are removed.
			for (int i = 0; i < this.memoIconViews.size(); i++)
			{
				ImageView imgMemo = (ImageView) this.memoIconViews
						.get(i);
				this.contentLayout.removeView(imgMemo);
			}
			this.memoIconViews.clear();
			if (this.webViewHelper != null)
			{
				deleteSelectionHandle();
				if (this.webViewHelper.spineHrefs != null)
				{
					// The pixel rectangles of each annotation are cleared because they belong to
					// the old page size. They are filled in again as spines reload.
					Iterator<BDBePubAnnotationItem> iterator = this.webViewHelper.spineHrefs.values().iterator();
					while (iterator.hasNext())
					{
						BDBePubAnnotationItem annotationItem = iterator.next();
						annotationItem.startNodeIds.clear();
						annotationItem.startOffsets.clear();
						annotationItem.endNodeIds.clear();
						annotationItem.endOffsets.clear();
					}
				}
				this.webViewHelper.pageStyles.clear();
				// Portrait is always single-page. Because the page mode is set just before the
				// switch, CURL always resolves to the single curl here.
				if (nConfigOrientationLand == Configuration.ORIENTATION_PORTRAIT)
				{
					this.webViewHelper.orientation = BDB_DEVICE_ORIENTATION.PORTRAIT;
					this.viewConfig.setLastViewMode(this.webViewHelper.orientation);
					this.webViewHelper.pageMode = BDB_EPUB_PAGE_MODE.SINGLE_PAGE;
					switch (this.viewConfig.getPageEffect())
					{
						case NONE: {
							this.animationView.setAnimationType(BDBAnimationView.AnimationType.none);
							break;
						}
						case CURL: {
							if (this.webViewHelper.pageMode == BDB_EPUB_PAGE_MODE.DOUBLE_PAGE) {
								this.animationView.setAnimationType(BDBAnimationView.AnimationType.twocurl);
								break;
							}
							this.animationView.setAnimationType(BDBAnimationView.AnimationType.curl);
							break;
						}
						default: {
							this.animationView.setAnimationType(BDBAnimationView.AnimationType.none);
							break;
						}
					}
					// The helper's tables are reset before layoutWebViews and resetWebViews, which
					// refill page counts from the cache for the new size.
					this.webViewHelper.reset();
					layoutWebViews();
					resetWebViews(true);
					// Main view is reset to the saved spine, told to seek by CFI, and a load is
					// posted, which is how the reading position survives the rebuild.
					setMainWebView(this.mainWebView);
					(this.mainWebView).ResetData(this.lastPosition.SpineIdx, this.fontDensity);
					(this.mainWebView).mScriptHelper.currentCfi = this.lastPosition.LastReadPosition;
					(this.mainWebView).mScriptHelper.loadSequence = BDBEPUB_LOAD_SEQ.BDBEPUB_LOAD_SEQ_CFI;
					loadSpineAsync(this.mainWebView, this.lastPosition.SpineIdx, false);
					// A right-hand view has no meaning in portrait, so it is hidden and dropped.
					if (this.subWebView != null) {
						this.subWebView.setVisibility(View.INVISIBLE);
						this.subWebView = null;
					}
				}
				else if (nConfigOrientationLand == Configuration.ORIENTATION_LANDSCAPE)
				{
					this.webViewHelper.orientation = BDB_DEVICE_ORIENTATION.LANDSCAPE;
					this.viewConfig.setLastViewMode(this.webViewHelper.orientation);
					this.webViewHelper.reset();
					// Landscape uses two pages only when two-page display is requested and scroll
					// mode is off.
					if (this.mUseDoublePage && !this.mUseScrollMode) {
						this.webViewHelper.pageMode = BDB_EPUB_PAGE_MODE.DOUBLE_PAGE;
					}
					else {
						this.webViewHelper.pageMode = BDB_EPUB_PAGE_MODE.SINGLE_PAGE;
					}
					switch (this.viewConfig.getPageEffect())
					{
						case NONE: {
							this.animationView.setAnimationType(BDBAnimationView.AnimationType.none);
							break;
						}
						case CURL: {
							if (this.webViewHelper.pageMode == BDB_EPUB_PAGE_MODE.DOUBLE_PAGE) {
								this.animationView.setAnimationType(BDBAnimationView.AnimationType.twocurl);
								break;
							}
							this.animationView.setAnimationType(BDBAnimationView.AnimationType.curl);
							break;
						}
						default: {
							this.animationView.setAnimationType(BDBAnimationView.AnimationType.none);
							break;
						}
					}
					layoutWebViews();
					resetWebViews(true);
					setMainWebView(this.mainWebView);
					(this.mainWebView).ResetData(this.lastPosition.SpineIdx, this.fontDensity);
					(this.mainWebView).mScriptHelper.currentCfi = this.lastPosition.LastReadPosition;
					(this.mainWebView).mScriptHelper.loadSequence = BDBEPUB_LOAD_SEQ.BDBEPUB_LOAD_SEQ_CFI;
					loadSpineAsync(this.mainWebView, this.lastPosition.SpineIdx, false);
				}
			}
		}
	}

	/**
	 * Stops every pooled and hidden view and marks it idle, then tries to restore page counts from
	 * the config cache for the current size, TTS state and scroll mode. The boolean argument is
	 * not read.
	 */
	private void resetWebViews(boolean isSuccess)
	{
		for (int i = 0; i < this.webViewPoolSize; i++)
		{
			BDBWebView b_webView = (BDBWebView) this.webViewPool.get(i);
			b_webView.stopLoading();
			if (b_webView.mScriptHelper != null)
			{
				b_webView.mScriptHelper.ResetData(-1, this.fontDensity);
			}
		}
		for (int i = 0; i < this.hiddenPoolSize; i++)
		{
			BDBWebView b_webView = (BDBWebView) this.hiddenWebViews.get(i);
			b_webView.stopLoading();
			b_webView.ResetData(-1, this.fontDensity);
		}
		this.pageRecalcPending = false;
		this.measureWebView.stopLoading();
		this.webViewHelper.reset();
		// Page counts depend on layout, so the cache is keyed by content width, height, TTS state
		// and scroll mode.
		BDBePubSpineInfo spineInfo = this.viewConfig.getSpineInfo(this.ttsEnabled, this.contentWidth, this.contentHeight, this.mUseScrollMode);
		if (spineInfo != null)
		{
			// A complete cache, for example 12 entries for 12 spines, makes every absolute page
			// known at once, so measurement is skipped and the TOC gets page numbers.
			if (spineInfo.mPages.size() == this.pageController.Package.SpineData
					.GetItemCount())
			{
				this.pagesCalculated = true;
				Iterator<Integer> iterator = spineInfo.mPages
						.keySet().iterator();
				while (iterator.hasNext())
				{
					Integer n = iterator.next();
					this.webViewHelper.putPageHeight(n.intValue(),
							((Integer) spineInfo.mPages
									.get(n)).intValue());
				}
				this.currentPage = 1;
				this.totalPages = this.webViewHelper.getTotalHeight();
				if (this.mListener != null)
				{
					this.mListener.OnPageCalcEnd(this.currentPage, this.totalPages);
				}
				updateTocPageNumbers(this.pagesCalculated);
			}
			else
			{
				// A partial cache still seeds the counts it has, and the remaining spines are
				// measured later by loadBackgroundWebView.
				Iterator<Integer> iterator = spineInfo.mPages.keySet().iterator();
				while (iterator.hasNext())
				{
					Integer n = iterator.next();
					this.webViewHelper.putPageHeight(n.intValue(), ((Integer) spineInfo.mPages.get(n)).intValue());
				}
				this.currentPage = 1;
				this.pagesCalculated = false;
				if (this.mListener != null)
				{
					this.mListener.OnPageCalcStart();
				}
			}
		}
		else
		{
			this.pagesCalculated = false;
			if (this.mListener != null)
			{
				this.mListener.OnPageCalcStart();
			}
		}
	}

	/**
	 * Returns true only when the reported orientation is the opposite of the one the helper was
	 * last laid out for. Any other value, such as undefined, returns false.
	 */
	static boolean isOrientationChanged(BDBePubView view, int orientation)
	{
		return (view.webViewHelper != null)
				&& ((orientation == Configuration.ORIENTATION_PORTRAIT) ? (view.webViewHelper.orientation == BDB_DEVICE_ORIENTATION.LANDSCAPE)
				: ((orientation == Configuration.ORIENTATION_LANDSCAPE) && (view.webViewHelper.orientation == BDB_DEVICE_ORIENTATION.PORTRAIT)));
	}

	/**
	 * Derives the page area from the root view. Example: a 1080x1920 root with 32 px margins on
	 * each side gives 1016 wide and 1920-64-16 = 1840 high.
	 */
	final void updateViewSize()
	{
		this.rootWidth = getRootView().getWidth();
		this.rootHeight = getRootView().getHeight();
		this.contentWidth = this.rootWidth - this.contentMargins.left - this.contentMargins.right;
		this.contentHeight = this.rootHeight - this.contentMargins.top - this.contentMargins.bottom;
		// A fixed 16 px is taken off the height after margins.
		this.contentHeight -= 16;
	}

	/**
	 * Fills pageNo on each TOC entry that maps to a spine. A page cached in the config for the
	 * same layout wins. Otherwise, when isSuccess is true, the page is computed as the spine
	 * offset plus the entry's local page and then cached. Any exception stops the update silently.
	 */
	void updateTocPageNumbers(boolean isSuccess)
	{
		try
		{
			if (this.pageController.getTocType() == BDBEPUBTocType.NCX)
			{
				List<BDBePubNcxItem> tocList = (List<BDBePubNcxItem>) GetToc();
				if (tocList != null)
				{
					int size = tocList.size();
					for (int i = 0; i < size; i++)
					{
						BDBePubNcxItem tocItem = tocList
								.get(i);
						if (tocItem._spineIdx != -1)
						{
							String content = tocItem.Content;
							if (this.viewConfig != null)
							{
								// A cached value above 0 is used directly, and continue skips the
								// recalculation for that entry.
								int tocPage = this.viewConfig.getTocPage(content, this.ttsEnabled, this.contentWidth, this.contentHeight, this.mUseScrollMode);
								if (tocPage > 0)
								{
									tocItem.pageNo = tocPage;
									continue;
								}
							}
							if (isSuccess)
							{
								// Example: an entry on local page 2 of a spine whose offset is 30
								// gets page 32.
								tocItem.pageNo = pageOffset(tocItem._spineIdx, tocItem._pageNo);
								if (this.viewConfig != null)
								{
									this.viewConfig.putTocPage(content, tocItem.pageNo, this.ttsEnabled, this.contentWidth, this.contentHeight, this.mUseScrollMode);
								}
							}
						}
					}
				}
			}
			else if ((this.pageController.getTocType() == BDBEPUBTocType.TOC) || (this.pageController.getTocType() == BDBEPUBTocType.ALL))
			{
				List<BDBePubNcxItem> tocList = (List<BDBePubNcxItem>) GetToc();
				if (tocList != null)
				{
					int size = tocList.size();
					for (int i = 0; i < size; i++)
					{
						BDBePubNcxItem tocItem = tocList.get(i);
						if (tocItem._spineIdx != -1)
						{
							String content = tocItem.Content;
							if (this.viewConfig != null)
							{
								int tocPage = this.viewConfig.getTocPage(content, this.ttsEnabled, this.contentWidth, this.contentHeight, this.mUseScrollMode);
								if (tocPage > 0)
								{
									tocItem.pageNo = tocPage;
									continue;
								}
							}
							if (isSuccess)
							{
								tocItem.pageNo = pageOffset(tocItem._spineIdx, tocItem._pageNo);
								if (this.viewConfig != null)
								{
									this.viewConfig.putTocPage(content, tocItem.pageNo, this.ttsEnabled, this.contentWidth, this.contentHeight, this.mUseScrollMode);
								}
							}
						}
					}
				}
			}
			else
			{
				// Any other TOC type is read as a list of BDBePubTocItem keyed by href instead of
				// Content.
				List<BDBePubTocItem> tocList = (List<BDBePubTocItem>) GetToc();
				if (tocList != null)
				{
					int size = tocList.size();
					for (int i = 0; i < size; i++)
					{
						BDBePubTocItem tocItem = tocList.get(i);
						if (tocItem._spineIdx != -1)
						{
							String content = tocItem.href;
							if (this.viewConfig != null)
							{
								int tocPage = this.viewConfig.getTocPage(content, this.ttsEnabled, this.contentWidth, this.contentHeight, this.mUseScrollMode);
								if (tocPage > 0)
								{
									tocItem.pageNo = tocPage;
									continue;
								}
							}
							if (isSuccess)
							{
								tocItem.pageNo = pageOffset(tocItem._spineIdx, tocItem._pageNo);
								if (this.viewConfig != null)
								{
									this.viewConfig.putTocPage(content, tocItem.pageNo, this.ttsEnabled, this.contentWidth, this.contentHeight, this.mUseScrollMode);
								}
							}
						}
					}
				}
			}
			// In audio mode the TOC also seeds the audio playlist, which setBdbApubList builds
			// only once.
			if (isApubMode()) {
				setBdbApubList();
			}
		}
		catch (Exception e) {}
	}

	private boolean isValidContentIndex(int idx)
	{
		return (this.pageController != null) && (idx >= 0) && (idx < this.pageController.GetContentFileCount());
	}

	/**
	 * The position is read first so that lastPosition is current when saveState persists it.
	 */
	final void saveCurrentPosition()
	{
		getLastReadPosition();
		saveState();
	}

	/**
	 * Starts a load for at most one nearby spine that no pooled view holds yet, and returns true
	 * if a view was assigned. onWebViewLoaded calls it after each load, so neighbours fill in one
	 * at a time.
	 */
	private boolean preloadWebView(int spineId)
	{
		boolean loadSuccess = false;
		// With only one pooled view there is nothing to preload into.
		if (this.webViewPoolSize == 1) {
			return false;
		}
		BDBWebView tempWebView = null;
		int nSpineCount = this.pageController.GetContentFileCount() - 1;
		// At the first spine the scan covers the spine itself and the next two. At the last spine
		// it covers the spine and the two before it.
		if (spineId == 0)
		{
			for (int i = 0; i < 3; i++) {
				if ((isValidContentIndex(spineId + i)) && (findWebViewBySpine(spineId + i) == null))
				{
					// The free view is chosen by its distance from the current spine, not the
					// target, so views close to the reader are kept.
					tempWebView = getFreeWebView(spineId);
					if (tempWebView != null)
					{
						tempWebView.mScriptHelper.ResetData(spineId + i, this.fontDensity);
						loadSpineAsync(tempWebView, i + spineId, false);
						break;
					}
				}
			}
		}
		else if (spineId == nSpineCount)
		{
			for (int i = 0; i < 3; i++) {
				if ((isValidContentIndex(spineId - i)) && (findWebViewBySpine(spineId - i) == null))
				{
					tempWebView = getFreeWebView(spineId);
					if (tempWebView != null)
					{
						tempWebView.mScriptHelper.ResetData(spineId - i, this.fontDensity);
						loadSpineAsync(tempWebView, spineId - i, false);

						break;
					}
				}
			}
		}
		else if ((isValidContentIndex(spineId - 1)) && (findWebViewBySpine(spineId - 1) == null))
		{
			// In the middle of the book the order is previous, next, then (only with a pool of six
			// or more) two back, two ahead and three ahead.
			tempWebView = getFreeWebView(spineId);
			if (tempWebView != null)
			{
				tempWebView.mScriptHelper.ResetData(spineId - 1, this.fontDensity);
				// When this view is not on screen, the view holding that spine is rebuilt by
				// recreateWebView instead of being loaded directly.
				if (isShown()) {
					loadSpineAsync(tempWebView, spineId - 1, false);
				} else {
					recreateWebView(spineId - 1);
				}
			}
		}
		else if ((isValidContentIndex(spineId + 1)) && (findWebViewBySpine(spineId + 1) == null))
		{
			tempWebView = getFreeWebView(spineId);
			if (tempWebView != null)
			{
				tempWebView.mScriptHelper.ResetData(spineId + 1, this.fontDensity);
				if (isShown()) {
					loadSpineAsync(tempWebView, spineId + 1, false);
				} else {
					recreateWebView(spineId + 1);
				}
			}
		}
		else if ((this.webViewPoolSize >= 6) && (isValidContentIndex(spineId - 2)) && (findWebViewBySpine(spineId - 2) == null))
		{
			tempWebView = getFreeWebView(spineId);
			if (tempWebView != null)
			{
				tempWebView.mScriptHelper.ResetData(spineId - 2, this.fontDensity);
				if (isShown()) {
					loadSpineAsync(tempWebView, spineId - 2, false);
				} else {
					recreateWebView(spineId - 2);
				}
			}
		}
		else if ((this.webViewPoolSize >= 6) && (isValidContentIndex(spineId + 2)) && (findWebViewBySpine(spineId + 2) == null))
		{
			tempWebView = getFreeWebView(spineId);
			if (tempWebView != null)
			{
				tempWebView.mScriptHelper.ResetData(spineId + 2, this.fontDensity);
				if (isShown()) {
					loadSpineAsync(tempWebView, spineId + 2, false);
				} else {
					recreateWebView(spineId + 2);
				}
			}
		}
		else if ((this.webViewPoolSize >= 6) && (isValidContentIndex(spineId + 3)) && (findWebViewBySpine(spineId + 3) == null))
		{

			tempWebView = getFreeWebView(spineId);
			if (tempWebView != null)
			{
				tempWebView.mScriptHelper.ResetData(spineId + 3, this.fontDensity);
				if (isShown()) {
					loadSpineAsync(tempWebView, spineId + 3, false);
				} else {
					recreateWebView(spineId + 3);
				}
			}
		}
		if (tempWebView != null) {
			loadSuccess = true;
		}
		return loadSuccess;
	}

	/**
	 * Linear search of the pool: returns the first view whose helper reports the spine, or null.
	 */
	private BDBWebView findWebViewBySpine(int spineId)
	{
		BDBWebView b_webView = null;
		for (int i = 0; i < this.webViewPoolSize; i++)
		{
			b_webView = (BDBWebView) this.webViewPool.get(i);
			if (b_webView.mScriptHelper.spineIndex == spineId) {
				return b_webView;
			}
		}
		b_webView = null;

		return b_webView;
	}

	/**
	 * Sizes this frame, the overlay and every web view to the current root and page area. It then
	 * resets every pooled and hidden view to idle and makes pool slot 0 the main view, so earlier
	 * spine assignments are discarded.
	 */
	private void layoutWebViews()
	{
		// Refreshes display metrics, font density and the root and page sizes before they are used
		// below.
		InitDefaultValue();
		this.measureWebView.setContentWidthHeight(this.contentWidth, this.contentHeight);
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
		layoutParams.width = this.rootWidth;
		layoutParams.height = this.rootHeight;
		setLayoutParams(layoutParams);
		this.animationView.setViewWidth(this.rootWidth);
		this.animationView.setViewHeight(this.rootHeight);
		// contentLayout and the overlay share the same parameter object as this frame.
		this.contentLayout.setLayoutParams(layoutParams);
		this.animationView.setLayoutParams(layoutParams);
		this.animationView.setVisibility(View.GONE);
		layoutParams = (FrameLayout.LayoutParams) this.measureWebView.getLayoutParams();

		layoutParams.width = this.contentWidth;
		layoutParams.height = this.contentHeight;
		layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
		layoutParams.setMargins(this.contentMargins.left, this.contentMargins.top, this.contentMargins.right, this.contentMargins.bottom);

		this.measureWebView.setLayoutParams(layoutParams);
		for (int i = 0; i < this.hiddenPoolSize; i++)
		{
			BDBWebView b_webView = (BDBWebView) this.hiddenWebViews.get(i);

			if (b_webView != null)
			{
				b_webView.setContentWidthHeight(this.contentWidth, this.contentHeight);
				layoutParams = (FrameLayout.LayoutParams) b_webView.getLayoutParams();
				layoutParams.width = this.contentWidth;
				layoutParams.height = this.contentHeight;
				layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
				layoutParams.setMargins(this.contentMargins.left, this.contentMargins.top, this.contentMargins.right, this.contentMargins.bottom);
				
				b_webView.ResetData(-1, this.fontDensity);
				b_webView.setLayoutParams(layoutParams);
			}
		}

		// Slot 0 becomes the main view before the loop below resets it, so mainWebView is never
		// left pointing at a discarded assignment.
		setMainWebView((BDBWebView) this.webViewPool.get(0));
		for (int i = 0; i < this.webViewPoolSize; i++)
		{
			BDBWebView b_webView = (BDBWebView) this.webViewPool.get(i);
			b_webView.setContentWidthHeight(this.contentWidth, this.contentHeight);
			b_webView.ResetData(-1, this.fontDensity);
			layoutParams = (FrameLayout.LayoutParams) b_webView.getLayoutParams();
			layoutParams.width = this.contentWidth;
			layoutParams.height = this.contentHeight;
			layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
			layoutParams.setMargins(this.contentMargins.left, this.contentMargins.top, this.contentMargins.right, this.contentMargins.bottom);

			b_webView.setLayoutParams(layoutParams);
		}
		// allowTextSelection is cleared, which marks that no page animation is running.
		this.webViewHelper.allowTextSelection = false;
	}

	/**
	 * Compares by equals against each hidden slot, which tells measuring views apart from display
	 * views in onWebViewLoaded and addOrUpdateAnnotation.
	 */
	private boolean isInHiddenPool(BDBWebView wView)
	{
		boolean inPool = false;
		for (int i = 0; i < this.hiddenPoolSize; i++) {
			if (wView.equals(this.hiddenWebViews.get(Integer.valueOf(i))))
			{
				inPool = true;
				break;
			}
		}
		return inPool;
	}

	/**
	 * Config margins are scaled by 16 and truncated. Example: a left-right margin of 1.5 gives 24
	 * px on each side.
	 */
	private void applyMargins()
	{
		this.contentMargins.left = ((int) (this.viewConfig.getLeftRightMargin() * 16.0f));
		this.contentMargins.right = ((int) (this.viewConfig.getLeftRightMargin() * 16.0f));
		this.contentMargins.top = ((int) (this.viewConfig.getTopBottomMargin() * 16.0f));
		this.contentMargins.bottom = ((int) (this.viewConfig.getTopBottomMargin() * 16.0f));
	}

	/**
	 * Replaces every pooled view holding the spine with a new invisible view laid out at the
	 * margins and posts a load for it. The slot index is kept, so pool order does not change.
	 */
	private void recreateWebView(int spineId)
	{
		BDBWebView wViewOrg = null;
		BDBWebView wViewNew = null;

		for (int i = 0; i < this.webViewPoolSize; i++)
		{
			wViewOrg = (BDBWebView) this.webViewPool.get(i);
			if (wViewOrg.mScriptHelper.spineIndex == spineId)
			{
				wViewOrg.mScriptHelper.getBaseUrl();
				this.contentLayout.removeView(wViewOrg);
				wViewOrg.stopLoading();
				wViewOrg.clearCache(true);
				wViewOrg.clearHistory();
				wViewOrg.dismis();
				wViewNew = new BDBWebView(this.activity, this, this.viewConfig, this.webViewHelper, this.mListener, this.contentWidth, this.contentHeight, false, false);
				wViewNew.setContentWidthHeight(this.contentWidth, this.contentHeight);
				wViewNew.mScriptHelper.ResetData(spineId, this.fontDensity);
				this.webViewPool.set(i, wViewNew);
				this.contentLayout.addView(wViewNew, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

				wViewNew.setVisibility(View.INVISIBLE);
				FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) wViewNew.getLayoutParams();
				layoutParams.width = this.contentWidth;
				layoutParams.height = this.contentHeight;
				layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
				layoutParams.setMargins(this.contentMargins.left, this.contentMargins.top, this.contentMargins.right, this.contentMargins.bottom);
				wViewNew.setLayoutParams(layoutParams);
				loadSpineAsync(wViewNew, spineId, false);
			}
		}
	}

	/**
	 * True while any selection, highlight, memo or share dialog exists or is flagged as shown.
	 */
	static boolean isAnyDialogShown(BDBePubView view)
	{
		return (view.selectionShown) || (view.highlightShown) || (view.selectionDialog != null) || (view.highlightDialog != null)
				|| (view.memoDialog != null) || (view.shareDialog != null);
	}

	/**
	 * Returns the first pooled view that is idle or far enough from the given spine to be reused,
	 * or null. The distance is 2 with a pool of six (otherwise 1), and 2 in double-page mode
	 * before recalculation starts. At the first or last spine it widens to poolSize-1 unless
	 * double-page applies. Example: pool 6 at spine 5, a view on spine 8 qualifies and one on
	 * spine 7 does not.
	 */
	private BDBWebView getFreeWebView(int nVGSpine)
	{
		int nSpineCount = this.pageController.GetContentFileCount() - 1;

		int distance = this.webViewPoolSize == 6 ? 2 : 1;

		if ((this.mUseDoublePage) && (!this.pageRecalcPending)) {
			distance = 2;
		}
		if ((nVGSpine == 0) || (nVGSpine == nSpineCount)) {
			distance = (!this.mUseDoublePage) || (this.pageRecalcPending) ? this.webViewPoolSize - 1 : 2;
		}
		for (int i = 0; i < this.webViewPoolSize; i++) {
			BDBWebView wView = (BDBWebView) this.webViewPool.get(i);
			if ((wView.mScriptHelper.spineIndex == -1) || (Math.abs(nVGSpine - wView.mScriptHelper.spineIndex) > distance))
			{
				return wView;
			}
		}
		return null;
	}

	/**
	 * Loads the lowest-numbered spine not yet in searchedPages into the measuring view and returns
	 * true, or returns false once every spine has been searched. When searchStopped is set, no
	 * load is started but true is still returned.
	 */
	private boolean continueSearch()
	{
		boolean searchContinue = true;

		int nSpineCount = this.pageController.GetContentFileCount();

		for (int i = 0; i < nSpineCount; i++)
		{
			if (this.searchedPages.get(i) == null)
			{
				if (!this.searchStopped)
				{
					loadSpineAsync(this.measureWebView, i, false);
				}
				return searchContinue;
			}
		}
		searchContinue = false;
		return searchContinue;
	}

	static boolean isAnnotationDialogShown(BDBePubView view)
	{
		return (view.highlightDialog != null) || (view.memoDialog != null);
	}

	/**
	 * In double-page mode only, marks idle the pooled views more than two spines from the given
	 * one. Views on spine 0 or idle views are skipped. Example: at spine 5, a view on spine 8 is
	 * reset and one on 7 is kept. It returns null.
	 */
	private BDBWebView resetDistantWebViews(int spineId)
	{
		BDBWebView wView = null;
		for (int i = 0; i < this.webViewPoolSize; i++)
		{
			wView = (BDBWebView) this.webViewPool.get(i);
			if ((this.webViewHelper.pageMode == BDB_EPUB_PAGE_MODE.SINGLE_PAGE) || (wView == null) || (wView.mScriptHelper.spineIndex <= 0))
			{
				continue;
			}
			if ((spineId + 2 < wView.mScriptHelper.spineIndex) 
					|| ((spineId - 2 > wView.mScriptHelper.spineIndex)))
			{
				wView.ResetData(-1, this.fontDensity);
			}
		}
		wView = null;
		return wView;
	}

	/**
	 * Runs once all spines are measured. It gives each annotation an absolute page and converts
	 * its stored pixel starts into page-relative Left and Top values, then reports the total,
	 * saves state and announces the page. The early return makes a second call a no-op.
	 */
	private void calcAnnotationPositions()
	{
		if (this.pagesCalculated) return;
		updateTocPageNumbers(true);
		try
		{
			// The map is locked while it is walked, so other threads using the same lock cannot
			// change it mid-loop. Exceptions are swallowed, so a malformed entry stops the
			// conversion of later items.
			synchronized (this.webViewHelper.spineHrefs)
			{
				Iterator<String> iterator = this.webViewHelper.spineHrefs.keySet().iterator();
				while (iterator.hasNext())
				{
					String annotationId = iterator.next();
					BDBePubAnnotationItem annotationItem = this.webViewHelper.spineHrefs.get(annotationId);
					// The annotation's first page is converted to an absolute page, e.g. offset 20
					// plus page 4 gives 24.
					annotationItem.PageNo = pageOffset(Integer.parseInt(annotationItem.SpineId), ((Integer) annotationItem.extraPositions.get(0)).intValue());
					if (this.webViewHelper != null) {
						for (int i = 0; i < annotationItem.startNodeIds.size(); i++)
						{
							if (this.webViewHelper.pageMode == BDB_EPUB_PAGE_MODE.SINGLE_PAGE)
							{
								// In single-page layout, an x beyond one page width is shifted
								// back by the pages before it. Example: width 1000, x 2300 on page
								// 3 gives 2300-2000 = 300.
								if (this.contentWidth < ((Integer) annotationItem.startNodeIds.get(i)).intValue())
								{
									annotationItem.Left.add(i, Integer.valueOf(((Integer) annotationItem.startNodeIds.get(i)).intValue() - (((Integer) annotationItem.extraPositions.get(i)).intValue() - 1) * this.contentWidth));
								}
								else
								{
									annotationItem.Left.add(i, (Integer) annotationItem.startNodeIds.get(i));
								}
								// The same shift applies vertically, also subtracting the top
								// margin. A y within the first page height is kept as is.
								if (this.contentHeight < ((Integer) annotationItem.startOffsets.get(i)).intValue())
								{
									annotationItem.Top.add(i, Integer.valueOf(((Integer) annotationItem.startOffsets.get(i)).intValue() - (((Integer) annotationItem.extraPositions.get(i)).intValue() - 1) * this.contentHeight - this.contentMargins.top));
								}
								else
								{
									annotationItem.Top.add(i, (Integer) annotationItem.startOffsets.get(i));
								}
							}
							else
							{
								// In double-page layout, even pages are the right half. Example:
								// width 1000, half 500, x 1700 on page 4 gives 1700%500+500 = 700.
								// On odd pages x 1700 gives 200.
								if (((Integer) annotationItem.extraPositions.get(i)).intValue() % 2 == 0)
								{
									if (((Integer) annotationItem.startNodeIds.get(i)).intValue() > this.contentWidth / 2) {
										annotationItem.Left.add(i, Integer.valueOf(((Integer) annotationItem.startNodeIds.get(i)).intValue() % (this.contentWidth / 2) + this.contentWidth / 2));
									}
									else {
										annotationItem.Left.add(i, Integer.valueOf(((Integer) annotationItem.startNodeIds.get(i)).intValue() + this.contentWidth / 2));
									}
								}
								else if (((Integer) annotationItem.startNodeIds.get(i)).intValue() > this.contentWidth / 2) {
									annotationItem.Left.add(i, Integer.valueOf(((Integer) annotationItem.startNodeIds.get(i)).intValue() % (this.contentWidth / 2)));
								}
								else {
									annotationItem.Left.add(i, (Integer) annotationItem.startNodeIds.get(i));
								}
								if (this.contentHeight < ((Integer) annotationItem.startOffsets.get(i)).intValue())
								{
									annotationItem.Top.add(i, Integer.valueOf(((Integer) annotationItem.startOffsets.get(i)).intValue() - (((Integer) annotationItem.extraPositions.get(i)).intValue() - 1) * this.contentHeight - this.contentMargins.top));
								}
								else {
									annotationItem.Top.add(i, (Integer) annotationItem.startOffsets.get(i));
								}
							}
						}
					}
				}
			}
		}
		catch (Exception e) {}
		// Reports page 1 of the new total, saves anchors when the config asks for them, and then
		// marks pages as calculated.
		if (this.mListener != null) {
			this.mListener.OnPageCalcEnd(1, this.webViewHelper.getTotalHeight());
		}
		if(this.viewConfig.mIsNeedAnchorsCal)
		{
			this.viewConfig.saveAnchores(this.anchorList,true);
		}
		this.pagesCalculated = true;
		saveState();
		notifyPageChange();
	}

	/**
	 * Recomputes the absolute page from the main view and reports it only when it differs from the
	 * last report. In double-page mode it reports the spread (even, even+1), or (0,1) for the
	 * first page, and odd pages are pushed back through GotoPage so spreads stay aligned.
	 */
	private void notifyPageChange()
	{
		if (this.pagesCalculated && this.mainWebView.bLoaded)
		{
			int nSpine = this.mainWebView.mScriptHelper.spineIndex;
			int nPageOffset = this.webViewHelper.getPageOffset(nSpine).intValue();
			this.totalPages = this.webViewHelper.getTotalHeight();
			this.currentPage = this.mainWebView.mScriptHelper.currentPage;
			// Example: spine offset 40 plus local page 3 gives absolute page 43.
			this.currentPage = (nPageOffset + this.currentPage);
			if (this.lastReportedPage != this.currentPage)
			{
				this.lastReportedPage = this.currentPage;

				// Any open dialog belongs to the previous page, so it is closed along with the
				// selection.
				clearDialogs(this.mainWebView, true);
				if (this.pagesCalculated)
				{
					if (this.mListener != null)
					{
						if (this.webViewHelper.pageMode == BDB_EPUB_PAGE_MODE.DOUBLE_PAGE)
						{
							if (this.currentPage - 1 == 0)
							{
								refreshUi();
								this.mListener.OnDualPageChanged(0, this.currentPage, this.totalPages);
							}
							else
							{
								// When pages n and n+1 fall in different spines, GotoPage rebuilds
								// the split spread and page info is requested again.
								if (this.webViewHelper.getPageIndexForPosition(this.currentPage) != this.webViewHelper.getPageIndexForPosition(this.currentPage + 1))
								{
									GotoPage(this.currentPage);
									this.mainWebView.mScriptHelper.getCurrentPageInfo(this.mainWebView.mScriptHelper.totalPages != 1);
								}
								if (this.currentPage % 2 == 0)
								{
									refreshUi();
									this.mListener.OnDualPageChanged(this.currentPage, this.currentPage + 1, this.totalPages);
								}
								else
								{
									GotoPage(this.currentPage);
								}
							}
						}
						else
						{
							refreshUi();
							this.mListener.OnPageChanged(this.currentPage, this.totalPages);
						}
						// After each page report, text-to-speech restarts on the new spine if it
						// is playing and the speaking view has not started it.
						checkNeedTTSSpine();
					}
				}
				else
				{
					int nSpineCount = this.pageController.GetContentFileCount();
					int nSpIdx = this.mainWebView.mScriptHelper.spineIndex;
					int currPage = this.mainWebView.mScriptHelper.currentPage;
					int totalPages = this.mainWebView.mScriptHelper.totalPages;
					float percent;
					if ((nSpIdx == 0) && (currPage == 1)) {
						percent = 0.0F;
					} else if ((nSpIdx == nSpineCount - 1) && (currPage == totalPages)) {
						percent = 100.0F;
					} else {
						percent = (nSpIdx + 1) * 100.0F / nSpineCount;
					}
					if ((!Float.isNaN(percent)) && (this.mListener != null))
					{
						refreshUi();
						this.mListener.OnPageChanged((int) percent, 100);
					}
				}
			}
		}
	}

	public static boolean isFontNotLoad()
	{
		return fontNotLoad;
	}

	/**
	 * True when the build model contains any of the five listed substrings. Only
	 * getDisplayMetricsCompat uses it, to keep the window width instead of the physical one.
	 */
	public static boolean isGalaxyEdgeModel()
	{
		return (Build.MODEL.contains("SM-G935"))
				||     (Build.MODEL.contains("SM-N915F"))
				||     (Build.MODEL.contains("SM-N925L"))
				||     (Build.MODEL.contains("SM-N915S"))
				||     (Build.MODEL.contains("SM-G928"));
	}

	/**
	 * Tells the listener whether a bookmark lies on the visible page or pages. In double-page mode
	 * the right page is taken from the sub view, or, when there is none, as the next page of the
	 * main spine capped at its last page. The main view is dereferenced, so it must exist.
	 */
	private void checkBookmarkExist()
	{
		BDBePubAnnotationItem found = null;
		if (this.mainWebView.mScriptHelper.spineIndex == -1)
			found = null;
		else if (this.webViewHelper.spineHrefs.size() == 0)
			found = null;
		else {
			int nMainSpineIdx = this.mainWebView.mScriptHelper.spineIndex;
			int nMainPage = this.mainWebView.mScriptHelper.currentPage;
			int nTotalPage = this.mainWebView.mScriptHelper.totalPages;

			int nSubSpineIdx = -1;
			int nSubPage = -1;
			if (this.webViewHelper.pageMode == BDB_EPUB_PAGE_MODE.DOUBLE_PAGE)
			{
				if (this.subWebView == null)
				{
					// Example: main on page 9 of 10 gives right page 10; main on page 10 of 10
					// gives right page 10 as well.
					nSubPage = Math.min(nMainPage + 1, nTotalPage);
					nSubSpineIdx = nMainSpineIdx;
				}
				else if (this.subWebView != null)
				{
					nSubPage = this.subWebView.mScriptHelper.currentPage;
					nSubSpineIdx = this.subWebView.mScriptHelper.spineIndex;
				}
			}
			Iterator<String> iterator = this.webViewHelper.spineHrefs.keySet().iterator();
			while (iterator.hasNext())
			{
				String id = iterator.next();
				BDBePubAnnotationItem annotationItem = this.webViewHelper.spineHrefs.get(id);
				if ((annotationItem != null) && 
						(annotationItem.type == BDBEPUB_ANNOTATION_TYPE.BOOKMARK))
				{
					int nSpineIdx = Integer.parseInt(annotationItem.SpineId);
					// A bookmark matches when its spine is shown by a pooled view and its first
					// page equals the visible page of that spine. In double-page mode a right-page
					// spine must also be known.
					if (((nSpineIdx == nMainSpineIdx) || (nSpineIdx == nSubSpineIdx)) && (((this.webViewHelper.pageMode == BDB_EPUB_PAGE_MODE.DOUBLE_PAGE) && (nSubSpineIdx != -1)) || (this.webViewHelper.pageMode != BDB_EPUB_PAGE_MODE.DOUBLE_PAGE)) && 
							(findWebViewBySpine(nSpineIdx) != null) && 
							(annotationItem.extraPositions.size() != 0) && 
							(((nSpineIdx == nMainSpineIdx) && (((Integer) annotationItem.extraPositions.get(0)).intValue() == nMainPage)) || ((nSpineIdx == nSubSpineIdx) && (nSubPage == ((Integer) annotationItem.extraPositions.get(0)).intValue()))))
					{

						found = annotationItem;
						break;
					}
				}
			}
		}
		boolean isExistBookmark = found != null;
		if (this.mListener != null) {
			this.mListener.OnBookmarkExist(isExistBookmark);
		}
	}

	/**
	 * Runs after a page has loaded: it captures the new page and starts the curl between the
	 * snapshot taken before navigation and this one. allowTextSelection is set once the animation
	 * starts. isNightMode is a one-shot flag that suppresses one animation and is then cleared.
	 */
	private void startPageAnimation()
	{
		if ((this.webViewHelper != null) &&
				(!this.webViewHelper.isScrollMode) &&
				(!this.webViewHelper.allowTextSelection) &&
				(!this.webViewHelper.isNightMode))
		{
			if (this.viewConfig.getPageEffect() == PAGE_ANIMATION_EFFECT.NONE)
			{
				this.webViewHelper.allowTextSelection = false;
			}
			else
			{
				if ((this.webViewHelper != null) && 
						(this.viewConfig != null) && 
						(!this.webViewHelper.isScrollMode) && 
						(!this.webViewHelper.allowTextSelection))
				{
					if (this.viewConfig.getPageEffect() == PAGE_ANIMATION_EFFECT.CURL)
					{
						// Only the curl effect needs the new page as a bitmap. Any older snapshot
						// is recycled before being replaced.
						Bitmap tmpbitmap = captureView();
						if ((tmpbitmap != null) && (this.webViewHelper != null))
						{
							if (this.nextPageBitmap != null)
							{
								if (!this.nextPageBitmap.isRecycled()) {
									this.nextPageBitmap.recycle();
								}
								this.nextPageBitmap = null;
							}
							this.nextPageBitmap = tmpbitmap;
						}
					}
				}
				// Without both snapshots there is nothing to animate, so the overlay is hidden and
				// the new page shows directly.
				if ((this.currentPageBitmap == null) || (this.nextPageBitmap == null))
				{
					this.webViewHelper.allowTextSelection = false;
					if (this.animationView != null) {
						this.animationView.setVisibility(View.GONE);
					}
				}
				else
				{
					try
					{
						BDBBitmapManager bdbBitmapManager = this.animationView.getBitmapManager();
						if (bdbBitmapManager != null)
						{
							bdbBitmapManager
									.setDPI(getDisplayMetricsCompat().density * DisplayMetrics.DENSITY_DEFAULT);
							// isLoaded records direction: GotoPreviousPage sets it true and
							// GotoNextPage sets it false. Backward uses slots old, old, new;
							// forward uses old, new, old.
							if (this.webViewHelper.isLoaded) {
								bdbBitmapManager.setBitmap(this.currentPageBitmap, 0);
								bdbBitmapManager.setBitmap(this.currentPageBitmap, 1);
								bdbBitmapManager.setBitmap(this.nextPageBitmap, 2);
							}
							else
							{
								bdbBitmapManager.setBitmap(this.currentPageBitmap, 0);
								bdbBitmapManager.setBitmap(this.nextPageBitmap, 1);
								bdbBitmapManager.setBitmap(this.currentPageBitmap, 2);
							}
						}
						if (this.viewConfig.getPageEffect() == PAGE_ANIMATION_EFFECT.CURL)
						{
							if (this.webViewHelper.pageMode == BDB_EPUB_PAGE_MODE.DOUBLE_PAGE)
							{
								// Backward curls run left to right and forward curls right to
								// left. The step value passed is 5 in double-page mode and 7 in
								// single-page mode.
								if (this.webViewHelper.isLoaded) {
									this.animationView.startManualScrolling(0, this.rootHeight, BDBAnimationView.Direction.leftToRight);
									this.animationView.startAnimatedScrolling(this.rootWidth, this.rootHeight, 5);
								}
								else
								{
									this.animationView.startManualScrolling(this.rootWidth, this.rootHeight, BDBAnimationView.Direction.rightToLeft);
									this.animationView.startAnimatedScrolling(0, this.rootHeight, 5);
								}
							}
							else
							{
								if (this.webViewHelper.isLoaded) {
									this.animationView.startManualScrolling(0, this.rootHeight, BDBAnimationView.Direction.leftToRight);
									this.animationView.startAnimatedScrolling(this.rootWidth, this.rootHeight, 7);
								}
								else
								{
									this.animationView.startManualScrolling(this.rootWidth, this.rootHeight, BDBAnimationView.Direction.rightToLeft);
									this.animationView.startAnimatedScrolling(0, this.rootHeight, 7);
								}
							}
						}
						this.webViewHelper.allowTextSelection = true;
					}
					catch (Exception e) {}
				}
			}
		}
		else {
			this.webViewHelper.isNightMode = false;
		}
	}

	/**
	 * Renders contentLayout into a full-size ARGB bitmap filled with the theme background, so
	 * transparent web content curls over the right color. Returns null when creation fails, for
	 * example when the layout has not been measured and its size is zero.
	 */
	private Bitmap captureView()
	{
		Bitmap captureBitmap;
		try
		{
			captureBitmap = Bitmap.createBitmap(this.contentLayout.getMeasuredWidth(), this.contentLayout.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
			captureBitmap.eraseColor(Color.parseColor(this.viewConfig.getBackColor()));
			Canvas canvas = new Canvas(captureBitmap);
			int checkPoint = canvas.save();
			this.contentLayout.draw(canvas);
			canvas.restoreToCount(checkPoint);
		}
		catch (Exception e)
		{
			captureBitmap = null;
		}
		return captureBitmap;
	}

	/**
	 * Snapshots the current page before navigation so that startPageAnimation has the old page to
	 * curl away. It does nothing unless the effect is curl and no animation is running.
	 */
	private void captureCurlBitmap()
	{
		if ((this.webViewHelper != null) && 
				(this.viewConfig != null) && 
				(!this.webViewHelper.isScrollMode) && 
				(!this.webViewHelper.allowTextSelection) && ((this.viewConfig.getPageEffect() == PAGE_ANIMATION_EFFECT.CURL)))
		{
			Bitmap tmpbitmap = captureView();

			if ((tmpbitmap != null) && (this.webViewHelper != null))
			{
				if (this.currentPageBitmap != null)
				{
					if (!this.currentPageBitmap.isRecycled()) {
						this.currentPageBitmap.recycle();
					}
					this.currentPageBitmap = null;
				}
				this.currentPageBitmap = tmpbitmap;
			}
		}
	}

	/**
	 * Memo icon refresh must touch views, so it is posted to the UI thread. Callers on loader
	 * threads can use it.
	 */
	private void refreshUi()
	{
		this.activity.runOnUiThread(new MemoIconRefreshRunnable(this));
	}

	/**
	 * Builds display metrics. With realSizeDisplay set, it uses getRealMetrics on Jelly Bean and
	 * later, or the raw size methods through reflection before that. If reflection fails, it falls
	 * back to window metrics for height and density.
	 */
	private BDBepubDisplaymetrics getDisplayMetricsCompat()
	{
		DisplayMetrics displayMetricsTemp = new DisplayMetrics();
		Display display = this.activity.getWindowManager().getDefaultDisplay();
		display.getMetrics(displayMetricsTemp);
		BDBepubDisplaymetrics metrics = new BDBepubDisplaymetrics();
		int defaultWidthPixels = displayMetricsTemp.widthPixels;
		if(realSizeDisplay)
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			{
				display.getRealMetrics(displayMetricsTemp);
				metrics.widthPixels = displayMetricsTemp.widthPixels;
				metrics.heightPixels = displayMetricsTemp.heightPixels;
				metrics.densityDpi = displayMetricsTemp.densityDpi;
				metrics.density = displayMetricsTemp.density;
				// On the listed models the physical width is replaced by the window width read
				// before getRealMetrics overwrote the temporary object.
				if (isGalaxyEdgeModel()) {
					metrics.widthPixels = defaultWidthPixels;
				}
			}
			else
			{
				try
				{
					Method mGetRawH = Display.class.getMethod("getRawHeight", new Class[0]);

					metrics.widthPixels = ((Integer) Display.class.getMethod("getRawWidth", new Class[0]).invoke(display, new Object[0])).intValue();
					metrics.heightPixels = ((Integer) mGetRawH.invoke(display, new Object[0])).intValue();

					display.getMetrics(displayMetricsTemp);
					metrics.densityDpi = displayMetricsTemp.densityDpi;
					metrics.density = displayMetricsTemp.density;

					if (isGalaxyEdgeModel()) {
						metrics.widthPixels = defaultWidthPixels;
					}
				}
				catch (NoSuchMethodException e)
				{
					display.getMetrics(displayMetricsTemp);
					metrics.heightPixels = displayMetricsTemp.heightPixels;
					metrics.densityDpi = displayMetricsTemp.densityDpi;
					metrics.density = displayMetricsTemp.density;
				}
				catch (IllegalAccessException e)
				{
					display.getMetrics(displayMetricsTemp);
					metrics.heightPixels = displayMetricsTemp.heightPixels;
					metrics.densityDpi = displayMetricsTemp.densityDpi;
					metrics.density = displayMetricsTemp.density;
				}
				catch (IllegalArgumentException e)
				{
					display.getMetrics(displayMetricsTemp);
					metrics.heightPixels = displayMetricsTemp.heightPixels;
					metrics.densityDpi = displayMetricsTemp.densityDpi;
					metrics.density = displayMetricsTemp.density;
				}
				catch (InvocationTargetException e)
				{
					display.getMetrics(displayMetricsTemp);
					metrics.heightPixels = displayMetricsTemp.heightPixels;
					metrics.densityDpi = displayMetricsTemp.densityDpi;
					metrics.density = displayMetricsTemp.density;
				}
			}
		}
		else
		{
			metrics.widthPixels = displayMetricsTemp.widthPixels;
			metrics.heightPixels = displayMetricsTemp.heightPixels;
			metrics.densityDpi = displayMetricsTemp.densityDpi;
			metrics.density = displayMetricsTemp.density;
		}
		return metrics;
	}

	/**
	 * Creates every pooled view invisible and attached to contentLayout. layoutWebViews then sizes
	 * them, so init calls these two in that order.
	 */
	private void createWebViewPool()
	{
		for (int i = 0; i < this.webViewPoolSize; i++)
		{
			BDBWebView b_webView = new BDBWebView(this.activity, this, this.viewConfig, this.webViewHelper, this.mListener, this.contentWidth, this.contentHeight, false, false);
			this.webViewPool.add(b_webView);
			this.contentLayout.addView(b_webView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			b_webView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Audio mode is on when InitView received exactly the AUDIO content type. Getting the last
	 * position and the TOC refresh then take the audio path.
	 */
	private boolean isApubMode()
	{
		return this.contentType.equals(CONTENT_TYPE_APUB);
	}

	static boolean isRootSizeChanged(BDBePubView view)
	{
		return (view.rootHeight != view.getRootView().getHeight()) || (view.rootWidth != view.getRootView().getWidth());
	}

	/**
	 * Acts only when a selection or annotation dialog recorded its view. The color change is drawn
	 * by invalidating the visible views, and the recorded view is then released.
	 */
	public void ChangeAnnotationColor(String annotationId, String color)
	{
		if (this.selectionWebView != null)
		{
			BDBePubAnnotationItem bDBePubAnnotationItem = this.webViewHelper.spineHrefs.get(annotationId);
			if (bDBePubAnnotationItem != null) {
				bDBePubAnnotationItem.Color = color;
			}
			invalidateWebView();
			this.selectionWebView = null;
		}
	}

	/**
	 * Returns false when the id is unknown; otherwise it changes type and color in place and
	 * redraws the icons and the pages.
	 */
	public boolean ChangeAnnotationType(String annotationId, BDBEPUB_ANNOTATION_TYPE type, String color)
	{
		boolean result = false;

		BDBePubAnnotationItem annotationItem = this.webViewHelper.spineHrefs.get(annotationId);
		if (annotationItem != null)
		{
			annotationItem.type = type;
			annotationItem.Color = color;

			refreshUi();
			invalidateWebView();
			result = true;
		}
		return result;
	}

	/**
	 * Needs the view that owns the current selection. Without one, the listener receives result
	 * code -8 and no annotation.
	 */
	public void CreateAnnotation(String Id, BDBEPUB_ANNOTATION_TYPE type, String spineId, String Content, String SharedText, String StartElement, int StartElementOffset, String EndElement, int EndElementOffset, String Color, String memo, String marker)
	{
		if (this.selectionWebView == null)
		{
			if (this.mListener != null) {
				this.mListener.OnAnnotationCreated(-8, null);
			}
		}
		else
		{
			// The new id is "bdbanno_" followed by the current time in milliseconds. The item is
			// stored before the script draws it, so the highlight callback can find it.
			String annoid = "bdbanno_" + Long.toString(new Date().getTime());

			BDBePubAnnotationItem annotationItem = new BDBePubAnnotationItem(annoid, spineId, type, Content, SharedText, Color, new ArrayList(), new ArrayList(), new ArrayList(), new ArrayList(), memo, marker);
			annotationItem.StartXPath = StartElement;
			annotationItem.StartXPathOffset = StartElementOffset;
			annotationItem.EndXPath = EndElement;
			annotationItem.EndXPathOffset = EndElementOffset;
			this.webViewHelper.spineHrefs.put(annoid, annotationItem);
			
			this.selectionWebView.mScriptHelper.CreateHighLight(annotationItem, true);
			this.selectionWebView = null;
		}
	}

	/**
	 * Asks the main view's script for bookmark data. The argument is true only in double-page mode
	 * with a sub view when the main spine has more than one page. Exceptions are swallowed.
	 */
	public void CreateBookmark()
	{
		if (this.mainWebView != null) {
			try
			{
				if ((this.webViewHelper != null) && (this.webViewHelper.pageMode == BDB_EPUB_PAGE_MODE.DOUBLE_PAGE) && (isSubWebViewExist()))
				{
					this.mainWebView.mScriptHelper.getBookmarkInfo(this.mainWebView.mScriptHelper.totalPages != 1);
				}
				else {
					this.mainWebView.mScriptHelper.getBookmarkInfo(false);
				}
			}
			catch (Exception e) {}
		}
	}

	/**
	 * Removes the annotation, reports success code 0, redraws, and releases the selection view.
	 * DeleteAnyAnnotation skips the callback and icons, and DeleteBookmark only removes the entry
	 * and returns whether it existed.
	 */
	public void DeleteAnnotation(String annotationId)
	{
		this.webViewHelper.spineHrefs.remove(annotationId);
		if (this.mListener != null) {
			this.mListener.OnAnnotationDeleted(0, annotationId);
		}
		refreshUi();
		invalidateWebView();
		this.selectionWebView = null;
	}

	public void DeleteAnyAnnotation(String annotationId)
	{
		BDBePubAnnotationItem annotationItem = this.webViewHelper.spineHrefs.get(annotationId);

		if (annotationItem != null)
		{
			this.webViewHelper.spineHrefs.remove(annotationId);
			invalidateWebView();
		}
		this.selectionWebView = null;
	}

	public boolean DeleteBookmark(String annotationId)
	{
		boolean result = false;

		BDBePubAnnotationItem annotationItem = this.webViewHelper.spineHrefs.get(annotationId);
		if (annotationItem != null)
		{
			this.webViewHelper.spineHrefs.remove(annotationId);
			result = true;
		}
		return result;
	}

	public void DeleteSelection()
	{
		if (this.selectionWebView != null) {
			this.selectionWebView.mScriptHelper.DeleteSelection();
		}
	}

	/**
	 * Ends speech only on the view that was speaking. The redraw is posted to the UI handler, and
	 * in scroll mode page info is requested again so the position report resumes.
	 */
	public void EndTTS()
	{
		if (this.ttsEnabled)
		{
			if (this.ttsWebView != null)
			{
				this.ttsWebView.mScriptHelper.EndTTSPage();
				this.uiHandler.post(new InvalidateWebViewTask(this));

				this.ttsWebView = null;
				this.ttsPlaying = false;
				this.rightDirection = true;
			}
			if ((this.mUseScrollMode) && (this.mainWebView != null) && (this.mainWebView.mScriptHelper != null)) {
				this.mainWebView.mScriptHelper.getCurrentPageInfo(false);
			}
		}
	}

	/**
	 * Builds a page's HTML for the current main spine with a caller-supplied config and size, so a
	 * preview can render without changing this view.
	 */
	public String GetCurrentHtmlForPreview(BDBePubViewConfig viewConfig, int contentWidth, int contentHeight)
	{
		String result = null;
		if ((this.mainWebView != null) && 
				(this.pageController != null))
		{
			result = this.pageController.MakePage(this.activity, this.mainWebView.mScriptHelper.spineIndex, viewConfig, this.fontDensity, contentWidth, contentHeight, this.ttsEnabled, false, true, this.mUseScrollMode);
		}
		return result;
	}

	public String GetCurrentHtmlPathForPreview()
	{
		String result = null;
		if ((this.mainWebView != null) && 
				(this.pageController != null))
		{
			result = this.pageController.getFilename(this.mainWebView.mScriptHelper.spineIndex);
		}
		return result;
	}

	/**
	 * Resets play state on every known media item and flags the ones in visible spines. It then
	 * asks the visible views to report actual state back through applyMultimediaState.
	 */
	public void GetMultimediaList()
	{
		Iterator<BDBePubMultimediaItem> iterator = this.viewConfig.mMultiMediaList.getList().iterator();
		while (iterator.hasNext())
		{
			BDBePubMultimediaItem multimediaItem = iterator.next();
			multimediaItem.IsPlay = false;
			multimediaItem.CurrentTime = 0.0D;
			if (this.webViewHelper.pageMode == BDB_EPUB_PAGE_MODE.SINGLE_PAGE)
			{
				if (this.mainWebView.mScriptHelper.spineIndex == multimediaItem.Spine) {
					multimediaItem.IsPlayNowView = true;
				}
				else {
					multimediaItem.IsPlayNowView = false;
				}
			}
			if (this.webViewHelper.pageMode == BDB_EPUB_PAGE_MODE.DOUBLE_PAGE)
			{
				multimediaItem.IsPlayNowView = false;
				if (this.mainWebView.mScriptHelper.spineIndex == multimediaItem.Spine) {
					multimediaItem.IsPlayNowView = true;
				}
				else if ((this.subWebView != null) && (this.subWebView.mScriptHelper.spineIndex == multimediaItem.Spine)) {
					multimediaItem.IsPlayNowView = true;
				}

			}
		}                                   

		if (this.webViewHelper.pageMode == BDB_EPUB_PAGE_MODE.SINGLE_PAGE)
		{
			this.mainWebView.mScriptHelper.CheckPlayStateMedia();
		}
		else if (this.webViewHelper.pageMode == BDB_EPUB_PAGE_MODE.DOUBLE_PAGE)
		{
			if (this.subWebView != null)
			{
				// With two views queried, mediaSyncPending makes applyMultimediaState wait for the
				// second reply before notifying the listener.
				this.mediaSyncPending = true;
				this.mainWebView.mScriptHelper.CheckPlayStateMedia();
				this.subWebView.mScriptHelper.CheckPlayStateMedia();
			}
			else
			{
				this.mainWebView.mScriptHelper.CheckPlayStateMedia();
			}
		}
	}

	/**
	 * These forward a sentence step only while text-to-speech is enabled and has a speaking view,
	 * and they record the direction for getIsRightDirection.
	 */
	public void GetNextSentenceForTTS()
	{
		if ((this.ttsEnabled) && (this.ttsWebView != null))
		{
			this.rightDirection = true;
			this.ttsWebView.mScriptHelper.GetTTSNextSentence();
		}
	}

	public void GetPrevSentenceForTTS()
	{
		if ((this.ttsEnabled) && (this.ttsWebView != null))
		{
			this.rightDirection = false;
			this.ttsWebView.mScriptHelper.GetTTSPrevSentence();
		}
	}

	public Object GetToc()
	{
		Object tocList = null;
		if (this.pageController != null) {
			tocList = this.pageController.getTocList();
		}
		return tocList;
	}

	/**
	 * Converts a local page of the main spine into an absolute page. It does nothing before pages
	 * are calculated.
	 */
	public void GotoCurrentPage(int currPage)
	{
		if (this.pagesCalculated)
		{
			int nSpine = this.mainWebView.mScriptHelper.spineIndex;

			GotoPage(this.webViewHelper.getPageOffset(nSpine).intValue() + currPage);
		}
	}

	/**
	 * Advances one page, or two in double-page mode. With pages calculated it goes through
	 * GotoPage. Otherwise it steps within the spine or moves to the next one using spine-local
	 * state.
	 */
	public boolean GotoNextPage()
	{
		boolean result = false;
		// A running curl is cut short so the new navigation starts from a clean overlay.
		if (this.webViewHelper.allowTextSelection)
		{
			if (this.animationView.getVisibility() == 0)
			{
				this.animationView.reset();
				this.webViewHelper.allowTextSelection = false;
				this.animationView.setVisibility(View.GONE);
			}
			this.webViewHelper.allowTextSelection = false;
		}

		// Marks the direction as forward for startPageAnimation. The current page is captured
		// before the overlay is shown, so the snapshot contains the old page.
		this.webViewHelper.isLoaded = false;
		captureCurlBitmap();
		ShowPageStartAnimation();
		if (this.webViewHelper != null)
		{
			this.webViewHelper.clearCurrentLocation();
			this.webViewHelper.clearLocation();
		}
		int nSpineCount = this.pageController.GetContentFileCount();
		if (this.pagesCalculated)
		{
			int nCurrPage = this.currentPage;
			result = GotoPage(nCurrPage + (1 + (this.webViewHelper.pageMode == BDB_EPUB_PAGE_MODE.DOUBLE_PAGE ? 1 : 0)));
		}
		else
		{
			if (this.mainWebView.mScriptHelper.enableMoveToNext(nSpineCount))
			{
				if (this.webViewHelper.pageMode == BDB_EPUB_PAGE_MODE.SINGLE_PAGE)
				{
					result = this.mainWebView.mScriptHelper.GotoNextPage(nSpineCount);
				}
				else
				{
					int oldSpine = this.mainWebView.mScriptHelper.spineIndex;
					int oldPage = this.mainWebView.mScriptHelper.currentPage;
					int oldTotalPages = this.mainWebView.mScriptHelper.totalPages;

					// Example: with 10 local pages, pages 9 and 10 form the last spread, so the
					// move crosses into the next spine.
					if ((oldPage == oldTotalPages) || (oldPage == oldTotalPages - 1))
					{
						if (isValidContentIndex(oldSpine + 1))
						{
							BDBWebView wViewGoto = findWebViewBySpine(oldSpine + 1);
							if (wViewGoto != null)
							{
								setMainWebView(wViewGoto);
								wViewGoto.mScriptHelper.GotoFirstPage();
							}
							else
							{
								// When the next spine has no view, the current spine is reloaded
								// with the old page as the page index to resume from.
								this.mainWebView.mScriptHelper.ResetData(oldSpine, this.fontDensity);
								this.mainWebView.mScriptHelper.selectionCount = oldPage;
								this.mainWebView.mScriptHelper.loadSequence = BDBEPUB_LOAD_SEQ.BDBEPUB_LOAD_SEQ_PAGEINDEX;
								loadSpineAsync(this.mainWebView, oldSpine, false);
							}
							result = true;
						}
					}
					else
					{
						// The main view is returned to full width at the margins before the script
						// moves on, because a split spread may have narrowed or shifted it.
						FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) this.mainWebView.getLayoutParams();
						layoutParams.width = this.contentWidth;
						layoutParams.height = this.contentHeight;
						layoutParams.setMargins(this.contentMargins.left, this.contentMargins.top, this.contentMargins.right, this.contentMargins.bottom);
						this.mainWebView.setLayoutParams(layoutParams);
						result = this.mainWebView.mScriptHelper.moveToMoreNextPage(nSpineCount);
					}
				}
			}
		}
		return result;
	}

	/**
	 * Shows an absolute page (1-based; 0 is allowed in double-page mode). It reuses a pooled view
	 * for the spine or reloads the main view, and preloads neighbours when landing on a spine's
	 * first page. It returns false for pages out of range or not found.
	 */
	public boolean GotoPage(int page)
	{
		if (this.webViewHelper != null)
		{
			this.webViewHelper.clearCurrentLocation();
			this.webViewHelper.clearLocation();
		}
		clearDialogs(this.selectionWebView, true);
		// The lower bound is 1 in single-page mode and 0 in double-page mode. Page 0 stands for
		// the spread whose right side is page 1.
		if (page < 1 - (this.webViewHelper.pageMode == BDB_EPUB_PAGE_MODE.DOUBLE_PAGE ? 1 : 0)) {
			return false;
		}
		if (page > this.totalPages) {
			return false;
		}
		if (this.pagesCalculated)
		{
			// Any earlier right-hand view is returned to normal size and hidden before the new
			// spread is chosen.
			if (this.subWebView != null)
			{
				FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) subWebView.getLayoutParams();
				layoutParams.width = contentWidth;
				layoutParams.height = contentHeight;
				layoutParams.topMargin = contentMargins.top;
				layoutParams.setMargins(contentMargins.left, contentMargins.top, contentMargins.right, contentMargins.bottom);
				subWebView.setLayoutParams(layoutParams);
				subWebView.setVisibility(View.INVISIBLE);
				subWebView = null;
			}
			mainWebView.setVisibility(View.VISIBLE);

			if (this.webViewHelper.pageMode == BDB_EPUB_PAGE_MODE.SINGLE_PAGE)
			{
				int nSpine = this.webViewHelper.getPageIndexForPosition(page);
				int nPageLocal = this.webViewHelper.getPageForOffset(page);
				if (nSpine == -1) {
					return false;
				}
				BDBWebView wView = findWebViewBySpine(nSpine);
				if (wView != null)
				{
					setMainWebView(wView);
					// A view that is still loading gets the target page queued as a page index, to
					// be applied when loading completes.
					if (!wView.bLoaded)
					{
						this.mainWebView.mScriptHelper.selectionCount = nPageLocal;
						this.mainWebView.mScriptHelper.loadSequence = BDBEPUB_LOAD_SEQ.BDBEPUB_LOAD_SEQ_PAGEINDEX;
					}
					else
					{
						wView.mScriptHelper.GotoPage(nPageLocal);
					}
					if (nPageLocal == 1) {
						preloadWebView(nSpine);
					}
					return true;
				}
				// No view holds the spine, so the main view is reset to it and a load is posted
				// with the local page to seek.
				sendOnPrepareCallback();
				this.mainWebView.mScriptHelper.ResetData(nSpine, this.fontDensity);
				this.mainWebView.mScriptHelper.selectionCount = nPageLocal;
				this.mainWebView.mScriptHelper.loadSequence = BDBEPUB_LOAD_SEQ.BDBEPUB_LOAD_SEQ_PAGEINDEX;
				loadSpineAsync(this.mainWebView, nSpine, false);
				setMainWebView(this.mainWebView);
				return true;
			}
			// Spreads start on even pages: page 7 gives 6 and page 6 stays 6. The spread then
			// shows nPage on the left and nPage+1 on the right.
			int nPage = page - page % 2;
			if (nPage < 0) {
				return false;
			}
			// The opening spread has only page 1, shown on the right by shifting the main view
			// half a width to the right.
			if (nPage == 0)
			{
				int nSpine = this.webViewHelper.getPageIndexForPosition(nPage + 1);
				int nPageLocal = this.webViewHelper.getPageForOffset(nPage + 1);
				if (nSpine == -1) {
					return false;
				}

				BDBWebView wView = findWebViewBySpine(nSpine);
				if (wView != null)
				{
					boolean bLoaded = wView.bLoaded;
					setMainWebView(wView);
					FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) this.mainWebView.getLayoutParams();
					layoutParams.width = this.contentWidth;
					layoutParams.height = this.contentHeight;
					layoutParams.topMargin = this.contentMargins.top;
					layoutParams.setMargins(this.contentMargins.left + this.contentWidth / 2, this.contentMargins.top, this.contentMargins.right, this.contentMargins.bottom);
					this.mainWebView.setLayoutParams(layoutParams);
					wView.mScriptHelper.GotoPage(nPageLocal);
					return true;
				}
				sendOnPrepareCallback();
				FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) this.mainWebView.getLayoutParams();
				layoutParams.width = this.contentWidth;
				layoutParams.height = this.contentHeight;
				layoutParams.topMargin = this.contentMargins.top;
				layoutParams.setMargins(this.contentMargins.left + this.contentWidth / 2, this.contentMargins.top, this.contentMargins.right, this.contentMargins.bottom);
				this.mainWebView.setLayoutParams(layoutParams);
				this.mainWebView.mScriptHelper.ResetData(nSpine, this.fontDensity);
				this.mainWebView.mScriptHelper.selectionCount = nPageLocal;
				this.mainWebView.mScriptHelper.loadSequence = BDBEPUB_LOAD_SEQ.BDBEPUB_LOAD_SEQ_PAGEINDEX;

				loadSpineAsync(this.mainWebView, nSpine, false);
				return true;
			}
			int nSpine = this.webViewHelper.getPageIndexForPosition(nPage);
			int nPageLocal = this.webViewHelper.getPageForOffset(nPage);
			// Views far from the target spine are released first, so getFreeWebView below has
			// candidates.
			resetDistantWebViews(nSpine);
			if (nSpine == -1) {
				return false;
			}
			int nSpineSub1 = this.webViewHelper.getPageIndexForPosition(nPage + 1);
			int nPageLocal1 = this.webViewHelper.getPageForOffset(nPage + 1);
			BDBWebView wView = findWebViewBySpine(nSpine);
			if (wView == null)
			{
				sendOnPrepareCallback();
				this.mainWebView.mScriptHelper.ResetData(nSpine, this.fontDensity);
				this.mainWebView.mScriptHelper.selectionCount = nPageLocal;
				this.mainWebView.mScriptHelper.loadSequence = BDBEPUB_LOAD_SEQ.BDBEPUB_LOAD_SEQ_PAGEINDEX;
				loadSpineAsync(this.mainWebView, nSpine, false);
				return true;
			}

			boolean bLoaded = wView.bLoaded;
			setMainWebView(wView);
			// When both halves are in one spine, the script shows the pair. Otherwise the main
			// view shows the last page of its spine on the left.
			if (nSpine == nSpineSub1)
			{
				wView.mScriptHelper.GotoPage(nPageLocal);
			}
			else
			{
				FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) this.mainWebView.getLayoutParams();
				// A one-page spine is drawn at half width. Longer spines are full width shifted
				// left by half, so their last page sits in the left half.
				if (getPageCurrentSpine(this.mainWebView.mScriptHelper.spineIndex) == 1)
				{
					layoutParams.width = (this.contentWidth / 2);
					layoutParams.setMargins(this.contentMargins.left, this.contentMargins.top, 0, this.contentMargins.bottom);
				}
				else
				{
					layoutParams.width = this.contentWidth;
					layoutParams.setMargins(-(this.contentWidth / 2), this.contentMargins.top, 0, this.contentMargins.bottom);
				}
				layoutParams.height = this.contentHeight;
				layoutParams.topMargin = this.contentMargins.top;
				this.mainWebView.setLayoutParams(layoutParams);
				wView.mScriptHelper.GotoLastPage();
			}
			if (nPageLocal == 1) {
				preloadWebView(nSpineSub1);
			}
			// The right half comes from the next spine's first page: an existing view is placed
			// half a width in, or a free view is loaded there. The method returns false when no
			// view can be freed.
			if (nSpine != nSpineSub1)
			{
				BDBWebView wView1 = findWebViewBySpine(nSpineSub1);
				if (wView1 != null)
				{
					boolean bLoaded1 = wView1.bLoaded;
					this.subWebView = wView1;
					this.subWebView.mScriptHelper.isLoadPending = true;
					FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) this.subWebView.getLayoutParams();
					if (getPageCurrentSpine(this.subWebView.mScriptHelper.spineIndex) == 1) {
						layoutParams.width = (this.contentWidth / 2);
					} else {
						layoutParams.width = this.contentWidth;
					}
					layoutParams.height = this.contentHeight;
					layoutParams.topMargin = this.contentMargins.top;
					layoutParams.setMargins(this.contentMargins.left + this.contentWidth / 2, this.contentMargins.top, this.contentMargins.right, this.contentMargins.bottom);
					this.subWebView.setLayoutParams(layoutParams);
					this.subWebView.setVisibility(View.VISIBLE);
					wView1.mScriptHelper.GotoFirstPage();
					preloadWebView(nSpineSub1);
					return true;
				}
				BDBWebView wViewGoto = getFreeWebView(nSpineSub1);
				if (wViewGoto != null)
				{
					sendOnPrepareCallback();
					this.subWebView = wViewGoto;
					FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) this.subWebView.getLayoutParams();
					if (getPageCurrentSpine(this.subWebView.mScriptHelper.spineIndex) == 1) {
						layoutParams.width = (this.contentWidth / 2);
					} else {
						layoutParams.width = this.contentWidth;
					}
					layoutParams.height = this.contentHeight;
					layoutParams.topMargin = this.contentMargins.top;
					layoutParams.setMargins(this.contentMargins.left + this.contentWidth / 2, this.contentMargins.top, this.contentMargins.right, this.contentMargins.bottom);
					this.subWebView.setLayoutParams(layoutParams);
					this.subWebView.setVisibility(View.VISIBLE);
					wViewGoto.mScriptHelper.ResetData(nSpineSub1, this.fontDensity);
					wViewGoto.mScriptHelper.selectionCount = nPageLocal1;
					wViewGoto.mScriptHelper.loadSequence = BDBEPUB_LOAD_SEQ.BDBEPUB_LOAD_SEQ_PAGEINDEX;
					loadSpineAsync(wViewGoto, nSpineSub1, false);
					return true;
				}
				return false;
			}
		}
		// Before pages are calculated nothing is moved, but true is still returned.
		return true;
	}

	/**
	 * Opens the TOC or anchor target's spine at its anchor, or at the first page when TargetId is
	 * empty. In double-page mode it then realigns through GotoPage using the absolute page the
	 * view landed on.
	 */
	public void GotoPageByAnchor(BDBePubAnchor item)
	{
		if (this.webViewHelper.allowTextSelection)
		{
			if (this.animationView.getVisibility() == 0)
			{
				this.animationView.reset();
				this.webViewHelper.allowTextSelection = false;
				this.animationView.setVisibility(View.GONE);
			}
			this.webViewHelper.allowTextSelection = false;
		}

		if (this.webViewHelper != null)
		{
			this.webViewHelper.clearCurrentLocation();
			this.webViewHelper.clearLocation();
		}
		int spineIndex = item.SpineIdx;
		if ((spineIndex < 0) || (spineIndex >= this.pageController.GetContentFileCount())) {
			return;
		}
		BDBWebView wView = findWebViewBySpine(spineIndex);
		if (wView != null)
		{
			if (this.webViewHelper.pageMode == BDB_EPUB_PAGE_MODE.SINGLE_PAGE)
			{
				setMainWebView(wView);
			}
			if (item.TargetId.equalsIgnoreCase("")) {
				wView.mScriptHelper.GotoFirstPage();
			} else {
				wView.mScriptHelper.GotoPageByAnchor(item.TargetId);
			}
			if (this.webViewHelper.pageMode == BDB_EPUB_PAGE_MODE.DOUBLE_PAGE)
			{
				int nSpineDest = wView.mScriptHelper.spineIndex;
				int nPageDest = wView.mScriptHelper.currentPage;
				resetDistantWebViews(nSpineDest);
				GotoPage(pageIndexOffset(nSpineDest, nPageDest));
			}
		}
		else
		{
			// When the spine is not loaded, the anchor id is stored on the main view and loaded
			// with the anchor sequence. An empty id loads with no seek, so the spine opens at its
			// start.
			sendOnPrepareCallback();
			this.mainWebView.mScriptHelper.ResetData(spineIndex, this.fontDensity);
			if (item.TargetId.equalsIgnoreCase(""))
			{
				this.mainWebView.mScriptHelper.spineHref = "";
				this.mainWebView.mScriptHelper.loadSequence = BDBEPUB_LOAD_SEQ.BDBEPUB_LOAD_SEQ_NONE;
			}
			else
			{
				this.mainWebView.mScriptHelper.spineHref = item.TargetId;
				this.mainWebView.mScriptHelper.loadSequence = BDBEPUB_LOAD_SEQ.BDBEPUB_LOAD_SEQ_ANCHOR;
			}
			loadSpineAsync(this.mainWebView, spineIndex, false);
		}
	}

	public void GotoPageByAnchor(String href, String anchorId)
	{
		if (this.webViewHelper.allowTextSelection)
		{
			if (this.animationView.getVisibility() == 0)
			{
				this.animationView.reset();
				this.webViewHelper.allowTextSelection = false;
				this.animationView.setVisibility(View.GONE);
			}
			this.webViewHelper.allowTextSelection = false;
		}
		if (this.webViewHelper != null)
		{
			this.webViewHelper.clearCurrentLocation();
			this.webViewHelper.clearLocation();
		}

		// Hrefs starting with ".." are resolved against the TOC file's path before lookup. Unknown
		// hrefs give -1 and are ignored.
		int idx = getSpineIndexByHref(href.startsWith("..") ? this.pageController.myPathToAbPath(this.pageController.getTocFilePath(), href) : href);
		if ((idx < 0) || (idx >= this.pageController.GetContentFileCount())) {
			return;
		}
		BDBWebView wView = findWebViewBySpine(idx);
		if (wView != null)
		{
			if (this.webViewHelper.pageMode == BDB_EPUB_PAGE_MODE.SINGLE_PAGE)
			{
				setMainWebView(wView);
			}
			if (anchorId.equalsIgnoreCase("")) {
				wView.mScriptHelper.GotoFirstPage();
			} else {
				wView.mScriptHelper.GotoPageByAnchor(anchorId);
			}
			if (this.webViewHelper.pageMode == BDB_EPUB_PAGE_MODE.DOUBLE_PAGE)
			{
				int spineIndex = wView.mScriptHelper.spineIndex;
				int nPage = wView.mScriptHelper.currentPage;
				resetDistantWebViews(spineIndex);
				GotoPage(pageIndexOffset(spineIndex, nPage));
			}
		}
		else
		{
			sendOnPrepareCallback();
			this.mainWebView.mScriptHelper.ResetData(idx, this.fontDensity);
			if (anchorId.equalsIgnoreCase(""))
			{
				this.mainWebView.mScriptHelper.spineHref = "";
				this.mainWebView.mScriptHelper.loadSequence = BDBEPUB_LOAD_SEQ.BDBEPUB_LOAD_SEQ_NONE;
			}
			else
			{
				this.mainWebView.mScriptHelper.spineHref = anchorId;
				this.mainWebView.mScriptHelper.loadSequence = BDBEPUB_LOAD_SEQ.BDBEPUB_LOAD_SEQ_ANCHOR;
			}
			loadSpineAsync(this.mainWebView, idx, false);
		}
	}

	/**
	 * Opens a spine given as a decimal string and seeks an element CFI. A non-numeric string makes
	 * Integer.parseInt throw NumberFormatException. If no view holds the spine, the CFI is queued
	 * on the main view for the load.
	 */
	public void GotoPageByCfi(String strVGSpine, String strElemCfi)
	{
		if (this.webViewHelper == null) {
			return;
		}
		if (this.webViewHelper.allowTextSelection)
		{
			if (this.animationView.getVisibility() == 0)
			{
				this.animationView.reset();
				this.webViewHelper.allowTextSelection = false;
				this.animationView.setVisibility(View.GONE);
			}
			this.webViewHelper.allowTextSelection = false;
		}
		if (this.webViewHelper != null)
		{
			this.webViewHelper.clearCurrentLocation();
			this.webViewHelper.clearLocation();
		}
		int nGotoSpine = Integer.parseInt(strVGSpine);
		if ((nGotoSpine < 0) || (nGotoSpine >= this.pageController.GetContentFileCount())) {
			return;
		}
		BDBWebView wView = findWebViewBySpine(nGotoSpine);
		if (wView != null)
		{
			if (this.webViewHelper.pageMode == BDB_EPUB_PAGE_MODE.SINGLE_PAGE)
			{
				setMainWebView(wView);
				wView.mScriptHelper.GotoPageByCfi(strElemCfi);
			}
			else if (wView == this.mainWebView) {
				wView.mScriptHelper.GotoPageByCfi(strElemCfi);
			}
			else
			{
				setMainWebView(wView);
				wView.mScriptHelper.GotoPageByCfi(strElemCfi);
			}
		}
		else
		{
			sendOnPrepareCallback();
			this.mainWebView.mScriptHelper.ResetData(nGotoSpine, this.fontDensity);
			this.mainWebView.mScriptHelper.currentCfi = strElemCfi;
			this.mainWebView.mScriptHelper.loadSequence = BDBEPUB_LOAD_SEQ.BDBEPUB_LOAD_SEQ_CFI;
			loadSpineAsync(this.mainWebView, nGotoSpine, false);
		}
	}

	/**
	 * Seeks an XPath plus character offset. If the spine must load, the XPath travels in the
	 * currentCfi field and the offset in the spineCount field, which the XPath load sequence
	 * reads.
	 */
	public void GotoPageByXPath(int spineIdx, String StartXPath, int XPathOffset)
	{
		if (this.webViewHelper.allowTextSelection)
		{
			if (this.animationView.getVisibility() == 0)
			{
				this.animationView.reset();
				this.webViewHelper.allowTextSelection = false;
				this.animationView.setVisibility(View.GONE);
			}
			this.webViewHelper.allowTextSelection = false;
		}
		if (this.webViewHelper != null)
		{
			this.webViewHelper.clearCurrentLocation();
			this.webViewHelper.clearLocation();
		}
		if ((spineIdx < 0) || (spineIdx >= this.pageController.GetContentFileCount())) {
			return;
		}
		BDBWebView wView = findWebViewBySpine(spineIdx);
		if (wView != null)
		{
			wView.mScriptHelper.GotoPageByXPath(StartXPath, XPathOffset);
			setMainWebView(wView);
		}
		else
		{
			sendOnPrepareCallback();
			this.mainWebView.mScriptHelper.ResetData(spineIdx, this.fontDensity);
			this.mainWebView.mScriptHelper.currentCfi = StartXPath;
			this.mainWebView.mScriptHelper.spineCount = XPathOffset;
			this.mainWebView.mScriptHelper.loadSequence = BDBEPUB_LOAD_SEQ.BDBEPUB_LOAD_SEQ_XPATH;
			loadSpineAsync(this.mainWebView, spineIdx, false);
		}
	}

	/**
	 * Mirror of GotoNextPage: it goes back one page, or two in double-page mode, and marks the
	 * direction as backward for the curl.
	 */
	public boolean GotoPreviousPage()
	{
		boolean result = false;

		if (this.webViewHelper.allowTextSelection)
		{
			if (this.animationView.getVisibility() == 0)
			{
				this.animationView.reset();
				this.webViewHelper.allowTextSelection = false;
				this.animationView.setVisibility(View.GONE);
			}
			this.webViewHelper.allowTextSelection = false;
		}

		this.webViewHelper.isLoaded = true;
		if (this.webViewHelper != null)
		{
			this.webViewHelper.clearCurrentLocation();
			this.webViewHelper.clearLocation();
		}
		captureCurlBitmap();
		ShowPageStartAnimation();
		if (this.pagesCalculated)
		{
			int nCurrPage = this.currentPage;
			result = GotoPage(nCurrPage - (1 + (this.webViewHelper.pageMode == BDB_EPUB_PAGE_MODE.DOUBLE_PAGE ? 1 : 0)));
		}
		else if (this.mainWebView.mScriptHelper.enableMoveToPrev())
		{
			if (this.webViewHelper.pageMode == BDB_EPUB_PAGE_MODE.SINGLE_PAGE)
			{
				result = this.mainWebView.mScriptHelper.GotoPrevPage();
			}
			else
			{
				int oldSpine = this.mainWebView.mScriptHelper.spineIndex;
				int oldPage = this.mainWebView.mScriptHelper.currentPage;
				// Local pages 1 and 2 form a spine's first spread, so going back crosses into the
				// previous spine's last page.
				if ((oldPage == 1) || (oldPage == 2))
				{
					if (isValidContentIndex(oldSpine - 1))
					{
						BDBWebView wViewGoto = findWebViewBySpine(oldSpine - 1);
						if (wViewGoto != null)
						{
							setMainWebView(wViewGoto);
							wViewGoto.mScriptHelper.GotoLastPage();
							// Spine 0 is shown on the right half, matching the opening-spread
							// layout in GotoPage.
							if (oldSpine - 1 == 0)
							{
								FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) this.mainWebView.getLayoutParams();
								layoutParams.width = this.contentWidth;
								layoutParams.height = this.contentHeight;
								layoutParams.setMargins(this.contentMargins.left + this.contentWidth / 2, this.contentMargins.top, this.contentMargins.right, this.contentMargins.bottom);

								this.mainWebView.setLayoutParams(layoutParams);
							}
						}
						else
						{
							// With no view on the previous spine, the current spine is reloaded at
							// 100 percent.
							this.mainWebView.mScriptHelper.ResetData(oldSpine, this.fontDensity);
							this.mainWebView.mScriptHelper.progressPercent = 100.0F;
							this.mainWebView.mScriptHelper.loadSequence = BDBEPUB_LOAD_SEQ.BDBEPUB_LOAD_SEQ_PERCENT;
							loadSpineAsync(this.mainWebView, oldSpine, false);
						}
						result = true;
					}
				}
				else
				{
					FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) this.mainWebView.getLayoutParams();
					layoutParams.width = this.contentWidth;
					layoutParams.height = this.contentHeight;
					layoutParams.setMargins(this.contentMargins.left, this.contentMargins.top, this.contentMargins.right, this.contentMargins.bottom);

					this.mainWebView.setLayoutParams(layoutParams);
					result = this.mainWebView.mScriptHelper.moveToMorePrevPage();
				}
			}
		}
		return result;
	}

	/**
	 * Must run before any sizing: it sets fontDensity from the display density and recomputes the
	 * root and page sizes.
	 */
	public void InitDefaultValue()
	{
		this.displayMetrics = getDisplayMetricsCompat();
		this.fontDensity = this.displayMetrics.density;
		updateViewSize();
	}

	/**
	 * Stores the configuration and callbacks; views are not created until init. The position is
	 * copied field by field so that later changes to lastRP do not move this view. The listener
	 * added to the root's tree observer handles the first layout.
	 */
	public void InitView(Context context, String strResPath, BDBePubPosition lastRP, BDBePubViewConfig viewConfig, Rect margin, IBDBePubDrmHelper drmHelper, IBDBePubViewListener listener, 
			ArrayList listAn, boolean bTTSEnable, boolean isNeedDualPage, String contentType, boolean mUseScrollMode)
	{
		this.ttsEnabled = bTTSEnable;
		this.activity = ((Activity) context);
		this.contentMargins = margin;
		this.viewConfig = viewConfig;
		this.drmHelper = drmHelper;
		this.mListener = listener;
		this.resPath = strResPath;
		this.contentType = contentType;
		this.mUseScrollMode = mUseScrollMode;

		this.lastPosition.LastReadPosition = lastRP.LastReadPosition;
		this.lastPosition.SpineIdx = lastRP.SpineIdx;
		this.lastPosition.lastReadPosiStringXPath = lastRP.lastReadPosiStringXPath;
		this.lastPosition.Offset = lastRP.Offset;
		this.lastPosition.Type = lastRP.Type;

		// In audio mode the saved spine and position also start the audio controller.
		if (this.contentType.equalsIgnoreCase(CONTENT_TYPE_APUB)) {
			this.apubController.initPosAndINdex(lastRP.SpineIdx, lastRP.LastReadPosition);
		}
		this.mUseDoublePage = isNeedDualPage;

		// A pool size set earlier through setCalViewCount is kept. Otherwise the default of six is
		// forced.
		if (!this.calViewCountSet) {
			this.webViewPoolSize = 6;
		}
		// Scroll mode starts with page -1, paged mode with page 1.
		this.currentPage = (this.mUseScrollMode ? -1 : 1);
		this.uiHandler = new Handler();
		getRootView().getViewTreeObserver().addOnGlobalLayoutListener(new InitOnLayoutListener(this));

		setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// Existing annotations are indexed by id, so later duplicates replace earlier ones.
		if (listAn != null)
		{
			for (int i = 0; i < listAn.size(); i++)
			{
				BDBePubAnnotationItem an = (BDBePubAnnotationItem) listAn.get(i);
				this.webViewHelper.spineHrefs.put(an.AnnotationId, an);
			}
		}
		this.gestureDetector = new GestureDetector(context, this.gestureListener);

	}

	/**
	 * Same as the shorter overload, but also records isPortRait into dualPageFlag first.
	 */
	public void InitView(Context context, String strResPath, BDBePubPosition lastRP, BDBePubViewConfig viewConfig,
						 Rect margin, IBDBePubDrmHelper drmHelper, IBDBePubViewListener listener, ArrayList listAn, boolean bTTSEnable,
						 boolean isPortRait, boolean isNeedDualPage, String contentType, boolean mUseScrollMode)
	{
		this.dualPageFlag = isPortRait;
		InitView(context, strResPath, lastRP, viewConfig, margin, drmHelper, listener, listAn, bTTSEnable, isNeedDualPage, contentType, mUseScrollMode);
	}

	public void PauseAllMultimedia()
	{
		this.mainWebView.mScriptHelper.PauseAllMultimedia();
		if (this.subWebView != null) {
			this.subWebView.mScriptHelper.PauseAllMultimedia();
		}
	}

	/**
	 * These index-based calls look the item up in the config's media list by position and delegate
	 * to the ...ByItem versions.
	 */
	public void PauseMultimedia(int index)
	{
		PauseMultimediaByItem((BDBePubMultimediaItem) this.viewConfig.mMultiMediaList.getList().get(index));
	}

	public void PauseMultimediaByItem(BDBePubMultimediaItem item)
	{
		// A media command goes to whichever visible view holds the item's spine, the main view
		// first. Items in spines that are not visible are ignored.
		if ((this.mainWebView != null) && (this.mainWebView.mScriptHelper.spineIndex == item.Spine)) {
			this.mainWebView.mScriptHelper.PauseMultimedia(item.Index);
		}
		else if ((this.subWebView != null) && (this.subWebView.mScriptHelper.spineIndex == item.Spine)) {
			this.subWebView.mScriptHelper.PauseMultimedia(item.Index);
		}
	}

	/**
	 * Resumes the item the list reports as playing, only if it is currently paused.
	 * PuaseCurrentMultimedia is the reverse and acts only when it is playing.
	 */
	public void PlayCurrentMultimedia()
	{
		BDBePubMultimediaItem item = this.viewConfig.mMultiMediaList.getOnPlayingItem();
		if ((item != null) && (!item.IsPlay)) {
			PlayMultimediaByItem(item);
		}
	}

	public void PlayMultimedia(int index)
	{
		PlayMultimediaByItem((BDBePubMultimediaItem) this.viewConfig.mMultiMediaList.getList().get(index));
	}

	public void PlayMultimediaByItem(BDBePubMultimediaItem item)
	{
		// In single-page mode the main view receives the command whatever the item's spine.
		// Double-page mode matches the spine against both views.
		if (this.webViewHelper.pageMode == BDB_EPUB_PAGE_MODE.SINGLE_PAGE)
		{
			setBDBWebviewLayerType(item, this.mainWebView, 2);
			this.mainWebView.mScriptHelper.PlayMultimedia(item.Index);
		}
		else if (this.webViewHelper.pageMode == BDB_EPUB_PAGE_MODE.DOUBLE_PAGE) {
			if (this.mainWebView.mScriptHelper.spineIndex == item.Spine)
			{
				setBDBWebviewLayerType(item, this.mainWebView, 2);
				this.mainWebView.mScriptHelper.PlayMultimedia(item.Index);
			}
			else if ((this.subWebView != null) && (this.subWebView.mScriptHelper.spineIndex == item.Spine))
			{
				setBDBWebviewLayerType(item, this.subWebView, 2);
				this.subWebView.mScriptHelper.PlayMultimedia(item.Index);
			}
		}
	}

	public void PlayTimeMultimedia(int index, double playTime)
	{
		PlayTimeMultimediaByItem((BDBePubMultimediaItem) this.viewConfig.mMultiMediaList.getList().get(index), playTime);
	}

	public void PlayTimeMultimediaByItem(BDBePubMultimediaItem item, double playTime)
	{
		if ((this.mainWebView != null) && (this.mainWebView.mScriptHelper.spineIndex == item.Spine))
		{
			setBDBWebviewLayerType(item, this.mainWebView, 2);
			this.mainWebView.mScriptHelper.PlayTimeMultimedia(item.Index, playTime);
		}
		else if ((this.subWebView != null) && (this.subWebView.mScriptHelper.spineIndex == item.Spine))
		{
			setBDBWebviewLayerType(item, this.subWebView, 2);
			this.subWebView.mScriptHelper.PlayTimeMultimedia(item.Index, playTime);
		}
	}

	public void PuaseCurrentMultimedia()
	{
		BDBePubMultimediaItem item = this.viewConfig.mMultiMediaList.getOnPlayingItem();
		if ((item != null) && (item.IsPlay)) {
			PauseMultimediaByItem(item);
		}
	}

	/**
	 * Replaces all annotations, then rebuilds the pages and reloads at the last position. State is
	 * saved before the position is read, and the reload uses the CFI in lastPosition.
	 */
	public void ReCalInfo(ArrayList listAn)
	{
		sendOnPrepareCallback();
		clearDialogs(this.selectionWebView, true);
		this.webViewHelper.spineHrefs.clear();
		if (listAn != null)
		{
			for (int i = 0; i < listAn.size(); i++)
			{
				BDBePubAnnotationItem an = (BDBePubAnnotationItem) listAn.get(i);
				this.webViewHelper.spineHrefs.put(an.AnnotationId, an);
			}
		}

		saveState();
		getLastReadPosition();

		this.totalPages = 0;
		this.currentPage = 1;
		this.webViewHelper.reset();
		resetWebViews(true);
		setMainWebView(this.mainWebView);
		this.mainWebView.ResetData(this.lastPosition.SpineIdx, this.fontDensity);
		this.mainWebView.mScriptHelper.currentCfi = this.lastPosition.LastReadPosition;
		this.mainWebView.mScriptHelper.loadSequence = BDBEPUB_LOAD_SEQ.BDBEPUB_LOAD_SEQ_CFI;
		loadSpineAsync(this.mainWebView, this.lastPosition.SpineIdx, false);
	}

	/**
	 * Applies reading settings. When the comparison finds a change, the config is locked and a
	 * full rebuild follows: new hidden views, margins and layout. Otherwise the settings are
	 * written and the book reloads at the same position. Both paths end by unlocking, setting the
	 * animation type and repainting the background.
	 */
	public void ReConfig(boolean keepBookStyle, String fontName, String fontFilename, int fontSize, String fontWeight, float nLineHeight, float nLeftRightMargin, 
			float nTopBottomMargin, float nParagraphMargin, PARAGRAPH_ALIGN_MODE paraAlignMode, float nIndentSize, PAGE_ANIMATION_EFFECT pageEffect, String theme, boolean isGlobal)
	{
		this.viewConfig.setUseGlobalConfig(isGlobal);
		if ((this.viewConfig.getKeepBookStyle() == keepBookStyle) 
				&& (this.viewConfig.getFont() == fontName) 
				&& (this.viewConfig.getFontPath() == fontFilename) 
				&& (this.viewConfig.getFontsize() == fontSize) 
				&& (this.viewConfig.getFontWeight() == fontWeight) 
				&& (this.viewConfig.getLineHeight() == nLineHeight) 
				&& (this.viewConfig.getLeftRightMargin() == nLeftRightMargin) 
				&& (this.viewConfig.getTopBottomMargin() == nTopBottomMargin) 
				&& (this.viewConfig.getParagraphMargin() == nParagraphMargin) 
				&& (this.viewConfig.getAlignMode() == paraAlignMode) 
				&& (this.viewConfig.getTheme() == theme)
				&& (this.viewConfig.getIndent() == nIndentSize)) {
			if (this.viewConfig.getTheme() != theme) {
				this.viewConfig.setSaved(true);
			}
		}else {
			this.viewConfig.setLocked(true);
		}
		if (this.viewConfig.isLocked())
		{
			sendOnPrepareCallback();
			InitDefaultValue();
			// The hidden measuring views are replaced with new ones, because page counts must be
			// measured again under the new settings.
			releaseHiddenWebViews(true);
			for (int i = 0; i < this.hiddenPoolSize; i++)
			{
				BDBWebView subView = createSubWebView();
				this.hiddenWebViews.put(i, subView);
			}
			clearDialogs(this.selectionWebView, true);
			// The position is captured and saved before the settings change, so the reload lands
			// on the same content.
			getLastReadPosition();
			saveState();

			this.viewConfig.setKeepBookStyle(keepBookStyle);
			this.viewConfig.setFont(fontName);
			this.viewConfig.setFontPath(fontFilename);

			this.viewConfig.setFontsize(fontSize);
			this.viewConfig.setFontWeight(fontWeight);
			this.viewConfig.setLineHeight(nLineHeight);
			this.viewConfig.setLeftRightMargin(nLeftRightMargin);
			this.viewConfig.setTopBottomMargin(nTopBottomMargin);
			this.viewConfig.setParagraphMargin(nParagraphMargin);
			this.viewConfig.setAlignMode(paraAlignMode);
			this.viewConfig.setIndent(nIndentSize);
			this.viewConfig.setPageEffect(pageEffect);
			this.viewConfig.setTheme(theme);
			// Margins are reapplied and the layout rebuilt only in this branch, because they
			// change the page area size.
			applyMargins();
			layoutWebViews();
			this.webViewHelper.reset();
			resetWebViews(true);
			setMainWebView(this.mainWebView);
			this.mainWebView.ResetData(this.lastPosition.SpineIdx, this.fontDensity);
			this.mainWebView.mScriptHelper.currentCfi = this.lastPosition.LastReadPosition;
			this.mainWebView.mScriptHelper.loadSequence = BDBEPUB_LOAD_SEQ.BDBEPUB_LOAD_SEQ_CFI;
			// This flag is set only on the full-rebuild reload.
			this.mainWebView.mScriptHelper.shouldExportSelection = true;
			loadSpineAsync(this.mainWebView, this.lastPosition.SpineIdx, false);
		}
		else
		{
			// The prepare callback fires on the light path only when the config reports itself
			// saved.
			if (this.viewConfig.isSaved()) {
				sendOnPrepareCallback();
			}
			clearDialogs(this.selectionWebView, true);

			this.viewConfig.setKeepBookStyle(keepBookStyle);
			this.viewConfig.setFont(fontName);
			this.viewConfig.setFontPath(fontFilename);

			this.viewConfig.setFontsize(fontSize);
			this.viewConfig.setFontWeight(fontWeight);
			this.viewConfig.setLineHeight(nLineHeight);
			this.viewConfig.setLeftRightMargin(nLeftRightMargin);
			this.viewConfig.setTopBottomMargin(nTopBottomMargin);
			this.viewConfig.setParagraphMargin(nParagraphMargin);
			this.viewConfig.setAlignMode(paraAlignMode);
			this.viewConfig.setIndent(nIndentSize);
			this.viewConfig.setPageEffect(pageEffect);
			this.viewConfig.setTheme(theme);

			getLastReadPosition();
			this.webViewHelper.reset();
			resetWebViews(true);
			setMainWebView(this.mainWebView);
			this.mainWebView.ResetData(this.lastPosition.SpineIdx, this.fontDensity);
			this.mainWebView.mScriptHelper.currentCfi = this.lastPosition.LastReadPosition;
			this.mainWebView.mScriptHelper.loadSequence = BDBEPUB_LOAD_SEQ.BDBEPUB_LOAD_SEQ_CFI;
			loadSpineAsync(this.mainWebView, this.lastPosition.SpineIdx, false);
		}
		switch (this.viewConfig.getPageEffect())
		{
			case NONE: {
				this.animationView.setAnimationType(BDBAnimationView.AnimationType.none);
				break;
			}
			case CURL: {
				if (this.webViewHelper.pageMode == BDB_EPUB_PAGE_MODE.DOUBLE_PAGE) {
					this.animationView.setAnimationType(BDBAnimationView.AnimationType.twocurl);
					break;
				}
				this.animationView.setAnimationType(BDBAnimationView.AnimationType.curl);
				break;
			}
			default: {
				this.animationView.setAnimationType(BDBAnimationView.AnimationType.none);
				break;
			}
		}

		this.viewConfig.setLocked(false);
		this.viewConfig.setSaved(false);
		setBackGroundColorCheck(this.viewConfig.getBackColor());
	}

	/**
	 * Swaps in the given annotation list and asks every pooled view to redraw from the JSON its
	 * helper builds, without reloading pages.
	 */
	public void RecalAnnotation(ArrayList listAn)
	{
		this.webViewHelper.spineHrefs.clear();
		if (listAn != null)
		{
			for (int i = 0; i < listAn.size(); i++)
			{
				BDBePubAnnotationItem an = (BDBePubAnnotationItem) listAn.get(i);
				this.webViewHelper.spineHrefs.put(an.AnnotationId, an);
			}
		}

		for (int i = 0; i < this.webViewPoolSize; i++)
		{
			BDBWebView wView = (BDBWebView) this.webViewPool.get(i);

			wView.mScriptHelper.recalAnnotation(wView.mScriptHelper.MakeAnnotationJSON());
		}
	}

	/**
	 * Starts a background search across all spines using the measuring view. Single-character
	 * keywords are ignored. Results arrive spine by spine through onWebViewLoaded and the search
	 * runnables.
	 */
	public void Search(String strKeyword)
	{
		if (strKeyword.length() == 1) {
			return;
		}
		if (strKeyword == "") {
			return;
		}
		this.searchStopped = false;
		this.searchedPages.clear();
		if (this.mListener != null) {
			this.mListener.OnSearchStart();
		}
		this.measureWebView.mScriptHelper.isMultimediaEnabled = true;
		this.measureWebView.mScriptHelper.searchKeyword = strKeyword;
		continueSearch();
	}

	/**
	 * Puts the current-page snapshot into the middle slot and shows the overlay before navigation,
	 * so the old page stays on screen while the new one loads. It is skipped under the same
	 * conditions as startPageAnimation.
	 */
	public void ShowPageStartAnimation()
	{
		if ((this.webViewHelper != null) &&
				(!this.webViewHelper.isScrollMode) && 
				(!this.webViewHelper.allowTextSelection) && 
				(!this.webViewHelper.isNightMode))
		{
			if (this.viewConfig.getPageEffect() == PAGE_ANIMATION_EFFECT.NONE)
			{
				this.webViewHelper.allowTextSelection = false;
			}
			else
			{
				if (this.animationView != null)
				{
					BDBBitmapManager bdbBitmapManager = this.animationView.getBitmapManager();
					if ((this.currentPageBitmap != null) && (bdbBitmapManager != null))
					{
						bdbBitmapManager.setBitmap(this.currentPageBitmap, 1);
					}
					this.animationView.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * Chooses the speaking view: the main view in single-page mode, otherwise the left or right
	 * view by isRightWeb when that view exists. When no view matches, the previous speaking view
	 * is kept.
	 */
	public void StartTTSSpine(String spineId, String SpineLoaded, boolean isRightWeb)
	{
		if (this.ttsEnabled)
		{
			this.ttsSpineName = SpineLoaded;
			if (this.webViewHelper != null) {
				if (this.webViewHelper.pageMode == BDB_EPUB_PAGE_MODE.SINGLE_PAGE)
				{
					if (this.mainWebView != null) {
						this.ttsWebView = this.mainWebView;
					}
				}
				else if (((this.mainWebView != null) && (!isRightWeb)) || ((this.subWebView != null) && (isRightWeb)))
				{
					this.ttsWebView = (!isRightWeb ? this.mainWebView : this.subWebView);
				}
				this.ttsWebView.mScriptHelper.InitTTSSpine(spineId, SpineLoaded, isRightWeb);
				this.ttsPlaying = true;
			}
		}
	}

	/**
	 * Records the spine name, then restarts speech on the view selected earlier
	 * (showSelectionDialog sets it when TTS is on). It passes whether that view is the right-hand
	 * one.
	 */
	public void StartTTSWithSelection(String spineId, String spineToCreate, String anchorStartId, String XPathStart, int charOffsetStart, int RightLeft, int charOffsetEnd, int XPathOffsetEnd, String spineName)
	{
		this.ttsSpineName = spineName;
		if ((!this.ttsEnabled) || (this.ttsWebView == null)) {
			return;
		}
		StartTTSSpine(spineToCreate, spineName, !this.mainWebView.equals(this.ttsWebView));
	}

	public void StopAllMultimedia()
	{
		this.mainWebView.mScriptHelper.StopAllMultimedia();
		if (this.subWebView != null) {
			this.subWebView.mScriptHelper.StopAllMultimedia();
		}
	}

	public void StopCurrentMultimedia()
	{
		BDBePubMultimediaItem item = this.viewConfig.mMultiMediaList.getOnPlayingItem();
		if (item != null) {
			StopMultimediaByItem(item);
		}
	}

	public void StopMultimediaByItem(BDBePubMultimediaItem item)
	{
		if ((this.mainWebView != null) && (this.mainWebView.mScriptHelper.spineIndex == item.Spine)) {
			this.mainWebView.mScriptHelper.StopMultimedia(item.Index);
		}
		else if ((this.subWebView != null) && (this.subWebView.mScriptHelper.spineIndex == item.Spine)) {
			this.subWebView.mScriptHelper.StopMultimedia(item.Index);
		}
	}

	public void StopSearch(boolean isStopped)
	{
		this.searchStopped = isStopped;
	}

	/**
	 * Releases everything init built: it cancels the loader task, tears down hidden, measuring and
	 * pooled views, drops the helper and controller, removes overlays, and deletes the two named
	 * web view databases. After this the instance cannot navigate again without a new InitView and
	 * init.
	 */
	public void UnInitView()
	{
		if (this.searchTask != null) {
			this.searchTask.cancel(true);
		}
		releaseHiddenWebViews(true);
		if (this.measureWebView != null)
		{
			this.measureWebView.stopLoading();
			this.contentLayout.removeView(this.measureWebView);
			this.measureWebView.clearCache(true);
			this.measureWebView.clearHistory();
		}
		if (this.measureWebView != null) {
			this.measureWebView.dismis();
		}
		this.measureWebView = null;
		for (int i = 0; i < this.webViewPool.size(); i++)
		{
			BDBWebView wView = (BDBWebView) this.webViewPool.get(i);
			wView.stopLoading();
			this.contentLayout.removeView(wView);
			wView.clearCache(true);
			wView.clearHistory();
			wView.dismis();
		}
		this.webViewPool.clear();
		this.webViewPool.clear();
		this.searchedPages.clear();
		if (this.webViewHelper != null)
		{
			this.webViewHelper.clear();
			this.webViewHelper = null;
		}
		if (this.pageController != null)
		{
			this.pageController.dismis();
			this.pageController = null;
		}
		clearDialogs(null, false);
		if (this.animationView != null) {
			removeView(this.animationView);
		}
		if (this.contentLayout != null) {
			removeView(this.contentLayout);
		}
		this.anchorList.dismiss();
		this.anchorList = null;

		this.contentLayout = null;
		this.animationView = null;

		removeAllViewsInLayout();
		if (this.activity != null)
		{
			this.activity.getApplicationContext().deleteDatabase("webview.db");
			this.activity.getApplicationContext().deleteDatabase("webviewCache.db");
		}
	}

	/**
	 * Maps a manifest href to a spine index, resolving ".." paths against the TOC file first.
	 * Returns -1 when the href is not in the manifest or has no spine entry.
	 */
	final int getSpineIndexByHref(String strHref)
	{
		int nSpineIndex = -1;

		strHref = strHref.startsWith("..") ? this.pageController.myPathToAbPath(this.pageController.getTocFilePath(), strHref) : strHref;

		String strManifestId = this.pageController.Package.getManifestItemIdByHref(strHref);
		if (strManifestId != "")
		{
			BDBePubSpineItem spineItem = this.pageController.Package.SpineData.GetItem(strManifestId);
			if (spineItem != null) {
				nSpineIndex = spineItem.index;
			}
		}
		return nSpineIndex;
	}

	/**
	 * Reverse lookup from spine index to manifest href; an empty string when the index has no
	 * spine item.
	 */
	final String getHrefBySpine(int nSpineId)
	{
		String strHref = "";

		BDBePubSpineItem spineItem = this.pageController.Package.SpineData.GetItem(nSpineId);
		if (spineItem != null) {
			strHref = this.pageController.Package.getHrefManifestItemIdById(spineItem.idHref);
		}
		return strHref;
	}

	/**
	 * Stores a bookmark for the main view's spine from the script's report and hands it to the
	 * listener. The id is "bdbanno_" plus the current time in milliseconds.
	 */
	final void addBookmarkItem(int nPageByAnchorReport, int nResultPage, String focusAnchor, String strBookMarkXPath, int nBookMarkXCount, String strBookMarkDate)
	{
		String r_annoid = "bdbanno_" + Long.toString(new Date().getTime());

		// The XPath is upper-cased and the two wrapper divs are collapsed. Example:
		// "/html/body/div/div/p[2]/text()" becomes "/HTML/BODY/P[2]/text()", with text()
		// lower-cased again.
		strBookMarkXPath = strBookMarkXPath.toUpperCase().replace("/HTML/BODY/DIV/DIV", "/HTML/BODY").replace("TEXT()", "text()");
		BDBePubAnnotationItem annItem = new BDBePubAnnotationItem(r_annoid, Integer.toString(this.mainWebView.mScriptHelper.spineIndex), BDBEPUB_ANNOTATION_TYPE.BOOKMARK, focusAnchor, focusAnchor, "#345345", new ArrayList(), new ArrayList(), new ArrayList(), new ArrayList(), strBookMarkDate, "");

		annItem.PageNo = nResultPage;
		annItem.extraPositions.add(Integer.valueOf(nPageByAnchorReport));
		annItem.StartXPath = strBookMarkXPath;
		annItem.EndXPath = strBookMarkXPath;
		annItem.StartXPathOffset = nBookMarkXCount;
		annItem.EndXPathOffset = nBookMarkXCount;
		this.webViewHelper.spineHrefs.put(r_annoid, annItem);
		if (this.mListener != null) {
			this.mListener.OnGetBookmarkInfo(annItem);
		}
	}

	/**
	 * Reads the script's JSON array of objects with index, duration and currentTime, and marks
	 * matching items of that spine as playing. JSON errors are printed and stop the update.
	 */
	final void applyMultimediaState(int nSpineIdx, String details)
	{
		try
		{
			JSONArray states = new JSONArray(details);
			int nSize = states.length();
			for (int i = 0; i < nSize; i++)
			{
				int nIndex = states.getJSONObject(i).getInt("index");
				double nDuration = states.getJSONObject(i).getDouble("duration");
				double nCurrentTime = states.getJSONObject(i).getDouble("currentTime");

				Iterator<BDBePubMultimediaItem> iterator = this.viewConfig.mMultiMediaList.getList().iterator();
				while (iterator.hasNext())
				{
					BDBePubMultimediaItem d = iterator.next();
					if ((d.Spine == nSpineIdx) && (d.Index == nIndex)) {
						d.IsPlay = true;
						d.DurationTime = nDuration;
						d.CurrentTime = nCurrentTime;
					}
				}
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		// When two views were queried, the first reply only clears the flag, and the second reply
		// notifies the listener with the merged list.
		if (!this.mediaSyncPending)
		{
			this.mListener.onCheckPlayStateMedia(this.viewConfig.mMultiMediaList.getList());
		}
		this.mediaSyncPending = false;
	}

	/**
	 * Records the anchors found in one spine, resolving ".." hrefs against the current file's
	 * folder. Example: a file path "OEBPS/text/ch1.xhtml" gives the base "OEBPS/text". The stored
	 * Text is the unescaped "next" field.
	 */
	final void addAnchors(int nSpineIdx, JSONArray anchors, String strCurrentPath)
	{
		try
		{
			String strBasePath = strCurrentPath.substring(0, strCurrentPath.lastIndexOf("/"));
			this.anchorList.setAnchorStatusBySpineNo(nSpineIdx, true);
			int nSize = anchors.length();
			for (int i = 0; i < nSize; i++) {
				String id = anchors.getJSONObject(i).getString("id");
				anchors.getJSONObject(i).getString("anchor");

				String href = anchors.getJSONObject(i).getString("href");
				String text = anchors.getJSONObject(i).getString("text");
				String nextText = anchors.getJSONObject(i).getString("next");
				if (!TextUtils.isEmpty(nextText)) {
					nextText = Parser.unescapeEntities(nextText, false);
				}
				if (!TextUtils.isEmpty(text)) {
					text = Parser.unescapeEntities(text, false);
				}

				text.replace("&quot;", "\"").replace("&#39;", "'").replace("&lt;", "<").replace("&gt;", ">");
				nextText = nextText.replace("&quot;", "\"").replace("&#39;", "'").replace("&lt;", "<").replace("&gt;", ">");

				BDBePubAnchor item = new BDBePubAnchor();

				href = href.startsWith("..") ? this.pageController.myPathToAbPath(strBasePath, href) : href;

				item.Id = id;
				item.Href = href;
				item.SpineIdx = nSpineIdx;
				item.Text = nextText;
				if (this.anchorList != null) {
					this.anchorList.AddAnchor(this.pageController, item);
				}
			}
		}
		catch (JSONException e) {}
	}

	/**
	 * Registers each media element the script reports, indexed by its order in the spine.
	 * Positions already stored for that spine and index are kept, and the list is sorted
	 * afterwards.
	 */
	final void addMultimediaItem(int nSpineIdx, JSONObject details)
	{
		try
		{
			JSONArray medias = details.getJSONArray("media");
			int nSize = medias.length();
			for (int i = 0; i < nSize; i++) {
				JSONObject item = medias.getJSONObject(i);
				BDBePubMultimediaItem newItem = new BDBePubMultimediaItem();
				newItem.Type = item.getString("type");
				newItem.Path = item.getString("src").trim();
				newItem.Position = item.getString("pos");
				newItem.Spine = nSpineIdx;
				newItem.Index = i;
				newItem.IsPlay = false;
				newItem.IsPlayNowView = false;
				// The file name is taken after the last separator: "media/clip.mp4" gives
				// "clip.mp4".
				newItem.Filename = newItem.Path.substring(newItem.Path.lastIndexOf(File.separator) + 1);
				if (this.viewConfig.mMultiMediaList.getItem(nSpineIdx, i) == null) {
					this.viewConfig.mMultiMediaList.setItem(newItem);
				}
			}
			this.viewConfig.mMultiMediaList.Sort();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * The load is posted rather than run inline, so the helper state set just before the call
	 * (ResetData, load sequence, target page) is in place when the loader reads it. The handler
	 * runs on the thread that called InitView.
	 */
	final void loadSpineAsync(BDBWebView pageWebview, int nSpineIndex, boolean isVisualDisabled)
	{
		this.uiHandler.post(new PageHtmlLoader(this, pageWebview, nSpineIndex, isVisualDisabled, this.fontDensity, this.mUseScrollMode));
	}

	/**
	 * pageStyles keeps only the latest item, which the redraw posted here uses as the current
	 * selection style. deleteSelectionHandle clears it.
	 */
	final void addAnnotationItem(BDBWebView pageWebview, BDBePubAnnotationItem annItem)
	{
		try
		{
			if (this.pagesCalculated) {
				annItem.PageNo = pageOffset(pageWebview.mScriptHelper.spineIndex, ((Integer) annItem.extraPositions.get(0)).intValue());
			}
			this.webViewHelper.pageStyles.clear();
			this.webViewHelper.pageStyles.put(annItem.AnnotationId, annItem);
			this.uiHandler.post(new WebViewInvalidateRunnable(this, pageWebview));
		}
		catch (Exception e) {}
	}

	/**
	 * A new annotation, or one measured by a hidden view, is stored in the shared map. Annotations
	 * reported by display views only notify the listener. Exceptions are swallowed.
	 */
	final void addOrUpdateAnnotation(BDBWebView pageWebview, BDBePubAnnotationItem annItem, boolean isNew, int reqId)
	{
		try
		{
			if (this.pagesCalculated) {
				annItem.PageNo = pageOffset(pageWebview.mScriptHelper.spineIndex, ((Integer) annItem.extraPositions.get(0)).intValue());
			}

			if ((isNew) || (isInHiddenPool(pageWebview)) )
			{
				this.webViewHelper.spineHrefs.put(annItem.AnnotationId, annItem);
				refreshUi();
			}
			if (this.mListener != null) {
				if (isNew) {
					this.mListener.OnAnnotationCreated(reqId, annItem);
				}
				else {
					this.mListener.OnAnnotationData(annItem);
				}
			}
			pageWebview.postInvalidate();
		}
		catch (Exception e) {}
	}

	/**
	 * Places a share dialog near the selection or the existing annotation, clamped to the screen.
	 * It is shown only after pages are calculated.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	final void showShareDialog(BDBWebView pageWebview, IBDBePubViewListener listener, int spineIdx, String text, String rawText,
			String startXPath, int startOffset, String endXPath, int endOffset, String selectionInfo, int touchX, int touchY,
			int selectionWidth, int selectionHeight, String annotationId)
	{
		clearDialogs(pageWebview, false);
		if (this.pagesCalculated)
		{
			int scrollY = pageWebview.getScrollY();
			int offsetX = getAdjustedScrollX(pageWebview, touchX);
			this.shareDialog = new BDBePubShareDialog(this.activity, listener, spineIdx, text, rawText, startXPath, startOffset, endXPath, endOffset, selectionInfo,
					touchX - offsetX + this.contentMargins.left, touchY - scrollY + this.contentMargins.top, selectionWidth, selectionHeight, annotationId);
			this.shareDialog.setWebView(this, pageWebview);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.FILL_VERTICAL);
			// Example at density 2: width (int)(600.5)+1 = 601 and height (int)(120.5) = 120.
			int dialogWidth = (int) (300.0F * this.displayMetrics.density + 0.5) + 1;
			int dialogHeight = (int) (60.0F * this.displayMetrics.density + 0.5);
			float left = touchX - offsetX - dialogWidth / 2;
			// When the dialog would run past the right edge it is pinned to the edge. When it
			// would start left of 0 it starts at the left margin.
			float dialogX = dialogWidth + left > this.rootWidth ? this.rootWidth - dialogWidth : left < 0.0F ? this.contentMargins.left : left;
			float dialogY;
			if ((this.webViewHelper != null) && (!TextUtils.isEmpty(annotationId)) && (this.webViewHelper.spineHrefs.get(annotationId) != null))
			{
				BDBePubAnnotationItem item = this.webViewHelper.spineHrefs.get(annotationId);
				int firstTop = this.contentMargins.top + ((Integer) item.startOffsets.get(0)).intValue();
				int lastTop = ((Integer) item.startOffsets.get(item.startOffsets.size() - 1)).intValue() + this.contentMargins.top;
				int lastHeight = ((Integer) item.Height.get(item.Height.size() - 1)).intValue();
				// The dialog goes above the first line when it fits, otherwise below the last
				// line, and as a last resort it is centered vertically.
				dialogY = firstTop - scrollY > dialogHeight ? firstTop - scrollY - dialogHeight
						: lastTop < this.rootHeight - dialogHeight - lastHeight ? (float) (lastTop - scrollY + dialogHeight - lastHeight)
						: this.rootHeight / 2 - dialogHeight / 2;
			}
			else
			{
				// Without an annotation, the selection handles decide: above the start handle when
				// it fits, otherwise below or just above the end handle.
				dialogY = this.mStartHandle.getY() > dialogHeight + selectionHeight ? this.mStartHandle.getY() - dialogHeight - selectionHeight
						: this.mEndHandle.getY() < this.rootHeight - dialogHeight - this.mEndHandle.getHeight()
						? this.mEndHandle.getY() + this.mEndHandle.getHeight() : this.mEndHandle.getY() - dialogHeight;
			}
			params.setMargins((int) dialogX, (int) dialogY, 0, 0);
			this.shareDialog.setLayoutParams(params);
			this.selectionWebView = pageWebview;
			this.highlightShown = true;
			addView(this.shareDialog);
		}
	}

	/**
	 * Opens the highlight menu for a stored annotation, centered on its first rectangle and
	 * clamped horizontally. It needs calculated pages and position lists that are not empty.
	 */
	final void showHighlightDialog(BDBWebView pageWebview, IBDBePubViewListener listener, String annotationId)
	{
		clearDialogs(pageWebview, false);
		if ((this.pagesCalculated) && (this.webViewHelper != null) && (this.webViewHelper.spineHrefs.get(annotationId) != null))
		{
			BDBePubAnnotationItem item = this.webViewHelper.spineHrefs.get(annotationId);
			if (item != null)
			{
				int scrollY = pageWebview.getScrollY();
				int offsetX = getAdjustedScrollX(pageWebview, ((Integer) item.startNodeIds.get(0)).intValue());
				// Example at density 3: width (int)(1050.5)+3 = 1053 and height (int)(180.5) =
				// 180.
				int dialogWidth = (int) (350.0F * this.displayMetrics.density + 0.5) + 3;
				int dialogHeight = (int) (60.0F * this.displayMetrics.density + 0.5);
				float dialogX = ((Integer) item.startNodeIds.get(0)).intValue() - offsetX - dialogWidth / 2;
				if (dialogWidth + dialogX > this.rootWidth)
				{
					dialogX = this.rootWidth - dialogWidth;
				}
				else if (dialogX < 0.0F)
				{
					dialogX = this.contentMargins.left;
				}
				int firstTop = this.contentMargins.top + ((Integer) item.startOffsets.get(0)).intValue();
				int lastTop = this.contentMargins.top + ((Integer) item.startOffsets.get(item.startOffsets.size() - 1)).intValue();
				int lastHeight = ((Integer) item.Height.get(item.Height.size() - 1)).intValue();
				float dialogY;
				if (firstTop - scrollY > dialogHeight)
				{
					dialogY = firstTop - scrollY - dialogHeight;
				}
				else if (lastTop - scrollY < this.rootHeight - dialogHeight - lastHeight)
				{
					dialogY = lastTop - scrollY + dialogHeight - lastHeight;
				}
				else
				{
					dialogY = this.rootHeight / 2 - dialogHeight / 2;
				}
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.FILL_VERTICAL);
				params.setMargins((int) dialogX, (int) dialogY, 0, 0);
				this.highlightDialog = new BDBePubHighlightDialog(this.activity, listener, annotationId, (int) dialogX, (int) dialogY, item);
				this.highlightDialog.setWebView(this, pageWebview);
				this.highlightDialog.setLayoutParams(params);
				addView(this.highlightDialog);
				this.pendingDialogClose = true;
				this.highlightShown = true;
				this.selectionWebView = pageWebview;
			}
		}
	}

	/**
	 * Shows the selection menu for a new selection. In a two-view spread the other view's
	 * selection is cleared first, so only one selection exists.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	final void showSelectionDialog(BDBWebView pageWebview, IBDBePubViewListener listener, String text, String rawText, String startXPath,
			int startOffset, String endXPath, int endOffset, String selectionInfo, int touchX, int touchY, int selectionWidth,
			int selectionHeight, boolean isEdgeSelection, boolean isImageSelection)
	{
		clearDialogs(pageWebview, false);
		if ((pageWebview.equals(this.mainWebView)) && (this.subWebView != null))
		{
			clearDialogs(this.subWebView, true);
		}
		else if ((this.subWebView != null) && (pageWebview.equals(this.subWebView)))
		{
			clearDialogs(this.mainWebView, true);
		}
		if ((this.pagesCalculated) && (pageWebview.mScriptHelper != null))
		{
			this.selectionDialog = new BDBePubSelectionDialog(this.activity, listener, pageWebview.mScriptHelper.spineIndex, text, rawText, startXPath, startOffset,
					endXPath, endOffset, selectionInfo, touchX, touchY, selectionWidth, selectionHeight, this.ebookDevice, this.systemShareMenu, this.ttsEnabled, isImageSelection);
			this.selectionDialog.setWebView(this, pageWebview);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.FILL_VERTICAL);
			// Example at density 2: width (int)(840.5)+4 = 844. A touch at x 100 gives left =
			// 100-422, which is negative, so the dialog starts at the left margin.
			int dialogWidth = (int) (420.0F * this.displayMetrics.density + 0.5) + 4;
			int dialogHeight = (int) (60.0F * this.displayMetrics.density + 0.5);
			float left = touchX - dialogWidth / 2;
			if (dialogWidth + left > this.rootWidth)
			{
				left = this.rootWidth - dialogWidth;
			}
			float dialogX = left < 0.0F ? this.contentMargins.left : left;
			// The start handle is used only when it has been placed (x above 0). Otherwise the end
			// handle is used, and with neither the dialog is centered vertically.
			float dialogY = (this.mStartHandle.getX() > 0.0F) && (this.mStartHandle.getY() > dialogHeight + selectionHeight) ? this.mStartHandle.getY() - dialogHeight - selectionHeight
					: (this.mEndHandle.getX() > 0.0F) && (this.mEndHandle.getY() < this.rootHeight - dialogHeight - this.mEndHandle.getHeight())
					? this.mEndHandle.getY() + this.mEndHandle.getHeight()
					: this.mEndHandle.getX() > 0.0F ? this.mEndHandle.getY() - dialogHeight - this.mEndHandle.getHeight() - selectionHeight : this.rootHeight / 2 - dialogHeight / 2;
			this.selectionDialog.setPosition(touchX, touchY);
			params.setMargins((int) dialogX, (int) dialogY, 0, 0);
			this.selectionDialog.setLayoutParams(params);
			this.selectionWebView = pageWebview;
			// With TTS enabled, the selected view also becomes the speaking view, so
			// StartTTSWithSelection reads from it.
			if (this.ttsEnabled)
			{
				this.ttsWebView = pageWebview;
			}
			addView(this.selectionDialog);
			this.selectionShown = true;
		}
	}

	/**
	 * A positive result means something was removed, so memo icons are refreshed. The listener
	 * always gets the result.
	 */
	final void onAnnotationDeleted(String annotationId, int result)
	{
		if (result > 0)
		{
			refreshUi();
		}
		if (this.mListener != null)
		{
			this.mListener.OnAnnotationDeleted(result, annotationId);
		}
	}

	/**
	 * Stores the local page of each TOC anchor reported by a view, picking the item type from the
	 * TOC type. Entries of unknown types are skipped, and JSON errors stop the loop.
	 */
	final void updateTocAnchorPages(JSONArray anchors)
	{
		try
		{
			int nSize = anchors.length();
			for (int i = 0; i < nSize; i++)
			{
				String id = anchors.getJSONObject(i).getString("id");
				int page = anchors.getJSONObject(i).getInt("page");
				if (this.pageController != null)
				{
					BDBEPUBTocType tocType = this.pageController.getTocType();
					if ((tocType != BDBEPUBTocType.ALL) && (tocType != BDBEPUBTocType.NCX) && (tocType != BDBEPUBTocType.TOC))
					{
						if (tocType == BDBEPUBTocType.NAV)
						{
							((BDBePubTocItem) this.pageController.getToc(id))._pageNo = page;
						}
					}
					else
					{
						((BDBePubNcxItem) this.pageController.getToc(id))._pageNo = page;
					}
				}
			}
		}
		catch (JSONException e) {}
	}

	final boolean isEbookDevice()
	{
		return this.ebookDevice;
	}

	/**
	 * Moves to the last page of the previous spine. A pooled view that is still loading is queued
	 * to seek 100 percent. Returns false at the first spine.
	 */
	final boolean gotoPrevSpine(BDBWebView sender)
	{
		boolean isValid = true;

		int nPrevSpine = sender.mScriptHelper.spineIndex - 1;
		if (!isValidContentIndex(nPrevSpine))
		{
			isValid = false;
		}
		else
		{
			BDBWebView wView = findWebViewBySpine(nPrevSpine);
			if (wView != null)
			{
				setMainWebView(wView);
				if (!wView.bLoaded)
				{
					sendOnPrepareCallback();

					wView.mScriptHelper.progressPercent = 100.0F;
					wView.mScriptHelper.loadSequence = BDBEPUB_LOAD_SEQ.BDBEPUB_LOAD_SEQ_PERCENT;
				}
				else
				{
					wView.mScriptHelper.GotoLastPage();
				}
			}
			else
			{
				sendOnPrepareCallback();
				this.mainWebView.mScriptHelper.ResetData(nPrevSpine, this.fontDensity);
				this.mainWebView.mScriptHelper.progressPercent = 0.0F;
				this.mainWebView.mScriptHelper.loadSequence = BDBEPUB_LOAD_SEQ.BDBEPUB_LOAD_SEQ_PERCENT;
				loadSpineAsync(this.mainWebView, nPrevSpine, false);
			}
		}
		return isValid;
	}

	/**
	 * Removes every dialog that is open. When asked, and given a view, it also hides the selection
	 * handles and resets the auto-scroll timer. It always returns false.
	 */
	final boolean clearDialogs(BDBWebView pageWebView, boolean bRemoveTextSelection)
	{
		if (this.selectionDialog != null)
		{
			removeView(this.selectionDialog);
			this.selectionDialog.dismiss();
			this.selectionDialog = null;
			if ((bRemoveTextSelection) && (pageWebView != null))
			{
				deleteSelectionHandle();
				this.lastScrollStartTime = 0L;
			}
		}
		if (this.highlightDialog != null)
		{
			removeView(this.highlightDialog);
			this.highlightDialog.dismiss();
			this.highlightDialog = null;

			if ((bRemoveTextSelection) && (pageWebView != null))
			{
				deleteSelectionHandle();
				this.lastScrollStartTime = 0L;
			}
		}
		if (this.memoDialog != null)
		{
			removeView(this.memoDialog);
			this.memoDialog.dismiss();
			this.memoDialog = null;
			if ((bRemoveTextSelection) && (pageWebView != null))
			{
				deleteSelectionHandle();
				this.lastScrollStartTime = 0L;
			}
		}
		if (this.shareDialog != null)
		{
			removeView(this.shareDialog);
			this.shareDialog.dismiss();
			this.shareDialog = null;
			if ((bRemoveTextSelection) && (pageWebView != null))
			{
				deleteSelectionHandle();
				this.lastScrollStartTime = 0L;
			}
		}
		this.highlightShown = false;
		this.selectionShown = false;
		// The listener hears that selection ended only when no handle drag is active.
		if ((this.mListener != null) && (this.selectionMode != 2) && (this.selectionMode != 1)) {
			this.mListener.onSelection(false);
		}
		return false;
	}

	/**
	 * Moves each memo icon to follow the main view's vertical scroll, using a width of 10 dp
	 * rounded plus 3 px. Example at density 2 on a 1080 px screen: left margin 1080-23-1 = 1056.
	 */
	public void alterMemoViewPosition()
	{
		int memoWidth = (int) (10.0f * this.displayMetrics.density + 0.5) + 3;

		for (int i = 0; i < this.memoIconViews.size(); i++) {
			ImageView memoIcon = (ImageView) this.memoIconViews.get(i);
			String annotationId = (String) memoIcon.getTag();
			BDBePubAnnotationItem memoItem = this.webViewHelper.spineHrefs.get(annotationId);
			FrameLayout.LayoutParams layoutLayoutParams = (FrameLayout.LayoutParams) memoIcon.getLayoutParams();
			layoutLayoutParams.setMargins(rootWidth - memoWidth - 1, ((Integer) memoItem.startOffsets.get(0)).intValue() - this.mainWebView.getScrollY() + this.contentMargins.top, 0, 0);
			layoutLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
			memoIcon.setLayoutParams(layoutLayoutParams);
		}
	}

	/**
	 * Like showHighlightDialog, but the horizontal anchor is the page-relative Left value from
	 * calcAnnotationPositions plus the left margin, and the width is 340 dp plus 2 px.
	 */
	final void showMemoDialog(BDBWebView pageWebview, IBDBePubViewListener listener, String annotationId)
	{
		clearDialogs(pageWebview, false);
		if ((this.pagesCalculated) && (this.webViewHelper != null) && (this.webViewHelper.spineHrefs.get(annotationId) != null))
		{
			BDBePubAnnotationItem item = this.webViewHelper.spineHrefs.get(annotationId);
			if (item != null)
			{
				int scrollY = pageWebview.getScrollY();
				int offsetX = getAdjustedScrollX(pageWebview, ((Integer) item.startNodeIds.get(0)).intValue());
				int dialogWidth = (int) (340.0F * this.displayMetrics.density + 0.5) + 2;
				int dialogHeight = (int) (60.0F * this.displayMetrics.density + 0.5);
				float dialogX = ((Integer) item.Left.get(0)).intValue() - offsetX + this.contentMargins.left - dialogWidth / 2;
				item.Top.get(0);
				if (dialogWidth + dialogX > this.rootWidth)
				{
					dialogX = this.rootWidth - dialogWidth;
				}
				else if (dialogX < 0.0F)
				{
					dialogX = this.contentMargins.left;
				}
				int firstTop = this.contentMargins.top + ((Integer) item.startOffsets.get(0)).intValue();
				int lastTop = this.contentMargins.top + ((Integer) item.startOffsets.get(item.startOffsets.size() - 1)).intValue();
				int lastHeight = ((Integer) item.Height.get(item.Height.size() - 1)).intValue();
				float dialogY;
				if (firstTop - scrollY > dialogHeight)
				{
					dialogY = firstTop - scrollY - dialogHeight;
				}
				else if (lastTop - scrollY < this.rootHeight - dialogHeight - lastHeight)
				{
					dialogY = lastTop - scrollY + dialogHeight - lastHeight;
				}
				else
				{
					dialogY = this.rootHeight / 2 - dialogHeight / 2;
				}
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.FILL_VERTICAL);
				params.setMargins((int) dialogX, (int) dialogY, 0, 0);
				this.memoDialog = new BDBePubMemoDialog(this.activity, listener, annotationId, (int) dialogX, (int) dialogY, item);
				this.memoDialog.setWebView(this, pageWebview);
				this.memoDialog.setLayoutParams(params);
				this.pendingDialogClose = true;
				this.highlightShown = true;
				this.selectionWebView = pageWebview;
				addView(this.memoDialog);
			}
		}
	}

	/**
	 * Reports the selected image path and marks that an image, not text, is selected.
	 */
	final void onSelectImage(String imagePath)
	{
		if (this.mListener != null)
		{
			this.mListener.OnSelectImage(imagePath);
		}
		this.imageSelected = true;
	}

	/**
	 * Moves to the first page of the next spine, queuing 0 percent when the pooled view is still
	 * loading. Returns false at the last spine.
	 */
	final boolean gotoNextSpine(BDBWebView sender)
	{
		boolean isValid = true;
		int nNextSpine = sender.mScriptHelper.spineIndex + 1;
		if (!isValidContentIndex(nNextSpine))
		{
			isValid = false;
		}
		else
		{
			BDBWebView wView = findWebViewBySpine(nNextSpine);
			if (wView != null)
			{
				if (!wView.bLoaded)
				{
					sendOnPrepareCallback();
					wView.mScriptHelper.progressPercent = 0.0F;
					wView.mScriptHelper.loadSequence = BDBEPUB_LOAD_SEQ.BDBEPUB_LOAD_SEQ_PERCENT;
				}
				else
				{
					wView.mScriptHelper.GotoFirstPage();
				}
				setMainWebView(wView);
			}
			else
			{
				sendOnPrepareCallback();
				this.mainWebView.mScriptHelper.ResetData(nNextSpine, this.fontDensity);
				this.mainWebView.mScriptHelper.progressPercent = 0.0F;
				this.mainWebView.mScriptHelper.loadSequence = BDBEPUB_LOAD_SEQ.BDBEPUB_LOAD_SEQ_PERCENT;
				loadSpineAsync(this.mainWebView, nNextSpine, false);
			}
		}
		return isValid;
	}

	/**
	 * Called when a view finishes moving to a page: for the main view it reports the page, checks
	 * for bookmarks and starts the curl. In double-page mode only the main view's report counts,
	 * so a spread is announced once. Exceptions are swallowed.
	 */
	public void bdbWebViewMoveDidFinishLoad(BDBWebView pageWebview)
	{
		try
		{
			if ((pageWebview.equals(this.mainWebView)) && (this.webViewHelper != null) && (this.webViewHelper.pageMode == BDB_EPUB_PAGE_MODE.SINGLE_PAGE))
			{
				notifyPageChange();
				checkBookmarkExist();
				if (this.mainWebView.equals(pageWebview) && (this.mUseScrollMode == false)) {
					this.mainWebView.mScriptHelper.getCurrentPageInfo(false);
					startPageAnimation();
				}
			}
			else if ((this.webViewHelper != null) && (this.webViewHelper.pageMode == BDB_EPUB_PAGE_MODE.DOUBLE_PAGE))
			{
				if ((this.mainWebView != null) && (this.subWebView != null))
				{
					if (this.mainWebView.equals(pageWebview))
					{
						this.mainWebView.mScriptHelper.getCurrentPageInfo(this.mainWebView.mScriptHelper.totalPages != 1);
						startPageAnimation();
						notifyPageChange();
						checkBookmarkExist();
					}
				}
				else if ((this.mainWebView != null) && (this.subWebView == null) && 
						(this.mainWebView.equals(pageWebview)))
				{
					this.mainWebView.mScriptHelper.getCurrentPageInfo(false);
					startPageAnimation();
					notifyPageChange();
					checkBookmarkExist();
				}
			}
		}
		catch (Exception e) {}
	}

	/**
	 * Central callback after a view loads a spine. It records the spine's page count, then
	 * continues whichever chain the view belongs to: hidden measurement, search, or preloading
	 * around the main view.
	 */
	final void onWebViewLoaded(BDBWebView pageWebview)
	{
		if ((pageWebview != null) && ((pageWebview == null) || (pageWebview.mScriptHelper != null)))
		{
			try
			{
				if (pageWebview.mScriptHelper.spineIndex != -1)
				{
					// A zero page count means layout was not ready, so the spine is reset and
					// loaded again. It is hidden when the view belongs to the measuring pool.
					if (pageWebview.mScriptHelper.totalPages == 0)
					{
						int pageIndx = pageWebview.mScriptHelper.spineIndex;
						pageWebview.ResetData(pageIndx, this.fontDensity);
						loadSpineAsync(pageWebview, pageIndx, isInHiddenPool(pageWebview));
					}
					else
					{
						// A spine whose count changed after pages were calculated updates the
						// table, and the total is recomputed.
						if ((this.pagesCalculated) && (this.webViewHelper != null)
								&& (this.webViewHelper.getPageHeight(pageWebview.mScriptHelper.spineIndex).intValue() != pageWebview.mScriptHelper.totalPages))
						{
							this.webViewHelper.updatePageHeight(pageWebview.mScriptHelper.spineIndex, pageWebview.mScriptHelper.totalPages);
							this.totalPages = this.webViewHelper.getTotalHeight();
						}
						this.webViewHelper.putPageHeight(pageWebview.mScriptHelper.spineIndex, pageWebview.mScriptHelper.totalPages);
						// A hidden view is released right away and the next unmeasured spine is
						// started. When none remain, annotations are positioned and the reader
						// jumps back to its page.
						if (isInHiddenPool(pageWebview))
						{
							pageWebview.ResetData(-1, this.fontDensity);
							this.totalPages = this.webViewHelper.getTotalHeight();
							if (!loadBackgroundWebView())
							{
								calcAnnotationPositions();
								if ((this.pagesCalculated) && (this.webViewHelper != null))
								{
									int nPage = pageIndexOffset(this.mainWebView.mScriptHelper.spineIndex, this.mainWebView.mScriptHelper.currentPage);
									// Sets the one-shot flag so this corrective jump does not play
									// a curl.
									this.webViewHelper.isNightMode = true;
									GotoPage(nPage);
								}
							}
						}
						else if (pageWebview.equals(this.measureWebView))
						{
							this.searchParser.reset();
							int nSpineSearch = this.measureWebView.mScriptHelper.spineIndex;
							int nPageOffset = this.webViewHelper.getPageOffset(nSpineSearch).intValue();
							int nSpineCount = this.pageController.GetContentFileCount();
							// Results for this spine are parsed against its page offset, and the
							// spine is marked searched before the next one starts. When none
							// remain, the end runnable runs on the UI thread.
							if (this.measureWebView.mScriptHelper.searchResult != "")
							{
								this.searchParser.parse(this.measureWebView.mScriptHelper.searchResult, nSpineSearch, nPageOffset);
								this.activity.runOnUiThread(new SearchStatusRunnable(this, nSpineSearch, nSpineCount));
							}
							this.searchedPages.put(nSpineSearch, nPageOffset);
							if (!continueSearch())
							{
								this.activity.runOnUiThread(new SearchEndRunnable(this));
								this.searchStopped = false;
							}
						}
						else
						{
							int nSpineIndex = this.mainWebView.mScriptHelper.spineIndex;
							// Only after no neighbour needs preloading does background measurement
							// begin, so the pages near the reader load first.
							if (!preloadWebView(nSpineIndex))
							{
								this.pageRecalcPending = true;

								if (!loadBackgroundWebView()) {
									calcAnnotationPositions();
								}
								// At spine 0 in double-page mode the main view is placed on the
								// right half for the opening spread.
								if ((nSpineIndex == 0) && (this.webViewHelper.pageMode == BDB_EPUB_PAGE_MODE.DOUBLE_PAGE))
								{
									FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) this.mainWebView.getLayoutParams();
									layoutParams.width = this.contentWidth;
									layoutParams.height = this.contentHeight;
									layoutParams.topMargin = this.contentMargins.top;
									layoutParams.setMargins(this.contentMargins.left + this.contentWidth / 2, this.contentMargins.top, this.contentMargins.right, this.contentMargins.bottom);

									this.mainWebView.setLayoutParams(layoutParams);
								}
								else
								{
									// Otherwise the reader is realigned through GotoPage when its
									// absolute page differs and the view asks for a move.
									int nPage = pageIndexOffset(nSpineIndex, this.mainWebView.mScriptHelper.currentPage);
									if ((this.currentPage != nPage) && (this.mainWebView.getNeedToMove())) {
										GotoPage(nPage);
									}
								}
							}
						}
					}
				}
			}
			catch (Exception e) {}
		}
	}

	/**
	 * Converts a drag length to a brightness change by dividing by 1000, positive when the finger
	 * moved up. Example: a 200 px upward drag gives +0.2. The listener must not be null.
	 */
	public void changeBrightness(float downY, float currentY, float bright_delta)
	{
		float brightness = bright_delta / 1000.0f;
		if (brightness != 0.0f) {
			if (currentY < downY) {
				this.mListener.onChangedBrightness(brightness);
			} else {
				this.mListener.onChangedBrightness(-brightness);
			}
		}
	}

	/**
	 * While speech is playing, restarts it on the current view if there is no speaking view or its
	 * spine has not started speech.
	 */
	public void checkNeedTTSSpine()
	{
		if (this.ttsPlaying)
		{
			if (this.ttsWebView == null)
			{
				StartTTSSpine("", this.ttsSpineName, false);
			}
			else if ((this.ttsWebView.mScriptHelper != null) && (!this.ttsWebView.mScriptHelper.getTTSInitSpine())) {
				StartTTSSpine("", this.ttsSpineName, false);
			}
		}
	}

	/**
	 * Decides whether a selection drag at y should go to the script (true) or was used to scroll
	 * (false). In scroll mode, dragging within 100 px of the bottom scrolls down by one handle
	 * height at most every 50 ms, and within 100 px of the top scrolls up at most every 100 ms.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public boolean checkSelectionMore(float y)
	{
		boolean nMoveScrollMode = true;
		if (!this.mUseScrollMode)
		{
			if ((!this.selectionScrollEnabled) && (y > 0.0F)) {
				nMoveScrollMode = false;
			}
		} else {
			if (y >= this.contentHeight - 100)
			{
				this.lastScrollTime = System.currentTimeMillis();
				if (this.lastScrollStartTime == 0L) {
					this.lastScrollStartTime = System.currentTimeMillis();
				}
				// Scrolling down stops 100 px before the end of the spine's content height, which
				// is the page height times the page count.
				if ((this.mainWebView.getScrollY() + y < this.contentHeight * this.mainWebView.mScriptHelper.totalPages - 100) && (this.lastScrollTime - this.lastScrollStartTime > 50L))
				{
					this.lastScrollStartTime = 0L;
					if (this.selectionScrollEnabled)
					{
						this.mainWebView.scrollBy(0, this.mStartHandle.getHeight());
						this.uiHandler.removeCallbacks(this.scrollRunnable);
						this.uiHandler.postDelayed(this.scrollRunnable, 300L);
					}
					else
					{
						// With auto-scroll disabled, the view scrolls only enough to bring the end
						// handle back on screen.
						if (this.mEndHandle.getY() + this.mEndHandle.getHeight() > this.rootHeight) {
							this.mainWebView.scrollBy(0, (int) this.mEndHandle.getY() + this.mEndHandle.getHeight() - this.rootHeight);
						}
					}
					nMoveScrollMode = false;
				}
			}
			else if (y < 100.0F)
			{
				this.lastScrollTime = System.currentTimeMillis();
				if (this.lastScrollStartTime == 0L) {
					this.lastScrollStartTime = System.currentTimeMillis();
				}
				if ((this.mainWebView.getScrollY() - this.mStartHandle.getHeight() > 0) && (this.lastScrollTime - this.lastScrollStartTime > 100L))
				{
					this.lastScrollStartTime = 0L;
					if (this.selectionScrollEnabled) {
						this.mainWebView.scrollBy(0, -this.mStartHandle.getHeight());
					}
					nMoveScrollMode = false;
				}
			}
		}
		return nMoveScrollMode;
	}

	/**
	 * Builds a bracketed list of {id, anchor} objects for TOC entries in this view's spine that
	 * carry a "#fragment", so the script can report their pages. Entries without a fragment get
	 * local page 1. Returns an empty string when nothing was added.
	 */
	final String getTocSelectionJson(BDBWebView pageWebview)
	{
		String selectionJson = "[";
		int n = 0;
		try
		{
			if (this.pageController.getTocType() == BDBEPUBTocType.NCX)
			{
				List<BDBePubNcxItem> tocList = (List<BDBePubNcxItem>) GetToc();
				if (tocList != null)
				{
					int size = tocList.size();
					for (int i = 0; i < size; i++)
					{
						BDBePubNcxItem item = tocList.get(i);
						String href = item.Content;
						if (pageWebview != null) {
							if (href.indexOf("#") > 0)
							{
								// Example: "ch2.xhtml#sec3" yields anchor "sec3". An href that
								// starts with "#" fails the indexOf > 0 test and is treated as
								// having no fragment.
								String[] srcs = href.split("#");
								if (srcs.length > 1)
								{
									String id = srcs[1].trim();
									if (item._spineIdx == pageWebview.mScriptHelper.spineIndex)
									{
										if (id.length() > 0)
										{
											selectionJson = selectionJson + (n > 0 ? "," : "");
											selectionJson = selectionJson + "{" + "id" + " : \"" + href + "\", " + "anchor" + " :\"" + id + "\"}";
											n++;
										}
										else
										{
											item._pageNo = 1;
										}
									}
								}
								else {
									item._pageNo = 1;
								}
							}
							else if (item._spineIdx == pageWebview.mScriptHelper.spineIndex)
							{
								item._pageNo = 1;
							}
						}
					}
				}
			}
			else if ((this.pageController.getTocType() == BDBEPUBTocType.TOC) || (this.pageController.getTocType() == BDBEPUBTocType.ALL))
			{
				List<BDBePubNcxItem> tocList = (List<BDBePubNcxItem>) GetToc();
				if (tocList != null)
				{
					int size = tocList.size();
					for (int i = 0; i < size; i++)
					{
						BDBePubNcxItem item = tocList.get(i);
						String href = item.Content;
						if (pageWebview != null) {
							if (href.indexOf("#") > 0)
							{
								String[] srcs = href.split("#");
								if (srcs.length > 1)
								{
									String id = srcs[1].trim();
									if (item._spineIdx == pageWebview.mScriptHelper.spineIndex)
									{
										if (id.length() > 0)
										{
											selectionJson = selectionJson + (n > 0 ? "," : "");
											selectionJson = selectionJson + "{" + "id" + " : \"" + item.Content + "\", " + "anchor" + " :\"" + id + "\"}";
											n++;
										}
										else
										{
											item._pageNo = 1;
										}
									}
								}
								else if (item._spineIdx == pageWebview.mScriptHelper.spineIndex) {
									item._pageNo = 1;
								}
							}
							else if (item._spineIdx == pageWebview.mScriptHelper.spineIndex)
							{
								item._pageNo = 1;
							}
						}
					}
				}
			}
			else
			{
				List<BDBePubTocItem> tocList = (List<BDBePubTocItem>) GetToc();
				if (tocList != null)
				{
					int size = tocList.size();
					for (int i = 0; i < size; i++)
					{
						BDBePubTocItem item = tocList.get(i);
						String href = item.href;
						if (pageWebview != null) {
							if (href.indexOf("#") > 0)
							{
								String[] srcs = href.split("#");
								if (srcs.length > 1)
								{
									String id = srcs[1].trim();
									if ((item._spineIdx == pageWebview.mScriptHelper.spineIndex) && (id.length() > 0))
									{
										selectionJson = selectionJson + (n > 0 ? "," : "");
										selectionJson = selectionJson + "{" + "id" + " : \"" + item.href + "\", " + "anchor" + " :\"" + id + "\"}";
										n++;
									}
								}
								else if (item._spineIdx == pageWebview.mScriptHelper.spineIndex) {
									item._pageNo = 1;
								}
							}
							else if (item._spineIdx == pageWebview.mScriptHelper.spineIndex)
							{
								item._pageNo = 1;
							}
						}
					}
				}
			}
		}
		catch (Exception e) {}
		selectionJson = selectionJson + "]";
		if (n == 0) {
			selectionJson = "";
		}
		return selectionJson;
	}

	/**
	 * Hides both handles, drops the selection style, and redraws the visible views.
	 */
	public void deleteSelectionHandle()
	{
		this.webViewHelper.pageStyles.clear();
		if (this.mStartHandle != null) {
			this.mStartHandle.setVisibility(View.INVISIBLE);
		}
		if (this.mEndHandle != null) {
			this.mEndHandle.setVisibility(View.INVISIBLE);
		}
		invalidateWebView();
	}

	/**
	 * Routes raw touches before children see them. While a handle is dragged (selectionMode 1),
	 * moves and the lift are translated into the coordinates of the view under the finger.
	 * Otherwise a vertical drag can change brightness. Touches then go to the gesture detector.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event)
	{
		boolean handled = true;
		if (((event.getAction() & MotionEvent.ACTION_MASK) != MotionEvent.ACTION_POINTER_1_UP) && ((event.getAction() & MotionEvent.ACTION_MASK) != MotionEvent.ACTION_UP))
		{
			if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN)
			{
				// Only a touch that starts below the status bar height can drive brightness.
				if (event.getY() > this.statusBarHeight) {
					this.touchDownAtTop = true;
				}
			}
			else if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_MOVE)
			{
				if ((this.selectionMode == 1) && (this.selectionMode != 2))
				{
					if ((this.webViewHelper != null) && (this.webViewHelper.pageMode == BDB_EPUB_PAGE_MODE.SINGLE_PAGE))
					{
						if (this.mainWebView != null)
						{
							clearDialogs(this.mainWebView, false);
							if (checkSelectionMore(event.getY())) {
								this.mainWebView.mScriptHelper.SetSelectionMove(event.getX(), event.getY(), true, false);
							}
						}
					}
					else if ((this.webViewHelper != null) && (this.webViewHelper.pageMode == BDB_EPUB_PAGE_MODE.DOUBLE_PAGE))
					{
						if ((this.mainWebView != null) && (this.subWebView != null))
						{
							// In a two-view spread the right half belongs to the sub view, so half
							// the root width is subtracted. For the main view half a width is
							// added unless its spine has one page.
							if (event.getX() > this.rootWidth / 2)
							{
								if (this.subWebView != null)
								{
									clearDialogs(this.subWebView, false);
									this.subWebView.mScriptHelper.SetSelectionMove(event.getX() - this.rootWidth / 2, event.getY(), true, false);
								}
							}
							else if (this.mainWebView != null)
							{
								clearDialogs(this.mainWebView, false);
								this.mainWebView.mScriptHelper.SetSelectionMove((this.mainWebView.mScriptHelper.totalPages == 1 ? 0 : this.rootWidth / 2) + event.getX(), event.getY(), true, false);
							}
						}
						else if (this.mainWebView != null)
						{
							clearDialogs(this.mainWebView, false);
							this.mainWebView.mScriptHelper.SetSelectionMove(event.getX(), event.getY(), true, false);
						}
					}
					clearDialogs(null, false);
				}
				else if ((!this.mUseScrollMode) && (this.gestureBrightness) && (this.touchDownAtTop) && (this.selectionMode != 1)
						&& (this.selectionMode != 2) && (!this.selectionShown) && (!this.highlightShown))
				{
					// Vertical drag distance drives the brightness change.
					try
					{
						// Example: samples at 500, 480, 450 with the current y at 420 sum to 80
						// px. Moving up gives a change of +0.08 once the total span exceeds the 15
						// px threshold.
						float spanY = event.getY();
						if (Math.abs(event.getHistoricalY(0) - spanY) > 15.0f)
						{
							float fDragBD = 0f;
							int nSize = event.getHistorySize();
							float fPreY = spanY;
							for (int i = 0; i < nSize; i++)
							{
								float historicalY = event.getHistoricalY(0, i);
								float diff = historicalY - fPreY;
								fDragBD = (float) (Math.sqrt(diff * diff) + fDragBD);
								fPreY = historicalY;
							}
							float lastDiff = event.getY(0) - fPreY;
							this.brightnessDelta = (float) (Math.sqrt(lastDiff * lastDiff) + fDragBD);
							changeBrightness(event.getHistoricalY(0, 0), spanY, this.brightnessDelta);
						}
					}
					catch (IllegalArgumentException ille) {}
					catch (IndexOutOfBoundsException ioobe) {}
				}
			}
		}
		else
		{
			// On lift, the selection is finished in the same translated coordinates as the moves
			// and the handle drag ends.
			this.touchDownAtTop = false;
			if (this.selectionMode == 1)
			{
				if ((this.webViewHelper != null) && (this.webViewHelper.pageMode == BDB_EPUB_PAGE_MODE.SINGLE_PAGE))
				{
					if (this.mainWebView != null) {
						this.mainWebView.mScriptHelper.SetSelectionEnd(event.getX(), event.getY(), true, false, false);
					}
				}
				else if ((this.webViewHelper != null) && (this.webViewHelper.pageMode == BDB_EPUB_PAGE_MODE.DOUBLE_PAGE))
				{
					if ((this.mainWebView != null) && (this.subWebView != null))
					{
						if (event.getX() > this.rootWidth / 2)
						{
							if (this.subWebView != null) {
								this.subWebView.mScriptHelper.SetSelectionEnd(event.getX() - this.rootWidth / 2, event.getY(), true, false, false);
							}
						}
						else if (this.mainWebView != null) {
							this.mainWebView.mScriptHelper.SetSelectionEnd(event.getX() + (this.mainWebView.mScriptHelper.totalPages == 1 ? 0 : this.rootWidth / 2), event.getY(), true, this.mainWebView.mScriptHelper.totalPages != 1, false);
						}
					}
					else if (this.mainWebView != null) {
						this.mainWebView.mScriptHelper.SetSelectionEnd(event.getX(), event.getY(), true, true, false);
					}
				}
				this.selectionMode = 0;
			}
		}
		// When the gesture detector consumes the lift, children receive ACTION_CANCEL instead, so
		// a web view does not also treat it as a click.
		if ((this.gestureDetector != null) && (this.gestureDetector.onTouchEvent(event))
				&& (((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_1_UP) || ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP)))
		{
			super.dispatchTouchEvent(MotionEvent.obtain(event.getDownTime(), event.getEventTime(), MotionEvent.ACTION_CANCEL, event
					.getX(), event.getY(), event.getMetaState()));
		}
		else
		{
			handled = super.dispatchTouchEvent(event);
		}
		return handled;
	}

	/**
	 * Audio commands are ignored outside audio mode or without a controller.
	 */
	public void endApub()
	{
		if ((!isApubMode()) || (this.apubController == null)) {
			return;
		}
		this.apubController.endApub();
	}

	public List getApubItems()
	{
		return this.apubList.getItems();
	}

	public BDBApubItem getCurrentApubItem()
	{
		return this.apubController.getmCurrentApubItem();
	}

	/**
	 * Hit-tests stored annotations: each entry gives a rectangle from start x and y with width
	 * endNodeIds and height endOffsets. Example: start 100,200, size 300x40 covers x 100 to 400
	 * and y 200 to 240. A hit on the same spine and page opens the highlight or memo dialog.
	 */
	public boolean getHighlightResult(float x, float y, BDBWebView pageWebview, int nSpine, int nPage)
	{
		boolean bTouchedHighlight = false;

		Iterator<BDBePubAnnotationItem> iterator = this.webViewHelper.spineHrefs.values().iterator();
		while (iterator.hasNext())
		{
			BDBePubAnnotationItem annotation = iterator.next();
			for (int i = 0; i < annotation.startNodeIds.size(); i++)
			{
				int nSX = ((Integer) annotation.startNodeIds.get(i)).intValue();
				int nSY = ((Integer) annotation.startOffsets.get(i)).intValue();
				int nEX = nSX + ((Integer) annotation.endNodeIds.get(i)).intValue();
				int nEY = ((Integer) annotation.endOffsets.get(i)).intValue() + nSY;
				if ((new Rect(nSX, nSY, nEX, nEY).contains((int) x, (int) y))
						&& (nSpine == Integer.parseInt(annotation.SpineId)))
				{
					if ((this.mUseScrollMode) || ((nPage == ((Integer) annotation.extraPositions.get(i)).intValue()) && ((this.webViewHelper.pageMode == BDB_EPUB_PAGE_MODE.SINGLE_PAGE) || (this.webViewHelper.pageMode == BDB_EPUB_PAGE_MODE.DOUBLE_PAGE))))
					{
						bTouchedHighlight = true;
					}
					if (bTouchedHighlight)
					{
						if (pageWebview != null)
						{
							clearDialogs(pageWebview, true);

							if (annotation != null)
							{
								this.selectionWebView = pageWebview;
								if (annotation.type == BDBEPUB_ANNOTATION_TYPE.HIGHLIGHT) {
									showHighlightDialog(pageWebview, this.mListener, annotation.AnnotationId);
									break;
								}
								if (annotation.type == BDBEPUB_ANNOTATION_TYPE.MEMO) {
									showMemoDialog(pageWebview, this.mListener, annotation.AnnotationId);
								}
							}
						}
						break;
					}
				}
			}
		}
		return bTouchedHighlight;
	}

	public boolean getIsRightDirection()
	{
		return this.rightDirection;
	}

	/**
	 * Returns the first language in the package metadata, "" when none is listed, or null when
	 * metadata is unavailable.
	 */
	public String getLanguage()
	{
		if ((this.pageController == null) || (this.pageController.Package == null) || (this.pageController.Package.Metadata == null)) {
			return null;
		}
		return this.pageController.Package.Metadata.Language.size() > 0 ? ((String) this.pageController.Package.Metadata.Language.get(0)).toString() : "";
	}

	/**
	 * Builds the current reading position. Audio mode uses the current audio item, landscape
	 * prefers the book path over the current href, and portrait the reverse. lastPosition is
	 * overwritten only when pages are calculated, so positions taken during measurement are not
	 * saved.
	 */
	public BDBePubPosition getLastReadPosition()
	{
		BDBePubPosition lastposition = new BDBePubPosition();
		if (isApubMode())
		{
			lastposition.LastReadPosition = String.valueOf(this.apubController.getmCurrentApubItem().getiCurrnetState());
			lastposition.Offset = 0;
			lastposition.lastReadPosiStringXPath = "";
			lastposition.SpineIdx = this.apubController.getmCurrentApubItem().getIndex();
			lastposition.Type = BDB_EPUB_POS_TYPE.CFI;
		}
		else
		{
			if ((this.pageController != null) && (this.webViewHelper != null)
					&& (this.mainWebView != null) && (this.mainWebView.mScriptHelper != null))
			{
				if (this.webViewHelper.orientation == BDB_DEVICE_ORIENTATION.LANDSCAPE)
				{
					lastposition.LastReadPosition = (this.webViewHelper.getBookPath() != "" ? this.webViewHelper.getBookPath() : this.webViewHelper.getCurrentHref());

					lastposition.Offset = this.webViewHelper.getSpineIndex();
					lastposition.lastReadPosiStringXPath = this.webViewHelper.getAnchorId();
					lastposition.SpineIdx = this.mainWebView.mScriptHelper.spineIndex;
					lastposition.Type = BDB_EPUB_POS_TYPE.CFI;
				}
				else if (this.webViewHelper.orientation == BDB_DEVICE_ORIENTATION.PORTRAIT)
				{
					lastposition.LastReadPosition = (this.webViewHelper.getCurrentHref() != "" ? this.webViewHelper.getCurrentHref() : this.webViewHelper.getBookPath());

					lastposition.Offset = this.webViewHelper.getCurrentPosition();
					lastposition.lastReadPosiStringXPath = this.webViewHelper.getCurrentTitle();
					lastposition.SpineIdx = this.mainWebView.mScriptHelper.spineIndex;
					lastposition.Type = BDB_EPUB_POS_TYPE.CFI;
				}
			}
		}
		if (this.pagesCalculated)
		{
			this.lastPosition.lastReadPosiStringXPath = lastposition.lastReadPosiStringXPath;
			this.lastPosition.LastReadPosition = lastposition.LastReadPosition;
			this.lastPosition.Offset = lastposition.Offset;
			this.lastPosition.SpineIdx = lastposition.SpineIdx;
			this.lastPosition.Type = lastposition.Type;
		}
		return lastposition;
	}

	/**
	 * Page count of a spine, or 0 while it is unmeasured.
	 */
	public int getPageCurrentSpine(int spineId)
	{
		return this.webViewHelper.getPageHeight(spineId) == null ? 0 : this.webViewHelper.getPageHeight(spineId).intValue();
	}

	public BDB_EPUB_PAGE_MODE getPageMode() {
		return this.webViewHelper != null ? this.webViewHelper.pageMode : BDB_EPUB_PAGE_MODE.SINGLE_PAGE;
	}

	/**
	 * Reads the system status bar height resource, returning 0 when the platform does not define
	 * it.
	 */
	public int getStatusBarHeight()
	{
		int height = 0;
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			height = getResources().getDimensionPixelSize(resourceId);
		}
		return height;
	}

	public BDBEPUBTocType getTocType()
	{
		if (this.pageController != null) {
			return this.pageController.getTocType();
		}
		return null;
	}

	public int getTotalPage()
	{
		return this.totalPages;
	}

	public boolean getUseScrollMode()
	{
		return this.mUseScrollMode;
	}

	/**
	 * Builds the view tree after InitView. It chooses single or double page from orientation,
	 * loads saved config and anchors, and creates the content layer, curl overlay, measuring view
	 * and pool. It then starts the loader task, adds the hidden pool and adds the selection
	 * handles last so they draw on top.
	 */
	public void init()
	{
		if (this.webViewHelper == null) {
			return;
		}
		this.statusBarHeight = getStatusBarHeight();
		// Double-page display is used only in landscape with it requested and scroll mode off.
		this.webViewHelper.orientation = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? BDB_DEVICE_ORIENTATION.PORTRAIT : BDB_DEVICE_ORIENTATION.LANDSCAPE);

		this.webViewHelper.pageMode = BDB_EPUB_PAGE_MODE.SINGLE_PAGE;
		if (this.webViewHelper.orientation == BDB_DEVICE_ORIENTATION.LANDSCAPE)
		{
			if ((this.mUseDoublePage) && (!this.mUseScrollMode)) {
				this.webViewHelper.pageMode = BDB_EPUB_PAGE_MODE.DOUBLE_PAGE;
			} else {
				this.webViewHelper.pageMode = BDB_EPUB_PAGE_MODE.SINGLE_PAGE;
			}
		}
		else {
			this.webViewHelper.pageMode = BDB_EPUB_PAGE_MODE.SINGLE_PAGE;
		}
		this.viewConfig.setLastViewMode(this.webViewHelper.orientation);
		this.viewConfig.loadAll(this.anchorList);
		applyMargins();
		updateViewSize();
		this.contentLayout = new FrameLayout(this.activity);
		addView(this.contentLayout, fullLayoutParams);
		this.animationView = new BDBAnimationView(this.activity);
		this.animationEndListener = new AnimationEndHandler(this);
		this.animationView.setAnimationListener(this.animationEndListener);
		addView(this.animationView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		this.animationView.setViewWidth(this.rootWidth);
		this.animationView.setViewHeight(this.rootHeight);
		this.measureWebView = new BDBWebView(this.activity, this, this.viewConfig, this.webViewHelper, this.mListener, this.contentWidth, this.contentHeight, true, false);
		this.contentLayout.addView(this.measureWebView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		createWebViewPool();
		layoutWebViews();
		setBackGroundColorCheck(this.viewConfig.getBackColor());
		this.measureWebView.setVisibility(View.INVISIBLE);
		this.searchTask = new BookLoadTask(this);
		this.searchTask.execute(new String[]
				{ "" });
		setOnTouchListener(this);
		setOnLongClickListener(null);

		// The content layer keeps a drawing cache. captureView draws it into the curl snapshots.
		this.contentLayout.setDrawingCacheEnabled(true);
		switch (this.viewConfig.getPageEffect())
		{
			case NONE: {
				this.animationView.setAnimationType(BDBAnimationView.AnimationType.none);
				break;
			}
			case CURL: {
				if (this.webViewHelper.pageMode == BDB_EPUB_PAGE_MODE.DOUBLE_PAGE) {
					this.animationView.setAnimationType(BDBAnimationView.AnimationType.twocurl);
					break;
				}
				this.animationView.setAnimationType(BDBAnimationView.AnimationType.curl);
				break;
			}
			default: {
				this.animationView.setAnimationType(BDBAnimationView.AnimationType.none);
				break;
			}
		}
		for (int i = 0; i < this.hiddenPoolSize; i++)
		{
			BDBWebView wView = createSubWebView();
			this.hiddenWebViews.put(Integer.valueOf(i), wView);
		}
		this.mStartHandle = new ImageView(this.activity);
		this.mEndHandle = new ImageView(this.activity);
		this.highlightLeftIconId = BDBUtil.getDrawableResourceId(this.activity, "icon_highlight_left");
		this.highlightRightIconId = BDBUtil.getDrawableResourceId(this.activity, "icon_highlight_right");
		this.mStartHandle.setId(this.highlightLeftIconId);
		this.mEndHandle.setId(this.highlightRightIconId);
		// Both handles start with the right-hand icon image. They stay invisible until
		// setSelectionStartHandler or setSelectionEndHandler places them.
		this.mStartHandle.setImageResource(this.highlightRightIconId);
		this.mEndHandle.setImageResource(this.highlightRightIconId);
		this.mStartHandle.setVisibility(View.INVISIBLE);
		this.mEndHandle.setVisibility(View.INVISIBLE);
		FrameLayout.LayoutParams handlerParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		this.mStartHandle.setOnTouchListener(this.handleTouchListener);
		this.mEndHandle.setOnTouchListener(this.handleTouchListener);
		addView(this.mStartHandle, handlerParams);
		addView(this.mEndHandle, handlerParams);
	}

	public void invalidateWebView()
	{
		if (this.mainWebView != null) {
			this.mainWebView.postInvalidate();
		}
		if (this.subWebView != null) {
			this.subWebView.postInvalidate();
		}
	}

	public boolean isAPubPlaying()
	{
		if (this.apubController != null) {
			return this.apubController.isApubPlaying();
		}
		return false;
	}

	public boolean isSearch() {
		return !this.searchStopped;
	}

	public boolean isSubWebView(BDBWebView wView)
	{
		return (this.subWebView != null) && (this.subWebView.equals(wView));
	}

	public boolean isSubWebViewExist()
	{
		return this.subWebView != null;
	}

	/**
	 * Fills idle hidden views with the lowest spines that still lack a page count. It returns true
	 * while measurement is running or was just started, and false only when every spine has a
	 * count, which callers use to trigger calcAnnotationPositions.
	 */
	public synchronized boolean loadBackgroundWebView()
	{
		boolean isFilled = false;
		int nSpineCount = this.pageController.GetContentFileCount();
		for (int i = 0; i < nSpineCount; i++)
		{
			if (this.webViewHelper == null) {
				return false;
			}
			if (this.webViewHelper.getPageHeight(i) == null)
			{
				BDBWebView wView = null;
				boolean isLoading = false;
				for (int j = 0; j < this.hiddenPoolSize; j++) {
					if (((BDBWebView) this.hiddenWebViews.get(Integer.valueOf(j))).mScriptHelper.spineIndex == i) {
						isLoading = true;
						break;
					}
				}
				if (!isLoading)
				{
					for (int j = 0; j < this.hiddenPoolSize; j++) {
						BDBWebView candidate = (BDBWebView) this.hiddenWebViews.get(j);
						if (candidate.mScriptHelper.spineIndex == -1) {
							wView = candidate;
							break;
						}
					}
				}
				// The spine is already measuring or no hidden view is free.
				if (wView == null) {
					return true;
				}

				// The spine is claimed on the view before the load is posted, so the next pass
				// sees it as being measured.
				wView.mScriptHelper.spineIndex = i;
				loadSpineAsync(wView, i, true);
				if (this.mListener != null) {
					// Progress is reported as a 1-based spine number out of the spine count.
					this.mListener.OnPageCalcStatus(i + 1, nSpineCount);
				}
				isFilled = true;
			}
		}
		return isFilled;
	}

	public void moveApubSeekTo(int position)
	{
		if (this.apubController == null) {
			return;
		}
		this.apubController.moveApubSeekTo(position);
	}

	/**
	 * Orientation changes are ignored while speech plays. Otherwise the relayout waits for the
	 * next global layout, when the new size is known.
	 */
	@Override
	protected void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		if (!this.ttsPlaying) {
			sendOnPrepareCallback();
			if ((getRootView() != null) && (this.uiHandler != null)) {
				getRootView().getViewTreeObserver().addOnGlobalLayoutListener(new OrientationLayoutListener(this, newConfig));
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		// Never intercepts, so children always receive touches; touch handling happens in
		// dispatchTouchEvent.
		super.onInterceptTouchEvent(ev);
		return false;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		// The stored root size follows later size changes, but not the first, while the sizes are
		// still 0.
		super.onSizeChanged(w, h, oldw, oldh);
		if ((this.rootWidth != 0) && (this.rootHeight != 0) && 
				(
						(w != this.rootWidth) || (h != this.rootHeight)))
		{
			this.rootWidth = w;
			this.rootHeight = h;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		return false;
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility)
	{
		super.onWindowVisibilityChanged(visibility);
		// When the window becomes visible again (0) during speech, the current page is shown again
		// so the speaking view is on screen.
		if ((visibility == 0) && (this.ttsEnabled) && (this.ttsWebView != null) && (this.ttsPlaying)) {
			GotoPage(this.currentPage);
		}
	}

	public void pauseApub()
	{
		if (this.apubController != null) {
			this.apubController.pauseApub();
		}
	}

	public void playApub()
	{
		if (this.apubController == null) {
			return;
		}
		this.apubController.playApub();
	}

	public boolean playNextApub()
	{
		if (this.apubController == null) {
			return false;
		}
		return this.apubController.playNextApub() != null;
	}

	public boolean playPrevApub()
	{
		if (this.apubController == null) {
			return false;
		}
		return this.apubController.playPrevApub() != null;
	}

	/**
	 * Reports a typing error with the spine file name without its folder. Example:
	 * "OEBPS/text/ch5.xhtml" gives "ch5.xhtml". The dialog is then closed.
	 */
	public void reportTypingError(String highlightedText, String rawText, int index, BDBWebView pageWebview)
	{
		if (this.mListener != null)
		{
			String scriptId = this.pageController.getFilename(index);
			scriptId = scriptId.lastIndexOf("/") != -1 ? scriptId.substring(scriptId.lastIndexOf("/") + 1) : scriptId;

			this.mListener.OnTypingErrorReportMenuSelected(highlightedText, rawText, scriptId);
			clearDialogs(pageWebview, true);
		}
	}

	/**
	 * Persists anchors when needed, the view mode and the per-spine page counts keyed by layout.
	 * This is what resetWebViews reads back on the next open.
	 */
	public void saveState()
	{
		if ((this.pageController != null) && (this.webViewHelper != null) && 
				(this.viewConfig != null))
		{
			if(this.viewConfig.mIsNeedAnchorsCal)
			{
				this.viewConfig.saveAnchores(this.anchorList,false);
			}
			this.viewConfig.setLastViewMode(this.webViewHelper.orientation);
			this.viewConfig.putSpineInfo(this.webViewHelper.getPageHeights(), false, this.ttsEnabled, this.contentWidth, this.contentHeight, this.mUseScrollMode);
			this.viewConfig.saveConfig(true);
		}
	}

	/**
	 * The prepare callback sets waitingForContent only when a listener exists, so the ready
	 * callback fires at most once after it and also ends the suppression of page animation.
	 */
	public void sendOnPrepareCallback()
	{
		if (this.mListener != null)
		{
			this.waitingForContent = true;
			this.mListener.OnPrepareContent();
		}
	}

	public void sendOnReadyContentCallback()
	{
		if ((this.mListener != null) && (this.waitingForContent))
		{
			this.waitingForContent = false;
			this.mListener.OnReadyContent(true, "");
			if (this.webViewHelper != null) {
				this.webViewHelper.isScrollMode = false;
			}
		}
	}

	public void setApub(int pageIndex, int mode)
	{
		if (this.apubController == null) {
			return;
		}
		this.apubController.setApub(pageIndex, mode);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void setBDBWebviewLayerType(int type)
	{
		// Layer changes are posted to the UI handler. The per-item overload acts only for video
		// items.
		this.uiHandler.post(new DualWebViewLayerTypeRunnable(this, type));
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void setBDBWebviewLayerType(BDBePubMultimediaItem curMultimediaItem, BDBWebView curBDBWebview, int type)
	{
		if (curMultimediaItem.Type.equalsIgnoreCase("video")) {
			this.uiHandler.post(new WebViewLayerTypeRunnable(this, curBDBWebview, type));
		}
	}

	public void setBDBaPubController(IBDBaPubListener apubContronller)
	{
		this.iBdbApubList = apubContronller;
	}

	/**
	 * An empty color falls back to the shared default. Both this frame and the content layer are
	 * painted, so snapshots match.
	 */
	public void setBackGroundColorCheck(String bgColor)
	{
		if (TextUtils.isEmpty(bgColor))
		{
			setBackgroundColor(Color.parseColor(dafaultBackGround));
			this.contentLayout.setBackgroundColor(Color.parseColor(dafaultBackGround));
		}
		else
		{
			setBackgroundColor(Color.parseColor(bgColor));
			this.contentLayout.setBackgroundColor(Color.parseColor(bgColor));
		}
	}

	/**
	 * Builds the audio playlist from the TOC hrefs in order, only on the first call, and starts
	 * the controller with the package's OPF path.
	 */
	public void setBdbApubList() {
		if (this.apubList == null)
		{
			this.apubList = new BDBApub();
			List<BDBePubTocItem> tocList = (List<BDBePubTocItem>) GetToc();
			if (tocList != null)
			{
				for (int i = 0; i < tocList.size(); i++)
				{
					BDBePubTocItem item = tocList.get(i);
					BDBApubItem apubItem = new BDBApubItem();
					apubItem.setStrFile(item.href);
					apubItem.setIndex(i);
					this.apubList.SetItem(apubItem);
				}
			}
			this.apubController.Init(this.apubList, this.pageController.Package.getOPFpath(), this.iBdbApubList);
		}
	}

	/**
	 * Must be called before InitView and init: it fixes both pool sizes and stops InitView from
	 * forcing a pool of six.
	 */
	public void setCalViewCount(int nWebViewPoolSize, int nHidPoolSize)
	{
		this.calViewCountSet = true;
		this.webViewPoolSize = nWebViewPoolSize;
		this.hiddenPoolSize = nHidPoolSize;
	}

	public void setDefaultBack(String color)
	{
		dafaultBackGround = color;
	}

	/**
	 * Two-page display can change only in landscape outside scroll mode. The position is saved
	 * first and the landscape layout is rebuilt.
	 */
	public void setDualPageMode(boolean isChecked)
	{
		if ((getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) && (!this.mUseScrollMode))
		{
			saveCurrentPosition();
			this.mUseDoublePage = isChecked;
			relayoutForOrientation(Configuration.ORIENTATION_LANDSCAPE);
		}
	}

	public void setEbookDevice(boolean ebookDevice) {
		this.ebookDevice = ebookDevice;
	}

	public void setFontNotLoadSetting(boolean notLoadFont)
	{
		fontNotLoad = notLoadFont;
	}

	/**
	 * Makes a view the main one at full page size and visible. The previous main view is hidden
	 * and its pending-load flag cleared. Returns true only when the view was already the main one.
	 */
	public boolean setMainWebView(BDBWebView wNewMain)
	{
		boolean isNewWebView = false;

		if ((this.mainWebView != null) && (this.mainWebView.equals(wNewMain)))
		{
			FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) this.mainWebView.getLayoutParams();
			layoutParams.width = this.contentWidth;
			layoutParams.height = this.contentHeight;
			layoutParams.setMargins(this.contentMargins.left, this.contentMargins.top, this.contentMargins.right, this.contentMargins.bottom);
			this.mainWebView.setLayoutParams(layoutParams);
			this.mainWebView.setVisibility(View.VISIBLE);
			isNewWebView = true;
		}
		else
		{
			if (this.mainWebView != null)
			{
				FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) this.mainWebView.getLayoutParams();
				layoutParams.width = this.contentWidth;
				layoutParams.height = this.contentHeight;
				layoutParams.topMargin = this.contentMargins.top;
				layoutParams.setMargins(this.contentMargins.left, this.contentMargins.top, this.contentMargins.right, this.contentMargins.bottom);
				this.mainWebView.setLayoutParams(layoutParams);
				this.mainWebView.setVisibility(View.INVISIBLE);
				this.mainWebView.mScriptHelper.isLoadPending = false;
				this.mainWebView = null;
			}
			this.mainWebView = wNewMain;
			this.mainWebView.mScriptHelper.isLoadPending = false;

			FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) this.mainWebView.getLayoutParams();
			layoutParams.width = this.contentWidth;
			layoutParams.height = this.contentHeight;
			layoutParams.setMargins(this.contentMargins.left, this.contentMargins.top, this.contentMargins.right, this.contentMargins.bottom);
			layoutParams.topMargin = this.contentMargins.top;
			this.mainWebView.setLayoutParams(layoutParams);
			this.mainWebView.setVisibility(View.VISIBLE);
		}
		return isNewWebView;
	}

	public void setOffPlaybackLoop(int index)
	{
		setOffPlaybackLoopByItem((BDBePubMultimediaItem) this.viewConfig.mMultiMediaList.getList().get(index));
	}

	/**
	 * Loop settings are written both to the list entry and to the item found by spine and index.
	 * Setting a loop also jumps playback to its start in whichever visible view holds the spine.
	 */
	public void setOffPlaybackLoopByItem(BDBePubMultimediaItem item)
	{
		int size = this.viewConfig.mMultiMediaList.getList().size();
		for (int i = 0; i < size; i++)
		{
			BDBePubMultimediaItem m = (BDBePubMultimediaItem) this.viewConfig.mMultiMediaList.getList().get(i);
			if ((m.Spine == item.Spine) && (m.Index == item.Index))
			{
				m.IsPlaybackLoop = false;
				m.LoopStartTime = -1.0D;
				m.LoopEndTime = -1.0D;
				BDBePubMultimediaItem listItem = this.viewConfig.mMultiMediaList.getItem(m.Spine, m.Index);
				listItem.IsPlaybackLoop = false;
				listItem.LoopStartTime = -1.0D;
				listItem.LoopEndTime = -1.0D;
			}
		}
	}

	public void setOnPlaybackLoop(int index, double startTime, double endTime)
	{
		setOnPlaybackLoopByItem((BDBePubMultimediaItem) this.viewConfig.mMultiMediaList.getList().get(index), startTime, endTime);
	}

	public void setOnPlaybackLoopByItem(BDBePubMultimediaItem item, double startTime, double endTime)
	{
		int size = this.viewConfig.mMultiMediaList.getList().size();
		for (int i = 0; i < size; i++)
		{
			BDBePubMultimediaItem m = (BDBePubMultimediaItem) this.viewConfig.mMultiMediaList.getList().get(i);
			if ((m.Spine == item.Spine) && (m.Index == item.Index))
			{
				m.IsPlaybackLoop = true;
				m.LoopStartTime = startTime;
				m.LoopEndTime = endTime;
				BDBePubMultimediaItem listItem = this.viewConfig.mMultiMediaList.getItem(m.Spine, m.Index);
				listItem.IsPlaybackLoop = true;
				listItem.LoopStartTime = startTime;
				listItem.LoopEndTime = endTime;
			}
		}
		if ((this.mainWebView != null) && (this.mainWebView.mScriptHelper.spineIndex == item.Spine))
		{
			setBDBWebviewLayerType(item, this.mainWebView, 2);
			this.mainWebView.mScriptHelper.PlayTimeMultimedia(item.Index, startTime);
		}
		else if ((this.subWebView != null) && (this.subWebView.mScriptHelper.spineIndex == item.Spine))
		{
			setBDBWebviewLayerType(item, this.subWebView, 2);
			this.subWebView.mScriptHelper.PlayTimeMultimedia(item.Index, startTime);
		}
	}

	/**
	 * Only the curl effect changes the overlay here. Other effects take effect on the next
	 * ReConfig or relayout, which rebuild the animation type.
	 */
	public void setPageEffect(PAGE_ANIMATION_EFFECT effect)
	{
		if ((this.animationView != null) && (effect == PAGE_ANIMATION_EFFECT.CURL)) {
			this.animationView.setAnimationType(BDBAnimationView.AnimationType.curl);
		}
		this.viewConfig.setPageEffect(effect);
	}

	public void setRealSizeDisplay(boolean display)
	{
		this.realSizeDisplay = display;
	}

	/**
	 * Extends a selection onto the next page when the spine has one. After the move the handles
	 * are cleared, and the reset task runs 300 ms later, once the page has settled.
	 */
	public void setSelectionContinuously(final BDBWebView pageWebview)
	{
		if (pageWebview.mScriptHelper.currentPage < pageWebview.mScriptHelper.totalPages)
		{
			if (!GotoNextPage()) {
				return;
			}
			deleteSelectionHandle();
			uiHandler.postDelayed(new SelectionResetTask(this, pageWebview), 300L);
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void setSelectionEndHandler(int mEndLeft, int mEndTop)
	{
		// Handles are positioned in this frame's coordinates, so the top margin is added to the
		// page-relative y.
		this.mEndHandle.setVisibility(View.VISIBLE);
		this.mEndHandle.setX(mEndLeft);
		this.mEndHandle.setY(this.contentMargins.top + mEndTop);
	}

	public void setSelectionScrollEnable(boolean b)
	{
		this.selectionScrollEnabled = b;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void setSelectionStartHandler(int mStartLeft, int mStartTop)
	{
		this.mStartHandle.setVisibility(View.VISIBLE);
		this.mStartHandle.setX(mStartLeft);
		this.mStartHandle.setY(this.contentMargins.top + mStartTop);
	}

	public void setTTSSelectionMode(String typeHighlight)
	{
		if (this.mainWebView != null) {
			this.mainWebView.mScriptHelper.setTTSSelectionMode(typeHighlight);
		}
		if (this.subWebView != null) {
			this.subWebView.mScriptHelper.setTTSSelectionMode(typeHighlight);
		}
		invalidateWebView();
	}

	public void setTouchPortrait(boolean b)
	{
		this.touchPortrait = b;
	}

	public void setUseGestureBrightness(boolean b)
	{
		this.gestureBrightness = b;
	}

	public void setUseLongTabMenu(boolean b)
	{
		this.longTapMenuEnabled = b;
	}

	/**
	 * A mode change saves the position first, then rebuilds for the current orientation.
	 */
	public void setUseScrollMode(boolean useScrollMode)
	{
		if (this.mUseScrollMode != useScrollMode)
		{
			saveCurrentPosition();
			this.mUseScrollMode = useScrollMode;
			relayoutForOrientation(getResources().getConfiguration().orientation);
		}
	}

	public void setUseSelectionContinuously(boolean b)
	{
		this.selectionContinuously = b;
	}

	public void setUseSideKey(int sideKeyMode)
	{
		this.sideKeyMode = sideKeyMode;
	}

	public void setUseSytemShareMenu(boolean b)
	{
		this.systemShareMenu = b;
	}

	public void showSelectionLimitToast()
	{
		// Debounced: repeated calls within 300 ms show a single toast.
		this.uiHandler.removeCallbacks(this.toastRunnable);
		this.uiHandler.postDelayed(this.toastRunnable, 300L);
	}

	/**
	 * In a two-view spread, restarts speech on the other view when the requested side differs from
	 * the speaking one, and returns true when it switched.
	 */
	public boolean startTTSWhenSubviewExist(boolean isLeftWeb)
	{
		boolean isWebViewChange = false;
		if ((isSubWebViewExist()) && (this.webViewHelper.pageMode == BDB_EPUB_PAGE_MODE.DOUBLE_PAGE)) {
			if (((isSubWebView(this.ttsWebView)) && (!isLeftWeb)) || ((!isSubWebView(this.ttsWebView)) && (isLeftWeb)))
			{
				StartTTSSpine("", this.ttsSpineName, isLeftWeb);
				isWebViewChange = true;
			}
		}
		return isWebViewChange;
	}

	public void stopApub()
	{
		if (this.apubController != null) {
			this.apubController.stopApub();
		}
	}
}
