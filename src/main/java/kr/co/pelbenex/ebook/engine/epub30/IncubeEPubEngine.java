/*
 * Opens an unpacked EPUB 3.0 book directory, builds a page table with one entry per linear spine
 * file, and drives two sets of WebViews through a JavaScript command bridge. A pool of background
 * WebViews loads each spine file off screen to count its pages (PageCalculationTask), to search
 * its text (TextSearchTask) and to render thumbnails. Their listeners report back through
 * updateFilePageInfo, updateTextSearchResult and capture. A ring of viewing WebViews is mapped to
 * files by file index modulo the ring size, and each ring slot's controller hands bridge callbacks
 * to a foreground or preparing state object, which updates mCurrentPage and pageFromFile. Events
 * for the host are queued as EngineEventCallbackRunnable objects on the handler created in the
 * constructor and delivered to a copy of the listener list. openEPub must succeed first, because
 * most methods read mPageList, mBookInfo and the controllers it sets up.
 */
package kr.co.pelbenex.ebook.engine.epub30;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.webkit.WebView;
import android.widget.FrameLayout;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import kr.co.pelbenex.ebook.engine.epub30.settings.ViewerSettings;
import kr.co.pelbenex.ebook.engine.epub30.specs.BookInfo;
import kr.co.pelbenex.ebook.engine.epub30.specs.NavInfo;
import kr.co.pelbenex.ebook.engine.epub30.specs.NavItem;
import kr.co.pelbenex.ebook.engine.epub30.specs.OCFProcessor;
import kr.co.pelbenex.ebook.engine.epub30.specs.OpfSpine;
import kr.co.pelbenex.ebook.engine.epub30.specs.ResourceInfo;
import kr.co.pelbenex.utils.IN3Log;
import org.json.JSONException;
import org.json.JSONObject;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import org.json.JSONArray;
import android.graphics.Point;
import android.view.View;
import java.util.Iterator;
import android.os.HandlerThread;
import android.os.Message;
import android.graphics.Bitmap;
import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;

class IncubeEPubEngine {
	
	private final static int JPG_QUALITY = 50;
	
	/**
	 * Both lists are kept by reference: the first becomes the ring of viewing WebViews and the
	 * second the pool for page counting, search and thumbnails. new Handler() binds to the Looper
	 * of the calling thread, so every WebView load posted later and every listener callback runs
	 * on that thread.
	 */
	public IncubeEPubEngine(ArrayList<IncubeWebView> aryLandWebView, ArrayList<IncubeWebView> aryBackWebView)
	{
		mViewingWebViews = aryLandWebView;
		mCalculatingWebViews = aryBackWebView;
		mViewerSettings = new ViewerSettings();
		mEventCallbackHandler = new Handler();
		mEngineEventListener = new ArrayList<IEPubEngineEventListener>();
	}
	
	/**
	 * Viewport values of one loaded file, owned by its controller. width and height stay
	 * VIEWPORT_UNDEFINED until setViewportMeta parses them, and VIEWPORT_DEVICE_SPEC stands for
	 * the "device-width" and "device-height" keywords. The scale fields are only ever reset to
	 * their defaults in this file.
	 */
	class ViewportMeta {
		
		public static final int 	VIEWPORT_UNDEFINED = -1;
		public static final int 	VIEWPORT_DEVICE_SPEC = -2;
		
		public int 		width;
		public int 		height;
		
		public float 		minScale;
		public float 		maxScale;
		public float 		initialScale;
		public boolean 	userScalable;
		
		public ViewportMeta() {
			width = VIEWPORT_UNDEFINED;
			height = VIEWPORT_UNDEFINED;
			minScale = 0.0f;
			maxScale = 0.0f;
			initialScale = 0.0f;
			userScalable = false;
		}
	}
	
	/**
	 * A deferred jump that a controller keeps until its file has finished initialising; the state
	 * classes then apply it with doPendingPageMovement. The create* factories fill only the fields
	 * that belong to the chosen mode, and the other fields keep their Java defaults.
	 */
	class PageMovePending {
		public static final int MOVE_PAGE_BY_PAGE_NUMBER = 0;
		public static final int MOVE_PAGE_BY_OBJECT_ID = 1;
		public static final int MOVE_PAGE_BY_SEARCH_RESULT = 2;
		public static final int MOVE_PAGE_BY_PROPORTION = 3;
		
		int mPendingMode;		// one of these: MOVE_PAGE_BY_*
		int mPageNumber;			// MOVE_PAGE_BY_PAGE_NUMBER
		String mObjectId;			// MOVE_PAGE_BY_OBJECT_ID
		String mSearchKeyword;	// MOVE_PAGE_BY_SEARCH_RESULT
		int mSearchSequence;		// MOVE_PAGE_BY_SEARCH_RESULT
		float mProportion;	// MOVE_PAGE_BY_PROPORTION
		
		public PageMovePending(int mode) {
			mPendingMode = mode;
		}
	}

	/**
	 * doInBackground runs on a worker thread and blocks in getFreeBackgroundWebView until a pool
	 * WebView is free, so URLs are handed out only as fast as the pool releases views. Each setup
	 * and loadUrl is posted to mEventCallbackHandler so that it runs on the handler's thread. The
	 * task ends once every URL has been handed out, not once counting is finished;
	 * updateFilePageInfo detects the real end of counting.
	 */
	class PageCalculationTask extends AsyncTask<String [], Integer, Integer>
	{
		@Override
		protected Integer doInBackground(String[] ...params)
		{
			String [] urlList = params[0];
			final int nCount = urlList.length;

			for ( int i = 0; i < nCount; i++ ) {

				// Get Free Background WebView
				final WebView webView = getFreeBackgroundWebView(true);
				final String url = urlList[i];
				IN3Log.e("Engine", "PAGING:PageCalcTask " + url);
				mEventCallbackHandler.post(new Runnable() {
					@Override
					public void run() {
						setupPageCalculatingWebView(webView);
						webView.loadUrl(url);
					}
				});
			}

			IN3Log.e("Engine", "PAGING:PageCalcTask COMPLETE");

			return null;
		}

		@Override
		protected void onPreExecute()
		{
			// onPreExecute runs on the thread that called execute, before doInBackground, so
			// ON_PRE_PAGE_CALCULATION is queued before any file is handed to a background WebView.
			callbackOnPrePageCalculation();
		}

		@Override
		protected void onPostExecute(Integer result)
		{
		}

		@Override
		protected void onProgressUpdate(Integer... values)
		{
			super.onProgressUpdate(values);
		}
	}
	
	enum eTargetOS
	{
		Android,
		iOS,
		MSWindows,
		MSWindowsPhone
	};
	/** Defines the layout modes of the engine **/
	enum eLayoutMode {
		Port, // port orientation - show a single page
		LandSingle, // landscape orientation - show a single landscape page
		/**
		 * LandDouble is the only mode for which getDisplayingPagesCount returns 2. A reflowable
		 * book then gets two columns in one WebView, while a pre-paginated book shows two adjacent
		 * files, an even file on the left and the next odd file on the right.
		 */
		LandDouble, // landscape orientation - show two portrait pages side by
					// side
	}
	
	private static final String TAG = "Engine";
	protected Context mUIContext = null;                        // (공통)

    /**
     * Set to true only at the very end of a successful openEPub. The font and layout setters
     * recalculate pagination only while it is true, so settings made before opening are applied at
     * the first page initialisation.
     */
    protected boolean mIsEpubSet;						    // 공통
	/**
	 * Selects the reflowable or pre-paginated state classes, and decides whether LandDouble pairs
	 * files (pre-paginated) or splits columns (reflowable).
	 */
	protected boolean mIsReflowable;
	protected OCFProcessor mOCFProcessor;
	
	protected eTargetOS mTargetOS = eTargetOS.Android;
	/**
	 * Set and cleared inside the callback runnable when a full-screen video is shown or hidden, so
	 * it changes only when that runnable is delivered.
	 */
	protected boolean mInFullscreenMode = false;
	protected FrameLayout mFullscreenVideoLayout;		//html5 full screen video가 위치할 view.

	protected File mEBookDir;

    // 공통 -------------------------------------------------
	protected BookInfo mBookInfo;
	protected ResourceInfo							mResourceInfo;
	protected NavInfo								mNavInfo;
	/**
	 * openEPub sets this to true, so non-linear spine items are left out. The thumbnail list reads
	 * the spine with the same flag, which keeps its indices aligned with mPageList.
	 */
	protected boolean								mExcludeNonLinear;
	
	protected ViewerSettings mViewerSettings;
	
	/**
	 * Records that the reader was on an odd (right-hand) file when a pre-paginated book entered
	 * LandDouble. On leaving LandDouble the engine then returns to that odd file instead of the
	 * even left one. Every page move clears it.
	 */
	private boolean mBackToRight;

	
    // Holds the file info and related information
    protected ArrayList<FilePageT> mPageList;                   // 현재 파일(스파인) index
    /**
     * The ring of displayed WebViews. File i is always shown in slot i % size, and the controller
     * list uses the same slot numbering.
     */
    protected ArrayList<IncubeWebView> mViewingWebViews;
	protected ArrayList<IncubeWebView> mCalculatingWebViews;
	/**
	 * true marks a busy pool WebView. The list object is also the monitor for wait and notify
	 * between getFreeBackgroundWebView and freeBackgroundWebView.
	 */
	protected ArrayList<Boolean> mCalculatingWebViewFlags;
	/**
	 * Index of one free pool WebView, or -1 when every pool WebView is busy. It is read and
	 * written only while holding the lock on mCalculatingWebViewFlags.
	 */
	protected int mFreeCalculatingWebViewIndex = -1;
    
    // Holds the current page number
    protected int mCurrentPage = 1;                         // 현재페이지          ( in )
    /**
     * Stays 0 until every file has been counted; updateFilePageInfo then sets it to the sum of all
     * page counts.
     */
    protected int mTotalPageCount = 0;
    
    // Holds current file index
    protected int mCurrentFileIndex = -1;	            // ( all ) 파일(스파인) 별 페이지 수
	/**
	 * Makes ON_POST_PAGE_CALCULATION fire once per counting run. reCalcLayout and initEngineState
	 * reset it so that the next completed run reports again.
	 */
	protected boolean mCompPageCalc = false;
    
    // holds the current page width
    protected int mPageWidth = 0;
	protected IncubeWebViewInterface mForegroundWebViewInterface = null;

	/** Engine Event callback **/
	protected ArrayList<IEPubEngineEventListener> mEngineEventListener;
	/**
	 * Besides queuing runnables, this object is the monitor used by every callback* method while
	 * it builds and posts its runnable.
	 */
	private Handler									mEventCallbackHandler;
    // 1 skips setting the viewport meta
    protected int mDisplayOption = DISPLAY_OPTION_VALUE_NONE;
	
	/**
	 * Static, so it counts across all engine instances. It is formatted to five digits and sent
	 * with each selection update, for example 7 becomes "00007".
	 */
	private static int _debug_seq = 0;
	
	private final static float SAMPLING_SIZE = 5f;  //스크린에 표시된 spine index

    /**
     * Source of stored annotations and bookmarks. While it is null no markers are pushed to any
     * WebView, and background WebViews are released as soon as their page count arrives.
     */
    protected IEPubAnnotationProvider mAnnotationProvider;                      // 전체페이지
    protected eLayoutMode mLayoutMode;                      // 지정할 디스플레이 옵션
    /**
     * Created lazily by getSettings and kept across books, so font, colour and gap choices survive
     * a new openEPub.
     */
    protected EngineSettings mEngineSettings;
	
	void close()
	{
	}
	
	/**
	 * 
	 * @param bookInfo parsed book info
	 * @return whether this engine can open the book; only a book whose package
	 * version is "3.0" is supported
	 */
	private boolean checkSupportingBook(BookInfo bookInfo)
	{
		// Only a package version of exactly "3.0" is accepted. Any other version, including a
		// missing one, is rejected.
		if(!"3.0".equals(bookInfo.getPackage().getVersion())) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * Resets navigation and calculation flags before a new book is opened. openEPub then overrides
	 * mCurrentFileIndex with the saved file and reapplies page 1.
	 */
	private void initEngineState() {
		mCurrentFileIndex = 0;
		mCurrentPage = 1;
		mCompPageCalc = false;
		mInFullscreenMode = false;
		mBackToRight = false;
	}
	
	/**
	 * The layout mode, reflow flag, video layout and display option are assigned before
	 * validation, so a failed open still changes them. The book data, page list and controllers
	 * keep their previous values until every check has passed. lastFileInChapter is a file index,
	 * and lastPageInFile is a fraction of that file, of the kind callbackPageInfoUpdated reports.
	 */
	void openEPub(String bookDir,
					boolean bIsReflowable,
					eLayoutMode mode,
					FrameLayout fullscreenVideoLayout,
					int lastFileInChapter,
					float lastPageInFile)
	{
		mIsEpubSet = false;
		
		mIsReflowable = bIsReflowable;
		mFullscreenVideoLayout = fullscreenVideoLayout;
		mLayoutMode = mode;
		File eBookDir = new File(bookDir);
		mDisplayOption = OCFProcessor.getDisplayOptionFromDir(eBookDir);
		
		// retrieve basic information from the ebook path
		BookInfo bookInfo;
		// Only a wrong package version is reported to listeners, through ON_UNSUPPORTING_BOOKTYPE
		// with description 1. The other failures below are only logged and return silently.
		if((bookInfo = OCFProcessor.getBookInfoFromDir(eBookDir)) == null) {
			IN3Log.e(TAG, "fail to retrieve BookInfo.");
			return;
		} else if(!checkSupportingBook(bookInfo)) {
			callbackUnsupportingBookType(1);
			IN3Log.e(TAG, "Unsupporting book type.");
			return;
		}
		ResourceInfo resourceInfo = OCFProcessor.getResourceInfoFromDir(eBookDir);
		if(resourceInfo == null) {
			IN3Log.e(TAG, "fail to retrieve ResourceInfo.");
			return;
		}
		
		OpfSpine spine = resourceInfo.getSpine();
		if(spine == null) {
			IN3Log.e(TAG, "fail to retrieve OpfSpine.");
			return;
		}
		
		mExcludeNonLinear = true;
		List<String> filenames = spine.getItemHrefs(mExcludeNonLinear);
		
		if(filenames == null || filenames.size() == 0){
			IN3Log.e(TAG, "fail to get items.");
			return;
		} else {
			IN3Log.d(TAG, "the num of spine : " + filenames.size());
		}
		
		initEngineState();

		mEBookDir = eBookDir;
		mBookInfo = bookInfo;
		mResourceInfo = resourceInfo;
		mNavInfo = null;
		
		// filename을 하나씩 검사하여 페이지 카운트를 위한 기반을 만든다.
		String addr = "file://" + bookDir + "/" + resourceInfo.getPackagePath();
		IN3Log.d(TAG, "base path : " + addr);
		mPageList = new ArrayList<FilePageT>();
		for(String filename : filenames)
		{
			FilePageT newElement = new FilePageT();
			newElement.strFilePath = addr + filename;
			// -1 in both fields marks the file as not yet counted and not yet placed.
			// updateFilePageInfo fills them in spine order.
			newElement.nPageCounts = -1;
			newElement.nStartPage = -1;
			newElement.strSearchKeyword = null;
			newElement.arySearchResult = null;
			mPageList.add(newElement);
			IN3Log.i(TAG, "add FilePageT : " + newElement.strFilePath);
		}
		
		// The pool must be reset before the task starts, because getFreeBackgroundWebView locks on
		// the flags list that is created here and begins from free index 0.
		initBackgroundWebView(mCalculatingWebViews);
		
			// Counting starts before the viewing WebViews are set up, so the visible files load
			// while the background pool counts every file.
			PageCalculationTask pageCalcTask = new PageCalculationTask();
			String[] urls = new String[mPageList.size()];
			for (int i = 0; i < mPageList.size(); i++) {
				urls[i] = mPageList.get(i).strFilePath;
			}
			// Passing one String[] to the varargs execute wraps it as params[0], so doInBackground
			// sees the whole list. reCalcLayout wraps it explicitly, with the same effect.
			pageCalcTask.execute(urls);
		
		// One controller per viewing WebView, in the same slot order. Each starts empty (fileIndex
		// -1), which makes the first setupViewingWebViews load every slot.
		mViewingWebViewControllers = new ArrayList<ViewingWebViewController>(mViewingWebViews.size());
		
		for (int i = 0; i < mViewingWebViews.size(); i++)
			mViewingWebViewControllers.add(new ViewingWebViewController(mViewingWebViews.get(i)));

		// Math.max turns a negative saved file index, for example -1, into the first file.
		mCurrentFileIndex = Math.max(lastFileInChapter, 0);
		mCurrentPage = 1;
		PageMovePending movPending = null;
		// A fraction of the saved file. Once that file has its page count, doPendingPageMovement
		// turns it into a page: 0.5 of a 12-page file gives page 6. A value of 0 or less leaves
		// the file at page 1.
		if(lastPageInFile > 0)
			movPending = createPageMovePendingByProportion(lastPageInFile);
		// reloadAnyWay is true because the controllers were just rebuilt and none of them holds a
		// file yet.
		setupViewingWebViews(mCurrentFileIndex, movPending, true); // force reload
		
		mIsEpubSet = true;
	}
	
	/**
	 * Sends the current settings as IN3_CMD_PAGE_INIT. The page replies with
	 * IN3_CMD_COMPLETE_FILE_INIT, which ViewingWebViewState hands to onPageInitiated with the page
	 * count.
	 */
	private void initiatePage(WebView webView) {
		EngineSettings settings = getSettings();
		
		JSONObject jsonObj = settings.toJSONObject(mLayoutMode);
		String param = jsonObj.toString();
		
		IN3Log.e("Engine", "Engine.CallJS cmdCode:IN3_CMD_PAGE_INIT, param:" + param);
		IncubeWebViewInterface.IN3_CallJavascriptCommand("IN3_CMD_PAGE_INIT", param, webView);
	}
	
	/**
	 * 
	 * @param jsonParam
	 * @param fileIndex the index of a file that contains viewport meta info. to
	 * get appropriate a ViewingWebViewController from the file index. the index
	 * type is not page index
	 */
	private void setViewportMeta(JSONObject jsonParam, int fileIndex) throws JSONException {
		// When the page reports no viewport meta, the controller's values stay as they are. A
		// missing WIDTH or HEIGHT key throws JSONException to the caller, which logs it.
		if (!jsonParam.getBoolean("HAS_VIEWPORT_META")) return;
		
		String strWidth = jsonParam.getString("WIDTH");
		String strHeight = jsonParam.getString("HEIGHT");
		// NumberFormatException is caught after width may already be set: "320" and "auto" store
		// width 320 and leave the height unchanged.
		try {
			ViewportMeta viewportMeta = getControllerByFileIndex(fileIndex).viewportMeta;
			viewportMeta.width = strWidth.equals("device-width")? ViewportMeta.VIEWPORT_DEVICE_SPEC: Integer.parseInt(strWidth);
			viewportMeta.height = strHeight.equals("device-height")? ViewportMeta.VIEWPORT_DEVICE_SPEC: Integer.parseInt(strHeight);
		} catch (NumberFormatException e) {
			IN3Log.e("Engine", "setViewportMeta:" + "can't parse viewport values into integer:" + strWidth + "," + strHeight + ":fileIndex=" + fileIndex);
		}
	}
	
	/**
	 * Page numbers in the pending movement are pages within the file, not book-wide pages. Each
	 * mode maps to a different bridge command, and the search mode sends keyword, sequence and
	 * file page together as JSON.
	 */
	private void doPendingPageMovement(WebView webView, PageMovePending pendingPageMovement) {
		String param;
		
		IN3Log.e("Engine", "Engine.CallJS cmdCode:IN3_CMD_ACTION_PAGE_MOVE, param:" + pendingPageMovement.toString());
		
		switch (pendingPageMovement.mPendingMode) {
			case PageMovePending.MOVE_PAGE_BY_PAGE_NUMBER:
				IncubeWebViewInterface.IN3_CallJavascriptCommand("IN3_CMD_ACTION_PAGE_MOVE", Integer.toString(pendingPageMovement.mPageNumber), webView);
				break;
			case PageMovePending.MOVE_PAGE_BY_OBJECT_ID:
				IncubeWebViewInterface.IN3_CallJavascriptCommand("IN3_CMD_ACTION_MOVE_TO_OBJECT_ID", pendingPageMovement.mObjectId, webView);
				break;
			case PageMovePending.MOVE_PAGE_BY_SEARCH_RESULT:
				JSONObject jsonObj = new JSONObject();
				try {
					jsonObj.put("KEYWORD", pendingPageMovement.mSearchKeyword);
					jsonObj.put("SEQUENCE", pendingPageMovement.mSearchSequence);
					jsonObj.put("PAGE", pendingPageMovement.mPageNumber);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				param = jsonObj.toString();
				IncubeWebViewInterface.IN3_CallJavascriptCommand("IN3_CMD_ACTION_MOVE_TO_SEARCH_RESULT", param, webView);
				break;
			case PageMovePending.MOVE_PAGE_BY_PROPORTION:
				// The proportion is applied only once the file's page count is known (not -1 or
				// 0). With 12 pages, 0.5 rounds to page 6, while 0.04 rounds to 0. Results of 1 or
				// less send nothing, because a freshly loaded file already shows page 1.
				int pageCount = mPageList.get(mCurrentFileIndex).nPageCounts;
				if (pageCount > 0) {
					int pageNumber = Math.round(pageCount*pendingPageMovement.mProportion);
					if(pageNumber > 1 ) {
						IncubeWebViewInterface.IN3_CallJavascriptCommand("IN3_CMD_ACTION_PAGE_MOVE", Integer.toString(pageNumber), webView);
					}
				}
				break;
			default:
				break;
		}
	}
	
	/**
	 * The two state objects are created on first use and shared by every controller. They are
	 * never cleared, so the subclass chosen depends on mIsReflowable at the first call.
	 */
	private synchronized ViewingWebViewState getForegroundState() {
		if (mForegroundState == null) {
			mForegroundState = mIsReflowable? new ForegroundStateForReflowable("Fore-Ref"): new ForegroundStateForPrePaginated("Fore-Fxd");
		}
		return mForegroundState;
	}
	
	private synchronized ViewingWebViewState getPreparingState() {
		if (mPreparingState == null) {
			mPreparingState = mIsReflowable? new PreparingStateForReflowable("Pre-Ref"): new PreparingStateForPrePaginated("Pre-Fxd");
		}
		return mPreparingState;
	}
	private ViewingWebViewState mPreparingState;
	private ViewingWebViewState mForegroundState;
	
	/**
	 * A new interface and a new listener for each load, so the listener's wait flags start false
	 * for every file that passes through this pool WebView.
	 */
	protected void setupPageCalculatingWebView(WebView webView) {
		if(webView != null) {
			IncubeWebViewInterface webViewInterface = new IncubeWebViewInterface(mBookInfo.isFixedLayout());
			PageCalculatingWebViewInterfaceListener foreWebViewInterfaceListener = new PageCalculatingWebViewInterfaceListener();
			webViewInterface.setIIncubeWebViewInterfaceListener(foreWebViewInterfaceListener);
			webViewInterface.setWebView(webView);
			setupWebViewDefaultSettings(webView);
			webView.addJavascriptInterface(webViewInterface, "IN3JSBridge");
		}
	}
	
	/**
	 * Marks every pool WebView free and points the free index at slot 0. Replacing the flags list
	 * also replaces the monitor used for waiting.
	 */
	protected void initBackgroundWebView(ArrayList<IncubeWebView> calculatingWebViews) {
		mCalculatingWebViews = calculatingWebViews;
		mCalculatingWebViewFlags = new ArrayList<Boolean>(mCalculatingWebViews.size());
		for (int c = 0; c < mCalculatingWebViews.size(); c++) 
			mCalculatingWebViewFlags.add(false);
		mFreeCalculatingWebViewIndex = 0;
	}
	
	/**
	 * Callers that pass true, namely the AsyncTask workers and the thumbnail HandlerThread, may
	 * block here until freeBackgroundWebView notifies. With false, or when the wait is
	 * interrupted, null is returned if no view is free. The view returned is marked busy before
	 * the lock is released.
	 */
	protected WebView getFreeBackgroundWebView(boolean bWaitUntilGetSomething) {
		WebView result = null;
		
		IN3Log.i("Engine", "PAGING:Engine:getFreeBackgroundWebView");
		
		synchronized (mCalculatingWebViewFlags) {
			// A while loop rather than an if, because a wakeup does not guarantee that the slot is
			// still free: another waiter may have taken it first.
			while (bWaitUntilGetSomething && mFreeCalculatingWebViewIndex == -1) {
				try {
					mCalculatingWebViewFlags.wait();
				} catch (InterruptedException e) {
					IN3Log.e("Engine", "PAGING:Engine:getFreeBackgroundWebView", e);
					return result;
				}
			}
			
			if (mFreeCalculatingWebViewIndex != -1) {
				result = mCalculatingWebViews.get(mFreeCalculatingWebViewIndex);
				mCalculatingWebViewFlags.set(mFreeCalculatingWebViewIndex, true);
				
				// point the free index at the next unused web view, or -1 if none is left
				for (int i = 0; i < mCalculatingWebViewFlags.size(); i++) {
					if (!mCalculatingWebViewFlags.get(i)) {
						mFreeCalculatingWebViewIndex = i;
						break;
					}
					mFreeCalculatingWebViewIndex = -1;
				}
			} else {
				IN3Log.e("Engine", "PAGING:Engine:getFreeBackgroundWebView mFreeCalculatingWebViewIndex:" + mFreeCalculatingWebViewIndex);
			}
		}
		
		return result;
	}
	
	/**
	 * Clears the busy flag of the matching pool WebView. The free index is updated only when it
	 * was -1, so an existing free slot keeps its place. notify wakes one waiter, which matches the
	 * one slot released. An unknown view changes no flag but still notifies.
	 */
	protected void freeBackgroundWebView(WebView webView) {
		IN3Log.i("Engine", "PAGING:Engine:freeBackgroundWebView");
		synchronized (mCalculatingWebViewFlags) {
			int nWebViewIndex = -1;
			
			for (int i = 0; i < mCalculatingWebViews.size(); i++) {
				if (mCalculatingWebViews.get(i).equals(webView)) {
					nWebViewIndex = i;
					mCalculatingWebViewFlags.set(nWebViewIndex, false);
					break;
				}
			}
			
			if (mFreeCalculatingWebViewIndex == -1 && nWebViewIndex != -1) {
				mFreeCalculatingWebViewIndex = nWebViewIndex;
			}
			
			mCalculatingWebViewFlags.notify();
		}
	}
	
	/**
	 * Synchronized on the engine, because counts arrive from several background WebViews. The
	 * method records one file's count (0 becomes 1), then walks the list from the start and stops
	 * at the first uncounted file. Start pages are therefore assigned strictly in spine order even
	 * when counts arrive out of order. Example: file 1 reports 8 pages first, so the walk stops at
	 * file 0. When file 0 later reports 5 pages, file 0 starts at page 1 and file 1 at page 6, for
	 * a total of 13.
	 */
	protected synchronized void updateFilePageInfo(String strUrl, int nPageCount) {
		
		int i = 0;
		for (i = 0; i < mPageList.size(); i++) {
			FilePageT filePageT = mPageList.get(i);
			if (filePageT.strFilePath.equals(strUrl)) {
				filePageT.nPageCounts = (nPageCount == 0)? 1: nPageCount;
				IN3Log.d("Engine", "  updateFilePageInfo: " + i +" ==> "+ filePageT.strFilePath +":"+filePageT.nPageCounts);
				break;
			}
		}
		
		i = 0;
		int nTotalPageCount = 0, nStartPageNumber = 1;
		FilePageT filePageT;
		
		boolean bPageCountingCompleted = false;
		
		NavInfo navInfo = getNavInfo();
		// Removing this prefix from the file URL gives the package-relative href, which is the key
		// findNaviItems compares against. File.separator is "/" on Android, so the prefix matches
		// the one openEPub built.
		String addr = "file://" + mEBookDir.getAbsolutePath() + File.separator + mBookInfo.getPackagePath();
		List<NavItem> navList;
		
		
		while (i < mPageList.size()) {
			filePageT = mPageList.get(i);
			if (filePageT.nPageCounts == -1) break;
			
			// Only files without a start page are placed, so each file's start page, nav page
			// numbers and marker pages are converted once per counting run.
			if (filePageT.nStartPage == -1) {
				filePageT.nStartPage = nStartPageNumber;				//시작페이지 설정
				
				// 시작 페이지 번호 지정
				String strSpineId = filePageT.strFilePath;
				
				if(strSpineId.startsWith(addr))
					strSpineId = strSpineId.substring(addr.length());
				
				navList = navInfo.findNaviItems(strSpineId);
				for(int k=0; k<navList.size();k++)
				{
					// every nav item of this file gets the file's start page
					navList.get(k).setPageNo(Integer.toString(filePageT.nStartPage));
				}
				
				int idx;
				if(filePageT.aryAnnotationResult != null)
				{
					for(idx=0;idx<filePageT.aryAnnotationResult.size();idx++)
					{
						// Marker pages arrive relative to their file. Adding the start page minus
						// 1 makes them book-wide: with a start page of 6, file page 2 becomes page
						// 7.
						filePageT.aryAnnotationResult.get(idx).setPageNum(filePageT.aryAnnotationResult.get(idx).getPageNum() + filePageT.nStartPage - 1);
					}
					
					callbackAnnotationListUpdate(filePageT.strFilePath);
				}
				
				if(filePageT.aryBookmarkResult != null)
				{
					for(idx=0;idx<filePageT.aryBookmarkResult.size();idx++)
					{
						filePageT.aryBookmarkResult.get(idx).setPageNum(filePageT.aryBookmarkResult.get(idx).getPageNum() + filePageT.nStartPage - 1);
					}
					
					IN3Log.e("ANNO", "callbackBookmarkListUpdate2:" + filePageT.strFilePath);
					callbackBookmarkListUpdate(filePageT.strFilePath);
				}
			}
			
			// After files of 5 and 8 pages, nStartPageNumber is 14 and the total is 13.
			nStartPageNumber += filePageT.nPageCounts;
			nTotalPageCount = nStartPageNumber - 1;
			
			// Completion is reached only when the walk gets through the last entry without meeting
			// an uncounted file.
			if (i + 1 == mPageList.size()) bPageCountingCompleted = true;
			i++;
		}
		
		// Fires once per run. mCurrentPage jumps to the first page of the current file, and a
		// later page-move callback from the foreground state refines it.
		if (bPageCountingCompleted && !mCompPageCalc) {
			
			mTotalPageCount = nTotalPageCount;
			mCompPageCalc = true;
			
			if (mCurrentFileIndex != -1) {
				mCurrentPage = mPageList.get(mCurrentFileIndex).nStartPage;
			}
			
			callbackOnPostPageCalculation(mCurrentPage, mTotalPageCount, mCurrentFileIndex);
		}
	}       // 공통 : 현재 보여지고있는 웹뷰
    /**
     * One controller per viewing WebView, in the same order. getControllerByFileIndex picks slot
     * fileIndex % size.
     */
    private ArrayList<ViewingWebViewController> mViewingWebViewControllers;


	/**
	 * 주석 마커들의 페이지 번호를 갱신한다.
	 * 파일의 시작 페이지가 계산되어 있으면 전체 페이지 기준으로 바꾸고 콜백한다.
	 */
	protected synchronized void updateAnnotationList(String strUrl, JSONArray anntationResult) {
		IN3Log.d("Engine", "updateAnnotationList: " + strUrl + ":" + anntationResult.length());
		FilePageT filePage = getFilePageInfo(strUrl);
		// Only files whose markers were pushed by initBackgroundAnnotations have a list here. For
		// any other file the reply is ignored.
		if(filePage.aryAnnotationResult == null) {
			return;
		}

		// When the start page is known, each page becomes book-wide right away and listeners are
		// told. Otherwise the file pages are stored, and updateFilePageInfo converts them and
		// fires the callback once the start page is assigned. Example: start 10 and file page 3
		// give page 12. Unknown marker ids are skipped, and malformed entries are dropped by the
		// broad catch.
		if(filePage.nStartPage != -1) {
			for(int r=0; r<anntationResult.length(); r++) {
				try {
					JSONObject jsonResult = anntationResult.getJSONObject(r);
					String strMarkerId = jsonResult.getString("MARKER_ID");
					int nPageNum = jsonResult.getInt("PAGE");
					nPageNum += filePage.nStartPage - 1;
					for(int i=0; i<filePage.aryAnnotationResult.size(); i++) {
						IAnnotationMarker marker = filePage.aryAnnotationResult.get(i);
						if(marker.getMarkerId().equals(strMarkerId)) {
							marker.setPageNum(nPageNum);
							break;
						}
					}
				}
				catch (Exception e) {
				}
			}
			callbackAnnotationListUpdate(strUrl);
			return;
		}

		for(int r=0; r<anntationResult.length(); r++) {
			try {
				JSONObject jsonResult = anntationResult.getJSONObject(r);
				String strMarkerId = jsonResult.getString("MARKER_ID");
				int nPageNum = jsonResult.getInt("PAGE");
				for(int i=0; i<filePage.aryAnnotationResult.size(); i++) {
					IAnnotationMarker marker = filePage.aryAnnotationResult.get(i);
					if(marker.getMarkerId().equals(strMarkerId)) {
						marker.setPageNum(nPageNum);
						break;
					}
				}
			}
			catch (Exception e) {
			}
		}
	}

	/**
	 * 북마크 마커들의 페이지 번호를 갱신한다.
	 * 파일의 시작 페이지가 계산되어 있으면 전체 페이지 기준으로 바꾸고 콜백한다.
	 */
	protected synchronized void updateBookmarkList(String strUrl, JSONArray bookmarkResult) {
		IN3Log.d("Engine", "updateBookmarkList: " + strUrl + ":" + bookmarkResult.length());
		FilePageT filePage = getFilePageInfo(strUrl);
		if(filePage.aryBookmarkResult == null) {
			return;
		}

		// Unlike the annotation path, raw file pages are written first and the offset is added in
		// a second loop.
		for(int r=0; r<bookmarkResult.length(); r++) {
			try {
				JSONObject jsonResult = bookmarkResult.getJSONObject(r);
				String strMarkerId = jsonResult.getString("MARKER_ID");
				int nPageNum = jsonResult.getInt("PAGE");
				for(int i=0; i<filePage.aryBookmarkResult.size(); i++) {
					IBookmarkMarker marker = filePage.aryBookmarkResult.get(i);
					if(marker.getMarkerId().equals(strMarkerId)) {
						marker.setPageNum(nPageNum);
						break;
					}
				}
			}
			catch (Exception e) {
			}
		}

		// The offset loop covers every marker in the list, including markers the reply did not
		// mention.
		if(filePage.nStartPage != -1) {
			for(int i=0; i<filePage.aryBookmarkResult.size(); i++) {
				IBookmarkMarker marker = filePage.aryBookmarkResult.get(i);
				int pageNum = marker.getPageNum() + filePage.nStartPage - 1;
				marker.setPageNum(pageNum);
			}
			IN3Log.e("ANNO", "callbackBookmarkListUpdate1:" + strUrl);
			callbackBookmarkListUpdate(strUrl);
		}
	}


	/**
	 * Stores the new mode before recalculating, so the settings JSON sent below already carries
	 * the new column count.
	 */
	public void reCalcLayout(eLayoutMode layoutMode)
	{
		mLayoutMode = layoutMode;
		reCalcLayout();
	}

	/**
	 * Wipes every page count and start page, restarts background counting, sends the new settings
	 * to the loaded pages and reloads the ring, keeping the reader at the same relative position
	 * within the current file.
	 */
	void reCalcLayout()
	{
		mCompPageCalc = false;

		FilePageT currFile = mPageList.get(mCurrentFileIndex);

		// The reading position is kept as a fraction of the current file: start 11, current page
		// 13 and 10 pages give (13 - 11 + 1) / 10 = 0.3. After reloading, 0.3 of the new count,
		// for example 20 pages, gives page 6.
		float proportion = (float)(mCurrentPage - currFile.nStartPage + 1) / (float)currFile.nPageCounts;
		
		for(int p=0; p<mPageList.size(); p++) {
			FilePageT filePage = mPageList.get(p);
			filePage.nPageCounts = -1;
			filePage.nStartPage = -1;

			// 마커(주석, 북마크)도 다시 쿼리하도록 초기화.
			filePage.aryAnnotationResult = null;
			// Clearing the marker lists means both the background listener and
			// initAnnotations/initBookmarks fetch the markers from the provider again, instead of
			// keeping page numbers from the old layout.
			filePage.aryBookmarkResult = null;
		}

		PageCalculationTask pageCalcTask = new PageCalculationTask();

        String[] urls = new String[mPageList.size()];

        for(int p=0; p<mPageList.size(); p++) {
			urls[p] = mPageList.get(p).strFilePath;
		}

        pageCalcTask.execute(new String[][] { urls });


        EngineSettings settings = getSettings();
        JSONObject jsonObj = settings.toJSONObject(mLayoutMode);


        PageMovePending pendingMovement = createPageMovePendingByProportion(proportion);
        // Rebuilding the controllers empties every slot (fileIndex -1), so the
        // setupViewingWebViews call below reloads every file.
        mViewingWebViewControllers.clear();
        for(int i=0; i<mViewingWebViews.size(); i++) {

            mViewingWebViewControllers.add(new ViewingWebViewController(mViewingWebViews.get(i)));

            IncubeWebViewInterface.IN3_CallJavascriptCommand( "IN3_CMD_PAGE_INIT", jsonObj.toString(), (WebView)(mViewingWebViews.get(i)));

		}

        setupViewingWebViews(mCurrentFileIndex, pendingMovement, true);

	}
	
	/**
	 * 전달받은 파일 인덱스의 뷰잉 웹뷰를 리턴
	 * 
	 * @param fileIndex 파일 인덱스
	 * @return 뷰잉 웹뷰 (파일 인덱스가 -1이면 null)
	 */
    protected WebView getWebViewByFileIndex(int fileIndex) {
        // The returned view is the slot for that file, for example file 7 in a ring of 5 uses slot
        // 2, whether or not the slot currently holds file 7. The engine is attached to the view on
        // first access.
        if(fileIndex == -1) {
            return null;
        }
        int nWebViewIndex = fileIndex % mViewingWebViews.size();
        WebView webview = mViewingWebViews.get(nWebViewIndex);

        if (webview instanceof IncubeWebView){
            if (((IncubeWebView)webview).hasEngine() == false)
                ((IncubeWebView)webview).setEPubEngine(this);
        }

        return webview;
    }
	
	/**
	 * 현재 보여지고 있는 파일의 이후, 이전 파일들도 모두 로딩된 상태로 만들어 놓기.
	 */
	protected void setupViewingWebViews(int nBeginFileIndex)	{
		// No pending movement and no forced reload: slots that already hold the right file are
		// reused and only scrolled.
		setupViewingWebViews(nBeginFileIndex, null, false);
	}
	
	/**
	 * Fills the ring so that the chosen file is in the foreground, the following files are
	 * preloaded at their first page and the preceding files at their last page. Slots that already
	 * hold the right file are only scrolled unless reloadAnyWay is set.
	 */
	private void setupViewingWebViews(int aFileIndex, PageMovePending pendingPageMovement, boolean reloadAnyWay)	{
		int nBeginFileIndex = aFileIndex;
		
		/**
		 * 책이 pre-paginated이고, two projection 모드일 때, 2장씩 보여주기 위해서
		 * 현재 보여줄 파일을 홀수 번호로 변경해 준다. 스파인 번호가 0에서부터 시작하므로 1개 빼준다.
		 */
		if(mIsReflowable==false && mLayoutMode == eLayoutMode.LandDouble) {
			// Pairs are (0,1), (2,3) and so on, so an odd index is rounded down to the left page:
			// 5 becomes 4.
			nBeginFileIndex = nBeginFileIndex - (nBeginFileIndex % 2);
		}
		
		mCurrentFileIndex = nBeginFileIndex;

		// Every slot is set to the preparing state first, and then only the chosen slot is made
		// foreground. In LandDouble pre-paginated mode its right-hand partner is made foreground
		// as well.
		for (ViewingWebViewController viewingWebViewController : mViewingWebViewControllers) {
			viewingWebViewController.setState(false);
		}
			
		ViewingWebViewController viewingWebViewController  = getControllerByFileIndex(nBeginFileIndex);
		viewingWebViewController.setState(true);
		// The slot already holds this file, so no load is needed. Either the pending movement is
		// applied, or the page counters are refreshed directly when the slot is already at the
		// requested page.
		if(!reloadAnyWay && viewingWebViewController.fileIndex == nBeginFileIndex) {
			if(pendingPageMovement != null) {
				if(pendingPageMovement.mPendingMode == PageMovePending.MOVE_PAGE_BY_PAGE_NUMBER
					&& pendingPageMovement.mPageNumber == viewingWebViewController.pageFromFile) // 이미 해당 파일의 해당 페이지 로딩이 끝났다. 스크롤만 변경해준다.
				{
					mCurrentPage = mPageList.get(nBeginFileIndex).nStartPage + viewingWebViewController.pageFromFile - 1;

					callbackPageInfoUpdated(mCurrentPage, mTotalPageCount, mCurrentFileIndex, mPageList.get(nBeginFileIndex).strFilePath);
					queryBookmarkOnCurrentPage();
				}
				else
				{
					doPendingPageMovement(viewingWebViewController.webView, pendingPageMovement);
				}
			}
			else {
				// moveTo(1) triggers a page-move callback, and the foreground state then updates
				// mCurrentPage. When the slot is already on page 1 no callback would come, so the
				// counters are updated here.
				if(viewingWebViewController.pageFromFile != 1) {
					viewingWebViewController.moveTo(1); // 해당 파일의 첫 페이지로 이동시킨다.
				}
				else
				{
					mCurrentPage = mPageList.get(nBeginFileIndex).nStartPage;

					callbackPageInfoUpdated(mCurrentPage, mTotalPageCount, mCurrentFileIndex, mPageList.get(nBeginFileIndex).strFilePath);
					queryBookmarkOnCurrentPage();
				}
			}
		}
		else {
			viewingWebViewController.loadFile(nBeginFileIndex, pendingPageMovement);
		}

		if(mIsReflowable==false && mLayoutMode == eLayoutMode.LandDouble) {
			if(nBeginFileIndex + 1 < mPageList.size()) {
				getControllerByFileIndex(nBeginFileIndex + 1).setState(true);
			}
		}
		 
		/**
		 * 현재 파일 이후 파일(스파인)들 로딩하기.
		 */
		int nNextFilesCount;
		int nWebViewFeature1;
		// With N controllers the window holds floor(N/2) files after the current one and N - 1 -
		// floor(N/2) before it. With N = 5 and file 10, files 11 and 12 follow and files 8 and 9
		// precede. Any N consecutive indices have distinct residues mod N, so every file in the
		// window lands in its own slot.
		nNextFilesCount = (int)Math.floor(mViewingWebViewControllers.size()/2.0f);
		// Near the end of the book the window is cut at the last file, so fewer files are
		// preloaded after the current one.
		if(nBeginFileIndex + nNextFilesCount < mPageList.size()) {
			nWebViewFeature1 = nBeginFileIndex + nNextFilesCount;
		}
		else {
			nWebViewFeature1 = mPageList.size() - 1;
		}

		for (int i = nBeginFileIndex + 1; i <= nWebViewFeature1; i++)	{
            ViewingWebViewController visualWebViewController = getControllerByFileIndex(i);
			
			if(!reloadAnyWay && visualWebViewController.fileIndex == i) {
				visualWebViewController.moveTo(1); // 해당 파일의 첫 페이지로 이동시킨다.
			}
			else {
				visualWebViewController.loadFile(i, null);
			}
		}

		/**
		 * 현재 파일 이전 파일(스파인)들 로딩하기.
		 */
		int nBeforeFilesCount = mViewingWebViewControllers.size() - 1 - nNextFilesCount;
		int nWebViewFeature2;
		if(nBeginFileIndex - nBeforeFilesCount >= 0) {
			nWebViewFeature2 = nBeginFileIndex - nBeforeFilesCount;
		}
		else {
			nWebViewFeature2 = 0;
		}
		for (int i = nBeginFileIndex - 1; i >= nWebViewFeature2; i--) {
            ViewingWebViewController visualWebViewController = getControllerByFileIndex(i);

			if(!reloadAnyWay && visualWebViewController.fileIndex == i) {
				if(mPageList.get(i).nPageCounts != -1) { // 미리 페이지 카운팅이 가능한 상태일 경우만.. 페이지 카운팅이 아직 안되었으면 나중에 카운팅된 다음, 다시 콜백을 통해서 이곳이 재호출된다.
					visualWebViewController.moveTo(mPageList.get(i).nPageCounts); // 해당 파일의 마지막 페이지로 이동시킨다.
				}
			}
			else {
				// When the file's count is already known it opens at its last page, so stepping
				// back from the current file lands at the end of the previous one. Otherwise it
				// opens at page 1 and is repositioned on a later call, as the comment above
				// describes.
				PageMovePending pendingMovementToLastPage = null;
				if(mPageList.get(i).nPageCounts != -1) {
					pendingMovementToLastPage = createPageMovePendingByPageNumber(mPageList.get(i).nPageCounts);
				}
				visualWebViewController.loadFile(i, pendingMovementToLastPage);
			}
		}
	}

	/**
	 * Each load gets a new interface and listener registered under the same JavaScript name. The
	 * listener holds the controller, so callbacks always reach that controller's current state
	 * object.
	 */
	private IncubeWebViewInterface setupViewingWebView(ViewingWebViewController viewingWebViewController)
	{
		WebView webView = viewingWebViewController.webView;
		IncubeWebViewInterface webViewInterface = new IncubeWebViewInterface(mBookInfo.isFixedLayout());
        ViewingWebViewInterfaceListener webViewInterfaceListener = new ViewingWebViewInterfaceListener(viewingWebViewController);
        webViewInterface.setIIncubeWebViewInterfaceListener(webViewInterfaceListener);
		webViewInterface.setWebView(webView);

		setupWebViewDefaultSettings(webView);
		webView.addJavascriptInterface(webViewInterface, "IN3JSBridge");

        return webViewInterface;

	}


	protected void setupWebViewDefaultSettings(WebView webView) {
        WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setAllowFileAccess(true);

		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);

        // Display option 1 turns off both the wide viewport and overview mode; every other value
        // turns both on.
        if ( mDisplayOption == 1){
            settings.setUseWideViewPort(false);
            settings.setLoadWithOverviewMode(false);
        }
        else
        {
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
        }
	}


    /**
     * 웹뷰 리셋.
     *
     * @param webView
     */
    protected void resetWebView(WebView webView){
        if(webView != null) {
            webView.setWebViewClient(new WebViewClient());
            webView.setWebChromeClient(new WebChromeClient());
            webView.loadUrl("about:blank");
            webView.addJavascriptInterface(new IncubeWebViewInterface(), "IN3JSBridge");    // 웹뷰 인터페이스 리셋.
        }
    }


	/**
	 * Exact match against the URL keys built in openEPub; returns null when no file matches.
	 */
	protected FilePageT getFilePageInfo(String strUrl)	{
		for (int i = 0; i < mPageList.size(); i++)	{
			FilePageT filePage = mPageList.get(i);
			if (filePage.strFilePath.equals(strUrl))
				return filePage;
		}
		return null;
	}

	/**
	 * Same match as getFilePageInfo, but returns the position in mPageList, or -1 when no file
	 * matches.
	 */
	protected int getSpineIndex(String strUrl)	{
		for (int i = 0; i < mPageList.size(); i++)	{
			FilePageT filePage = mPageList.get(i);
			if (filePage.strFilePath.equals(strUrl))
				return i;
		}
		return -1;
	}
	
	// 해당 파일의 Controller를 리턴한다.
	private ViewingWebViewController getControllerByFileIndex(int nFileIndex) {
		// The modulo mapping is the same as in getWebViewByFileIndex. The controller returned may
		// hold another file, so callers that care compare its fileIndex.
		if(nFileIndex == -1) {
			return null;
		}
		int nWebViewIndex = nFileIndex % mViewingWebViewControllers.size();
		ViewingWebViewController viewingWebViewController = mViewingWebViewControllers.get(nWebViewIndex);
		if(viewingWebViewController.webView.hasEngine() == false)
		{
			viewingWebViewController.webView.setEPubEngine(this);
		}
		return viewingWebViewController;
	}
	
	
	int getCurrFileIndex() {
		return mCurrentFileIndex;
	}
	
	// 현재 화면에 보여지고 있는 파일의 뷰 인덱스를 리턴한다.
	// return value: 0~(mViewingWebViewControllers.size()-1)
	int getViewingWebViewIndex() {
		return mCurrentFileIndex % mViewingWebViews.size();
	}
	
	// 해당 페이지가 있는 파일의 index를 리턴한다. 찾지 못하면 -1을 리턴한다.
	int getFileIndex(int pageNo) {
		if(pageNo == mCurrentPage) {
			return mCurrentFileIndex;
		}
		FilePageT currFile = mPageList.get(mCurrentFileIndex); 
		if(pageNo >= currFile.nStartPage && pageNo < currFile.nStartPage + currFile.nPageCounts) {
			return mCurrentFileIndex;
		}
		if(pageNo < mCurrentPage) {
			for(int i=mCurrentFileIndex-1; i>=0; i--) {
				FilePageT file = mPageList.get(i); 
				if(pageNo >= file.nStartPage && pageNo < file.nStartPage + file.nPageCounts) {
					return i;
				}
			}
		}
		else {
			for(int i=mCurrentFileIndex+1; i<mPageList.size(); i++) {
				FilePageT file = mPageList.get(i); 
				if(pageNo >= file.nStartPage && pageNo < file.nStartPage + file.nPageCounts) {
					return i;
				}
			}
		}
		return -1;
	}
	
	// 해당 페이지가 있는 파일의 viewWebView index를 리턴한다.
	// return value: 0~(mViewingWebViewControllers.size()-1)
	public int getWebViewIndex(int pageNo) {
		int fileIndex = getFileIndex(pageNo);
		if(fileIndex == -1) {
			IN3Log.e("Engine", "getWebViewIndex:can't find the file containing page #" + pageNo);
			return -1;
		}
		int webViewIndex = fileIndex % mViewingWebViews.size();
		if(mViewingWebViewControllers.get(webViewIndex).fileIndex == fileIndex) {
			return webViewIndex;
		}
		IN3Log.e("Engine", "getWebViewIndex:file #" + fileIndex + " has not been loaded yet.");
		return -1;
	}
	
	/**
	 * 
	 * @param offset: 현재 페이지로부터 offset
	 * @param info 값이 채워진 [0]: viewWebView index, [1]: 해당 뷰잉 웹뷰의 파일내 페이지 인덱스
	 */
	void getCachedViewIndex(int offset, int[] info) {

		info[0] = -1;
		info[1] = -1;

		int fileIndex = mCurrentFileIndex;
		FilePageT currFile = mPageList.get(fileIndex); 
		int pageFromFile = getControllerByFileIndex(fileIndex).pageFromFile;
		if(offset == 0) {
			info[0] = (mCurrentFileIndex % mViewingWebViews.size());
			info[1] = pageFromFile;
		}
		else if(offset > 0) {
			if(currFile.nPageCounts - pageFromFile - offset >= 0)
			{
				info[0] = (fileIndex % mViewingWebViews.size());
				info[1] = (pageFromFile + offset);
			}
			else
			{
				int nPreLoadedFilesCountAfterCurrent = (int)Math.floor(mViewingWebViewControllers.size()/2.0f);
				int nWebViewFeature1;
				if(fileIndex + nPreLoadedFilesCountAfterCurrent < mPageList.size()) {
					nWebViewFeature1 = fileIndex + nPreLoadedFilesCountAfterCurrent;
				}
				else {
					nWebViewFeature1 = mPageList.size() - 1;
				}

				int nPageNum = pageFromFile + offset - currFile.nPageCounts;		
				for (int i = fileIndex + 1; i <= nWebViewFeature1; i++)	{
					FilePageT file = mPageList.get(i);
					if(file.nPageCounts - nPageNum >= 0) {
						info[0] = (i % mViewingWebViews.size());
						info[1] = nPageNum;
						break;
					}
					nPageNum = nPageNum - file.nPageCounts;
				}
			}
		}
		else {
			if(pageFromFile + offset <= 0)
			{
				// floor((N - 1) / 2) equals the N - 1 - floor(N/2) files setupViewingWebViews
				// loads before the current one, so this search covers exactly the loaded files.
				int nPreLoadedFilesCountBeforeCurrent = (int)Math.floor((mViewingWebViewControllers.size() - 1)/2.0f);
				int nWebViewFeature2;
				if(fileIndex - nPreLoadedFilesCountBeforeCurrent >= 0) {
					nWebViewFeature2 = fileIndex - nPreLoadedFilesCountBeforeCurrent;
				}
				else {
					nWebViewFeature2 = 0;
				}

				int nPageNum = offset + pageFromFile;		
				for (int i = fileIndex - 1; i >= nWebViewFeature2; i--) {
					FilePageT file = mPageList.get(i);
					nPageNum = nPageNum + file.nPageCounts;
					if(nPageNum > 0) {
						info[0] = (i % mViewingWebViews.size());
						info[1] = nPageNum;
						break;
					}
				}
			}
			else
			{
				info[0] = (fileIndex % mViewingWebViews.size());
				info[1] = (pageFromFile + offset);
			}
		}
	}

	/**
	 * 현재 로딩되어 있는 파일들의 경로를 리턴한다.
	 */
	String[] getCachedFiles() {
		String[] tmp = new String[mViewingWebViewControllers.size()];
		
		int cnt = 0;  					// 실제로 로딩된 파일들의 개수
		for (ViewingWebViewController viewingWebViewController : mViewingWebViewControllers) {
			if(viewingWebViewController.fileIndex != -1) {
				tmp[cnt++] = mPageList.get(viewingWebViewController.fileIndex).strFilePath;
			}
		}
		
		String files[] = new String[cnt]; 
		System.arraycopy(tmp, 0, files, 0, cnt);
		return files;
	}

	
	
	// 리플로어블 여부 리턴
	boolean isReflowable() {
		return mIsReflowable;
	}
	
	
	// 현재 열려진 책의 현재 페이지 리턴
	int getCurrentPage() {
		return mCurrentPage;
	}
	
	// 현재 열려진 책의 전체 페이지 수 리턴
	int getTotalPage() {
		return mTotalPageCount;
	}

	int getColumnCount() {
		return getColumnCount(mLayoutMode);
	}

	/**
	 * Two columns only for a reflowable book in LandDouble. A pre-paginated book shows two files
	 * instead, so each file still gets one column.
	 */
	protected int getColumnCount(eLayoutMode layoutMode) {
		return (mIsReflowable && layoutMode == eLayoutMode.LandDouble)
				? 2 : 1;
	}

	int getDisplayingPagesCount() {
		return getDisplayingPagesCount(mLayoutMode);
	}

	/**
	 * The step size used by the next and previous page methods: 2 in LandDouble, otherwise 1.
	 */
	protected int getDisplayingPagesCount(eLayoutMode layoutMode) {
		return (layoutMode == eLayoutMode.LandDouble) ? 2 : 1;
	}
	
	/**
	 * 현재 파일의 뷰포트 메타 정보를 리턴한다.
	 */
	ViewportMeta getViewportMeta() {
        // Reads the viewport values of the slot that maps to the current file.
        int fileIndex = mCurrentFileIndex;
        ViewingWebViewController viewingWebViewController  = getControllerByFileIndex(fileIndex);
		return viewingWebViewController.viewportMeta;
	}
	
	ArrayList<ContentsListItemT> getTableOfContents() {
		return null;
	}
	
	ArrayList<ContentsListItemT> getTableOfImages() {
		return null;
	}
	
	ArrayList<ContentsListItemT> getTableOfTables() {
		return null;
	}
	
	void showMenuView() {

    }
	
	void hideMenuView() {
	}

	class ContentsListItemT {
		String strTitle;			// 목차 이름
		String strFilePath;			// 해당 목차의 파일 경로
		String strAnchorId;			// 해당 목차의 ID
		int nPage;					// 해당 목차의 페이지
	}


	/**
	 * Lazily creates the settings object on first use, so callers never get null.
	 */
	protected EngineSettings getSettings() {
        if(mEngineSettings==null) {
            mEngineSettings = new EngineSettings();
        }
		return mEngineSettings;
	}

	/**
	 * 설정. mask에 지정된 값만 바꾸고, 책이 설정되어 있으면 레이아웃을 다시 계산한다.
	 */
	void setPageLayoutSettings(int fontSize, String fontFamily, String fgColor, String bgColor, int columnGap, int mask) {
		EngineSettings settings = getSettings();
		
		if((mask & 1) != 0) {		// 글자 크기
			settings.setFontSize(fontSize);
		}
		if((mask & 2) != 0) {		// 글꼴
			settings.setFontFamily(fontFamily);
		}
		if((mask & 4) != 0) {		// 배경색
			settings.setBgColor(bgColor);
		}
		if((mask & 8) != 0) {		// 글자색
			settings.setFgColor(fgColor);
		}
		if((mask & 0x10) != 0) {	// 단 간격
			settings.setColumnGap(columnGap);
		}

        if ( mIsEpubSet ){
            reCalcLayout();
        }
	}


	/**
	 * Colours are pushed straight into each viewing page, and no page recount is started, unlike
	 * the font changes below.
	 */
	void setDefaultColors(String foreground, String background){
		EngineSettings engineSettings = getSettings();
		engineSettings.setBgColor(background);
		engineSettings.setFgColor(foreground);

		JSONObject jsonParam = new JSONObject();

		try {
			jsonParam.put("FOREGROUND_COLOR", foreground);
			jsonParam.put("BACKGROUND_COLOR", background);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		for(WebView webView : mViewingWebViews)
			IncubeWebViewInterface.IN3_CallJavascriptCommand
					("IN3_CMD_ACTION_CHANGE_COLORS", jsonParam.toString(), webView);
	}

	/**
	 * Changing the font changes the pagination, so once a book is open all files are counted
	 * again.
	 */
	void setDefaultFont(int fontSize, String fontFamily){
		EngineSettings engineSettings = getSettings();
		engineSettings.setFontSize(fontSize);
		engineSettings.setFontFamily(fontFamily);

		if(mIsEpubSet)
			reCalcLayout();
	}

	void setFontSize(int fontSize){
		getSettings().setFontSize(fontSize);

		if(mIsEpubSet)
			reCalcLayout();
	}

	int getFontSize(){
		return getSettings().mFontSize;
	}

	String getFontFamily(){
		return getSettings().mFontFamily;
	}

	eLayoutMode getEngineLayoutMode() {
		return mLayoutMode;
	}

	/**
	 * @param layout : 변경할 레이아웃 타입
	 */
	void setEngineLayoutMode(eLayoutMode layout) {
		setEngineLayoutMode(layout, false);
	}

	/**
	 * A reflowable book only recounts, because its column count changes. A pre-paginated book
	 * reloads the ring around the right file. Example: in LandSingle on file 5, switching to
	 * LandDouble sets mBackToRight and shows files 4 and 5. Switching back then loads file 5
	 * rather than file 4, unless the last file is reached.
	 */
	void setEngineLayoutMode(eLayoutMode layout, boolean bFromRight) {
		if (mLayoutMode != layout) {
			eLayoutMode beforeLayout = mLayoutMode;
			mLayoutMode = layout;

			if (!mIsEpubSet)
				return;

			// 리플로우
			if (mIsReflowable) {
				reCalcLayout();
			} else {
				switch (beforeLayout) {
					case LandDouble:
						if((bFromRight || mBackToRight) && mCurrentFileIndex + 1 < mPageList.size())
							setupViewingWebViews(mCurrentFileIndex + 1);
						else
							setupViewingWebViews(mCurrentFileIndex);
						mBackToRight = false;
						break;
					default:
						if (mCurrentFileIndex % 2 != 0)
							mBackToRight = true;

						setupViewingWebViews(mCurrentFileIndex);
						break;
				}
			}
		}
	}

	float getForeViewerScale() {
		return getWebViewByFileIndex(mCurrentFileIndex).getScale();
	}

	/**
	 * Writes the field directly, so -1 is stored here, unlike through setColumnGap, and no recount
	 * is started.
	 */
	void setColumnGap(int column){
		getSettings().mColumnGap = column;
	}

	int getColumnGap(){
		return getSettings().mColumnGap;
	}

	/**
	 * The factories below each create a PageMovePending for one mode and fill only that mode's
	 * fields; the page number here is a page within the file.
	 */
	PageMovePending createPageMovePendingByPageNumber(int nPage) {
		PageMovePending pp = new PageMovePending(PageMovePending.MOVE_PAGE_BY_PAGE_NUMBER);
		pp.mPageNumber = nPage;
		return pp;
	}

	PageMovePending createPageMovePendingByObjectId(String objId) {
		PageMovePending pp = new PageMovePending(PageMovePending.MOVE_PAGE_BY_OBJECT_ID);
		pp.mObjectId = objId;
		return pp;
	}

	PageMovePending createPageMovePendingBySearchResult(String keyword, int sequence, int pageNo) {
		PageMovePending pp = new PageMovePending(PageMovePending.MOVE_PAGE_BY_SEARCH_RESULT);
		pp.mSearchKeyword = keyword;
		pp.mSearchSequence = sequence;
		pp.mPageNumber = pageNo;
		return pp;
	}

	PageMovePending createPageMovePendingByProportion(float fProp) {
		PageMovePending pp = new PageMovePending(PageMovePending.MOVE_PAGE_BY_PROPORTION);
		pp.mProportion= fProp;
		return pp;
	}

	/**
	 * Finds the file holding a book-wide page. It busy-waits in 10 ms sleeps on each file up to
	 * the target until that file's count is known, so the call can block for as long as counting
	 * takes. Example: files starting at 1 (5 pages) and 6 (8 pages) map page 9 to file 1, page 4.
	 */
	int moveToPage(int nPage) {
		if (nPage != mCurrentPage) {
			int nFileIndex = 0;
			int nPageFromFile = 0;

			IN3Log.e("Engine", "PAGING:Engine.moveToPage ==> moveto:" + nPage);

			StringBuffer sb = new StringBuffer();
			for (int nFileIdx = 0; nFileIdx < mPageList.size(); nFileIdx++) {
				FilePageT fp = mPageList.get(nFileIdx);
				while (fp.nPageCounts == -1) {
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				sb.append("["+"Page_" + nFileIdx + ":" + fp.nStartPage + " - " + (fp.nStartPage + fp.nPageCounts - 1)+"]");

				if (nPage >= fp.nStartPage && nPage < fp.nStartPage + fp.nPageCounts) {
					nFileIndex = nFileIdx;
					nPageFromFile = nPage - fp.nStartPage + 1;
					break;
				}
			}
			IN3Log.e("Engine", "PAGING:Engine.moveToPage ==> moveto:" + nPage + ", #" + nPageFromFile + "@Page_" + nFileIndex + ":"
					+ mPageList.get(nFileIndex).strFilePath);
			IN3Log.e("Engine", "PAGING:Engine.moveToPage Page Info: "+sb.toString());

			// 이동하려는 페이지가 다른 파일의 페이지이면
			if (mCurrentFileIndex != nFileIndex) {
				mCurrentFileIndex = nFileIndex;

				PageMovePending pending = null;
				// A freshly loaded file already shows page 1, so a pending movement is needed only
				// for later pages.
				if (nPageFromFile > 1) {
					pending = createPageMovePendingByPageNumber(nPageFromFile);
				}
				setupViewingWebViews(nFileIndex, pending, false);

			} else {
				ViewingWebViewController controller = getControllerByFileIndex(nFileIndex);
				controller.moveTo(nPageFromFile);
			}

			mBackToRight = false;

			return nFileIndex;
		} else {
			return mCurrentFileIndex;
		}
	}

	// 다음 페이지로 이동가능한지 체크
	boolean canMoveToNext() {
		int nFileIndex = mCurrentFileIndex;

		ViewingWebViewController controller = getControllerByFileIndex(nFileIndex);
		int offset = getDisplayingPagesCount();

		if (controller.pageFromFile + offset > mPageList.get(nFileIndex).nPageCounts) {
			offset = controller.pageFromFile + offset - mPageList.get(nFileIndex).nPageCounts;
			while (true) {
				nFileIndex += 1;
				if (nFileIndex < mPageList.size()) {
					FilePageT fp = mPageList.get(nFileIndex);
					if (fp.nPageCounts == -1) {
						// page count가 아직 계산 안되서 다음 페이지로 넘어갈수 있는지 판단할수 없음.
						return false;
					}
					offset -= fp.nPageCounts;
					if (offset <= 0) {
						return true;
					}
				} else
					break;
			}
		} else {
			return true;
		}

		return false;
	}

	// 앞 페이지로 이동가능한지 체크
	boolean canMoveToPrev() {
		int nFileIndex = mCurrentFileIndex;

		ViewingWebViewController controller = getControllerByFileIndex(nFileIndex);
		int offset = getDisplayingPagesCount();

		if (controller.pageFromFile - offset <= 0) {
			offset -= controller.pageFromFile;
			while (true) {
				nFileIndex -= 1;
				if (nFileIndex >= 0) {
					FilePageT fp = mPageList.get(nFileIndex);
					if (fp.nPageCounts == -1) {
						// page count가 아직 계산 안되서 앞 페이지로 넘어갈수 있는지 판단할수 없음.
						return false;
					}
					offset -= fp.nPageCounts;
					if (offset < 0) {
						return true;
					}
				} else
					break;
			}
		} else {
			return true;
		}

		return false;
	}


	/**
	 * 다음 페이지로 이동한다.
	 *
	 * @return 최종 이동한 곳의 fileIndex
	 */
	int moveToNextPage() {
		IN3Log.e("Engine", "PAGING:Engine.moveToNextPage ==> current:" + mCurrentPage + ", offset:" + getDisplayingPagesCount());

		int fileIndex = mCurrentFileIndex;

		ViewingWebViewController controller = getControllerByFileIndex(fileIndex);
		int offset = getDisplayingPagesCount();

		if (controller.pageFromFile + offset > mPageList.get(fileIndex).nPageCounts) {
			if (fileIndex == mPageList.size() - 1) {
				// Does not Move
				callbackOnLastPageHit();
				return -1;
			}

			offset = controller.pageFromFile + offset - mPageList.get(fileIndex).nPageCounts;

			while (true) {
				fileIndex++;

				if (fileIndex < mPageList.size()) {
					FilePageT fp = mPageList.get(fileIndex);

					offset -= fp.nPageCounts;

					if (offset <= 0) {
						PageMovePending pagePending = null;
						if (offset < 0)
							pagePending = createPageMovePendingByPageNumber(fp.nPageCounts + offset);

						setupViewingWebViews(fileIndex, pagePending, false);

						mBackToRight = false;

						return fileIndex;
					}
				} else {
					mBackToRight = false;
					return fileIndex;
				}

				if (fileIndex == mPageList.size() - 1) {
					callbackOnLastPageHit();
					return -1;
				}
			}
		} else {
			controller.moveTo(controller.pageFromFile + offset);
			mBackToRight = false;
			return fileIndex;
		}
	}

	/**
	 * 이전 페이지로 이동한다.
	 *
	 * @return 최종 이동한 곳의 fileIndex
	 */
	int moveToPrevPage() {
		IN3Log.e("Engine", "PAGING:Engine.moveToPrevPage ==> current:" + mCurrentPage + ", offset:" + getDisplayingPagesCount());

		int fileIndex = mCurrentFileIndex;

		ViewingWebViewController controller = getControllerByFileIndex(fileIndex);

		int offset = getDisplayingPagesCount();

		if (controller.pageFromFile - offset < 1) {
			if (fileIndex == 0) {
				// Does not Move
				callbackOnFirstPageHit();
				return -1;
			}

			offset = offset - controller.pageFromFile + 1;
			while (true) {
				fileIndex--;

				if (fileIndex >= 0) {
					FilePageT fp = mPageList.get(fileIndex);
					offset -= fp.nPageCounts;
					if (offset <= 0) {
						PageMovePending pagePending = null;
						if (offset < 0)
							pagePending = createPageMovePendingByPageNumber(-offset + 1);
						setupViewingWebViews(fileIndex, pagePending, false);

						mBackToRight = false;

						return fileIndex;
					}
				} else {
					mBackToRight = false;
					return fileIndex;
				}

				if (fileIndex == 0) {
					callbackOnFirstPageHit();
					return -1;
				}
			}
		} else {
			controller.moveTo(controller.pageFromFile - offset);
			mBackToRight = false;

			return fileIndex;
		}
	}

	void movePageToObject(String filePath, String idOrName) {
		IN3Log.e("Engine", "PAGING:Engine.movePageToObject ==> filePath:" + filePath + ", idOrName: " + idOrName);

		if (!filePath.startsWith("file:///"))
			filePath = "file://" + mEBookDir.getAbsolutePath() + "/" + mResourceInfo.getPackagePath() + filePath;

		int nFileIndex = -1;
		for (int nFileIdx = 0; nFileIdx < mPageList.size(); nFileIdx++) {
			FilePageT fp = mPageList.get(nFileIdx);
			if (fp.strFilePath.equals(filePath)) {
				nFileIndex = nFileIdx;
				break;
			}
		}

		if (nFileIndex == -1) {
			IN3Log.e("Engine", "movePageToObject: file not in page list: " + filePath);
			return;
		}

		// A different file is loaded with the anchor as a pending movement. In the current file
		// the jump goes straight to the page, or to page 1 when there is no anchor.
		if (mCurrentFileIndex != nFileIndex) {
			mCurrentFileIndex = nFileIndex;

			PageMovePending pending = null;
			if (idOrName != null && idOrName.length() != 0) {
				pending = createPageMovePendingByObjectId(idOrName);
			}
			setupViewingWebViews(nFileIndex, pending, false);


		} else {
			WebView viewingWebView = getWebViewByFileIndex(mCurrentFileIndex);
			if (idOrName != null && idOrName.length() != 0) {
				IncubeWebViewInterface.IN3_CallJavascriptCommand("IN3_CMD_ACTION_MOVE_TO_OBJECT_ID",idOrName, viewingWebView);
			} else {
				IncubeWebViewInterface.IN3_CallJavascriptCommand("IN3_CMD_ACTION_PAGE_MOVE","1", viewingWebView);
			}
		}
	}

	/**
	 * @param fileUrl : #이 포함되어 있을 수도 있는 파일 URL
	 */
	void movePageToTocItem(String fileUrl) {
		String filePath;
		String idOrName;

		int nIndex = fileUrl.lastIndexOf('#');
		if (nIndex == -1) {
			filePath = fileUrl;
			idOrName = null;
		} else {
			filePath = fileUrl.substring(0, nIndex);
			idOrName = fileUrl.substring(nIndex + 1);
		}

		IN3Log.e("Engine", "PAGING:Engine.movePageToTocItem ==> " + fileUrl + " >> filePath:" + filePath + ", idOrName: " + idOrName);

		movePageToObject(filePath, idOrName);
	}

	/**
	 * Result pages are book-wide, as updateTextSearchResult stored them, so they are turned back
	 * into file pages. With start page 11, book page 14 becomes file page 4. A null item does
	 * nothing.
	 */
	void movePageToSearchResult(String keyword, IEPubTextSearchResultItem item) {
		if (item != null) {
			IN3Log.e("Engine", "PAGING:Engine.movePageTo ==> TextSearchResultItem:" + item.toString());

			int nFileIndex = item.getSpineIndex();

			// 이동하려는 페이지나 파일의 경우 - 파일이 변경되거나 현재 페이지가 변경되어야 하는 경우
			if (mCurrentFileIndex != nFileIndex) {
				mCurrentFileIndex = nFileIndex;

				FilePageT header = mPageList.get(mCurrentFileIndex);
				int pageFromFile = item.getPage() - header.nStartPage + 1;

				PageMovePending pending = createPageMovePendingBySearchResult(keyword, item.getSeq(), pageFromFile);
				setupViewingWebViews(nFileIndex, pending, false);

			} else {
				WebView viewingWebView = getWebViewByFileIndex(mCurrentFileIndex);

				FilePageT header = mPageList.get(mCurrentFileIndex);
				int pageFromFile = item.getPage() - header.nStartPage + 1;

				JSONObject jsonObj = new JSONObject();
				try {
					jsonObj.put("KEYWORD", keyword);
					jsonObj.put("SEQUENCE", item.getSeq());
					jsonObj.put("PAGE", pageFromFile);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				IncubeWebViewInterface.IN3_CallJavascriptCommand("IN3_CMD_ACTION_MOVE_TO_SEARCH_RESULT", jsonObj.toString(), viewingWebView);
			}
		}
	}

	boolean handleLink(String linkUrl) {
		if (linkUrl == null || linkUrl.length() == 0)
			return false;

		String strRun = "etext30://";
		int iRun = linkUrl.indexOf(strRun);

		if(iRun != -1){
			linkUrl = linkUrl.substring(iRun + strRun.length());

			String lowerCaseUrl = linkUrl.toLowerCase();

			if (!handleMoveToLink(lowerCaseUrl)) {
				if (!handleOpenEtextLink(lowerCaseUrl)) {
					if (!handleVocaLink(lowerCaseUrl)) {
						if (!handleUserGuideLink(lowerCaseUrl)) {
							// Default Link - Resource 의 개별 URL
							handleResourceLink(linkUrl);
						}
					}
				}
			}

			return true;
		}else{ // 내부 링크가 아니면... 처리하지 않음.
			return false;
		}
	}

	private boolean handleMoveToLink(String linkUrlLower) {
		// Matches for example "moveto?12". The pattern admits only digits, so the parse fails only
		// for numbers beyond the int range.
		if (linkUrlLower.matches("moveto\\?\\d+")) {
			int nIndex = linkUrlLower.indexOf('?');
			if (nIndex > 0) {
				String strPage = linkUrlLower.substring(nIndex + 1);
				try {
					Integer.parseInt(strPage);
				} catch (NumberFormatException e) {
					IN3Log.e("Engine", "handleMoveToLink] Can't parse the page number " + linkUrlLower.substring(nIndex));
				}
			}

			return true;
		} else
			return false;
	}

	private boolean handleOpenEtextLink(String linkUrlLower) {
		// Matches file names ending in .xml, .etext or .etxt followed by "?page=" and digits, for
		// example "a/b.etext?page=3".
		if (linkUrlLower.matches(".*\\.(xml|etext|etxt)\\?page=\\d+")) {
			String[] split = linkUrlLower.split("\\?page=");
			if (split != null && split.length >= 2) {
			}

			return true;
		} else
			return false;
	}

	private boolean handleVocaLink(String linkUrlLower) {
		// Matches two colon-separated numbers, for example "voca?3:14"; as above, only values
		// beyond the int range reach the catch.
		if (linkUrlLower.matches("voca\\?\\d+:\\d+")) {
			int nIndex = linkUrlLower.indexOf('?');
			if (nIndex > 0) {
				String[] strNums = linkUrlLower.substring(nIndex + 1).split(":");
				if (strNums != null && strNums.length >= 2) {
					try {
						Integer.parseInt(strNums[0]);
						Integer.parseInt(strNums[1]);
					} catch (NumberFormatException e) {
						IN3Log.e("Engine", "handleVocaLink] Can't parse the numbers " + linkUrlLower.substring(nIndex));
					}
				}
			}

			return true;
		} else
			return false;
	}

	private boolean handleUserGuideLink(String linkUrlLower) {
		// Any remainder starting with "userguide" is claimed, whatever follows it.
		if (linkUrlLower.startsWith("userguide")) {
			return true;
		} else return false;
	}

	private void handleResourceLink(String linkUrl) {
		BookInfo info = getBookInfo();
		if (info != null) {
			info.getPackagePath();
		}
	}

	void setEPubAnnotationProvider(IEPubAnnotationProvider provider) {
		mAnnotationProvider = provider;
	}

	/**
	 * Enter text selection mode.
	 *
	 * @param x
	 * @param y
	 */
	void startSelection(float x, float y) {
		WebView viewingWebView = getWebViewByFileIndex(mCurrentFileIndex);
		startSelection(viewingWebView, x, y);
	}

	/**
	 * The point is sent as given, in the coordinates the caller uses; the page answers through
	 * IN3_CMD_ACTION_SET_SELECTION, which reaches onSelectionSet.
	 */
	void startSelection(WebView wv, float x, float y) {
		if (wv != null) {
			JSONObject jsonObj = new JSONObject();
			try {
				jsonObj.put("POINT_X", x);
				jsonObj.put("POINT_Y", y);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			IncubeWebViewInterface.IN3_CallJavascriptCommand("IN3_CMD_ACTION_START_SELECTION", jsonObj.toString(), wv);
		}
	}

	/**
	 * Sends both selection handles to the current file. The incremented debug_seq labels each
	 * request.
	 */
	void selectTextFromHandlePosition(int startLeft, int startTop, int endLeft, int endTop) {
		WebView viewingWebView = getWebViewByFileIndex(mCurrentFileIndex);
		if (viewingWebView != null) {
			JSONObject jsonObj = new JSONObject();
			try {
				jsonObj.put("BEGIN_POINT_X", startLeft);
				jsonObj.put("BEGIN_POINT_Y", startTop);
				jsonObj.put("END_POINT_X", endLeft);
				jsonObj.put("END_POINT_Y", endTop);
				jsonObj.put("debug_seq", String.format("%05d", _debug_seq++));
			} catch (JSONException e) {
				e.printStackTrace();
			}

			IncubeWebViewInterface.IN3_CallJavascriptCommand("IN3_CMD_ACTION_SET_SELECTION", jsonObj.toString(), viewingWebView);
		}
	}

	/**
	 * Same command as selectTextFromHandlePosition, but for a given WebView and Point objects. A
	 * null view is only logged.
	 */
	void updateSelectionRange(WebView wv, Point ptBegin, Point ptEnd) {
		if (wv == null) {
			IN3Log.e("Engine", "updateSelectionRange: given WebView is null!");
		} else {
			JSONObject jsonObj = new JSONObject();
			try {
				jsonObj.put("BEGIN_POINT_X", ptBegin.x);
				jsonObj.put("BEGIN_POINT_Y", ptBegin.y);
				jsonObj.put("END_POINT_X", ptEnd.x);
				jsonObj.put("END_POINT_Y", ptEnd.y);
				jsonObj.put("debug_seq", String.format("%05d", _debug_seq++));
			} catch (JSONException e) {
				e.printStackTrace();
			}

			IncubeWebViewInterface.IN3_CallJavascriptCommand("IN3_CMD_ACTION_SET_SELECTION", jsonObj.toString(), wv);
		}
	}

	String getSelectedText() {
		return null;
	}

	/**
	 * Release from text selection mode
	 */
	void cancelSelection() {
		WebView viewingWebView = getWebViewByFileIndex(mCurrentFileIndex);
		if (viewingWebView != null) {
			IncubeWebViewInterface.IN3_CallJavascriptCommand("IN3_CMD_ACTION_CANCEL_SELECTION", null, viewingWebView);
		}
	}

	/**
	 * Mark the current selection as a highlight with given background color
	 */
	void createTextHighlight(String color) {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("BG_COLOR", color);
			jsonObj.put("HAS_MEMO", false);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		IncubeWebViewInterface.IN3_CallJavascriptCommand("IN3_CMD_ACTION_MARK_ANNOTATION", jsonObj.toString(), getWebViewByFileIndex(mCurrentFileIndex));
	}

	/**
	 * Update the colors of the highlight with given marker ID
	 *
	 * @param markerId
	 */
	void modifyTextHighlight(String markerId, String color) {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("MARKER_ID", markerId);
			jsonObj.put("BG_COLOR", color);
			jsonObj.put("HAS_MEMO", false);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		IncubeWebViewInterface.IN3_CallJavascriptCommand("IN3_CMD_ACTION_MODIFY_ANNOTATION", jsonObj.toString(), getWebViewByFileIndex(mCurrentFileIndex));
	}

    /**
     * Follows the same pattern as PageCalculationTask, but every load gets a search listener
     * carrying the keyword. Completion is detected in updateTextSearchResult.
     */
    class TextSearchTask extends AsyncTask<String[], Integer, Integer> {

        private String mKeyword;

        public TextSearchTask(String keyword) {
            mKeyword = keyword;
        }

        @Override
        protected Integer doInBackground(String[]... params) {

            String[] urlList = params[0];
            final int nCount = urlList.length;

            for (int i = 0; i < nCount; i++) {
                final WebView webView = getFreeBackgroundWebView(true);
                final String url = urlList[i];
                mEventCallbackHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        setupTextSearchWebView(webView, mKeyword);
                        webView.loadUrl(url);
                    }
                });
            }

            IN3Log.e("Engine", "PAGING:PageCalcTask COMPLETE");
            return null;
        }


        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(Integer result) {
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }
    }


    /**
     * Differs from createTextHighlight only by sending an empty BG_COLOR.
     */
    void createTextUnderline() {

        JSONObject jsonObj = new JSONObject();

        try {
            jsonObj.put("BG_COLOR", "");
            jsonObj.put("HAS_MEMO", false);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        IncubeWebViewInterface.IN3_CallJavascriptCommand("IN3_CMD_ACTION_MARK_ANNOTATION", jsonObj.toString(), getWebViewByFileIndex(mCurrentFileIndex));

    }

    void modifyTextUnderline(String markerId) {

        JSONObject jsonObj = new JSONObject();

        try {
            jsonObj.put("MARKER_ID", markerId);
            jsonObj.put("BG_COLOR", "");
            jsonObj.put("HAS_MEMO", false);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        IncubeWebViewInterface.IN3_CallJavascriptCommand("IN3_CMD_ACTION_MODIFY_ANNOTATION", jsonObj.toString(), getWebViewByFileIndex(mCurrentFileIndex));

    }

    /**
     * Same command as a highlight, but with HAS_MEMO true.
     */
    void createMemo(String bgColor) {

        JSONObject jsonObj = new JSONObject();

        try {
            jsonObj.put("BG_COLOR", bgColor);
            jsonObj.put("HAS_MEMO", true);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        IncubeWebViewInterface.IN3_CallJavascriptCommand("IN3_CMD_ACTION_MARK_ANNOTATION", jsonObj.toString(), getWebViewByFileIndex(mCurrentFileIndex));
    }

    void modifyMemo(String markerId, String bgColor) {

        JSONObject jsonObj = new JSONObject();

        try {
            jsonObj.put("MARKER_ID", markerId);
            jsonObj.put("BG_COLOR", bgColor);
            jsonObj.put("HAS_MEMO", true);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        IncubeWebViewInterface.IN3_CallJavascriptCommand("IN3_CMD_ACTION_MODIFY_ANNOTATION", jsonObj.toString(), getWebViewByFileIndex(mCurrentFileIndex));
    }

    /**
     * The page replies with IN3_CMD_ACTION_DELETE_ANNOTATION, which onAnnotationDeleted reports to
     * listeners.
     */
    void deleteAnnotation(String markerId) {

        JSONObject jsonObj = new JSONObject();

        try {
            jsonObj.put("MARKER_ID", markerId);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        IncubeWebViewInterface.IN3_CallJavascriptCommand("IN3_CMD_ACTION_DELETE_ANNOTATION", jsonObj.toString(), getWebViewByFileIndex(mCurrentFileIndex));
    }

    /**
     * The page replies with IN3_CMD_ACTION_QUERY_SELECTION_POSITION, which
     * onSelectionPositionRetrieved turns into ON_NOTIFY_SELECTION_POSITION.
     */
    void queryAnnotationToolbarPosition() {
        IncubeWebViewInterface.IN3_CallJavascriptCommand("IN3_CMD_ACTION_QUERY_SELECTION_POSITION", new JSONObject().toString(), getWebViewByFileIndex(mCurrentFileIndex));
    }

    void queryAnnotationToolbarPosition(WebView webView) {
        IncubeWebViewInterface.IN3_CallJavascriptCommand("IN3_CMD_ACTION_QUERY_SELECTION_POSITION", new JSONObject().toString(), webView);
    }

    /**
     * Bookmark status reported back as IN3_CMD_EVENT_BOOKMARK_STATUS is turned into
     * SHOW_BOOKMARK_ICON by onBookmarkStatusUpdated.
     */
    void queryBookmarkOnCurrentPage() {
        IncubeWebViewInterface.IN3_CallJavascriptCommand("IN3_CMD_ACTION_QUERY_BOOKMARK_STATUS", "", getWebViewByFileIndex(mCurrentFileIndex));
    }

    /**
     * The reply, IN3_CMD_ACTION_SET_BOOKMARK, is handled by onBookmarkSet, which converts the
     * marker page to a book-wide page.
     */
    void setBookmarkToCurrentPage() {
        IncubeWebViewInterface.IN3_CallJavascriptCommand("IN3_CMD_ACTION_SET_BOOKMARK", "", getWebViewByFileIndex(mCurrentFileIndex));
    }

    void clearBookmarksOnCurrentPage() {
        IncubeWebViewInterface.IN3_CallJavascriptCommand("IN3_CMD_ACTION_CLEAR_BOOKMARK", "", getWebViewByFileIndex(mCurrentFileIndex));
    }

    /**
     * Each id is sent under the key BOOKMARKER_ID. A null array sends nothing, and an empty array
     * sends an empty list.
     */
    void removeBookmarksById(String[] aryBookmarkIdList) {

        if (aryBookmarkIdList != null) {

            JSONArray jsonArray = new JSONArray();

            for (int i = 0; i < aryBookmarkIdList.length; i++) {
                JSONObject jsonObj = new JSONObject();
                try {
                    jsonObj.put("BOOKMARKER_ID", aryBookmarkIdList[i]);
                    jsonArray.put(jsonObj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            JSONObject jsonBookmarkList = new JSONObject();
            try {
                jsonBookmarkList.put("BOOKMARK_LIST", jsonArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            IncubeWebViewInterface.IN3_CallJavascriptCommand("IN3_CMD_ACTION_DELETE_BOOKMARKS", jsonBookmarkList.toString(), getWebViewByFileIndex(mCurrentFileIndex));

        }
    }

    void removeBookmarks(WebView webView, String[] aryBookmarkIdList) {

        if (aryBookmarkIdList != null) {

            JSONArray jsonArray = new JSONArray();

            for (int i = 0; i < aryBookmarkIdList.length; i++) {
                JSONObject jsonObj = new JSONObject();
                try {
                    jsonObj.put("BOOKMARKER_ID", aryBookmarkIdList[i]);
                    jsonArray.put(jsonObj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            JSONObject jsonBookmarkList = new JSONObject();
            try {
                jsonBookmarkList.put("BOOKMARK_LIST", jsonArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            IncubeWebViewInterface.IN3_CallJavascriptCommand("IN3_CMD_ACTION_DELETE_BOOKMARKS", jsonBookmarkList.toString(), webView);

        }
    }

    void initAnnotations() {

        int currFileIndex = mCurrentFileIndex;

        initAnnotations(getWebViewByFileIndex(currFileIndex), currFileIndex);
    }

    /**
     * Fetches the file's annotations from the provider and pushes them to the page. A null list
     * from the provider leaves the stored list unchanged and sends nothing. An empty list is
     * stored and sent.
     */
    void initAnnotations(WebView webView, int spineIndex) {

        if (spineIndex >= 0 && spineIndex < mPageList.size()) {

            FilePageT page = mPageList.get(spineIndex);

            List<IAnnotationMarker> annoList = null;

            if (mAnnotationProvider != null) {
                annoList = mAnnotationProvider.getAnnotationList(page.strFilePath);
            }

            if (annoList != null) {
                page.aryAnnotationResult = annoList;

                JSONArray jsonArray = new JSONArray();

                for (IAnnotationMarker item : annoList) {

                    JSONObject jsonObj = new JSONObject();
                    try {
                        jsonObj.put("MARKER_ID", item.getMarkerId());
                        jsonObj.put("START_INDEX", item.getStartIndex());
                        jsonObj.put("END_INDEX", item.getEndIndex());
                        jsonObj.put("BG_COLOR", item.getBgColor());
                        jsonObj.put("HAS_MEMO", item.isMemo());
                        jsonArray.put(jsonObj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                JSONObject jsonAnnoList = new JSONObject();
                try {
                    jsonAnnoList.put("ANNOTATION_LIST", jsonArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                IncubeWebViewInterface.IN3_CallJavascriptCommand("IN3_CMD_ACTION_INIT_ANNOTATION_LIST", jsonAnnoList.toString(), getWebViewByFileIndex(spineIndex));

            }
        } else {
            IN3Log.e("Engine", "initAnnotations: unavailable spine index: " + spineIndex);
        }
    }

    /**
     * A null or empty list sends nothing, which lets the page-count listener release the view at
     * once. The provider's marker objects are stored, and updateAnnotationList later writes page
     * numbers into them.
     */
    protected void initBackgroundAnnotations(WebView webView, String strUrl, List<IAnnotationMarker> annotationList) {
        if (annotationList != null && annotationList.size() != 0) {

            FilePageT filePage = getFilePageInfo(strUrl);
            filePage.aryAnnotationResult = annotationList;

            JSONArray jsonArray = new JSONArray();

            for (IAnnotationMarker item : annotationList) {

                JSONObject jsonObj = new JSONObject();
                try {
                    jsonObj.put("MARKER_ID", item.getMarkerId());
                    jsonObj.put("START_INDEX", item.getStartIndex());
                    jsonObj.put("END_INDEX", item.getEndIndex());
                    jsonObj.put("BG_COLOR", item.getBgColor());
                    jsonObj.put("HAS_MEMO", item.isMemo());
                    jsonArray.put(jsonObj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            JSONObject jsonAnnoList = new JSONObject();
            try {
                jsonAnnoList.put("ANNOTATION_LIST", jsonArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            IncubeWebViewInterface.IN3_CallJavascriptCommand("IN3_CMD_ACTION_INIT_ANNOTATION_LIST", jsonAnnoList.toString(), webView);

        }
    }

    void initBookmarks() {

        int fileIndex = mCurrentFileIndex;

        initBookmarks(getWebViewByFileIndex(fileIndex), fileIndex);
    }

    /**
     * Same flow as initAnnotations, with bookmark ids and indices instead of text ranges.
     */
    void initBookmarks(WebView webView, int spineIndex) {

        if (spineIndex >= 0 && spineIndex < mPageList.size()) {

            FilePageT page = mPageList.get(spineIndex);

            List<IBookmarkMarker> bookmarkList = null;

            if (mAnnotationProvider != null) {
                bookmarkList = mAnnotationProvider.getBookmarkList(page.strFilePath);
            }

            if (bookmarkList != null) {
                page.aryBookmarkResult = bookmarkList;

                JSONArray jsonArray = new JSONArray();

                for (IBookmarkMarker item : bookmarkList) {

                    JSONObject jsonObj = new JSONObject();
                    try {
                        jsonObj.put("MARKER_ID", item.getMarkerId());
                        jsonObj.put("MARKER_INDEX", item.getMarkerIndex());
                        jsonArray.put(jsonObj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                JSONObject jsonBookmarkList = new JSONObject();
                try {
                    jsonBookmarkList.put("BOOKMARK_LIST", jsonArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                IncubeWebViewInterface.IN3_CallJavascriptCommand("IN3_CMD_ACTION_INIT_BOOKMARK_LIST", jsonBookmarkList.toString(), getWebViewByFileIndex(spineIndex));

            }
        } else {
            IN3Log.e("Engine", "initAnnotations: unavailable spine index: " + spineIndex);
        }

    }

    /**
     * Same rules as initBackgroundAnnotations: nothing is sent for an empty list, so no reply is
     * awaited.
     */
    void initBackgroundBookmarks(WebView webView, String strUrl, List<IBookmarkMarker> bookmarkList) {
        if (bookmarkList != null && bookmarkList.size() != 0) {

            FilePageT filePage = getFilePageInfo(strUrl);
            filePage.aryBookmarkResult = bookmarkList;

            JSONArray jsonArray = new JSONArray();

            for (IBookmarkMarker item : bookmarkList) {

                JSONObject jsonObj = new JSONObject();
                try {
                    jsonObj.put("MARKER_ID", item.getMarkerId());
                    jsonObj.put("MARKER_INDEX", item.getMarkerIndex());
                    jsonArray.put(jsonObj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            JSONObject jsonBookmarkList = new JSONObject();
            try {
                jsonBookmarkList.put("BOOKMARK_LIST", jsonArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            IncubeWebViewInterface.IN3_CallJavascriptCommand("IN3_CMD_ACTION_INIT_BOOKMARK_LIST", jsonBookmarkList.toString(), webView);

        }
    }

    /**
     * Pushes annotations and bookmarks of the current file, fetched again from
     * mAnnotationProvider.
     */
    void initUserMarkers(
            List<IAnnotationMarker> annotationList,
            List<IBookmarkMarker> bookmarkList,
            List<INoteMarker> noteList,
            List<IPenDrawingMarker> penDrawingList) {

        initAnnotations();
        initBookmarks();
    }

    /**
     * Pushes markers to every slot that holds a file, in slot order.
     */
    void initUserMarkers() {

        for(ViewingWebViewController controller : mViewingWebViewControllers) {
            if ( controller.fileIndex != -1) {
                WebView webView = controller.webView;
                int spineIndex = controller.fileIndex;
                initAnnotations(webView, spineIndex);
                initBookmarks(webView, spineIndex);
            }
        }

    }

    protected void setupTextSearchWebView(WebView webView, String keyword) {
        if (webView != null) {

            IncubeWebViewInterface webViewInterface =
                    new IncubeWebViewInterface(mBookInfo.isFixedLayout());

            TextSearchWebViewInterfaceListener foreWebViewInterfaceListener =
                    new TextSearchWebViewInterfaceListener(keyword);

            webViewInterface.setIIncubeWebViewInterfaceListener(foreWebViewInterfaceListener);
            webViewInterface.setWebView(webView);

            setupWebViewDefaultSettings(webView);
            webView.addJavascriptInterface(webViewInterface, "IN3JSBridge");
        }
    }

    /**
     * Clears the keyword and results of every file, so the completion check in
     * updateTextSearchResult waits for all files again.
     */
    protected void initTextSearchResult(String keyword) {
        if (keyword != null) {
            final String
                    strNormalizedKeyword = keyword.trim().toLowerCase();

            for (int i = 0; i < mPageList.size(); i++) {
                FilePageT filePage = mPageList.get(i);

                filePage.strSearchKeyword = null;
                filePage.arySearchResult = null;
            }

        }

    }

    /**
     * Results are stored under the trimmed, lower-cased keyword, and the callbacks report that
     * form. getTextSearchResultCount and getTextSearchResultAt compare with equals, so callers
     * must pass the same form: "Cat " is stored as "cat".
     */
    protected void updateTextSearchResult(String strUrl, String keyword, JSONArray findResult) {

        final String
                strNormalizedKeyword = keyword.trim().toLowerCase();

        IN3Log.d("Engine", "updateTextSearchResult: " + strUrl + ":" + findResult.length());

        int i;
        for (i = 0; i < mPageList.size(); i++) {
            FilePageT filePage = mPageList.get(i);

            if (filePage.strFilePath.equals(strUrl)) {
                filePage.strSearchKeyword = strNormalizedKeyword;

                filePage.arySearchResult = new ArrayList<>();

                for (int r = 0; r < findResult.length(); r++) {

                    try {
                        JSONObject jsonResult = findResult.getJSONObject(r);

                        int nSeq = jsonResult.getInt("SEQ");
                        int nPage = jsonResult.getInt("PAGE");
                        int nStartIndex = jsonResult.getInt("START_INDEX");
                        int nEndIndex = jsonResult.getInt("END_INDEX");
                        String strSentence = jsonResult.getString("SENTENCE");

                        // Result pages become book-wide: start page 11 and file page 2 give page
                        // 12.
                        nPage += filePage.nStartPage - 1;

                        TextSearchResultItem item =
                                new TextSearchResultItem(i, nSeq, nPage, nStartIndex, nEndIndex, strSentence);
                        filePage.arySearchResult.add(item);
                    } catch (Exception e) {
                    }
                }
                callbackTextSearchResultUpdate(strNormalizedKeyword);
                IN3Log.d("Engine", "  updateFilePageInfo: " + i + " ==> " + filePage.strFilePath + ":" + filePage.nPageCounts);
                break;
            }
        }


        // the search is done once every file carries results for this keyword
        boolean bPageCountingCompleted = true;
        // The search is reported as done only when every file has the keyword; with 3 files of
        // which 2 have reported, nothing is sent yet.
        for (i = 0; i < mPageList.size(); i++) {
            FilePageT filePage = mPageList.get(i);
            if (filePage.strSearchKeyword == null ||
                    (!filePage.strSearchKeyword.equals(strNormalizedKeyword))) {
                bPageCountingCompleted = false;
                break;
            }
        }

        if (bPageCountingCompleted) {
            callbackTextSearchDone(strNormalizedKeyword);
        }

    }

    /**
     * Searches only inside the current file's page, in the direction given by FORWARD.
     */
    void findNext(String strKeyword) {
        WebView webView = getWebViewByFileIndex(mCurrentFileIndex);

        JSONObject jsonObj = new JSONObject();

        try {
            jsonObj.put("KEYWORD", strKeyword);
            jsonObj.put("FORWARD", true);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        IncubeWebViewInterface.IN3_CallJavascriptCommand("IN3_CMD_ACTION_FIND_TEXT", jsonObj.toString(), webView);
    }

    void findPrev(String strKeyword) {
        WebView webView = getWebViewByFileIndex(mCurrentFileIndex);

        JSONObject jsonObj = new JSONObject();

        try {
            jsonObj.put("KEYWORD", strKeyword);
            jsonObj.put("FORWARD", false);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        IncubeWebViewInterface.IN3_CallJavascriptCommand("IN3_CMD_ACTION_FIND_TEXT", jsonObj.toString(), webView);
    }

    /**
     * null and blank keywords are ignored. The trimmed keyword is passed on and lower-cased later,
     * when results are stored.
     */
    void startTextSearch(String strKeyword) {

        if (strKeyword != null) {
            final String strNormalizedKeyword = strKeyword.trim();

            if (strNormalizedKeyword.length() == 0)
                return;

            initTextSearchResult(strNormalizedKeyword);
            callbackTextSearchStart(strNormalizedKeyword);

            TextSearchTask textSearchTask = new TextSearchTask(strNormalizedKeyword);

            String[] urls = new String[mPageList.size()];

            for (int i = 0; i < mPageList.size(); i++) {
                urls[i] = mPageList.get(i).strFilePath;
            }

            textSearchTask.execute(urls);
        }
    }

    /**
     * Adds up the stored result counts of every file whose keyword equals the given one; files
     * still searching count as 0.
     */
    int getTextSearchResultCount(String strKeyword) {

        int nResultCount = 0;

        for (int i = 0; i < mPageList.size(); i++) {
            FilePageT filePage = mPageList.get(i);

            if (filePage.strSearchKeyword != null) {

                if (filePage.strSearchKeyword.equals(strKeyword)) {

                    int nCount =
                            (filePage.arySearchResult == null) ? 0 : filePage.arySearchResult.size();

                    nResultCount += nCount;
                }
            }
        }

        return nResultCount;
    }

    // index runs over the results of all files, in file order
    IEPubTextSearchResultItem getTextSearchResultAt(String strKeyword, int index) {
        // Example: files with 2, 0 and 3 results put index 3 in the third file, at position 1. An
        // index past the end returns null.
        int nResultIndex = 0;

        for (int i = 0; i < mPageList.size(); i++) {
            FilePageT filePage = mPageList.get(i);

            int nResultCount = 0;
            if (filePage.strSearchKeyword != null) {
                if (filePage.strSearchKeyword.equals(strKeyword)) {

                    if (filePage.arySearchResult == null) {
                        continue;
                    }

                    nResultCount = filePage.arySearchResult.size();
                }
            }

            if (index < nResultIndex + nResultCount) {
                return filePage.arySearchResult.get(index - nResultIndex);
            }

            nResultIndex += nResultCount;
        }

        return null;
    }

    boolean isFullscreenVideoMode() {
        return mInFullscreenMode;
    }

    /**
     * Only asks the current file's interface to hide the video. The layout change comes back
     * through onHideFullScreenVideo and the posted runnable.
     */
    void hideFullscreenVideo() {
        if (mInFullscreenMode) {
            getControllerByFileIndex(mCurrentFileIndex).webViewInterface.hideFullscreenVideo();
        }
    }

    boolean checkAndLoadSMILFile(String strFilePath, MediaOverlayListener mol) {
        return false;
    }

    void start() {
    }

    void stop() {
    }

    void pause() {}

    void resume() {}

    static BookInfoT addNewBook(String zippedEPubFilePath) {
        return null;
    }

    static BookInfoT getBookInfo(String zippedEPubFilePath) {
        return null;
    }

    static void deleteBook(String zippedEPubFilePath) {}

    /**
     * When the current view is not an IncubeWebView, the result keeps its defaults: position -1
     * and every flag false.
     */
    WebViewHittestResult hittest(int x, int y) {

        WebViewHittestResult result = new WebViewHittestResult();

        WebView webView = getWebViewByFileIndex(mCurrentFileIndex);

        if (webView instanceof IncubeWebView) {
            IncubeWebView incubeWebView = (IncubeWebView)webView;

            result = incubeWebView.hittest(x, y, result);
        }

        return result;
    }
    
    interface MediaOverlayListener
    {
        void onSMILParTagStarted(String parId);
        void onSMILParTagFinished(String parId);
        void onSMILSeqTagStarted(String seqId);
        void onSMILSeqTagFinished(String seqId);
    }

    class BookInfoT {
        String strFilePath;
        String strCoverImagePath;
        String strAuthor;
    }    
    interface INoteMarker {
        
    }
    interface IPenDrawingMarker {
        
    }

	/**
	 * Stored in mDisplayOption until openEPub reads the real option; getDisplayOption reports it
	 * as "not opened".
	 */
	private static final int DISPLAY_OPTION_VALUE_NONE = -1;
	/**
	 * Relies on page numbers written into the nav items by setPageNo and then replaced by
	 * updateFilePageInfo with book-wide start pages.
	 */
	NavItem 					findNavItemFromPageNumber(int pageNum){
		NavInfo info = getNavInfo();
		return info.findNavItem(pageNum);
	}
	/**
	 * Duplicates are ignored. The list is locked here because the callback runnable clones it
	 * while delivering.
	 */
	void 						registerEPubEngineEventListener(IEPubEngineEventListener desc) {
		synchronized(mEngineEventListener) {
			if (!mEngineEventListener.contains(desc)) {
				mEngineEventListener.add(desc);
			}
		}
	}
	
	void 						unregisterEPubEngineEventListener(IEPubEngineEventListener desc) {
		synchronized(mEngineEventListener) {
			if (mEngineEventListener.contains(desc)) {
				mEngineEventListener.remove(desc);
			}
		}
	}
	
	/**
	 * Each callback* method captures its values in a runnable and posts it, so listeners run later
	 * on the handler's thread, in posting order.
	 */
	void						callbackPageLoadingStarted(String url) {
		synchronized(mEventCallbackHandler) {
			EngineEventCallbackRunnable newRunnable = new EngineEventCallbackRunnable(
					EEngineCallbackEventType.ON_PAGE_LOADING_STARTED,
					url
					);
			mEventCallbackHandler.post(newRunnable);
		}
	}
	
	void						callbackPageLoadingFinished(String url, boolean success) {
		synchronized(mEventCallbackHandler) {
			EngineEventCallbackRunnable newRunnable = new EngineEventCallbackRunnable(
					EEngineCallbackEventType.ON_PAGE_LOADING_FINISHED,
					url,
					success
					);
			mEventCallbackHandler.post(newRunnable);
		}
	}
	
	/**
	 * Also reports the position as a fraction of the file: start 11, page 13 and 10 pages give
	 * 0.3. That is the form openEPub accepts as lastPageInFile.
	 */
	void						callbackPageInfoUpdated(int nCurrentPage, int nTotalPage, int nSpineIndex, String strFileUrl) {
		synchronized(mEventCallbackHandler) {
			FilePageT p = mPageList.get(nSpineIndex);
			float page = (float)(nCurrentPage - p.nStartPage +1) / p.nPageCounts;
			EngineEventCallbackRunnable newRunnable = new EngineEventCallbackRunnable(
					EEngineCallbackEventType.ON_UPDATE_PAGE_INFO,
					nCurrentPage, 
					nTotalPage,
					nSpineIndex,
					page,
					strFileUrl
					);
			mEventCallbackHandler.post(newRunnable);
		}
	}
	
	/**
	 * Reports the first file's URL, whatever file was showing when the move was refused.
	 */
	void						callbackOnFirstPageHit() {
		synchronized(mEventCallbackHandler) {
			FilePageT fileInfo = mPageList.get(0);
			EngineEventCallbackRunnable newRunnable = new EngineEventCallbackRunnable(
					EEngineCallbackEventType.ON_FIRST_PAGE_HIT,
					fileInfo.strFilePath
					);
			mEventCallbackHandler.post(newRunnable);
		}
	}
	
	void 						callbackOnLastPageHit() {
		synchronized(mEventCallbackHandler) {
			FilePageT fileInfo = mPageList.get(mPageList.size() - 1);
			EngineEventCallbackRunnable newRunnable = new EngineEventCallbackRunnable(
					EEngineCallbackEventType.ON_LAST_PAGE_HIT,
					fileInfo.strFilePath
					);
			mEventCallbackHandler.post(newRunnable);
		}
	}
	
	void 						callbackOnEtextClicked(String text, int sourceid) {
		synchronized(mEventCallbackHandler) {
			EngineEventCallbackRunnable newRunnable = new EngineEventCallbackRunnable(
					EEngineCallbackEventType.ON_ETEXT_CLICKED,
					text,
					sourceid
					);
			mEventCallbackHandler.post(newRunnable);
		}
	}
	
	/**
	 * Carries no data; the listener learns only that counting is starting.
	 */
	void						callbackOnPrePageCalculation() {
		synchronized(mEventCallbackHandler) {
			EngineEventCallbackRunnable newRunnable = new EngineEventCallbackRunnable(
					EEngineCallbackEventType.ON_PRE_PAGE_CALCULATION
					);
			mEventCallbackHandler.post(newRunnable);
		}
	}
	
	/**
	 * Uses the same fraction as callbackPageInfoUpdated, computed from the start page that
	 * updateFilePageInfo has just assigned.
	 */
	void						callbackOnPostPageCalculation(int nCurrentPage, int nTotalPage, int nSpineIndex) {
		synchronized(mEventCallbackHandler) {
			FilePageT p = mPageList.get(nSpineIndex);
			float page = (float)(nCurrentPage - p.nStartPage +1) / p.nPageCounts;
			EngineEventCallbackRunnable newRunnable = new EngineEventCallbackRunnable(
					EEngineCallbackEventType.ON_POST_PAGE_CALCULATION,
					nCurrentPage, 
					nTotalPage,
					nSpineIndex,
					page
					);
			mEventCallbackHandler.post(newRunnable);
		}
	}
	
	void 						callbackSelectionUpdated(int nBeginPointX, int nBeginPointY, int nEndPointX, int nEndPointY, int nFileIndex) {
		synchronized (mEventCallbackHandler) {
			EngineEventCallbackRunnable newRunnable = new EngineEventCallbackRunnable(
					EEngineCallbackEventType.ON_UPDATE_SELECTION,
					nBeginPointX, 
					nBeginPointY,
					nEndPointX,
					nEndPointY,
					nFileIndex
					);
			mEventCallbackHandler.post(newRunnable);
		}
	}
	
	void 						callbackSelectionCanceled() {
		synchronized (mEventCallbackHandler) {
			EngineEventCallbackRunnable newRunnable = new EngineEventCallbackRunnable(
					EEngineCallbackEventType.ON_CANCEL_SELECTION
					);
			mEventCallbackHandler.post(newRunnable);
		}
	}
	
	/**
	 * Arguments are forwarded by position. The runnable stores them as file URL, marker id, start
	 * index, end index, text, colour, memo flag and book-wide page, which is the order
	 * onAnnotationMarked passes.
	 */
	void 						callbackOnAnnotationAdded(String strAnnoId, String strMemoId, int nFileIndex, int nLeft, String strSelectedText, String strBgColor, boolean bHasMemo, int nMarkerPage) {
		synchronized (mEventCallbackHandler) {
			EngineEventCallbackRunnable newRunnable = new EngineEventCallbackRunnable(
					EEngineCallbackEventType.ON_ANNOTATION_ADDED,
					strAnnoId,
					strMemoId,
					nFileIndex,
					nLeft,
					strSelectedText,
					strBgColor,
					bHasMemo,
					nMarkerPage
					);
			mEventCallbackHandler.post(newRunnable);
		}
	}
	
	/**
	 * By position: file URL, marker id, background colour and memo flag.
	 */
	void 						callbackOnAnnotationModified(String strAnnoId, String strMemoId, String strBgColor, boolean bHasMemo) {
		synchronized (mEventCallbackHandler) {
			EngineEventCallbackRunnable newRunnable = new EngineEventCallbackRunnable(
					EEngineCallbackEventType.ON_ANNOTATION_MODIFIED,
					strAnnoId,
					strMemoId,
					strBgColor,
					bHasMemo
					);
			mEventCallbackHandler.post(newRunnable);
		}
	}
	
	void 						callbackOnAnnotationDeleted(String strAnnoId, String strMemoId) {
		synchronized (mEventCallbackHandler) {
			EngineEventCallbackRunnable newRunnable = new EngineEventCallbackRunnable(
					EEngineCallbackEventType.ON_ANNOTATION_DELETED,
					strAnnoId,
					strMemoId
					);
			mEventCallbackHandler.post(newRunnable);
		}
	}
	
	void						callbackOnNotifySelectionPosition(final boolean bShowHide, final int nLeft, final int nTop, final int nRight, final int nBottom, final String strSelection, final int nFileIndex) {
		synchronized (mEventCallbackHandler) {
			EngineEventCallbackRunnable newRunnable = new EngineEventCallbackRunnable(
					EEngineCallbackEventType.ON_NOTIFY_SELECTION_POSITION,
					bShowHide,
					nLeft,
					nTop,
					nRight,
					nBottom,
					strSelection,
					nFileIndex
					);
			mEventCallbackHandler.post(newRunnable);
		}
	}
	
	/**
	 * By position: file URL, marker id, selected text, colour, memo flag and the four edges of the
	 * visible box.
	 */
	void 						callbackOnAnnotationSelected(String strAnnoIndex, String strMemoIndex, String strSelectedText, String strBgColor, boolean bHasMemo, int nVisibleLeft, int nVisibleTop, int nVisibleRight, int nVisibleBottom) {
		synchronized (mEventCallbackHandler) {
			EngineEventCallbackRunnable newRunnable = new EngineEventCallbackRunnable(
					EEngineCallbackEventType.ON_ANNOTATION_SELECTED,
					strAnnoIndex,
					strMemoIndex,
					strSelectedText,
					strBgColor,
					bHasMemo,
					nVisibleLeft,
					nVisibleTop,
					nVisibleRight,
					nVisibleBottom
					);
			mEventCallbackHandler.post(newRunnable);
		}
	}
	
	/**
	 * By position: file URL, marker id and the four edges of the content box.
	 */
	void						callbackOnMemoIconSelected(String strAnnoId, String strMemoId, int nContentBoxLeft, int nContentBoxTop, int nContentBoxRight, int nContentBoxBottom) {
		synchronized (mEventCallbackHandler) {
			EngineEventCallbackRunnable newRunnable = new EngineEventCallbackRunnable(
					EEngineCallbackEventType.ON_MEMO_ICON_SELECTED,
					strAnnoId,
					strMemoId,
					nContentBoxLeft,
					nContentBoxTop,
					nContentBoxRight,
					nContentBoxBottom
					);
			mEventCallbackHandler.post(newRunnable);
		}
	}
	
	void						callbackShowBookmark(boolean bShow) {
		synchronized(mEventCallbackHandler) {
			EngineEventCallbackRunnable newRunnable = new EngineEventCallbackRunnable(
					EEngineCallbackEventType.SHOW_BOOKMARK_ICON,
					bShow
					);
			mEventCallbackHandler.post(newRunnable);
		}

	}
	
	/**
	 * By position: file URL, marker id, book-wide page and marker index.
	 */
	void 						callbackBookmarkAdded(String strAnnoId, String strMemoId, int nActualPage, int nPageOffset) {
		synchronized (mEventCallbackHandler) {
			EngineEventCallbackRunnable newRunnable = new EngineEventCallbackRunnable(
					EEngineCallbackEventType.ON_BOOKMARK_ADDED,
					strAnnoId,
					strMemoId,
					nActualPage,
					nPageOffset
					);
			mEventCallbackHandler.post(newRunnable);
		}
	}
	
	/**
	 * By position: file URL and the removed marker ids, which may be null when the reply could not
	 * be parsed.
	 */
	void 						callbackBookmarksRemoved(String strAnnoId, String[] strMemoIdList ) {
		synchronized (mEventCallbackHandler) {
			EngineEventCallbackRunnable newRunnable = new EngineEventCallbackRunnable(
					EEngineCallbackEventType.ON_BOOKMARKS_REMOVED,
					strAnnoId,
					strMemoIdList
					);
			mEventCallbackHandler.post(newRunnable);
		}
	}
	
	void						callbackTextSearchResultUpdate(String s) {
		synchronized (mEventCallbackHandler) {
			EngineEventCallbackRunnable newRunnable = new EngineEventCallbackRunnable(
					EEngineCallbackEventType.ON_TEXT_SEARCH_RESULT_UPDATE,
					s
					);
			mEventCallbackHandler.post(newRunnable);
		}
	}
	
	void						callbackTextSearchStart(String keyword) {
		synchronized (mEventCallbackHandler) {
			EngineEventCallbackRunnable newRunnable = new EngineEventCallbackRunnable(
					EEngineCallbackEventType.ON_TEXT_SEARCH_START,
					keyword
					);
			mEventCallbackHandler.post(newRunnable);
		}
	}
	
	void						callbackTextSearchDone(String target) {
		synchronized (mEventCallbackHandler) {
			EngineEventCallbackRunnable newRunnable = new EngineEventCallbackRunnable(
					EEngineCallbackEventType.ON_TEXT_SEARCH_DONE,
					target
					);
			mEventCallbackHandler.post(newRunnable);
		}
	}
	
	/**
	 * The listener receives the marker list that is stored when the runnable runs, not a copy
	 * taken here.
	 */
	void						callbackAnnotationListUpdate(String strFilePath) {
		synchronized (mEventCallbackHandler) {
			EngineEventCallbackRunnable newRunnable = new EngineEventCallbackRunnable(
					EEngineCallbackEventType.ON_ANNOTATION_UPDATED,
					strFilePath
					);
			mEventCallbackHandler.post(newRunnable);
		}
	}
	
	void						callbackBookmarkListUpdate(String strFilePath) {
		synchronized (mEventCallbackHandler) {
			EngineEventCallbackRunnable newRunnable = new EngineEventCallbackRunnable(
					EEngineCallbackEventType.ON_BOOKMARK_UPDATED,
					strFilePath
					);
			mEventCallbackHandler.post(newRunnable);
		}
	}
	
	/**
	 * The engine state and layout change inside the runnable, not here, so they follow any earlier
	 * queued events.
	 */
	void 						showFullScreenVideo(View sv) {
		synchronized(mEventCallbackHandler) {
			EngineEventCallbackRunnable newRunnable = new EngineEventCallbackRunnable(
					EEngineCallbackEventType.ON_SHOW_FULLSCREEN_VIDEO,
					sv
					);
			mEventCallbackHandler.post(newRunnable);
		}
	}	
	
	void 						hideFullScreenVideo() {
		synchronized(mEventCallbackHandler) {
			EngineEventCallbackRunnable newRunnable = new EngineEventCallbackRunnable(
					EEngineCallbackEventType.ON_HIDE_FULLSCREEN_VIDEO
					);
			mEventCallbackHandler.post(newRunnable);
		}
	}
	
	void 						callbackUnsupportingBookType(int desc) {
		synchronized(mEventCallbackHandler) {
			EngineEventCallbackRunnable newRunnable = new EngineEventCallbackRunnable(
					EEngineCallbackEventType.ON_UNSUPPORTING_BOOKTYPE,
					desc
					);
			mEventCallbackHandler.post(newRunnable);
		}
	}
	
	/** 에피브 파일 압축 해제*/
	static boolean decompress(File src , File dst) {
		return OCFProcessor.decompress(src, dst);
	}
	
	/** BookInfo 반환*/
	BookInfo getBookInfo(){
		if(mBookInfo == null){
			IN3Log.e(TAG, "getBookInfo] No BookInfo. You should call openEPubFile method first.");
			return null;
		}
		return mBookInfo;
	}
	
	/** 에피브 폴더에서 BookInfo 반환*/ 
	static BookInfo getBookInfoFromDir(File eBookDir){
		return OCFProcessor.getBookInfoFromDir(eBookDir);
	} 
	
	/** 에피브 파일에서 BookInfo 반환*/
	static BookInfo getBookInfoFromEpub(File src , File eBookDir) {
		return OCFProcessor.getBookInfoFromEpub(src, eBookDir);
	}
	
	/** ResourceInfo 반환*/
	ResourceInfo getResourceInfo(){
		if(mResourceInfo == null){
			IN3Log.e(TAG, "getResourceInfo] No ResourceInfo. You should call openEPubFile method first.");
			return null;
		}
		return mResourceInfo;
	}
	
	/** 에피브 폴더에서 ResourceInfo 반환*/
	static ResourceInfo getResourceInfoFromDir(File eBookDir){
		return OCFProcessor.getResourceInfoFromDir(eBookDir);
	}
	/** ResourceInfo 반환*/
	static ResourceInfo getResourceInfoFromOPF(File eBookDir ,File opfFile){
		return OCFProcessor.getResourceInfoFromOPF(eBookDir, opfFile);
	}
	
	/** 에피브 파일에서 ResourceInfo 반환*/
	static ResourceInfo getResourceInfoFromEpub(File src , File eBookDir) {
		return OCFProcessor.getResourceInfoFromEpub(src, eBookDir);
	}
	
	/** NavInfo 반환*/
	NavInfo getNavInfo(){
		NavInfo mInfo = null;
		if(mEBookDir == null){
			IN3Log.e(TAG, "getNavInfo] No eBook diretory file.");
			return mInfo;
		}
		ResourceInfo mResourceInfo = this.mResourceInfo;
		if(mResourceInfo == null){
			IN3Log.e(TAG, "getNavInfo] No ResourceInfo about this book. You shoul call openEPubFile method first.");
			return mInfo;
		}
		if(mNavInfo != null){
			mInfo = mNavInfo;
			return mInfo;
		}
		String itemHref;
		int version;			// 1: NCX, 2: Nav
		String versionStr = mResourceInfo.getVersion();
		if ("2.0".equals(versionStr)){
			version = 1;
			itemHref = mResourceInfo.getNcx();
		} else if("3.0".equals(versionStr)){
			version = 2;
			itemHref = mResourceInfo.getNav();
		} else {
			IN3Log.e(TAG, "getNavInfo] Wrong version info.");
			return mInfo;
		}
		String opfPath = mResourceInfo.getPackagePath();
		opfPath = (opfPath == null ? "" : opfPath + "/") + itemHref;
		// With display option 1 the nav items keep whatever page numbers the nav source gives.
		// Otherwise they get their 0-based spine position, which updateFilePageInfo later
		// overwrites with real start pages.
		if(mDisplayOption == 1){
			mInfo = OCFProcessor.getNavInfoFromDir(mEBookDir, opfPath, version);
		}
		else{
			 mInfo = OCFProcessor.getNavInfoFromDir(mEBookDir, opfPath, version);
			 List<NavItem> items = mInfo.getTopNavItems();
			 List<String> htmlPath = mResourceInfo.getSpine().getItemHrefs(true);
			 setPageNo(items, htmlPath);
		}
		mNavInfo = mInfo;
		return mInfo;
	}
	
	/** 나비게이션 페이지 번호 설정*/
	private static void setPageNo(List<NavItem> items, List<String> hrefs){
		if(items == null || hrefs == null) 
			return;
		for(NavItem item : items){
			String html = item.getHref();
			if(html != null && html.length() != 0){
				int index = getIndexOfHref(hrefs, html);
				String pageNo = index == -1 ? "" : String.valueOf(index);
				item.setPageNo(pageNo);
			}
			if(item.hasChild()){
				setPageNo(item.getNavItems(), hrefs);
			}
		}
	}
	
	/** html 주소의 페이지번호 반환*/
	private static int getIndexOfHref(List<String> hrefs, String target){
		if(target == null) return -1;
		
		for(int i = 0; i < hrefs.size(); i++){
			if(target.equals(hrefs.get(i))) return i;
		}
		return -1;
	}
	
	/** 에피브 폴더에서 NavInfo 반환*/
	static NavInfo getNavInfoFromDir(File eBookDir, String navFilePath, int navType){
		return OCFProcessor.getNavInfoFromDir(eBookDir,navFilePath, navType);
	}
	
	/** 에피브 파일에서 NavInfo 반환*/
	static NavInfo getNavInfoFromEpub(File srcFile , String navFilePath, int type) {
		return OCFProcessor.getNavInfoFromEpub(srcFile, navFilePath, type);
	}
	
	/** 디스플레이 옵션 값*/
	int getDisplayOption(){
		if(mDisplayOption == DISPLAY_OPTION_VALUE_NONE){
			IN3Log.e(TAG, "getDisplayOption] You should call openEPubFile first.");
			return DISPLAY_OPTION_VALUE_NONE;
		}
		return mDisplayOption;
	}
	
	/** 에피브 폴더에서 디스플레이 옵션 값 반환*/
	static int getDisplayOptionFromDir(File eBookDir){
		return OCFProcessor.getDisplayOptionFromDir(eBookDir);
	}
	
	/** 디스플레이 옵션 값 반환*/
	static int getDisplayOptionFromEpub(File srcFile){
		return OCFProcessor.getDisplayOptionFromEpub(srcFile);
	}
	
	/** 썸네일 항목 정보 (파일 경로, 캡션)*/
	private static class ThumbnailInfo {
		String href;
		String text;
	}
	
	/** 썸네일 뷰페이저 공급자 생성*/
	IEPubThumbnailProvider getThumbnailpProvider(String eBookDir) {
		if (mDisplayOption == 1) {
			IN3Log.e(TAG, "Can't surport reflowable layout mode yet.");
			return null;
		} else {
			if (mResourceInfo == null) {
				IN3Log.e(TAG, "No ResourceInfo. You should call openEPubFile method first.");
				return null;
			} else {
				List<ThumbnailInfo> infos = null;
				List<String> files = mResourceInfo.getSpine().getItemHrefs(mExcludeNonLinear);
				List<ThumbnailInfo> infos2 = new ArrayList<ThumbnailInfo>(files.size());
				for(int i=0; i<files.size(); i++){
					ThumbnailInfo ti = new ThumbnailInfo();
					ti.href = files.get(i);
					infos2.add(ti);
				}

				List<ThumbnailInfo> infos3 = null;
				NavInfo navInfo = getNavInfo();
				if (navInfo != null && navInfo.getDepth() != -1) {
					infos3 = new ArrayList<IncubeEPubEngine.ThumbnailInfo>(infos2.size());
					List<NavItem> items = navInfo.getTopNavItems();
					serialize(items, infos3);
				}
				if(infos3!=null){
					for (int i=0; i<infos2.size(); i++) {
						ThumbnailInfo ti = infos2.get(i);
						for (int j=0; j<infos3.size(); j++) {
							ThumbnailInfo ti2 = infos3.get(j);
							if (ti.href.equals(ti2.href)) {
								ti.text = ti2.text;
								
								infos3.remove(ti2);
							}
						}
						if (infos3.size() == 0) {
							break;
						}
					}
				}
				infos = infos2;

				return new SimpleThumbnailProvider(infos, eBookDir);
			}
		}
	}
	
	/**
	 * Flattens the nav tree depth-first, each parent before its children.
	 */
	private static void serialize(List<NavItem> items, List<ThumbnailInfo> target) {
		for (NavItem item : items) {
			ThumbnailInfo ti = new ThumbnailInfo();
			ti.href = item.getHref();
			ti.text = item.getText();
			target.add(ti);
			if (item.hasChild()) {
				serialize(item.getNavItems(), target);
			}
		}
	}

	/**
	 * Wires a pool WebView to the given listener, the same way page counting and search views are
	 * set up.
	 */
	protected void setupThumbnailWebView(WebView wv, IncubeWebViewInterface.IIncubeWebViewInterfaceListener iwiListener) {
		if (wv != null) {
			IncubeWebViewInterface incubeWebViewInterface = new IncubeWebViewInterface(mBookInfo.isFixedLayout());

			incubeWebViewInterface.setIIncubeWebViewInterfaceListener(iwiListener);
			incubeWebViewInterface.setWebView(wv);
			setupWebViewDefaultSettings(wv);
			wv.addJavascriptInterface(incubeWebViewInterface, "IN3JSBridge");
		}
	}

	/** Defines types of the engine callback events **/
	protected enum EEngineCallbackEventType {
		ON_PAGE_LOADING_STARTED,
		ON_PAGE_LOADING_FINISHED,
		ON_UPDATE_PAGE_INFO,
		ON_FIRST_PAGE_HIT,
		ON_LAST_PAGE_HIT,
		ON_ETEXT_CLICKED,
		ON_PRE_PAGE_CALCULATION,
		ON_POST_PAGE_CALCULATION,

		SHOW_BOOKMARK_ICON,
		ON_BOOKMARK_ADDED,
		ON_BOOKMARKS_REMOVED,

		ON_UPDATE_SELECTION,
		ON_NOTIFY_SELECTION_POSITION,
		ON_CANCEL_SELECTION,

		ON_ANNOTATION_ADDED,
		ON_ANNOTATION_MODIFIED,
		ON_ANNOTATION_DELETED,
		ON_ANNOTATION_SELECTED,
		ON_MEMO_ICON_SELECTED,
		ON_ANNOTATION_UPDATED,
		ON_BOOKMARK_UPDATED,

		ON_TEXT_SEARCH_START,
		ON_TEXT_SEARCH_RESULT_UPDATE,
		ON_TEXT_SEARCH_DONE,

		ON_SHOW_FULLSCREEN_VIDEO,
		ON_HIDE_FULLSCREEN_VIDEO,
		ON_UNSUPPORTING_BOOKTYPE
	}

	/** Defines Engine's internal settings **/
	class EngineSettings {
		public static final int MASK_FONTSIZE = 0x00000001;
		public static final int MASK_FONTFAMILY = 0x00000002;
		public static final int MASK_BGCOLOR = 0x00000004;
		public static final int MASK_FGCOLOR = 0x00000008;
		public static final int MASK_COLUMNGAP = 0x00000010;

		/**
		 * All five bits, 0x1F.
		 */
		public static final int MAS_ALL = MASK_FONTSIZE | MASK_FONTFAMILY
				| MASK_BGCOLOR | MASK_FGCOLOR | MASK_COLUMNGAP;

		private static final int DEFAULT_COLUMN_GAP = 40;

		protected int mFontSize = -1;
		protected String mFontFamily = null;
		protected String mBgColor = null;
		protected String mFgColor = null;
		protected int mColumnGap = DEFAULT_COLUMN_GAP;

		public JSONObject toJSONObject(eLayoutMode layoutMode) {
			JSONObject jsonObj = new JSONObject();
			try {
				if (mFontSize != -1)
					jsonObj.put("FONT_SIZE", String.format("%d%%", mFontSize));
				if (mFontFamily != null)
					jsonObj.put("FONT_FAMILY", mFontFamily);
				if (mBgColor != null)
					jsonObj.put("BACKGROUND_COLOR", mBgColor);
				if (mFgColor != null)
					jsonObj.put("FOREGROUND_COLOR", mFgColor);
				if (mColumnGap != -1)
					jsonObj.put("COLUMN_GAP", mColumnGap);

				// The column count and KEEP_CURRENT_PAGE are always sent, even when nothing else
				// is set.
				jsonObj.put("COLUMN_COUNT", getColumnCount(layoutMode));
				jsonObj.put("KEEP_CURRENT_PAGE", true);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return jsonObj;
		}

		public void setFontSize(int fontSize) {
			if (fontSize != -1)
				mFontSize = fontSize;
		}

		public void setFontFamily(String fontFamily) {
			if (fontFamily != null)
				mFontFamily = fontFamily;
		}

		public void setBgColor(String bgColor) {
			if (bgColor != null)
				mBgColor = bgColor;
		}

		public void setFgColor(String fgColor) {
			if (fgColor != null)
				mFgColor = fgColor;
		}

		public void setColumnGap(int columnGap) {
			if (columnGap != -1)
				mColumnGap = columnGap;
		}
	}

	/** Engine Event callback runnable implementation **/
	class EngineEventCallbackRunnable implements Runnable {
		private EEngineCallbackEventType mCallbackType;

		// page loading, page info and e-text events
		private String mFileUrl;
		private boolean mIsLoadingCompleted;
		private int mCurrentPage;
		private int mTotalPage;
		private int mSpineIndex;
		private float mOffsetFromFile;
		private String mEtextUrl;
		private int mEpubIndex;

		// bookmark and annotation markers
		private boolean mShowBookmark;
		private String mMarkerId;
		private int mMarkerPage;
		private int mMarkerIndex;
		private String[] mMarkerIdList;
		private int mStartIndex;
		private int mEndIndex;

		// selection and annotation details
		private int mBeginPointX;
		private int mBeginPointY;
		private int mEndPointX;
		private int mEndPointY;
		private String mSelectionText;
		private String mBgColor;
		private boolean mHasMemo;

		private boolean mShowHide;
		private int mSelectionLeft;
		private int mSelectionTop;
		private int mSelectionRight;
		private int mSelectionBottom;

		// ON_MEMO_ICON_SELECTED
		private int mContentBoxLeft;
		private int mContentBoxTop;
		private int mContentBoxRight;
		private int mContentBoxBottom;

		// text search events
		private String mSearchKeyword;

		private View mSurfaceView;

		private int mDescription;

		public EngineEventCallbackRunnable(EEngineCallbackEventType callbackType, Object... params) {
			mCallbackType = callbackType;

			switch (callbackType) {
			case ON_ANNOTATION_ADDED:
				mFileUrl = (String) params[0];
				mMarkerId = (String) params[1];
				mStartIndex = (Integer) params[2];
				mEndIndex = (Integer) params[3];
				mSelectionText = (String) params[4];
				mBgColor = (String) params[5];
				mHasMemo = (Boolean) params[6];
				mMarkerPage = (Integer) params[7];
				break;
			case ON_ANNOTATION_MODIFIED:
				mFileUrl = (String) params[0];
				mMarkerId = (String) params[1];
				mBgColor = (String) params[2];
				mHasMemo = (Boolean) params[3];
				break;
			case ON_ANNOTATION_DELETED:
				mFileUrl = (String) params[0];
				mMarkerId = (String) params[1];
				break;
			case ON_ANNOTATION_SELECTED:
				mFileUrl = (String) params[0];
				mMarkerId = (String) params[1];
				mSelectionText = (String) params[2];
				mBgColor = (String) params[3];
				mHasMemo = (Boolean) params[4];
				mSelectionLeft = (Integer) params[5];
				mSelectionTop = (Integer) params[6];
				mSelectionRight = (Integer) params[7];
				mSelectionBottom = (Integer) params[8];
				break;
			case ON_MEMO_ICON_SELECTED:
				mFileUrl = (String) params[0];
				mMarkerId = (String) params[1];
				mContentBoxLeft = (Integer) params[2];
				mContentBoxTop = (Integer) params[3];
				mContentBoxRight = (Integer) params[4];
				mContentBoxBottom = (Integer) params[5];
				break;
			case ON_ANNOTATION_UPDATED:
			case ON_BOOKMARK_UPDATED:
				mFileUrl = (String) params[0];
				break;
			case ON_BOOKMARK_ADDED:
				mFileUrl = (String) params[0];
				mMarkerId = (String) params[1];
				mMarkerPage = (Integer) params[2];
				mMarkerIndex = (Integer) params[3];
				break;
			case ON_BOOKMARKS_REMOVED:
				mFileUrl = (String) params[0];
				mMarkerIdList = (String[]) params[1];
				break;
			case ON_CANCEL_SELECTION:
				break;
			case ON_UNSUPPORTING_BOOKTYPE:
				mDescription = (Integer) params[0];
				break;
			case ON_ETEXT_CLICKED:
				mEtextUrl = (String) params[0];
				mEpubIndex = (Integer) params[1];
				break;
			case ON_FIRST_PAGE_HIT:
				mFileUrl = (String) params[0];
				break;
			case ON_HIDE_FULLSCREEN_VIDEO:
				mSurfaceView = null;
				break;
			case ON_LAST_PAGE_HIT:
				mFileUrl = (String) params[0];
				break;
			case ON_NOTIFY_SELECTION_POSITION:
				mShowHide = (Boolean) params[0];
				mSelectionLeft = (Integer) params[1];
				mSelectionTop = (Integer) params[2];
				mSelectionRight = (Integer) params[3];
				mSelectionBottom = (Integer) params[4];
				mSelectionText = (String) params[5];
				mSpineIndex = (Integer) params[6];
				break;
			case ON_PAGE_LOADING_FINISHED:
				mFileUrl = (String) params[0];
				mIsLoadingCompleted = (Boolean) params[1];
				break;
			case ON_PAGE_LOADING_STARTED:
				mFileUrl = (String) params[0];
				break;
			case ON_POST_PAGE_CALCULATION:
				mCurrentPage = (Integer) params[0];
				mTotalPage = (Integer) params[1];
				mSpineIndex = (Integer) params[2];
				mOffsetFromFile = (Float) params[3];
				break;
			case ON_SHOW_FULLSCREEN_VIDEO:
				mSurfaceView = (View) params[0];
				break;
			case ON_TEXT_SEARCH_DONE:
			case ON_TEXT_SEARCH_RESULT_UPDATE:
			case ON_TEXT_SEARCH_START:
				mSearchKeyword = (String) params[0];
				break;
			case ON_UPDATE_PAGE_INFO:
				mCurrentPage = (Integer) params[0];
				mTotalPage = (Integer) params[1];
				mSpineIndex = (Integer) params[2];
				mOffsetFromFile = (Float) params[3];
				mFileUrl = (String) params[4];
				break;
			case ON_UPDATE_SELECTION:
				mBeginPointX = (Integer) params[0];
				mBeginPointY = (Integer) params[1];
				mEndPointX = (Integer) params[2];
				mEndPointY = (Integer) params[3];
				mSpineIndex = (Integer) params[4];
				break;
			case SHOW_BOOKMARK_ICON:
				mShowBookmark = (Boolean) params[0];
				break;
			default:
				break;
			}
		}

		@SuppressWarnings("unchecked")
		@Override
		public void run() {
			// Cloning lets listeners register or unregister during delivery without disturbing the
			// iteration.
			ArrayList<IEPubEngineEventListener> eventListenerList = (ArrayList<IEPubEngineEventListener>) IncubeEPubEngine.this.mEngineEventListener
					.clone();
			Iterator<IEPubEngineEventListener> i = eventListenerList.iterator();
			IEPubEngineEventListener listener = null;
			while (i.hasNext()) {
				listener = i.next();

				switch (mCallbackType) {
				case ON_PAGE_LOADING_STARTED:
					listener.onPageLoadingStarted(mFileUrl);
					break;
				case ON_PAGE_LOADING_FINISHED:
					listener.onPageLoadingFinished(mFileUrl, mIsLoadingCompleted);
					break;
				case ON_UPDATE_PAGE_INFO:
					listener.onUpdatePage(mCurrentPage, mTotalPage, mSpineIndex, mOffsetFromFile, mFileUrl);
					break;
				case ON_FIRST_PAGE_HIT:
					listener.onFirstPageHit(mFileUrl);
					break;
				case ON_LAST_PAGE_HIT:
					listener.onLastPageHit(mFileUrl);
					break;
				case ON_ETEXT_CLICKED:
					listener.onEtextClicked(mEtextUrl, mEpubIndex);
					break;
				case ON_PRE_PAGE_CALCULATION:
					listener.onPrePageCalculation();
					break;
				case ON_POST_PAGE_CALCULATION:
					listener.onPostPageCalculation(mCurrentPage, mTotalPage, mSpineIndex, mOffsetFromFile);
					break;
				case SHOW_BOOKMARK_ICON:
					listener.showBookmark(mShowBookmark);
					break;
				case ON_BOOKMARK_ADDED:
					listener.onBookmarkAdded(mFileUrl, mMarkerId, mMarkerPage, mMarkerIndex);
					break;
				case ON_BOOKMARKS_REMOVED:
					listener.onBookmarksRemoved(mFileUrl, mMarkerIdList);
					break;
				case ON_UPDATE_SELECTION:
					listener.onUpdateSelection(mBeginPointX, mBeginPointY, mEndPointX, mEndPointY, mSpineIndex);
					break;
				case ON_NOTIFY_SELECTION_POSITION:
					listener.notifyAnnotationToolbarPosition(mShowHide, mSelectionLeft, mSelectionTop, mSelectionRight,
							mSelectionBottom, mSelectionText, mSpineIndex);
					break;
				case ON_CANCEL_SELECTION:
					listener.onCancelSelection();
					break;
				case ON_ANNOTATION_ADDED:
					listener.onAnnotationAdded(mFileUrl, mMarkerId, mStartIndex, mEndIndex, mSelectionText, mBgColor, mHasMemo, mMarkerPage);
					break;
				case ON_ANNOTATION_MODIFIED:
					listener.onAnnotationModified(mFileUrl, mMarkerId, mBgColor, mHasMemo);
					break;
				case ON_ANNOTATION_DELETED:
					listener.onAnnotationDeleted(mFileUrl, mMarkerId);
					break;
				case ON_ANNOTATION_SELECTED:
					listener.onAnnotationSelected(mFileUrl, mMarkerId, mSelectionText, mBgColor, mHasMemo, mSelectionLeft, mSelectionTop,
							mSelectionRight, mSelectionBottom);
					break;
				case ON_MEMO_ICON_SELECTED:
					listener.onMemoIconSelected(mFileUrl, mMarkerId, mContentBoxLeft, mContentBoxTop, mContentBoxRight, mContentBoxBottom);
					break;
				case ON_ANNOTATION_UPDATED:
					// The marker list is looked up when the event runs, so it reflects any page
					// conversion done after posting.
					FilePageT filePage = getFilePageInfo(mFileUrl);
					listener.onAnnotationUpdated(mFileUrl, filePage.aryAnnotationResult);
					break;
				case ON_BOOKMARK_UPDATED:
					filePage = getFilePageInfo(mFileUrl);
					listener.onBookmarkUpdated(mFileUrl, filePage.aryBookmarkResult);
					break;
				case ON_TEXT_SEARCH_START:
					listener.onTextSearchStart(mSearchKeyword);
					break;
				case ON_TEXT_SEARCH_RESULT_UPDATE:
					listener.onTextSearchResultUpdate(mSearchKeyword);
					break;
				case ON_TEXT_SEARCH_DONE:
					listener.onTextSearchDone(mSearchKeyword);
					break;
				case ON_SHOW_FULLSCREEN_VIDEO:
					// These two cases change engine state inside the per-listener loop, so with no
					// registered listener the video layout is never shown or hidden.
					mInFullscreenMode = true;
					// The video view is added once per listener here, so with two or more
					// listeners the same view is added again to the layout.
					mFullscreenVideoLayout.addView(mSurfaceView);
					mFullscreenVideoLayout.setVisibility(View.VISIBLE);
					break;
				case ON_HIDE_FULLSCREEN_VIDEO:
					mInFullscreenMode = false;
					mFullscreenVideoLayout.removeAllViews();
					mFullscreenVideoLayout.setVisibility(View.GONE);
					break;
				case ON_UNSUPPORTING_BOOKTYPE:
					listener.unsupportingBookType(mDescription);
					break;
				default:
					break;
				}
			}
		}
	}

	/** Defines the table of each file page **/
	class FilePageT {
		String strFilePath = null; // a key
		int nStartPage = -1;
		int nPageCounts = -1;
		WebView webView = null;

		String strSearchKeyword = null;
		List<TextSearchResultItem> arySearchResult = null;

		List<IBookmarkMarker> aryBookmarkResult;

		List<IAnnotationMarker> aryAnnotationResult;

		public FilePageT() {
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			// The outer engine takes part in the hash, so rows of different engines with the same
			// path differ.
			result = prime * result + getOuterType().hashCode();
			result = prime * result + ((strFilePath == null) ? 0 : strFilePath.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			// Object equality
			if (this == obj)
				return true;
			if (obj == null)
				return false;

			// Also equal to a String holding the same path. This works one way only: String.equals
			// never matches a FilePageT, and the hash codes differ.
			if (getClass() != obj.getClass()) {
				// String equality
				if (obj.getClass() != String.class)
					return false;

				return strFilePath.equals((String) obj);
			}

			// FilePage table equality
			FilePageT other = (FilePageT) obj;
			if (!getOuterType().equals(other.getOuterType()))
				return false;
			if (strFilePath == null) {
				if (other.strFilePath != null)
					return false;
			} else if (!strFilePath.equals(other.strFilePath))
				return false;
			return true;
		}

		private IncubeEPubEngine getOuterType() {
			return IncubeEPubEngine.this;
		}
	};

	private class ExtractionInfo
	{
		public ExtractionInfo(int index, String url, String path, IEPubThumbnailProvider.OnExtractListener listener)
		{
			this.index = index;
			this.url = url;
			this.path = path;
			this.listener = listener;
		}
		String url;
		int index;
		String path;
		IEPubThumbnailProvider.OnExtractListener listener;
	}
    

    /* Private engine/view state classes implemented as part of state machine */

    interface MediaOverlayPlayerListener
    {
        void onParStarted(String parId);
        void onParFinished(String parId);
    }

    /**
     * Handles callbacks for the slot showing the current file: it sends page init after loading,
     * records counts, applies pending movements and turns file pages into mCurrentPage with page
     * info events.
     */
    private class ForegroundStateForReflowable extends ViewingWebViewState
    {
        public ForegroundStateForReflowable(String name)
        {
            super(name);
        }
                
        public int getState()
        {
            return 1;
        }

        protected void onFileLoaded(WebView webView, String cmdCode, JSONObject jsonParam, int fileIndex)
        {
            IN3Log.e("Engine", "onFileLoaded: cmd=" + cmdCode + ": file=" + fileIndex);
            
            // The file is loaded; let the web view initiate its page
            initiatePage(webView);
        }
        
        /**
         * Records the page's own count (0 becomes 1) but not the start page, which comes from
         * background counting. Without a pending movement, the current page becomes the first page
         * of the file.
         */
        protected void onPageInitiated(WebView webView, String cmdCode, JSONObject jsonParam, int fileIndex)
        {
            String strFileName = "";
            int nPageCount = -1;
            try{
                strFileName = jsonParam.getString("FILE_NAME");
                nPageCount = jsonParam.getInt("FILE_PAGE_COUNT");
                mPageWidth = jsonParam.getInt("FILE_PAGE_WIDTH");
                if(mDisplayOption != 1)
                    setViewportMeta(jsonParam, fileIndex);
            }
            catch(JSONException ex)
            {
                IN3Log.e("Engine", "Engine:proceCommand:" + cmdCode + " JSON Parsing error: " + jsonParam.toString(), ex);
            }
            IN3Log.e("Engine", "onPageInitiated: cmd=" + cmdCode + ": file=" + fileIndex);
            
            FilePageT fileInfo = mPageList.get(fileIndex);
            if (nPageCount == 0) {
                nPageCount = 1;
            }
            fileInfo.nPageCounts = nPageCount;

            initAnnotations(webView, fileIndex);
            initBookmarks(webView, fileIndex);
            
        	callbackPageLoadingFinished(strFileName, true);
        	
        	ViewingWebViewController controller = getControllerByFileIndex(fileIndex);
        	if (controller.pendingPageMovement != null)
        	{
        		doPendingPageMovement(webView, controller.pendingPageMovement);
        		controller.pendingPageMovement = null;
        	}
        	else
        	{
        	    IN3Log.i("Engine", "Engine:proceCommand:" + cmdCode + 
        				" CurrentPage:" + mCurrentPage + ", File[" + 
        				mCurrentFileIndex + "]" + fileInfo.strFilePath);
        		
        		// Without a pending movement the view starts at the head of the file
        		mCurrentPage = fileInfo.nStartPage;
        		
        		controller.pageFromFile = 1;
        		
        		callbackPageInfoUpdated(mCurrentPage, mTotalPageCount, mCurrentFileIndex, strFileName);
        		queryBookmarkOnCurrentPage();
        	}
        	
        }

        /**
         * Uses the current file's start page: start 11 and CURRENT_PAGE 3 give page 13. The slot's
         * pageFromFile is updated too, for the next and previous page methods.
         */
        protected void onPageMoved(WebView webView, String cmdCode, JSONObject jsonParam, int fileIndex)
        {
            FilePageT fileInfo = mPageList.get(mCurrentFileIndex);
            
            IN3Log.i("Engine", "Engine:proceCommand:" + cmdCode + 
                    " CurrentPage:" + mCurrentPage + ", File[" + 
                    mCurrentFileIndex + "]" + fileInfo.strFilePath);
            
            int pageFromFile = 1;
            try {
        		pageFromFile = jsonParam.getInt("CURRENT_PAGE");
        	} 
            catch (JSONException ex) {
        		IN3Log.e("Engine", "Engine:proceCommand:" + cmdCode + 
    				     " JSON Parsing error: " + jsonParam.toString(), ex);
        	}
            
            // The page inside the file is converted to a page of the whole book
            mCurrentPage = fileInfo.nStartPage + pageFromFile - 1;
            
            ViewingWebViewController controller = getControllerByFileIndex(mCurrentFileIndex);
            controller.pageFromFile = pageFromFile;
            
            callbackPageInfoUpdated(mCurrentPage, mTotalPageCount, mCurrentFileIndex, fileInfo.strFilePath);
            queryBookmarkOnCurrentPage();
        }

        /**
         * Missing keys leave 0 for the remaining coordinates, and the callback still fires.
         */
        protected void onSelectionSet(WebView webView, String cmdCode, JSONObject jsonParam, int fileIndex)
        {
            int nBeginPointX = 0, nBeginPointY = 0, nEndPointX = 0, nEndPointY = 0;
            
            try
            {
                nBeginPointX = jsonParam.getInt("BEGIN_POINT_X");
                nBeginPointY = jsonParam.getInt("BEGIN_POINT_Y");
                nEndPointX   = jsonParam.getInt("END_POINT_X");
                nEndPointY   = jsonParam.getInt("END_POINT_Y");
            }
            catch(JSONException ex)
            {
                IN3Log.e("Engine", "Engine:proceCommand:" + cmdCode + " JSON Parsing error: " + jsonParam.toString(), ex);
            }
            
            callbackSelectionUpdated(nBeginPointX, nBeginPointY, nEndPointX, nEndPointY, fileIndex);
        }
        
        /**
         * Missing keys leave defaults (hidden, zero box, empty text), and the callback still
         * fires.
         */
        protected void onSelectionPositionRetrieved(WebView webView, String cmdCode, JSONObject jsonParam, int fileIndex)
        {
            boolean bShowHide = false;
            int nLeft = 0;
            int nTop = 0;
            int nRight = 0;
            int nBottom = 0;
            String strSelection = "";
            
            try{
                bShowHide = jsonParam.getBoolean("SHOW_HIDE");
                strSelection = jsonParam.getString("SELECTION_TEXT");
                nLeft = jsonParam.getInt("SELECTION_LEFT");
                nTop = jsonParam.getInt("SELECTION_TOP");
                nRight = jsonParam.getInt("SELECTION_RIGHT");
                nBottom = jsonParam.getInt("SELECTION_BOTTOM");
            }
            catch(JSONException ex)
            {
                IN3Log.e("Engine", "Engine:proceCommand:" + cmdCode + " JSON Parsing error: " + jsonParam.toString(), ex);
            }
            
            callbackOnNotifySelectionPosition(bShowHide, nLeft, nTop, nRight, nBottom, strSelection, fileIndex);
        }
        
        protected void onSelectionCanceled(WebView webView, String cmdCode, JSONObject jsonParam, int fileIndex)
        {
            callbackSelectionCanceled();
        }
        
        protected void onAnnotationSelected(WebView webView, String cmdCode, JSONObject jsonParam, int fileIndex)
        {
            String strFileName, strMarkerId, strSelectedText, strBgColor = "";
            boolean bHasMemo = false;
            int nSelectionLeft = 0, nSelectionTop = 0, nSelectionRight = 0, nSelectionBottom = 0;
            
            strFileName = strMarkerId = strSelectedText = strBgColor = "";
            
            try{
                strFileName = jsonParam.getString("FILE_NAME");
                strMarkerId = jsonParam.getString("MARKER_ID");
                strSelectedText = jsonParam.getString("SELECTION_TEXT");
                strBgColor = jsonParam.getString("BG_COLOR");
                bHasMemo = jsonParam.getBoolean("HAS_MEMO");
                
                nSelectionLeft = jsonParam.getInt("SELECTION_LEFT");
                nSelectionTop = jsonParam.getInt("SELECTION_TOP");
                nSelectionRight = jsonParam.getInt("SELECTION_RIGHT");
                nSelectionBottom = jsonParam.getInt("SELECTION_BOTTOM");
            }
            catch(JSONException ex)
            {
                IN3Log.e("Engine", "Engine:proceCommand:" + cmdCode + " JSON Parsing error: " + jsonParam.toString(), ex);
            }
            
            callbackOnAnnotationSelected(strFileName, strMarkerId, strSelectedText, strBgColor, 
            		bHasMemo, nSelectionLeft, nSelectionTop, nSelectionRight, nSelectionBottom);
        }
        
        /**
         * The marker page is made book-wide from its file's start page: start 6 and page 2 give 7.
         * An unknown FILE_NAME falls back to the current file.
         */
        protected void onAnnotationMarked(WebView webView, String cmdCode, JSONObject jsonParam, int fileIndex)
        {
        	String strFileName, strMarkerId, strSelectionText, strBgColor = "";
        	int nStartIndex = 0, nEndIndex = 0, nPage = 0;
        	boolean bHasMemo = false;
        	strFileName = strMarkerId = strSelectionText = strBgColor = "";
            
        	try{
        		strFileName = jsonParam.getString("FILE_NAME");
                strMarkerId = jsonParam.getString("MARKER_ID");
                nStartIndex = jsonParam.getInt("START_INDEX");
                nEndIndex = jsonParam.getInt("END_INDEX");
                strSelectionText = jsonParam.getString("SELECTION_TEXT");
                strBgColor = jsonParam.getString("BG_COLOR");
                bHasMemo = jsonParam.getBoolean("HAS_MEMO");
                nPage = jsonParam.getInt("PAGE");
                
        	}
            catch(JSONException ex)
            {
            	IN3Log.e("Engine", "Engine:proceCommand:" + cmdCode + 
        			     " JSON Parsing error: " + jsonParam.toString(), ex);
            }

        	FilePageT filePage = getFilePageInfo(strFileName);
        	if (filePage != null)
        		nPage = filePage.nStartPage + nPage - 1;
        	else
        		nPage = mPageList.get(mCurrentFileIndex).nStartPage + nPage - 1;
        	
        	callbackOnAnnotationAdded(strFileName, strMarkerId, nStartIndex, nEndIndex, strSelectionText, strBgColor, bHasMemo, nPage);
        }
        
        protected void onMemoIconSelected(WebView webView, String cmdCode, JSONObject jsonParam, int fileIndex)
        {
            String strFileName, strMarkerId = "";
            int nContentBoxLeft = 0, nContentBoxTop = 0, nContentBoxRight = 0, nContentBoxBottom = 0;
            strFileName = strMarkerId = "";
            
            try{
                strFileName = jsonParam.getString("FILE_NAME");
                strMarkerId = jsonParam.getString("MARKER_ID");
                nContentBoxLeft = jsonParam.getInt("CONTENT_BOX_LEFT");
                nContentBoxTop = jsonParam.getInt("CONTENT_BOX_TOP");
                nContentBoxRight = jsonParam.getInt("CONTENT_BOX_RIGHT");
                nContentBoxBottom = jsonParam.getInt("CONTENT_BOX_BOTTOM");
            }
            catch(JSONException ex)
            {
                IN3Log.e("Engine", "Engine:proceCommand:" + cmdCode + " JSON Parsing error: " + jsonParam.toString(), ex);
            }
            
            callbackOnMemoIconSelected(strFileName, strMarkerId, nContentBoxLeft, nContentBoxTop, nContentBoxRight, nContentBoxBottom);
        }
        
        protected void onBookmarkStatusUpdated(WebView webView, String cmdCode, JSONObject jsonParam, int fileIndex)
        {
            boolean bHasBookmark = false;
            
            try{
                bHasBookmark = jsonParam.getBoolean("HAS_BOOKMARK");
            }
            catch(JSONException ex)
            {
                IN3Log.e("Engine", "Engine:proceCommand:" + cmdCode + " JSON Parsing error: " + jsonParam.toString(), ex);
            }
            
            callbackShowBookmark(bHasBookmark);
        }
        
        protected void onAnnotationModified(WebView webView, String cmdCode, JSONObject jsonParam, int fileIndex)
        {
            String strFileName, strMarkerId, strBgColor = "";
            boolean bHasMemo = false;
            strFileName = strMarkerId = strBgColor = "";
            
            try{
                strFileName = jsonParam.getString("FILE_NAME");
                strMarkerId = jsonParam.getString("MARKER_ID");
                strBgColor = jsonParam.getString("BG_COLOR");
                bHasMemo = jsonParam.getBoolean("HAS_MEMO");
            }
            catch(JSONException ex)
            {
                IN3Log.e("Engine", "Engine:proceCommand:" + cmdCode + " JSON Parsing error: " + jsonParam.toString(), ex);
            }
            
            callbackOnAnnotationModified(strFileName, strMarkerId, strBgColor, bHasMemo);
        }
        
        protected void onAnnotationDeleted(WebView webView, String cmdCode, JSONObject jsonParam, int fileIndex)
        {
            String strFileName, strMarkerId = "";
            strFileName = strMarkerId = "";
            
            try{
                strFileName = jsonParam.getString("FILE_NAME");
                strMarkerId = jsonParam.getString("MARKER_ID");
            }
            catch(JSONException ex)
            {
                IN3Log.e("Engine", "Engine:proceCommand:" + cmdCode + " JSON Parsing error: " + jsonParam.toString(), ex);
            }
            
            callbackOnAnnotationDeleted(strFileName, strMarkerId);
        }
        
        /**
         * MARKER_PAGE is a file page and is made book-wide here; the status is then queried again
         * so the bookmark icon is refreshed.
         */
        protected void onBookmarkSet(WebView webView, String cmdCode, JSONObject jsonParam, int fileIndex)
        {
            String strFileName, strMarkerId = "";
            int nMarkerPage = 0, nMarkerIndex = 0;
            strFileName = strMarkerId = "";
            nMarkerPage = nMarkerIndex = 0;
            
            try
            {
                strFileName = jsonParam.getString("FILE_NAME");
                strMarkerId = jsonParam.getString("MARKER_ID");
                nMarkerPage = jsonParam.getInt("MARKER_PAGE");
                nMarkerIndex = jsonParam.getInt("MARKER_INDEX");
            }
            catch(JSONException ex)
            {
                IN3Log.e("Engine", "Engine:proceCommand:" + cmdCode + " JSON Parsing error: " + jsonParam.toString(), ex);
            }
            
            FilePageT filePage = getFilePageInfo(strFileName);
            nMarkerPage = filePage.nStartPage + nMarkerPage - 1;
            
            callbackBookmarkAdded(strFileName, strMarkerId, nMarkerPage, nMarkerIndex);
            queryBookmarkOnCurrentPage();
        }
        
        /**
         * When parsing fails the id list stays null and is still reported.
         */
        protected void onBookmarkCleared(WebView webView, String cmdCode, JSONObject jsonParam, int fileIndex)
        {
            String strFileName = "";
            String[] strMarkerIdList = null;
            
            try
            {
                strFileName = jsonParam.getString("FILE_NAME");
                JSONArray markerIdList = jsonParam.getJSONArray("MARKER_ID_LIST");
                int nMarkerCount = markerIdList.length();
                strMarkerIdList = new String[nMarkerCount];
                for (int ix = 0; ix < nMarkerCount; ix++)
                {
                    strMarkerIdList[ix] = markerIdList.getString(ix);
                }
            }
            catch(JSONException ex)
            {
                IN3Log.e("Engine", "Engine:proceCommand:" + cmdCode + " JSON Parsing error: " + jsonParam.toString(), ex);
            }
            
            callbackBookmarksRemoved(strFileName, strMarkerIdList);
            queryBookmarkOnCurrentPage();
        }

        /**
         * A failed IN3_CMD_COMPLETE_FILE_INIT is reported as a failed load. The file name falls
         * back to the entry for the given index when FILE_NAME is missing.
         */
        public void onCallbackError(WebView webView, 
                String cmdCode, JSONObject jsonParam, 
                int resultCode, String errorMsg, int fileIndex)
        {
            IN3Log.e("Engine", "ForegroundStateForReflowable:onCallbackError] cmdCode=" + cmdCode);
            
            if (cmdCode.equals("IN3_CMD_COMPLETE_FILE_INIT"))
            {
                String fileName = "";
                try
                {
                    fileName = jsonParam.getString("FILE_NAME");
                }
                catch (JSONException ex)
                {
                    IN3Log.e("Engine", "Engine:proceCommand:" + cmdCode + " JSON Parsing error: " + jsonParam.toString(), ex);
                    if (fileIndex >= 0 && fileIndex < mPageList.size())
                    {
                        fileName = mPageList.get(fileIndex).strFilePath; 
                    }
                }
                
                callbackPageLoadingFinished(fileName, false);
            }
            
            super.onCallbackError(webView, cmdCode, jsonParam, resultCode, errorMsg, fileIndex);
        }
    }
    
    /**
     * Every file of a pre-paginated book is one page, so the page number is the file index plus 1:
     * file 4 is page 5. In LandDouble the odd right-hand file does not change mCurrentPage.
     */
    private class ForegroundStateForPrePaginated extends ForegroundStateForReflowable
    {
        public ForegroundStateForPrePaginated(String name)
        {
            super(name);
        }
        
        protected void onFileLoaded(WebView webView, String cmdCode, JSONObject jsonParam, int fileIndex)
        {
            super.onFileLoaded(webView, cmdCode, jsonParam, fileIndex);
        }
        
        protected void onPageInitiated(WebView webView, String cmdCode, JSONObject jsonParam, int fileIndex)
        {
            String strFileName = "";
            try{
                strFileName = jsonParam.getString("FILE_NAME");
                mPageWidth = jsonParam.getInt("FILE_PAGE_WIDTH");
                if(mDisplayOption != 1)
                    setViewportMeta(jsonParam, fileIndex);
            }
            catch(JSONException ex)
            {
                IN3Log.e("Engine", "Engine:proceCommand:" + cmdCode + " JSON Parsing error: " + jsonParam.toString(), ex);
            }
            
            FilePageT fileInfo = mPageList.get(fileIndex);
            // The count is fixed at 1 whatever the page reports.
            fileInfo.nPageCounts = 1;
            
            ViewingWebViewController controller = getControllerByFileIndex(fileIndex);
            controller.pageFromFile = 1;
            
            initAnnotations(webView, fileIndex);
            initBookmarks(webView, fileIndex);
            
            if (mLayoutMode == eLayoutMode.LandDouble && fileIndex % 2 != 0)
            {
                // In LandDouble mode the right-hand (odd) file does not update the current page
                queryBookmarkOnCurrentPage();
                return;
            }
            
            mCurrentPage = fileIndex + 1;

            IN3Log.i("Engine", "Engine:proceCommand:" + cmdCode + 
                   " CurrentPage:" + mCurrentPage + ", File[" + 
                   mCurrentFileIndex + "]" + fileInfo.strFilePath);
            callbackPageLoadingFinished(strFileName, true);
            callbackPageInfoUpdated(mCurrentPage, mTotalPageCount, mCurrentFileIndex, strFileName);
            queryBookmarkOnCurrentPage();
        }
        
        protected void onPageMoved(WebView webView, String cmdCode, JSONObject jsonParam, int fileIndex)
        {
            FilePageT fileInfo = mPageList.get(mCurrentFileIndex);
                    
            IN3Log.i("Engine", "Engine:proceCommand:" + cmdCode + 
                    " CurrentPage:" + mCurrentPage + ", File[" + 
                    mCurrentFileIndex + "]" + fileInfo.strFilePath);
            
            ViewingWebViewController controller = getControllerByFileIndex(fileIndex);
            controller.pageFromFile = 1;
            
            if (mLayoutMode == eLayoutMode.LandDouble && fileIndex % 2 != 0)
            {
                // In LandDouble mode the right-hand (odd) file does not update the current page
                queryBookmarkOnCurrentPage();
                return;
            }
            
            mCurrentPage = fileIndex + 1;
            
            callbackPageInfoUpdated(mCurrentPage, mTotalPageCount, mCurrentFileIndex, fileInfo.strFilePath);
            queryBookmarkOnCurrentPage();
        }
    }

	/**
	 * A cached thumbnail is returned by path. Otherwise null is returned and, when a listener is
	 * given, a request is queued on the provider's own HandlerThread. That thread waits for a free
	 * pool WebView and posts the load to mEventCallbackHandler. The listener is called once the
	 * JPEG has been written.
	 */
	private class SimpleThumbnailProvider implements IEPubThumbnailProvider, Handler.Callback
	{
		private static final int MSG_EXTRACT = 1;
		private List<ThumbnailInfo> list;
		private String cachePath;
		private Handler handler;

		public SimpleThumbnailProvider(List<ThumbnailInfo> list, String cachePath)
		{
			this.list = list;
			this.cachePath = cachePath;
			// Extraction requests are queued on their own thread, since waiting for a free WebView may block
			HandlerThread handlerThread = new HandlerThread("ThumbnailProviderHandler");
			handlerThread.start();
			handler = new Handler(handlerThread.getLooper(), this);
		}

		@Override
		public int getCounts()
		{
			return list.size();
		}

		@Override
		public String getText(int index)
		{
			String text = list.get(index).text;
			if ( text == null ) text = "";
			return text;
		}

		@Override
		public String getFilePath(int index, IEPubThumbnailProvider.OnExtractListener listener)
		{
			// Index 3 is cached as cachePath + "/page3.jpg", so a file already written on an
			// earlier run is reused.
			File thumbImg = new File(cachePath + "/page" + index + ".jpg");

			String ret = null;
			if (thumbImg.exists())
			{
				ret = thumbImg.getAbsolutePath();
			}
			else if (listener != null)
			{
				String url = "file://" + mEBookDir.getAbsolutePath() + "/" + mResourceInfo.getPackagePath() + list.get(index).href;
				ExtractionInfo extractionInfo = new ExtractionInfo(index, url, thumbImg.getAbsolutePath(), listener);
				Message msg = Message.obtain(handler, MSG_EXTRACT, extractionInfo);
				handler.sendMessage(msg);
			}

			return ret;
		}

		/**
		 * Runs on the handler's thread, attaching a new extractor to the pool WebView before
		 * loading the page.
		 */
		private class LoadRunnable implements Runnable
		{
			private WebView webView;
			private ExtractionInfo extractionInfo;

			public LoadRunnable(WebView webView, ExtractionInfo extractionInfo)
			{
				this.webView = webView;
				this.extractionInfo = extractionInfo;
			}

			@Override
			public void run()
			{
				ThumbnailsExtractor te = new ThumbnailsExtractor(webView, extractionInfo);
				setupThumbnailWebView(webView, te);
				webView.loadUrl(extractionInfo.url);
				IN3Log.e("Engine","THUMB:handleMessage:loadUrl:index=" + extractionInfo.index + "/url=" + extractionInfo.url);
			}
		}

		@Override
		public boolean handleMessage(Message msg)
		{
			boolean bProgress = true;

			if ( msg.what == MSG_EXTRACT ) {

				ExtractionInfo extractionInfo = (ExtractionInfo) msg.obj;
				IN3Log.i("Engine", "SimpelThumbnailProvider:handleMessage:request WebView:index="+extractionInfo.index+"/url="+extractionInfo.url);

				WebView webView = getFreeBackgroundWebView(true);

				mEventCallbackHandler.post( new LoadRunnable(webView, extractionInfo) );

			}
			else {
				bProgress = false;
			}

			return bProgress;
		}
	}


	/**
	 * Per file: IN3_PAGE_LOAD answers with page init; COMPLETE_FILE_INIT records the count and
	 * pushes the stored markers. The view is released only when no marker reply is pending, that
	 * is, when both wait flags are false. Errors release it at once.
	 */
	class PageCalculatingWebViewInterfaceListener implements IncubeWebViewInterface.IIncubeWebViewInterfaceListener
	{
		boolean mWaitAnnotationList = false;
		boolean mWaitBookmarkList = false;

		@Override
		public void onCallbackCommand(WebView webView, String cmdType, String cmdCode, JSONObject param)
		{
			if ( webView == null )
			{
				IN3Log.e("Engine", "PAGING:PageCalcListener.onCallbackCommand ==> WEBVIEW IS NULL cmdcode:" + cmdCode + ", param:" + param);
				return;
			}

			IN3Log.e("Engine", "PAGING:PageCalcListener.onCallbackCommand ==> cmdcode:" + cmdCode + ", param:" + param);
			if ( cmdCode.equals("IN3_PAGE_LOAD") ) {
				EngineSettings settings = getSettings();
				IncubeWebViewInterface.IN3_CallJavascriptCommand("IN3_CMD_PAGE_INIT", settings.toJSONObject( mLayoutMode ).toString(), webView);
			}
			else if ( cmdCode.equals("IN3_CMD_COMPLETE_FILE_INIT") ) {
				String strUrl = "";
				int nPageCount = 0;
				try {
					strUrl = param.getString("FILE_NAME");
					nPageCount = param.getInt("FILE_PAGE_COUNT");
				} catch (JSONException e) {
					IN3Log.e("Engine", "", e);
				}

				// An empty file still counts as one page, so start pages keep advancing.
				if ( nPageCount == 0 ) nPageCount = 1;

				updateFilePageInfo(strUrl, nPageCount);

				mWaitAnnotationList = false;
				mWaitBookmarkList = false;

				// The provider is asked for each file's markers. The view is held back only when
				// at least one marker must be converted.
				if ( mAnnotationProvider != null ) {
					List<IAnnotationMarker> listAnnotationMarker = mAnnotationProvider.getAnnotationList(strUrl);
					if ( listAnnotationMarker != null && listAnnotationMarker.size() != 0 ) {
						mWaitAnnotationList = true;
						initBackgroundAnnotations(webView, strUrl, listAnnotationMarker);
					}
				}

				if ( mAnnotationProvider != null ) {
					List<IBookmarkMarker> listBookmarkMarker = mAnnotationProvider.getBookmarkList(strUrl);
					if ( listBookmarkMarker != null && listBookmarkMarker.size() != 0 ) {
						mWaitBookmarkList = true;
						initBackgroundBookmarks(webView, strUrl, listBookmarkMarker);
					}

				}

				// Nothing was pushed, so no reply will come and the view can be released now.
				if ( !mWaitAnnotationList && !mWaitBookmarkList ) {
					IN3Log.i("ANNO","freebackgroundwebview 1 " + this);
					freeBackgroundWebView(webView);
				}
			}
			else if ( cmdCode.equals("IN3_CMD_ACTION_INIT_ANNOTATION_LIST") ) {

				String strUrl = "";
				JSONArray anntationResult = null;
				try {
					strUrl = param.getString("FILE_NAME");
					anntationResult = param.getJSONArray("ANNOTATION_LIST");
				} catch (JSONException e) {
					IN3Log.e("Engine", "", e);
				}

				// The bookmark flag may still be set, in which case the view stays busy until the
				// bookmark reply arrives.
				updateAnnotationList(strUrl, anntationResult);

				mWaitAnnotationList = false;
				if ( !mWaitAnnotationList && !mWaitBookmarkList ) {
					IN3Log.i("ANNO","freebackgroundwebview 2 " + this);
					freeBackgroundWebView(webView);
				}
			}
			else if ( cmdCode.equals("IN3_CMD_ACTION_INIT_BOOKMARK_LIST") ) {

				String strUrl = "";
				JSONArray bookmarkResult = null;
				try {
					strUrl = param.getString("FILE_NAME");
					bookmarkResult = param.getJSONArray("BOOKMARK_LIST");
				} catch (JSONException e) {
					IN3Log.e("Engine", "", e);
				}

				updateBookmarkList(strUrl, bookmarkResult);

				mWaitBookmarkList = false;
				if ( !mWaitAnnotationList && !mWaitBookmarkList ) {
					IN3Log.i("ANNO","freebackgroundwebview 3");
					freeBackgroundWebView(webView);
				}
			}
		}

		@Override
		public void onCallbackError(WebView webView, String cmdType, String cmdCode, JSONObject param, int resultCode, String errorMsg)
		{
			IN3Log.e("Engine", "ENGINE.PAGING:PageCalcListener.onCallbackError:CMD=" + cmdCode + ", RES_CODE=" + resultCode + ", ERR_MSG=" + errorMsg);
			freeBackgroundWebView(webView);
		}

		@Override
		public void onShowFullScreenVideo(View video)
		{}

		@Override
		public void onHideFullScreenVideo()
		{}
	}

	/**
	 * Per file: the page is paginated first, so result pages are meaningful, then searched in
	 * full. The results are stored and the view is released. Errors release the view at once.
	 */
	class TextSearchWebViewInterfaceListener implements IncubeWebViewInterface.IIncubeWebViewInterfaceListener
	{
		protected String mKeyword;

		public TextSearchWebViewInterfaceListener(String strKeyword)
		{
			mKeyword = strKeyword;
		}

		@Override
		public void onCallbackCommand(WebView webView, String cmdType, String cmdCode, JSONObject param)
		{
			if ( webView == null )
			{
				IN3Log.e("Engine", "SEARCH:TextSearchListener.onCallbackCommand ==> WEBVIEW IS NULL cmdcode:" + cmdCode + ", param:" + param);
				return;
			}

			if ( cmdCode.equals("IN3_PAGE_LOAD") ) {
				EngineSettings settings = getSettings();
				IncubeWebViewInterface.IN3_CallJavascriptCommand("IN3_CMD_PAGE_INIT", settings.toJSONObject( mLayoutMode ).toString(), webView);
			}
			else if ( cmdCode.equals("IN3_CMD_COMPLETE_FILE_INIT") ) {
				JSONObject jsonObj = new JSONObject();
				try {
					jsonObj.put("KEYWORD", mKeyword);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				IncubeWebViewInterface.IN3_CallJavascriptCommand("IN3_CMD_ACTION_FIND_TEXT_ALL", jsonObj.toString(), webView);
			}
			else if (cmdCode.equals("IN3_CMD_ACTION_FIND_TEXT_ALL")) {

				String strFileName = "";
				JSONArray jsonFindResult = null;
				try {
					strFileName = param.getString("FILE_NAME");
					jsonFindResult = param.getJSONArray("FIND_RESULT");
				} catch (JSONException e) {
					IN3Log.e("Engine", "", e);
				}

				updateTextSearchResult(strFileName, mKeyword,jsonFindResult);
				freeBackgroundWebView(webView);
			}
		}

		@Override
		public void onCallbackError(WebView webView, String cmdType, String cmdCode, JSONObject param, int resultCode, String errorMsg)
		{
			IN3Log.e("Engine", "ENGINE.PageCalcListener.onCallbackError:CMD=" + cmdCode + ", RES_CODE=" + resultCode + ", ERR_MSG=" + errorMsg);
			freeBackgroundWebView(webView);
		}

		@Override
		public void onShowFullScreenVideo(View video)
		{
		}

		@Override
		public void onHideFullScreenVideo()
		{
		}
	}

	/**
	 * One hit. mPage is the book-wide page after conversion, and toString prints
	 * "[seq][#page][start-end]sentence", for example "[0][#12][5-8]...".
	 */
	private class TextSearchResultItem implements IEPubTextSearchResultItem
	{
		int mSpineIndex = 0;
		int mSeq = 0;
		int mPage = 0;
		int mStartIndex = 0;
		int mEndIndex = 0;
		String mSentence = "";

		public TextSearchResultItem(int nSpineIndex, int nSeq, int nPage, int nStartIndex, int nEndIndex, String strSentence)
		{
			mSpineIndex = nSpineIndex;
			mSeq = nSeq;
			mPage = nPage;
			mStartIndex = nStartIndex;
			mEndIndex = nEndIndex;
			mSentence = strSentence;
		}

		public String toString()
		{
			return String.format("[%d][#%d][%d-%d]%s", mSeq, mPage, mStartIndex, mEndIndex, mSentence);
		}

		public int getSpineIndex()
		{
			return mSpineIndex;
		}

		public int getSeq()
		{
			return mSeq;
		}

		public int getPage()
		{
			return mPage;
		}

		public int getStartIndex()
		{
			return mStartIndex;
		}

		public int getEndIndex()
		{
			return mEndIndex;
		}

		public String getSentence()
		{
			return mSentence;
		}
	}

	/**
	 * Handles callbacks for off-screen slots: it records counts and pageFromFile and applies
	 * pending movements, but never changes mCurrentPage or sends page info.
	 */
	private class PreparingStateForReflowable extends ViewingWebViewState
	{
		public PreparingStateForReflowable(String name)
		{
			super(name);
		}

		@Override
		public int getState()
		{
			return 2;
		}

		@Override
		protected void onFileLoaded(final WebView webView, String cmdCode, JSONObject jsonParam, int fileIndex)
		{
			initiatePage(webView);
		}

		@Override
		protected void onPageInitiated(WebView webView, String cmdCode, JSONObject jsonParam, int fileIndex)
		{
			int nPageCount = -1;
			try
			{
				nPageCount = jsonParam.getInt("FILE_PAGE_COUNT");

				if ( mDisplayOption != 1 ) {
					setViewportMeta(jsonParam, fileIndex);
				}

			} catch (JSONException e)
			{
				IN3Log.e("Engine", "Prepareing:Engine:proceCommand:" + cmdCode + " JSON Parsing error: " + jsonParam.toString(), e);
			}

			FilePageT fileInfo = mPageList.get(fileIndex);
			if ( nPageCount == 0 ) nPageCount = 1;
			fileInfo.nPageCounts = nPageCount;

			initAnnotations(webView, fileIndex);
			initBookmarks(webView, fileIndex);

			ViewingWebViewController controller = getControllerByFileIndex(fileIndex);

			if ( controller.pendingPageMovement != null )
			{
				// Applied now so the slot is already at its target, such as the last page of a
				// preceding file, when it becomes foreground.
				doPendingPageMovement(webView, controller.pendingPageMovement);
				controller.pendingPageMovement = null;
			}
			else
			{
				controller.pageFromFile = 1;
			}
		}

		@Override
		protected void onPageMoved(WebView webView, String cmdCode, JSONObject jsonParam, int fileIndex)
		{
			FilePageT fileInfo = mPageList.get(fileIndex);

			int nCurrentPage = 1;
			try
			{
				nCurrentPage = jsonParam.getInt("CURRENT_PAGE");
			} catch (JSONException e)
			{
				IN3Log.e("Engine", "Prepareing:Engine:proceCommand:" + cmdCode + " JSON Parsing error: " + jsonParam.toString(), e);
			}

			ViewingWebViewController controller = getControllerByFileIndex(fileIndex);
			controller.pageFromFile = nCurrentPage;
			IN3Log.i("Engine", "Prepareing:Engine:proceCommand:" + cmdCode + " pagesFromFile:" + controller.pageFromFile + ", File[" + fileIndex + "]" + fileInfo.strFilePath);
		}
	}

	/**
	 * Every file is one page, so a pending movement is simply discarded.
	 */
	private class PreparingStateForPrePaginated extends PreparingStateForReflowable
	{
		public PreparingStateForPrePaginated(String name)
		{
			super(name);
		}

		@Override
		protected void onFileLoaded(final WebView webView, String cmdCode, JSONObject jsonParam, int fileIndex)
		{
			super.onFileLoaded(webView, cmdCode, jsonParam, fileIndex);
		}

		@Override
		protected void onPageInitiated(WebView webView, String cmdCode, JSONObject jsonParam, int fileIndex)
		{
			try
			{
				if ( mDisplayOption != 1 ) {
					setViewportMeta(jsonParam, fileIndex);
				}
			} catch (JSONException e)
			{
				IN3Log.e("Engine", "Prepareing:Engine:proceCommand:" + cmdCode + " JSON Parsing error: " + jsonParam.toString(), e);
			}

			FilePageT fileInfo = mPageList.get(fileIndex);
			fileInfo.nPageCounts = 1;

			ViewingWebViewController controller = getControllerByFileIndex(fileIndex);
			controller.pageFromFile = 1;

			initAnnotations(webView, fileIndex);
			initBookmarks(webView, fileIndex);

			if ( controller.pendingPageMovement != null )
			{
				controller.pendingPageMovement = null;
			}
		}

		@Override
		protected void onPageMoved(WebView webView, String cmdCode, JSONObject jsonParam, int fileIndex)
		{
			FilePageT fileInfo = mPageList.get(fileIndex);

			ViewingWebViewController controller = getControllerByFileIndex(fileIndex);
			controller.pageFromFile = 1;
			IN3Log.i("Engine", "Prepareing:Engine:proceCommand:" + cmdCode + " pagesFromFile:" + controller.pageFromFile + ", File[" + fileIndex + "]" + fileInfo.strFilePath);
		}
	}
	
	enum eDeviceLayout {
		
	}
	
	enum eMarkerType {
		Bookmark,
		Underline,
		Highlight,
		Memo
	}
	
	/**
	 * Result of a hit test on the current page; hasInteractiveObject is true when any flag is set,
	 * and the defaults are position -1 with every flag false.
	 */
	final class WebViewHittestResult {
		
		protected int 		mPosX = -1;
		protected int 		mPosY = -1;
		
		protected boolean	mHasScroll = false;
		protected boolean	mHasLink = false;
		protected boolean	mHasOnClick = false;
		protected boolean	mHasMultimedia = false;
		protected boolean	mHasJQueryEvents = false;
		protected String	mLinkUrl = "";
		
		
		public WebViewHittestResult() {
		}
		
		public void setResult(int posX, int posY, boolean hasScroll, boolean hasLink, boolean hasOnClick,
				boolean hasMultimedia, boolean hasJQueryEvents, String linkUrl) {
			mPosX = posX;
			mPosY = posY;
			mHasScroll = hasScroll;
			mHasLink = hasLink;
			mHasOnClick = hasOnClick;
			mHasMultimedia = hasMultimedia;
			mHasJQueryEvents = hasJQueryEvents;
			mLinkUrl = linkUrl;
		}

		public int getPosX() {
			return mPosX;
		}
		public int getPosY() {
			return mPosY;
		}
		
		public boolean hasScroll() {
			return mHasScroll;
		}
		public boolean hasLink() {
			return mHasLink;
		}
		public boolean hasOnClick() {
			return mHasOnClick;
		}
		public boolean hasMultimedia() {
			return mHasMultimedia;
		}
		public boolean hasJQueryEvents() {
			return mHasJQueryEvents;
		}
		public boolean hasInteractiveObject() {
			return mHasScroll || mHasLink || mHasOnClick || mHasMultimedia || mHasJQueryEvents;
		}
		public String getLinkUrl() {
			return mLinkUrl;
		}
		
		@Override
		public String toString() {
			String str = "[POINT=(" + mPosX + ", " + mPosY + "), Scroll=" + mHasScroll
					+ ", Link=" + mHasLink + ", OnClick=" + mHasOnClick
					+ ", Multimedia=" + mHasMultimedia + ", jQuery=" + mHasJQueryEvents + "]";
			return str;
		} 
	}

	
	/*
	 * WebView Controller
	 */
	
	private class ViewingWebViewController {
		
		/**
		 * Each controller owns one viewing WebView. fileIndex -1 means the slot is empty, and
		 * pageFromFile is the 1-based page within the slot's file.
		 */
		IncubeWebView 	webView;
		ViewingWebViewState		state;
		IncubeWebViewInterface	webViewInterface;
		
		int 					fileIndex;
		int 					pageFromFile;
		ViewportMeta 			viewportMeta;
		PageMovePending			pendingPageMovement;
		
		
		public ViewingWebViewController(IncubeWebView webView) {
			this.webView = webView;
			viewportMeta = new ViewportMeta();
			initiateController();
		}

		/**
		 * Resets the slot to empty and its viewport to the defaults, and drops any pending
		 * movement.
		 */
		private void initiateController() {
			fileIndex = -1;
			pageFromFile = 1;
			viewportMeta.width = ViewportMeta.VIEWPORT_UNDEFINED;
			viewportMeta.height = ViewportMeta.VIEWPORT_UNDEFINED;
			viewportMeta.minScale = 0.0f;
			viewportMeta.maxScale = 0.0f;
			viewportMeta.initialScale = 0.0f;
			viewportMeta.userScalable = false;
			pendingPageMovement = null;
		}

		/**
		 * Swapping the shared state object changes how this slot's next callback is handled. A
		 * preparing slot that becomes foreground uses the foreground handlers from then on.
		 */
		public void setState(boolean isForeground) {
			if (isForeground) {
				state = getForegroundState();
			} else {
				state = getPreparingState();
			}
		}
		
		/**
		 * setState must have run before this call, because state is read at the end.
		 * setupViewingWebViews sets every slot's state first. The new interface is attached before
		 * loadUrl so the first callback reaches this controller. Only a foreground load reports
		 * loading started.
		 */
		public void loadFile(int fileIndex, PageMovePending pageMovePending) {
			webViewInterface = setupViewingWebView(this);
			initiateController();
			this.fileIndex = fileIndex;
			pendingPageMovement = pageMovePending;
			String strUrl = mPageList.get(fileIndex).strFilePath;
			webView.loadUrl(strUrl);
	        if (state.getState() == ViewingWebViewState.STATE_FOREGROUND) {
	        	callbackPageLoadingStarted(strUrl);
	        }
		}
		
		/**
		 * Pages beyond the file's known count are ignored, as is every page while the count is
		 * still -1.
		 */
		public void moveTo(int page) {
			if (page <= mPageList.get(fileIndex).nPageCounts) {
				IncubeWebViewInterface.IN3_CallJavascriptCommand("IN3_CMD_ACTION_PAGE_MOVE",
						String.valueOf(page), webView);
			}
		}
		
		/**
		 * Passes the slot's current fileIndex, so a callback is always attributed to the file this
		 * slot last loaded.
		 */
		public void procCallback(WebView viewer, String cmdCode, JSONObject jsonParam) {
			state.onCallbackCommand(viewer, cmdCode, jsonParam, fileIndex);
		}
		
		public void procCallbackError(WebView viewer, String cmdCode, JSONObject param, int resultCode, String errorMsg) {
			state.onCallbackError(viewer, cmdCode, param, resultCode, errorMsg, resultCode);
		}
	}
	
	/**
	 * Sends the slot's bridge callbacks to its controller and video events to the engine's posted
	 * runnables.
	 */
	private class ViewingWebViewInterfaceListener implements IncubeWebViewInterface.IIncubeWebViewInterfaceListener {
		
		private ViewingWebViewController mController;
		
		public ViewingWebViewInterfaceListener(ViewingWebViewController controller) {
			super();
			this.mController = controller;
		}

		@Override
		public void onCallbackCommand(WebView viewer, String cmdType, String cmdCode, JSONObject param) {
			this.mController.procCallback(viewer, cmdCode, param);
		}

		@Override
		public void onCallbackError(WebView viewer, String cmdType, String cmdCode, JSONObject param,
				int resultCode, String errorMsg) {
			IN3Log.e("Engine", "ENGINE.ViewingWebViewInterfaceListener.onCallbackError:CMD=" + cmdCode + ", RES_CODE=" + resultCode + ", ERR_MSG=" + errorMsg);
			this.mController.procCallbackError(viewer, cmdCode, param, resultCode, errorMsg);
		}
		
		@Override
		public void onShowFullScreenVideo(View svContainer) {
			showFullScreenVideo(svContainer);
		}
		
		@Override
		public void onHideFullScreenVideo() {
			hideFullScreenVideo();
		}
		
	}
	
	/**
	 * Dispatches bridge callbacks by command code to overridable hooks that do nothing by default.
	 * Unknown codes are ignored, and the two size queries are accepted without action.
	 */
	abstract class ViewingWebViewState {

		public static final int STATE_FOREGROUND = 1;
		public static final int STATE_PREPARING = 2;
		
		private String mName;
		
		public abstract int getState();
		
		public ViewingWebViewState(String name) {
			mName = name;
		}
		
		public void onCallbackCommand(WebView viewer, String cmdCode, JSONObject jsonParam, int fileIndex) {
			if (cmdCode.equals("IN3_PAGE_LOAD")) {
				onFileLoaded(viewer, cmdCode, jsonParam, fileIndex);
			} else if (cmdCode.equals("IN3_CMD_COMPLETE_FILE_INIT")) {
				onPageInitiated(viewer, cmdCode, jsonParam, fileIndex);
			} else if (cmdCode.equals("IN3_CMD_GET_DOCUMENT_SIZE")) {
				;
			} else if (cmdCode.equals("IN3_CMD_GET_COUNT_PAGE_TOTAL")) {
				;
			} else if (cmdCode.equals("IN3_CMD_ACTION_PAGE_MOVE")) {
				onPageMoved(viewer, cmdCode, jsonParam, fileIndex);
			} else if (cmdCode.equals("IN3_CMD_ACTION_SET_SELECTION")) {
				onSelectionSet(viewer, cmdCode, jsonParam, fileIndex);
			} else if (cmdCode.equals("IN3_CMD_ACTION_CANCEL_SELECTION")) {
				onSelectionCanceled(viewer, cmdCode, jsonParam, fileIndex);
			} else if (cmdCode.equals("IN3_CMD_EVENT_ON_SELECT_ANNOTATION")) {
				onAnnotationSelected(viewer, cmdCode, jsonParam, fileIndex);
			} else if (cmdCode.equals("IN3_CMD_ACTION_MARK_ANNOTATION")) {
				onAnnotationMarked(viewer, cmdCode, jsonParam, fileIndex);
			} else if (cmdCode.equals("IN3_CMD_ACTION_MODIFY_ANNOTATION")) {
				onAnnotationModified(viewer, cmdCode, jsonParam, fileIndex);
			} else if (cmdCode.equals("IN3_CMD_ACTION_DELETE_ANNOTATION")) {
				onAnnotationDeleted(viewer, cmdCode, jsonParam, fileIndex);
			} else if (cmdCode.equals("IN3_CMD_ACTION_QUERY_SELECTION_POSITION")) {
				onSelectionPositionRetrieved(viewer, cmdCode, jsonParam, fileIndex);
			} else if (cmdCode.equals("IN3_CMD_EVENT_ON_SELECT_MEMO_ICON")) {
				onMemoIconSelected(viewer, cmdCode, jsonParam, fileIndex);
			} else if (cmdCode.equals("IN3_CMD_EVENT_BOOKMARK_STATUS")) {
				onBookmarkStatusUpdated(viewer, cmdCode, jsonParam, fileIndex);
			} else if (cmdCode.equals("IN3_CMD_ACTION_SET_BOOKMARK")) {
				onBookmarkSet(viewer, cmdCode, jsonParam, fileIndex);
			} else if (cmdCode.equals("IN3_CMD_ACTION_CLEAR_BOOKMARK")) {
				onBookmarkCleared(viewer, cmdCode, jsonParam, fileIndex);
			}
		}
		
		public void onCallbackError(WebView viewer, String cmdCode, JSONObject jsonParam, int resultCode,
				String errorMsg, int fileIndex) {
		}
		
		protected void onFileLoaded(WebView viewer, String cmdCode, JSONObject jsonParam, int fileIndex) {
		}
		
		protected void onPageInitiated(WebView viewer, String cmdCode, JSONObject jsonParam, int fileIndex) {
		}
		
		protected void onPageMoved(WebView viewer, String cmdCode, JSONObject jsonParam, int fileIndex) {
		}
		
		protected void onSelectionSet(WebView viewer, String cmdCode, JSONObject jsonParam, int fileIndex) {
		}
		
		protected void onSelectionCanceled(WebView viewer, String cmdCode, JSONObject jsonParam, int fileIndex) {
		}
		
		protected void onAnnotationSelected(WebView viewer, String cmdCode, JSONObject jsonParam, int fileIndex) {
		}
		
		protected void onAnnotationMarked(WebView viewer, String cmdCode, JSONObject jsonParam, int fileIndex) {
		}
		
		protected void onAnnotationModified(WebView viewer, String cmdCode, JSONObject jsonParam, int fileIndex) {
		}
		
		protected void onAnnotationDeleted(WebView viewer, String cmdCode, JSONObject jsonParam, int fileIndex) {
		}
		
		protected void onMemoIconSelected(WebView viewer, String cmdCode, JSONObject jsonParam, int fileIndex) {
		}
		
		protected void onBookmarkStatusUpdated(WebView viewer, String cmdCode, JSONObject jsonParam,
				int fileIndex) {
		}
		
		protected void onBookmarkSet(WebView viewer, String cmdCode, JSONObject jsonParam, int fileIndex) {
		}
		
		protected void onBookmarkCleared(WebView viewer, String cmdCode, JSONObject jsonParam, int fileIndex) {
		}
		
		protected void onSelectionPositionRetrieved(WebView viewer, String cmdCode, JSONObject jsonParam,
				int fileIndex) {
		}
		
	}
	
	
	/*
	 * Thumbnail Extractor
	 */
	
	private class ThumbnailsExtractor implements IncubeWebViewInterface.IIncubeWebViewInterfaceListener {

		/**
		 * Any command callback, whatever its code, triggers a capture and releases the pool
		 * WebView.
		 */
		private WebView 	webView;
		private ExtractionInfo extractionInfo;
		
		
		public ThumbnailsExtractor(WebView webView, ExtractionInfo extractionInfo) {
			super();
			this.webView = webView;
			this.extractionInfo = extractionInfo;
		}

		/**
		 * Captures the drawing cache scaled to one fifth: a 1080 x 1920 view gives 216 x 384. It
		 * is written as JPEG with quality 50. A null cache returns false. The stream is closed and
		 * the bitmap recycled even when compression fails.
		 */
		private boolean capture() {
			boolean result = false;
			IN3Log.i("Engine", "ThumbnailsExtractor:capture:index=" + this.extractionInfo.index + "/url=" + this.extractionInfo.url);
			int w = webView.getWidth();
	        int h = webView.getHeight();
			webView.buildDrawingCache();
			Bitmap src = webView.getDrawingCache();
			if (src == null) {
				webView.destroyDrawingCache();
			} else {
	        // thumbnail is one fifth of the view size
	        Bitmap capture_bitmap = Bitmap.createScaledBitmap(src, (int)(w/5.0F), (int)(h/5.0F), false);
	        webView.destroyDrawingCache(); 
		        try {
		    		OutputStream os;
		            os = new BufferedOutputStream(new FileOutputStream(this.extractionInfo.path), 4096);
		            try {
		            	capture_bitmap.compress(Bitmap.CompressFormat.JPEG, 50, os);
		            	IN3Log.d("Engine", "ThumbnailsExtractor:compress success:index=" + this.extractionInfo.index + "/path=" + this.extractionInfo.path);
		            } finally {
		            	os.close();
		            	capture_bitmap.recycle();
		            }
		            result = true;
		        } catch(FileNotFoundException e) {
		            IN3Log.e("Engine", "THUMB:ThumbnailExtractor.capture: fail to create file at " + this.extractionInfo.path, e);
		        } catch(Exception e) {
		            IN3Log.e("Engine", "THUMB:ThumbnailExtractor.capture: fail to compress into " + this.extractionInfo.path, e);
		        }
			}
	        
			return result;
		}
		
		@Override
		public void onCallbackCommand(WebView viewer, String cmdType, String cmdCode, JSONObject param) {
			if (viewer == null) {
				IN3Log.e("Engine", "THUMB:ThumbnailExtractor.onCallbackCommand ==> WEBVIEW IS NULL cmdcode:" + cmdCode + ", param:" + param);
		   	} else {
		   		IN3Log.i("Engine", "THUMB:ThumbnailExtractor.onCallbackCommand ==> cmdcode:" + cmdCode + ", param:" + param + ", url:" + viewer.getUrl());

				final WebView freedWebView = viewer;
				// The capture is posted to mEventCallbackHandler so the drawing-cache work runs on
				// the handler's thread rather than on whatever thread delivered the callback. The
				// listener is notified in a further post, after the view has been released.
				mEventCallbackHandler.post(new Runnable() {
					@Override
					public void run() {
						boolean captureResult = capture();
					   	freeBackgroundWebView(freedWebView);
					   	if (captureResult) {
					   		mEventCallbackHandler.post(new Runnable() {
								@Override
								public void run() {
									extractionInfo.listener.onCompleteExtract(extractionInfo.index, extractionInfo.path);
								}
					   		});
					   	}
					}
				});
		   	}
		}

		@Override
		public void onCallbackError(WebView viewer, String cmdType, String cmdCode, JSONObject param, int resultCode, String errorMsg) {
			IN3Log.e("Engine", "THUMB:ThumbnailExtractor.onCallbackError:CMD=" + cmdCode + ", RES_CODE=" + resultCode + ", ERR_MSG=" + errorMsg);
			// Releases the view so that waiting requests can go on; no completion is reported to
			// the thumbnail listener.
			freeBackgroundWebView(viewer);
		}

		@Override
		public void onShowFullScreenVideo(View svContainer) {
		}

		@Override
		public void onHideFullScreenVideo() {
		}
	}}
