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

class IncubeEPubEngine {
	
	private final static int JPG_QUALITY = 50;
	
	public IncubeEPubEngine(ArrayList<IncubeWebView> aryLandWebView, ArrayList<IncubeWebView> aryBackWebView)
	{
		mViewingWebViews = aryLandWebView;
		mCalculatingWebViews = aryBackWebView;
		mViewerSettings = new ViewerSettings();
		mEventCallbackHandler = new Handler();
		mEngineEventListener = new ArrayList<IEPubEngineEventListener>();
	}
	
	class ViewportMeta {
		public static final int VIEWPORT_UNDEFINED = -1;
		public static final int VIEWPORT_DEVICE_SPEC = -2;
		public int width = ViewportMeta.VIEWPORT_UNDEFINED;
		public int height = ViewportMeta.VIEWPORT_UNDEFINED;
		public float initialScale;
		public float minScale;
		public float maxScale;
		public boolean userScalable;
		
		public ViewportMeta() {
		}
	}
	
	class PageMovePending {
		public static final int MOVE_PAGE_BY_PAGE_NUMBER = 0;
		public static final int MOVE_PAGE_BY_OBJECT_ID = 1;
		public static final int MOVE_PAGE_BY_SEARCH_RESULT = 2;
		public static final int MOVE_PAGE_BY_PROPORTION = 3;
		
		/**
		 * Only the fields listed for the chosen mode are read by doPendingPageMovement.
		 */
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
	
	class PageCalculationTask extends AsyncTask<String[], Integer, Integer> {
		@Override
		protected void onPostExecute(Integer result) {
		}
		
		@Override
		protected void onPreExecute() {
			callbackOnPrePageCalculation();
		}
		
		@Override
		protected Integer doInBackground(String[]... params) {
			String[] urlList = params[0];
			for (int i = 0, nCount = urlList.length; i < nCount; i++) {
				// This runs on the background thread and may block until a calculating web view is
				// released, so at most as many files load at once as there are calculating web
				// views.
				WebView webView = getFreeBackgroundWebView(true);
				setupPageCalculatingWebView(webView);
				IN3Log.e("Engine", "PAGING:PageCalcTask " +  urlList[i]);
				webView.loadUrl(urlList[i]);
			}
			IN3Log.e("Engine", "PAGING:PageCalcTask COMPLETE");
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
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
	
	enum eLayoutMode
	{
		Port,
		LandSingle,
		LandDouble
	};
	
	private static final String TAG = "Engine";
	protected Context mUIContext = null;			//컨텍스트
	protected boolean mIsEpubSet;
	protected boolean mIsReflowable;
	protected OCFProcessor mOCFProcessor;
	
	protected eTargetOS mTargetOS = eTargetOS.Android;
	protected boolean mInFullscreenMode = false;
	protected FrameLayout mFullscreenVideoLayout;		//html5 full screen video가 위치할 view.

	protected File mEBookDir;
	protected BookInfo mBookInfo;
	protected ResourceInfo mResourceInfo;
	protected NavInfo mNavInfo;
	protected boolean mExcludeNonLinear;
	
	protected ViewerSettings mViewerSettings;
	
	private boolean mBackToRight;
	protected ArrayList<FilePageT> mPageList;		//페이지 리스트
	protected ArrayList<IncubeWebView> mViewingWebViews;
	protected ArrayList<IncubeWebView> mCalculatingWebViews;
	protected ArrayList<Boolean> mCalculatingWebViewFlags;
	protected int mFreeCalculatingWebViewIndex = -1;
	
	protected int mCurrentPage = 1;					//현재 페이지
	protected int mTotalPageCount = 0;				//총 페이지
	protected int mCurrentFileIndex = -1;			//현재 분할단위 파일 인덱스
	protected boolean mCompPageCalc = false;		//페이지 카운트 계산 완료 플래그
	protected int mPageWidth = 0;
	protected IncubeWebViewInterface mForegroundWebViewInterface = null;

	protected ArrayList<IEPubEngineEventListener> mEngineEventListener;
	private Handler mEventCallbackHandler;
	protected int mDisplayOption = -1;
	
	private static int _debug_seq = 0;
	
	private final static float SAMPLING_SIZE = 5f;
	
	protected IEPubAnnotationProvider mAnnotationProvider;
	protected eLayoutMode mLayoutMode;
	protected EngineSettings mEngineSettings;
	
	void close()
	{
	}
	
	/**
	 * 
	 * @param bookInfo parsed book info
	 * @return whether this engine can open the book; a book whose package
	 * version is "3.0" is rejected
	 */
	private boolean checkSupportingBook(BookInfo bookInfo)
	{
		// A package version of exactly "3.0" is rejected. Any other version, including a missing
		// one, is accepted.
		if("3.0".equals(bookInfo.getPackage().getVersion())) {
			return false;
		}
		
		return true;
	}
	
	private void initEngineState() {
		mCurrentFileIndex = 0;
		mCurrentPage = 1;
		mCompPageCalc = false;
		mInFullscreenMode = false;
		mBackToRight = false;
	}
	
	void openEPub(String bookDir,
					boolean bIsReflowable,
					eLayoutMode mode,
					FrameLayout fullscreenVideoLayout,
					int lastFileInChapter,
					float lastPageInFile)
	{
		// mIsEpubSet stays false through every early return below and becomes true only after the
		// viewing web views are set up.
		mIsEpubSet = false;
		
		mIsReflowable = bIsReflowable;
		mFullscreenVideoLayout = fullscreenVideoLayout;
		mLayoutMode = mode;
		File eBookDir = new File(bookDir);
		mDisplayOption = OCFProcessor.getDisplayOptionFromDir(eBookDir);
		
		// retrieve basic information from the ebook path
		BookInfo bookInfo;
		if((bookInfo = OCFProcessor.getBookInfoFromDir(eBookDir)) == null) {
			IN3Log.e(TAG, "fail to retrieve BookInfo.");
			return;
		} else if(!checkSupportingBook(bookInfo)) {
			// Only the unsupported-version case notifies listeners. The other failures below are
			// only logged.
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
		
		// Engine state is reset only after the book info, resources and spine have all been
		// retrieved.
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
			// -1 marks a file whose page count and start page are not known yet.
			// updateFilePageInfo relies on this value.
			newElement.nPageCounts = -1;
			newElement.nStartPage = -1;
			newElement.strSearchKeyword = null;
			newElement.arySearchResult = null;
			mPageList.add(newElement);
			IN3Log.i(TAG, "add FilePageT : " + newElement.strFilePath);
		}
		
		// The calculation pool must be initialised before the task starts, because doInBackground
		// takes web views from it.
		initBackgroundWebView(mCalculatingWebViews);
		
			PageCalculationTask pageCalcTask = new PageCalculationTask();
			String[] urls = new String[mPageList.size()];
			for (int i = 0; i < mPageList.size(); i++) {
				urls[i] = mPageList.get(i).strFilePath;
			}
			pageCalcTask.execute(urls);
		
		mViewingWebViewControllers = new ArrayList<ViewingWebViewController>(mViewingWebViews.size());
		
		for (int i = 0; i < mViewingWebViews.size(); i++)
			mViewingWebViewControllers.add(new ViewingWebViewController(mViewingWebViews.get(i)));

		// A negative saved file index is clamped to the first file.
		mCurrentFileIndex = Math.max(lastFileInChapter, 0);
		mCurrentPage = 1;
		PageMovePending movPending = null;
		// A movement is queued only for a positive saved proportion. Otherwise the file opens at
		// its first page.
		if(lastPageInFile > 0)
			movPending = createPageMovePendingByProportion(lastPageInFile);
		setupViewingWebViews(mCurrentFileIndex, movPending, true); // force reload
		
		mIsEpubSet = true;
	}
	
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
		// Without a viewport meta, the controller's existing values are left unchanged.
		if (!jsonParam.getBoolean("HAS_VIEWPORT_META")) return;
		
		String strWidth = jsonParam.getString("WIDTH");
		String strHeight = jsonParam.getString("HEIGHT");
		try {
			ViewportMeta viewportMeta = getControllerByFileIndex(fileIndex).viewportMeta;
			// "device-width" and "device-height" map to VIEWPORT_DEVICE_SPEC (-2), which stays
			// distinct from VIEWPORT_UNDEFINED (-1). If either value fails to parse, the catch
			// leaves the remaining fields as they were.
			viewportMeta.width = strWidth.equals("device-width")? ViewportMeta.VIEWPORT_DEVICE_SPEC: Integer.parseInt(strWidth);
			viewportMeta.height = strHeight.equals("device-height")? ViewportMeta.VIEWPORT_DEVICE_SPEC: Integer.parseInt(strHeight);
		} catch (NumberFormatException e) {
			IN3Log.e("Engine", "setViewportMeta:" + "can't parse viewport values into integer:" + strWidth + "," + strHeight + ":fileIndex=" + fileIndex);
		}
	}
	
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
				int pageCount = mPageList.get(mCurrentFileIndex).nPageCounts;
				if (pageCount > 0) {
					// The saved proportion is turned into a page within the current file. With 10
					// pages and 0.35, round(3.5) gives page 4. Page 1 or lower sends no command,
					// and no move happens before the file's page count is known.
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
	
	private synchronized ViewingWebViewState getForegroundState() {
		if (mForegroundState == null) {
			// The state object is created on first use, and its kind depends on mIsReflowable at
			// that moment. Later changes to mIsReflowable do not replace it.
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
	
	protected void initBackgroundWebView(ArrayList<IncubeWebView> calculatingWebViews) {
		mCalculatingWebViews = calculatingWebViews;
		// The flags run parallel to mCalculatingWebViews: true means the view at that index is
		// claimed for page calculation.
		mCalculatingWebViewFlags = new ArrayList<Boolean>(mCalculatingWebViews.size());
		for (int c = 0; c < mCalculatingWebViews.size(); c++) 
			mCalculatingWebViewFlags.add(false);
		mFreeCalculatingWebViewIndex = 0;
	}
	
	protected WebView getFreeBackgroundWebView(boolean bWaitUntilGetSomething) {
		WebView result = null;
		
		IN3Log.i("Engine", "PAGING:Engine:getFreeBackgroundWebView");
		
		synchronized (mCalculatingWebViewFlags) {
			// The caller blocks until freeBackgroundWebView notifies. If interrupted, it returns
			// null without claiming a web view.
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
			
			// An existing free index is kept, because it still names an unclaimed view. Only when
			// none was free does the released one become the free index.
			if (mFreeCalculatingWebViewIndex == -1 && nWebViewIndex != -1) {
				mFreeCalculatingWebViewIndex = nWebViewIndex;
			}
			
			// notify wakes a single waiter, which matches the single web view released here.
			mCalculatingWebViewFlags.notify();
		}
	}
	
	protected synchronized void updateFilePageInfo(String strUrl, int nPageCount) {
		
		int i = 0;
		for (i = 0; i < mPageList.size(); i++) {
			FilePageT filePageT = mPageList.get(i);
			if (filePageT.strFilePath.equals(strUrl)) {
				// A count of 0 is stored as 1. Every file then takes at least one page, so the
				// next file's start page is always greater than this one's.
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
		String addr = "file://" + mEBookDir.getAbsolutePath() + File.separator + mBookInfo.getPackagePath();
		List<NavItem> navList;
		
		
		// Start pages are assigned cumulatively from 1, and the loop stops at the first file whose
		// count is still -1. Only a leading run of counted files ever gets start pages. For
		// example, counts 3, 5, 2 give start pages 1, 4, 9 and a total of 10.
		while (i < mPageList.size()) {
			filePageT = mPageList.get(i);
			if (filePageT.nPageCounts == -1) break;
			
			// A file's start page is set only once, so the nav-item and annotation adjustments
			// below run once per file even though this method is called again after each file is
			// counted.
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
						// Stored page numbers are relative to the file, starting at 1. Adding
						// nStartPage - 1 makes them book-wide: page 2 of a file starting at page 4
						// becomes page 5.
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
			
			nStartPageNumber += filePageT.nPageCounts;
			nTotalPageCount = nStartPageNumber - 1;
			
			// Counting is complete only when the loop reaches the last file without stopping at an
			// uncounted one.
			if (i + 1 == mPageList.size()) bPageCountingCompleted = true;
			i++;
		}
		
		// mCompPageCalc makes the post-calculation callback fire only once per openEPub, even if
		// later calls also see every file counted.
		if (bPageCountingCompleted && !mCompPageCalc) {
			
			mTotalPageCount = nTotalPageCount;
			mCompPageCalc = true;
			
			if (mCurrentFileIndex != -1) {
				// Once the totals are known, the current page moves to the start page of the
				// current file.
				mCurrentPage = mPageList.get(mCurrentFileIndex).nStartPage;
			}
			
			callbackOnPostPageCalculation(mCurrentPage, mTotalPageCount, mCurrentFileIndex);
		}
	}
	
	
	private ArrayList<ViewingWebViewController> mViewingWebViewControllers;
}
