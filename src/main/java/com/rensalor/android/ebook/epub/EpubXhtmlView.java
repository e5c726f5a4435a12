/*
 * Shows one EPUB content document in a WebView and drives the JavaScript reader library loaded
 * into it: it loads a resource, paginates it into columns, moves between pages, and marks, loads
 * and removes annotations. A resource is loaded as a file URL. When the page finishes loading, the
 * injected library reports back through EpubJsBaseInterface, and the listener posts runnables to
 * the UI thread; these update the loaded, paginated, page-count and offset state and then call the
 * EpubXhtmlViewClient. Page moves, annotation marking and bookmark queries check isPaginated, so
 * they do nothing until a pagination result has arrived. Two one-shot modes reload the document
 * and run an inline script instead of the library, one for advanced pagination data and one for
 * keyword matches. Touches go through a GestureDetector for hit testing, long-press custom
 * selection and tap dispatch, and the current scale converts between view pixels and page
 * coordinates.
 */
package com.rensalor.android.ebook.epub;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.rensalor.android.ebook.AnnotationItem;
import com.rensalor.android.ebook.EBookFragmentIdentifier;
import com.rensalor.ebook.epub.model.Rendition;
import com.rensalor.ebook.epub.util.EpubUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class EpubXhtmlView extends WebView implements EpubContentDocView {
	private static final Logger sLogger = LoggerFactory.getLogger(EpubXhtmlView.class.getSimpleName());
	/**
	 * Page count held from a reset until a pagination result arrives. It is also what the
	 * advanced-pagination listener receives when that script fails.
	 */
	private static final int PAGE_COUNT_PRE_PAGINATE = -1;
	/**
	 * Page count stored when a reflowable pagination result has no readable FILE_PAGE_COUNT, so
	 * callers can tell a failed count from the pre-pagination value.
	 */
	private static final int PAGE_COUNT_FAIL = 0;
	/**
	 * Millisecond values: WAIT_SHORT delays the advanced pagination info request and bounds the
	 * touch-down hit test; WAIT_MEDIUM bounds the synchronous annotation commands.
	 */
	private static final int WAIT_SHORT = 500;
	private static final int WAIT_MEDIUM = 1500;
	private static final int WAIT_LONG = 3000;
	/**
	 * Prepended to a package path only when the path does not already start with it, so every
	 * resource load uses a file URL.
	 */
	private static final String FILE_SCHEME = "file://";
	/**
	 * Marker ids from the page get this prefix in convIdToUuid; it is removed again in
	 * convIdFromUuid before ids go back to the page.
	 */
	private static final String URN_UUID_PREFIX = "urn:uuid:";
	
	private static final boolean DEBUG_JS_CALLBACK = false;
	/**
	 * With false, a long press starts the selection driven by CustomSelectionClient rather than
	 * the WebView's own text selection; useCustomSelection also resets to this value.
	 */
	private static final boolean USE_DEFAULT_SELECTION = false;
	
	private Rendition.Layout mLayout;
	private Rendition.Orientation mOrientation;
	private Rendition.Placement mPlcInPort;
	private Rendition.Placement mPlcInLand;
	
	/**
	 * Orientation and placement used by the last pagination request, with AUTO resolved to the
	 * screen orientation at that moment; getIconLayout reads the placement.
	 */
	private Rendition.Orientation mAppliedOrientation;
	private Rendition.Placement mAppliedPlacement;
	
	private EpubXhtmlViewClient mClient;
	
	private EpubResourceItem mResItem;
	/**
	 * mLoaded is set once the library reports IN3_PAGE_LOAD. mPageLoaded follows the WebView's own
	 * page start and finish and gates hit testing. mPaginated is set when
	 * IN3_CMD_COMPLETE_FILE_INIT succeeds.
	 */
	private boolean mLoaded;
	private boolean mPageLoaded;
	private boolean mPaginated;
	
	private ViewportMeta mViewportMeta;
	/**
	 * mPageCnt is PAGE_COUNT_PRE_PAGINATE before pagination, PAGE_COUNT_FAIL on a missing count
	 * and 1 for non-reflowable layouts; mPageOffset is zero-based.
	 */
	private int mPageCnt;
	private int mPageOffset;
	private int[] mPageIndexArray;
	private boolean mAdvancedPagination;
	
	/**
	 * Maps element ids to page offsets; requestAdvPaginate sets it, and the advanced info callback
	 * replaces it. Its keys are the ids queried by requestAdvPaginateInfo.
	 */
	private Map<String, Integer> mIdOffsetMap;
	private boolean mDefaultSelection;
	/**
	 * Becomes true on the first custom selection update; a single tap or the page's
	 * selection-clear callback resets it.
	 */
	private boolean mInSelection;
	/**
	 * Set by a long press and reset on the next touch down. While it is set, move events do not
	 * reach the WebView, and the final up event is replaced by a cancel plus a synthetic tap.
	 */
	private boolean mLongClickPerformed;
	private CustomSelectionClient mSelClient;
	/**
	 * Ratio of view pixels to page coordinates. Touch points are divided by it before they reach
	 * the page, and rectangles or hit positions from the page are multiplied by it.
	 */
	private float mScale;
	
	/**
	 * One-shot flag: the next non-blank page finish runs the advanced pagination script instead of
	 * loading the reader library, then clears the flag.
	 */
	private boolean mAdvPaginateMode;
	private OnAdvPaginateListener mOnAdvPaginateListener;

	private EpubJsBaseInterface mJsBaseInterface;
	private GestureDetector mGestureDetector;
	private GestureHandler mGestureHandler;
	private boolean mIsScrolling;
	/**
	 * Result of the synchronous hit test made on touch down; onSingleTapUp passes it to the
	 * client, and it stays null when the test returned nothing.
	 */
	private EpubJsBaseInterface.In3HitTestResult mHitTestResult;
	/**
	 * True while a hit test has been started without a result; it blocks further hit tests until a
	 * hit-test callback, a page move or a new resource clears it.
	 */
	private boolean mIsHitResult;
	
	private boolean mAdvFindMode;
	private String mFindKeyword;
	private OnAdvFindListener mOnAdvFindListener;
	
	/**
	 * Bookmarks of the current resource, kept only on the Java side; the page script is given
	 * non-bookmark annotations only.
	 */
	private List<AnnotationItem> mBookmarkList;
	
	public EpubXhtmlView(Context context) {
		this(context, null);
	}
	
	public EpubXhtmlView(Context context, AttributeSet attrs) {
		this(context, attrs, -1);
	}
	
	public EpubXhtmlView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init() {
		// Settings are fetched before defaultSettings because bgTheme reads the static
		// mPrefSettings; getPrefSettings creates a default instance when none exists yet.
		mPrefSettings = getPrefSettings();
		defaultSettings(this, mPrefSettings);
		setWebViewClient(new EpubWebViewClient());
		setWebChromeClient(new EpubWebChromeClient());
		
		// The bridge object is registered under its own name so page scripts can call into it; the
		// listener receives those calls and posts most of them to the UI thread.
		mJsBaseInterface = new EpubJsBaseInterface(this);
		mJsBaseInterface.setJsInterfaceListener(new JsBaseInterfaceListenerImpl());
		addJavascriptInterface(mJsBaseInterface, mJsBaseInterface.getName());
		
		mLoaded = false;
		mPaginated = false;
		initPaginationState();
		
		// start with 1.0; the scale is updated later by onScaleChanged and the pagination result
		mScale = 1.0f;
		
		mGestureHandler = new GestureHandler();
		mGestureDetector = new GestureDetector(getContext(), mGestureHandler);
		// Selection starts in custom mode; useCustomSelection must supply a CustomSelectionClient
		// before long presses can start a selection.
		mDefaultSelection = USE_DEFAULT_SELECTION;
		mInSelection = false;
	}
	
	/**
	 * Clears everything a pagination produced. It is called on init, for a new resource and on
	 * invalidation, so getPageCount reads PAGE_COUNT_PRE_PAGINATE until the next result arrives.
	 */
	private void initPaginationState() {
		mViewportMeta = null;
		mPageCnt = PAGE_COUNT_PRE_PAGINATE;
		mPageOffset = 0;
		mAppliedOrientation = null;
		mAppliedPlacement = null;
	}
	
	/**
	 * JavaScript is needed for the reader library and the bridge, and file access is needed to
	 * load package files by file URL. Zoom, scrollbars and scroll container are turned off because
	 * paging is done by the injected script. From Jelly Bean on, the view is made focusable and
	 * file URLs lose cross-file and universal access.
	 */
	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	private void defaultSettings(WebView wv, PreferenceSettings mPrefSettings) {
		WebSettings settings = wv.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setAllowFileAccess(true);
		settings.setAllowContentAccess(true);
		
		settings.setBuiltInZoomControls(false);
		settings.setSupportZoom(false);
		
		wv.setVerticalScrollBarEnabled(false);
		wv.setHorizontalScrollBarEnabled(false);
		wv.setScrollContainer(false);
		
		// The background is set here, before any page loads, so the empty view already shows the
		// preferred theme colour.
		bgTheme(wv);
		
		settings.setPluginState(WebSettings.PluginState.ON);
		settings.setDefaultTextEncodingName("UTF-8");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			wv.setFocusable(true);
			wv.setFocusableInTouchMode(true);
			settings.setAllowFileAccessFromFileURLs(false);
			settings.setAllowUniversalAccessFromFileURLs(false);
		}
	}
	
	/**
	 * Maps the background preference string to an opaque WebView background. Only the three listed
	 * strings are recognised, each mapped to the same RGB with full alpha; null or any other
	 * string gives 0xFFFFFFFF. The comparison is exact and case-sensitive, so "#F0E0CF" falls
	 * through to the default.
	 */
	public void bgTheme(WebView wv)
	  {
	    if(mPrefSettings.getBackgroundColor()==null)
	      wv.setBackgroundColor(0xFFFFFFFF);
	    else if(mPrefSettings.getBackgroundColor().toString().equals("#888888"))
	      wv.setBackgroundColor(0xFF888888);
	    else if(mPrefSettings.getBackgroundColor().toString().equals("#000000"))
	      wv.setBackgroundColor(0xFF000000);
	    else if(mPrefSettings.getBackgroundColor().toString().equals("#f0e0cf"))
	         wv.setBackgroundColor(0xFFf0e0cf);
	    else 
	      wv.setBackgroundColor(0xFFFFFFFF);
	  }
	
	/**
	 * Wide viewport and load-with-overview both follow the flag. loadResource turns them on only
	 * for pre-paginated layout, so a fixed-layout page is zoomed out to fit the view while
	 * reflowable pages use the normal viewport.
	 */
	private static void setOverviewMode(WebView wv, boolean overview) {
		wv.getSettings().setUseWideViewPort(overview);
		wv.getSettings().setLoadWithOverviewMode(overview);
	}
	
	/**
	 * The field is static, so every instance shares it; loadResource, paginate(PreferenceSettings)
	 * and requestAdvPaginate replace it for all views.
	 */
	private static PreferenceSettings mPrefSettings;

	public void setEpubXhtmlViewClient(EpubXhtmlViewClient client) {
		mClient = client;
	}
	
	public void loadResource(EpubResourceItem item, Rendition.Layout layout, 
			Rendition.Orientation orientation, Rendition.Placement plcInPort, Rendition.Placement plcInLand, 
			PreferenceSettings prefSettings) {
		// A null item is ignored, and the current resource and state stay as they are.
		if (item != null) {
			// The client is told about the old resource before the view is blanked, so it can
			// release what it holds for it; a first load skips this.
			if (mResItem != null && mClient != null) {
				mClient.onReleaseResource(this, mResItem);
				clearView();
				loadUrl("about:blank");
			}
			
			// Loaded, paginated and hit-test state is reset before the new item is stored, so a
			// late callback reads the new resource with fresh state.
			mLoaded = false;
			mPaginated = false;
			mIsHitResult = false;
			initPaginationState();
			
			mResItem = item;
			// A relayout is requested only when the layout type changes, including the first load
			// when mLayout is still null.
			if (mLayout == null || mLayout != layout) {
				requestLayout();
			}
			
			mLayout = layout;
			mOrientation = orientation;
			mPlcInPort = plcInPort;
			mPlcInLand = plcInLand;
			mPrefSettings = prefSettings;
			
			// The previous resource's bookmarks are dropped; loadAnnotationList refills the list
			// once the new resource is paginated.
			if (mBookmarkList != null) {
				mBookmarkList.clear();
			}
			
			// Overview mode is on only for pre-paginated content and is turned off again for
			// reflowable content.
			setOverviewMode(this, Rendition.Layout.PRE_PAGINATED == layout);
			clearCache(true);
			
			// load the resource after a short delay
			postDelayed(new Runnable() {
				@Override
				public void run() {
					// invalidateResource may have dropped the resource meanwhile
					if (mResItem == null) {
						return;
					}
					// The URL is built from the package path and href joined by the file
					// separator, with the file scheme added only if it is missing.
					String resPath = mResItem.getPackagePath() + File.separator + mResItem.getHref();
					loadUrl(resPath.startsWith(FILE_SCHEME) ? resPath : FILE_SCHEME + resPath);
				}
			}, 300);
		}
	}
	
	/**
	 * Drops the resource without calling onReleaseResource. A delayed load from loadResource that
	 * has not yet run returns early because mResItem is now null.
	 */
	public void invalidateResource() {
		mResItem = null;
		initPaginationState();
		clearView();
		loadUrl("about:blank");
	}
	
	public EpubResourceItem getResourceItem() {
		return mResItem;
	}
	
	public Rendition.Layout getLayout() {
		return mLayout;
	}
	
	public Rendition.Orientation getOrientation() {
		return mOrientation;
	}
	
	/**
	 * Reads the current configuration, not the applied orientation. A CENTER placement means a
	 * single page; any other value, including null, counts as a spread.
	 */
	public boolean isSpread() {
		Rendition.Placement plc = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) ? mPlcInPort : mPlcInLand;
		return (plc == Rendition.Placement.CENTER) ? false : true;
	}
	
	public Rendition.Placement getPlacementInPortrait() {
		return mPlcInPort;
	}
	
	public Rendition.Placement getPlacementInLandscape() {
		return mPlcInLand;
	}
	
	public Rendition.Orientation getAppliedOrientation() {
		return mAppliedOrientation;
	}
	
	public Rendition.Placement getAppliedPlacement() {
		return mAppliedPlacement;
	}
	
	public ViewportMeta getViewportMeta() {
		return mViewportMeta;
	}
	
	public boolean isResourceLoaded() {
		return mLoaded;
	}
	
	public void paginate() {
		mPaginated = false;
		requestPaginate();
	}
	
	public void paginate(PreferenceSettings prefSettings) {
		mPrefSettings = prefSettings;
		paginate();
	}
	
	public boolean isPaginated() {
		return mPaginated;
	}
	
	public float getScaleFactor() {
		return mScale;
	}
	
	public int getPageCount() {
		return mPageCnt;
	}
	
	public int getPageOffset() {
		return mPageOffset;
	}
	
	/**
	 * Does nothing before pagination. Asking for the current offset only repeats the onPageMoved
	 * callback; other offsets send a page-move command, and the new offset arrives later through
	 * OnPageMovedRunnable.
	 */
	public void setPageOffset(int offset) {
		if (isPaginated()) {
			if (getPageOffset() == offset) {
				if (mClient != null) {
					// notify even when already on the requested page
					mClient.onPageMoved(this, mResItem, mPageOffset);
				}
			} else {
				// The script takes one-based pages, and offsets at or past the count are clamped
				// to the last page. For example, with 5 pages offset 2 sends "3", and offset 7
				// sends "5".
				EpubJsBaseInterface.requestJsCommand(this, 
						"IN3_CMD_ACTION_PAGE_MOVE", 
						String.valueOf((offset >= mPageCnt) ? (mPageCnt - 1) + 1: offset + 1));
			}
		}
	}
	
	public int[] getPageIndexArray() {
		// Null unless the view is paginated and the advanced pagination flag is set.
		return (mPaginated && mAdvancedPagination) ? mPageIndexArray : null;
	}
	
	/**
	 * Converts a zero-based offset to a fraction of the count: count 10, offset 4 gives 5/10 =
	 * 0.5. Offset 0 or a non-positive count gives 0.0.
	 */
	public static float computePageRate(int count, int offset) {
		return (count > 0 && offset > 0) ? (float)(offset + 1) / (float)count : 0.0f;
	}
	
	/**
	 * Inverse of computePageRate: count 10, rate 0.5 gives round(5.0) - 1 = 4. A rate of 0 or a
	 * non-positive count gives 0, which matches the 0.0 rate produced for offset 0.
	 */
	public static int computePageOffset(int count, float rate) {
		return (count > 0 && rate > 0) ? Math.round(count * rate) - 1 : 0;
	}
	
	/**
	 * Moves to the page that contains the element with the given id; the result arrives as a
	 * page-move callback like any other page change.
	 */
	public void goToObject(String id) {
		if (isPaginated()) {
			EpubJsBaseInterface.requestJsCommand(this, 
					"IN3_CMD_ACTION_MOVE_TO_OBJECT_ID", id);
		}
	}
	
	/**
	 * This call is not gated on pagination. The zero-based sequence and offset become one-based
	 * for the script, and a negative offset omits PAGE. If building the JSON fails, nothing is
	 * sent.
	 */
	public void goToMatch(String keyword, int seq, int offset) {
		JSONObject jsonParam = new JSONObject();
		try {
			jsonParam.put("KEYWORD", keyword);
			jsonParam.put("SEQUENCE", seq + 1);
			if (offset >= 0) {
				jsonParam.put("PAGE", offset + 1);
			}
		} catch (Exception e) {
			sLogger.debug("error occurs while building JSON params. e=" + e);
			return;
		}
		
		EpubJsBaseInterface.requestJsCommand(this, 
				"IN3_CMD_ACTION_MOVE_TO_SEARCH_RESULT", jsonParam.toString());
	}
	
	/**
	 * Moves to the page holding the character at this index, counted in the same text index space
	 * used for range annotations.
	 */
	public void goToCharIndex(int index) {
		if (isPaginated()) {
			EpubJsBaseInterface.requestJsCommand(this, 
					"IN3_CMD_ACTION_MOVE_TO_CHAR_INDEX", String.valueOf(index));
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int ow, int oh) {
		super.onSizeChanged(w, h, ow, oh);
	}
	
	/**
	 * The gesture detector sees every event first. Every path returns true except a move after a
	 * long press, which returns false without reaching the WebView.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent me) {
		boolean consumed = false;
		int orgActionMasked = me.getActionMasked();
		mGestureDetector.onTouchEvent(me);
		switch (orgActionMasked) {
			// After a long press that was not a scroll, the WebView's pending gesture is cancelled
			// and a new down/up pair is sent at the same point. The WebView then ends with a tap
			// instead of acting on the long press.
			case MotionEvent.ACTION_UP: {
				if (mIsScrolling) {
					mGestureHandler.onScrollEnd(me);
				} else {
					// cancel native touch event processing of WebView
					if (mLongClickPerformed) {
						me.setAction(MotionEvent.ACTION_CANCEL);
						super.onTouchEvent(me);
						
						long downTime = SystemClock.uptimeMillis();
	                    MotionEvent event = MotionEvent.obtain(downTime,
	                            SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, me.getX(),
	                            me.getY(), me.getMetaState());
	                    super.onTouchEvent(event);
	                    event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), 
	                    		MotionEvent.ACTION_UP, me.getX(), me.getY(), me.getMetaState());
	                    super.onTouchEvent(event);
	                    return true;
					}
				}
				break;
			}
			// Moves after a long press are withheld from the WebView.
			case MotionEvent.ACTION_MOVE: {
				if (mLongClickPerformed) {
					return consumed;
				}
				break;
			}
			default:
				break;
		}
		
		// All other events, and an up after a scroll, also reach the WebView.
		super.onTouchEvent(me);
		return true;
	}
	
	/**
	 * Needs a client, since shouldBlockLongpress is called unconditionally. The WebView's own long
	 * click runs only when blocking is off and default selection is on; otherwise the press is
	 * reported as handled.
	 */
	@Override
	public boolean performLongClick() {
		mLongClickPerformed = true;
		sLogger.debug("performLongClick");
		if (mClient.shouldBlockLongpress()) {
			return true;
		} else if (mDefaultSelection) {
			return super.performLongClick();
		} else {
			// do nothing
			return true;
		}
	}
	
	public interface OnAdvPaginateListener {
		void onPaginated(int pageCount, int[] pageIndexArray, Map<String, Integer> idOffsetMap);
		void onError();
	}
	
	/**
	 * Tracks page load progress and decides, on each finished page, whether to run an advanced
	 * script or to inject the reader library.
	 */
	private class EpubWebViewClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Cleared at page start so touch-down hit tests wait until the page has finished.
			mPageLoaded = false;
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			// blank page loads are ignored
			if ("about:blank".equals(url)) {
				// skip
			} else {
				// Advanced pagination takes precedence over advanced find, and the library is
				// injected only when neither mode is set and a resource is held.
				if (mAdvPaginateMode) {
					loadAdvPagiateScript();
				} else if (mAdvFindMode) {
					loadAdvFindScript();
				} else if (mResItem != null) {
					// The library is injected 300 ms after the finish, using whatever mLayout and
					// preferences hold at that time.
					postDelayed(new Runnable() {
						@Override
						public void run() {
							loadJsLib(EpubXhtmlView.this);
						}
					}, 300);
				}
				
				// Both modes are cleared after any non-blank page finishes, so each advanced
				// request applies to one load.
				mAdvPaginateMode = false;
				mAdvFindMode = false;
				mPageLoaded = true;
			}
		}
		
		@Override
		public void onScaleChanged(WebView view, float oldScale, float newScale) {
			// Keeps the WebView's own scale; a later pagination result with PIXEL_RATIO can
			// overwrite it.
			sLogger.error("onScaleChanged] scale=" + newScale);
			mScale = newScale;
			super.onScaleChanged(view, oldScale, newScale);
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			sLogger.debug("shouldOverrideUrlLoading] " + url);
			return super.shouldOverrideUrlLoading(view, url);
		}
		
		@SuppressLint("NewApi")
		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			return super.shouldInterceptRequest(view, url);
		}
	}
	
	/**
	 * Forwards page console output to the logger with the resource appended. Debug and log levels
	 * go to debug, and levels not listed are left to the default handling.
	 */
	private class EpubWebChromeClient extends WebChromeClient {
		@Override
		public boolean onConsoleMessage(ConsoleMessage consoleMsg) {
			switch (consoleMsg.messageLevel()) {
			case DEBUG:
				sLogger.debug("[JS:D] " + consoleMsg.message() + "  at line " +
		                consoleMsg.lineNumber() + " on " + String.valueOf(mResItem));
				break;
			case ERROR:
				sLogger.error("[JS:E] " + consoleMsg.message() + "  at line " +
						consoleMsg.lineNumber() + " on " + String.valueOf(mResItem));
				break;
			case LOG:
				sLogger.debug("[JS:L] " + consoleMsg.message() + " at line "
						+ consoleMsg.lineNumber() + " on " + String.valueOf(mResItem));
				break;
			case WARNING:
				sLogger.warn("[JS:W] " + consoleMsg.message() + " at line "
						+ consoleMsg.lineNumber() + " on " + String.valueOf(mResItem));
				break;
			default:
				return super.onConsoleMessage(consoleMsg);
			}
			return true;
		}
		
		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			if (mClient != null) {
				mClient.onShowCustomView(EpubXhtmlView.this, view, callback);
			} else {
				callback.onCustomViewHidden();
			}
		}
		
		@Override
		public void onHideCustomView() {
			if (mClient != null) {
				mClient.onHideCustomView(EpubXhtmlView.this);
			}
		}
	}
	
	private class JsBaseInterfaceListenerImpl implements EpubJsBaseInterface.EpubJsInterfaceListener {

		/**
		 * Load, pagination and page-move results are posted to the UI thread; an annotation
		 * selection is handled directly on the calling thread.
		 */
		@Override
		public void onJsCallback(WebView target, String cmdType, String cmdCode, JSONObject param) {
			if ("IN3_PAGE_LOAD".equals(cmdCode)) {
				post(new OnLoadedRunnable());
			} else if ("IN3_CMD_COMPLETE_FILE_INIT".equals(cmdCode)) {
				post(new OnPaginatedRunnable(param));
			} else if ("IN3_CMD_ACTION_PAGE_MOVE".equals(cmdCode)) {
				post(new OnPageMovedRunnable(param));
			} else if ("IN3_CMD_EVENT_ON_SELECT_ANNOTATION".equals(cmdCode)) {
				onAnnotationSelected(param);
			}
		}

		@Override
		public void onJsError(WebView target, String cmdType, String cmdCode,
				JSONObject param, int resultCode, String errorMsg) {
			// Errors for the same commands map to the failure runnables; other error codes are
			// ignored here.
			if ("IN3_PAGE_LOAD".equals(cmdCode)) {
				post(new OnLoadFailedRunnable());
			} else if ("IN3_CMD_COMPLETE_FILE_INIT".equals(cmdCode)) {
				post(new OnPaginationFailed());
			} else if ("IN3_UNCAUGHT_EXCEPTION".equals(cmdCode)) {
				post(new OnErrorRunnable());
			}
		}

		@Override
		public void onSelectionUpdated(SelectionInfoImpl selInfo) {
			// Only used in custom selection mode. Rectangles are scaled to view pixels, and before
			// Honeycomb they are also converted by convTo.
			if (!mDefaultSelection) { 
				selInfo.scale(mScale);
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
					// convert rectangles to view coordinates on older platforms
					selInfo.convTo(EpubXhtmlView.this);
				}
				
				updateCustomSelection(selInfo);
			}
		}

		@Override
		public void onSelectionInfo(SelectionInfoImpl selInfo) {
			// Selection info reaches the client only when one is set, scaled the same way as
			// updates and posted to the UI thread.
			if (mClient != null) {
				selInfo.scale(mScale);
				
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
					// convert rectangles to view coordinates on older platforms
					selInfo.convTo(EpubXhtmlView.this);
				}
				
				post(new OnSelectionUpdated(selInfo));
			}			
		}

		@Override
		public void onSelectionClear() {
			// Whether a selection was active is read before the flag is cleared, so the client's
			// onSelectionClear fires only when a selection actually ended.
			boolean needCallback = isInSelection();
			mInSelection = false;
			
			if (!mDefaultSelection && mSelClient != null) {
				post(new Runnable() {
					@Override
					public void run() {
						mSelClient.onSelectionFinished(EpubXhtmlView.this);
					}
				});
			}
			
			if (needCallback && mClient != null) {
				post(new OnSelectionClear());
			}
		}

		@Override
		public void onAdvPaginated(boolean result) {
			// wait a moment before requesting pagination info
			if (result) {
				postDelayed(new Runnable() {
					@Override
					public void run() {
						requestAdvPaginateInfo();
					}
				}, WAIT_SHORT);
			} else {
				if (mOnAdvPaginateListener != null) {
					mOnAdvPaginateListener.onPaginated(PAGE_COUNT_PRE_PAGINATE, null, null);
				}
			}
		}
		
		@Override
		public void onAdvPaginateInfoRetrieved(int pageCount, int[] pageIndexArray, Map<String, Integer> idOffsetMap) {
			// The retrieved map replaces the one given to requestAdvPaginate before the listener
			// sees it.
			mIdOffsetMap = idOffsetMap;
			if (mOnAdvPaginateListener != null) {
				mOnAdvPaginateListener.onPaginated(pageCount, pageIndexArray, idOffsetMap);
			}
		}

		@Override
		public void onFindCompleted(String keyword, EpubJsBaseInterface.In3MatchResult[] resultList) {
			if (mOnAdvFindListener != null) {
				mOnAdvFindListener.onFindCompleted(keyword, resultList);
			}
		}

		@Override
		public void onHittestResult(final EpubJsBaseInterface.In3HitTestResult htr) {
			mIsHitResult = false;
			post(new Runnable() {
				@Override
				public void run() {
					htr.x = Math.round(htr.x * mScale);
					htr.y = Math.round(htr.y * mScale);
					mClient.onSingleTap(EpubXhtmlView.this, mResItem, htr);
				}
			} );
		}

		@Override
		public void onSentenceReady(final String sentence, final int offset) {
			// Sentence callbacks are only moved to the UI thread; the client must be set.
			post( new Runnable() {
				@Override
				public void run() {	
					mClient.onSentenceReady(sentence, offset);
				}
			});			
		}
		
		@Override
		public void onNoMoreSentence() {
			post( new Runnable() {
				@Override
				public void run() {	
					mClient.onNoMoreSentence();	
				}
			});
		}
	}
	
	/**
	 * Marks the resource loaded, tells the client, then starts pagination at once, so each library
	 * load is followed by IN3_CMD_PAGE_INIT.
	 */
	private class OnLoadedRunnable implements Runnable {
		@Override
		public void run() {
			mLoaded = true;
			if (mClient != null) {
				mClient.onResourceLoaded(EpubXhtmlView.this, mResItem);
			}
			requestPaginate();
		}
	}
	
	private class OnLoadFailedRunnable implements Runnable {
		@Override
		public void run() {
			mLoaded = false;
			if (mClient != null) {
				mClient.onLoadFailed(EpubXhtmlView.this, mResItem);
			}
		}
	}
	
	private class OnErrorRunnable implements Runnable {
		@Override
		public void run() {
			if (mClient != null) {
				mClient.onError(EpubXhtmlView.this, mResItem);
			}
		}
	}
	
	/**
	 * The offset is updated before the client is told, so onPageMoved and getPageOffset agree.
	 */
	private class OnPageMovedRunnable implements Runnable {
		private JSONObject jsonParam;
		
		public OnPageMovedRunnable(JSONObject jsonParam) {
			this.jsonParam = jsonParam;
		}
		
		@Override
		public void run() {
			updatePageOffset(jsonParam);
			if (mClient != null) {
				mClient.onPageMoved(EpubXhtmlView.this, mResItem, mPageOffset);
			}
		}
	}
	
	/**
	 * The flag is set before the info is parsed, so the client's onPaginated sees isPaginated true
	 * and the new page count.
	 */
	private class OnPaginatedRunnable implements Runnable {
		private JSONObject jsonParam;
		
		public OnPaginatedRunnable(JSONObject jsonParam) {
			this.jsonParam = jsonParam;
		}
		
		@Override
		public void run() {
			mPaginated = true;
			updatePaginationInfo(jsonParam);
			if (mClient != null) {
				mClient.onPaginated(EpubXhtmlView.this, mResItem, mPageCnt);
			}
		}
	}
	
	/**
	 * Only the flag changes; count and offset keep whatever they held.
	 */
	private class OnPaginationFailed implements Runnable {
		@Override
		public void run() {
			mPaginated = false;
			if (mClient != null) {
				mClient.onPaginationFailed(EpubXhtmlView.this, mResItem);
			}
		}
	}
	
	/**
	 * Callbacks from this view, made on the UI thread except onAnnotationSelected, which runs on
	 * the thread that delivered the bridge callback.
	 */
	public interface EpubXhtmlViewClient {
		void onResourceLoaded(EpubXhtmlView view, EpubResourceItem resItem);
		void onLoadFailed(EpubXhtmlView view, EpubResourceItem resItem);
		void onPaginated(EpubXhtmlView view, EpubResourceItem resItem, int pageCount);
		void onPaginationFailed(EpubXhtmlView view, EpubResourceItem resItem);
		void onPageMoved(EpubXhtmlView view, EpubResourceItem resItem, int pageOffset);
		void onReleaseResource(EpubXhtmlView view, EpubResourceItem resItem);
		void onError(EpubXhtmlView view, EpubResourceItem resItem);
		boolean onSingleTap(EpubXhtmlView view, EpubResourceItem resItem, EpubJsBaseInterface.In3HitTestResult result);
		void onShowCustomView(EpubXhtmlView view, View customView, WebChromeClient.CustomViewCallback callback);
		void onHideCustomView(EpubXhtmlView view);
		void onAnnotationSelected(EpubXhtmlView view, EpubResourceItem resItem, AnnotationItem annoItem, SelectionInfoImpl selInfo);
		boolean shouldBlockLongpress();
		void onSelectionStarted();
		void onSelectionUpdated(SelectionInfoImpl selInfo);
		void onSelectionClear();
		void onSentenceReady(String sentence, int begin);
		void onNoMoreSentence();
	}
	
	/**
	 * Enum names become the JSON keys in PreferenceSettings.toJSONObject.
	 */
	public enum Preference { 
		KEEP_CURRENT_PAGE, 
		FONT_FAMILY, FONT_SIZE, 
		FOREGROUND_COLOR, BACKGROUND_COLOR, 
		COLUMN_GAP, LEFT_MARGIN, RIGHT_MARGIN, HEADER_HEIGHT, FOOTER_HEIGHT,
		TEXT_ALIGN, LINE_HEIGHT }
	
	/**
	 * Stores preferences as strings keyed by Preference. Only preferences in the applied set can
	 * be changed, and only applied preferences with non-null values are sent to the page.
	 */
	public static class PreferenceSettings {
		private static final int DEFAULT_GUTTER_WIDTH = 40;
		private static final boolean DEFAULT_KEEP_CURR_PAGE = true;
		/**
		 * The default set holds only keep-current-page and column gap, so a default instance
		 * rejects font, colour, alignment and line-height changes.
		 */
		private static final EnumSet<Preference> DEFAULT_PREF_SET = EnumSet.of(Preference.KEEP_CURRENT_PAGE, Preference.COLUMN_GAP);
		/**
		 * Excludes margins and header and footer heights.
		 */
		public static final EnumSet<Preference> SUPPORT_PREF_SET = EnumSet.of(Preference.KEEP_CURRENT_PAGE,
				Preference.FONT_FAMILY, Preference.FONT_SIZE, Preference.FOREGROUND_COLOR, Preference.BACKGROUND_COLOR,
				Preference.COLUMN_GAP, Preference.TEXT_ALIGN, Preference.LINE_HEIGHT);
		
		private EnumSet<Preference> applied;
		private Map<Preference, String> prefValueMap;
		
		private Map<String, String> fontFaceMap;
		private String addFontFaceCode;
		
		public PreferenceSettings() {
			this(DEFAULT_PREF_SET);
		}
		
		/**
		 * The preset set is stored by reference. Each applied key starts with a null value, then
		 * keep-page and gutter defaults are stored even when those keys are not applied; unapplied
		 * keys are never emitted.
		 */
		public PreferenceSettings(EnumSet<Preference> preset) {
			this.applied = preset;
			
			prefValueMap = new HashMap<Preference, String>(10);
			for (Preference p : applied) {
				prefValueMap.put(p, null);
			}
			prefValueMap.put(Preference.KEEP_CURRENT_PAGE, String.valueOf(DEFAULT_KEEP_CURR_PAGE));
			prefValueMap.put(Preference.COLUMN_GAP, String.valueOf(DEFAULT_GUTTER_WIDTH));
		}
		
		/**
		 * Setters store the value and return true only for applied preferences; otherwise they
		 * change nothing and return false.
		 */
		public boolean setKeepCurrentPage(boolean keepCurrPage) {
			if (applied.contains(Preference.KEEP_CURRENT_PAGE)) {
				prefValueMap.put(Preference.KEEP_CURRENT_PAGE, String.valueOf(keepCurrPage));
				return true;
			} else {
				return false;
			}
		}
		
		/**
		 * Boolean.valueOf gives true only for "true" in any case, so any other stored string reads
		 * as false; only a missing value falls back to true.
		 */
		public boolean getKeepCurrentPage() {
			String val = prefValueMap.get(Preference.KEEP_CURRENT_PAGE);
			if (val != null) {
				try {
					return Boolean.valueOf(val).booleanValue();
				} catch (Exception e) {
					sLogger.info("fail to convert '" + val + "' to boolean. " + e);
				}
			}
			return DEFAULT_KEEP_CURR_PAGE;
		}
		
		public void setFontFaceMap(Map<String, String> fontFaceMap) {
			this.fontFaceMap = fontFaceMap;
		}
		
		public Map<String, String> getFontFaceMap() {
			return fontFaceMap;
		}
		
		/**
		 * Built once from the map present at the first call and cached. A map set afterwards does
		 * not change the returned code.
		 */
		public String getAddFontFaceCode() {
			if (addFontFaceCode == null) {
				addFontFaceCode = EpubJsBaseInterface.makeAddCssFontFace(fontFaceMap);
			}
			return addFontFaceCode;
		}
		
		public boolean setFontFamily(String value) {
			if (applied.contains(Preference.FONT_FAMILY)) {
				prefValueMap.put(Preference.FONT_FAMILY, value);
				return true;
			} else {
				return false;
			}
		}
		
		public String getFontFamily() {
			return prefValueMap.get(Preference.FONT_FAMILY);
		}
		
		public boolean setFontSize(String value) {
			if (applied.contains(Preference.FONT_SIZE)) {
				prefValueMap.put(Preference.FONT_SIZE, value);
				return true;
			} else {
				return false;
			}
		}
		
		public String getFontSize() {
			return prefValueMap.get(Preference.FONT_SIZE);
		}
		
		public boolean setFontColor(String value) {
			if (applied.contains(Preference.FOREGROUND_COLOR)) {
				prefValueMap.put(Preference.FOREGROUND_COLOR, value);
				return true;
			} else {
				return false;
			}
		}
		
		public String getFontColor() {
			return prefValueMap.get(Preference.FOREGROUND_COLOR);
		}
		
		public boolean setBackgroundColor(String value) {
			if (applied.contains(Preference.BACKGROUND_COLOR)) {
				prefValueMap.put(Preference.BACKGROUND_COLOR, value);
				getBackgroundColor();
				return true;
			} else {
				return false;
			}
		}
		
		public String getBackgroundColor() {
			return prefValueMap.get(Preference.BACKGROUND_COLOR);
		}
		
		public boolean setGutterWidth(int value) {
			if (applied.contains(Preference.COLUMN_GAP)) {
				prefValueMap.put(Preference.COLUMN_GAP, String.valueOf(value));
				return true;
			} else {
				return false;
			}
		}
		
		/**
		 * A missing or non-numeric value falls back to 40; the margin and height getters below
		 * fall back to 0 in the same way.
		 */
		public int getGutterWidth() {
			String val = prefValueMap.get(Preference.COLUMN_GAP);
			if (val != null) {
				try {
					return Integer.parseInt(val, 10);
				} catch (Exception e) {
					sLogger.info("fail to convert '" + val + ", to integer. " + e);
				}
			}
			return DEFAULT_GUTTER_WIDTH;
		}
		
		public boolean setLeftMargin(int value) {
			if (applied.contains(Preference.LEFT_MARGIN)) {
				prefValueMap.put(Preference.LEFT_MARGIN, String.valueOf(value));
				return true;
			} else {
				return false;
			}
		}
		
		public int getLeftMargin() {
			String val = prefValueMap.get(Preference.LEFT_MARGIN);
			if (val != null) {
				try {
					return Integer.parseInt(val, 10);
				} catch (Exception e) {
					sLogger.info("fail to convert '" + val + ", to integer. " + e);
				}
			}
			return 0;
		}
		
		public boolean setRightMargin(int value) {
			if (applied.contains(Preference.RIGHT_MARGIN)) {
				prefValueMap.put(Preference.RIGHT_MARGIN, String.valueOf(value));
				return true;
			} else {
				return false;
			}
		}
		
		public int getRightMargin() {
			String val = prefValueMap.get(Preference.RIGHT_MARGIN);
			if (val != null) {
				try {
					return Integer.parseInt(val, 10);
				} catch (Exception e) {
					sLogger.info("fail to convert '" + val + ", to integer. " + e);
				}
			}
			return 0;
		}
		
		public boolean setHeaderHeight(int value) {
			if (applied.contains(Preference.HEADER_HEIGHT)) {
				prefValueMap.put(Preference.HEADER_HEIGHT, String.valueOf(value));
				return true;
			} else {
				return false;
			}
		}
		
		public int getHeaderHeight() {
			String val = prefValueMap.get(Preference.HEADER_HEIGHT);
			if (val != null) {
				try {
					return Integer.parseInt(val, 10);
				} catch (Exception e) {
					sLogger.info("fail to convert '" + val + ", to integer. " + e);
				}
			}
			return 0;
		}
		
		public boolean setFooterHeight(int value) {
			if (applied.contains(Preference.FOOTER_HEIGHT)) {
				prefValueMap.put(Preference.FOOTER_HEIGHT, String.valueOf(value));
				return true;
			} else {
				return false;
			}
		}
		
		public int getFooterHeight() {
			String val = prefValueMap.get(Preference.FOOTER_HEIGHT);
			if (val != null) {
				try {
					return Integer.parseInt(val, 10);
				} catch (Exception e) {
					sLogger.info("fail to convert '" + val + ", to integer. " + e);
				}
			}
			return 0;
		}
		
		public boolean setTextAlign(String value) {
			if (applied.contains(Preference.TEXT_ALIGN)) {
				prefValueMap.put(Preference.TEXT_ALIGN, value);
				return true;
			} else {
				return false;
			}
		}
		
		public String getTextAlign() {
			return prefValueMap.get(Preference.TEXT_ALIGN);
		}
		
		public boolean setLineHeight(String value) {
			if (applied.contains(Preference.LINE_HEIGHT)) {
				prefValueMap.put(Preference.LINE_HEIGHT, value);
				return true;
			} else {
				return false;
			}
		}
		
		public String getLineHeight() {
			return prefValueMap.get(Preference.LINE_HEIGHT);
		}
		
		/**
		 * Keys are Preference names, and values keep their string form, so the gutter width goes
		 * out as "40", not a number.
		 */
		private JSONObject toJSONObject() {
			JSONObject jsonObj = new JSONObject();
			for (Preference p : applied) {
				String val = prefValueMap.get(p);
				if (val != null) {
					try {
						jsonObj.put(p.name(), val);
					} catch (Exception e) {
						sLogger.info("fail to put preference " + p.name() + " with value " + val + ". " + e);
					}
				}
			}
			return jsonObj;
		}
		
		@Override
		public String toString() {
			return PreferenceSettings.class.getSimpleName() + toJSONObject().toString();
		}
	}
	
	/**
	 * Every field starts at UNDEFINED (-2). The -1 constants mark a width or height that follows
	 * the device size.
	 */
	public static class ViewportMeta {
		public static final int UNDEFINED = -2;
		public static final int DEVICE_WIDTH = -1;
		public static final int DEVICE_HEIGHT = -1;
		
		private int width = UNDEFINED;
		private int height = UNDEFINED;
		private float minScale = UNDEFINED;
		private float maxScale = UNDEFINED;
		private float userScale = UNDEFINED;

		public int getWidth() {
			return width;
		}

		public int getHeight() {
			return height;
		}

		public float getMinScale() {
			return minScale;
		}

		public float getMaxScale() {
			return maxScale;
		}

		public float getUserScale() {
			return userScale;
		}
	}

	
	///////////////////////////////////////////////////////
	// advanced pagination
	///////////////////////////////////////////////////////
	
	public void requestAdvPaginate(EpubResourceItem resItem, Rendition.Layout layout,
			Rendition.Orientation orientation, Rendition.Placement plcInPort, Rendition.Placement plcInLand,
			PreferenceSettings prefSettings, boolean useSentenceSplit, 
			Map<String, Integer> idOffsetMap, OnAdvPaginateListener listener) {
		// only reflowable layout is handled
		if (layout != Rendition.Layout.REFLOWABLE) {
			return;
		}
		
		// Replaces the resource, layout, placements and shared preferences without the release and
		// reset steps of loadResource; loaded and paginated flags stay as they were.
		mResItem = resItem;
		mLayout = layout;
		mOrientation = orientation;
		mPlcInPort = plcInPort;
		mPlcInLand = plcInLand;
		mPrefSettings = prefSettings;
		
		// The mode is set before the load, so this load's page finish runs the pagination script.
		mAdvPaginateMode = true;
		mOnAdvPaginateListener = listener;
		
		mIdOffsetMap = idOffsetMap;
		
		String resPath = mResItem.getPackagePath() + File.separator + mResItem.getHref();
		loadUrl(resPath.startsWith(FILE_SCHEME) ? resPath : FILE_SCHEME + resPath);
	}
	
	/**
	 * Builds and runs one script that defines helper functions and then calls paginate with the
	 * computed arguments. A successful run reports through the bridge, which schedules
	 * getPaginateInfo.
	 */
	private void loadAdvPagiateScript() {
		Rendition.Orientation orientation = (mOrientation == Rendition.Orientation.AUTO) ? getScreenOrientation() : mOrientation;
		Rendition.Placement plc = (orientation == Rendition.Orientation.PORTRAIT) ? mPlcInPort : mPlcInLand;
		mAppliedOrientation = orientation;
		mAppliedPlacement = plc;
		
		// A non-CENTER placement lays the page out in two columns.
		int colCnt = (plc != Rendition.Placement.CENTER) ? 2 : 1;
		PreferenceSettings pref = getPrefSettings();
		int colGapWidth = pref.getGutterWidth();
		
		// resolve the font family name to its font face URL; fall back to the default font
		String fontFam = pref.getFontFamily();
		// The family name is looked up in the font face map, and the script receives its URL. A
		// missing name, map or entry becomes an empty string, which the script treats as no font
		// rule.
		if (fontFam == null || fontFam.length() == 0) {
			fontFam = "";
		} else {
			Map<String, String> fontFaceMap = getPrefSettings().getFontFaceMap();
			if (fontFaceMap == null) {
				fontFam = "";
			} else {
				String fontUrl = fontFaceMap.get(fontFam);
				if (fontUrl == null) {
					fontFam = "";
				} else {
					fontFam = fontUrl;
				}
			}
		}
		
		String fontSize = pref.getFontSize();
		if (fontSize == null || fontSize.length() == 0) {
			fontSize = "";
		}

		String textAlign = pref.getTextAlign();
		if (textAlign == null || textAlign.length() == 0) {
			textAlign = "";
		}
		
		String lineHeight = pref.getLineHeight();
		if (lineHeight == null || lineHeight.length() == 0) {
			lineHeight = "";
		}
		
		StringBuilder script = new StringBuilder();
		// util
		script.append("function ");
		// Adds a rule to the first stylesheet. If the document has none, it creates a style
		// element holding the rule; otherwise it uses addRule where available and insertRule at
		// the end otherwise.
		script.append("addCSSRule(a,b){");
		script.append("var c=document.styleSheets[0];");
		script.append("if(c==null){");
		script.append("var d=document.createElement('style');");
		script.append("d.type='text/css';");
		script.append("var e=a+' {'+b+';}';");
		script.append("if(d.styleSheet) d.styleSheet.cssText=e;");
		script.append("else d.appendChild( document.createTextNode( e ) );");
		script.append("document.getElementsByTagName('head')[0].appendChild(d)");
		script.append("}");
		script.append("else if(c.addRule){c.addRule(a,b)}");
		script.append("else{var f=c.cssRules.length;c.insertRule(a+' {'+b+';}',f)}}");
		
		// get the list of offset and text index which represents offset's first character
		script.append("function getFirstCharIndexList(){");
		script.append("var a=document.getElementsByTagName('body')[0];");
		script.append("var b=document.createTreeWalker(a,NodeFilter.SHOW_TEXT,null,false);");
		script.append("var c=[];");
		script.append("var d=-1;"); // prevent to process same offset twice
		script.append("while(b.nextNode()){");
		script.append("var e=b.currentNode;");
		script.append("if(e.nodeType!=Node.TEXT_NODE)continue;");
		script.append("var f=document.createRange();");
		script.append("f.selectNode(e);");
		script.append("var g=f.getClientRects();");
		script.append("if(g.length==0){");
		script.append("continue}");
		
		// rect comparison only works where scroll direction is horizontal
		script.append("var h=g[0];var k=g[g.length-1];");
		script.append("var l=getPageOffset(h.left);var m=getPageOffset(k.left);");
		script.append("if(l>d){");
		script.append("d=l;");
		script.append("var n=document.createRange();");
		script.append("n.setStart(a,0);");
		script.append("n.setEnd(e,0);");
		script.append("var o=n.toString().length;");
		script.append("c.push({offset:d,index:o})}");
		
		// When the node's last rectangle lies beyond the recorded page, the page boundary p is the
		// left edge of page d+1. r is the node's start index and s its length.
		script.append("if(m>d){");
		script.append("var p=(g_n_col_width+g_n_col_gap_width)*(d+1);");
		script.append("var q=document.createRange();");
		script.append("q.setStart(a,0);");
		script.append("q.setEnd(e,0);");
		script.append("var r=q.toString().length;");
		
		script.append("var s=f.toString().length;");
		script.append("var t=0;");
		script.append("for(var i=0;i<g.length;i++){");
		script.append("var u=g[i];");
		script.append("if(u.left>=p){");
		script.append("var v=document.createRange();");
		script.append("var w=t;");
		script.append("var x=s-1;");
		script.append("var y;");
		// binary search for the first character on the next page
		script.append("BINARY_SEARCH:");
		// Binary search over the node's characters for the one whose rectangle matches rectangle
		// u. A character left of u moves the search right; one right of u, or in the same column
		// but lower, moves it left. A match records its page with index r+y and advances the
		// boundary.
		script.append("while(x>=w){");
		script.append("y=Math.floor((x+w)/2);");
		script.append("v.setStart(e,y);");
		script.append("v.setEnd(e,y+1);");
		script.append("var z=v.getClientRects();");
		script.append("if(z.length==0){");
		script.append("w=y+1;");
		script.append("continue");
		script.append("}");
		script.append("for(var j=0;j<z.length;j++){");
		script.append("var A=z[j];");
		script.append("if(A.left<u.left){");
		script.append("w=y+1}");
		script.append("else if(A.left>u.left){");
		script.append("x=y-1}");
		script.append("else if(A.left==u.left&&A.top>u.top){");
		script.append("x=y-1}");
		script.append("else{");
		script.append("d=getPageOffset(u.left);");
		script.append("p=(g_n_col_width+g_n_col_gap_width)*(d+1);");
		script.append("var B=r+y;");
		script.append("c.push({offset:d,index:B});");
		script.append("break BINARY_SEARCH}}}");
		// The next boundary search starts after the characters already placed, and the loop stops
		// once the node's last page has been reached.
		script.append("t=w}");
		script.append("if(m<=d){");
		script.append("break}}}");
		script.append("if(m>d){console.log('unusual case. page #'+d)}}");
		script.append("return c}");
		
		// get the list of offset which has specified id attribute
		script.append("function getOffsetOnId(a){");
		script.append("var b=[];");
		script.append("var c=a.split('#');");
		script.append("for(var i=0;i<c.length;i++){");
		script.append("var d=c[i];");
		script.append("if(d.length==0)continue;");
		script.append("var e=document.getElementById(d);");
		script.append("var f=e.getClientRects()[0];");
		script.append("var g=-1;");
		script.append("if(f)g=getPageOffset(f.left);");
		script.append("b.push({id:d,offset:g})}");
		script.append("return b}");
		
		// page offset from bounding rectangle
		script.append("function ");
		// A page is one column plus its gap wide. With column width 520 and gap 40, x = 1200 gives
		// floor(1200 / 560) = 2.
		script.append("getPageOffset(a){");
		script.append("var b=Math.floor(a/(g_n_col_width+g_n_col_gap_width));");
		script.append("return b}");
		
		// pagination
		script.append("function ");
		// Arguments are column count, gap, font URL, font size, text alignment and line height;
		// the last four are strings in which empty means unset.
		script.append("paginate(a,b,c,d,e,f){");
		// ensure viewport meta tag exists
		script.append("var g=document.querySelector('meta[name=\"viewport\"]');");
		script.append("if(g==null){");
		script.append("g=document.createElement('meta');");
		script.append("g.name='viewport';");
		script.append("g.content='minimum-scale=1,maximum-scale=1,initial-scale=1,user-scalable=no';");
		script.append("document.getElementsByTagName('head')[0].appendChild(g)}");
		// global variables
		script.append("g_body=document.getElementsByTagName('body')[0];");
		script.append("g_n_col_count=a;");
		script.append("g_n_col_gap_width=b;");
		script.append("var h=document.documentElement.clientWidth,i=document.documentElement.clientHeight;");
		// Two columns share the viewport width including one gap. For example, width 1080 and gap
		// 40 give floor(1120 / 2) - 40 = 520 per column and a screen width of (520 + 40) * 2 =
		// 1120.
		script.append("if(g_n_col_count==1)g_n_col_width=h;");
		script.append("else g_n_col_width=Math.floor((h+g_n_col_gap_width)/g_n_col_count)-g_n_col_gap_width;");
		script.append("g_n_screen_width=(g_n_col_width+g_n_col_gap_width)*g_n_col_count;");
		// Images are capped at 95% of the column width and of the viewport height, so no image is
		// wider than its column.
		script.append("var j=Math.floor(g_n_col_width*0.95),k=Math.floor(i*0.95);");
		script.append("addCSSRule('img', 'max-width:'+j+'px !important; max-height:'+k+'px !important;');");
		// column layout for body and html
		script.append("addCSSRule('body','padding:0px !important; margin:0px !important; border:0px !important;');");
		script.append("var l=document.documentElement,");
		// Fixing the html height to the viewport makes the column layout flow sideways, so each
		// column is a page reached by horizontal offset.
		script.append("m=\"height: \"+i+\"px !important; padding: 0px !important;\"+");
		script.append("\"-webkit-column-gap: \"+g_n_col_gap_width+\"px !important;\"+");
		script.append("\"-webkit-column-width: \"+g_n_col_width+\"px !important;\";");
		script.append("addCSSRule('html',m);");
		// style elements
		script.append("var n='';");
		script.append("if(typeof d!='undefined'&&d.length>0)n='font-size:'+d+' !important; ';");
		script.append("if(typeof c!=='undefined'&&c.length>0){");
		script.append("addCSSRule('@font-face', \"font-family:in3userpreffont; src:url('\"+c+\"')\");");
		script.append("n+=\"font-family:'in3userpreffont' !important; \"}");
		script.append("if(typeof f!=='undefined'&&f.length>0){var o=\"line-height:\"+f+\" !important; \";n+=o;}");
		script.append("if(typeof e!=='undefined'&&e.length>0){var o=\"text-align:\"+e+\" !important;\";n+=o;}");
		script.append("if(n.length>0)addCSSRule('*', n);");
		// Success is reported through the bridge as onAdvPaginated(true); an exception is caught
		// by the wrapper below, which reports false.
		script.append("IN3JSBridge.IN3_onPaginated(true);}");
		
		// pagination info
		script.append("function ");
		// The page count is the scroll width divided by the column pitch, rounded up to a multiple
		// of the column count. For example, scroll width 2760, gap 40 and column width 520 give
		// floor(2800 / 560) = 5; with two columns 5 % 2 > 0, so 6.
		script.append("getPaginateInfo(a,b){");
		script.append("try {");
		script.append("var c=Math.floor((document.documentElement.scrollWidth+g_n_col_gap_width)/(g_n_col_width+g_n_col_gap_width));");
		script.append("if(g_n_col_count>1&&c%g_n_col_count>0)c++;");
		script.append("var d=getFirstCharIndexList();");
		script.append("var e=JSON.stringify(d);");
		script.append("var f=null;");
		script.append("if(b!=null&&b!=''){f=JSON.stringify(getOffsetOnId(b))}");
		script.append("IN3JSBridge.IN3_onPaginateInfoRetrieved(c,e,f)}");
		script.append("catch(err){");
		script.append("console.error('fail to get pagination info. err='+err);");
		// A failure reports count -1 with no lists.
		script.append("IN3JSBridge.IN3_onPaginateInfoRetrieved(-1,null,null)}}");
		
		// An immediately invoked wrapper calls paginate with the Java values placed as literals:
		// column count and gap as numbers, the rest in single quotes.
		script.append("(function");
		script.append("(a,b,c,d,e,f){");
		script.append("try{paginate(a,b,c,d,e,f);}");
		script.append("catch (err) {");
		script.append("console.error('fail to pagination. err='+err);");
		script.append("IN3JSBridge.IN3_onPaginated(false);}");
		script.append("})");
		script.append("(");
		script.append(colCnt);
		script.append(",");
		script.append(colGapWidth);
		script.append(",");
		script.append("'").append(fontFam).append("',");
		script.append("'").append(fontSize).append("',");
		script.append("'").append(textAlign).append("',");
		script.append("'").append(lineHeight).append("'");
		script.append(");");
		
		loadUrl("javascript:" + script.toString());
	}
	
	private void requestAdvPaginateInfo() {
		// Keys are joined with a trailing '#', matching the split in getOffsetOnId; with no map or
		// an empty one, an empty list is sent and no id lookup runs.
		String idListString = "";
		if (mIdOffsetMap != null && mIdOffsetMap.size() != 0) {
			Iterator<String> keyIter = mIdOffsetMap.keySet().iterator();
			while (keyIter.hasNext()) {
				idListString += keyIter.next() + "#";
			}
		}
		final String strFunc = String.format("javascript:getPaginateInfo(true, '%s')", escapeJsString(idListString));
		loadUrl(strFunc);
	}
	
	
	///////////////////////////////////////////////////////
	// advanced find
	///////////////////////////////////////////////////////
	
	public interface OnAdvFindListener {
		void onFindCompleted(String keyword, EpubJsBaseInterface.In3MatchResult[] resultList);
		void onError();
	}
	
	public void requestAdvFind(EpubResourceItem resItem, String keyword, OnAdvFindListener listener) {
		// The keyword is stored for the page finish, which runs the find script once for this
		// load.
		mAdvFindMode = true;
		mFindKeyword = keyword;
		mOnAdvFindListener = listener;
		
		String resPath = resItem.getPackagePath() + File.separator + resItem.getHref();
		loadUrl(resPath.startsWith(FILE_SCHEME) ? resPath : FILE_SCHEME + resPath);
	}
	
	// escapes a value for use inside a single-quoted JavaScript string literal
	private static String escapeJsString(String value) {
		if (value == null) {
			return null;
		}
		// Backslashes are doubled first, so the backslashes added for quotes and line breaks are
		// not doubled again; a'b becomes a\'b.
		return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
	}
	
	/**
	 * Runs one script that collects every keyword match in document order with its character index
	 * and surrounding text, then reports the list through the bridge as JSON.
	 */
	private void loadAdvFindScript() {
		final int WORD_BREAK = 20;
		// The script lower-cases both the text and the keyword, so the search ignores case. 20 is
		// the number of neighbour characters taken on each side.
		String funcParams = String.format("('%s', %d));", escapeJsString(mFindKeyword), WORD_BREAK);
		
		StringBuilder script = new StringBuilder();
		script.append("(function(h,j){");
		script.append("g_body=document.getElementsByTagName('body')[0];");
		script.append("var c=document.createTreeWalker(g_body,NodeFilter.SHOW_TEXT,null,false);");
		script.append("var m=[];");
		script.append("var o=0;");
		script.append("while(c.nextNode()){");
		script.append("var e=c.currentNode;");
		script.append("if(e.nodeType!=Node.TEXT_NODE)continue;");
		script.append("var n=e.textContent.toLowerCase();");
		script.append("var k;var a=0;var g=-1;var f=-1;");
		script.append("while(true){");
		script.append("k=n.indexOf(h.toLowerCase());");
		script.append("if(k<0)break;");
		script.append("a+=k;");
		script.append("if(g<0){");
		script.append("var l=document.createRange();");
		script.append("l.setStart(g_body,0);");
		script.append("l.setEnd(e,0);");
		// g is the index where the node starts in the body text, less one but not below zero, and
		// f is the node's length; both are computed at the node's first match only.
		script.append("g=Math.max(l.toString().length-1,0);");
		script.append("f=e.textContent.length}");
		// a is the match's position within the node: n is cut after each match, so the cut
		// keyword's length is added back. For example, matches at 3 and then 2 in the remainder
		// (keyword length 4) give a = 3, then 3+4+2 = 9.
		script.append("var d=g+a;");
		// The neighbour text takes up to j characters on each side of the match, clipped to the
		// node.
		script.append("var i=e.textContent.substring(Math.max(a-j,0),Math.min(a+h.length+j,f-1));");
		// seq counts matches across the whole document, which goToMatch later sends back
		// one-based.
		script.append("m.push({seq:o++,matchCharIndex:d,neighborText:i});");
		script.append("n=n.substring(k+h.length);a+=h.length;");
		script.append("if(n.length==0)break;");
		script.append("}}");
		script.append("var b={keyword:h,list:m};");
		script.append("IN3JSBridge.IN3_onFindCompleted(JSON.stringify(b))");
		script.append("}");
		script.append(funcParams);
		
		loadUrl("javascript:" + script.toString());
	}
	
	///////////////////////////////////////////////////////
	// HW layer operation
	///////////////////////////////////////////////////////
	
	public void requestHwRedraw() {
		EpubJsBaseInterface.jsReqHwRedraw(this);
	}
	
	///////////////////////////////////////////////////////
	// low level operation
	///////////////////////////////////////////////////////
	
	private void loadJsLib(WebView target) {
		final String URL_BASE = "file:///android_asset/in3_web_lib";
		final String URL_REFLOWABLE = URL_BASE + "/IN3_EPUB_REFLOWABLE_STYLES.css";
		final String URL_FIXEDLAYOUT = URL_BASE + "/IN3_EPUB_FIXEDLAYOUT_STYLES.css";
		final String URL_INIT_JS = URL_BASE + "/in3.init.js";
		final String ID_NEW_CSS = "newCSS";
		final String ID_JS_INIT = "in3Node";
		
		// The stylesheet depends on the layout. The font face code is added only for reflowable
		// content and only when the preferences produced one.
		boolean isReflwoable = mLayout == Rendition.Layout.REFLOWABLE ? true : false;
		String cssLinkCode = EpubJsBaseInterface.makeAddCSSLinkCommand(isReflwoable ? URL_REFLOWABLE : URL_FIXEDLAYOUT, ID_NEW_CSS);
		String jsLinkCode = EpubJsBaseInterface.makeAddJavascriptCommand(URL_INIT_JS, ID_JS_INIT);
		
		String extra = cssLinkCode + jsLinkCode;
		if (isReflwoable) {
			String addFontFaceCode = getPrefSettings().getAddFontFaceCode();
			if (addFontFaceCode != null) {
				extra += addFontFaceCode;
			}
		}
		
		EpubJsBaseInterface.addExtraCSSAndJS(target, extra);
	}
	
	/**
	 * Sends the shared preferences plus a column count to the library. The result arrives as
	 * IN3_CMD_COMPLETE_FILE_INIT and is handled by OnPaginatedRunnable or OnPaginationFailed.
	 */
	private void requestPaginate() {
		JSONObject jsonParam = getPrefSettings().toJSONObject();
		int colCnt = 1;
		
		// The applied orientation and placement are recorded for fixed layout too, for the icon
		// layout of its annotations.
		Rendition.Orientation orientation = (mOrientation == Rendition.Orientation.AUTO) ? getScreenOrientation() : mOrientation;
		// Orientation and placement are resolved the same way as in loadAdvPagiateScript, with
		// AUTO following the screen; only reflowable layout uses the column count.
		Rendition.Placement plc = (orientation == Rendition.Orientation.PORTRAIT) ? mPlcInPort : mPlcInLand;
		mAppliedOrientation = orientation;
		mAppliedPlacement = plc;
		if (mLayout == Rendition.Layout.REFLOWABLE) {
			colCnt = (plc != Rendition.Placement.CENTER) ? 2 : 1;
		}
		
		try {
			jsonParam.put("COLUMN_COUNT", colCnt);
			// Overrides the preference value sent in the JSON, so pagination keeps the current
			// page whatever getKeepCurrentPage returns.
			jsonParam.put("KEEP_CURRENT_PAGE", true);
		} catch (Exception e) {
			sLogger.info("fail to set COLUMN_COUNT. e=" + e + " @" + mResItem);
		}
		EpubJsBaseInterface.requestJsCommand(this, "IN3_CMD_PAGE_INIT", jsonParam.toString());
	}
	
	// update page count, page offset and scale from the pagination result
	private void updatePaginationInfo(JSONObject jsonParam) {
		// CURRENT_PAGE is one-based; 0 or less keeps the previous offset. Non-reflowable layouts
		// count as one page and keep their scale and offset.
		if (mLayout == Rendition.Layout.REFLOWABLE) {
			try {
				mPageCnt = jsonParam.getInt("FILE_PAGE_COUNT");
			} catch (Exception e) {
				sLogger.debug("fail to get FILE_PAGE_COUNT. e=" + e + " @" + mResItem);
				mPageCnt = PAGE_COUNT_FAIL;
			}
			try {
				int currCol = jsonParam.getInt("CURRENT_PAGE");
				mPageOffset = (currCol > 0) ? currCol - 1 : mPageOffset;
			} catch (Exception e) {
				sLogger.debug("fail to get CURRENT_PAGE. e=" + e + " @" + mResItem);
			}
			try {
				mScale = (float)jsonParam.getDouble("PIXEL_RATIO");
			} catch (Exception e) {
				sLogger.debug("fail to get PIXEL_RATIO. e=" + e + " @" + mResItem);
			}
		} else {
			mPageCnt = 1;
		}
	}
	
	/**
	 * Converts the one-based page to an offset, so CURRENT_PAGE 3 gives 2. A missing or
	 * non-positive page, and every non-reflowable layout, give offset 0. Clearing the pending
	 * hit-test flag lets the next touch test again.
	 */
	private void updatePageOffset(JSONObject jsonParam) {
		int colCnt = 1;
		if (mLayout == Rendition.Layout.REFLOWABLE) {
			try {
				colCnt = jsonParam.getInt("CURRENT_PAGE");
			} catch (Exception e) {
				sLogger.debug("fail to get CURRENT_PAGE. e=" + e + "@" + mResItem);
			}
		}
		mPageOffset = (colCnt > 0) ? colCnt - 1 : 0;
		mIsHitResult = false;
	}
	
	/**
	 * Creates a default instance lazily; since the field is static, that instance is then shared
	 * by all views.
	 */
	private PreferenceSettings getPrefSettings() {
		if (mPrefSettings == null) {
			mPrefSettings = new PreferenceSettings();
		}
		return mPrefSettings;
	}
	
	/**
	 * Every configuration other than portrait, including undefined, counts as landscape.
	 */
	Rendition.Orientation getScreenOrientation() {
		boolean isPortrait = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) ? true : false;
		return isPortrait ? Rendition.Orientation.PORTRAIT : Rendition.Orientation.LANDSCAPE;
	}
	
	/**
	 * Needs a marker id. The fragment id carries only the resource index and id with range 0 to 0;
	 * if the rectangle list cannot be read, the client is not told.
	 */
	private void onAnnotationSelected(JSONObject jsonParam) {
		if (mClient != null) {
			AnnotationItemImpl annoItem = getAnnoItem(jsonParam);
			if (annoItem != null && annoItem.getId() != null && annoItem.getId().length() != 0) {
				annoItem.setFragmentId(new EpubRangeFrgIdImpl(mResItem.getIndex(), mResItem.getId(), 0, 0));
				
				SelectionInfoImpl selInfo = null;
				try {
					Rect[] rects = EpubJsBaseInterface.parseRects(jsonParam.getString("RECT_LIST"));
					selInfo = new SelectionInfoImpl(rects, null);
					selInfo.scale(mScale);
				} catch (Exception e) {
					sLogger.debug("fail to read bounding rect. e=" + e);
					return;
				}
				
				mClient.onAnnotationSelected(this, mResItem, annoItem, selInfo);
			}
		}
	}
	
	private class OnSelectionUpdated implements Runnable {
		private SelectionInfoImpl selInfo;

		public OnSelectionUpdated(SelectionInfoImpl selInfo) {
			this.selInfo = selInfo;
		}

		@Override
		public void run() {
			if (mClient != null) {
				mClient.onSelectionUpdated(selInfo);
			}
		}	
	}
	
	private class OnSelectionClear implements Runnable {
		@Override
		public void run() {
			if (mClient != null) {
				mClient.onSelectionClear();
			}
		}	
	}
	
	///////////////////////////////////////////////////////
	// annotation operation
	///////////////////////////////////////////////////////
	
	public boolean isInSelection() {
		return mInSelection;
	}
	
	/**
	 * Needs pagination. A bookmark records the current page as a rate and lives only in
	 * mBookmarkList. Other types need an active selection and wait up to WAIT_MEDIUM for the page;
	 * a missing result, id or range returns null.
	 */
	public AnnotationItemImpl markAnnotation(AnnotationItem.Type type, String color, Object extras) {
		if (isPaginated()) {
			if (type == AnnotationItem.Type.BOOKMARK) {
				EpubFrgId frgId = new EpubPageFrgIdImpl(mResItem.getIndex(), mResItem.getId(), computePageRate(mPageCnt, mPageOffset));
				AnnotationItemImpl impl = createBookmark(frgId);
				if (mBookmarkList == null) {
					mBookmarkList = new ArrayList<AnnotationItem>();
				}
				mBookmarkList.add(impl);
				return impl;
			} else {
				if (isInSelection()) {
					JSONObject jsonAnno = createDefaultJsonAnno(this, type, color, extras);
					
					JSONObject jsonResult = mJsBaseInterface.callJsCommand("IN3_CMD_ACTION_MARK_ANNOTATION", jsonAnno.toString(), WAIT_MEDIUM);
					if (jsonResult == null) {
						return null;
					} else {
						AnnotationItemImpl annoItem = getAnnoItem(jsonResult);
						if (annoItem != null && annoItem.getId() != null && annoItem.getId().length() != 0) {
							EpubRangeFrgId frgId = getRangeFrgId(mResItem, jsonResult);
							if (frgId != null) {
								annoItem.setFragmentId(frgId);
								// Custom selection is finished once the mark succeeds.
								if (!mDefaultSelection && mSelClient != null) {
									mSelClient.onSelectionFinished(EpubXhtmlView.this);
								}
								return annoItem;
							}
						}
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Bookmarks are removed by id from the local list. Returning straight after remove keeps the
	 * for-each loop from advancing over the changed list. Other types go to the page, and a null
	 * reply counts as failure.
	 */
	public boolean removeAnnotation(AnnotationItem annoItem) {
		if (annoItem.getType() == AnnotationItem.Type.BOOKMARK) {
			if (mBookmarkList != null) {
				for (AnnotationItem item : mBookmarkList) {
					if (annoItem.getId().equals(item.getId())) {
						mBookmarkList.remove(item);
						return true;
					}
				}
			}
			return false;
		} 
		
		JSONObject jsonAnno = createDefaultJsonAnno(this, annoItem);
		JSONObject jsonRet = mJsBaseInterface.callJsCommand("IN3_CMD_ACTION_DELETE_ANNOTATION", jsonAnno.toString(), WAIT_MEDIUM);
		if (jsonRet == null) {
			sLogger.debug("removeAnnotation] fail to remove annotation " + jsonAnno);
			return false;
		}
		return true;
	}
	
	/**
	 * Bookmarks come back unchanged. For other types, a null reply makes getAnnoItem fail with a
	 * caught exception, so null is returned; the result carries no fragment id.
	 */
	public AnnotationItem updateAnnotation(AnnotationItem annoItem) {
		if (annoItem.getType() != AnnotationItem.Type.BOOKMARK) {
			JSONObject jsonAnno = createDefaultJsonAnno(this, annoItem);
			
			// call javascript
			JSONObject jsonRet = mJsBaseInterface.callJsCommand("IN3_CMD_ACTION_MODIFY_ANNOTATION", jsonAnno.toString(), WAIT_MEDIUM);
			if (jsonRet == null) {
				sLogger.debug("updateAnnotation] fail to update annotation " + jsonAnno);
			}
			
			// parse new annotation
			AnnotationItem updated = getAnnoItem(jsonRet);
			return (updated == null) ? null : updated;
		}
		
		return annoItem;
	}
	
	/**
	 * Needs pagination. Bookmarks with an EpubFrgId go to the local list and the rest to the page.
	 * When the list holds no range annotations, no command is sent.
	 */
	public void loadAnnotationList(List<AnnotationItem> annoList) {
		if (isPaginated()) {
			if (annoList == null || annoList.size() == 0) {
				annoList = new ArrayList<AnnotationItem>();
			}
			
			if (mBookmarkList == null) {
				mBookmarkList = new ArrayList<AnnotationItem>();
			} else {
				mBookmarkList.clear();
			}
			for (AnnotationItem item : annoList) {
				if (item.getType() == AnnotationItem.Type.BOOKMARK && item.getFragmentId() instanceof EpubFrgId) {
					mBookmarkList.add(item);
				}
			}
			
			JSONObject jsonAnnoListParam = createJsonAnnoListParam(this, annoList);
			if (jsonAnnoListParam != null) {
				EpubJsBaseInterface.requestJsCommand(EpubXhtmlView.this, 
						"IN3_CMD_ACTION_INIT_ANNOTATION_LIST", jsonAnnoListParam.toString());
			}
		}
	}
	
	/**
	 * @return	list of {@link AnnotationItem} which is bookmark located on currently shown page
	 */
	public AnnotationItem[] queryBookmarksOnCurrPage() {
		if (isPaginated() && mBookmarkList != null && mBookmarkList.size() != 0) {
			AnnotationItem[] ret = null;
			List<AnnotationItem> bookmarksOnCurrPage = new ArrayList<AnnotationItem>(mBookmarkList.size());
			for (AnnotationItem bookmark : mBookmarkList) {
				EpubFrgId frgId = (EpubFrgId)bookmark.getFragmentId();
				// Only page-rate bookmarks map to an offset. Others keep -1, which no page offset
				// matches; a rate of 0.5 with 10 pages matches offset 4.
				int pageOffset = -1;
				if (frgId instanceof EpubPageFrgId) {
					float rate = ((EpubPageFrgId)frgId).getPageRate();
					pageOffset = computePageOffset(mPageCnt, rate);
				} else if (frgId instanceof EpubRangeFrgId) {
					// range fragments are not mapped to a page offset
				}

				if (pageOffset == mPageOffset) {
					bookmarksOnCurrPage.add(bookmark);
				}
			}
			// An empty match list returns null rather than an empty array.
			if (bookmarksOnCurrPage.size() != 0) {
				ret = bookmarksOnCurrPage.toArray(new AnnotationItem[bookmarksOnCurrPage.size()]);
			}
			return ret;
		}
		
		return null;
	}
	
	/**
	 * Skips bookmarks, annotations without a range fragment and any whose range cannot be set;
	 * returns null when nothing remains or the wrapper cannot be built.
	 */
	private static JSONObject createJsonAnnoListParam(EpubXhtmlView view, List<AnnotationItem> annoList) {
		JSONArray jsonAnnoArray = new JSONArray();
		for (AnnotationItem annoItem : annoList) {
			if (annoItem.getType() == AnnotationItem.Type.BOOKMARK) {
				continue;
			}
			EBookFragmentIdentifier frgId = annoItem.getFragmentId();
			if (frgId == null || !(frgId instanceof EpubRangeFrgId)) {
				continue;
			}
			JSONObject jsonAnno = createDefaultJsonAnno(view, annoItem);
			if (jsonAnno == null) {
				continue;
			}
			if (!setAnnoRange(jsonAnno, (EpubRangeFrgId)frgId)) {
				continue;
			}
			jsonAnnoArray.put(jsonAnno);
		}
		
		if (jsonAnnoArray.length() == 0) {
			return null;
		}
		
		JSONObject jsonAnnoListParam = new JSONObject();
		try {
			jsonAnnoListParam.put("ANNOTATION_LIST", jsonAnnoArray);
			jsonAnnoListParam.put("LAYOUT_MODE", getIconLayout(view));
		} catch (Exception e) {
			sLogger.debug("createJsonAnnoListParam] " + e);
			return null;
		}
		
		return jsonAnnoListParam;
	}
	
	private static JSONObject createDefaultJsonAnno(EpubXhtmlView view, AnnotationItem annoItem) {
		// The marker id is sent without its urn:uuid: prefix; an id that parseUrn cannot split
		// into two parts becomes null.
		JSONObject jsonAnno = createDefaultJsonAnno(view, annoItem.getType(), annoItem.getAnnotationColor(), null);
		if (annoItem.getId() != null) {
			try {
				jsonAnno.put("MARKER_ID", convIdFromUuid(annoItem.getId()));
			} catch (Exception e) {
				sLogger.debug("createDefaultJsonAnno] " + e);
			}
		}
		return jsonAnno;
	}
	
	/**
	 * The flags come from the type. The icon layout mode is added only for memo, record and
	 * hyperlink annotations, and JSON errors are logged, leaving a partly filled object.
	 */
	private static JSONObject createDefaultJsonAnno(EpubXhtmlView view, AnnotationItem.Type type, String color, Object extras) {
		boolean hasMemo = false;
		boolean hasRecord = false;
		boolean hasLink = false;
		
		switch (type) {
			case MEMO:
				hasMemo = true;
				break;
			case RECORD:
				hasRecord = true;
				break;
			case HYPERLINK:
				hasLink = true;
				break;
			default:
				break;
		}
		
		JSONObject jsonAnno = new JSONObject();
		try {
			jsonAnno.put("BG_COLOR", color);
			jsonAnno.put("HAS_MEMO", hasMemo);
			jsonAnno.put("HAS_RECORD", hasRecord);
			jsonAnno.put("HAS_LINK", hasLink);
			
			if (hasMemo || hasRecord || hasLink) {
				jsonAnno.put("LAYOUT_MODE", getIconLayout(view));
			}
		} catch (Exception e) {
			sLogger.debug("createDefaultJsonAnno] " + e);
		}
		
		return jsonAnno;
	}
	
	/**
	 * Returns false when either index cannot be stored, and the caller then drops that annotation.
	 */
	private static boolean setAnnoRange(JSONObject jsonAnno, EpubRangeFrgId frgId) {
		boolean set = true;
		try {
			jsonAnno.put("START_INDEX", frgId.getStartIndex());
			jsonAnno.put("END_INDEX", frgId.getEndIndex());
		} catch (Exception e) {
			sLogger.debug("setAnnoRange] " + e);
			set = false;
		}
		return set;
	}
	
	/**
	 * Returns null when MARKER_ID is missing. Selection text and colour are optional, and the
	 * fragment id is left for the caller to set.
	 */
	private static AnnotationItemImpl getAnnoItem(JSONObject jsonAnno) {
		AnnotationItemImpl annoItem = new AnnotationItemImpl();
		try {
			annoItem.setId(convIdToUuid(jsonAnno.getString("MARKER_ID")));
			annoItem.setType(getAnnoType(jsonAnno));
			if (jsonAnno.has("SELECTION_TEXT")) {
				annoItem.setSelectionText(jsonAnno.getString("SELECTION_TEXT"));
			}
			if (jsonAnno.has("BG_COLOR")) {
				annoItem.setAnnotationColor(jsonAnno.getString("BG_COLOR"));
			}
			
		} catch (Exception e) {
			sLogger.debug("getAnnoItem] " + e);
			annoItem = null;
		}
		
		return annoItem;
	}
	
	/**
	 * New bookmarks get a generated UUID as their id.
	 */
	private static AnnotationItemImpl createBookmark(EpubFrgId frgId) {
		AnnotationItemImpl bookmark = new AnnotationItemImpl();
		bookmark.setId(EpubUtils.generateUuid());
		bookmark.setType(AnnotationItem.Type.BOOKMARK);
		bookmark.setFragmentId(frgId);
		return bookmark;
	}
	
	/**
	 * Returns null when either index is missing, which markAnnotation treats as failure.
	 */
	private static EpubRangeFrgId getRangeFrgId(EpubResourceItem resItem, JSONObject jsonAnno) {
		EpubRangeFrgId frgId = null;
		try {
			int startIndex = jsonAnno.getInt("START_INDEX");
			int endIndex = jsonAnno.getInt("END_INDEX");
			frgId = new EpubRangeFrgIdImpl(resItem.getIndex(), resItem.getId(), startIndex, endIndex);
		} catch (Exception e) {
			sLogger.debug("getRangeFrgId] " + e);
		}
		return frgId;
	}
	
	private static String convIdToUuid(String id) {
		// Adds the prefix only when it is missing, so converting twice gives the same id.
		return (id == null) ? null : (id.startsWith(URN_UUID_PREFIX)) ? id : URN_UUID_PREFIX + id;
	}
	
	private static String convIdFromUuid(String id) {
		if (id == null) {
			return null;
		}
		String[] parsed = EpubUtils.parseUrn(id);
		// Returns the second part only when parseUrn splits the id into exactly two parts;
		// otherwise null.
		return (parsed != null && parsed.length == 2) ? parsed[1] : null; 
	}
	
	private static AnnotationItem.Type getAnnoType(JSONObject jsonAnno) {
		// Precedence is memo, then record, then hyperlink, otherwise highlight. A missing flag
		// stops the checks and keeps the type chosen so far.
		AnnotationItem.Type type = AnnotationItem.Type.HIGHLIGHT;
		try {
			boolean isMemo = jsonAnno.getBoolean("HAS_MEMO");
			if (isMemo) {
				type = AnnotationItem.Type.MEMO;
			} else {
				boolean hasRecord = jsonAnno.getBoolean("HAS_RECORD");
				if (hasRecord) {
					type = AnnotationItem.Type.RECORD;
				} else {
					boolean hasLink = jsonAnno.getBoolean("HAS_LINK");
					if (hasLink) {
						type = AnnotationItem.Type.HYPERLINK;
					}
				}
			}
		} catch (Exception e) {
			sLogger.debug("parseToAnnoType] " + e);
		}
		return type;
	}
	
	private static String getIconLayout(EpubXhtmlView view) {
		String iconLayout = null;
		// Fixed layout uses the applied placement, so pagination must have run first.
		if (view.mLayout == Rendition.Layout.PRE_PAGINATED) {
			// Icon layout codes: 0 for reflowable; 1, 2 and 3 for fixed layout centred, left and
			// right.
			switch (view.mAppliedPlacement) {
				case LEFT:
					iconLayout = "2";
					break;
				case RIGHT:
					iconLayout = "3";
					break;
				case CENTER:
				default:
					iconLayout = "1";
					break;
			}
		} else {
			iconLayout = "0";
		}
		
		return iconLayout;
	}
	
	///////////////////////////////////////////////////////
	// custom selection operation
	///////////////////////////////////////////////////////
	public interface CustomSelectionClient {
		void onSelectionStarted(EpubXhtmlView view);
		void onSelectionUpdated(EpubXhtmlView view, SelectionInfoImpl selInfo);
		void onSelectionFinished(EpubXhtmlView view);
	}
	
	/**
	 * A null client is ignored. Setting a client also resets the view to USE_DEFAULT_SELECTION.
	 */
	public void useCustomSelection(CustomSelectionClient client) {
		if (client != null) {
			mSelClient = client;
			mDefaultSelection = USE_DEFAULT_SELECTION;
		}
	}
	
	public void reqUpdateSelection(float x1, float y1, float x2, float y2) {
		// convert coordinate in Android system to coordinate in Webkit system since viewport is adjusted with the scale 
		mJsBaseInterface.reqUpdateSelection((int)(x1/mScale), (int)(y1/mScale), (int)(x2/mScale), (int)(y2/mScale));
	}
	
	public void notifySelectionSet() {
		// Asks the page for the current selection; the reply comes back through onSelectionInfo.
		mJsBaseInterface.reqGetSelectionInfo();
	}
	
	public void reqClearSelection() {
		mJsBaseInterface.reqClearSelection();
	}
	
	/**
	 * Turns detector callbacks into hit tests, tap dispatch, scroll tracking and custom selection
	 * starts.
	 */
	private class GestureHandler extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDown(MotionEvent me) {
			sLogger.debug("onDown");
			mIsScrolling = false;
			mLongClickPerformed = false;
			// Runs a synchronous hit test bounded by WAIT_SHORT, in page coordinates. A null
			// result leaves the pending flag set, so later downs skip testing until a callback or
			// page move clears it.
			if (mPageLoaded && !mIsHitResult) {
				mIsHitResult = true;
				mHitTestResult = null;
				mHitTestResult = mJsBaseInterface.hitTest(Math.round(me.getX()/mScale), Math.round(me.getY()/mScale), mScale, WAIT_SHORT);
				if (mHitTestResult != null) {
					// convert the hit position back to view coordinates
					mHitTestResult.x = Math.round(mHitTestResult.x * mScale);
					mHitTestResult.y = Math.round(mHitTestResult.y * mScale);
					mIsHitResult = false;
				}
			}
			return super.onDown(me);
		}
		
		@Override
		public boolean onSingleTapUp(MotionEvent me) {
			boolean consumed = false;
			
			sLogger.debug("onSingleTapUp");
			// A tap ends an active custom selection before the client sees the tap.
			if (isInSelection()) {
				mInSelection = false;
				if (!mDefaultSelection) {
					// in case selection is already started, end selection on touch event
					reqClearSelection();
				}
			}
			
			if (mClient != null && mClient.onSingleTap(EpubXhtmlView.this, mResItem, mHitTestResult)) {
				consumed = true;
			}
			// When the client consumes the tap, the event is marked cancelled.
			if (consumed) {
				me.setAction(MotionEvent.ACTION_CANCEL);
			}
			return super.onSingleTapUp(me);
		}
		
		@Override
		public boolean onSingleTapConfirmed(MotionEvent me) {
			sLogger.debug("onSingleTapConfirmed");
			return super.onSingleTapConfirmed(me);
		}
		
		@Override
		public void onShowPress(MotionEvent me) {
			sLogger.debug("onShowPress");
			super.onShowPress(me);
		}
		
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// Only records that a scroll is in progress; returning true marks it handled and does
			// not move the page.
			if (!mIsScrolling) {
				mIsScrolling = true;
			}
			return true;
		}
		
		/**
		 * Called by onTouchEvent on the up event that ends a scroll; the default-selection mode
		 * then refreshes the selection info.
		 */
		public void onScrollEnd(MotionEvent me) {
			mIsScrolling = false;
			if (isInSelection() && mDefaultSelection) {
				mJsBaseInterface.reqGetSelectionInfo();
			}
		}

		@Override
		public void onLongPress(MotionEvent me) {
			// A long press during a scroll is ignored. Otherwise custom selection starts only when
			// the client, which must be set, does not block it and a selection client exists.
			if (!mIsScrolling) {
				mLongClickPerformed = true;
				sLogger.debug("onLongPress");
				if (!mClient.shouldBlockLongpress() && !mDefaultSelection && mSelClient != null) {
					startCustomSelection(me);
				}
			}
		}
	}
	
	/**
	 * Sends the press point in page coordinates by dividing by the scale.
	 */
	private void startCustomSelection(MotionEvent me) {
		mJsBaseInterface.reqStartSelection((int)(me.getX()/mScale), (int)(me.getY()/mScale));
	}
	
	private void updateCustomSelection(final SelectionInfoImpl selInfo) {
		// The first update marks the selection active and tells the selection client at once. The
		// main client hears about it on the UI thread, and fresh selection info is requested;
		// every update is then posted to the selection client.
		if (!mInSelection) {
			mInSelection = true;
			mSelClient.onSelectionStarted(EpubXhtmlView.this);
			if (mClient != null) {
				post(new Runnable() {
					@Override
					public void run() {
						mClient.onSelectionStarted();
						mJsBaseInterface.reqGetSelectionInfo();
					}
				});
			}
		}
		post(new Runnable() {
			@Override
			public void run() {
				mSelClient.onSelectionUpdated(EpubXhtmlView.this, selInfo);
			}
		});
	}
	
	/**
	 * Returning null suppresses the WebView's default action mode, so its text-selection toolbar
	 * does not appear.
	 */
	@Override
	public ActionMode startActionMode(ActionMode.Callback callback) {
		// suppress the default action mode
		return null;
	}
	
	public void reqStartSentenceIterator( int[] pageIndexArray ) {
		// Starts sentence extraction in the page; sentences come back through onSentenceReady and
		// onNoMoreSentence.
		loadUrl("javascript:reqStartSentenceExtractor()");
	}
	
	public void reqNextSentence() {
		// Asks the page for the next sentence of a running extraction.
		loadUrl("javascript:reqNextSentence()");
	}
	
	public void reqStopSentenceIteration() {
		loadUrl("javascript:reqStopSentenceExtractor()");
	}
}
