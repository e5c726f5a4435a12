package kr.co.pelbenex.ebook.engine.epub30;

import android.os.AsyncTask;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import java.util.ArrayList;
import kr.co.pelbenex.ebook.engine.epub30.specs.BookInfo;
import kr.co.pelbenex.utils.IN3Log;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 화면 로딩에서부터 스크롤링, 사용자 입력(링크 선택,메모/북마크 표시) 등 전자책 표시와 관련된 모든 것을 담당하는, 엔진 컨트롤러
 */
class IncubeEPubEngine {

    // 공통 -------------------------------------------------
	protected BookInfo mBookInfo;						    // 공통
	protected boolean mIsReflowable;                        // (공통)

    protected boolean mIsEpubSet;  // EPUB이 설정되었는지 여부

    protected int mCurrentPage = 1;                         // 현재페이지          ( in )
    protected int mTotalPageCount = 0;                      // 전체페이지
    protected eLayoutMode mLayoutMode;                      // 세로, 가로모드
    protected int mCurrentFileIndex = -1;                   // 현재 파일(스파인) index
    protected ArrayList<IncubeWebView> mViewingWebViews;       // 공통 : 현재 보여지고있는 웹뷰
    private ArrayList<ViewingWebViewController> mViewingWebViewControllers;   // 뷰잉 웹뷰 별 컨트롤러

	protected ArrayList<FilePageT> mPageList;	            // ( all ) 파일(스파인) 별 페이지 수
	protected boolean mCompPageCalc = false;                // 전체 페이지 카운트 계산했는지 여부

	protected int mDisplayOption = -1;                      // 지정할 디스플레이 옵션
    protected EngineSettings mEngineSettings;


	enum eLayoutMode
	{
		Port,
		LandSingle,
		LandDouble
	};


	/**
	 * 주석 마커들의 페이지 번호를 갱신한다.
	 * 파일의 시작 페이지가 계산되어 있으면 전체 페이지 기준으로 바꾸고 콜백한다.
	 */
	protected synchronized void updateAnnotationList(String strUrl, JSONArray anntationResult) {
		IN3Log.d("Engine", "updateAnnotationList: " + strUrl + ":" + anntationResult.length());
		// This returns null for an unknown URL, and the next line would then throw.
		FilePageT filePage = getFilePageInfo(strUrl);
		if(filePage.aryAnnotationResult == null) {
			return;
		}

		// Once the file's start page is known, the file-relative PAGE values are turned into
		// whole-book page numbers. For example, PAGE 3 in a file starting at page 10 becomes 12.
		// The listener is told only in this case.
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

		// Without a start page, file-relative numbers are stored and no callback is made. A marker
		// whose id is not found, or an entry that fails to parse, is skipped.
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

		// Unlike annotations, bookmarks first store file-relative pages and then add the offset to
		// every marker in the list. Markers not in this result get shifted too.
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


	public void reCalcLayout(eLayoutMode layoutMode)
	{
		mLayoutMode = layoutMode;
		reCalcLayout();
	}

	void reCalcLayout()
	{
		mCompPageCalc = false;

		// Before any offsets are cleared, the position is kept as a fraction of the current file,
		// so the reader stays near the same place after repagination. For example, page 12 of a
		// file starting at page 10 with 6 pages gives (12-10+1)/6 = 0.5. This divides by
		// nPageCounts, so it relies on the current file having been counted, not left at -1 or 0.
		FilePageT currFile = mPageList.get(mCurrentFileIndex);

		float proportion = (float)(mCurrentPage - currFile.nStartPage + 1) / (float)currFile.nPageCounts;
		
		// Every file's page count and start page go back to -1, meaning "not yet calculated", and
		// the marker lists go to null. updateAnnotationList and updateBookmarkList return early on
		// a null list until markers are queried again.
		for(int p=0; p<mPageList.size(); p++) {
			FilePageT filePage = mPageList.get(p);
			filePage.nPageCounts = -1;
			filePage.nStartPage = -1;

			// 마커(주석, 북마크)도 다시 쿼리하도록 초기화.
			filePage.aryAnnotationResult = null;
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



        // The pending move is built from the proportion saved above, because nStartPage and
        // nPageCounts have just been reset and cannot place the reader any more.
        PageMovePending pendingMovement = createPageMovePendingByProportion(proportion);
        // Controllers are rebuilt one per viewing web view, in the same order. File index modulo
        // the list size then maps to both the web view and its controller.
        mViewingWebViewControllers.clear();
        for(int i=0; i<mViewingWebViews.size(); i++) {

            mViewingWebViewControllers.add(new ViewingWebViewController(mViewingWebViews.get(i)));

            IncubeWebViewInterface.IN3_CallJavascriptCommand( "IN3_CMD_PAGE_INIT", jsonObj.toString(), (WebView)(mViewingWebViews.get(i)));

		}

        // reloadAnyWay is true, so every cached file is loaded again with the new settings, even
        // if a controller already holds that file.
        setupViewingWebViews(mCurrentFileIndex, pendingMovement, true);

	}
	
	/**
	 * 전달받은 파일 인덱스의 뷰잉 웹뷰를 리턴
	 * 
	 * @param fileIndex 파일 인덱스
	 * @return 뷰잉 웹뷰 (파일 인덱스가 -1이면 null)
	 */
    protected WebView getWebViewByFileIndex(int fileIndex) {
        if(fileIndex == -1) {
            return null;
        }
        // Web views are shared cyclically: file i always uses view i % size, so files that many
        // apart evict each other.
        int nWebViewIndex = fileIndex % mViewingWebViews.size();
        WebView webview = mViewingWebViews.get(nWebViewIndex);

        if (webview instanceof IncubeWebView){
            if (((IncubeWebView)webview).hasEngine() == false)
                ((IncubeWebView)webview).setEPubEngine((IncubeEPubEngine) this);
        }

        return webview;
    }
	
	/**
	 * 현재 보여지고 있는 파일의 이후, 이전 파일들도 모두 로딩된 상태로 만들어 놓기.
	 */
	protected void setupViewingWebViews(int nBeginFileIndex)	{
		setupViewingWebViews(nBeginFileIndex, null, false);
	}
	
	private void setupViewingWebViews(int aFileIndex, PageMovePending pendingPageMovement, boolean reloadAnyWay)	{
		int nBeginFileIndex = aFileIndex;
		
		/**
		 * 책이 pre-paginated이고, two projection 모드일 때, 2장씩 보여주기 위해서
		 * 현재 보여줄 파일을 홀수 번호로 변경해 준다. 스파인 번호가 0에서부터 시작하므로 1개 빼준다.
		 */
		if(mIsReflowable==false && mLayoutMode == eLayoutMode.LandDouble) {
			nBeginFileIndex = nBeginFileIndex - (nBeginFileIndex % 2);
		}
		
		mCurrentFileIndex = nBeginFileIndex;

		for (ViewingWebViewController viewingWebViewController : mViewingWebViewControllers) {
			viewingWebViewController.setState(false);
		}
			
		ViewingWebViewController viewingWebViewController  = getControllerByFileIndex(nBeginFileIndex);
		viewingWebViewController.setState(true);
		// A controller already holding this file is reused without reloading. If it already shows
		// the requested page, only the page number and callbacks are refreshed.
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
		// About half of the cached views hold files after the current one, and the rest minus the
		// current view hold earlier files. For example, with 5 views there are 2 after and 2
		// before. The ranges are clamped to the spine bounds.
		nNextFilesCount = (int)Math.floor(mViewingWebViewControllers.size()/2.0f);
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
				// Earlier files are placed on their last page, but only if that file's page count
				// is already known. Otherwise the move waits until counting calls back here.
				if(mPageList.get(i).nPageCounts != -1) { // 미리 페이지 카운팅이 가능한 상태일 경우만.. 페이지 카운팅이 아직 안되었으면 나중에 카운팅된 다음, 다시 콜백을 통해서 이곳이 재호출된다.
					visualWebViewController.moveTo(mPageList.get(i).nPageCounts); // 해당 파일의 마지막 페이지로 이동시킨다.
				}
			}
			else {
				PageMovePending pendingMovementToLastPage = null;
				if(mPageList.get(i).nPageCounts != -1) {
					pendingMovementToLastPage = createPageMovePendingByPageNumber((int)(mPageList.get(i).nPageCounts));
				}
				visualWebViewController.loadFile(i, pendingMovementToLastPage);
			}
		}
	}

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

        // Display option 1 turns off wide viewport and overview mode. Every other value, including
        // the default -1, turns them on.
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
            // A fresh bridge object with no listener replaces the old one under the same name, so
            // late script calls no longer reach the previous controller.
            webView.addJavascriptInterface(new IncubeWebViewInterface(), "IN3JSBridge");    // 웹뷰 인터페이스 리셋.
        }
    }



	protected FilePageT getFilePageInfo(String strUrl)	{
		for (int i = 0; i < mPageList.size(); i++)	{
			FilePageT filePage = mPageList.get(i);
			if (filePage.strFilePath.equals(strUrl))
				return filePage;
		}
		return null;
	}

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
		if(nFileIndex == -1) {
			return null;
		}
		// This uses the same cyclic mapping as getWebViewByFileIndex. It also attaches this engine
		// to the view if none is attached yet.
		int nWebViewIndex = nFileIndex % mViewingWebViewControllers.size();
		ViewingWebViewController viewingWebViewController = mViewingWebViewControllers.get(nWebViewIndex);
		if(viewingWebViewController.webView.hasEngine() == false)
		{
			viewingWebViewController.webView.setEPubEngine((IncubeEPubEngine)this);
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
		// Before scanning, the current file's range [nStartPage, nStartPage+nPageCounts) is
		// checked. The scan then goes backwards or forwards from the current file depending on
		// which side of the current page pageNo lies.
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
		// Returns -1 if the file's slot currently holds a different file, meaning the page is not
		// loaded yet.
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
			// If the offset stays within the current file, the same view is used. Otherwise the
			// leftover pages are walked through the preloaded following files. For example, page 4
			// of 5 with offset 3 gives page 2 of the next file.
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
			// Negative offsets that cross the file start walk back through earlier preloaded files
			// by adding each file's count until the result is positive. If the offset reaches
			// beyond the cache, info stays at -1.
			if(pageFromFile + offset <= 0)
			{
				// The count of earlier preloaded files here is floor((n-1)/2). This matches
				// n-1-floor(n/2) used in setupViewingWebViews.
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
		// Only controllers holding a file (fileIndex != -1) are listed. The array is then trimmed
		// to that count.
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

	protected int getColumnCount(eLayoutMode layoutMode) {
		// Two columns are used only for reflowable books in LandDouble. Fixed layout shows two
		// pages by using two files instead; see getDisplayingPagesCount.
		return (mIsReflowable && layoutMode == eLayoutMode.LandDouble)
				? 2 : 1;
	}

	int getDisplayingPagesCount() {
		return getDisplayingPagesCount(mLayoutMode);
	}

	protected int getDisplayingPagesCount(eLayoutMode layoutMode) {
		return (layoutMode == eLayoutMode.LandDouble) ? 2 : 1;
	}


	/**
	 * 뷰포트 메타태그
	 */
	class ViewportMeta {
		public static final int VIEWPORT_UNDEFINED = -1;
		public static final int VIEWPORT_DEVICE_SPEC = -2;
		
		public int width = VIEWPORT_UNDEFINED;
		public int height = VIEWPORT_UNDEFINED;
		public float initialScale;
		public float minScale;
		public float maxScale;
		public boolean userScalable;

		public ViewportMeta() {
		}
	}
	
	/**
	 * 현재 파일의 뷰포트 메타 정보를 리턴한다.
	 */
	ViewportMeta getViewportMeta() {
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
		
		// Each mask bit selects one setting to apply: 1 is size, 2 is family, 4 is background, 8
		// is text colour, and 0x10 is column gap. Other values are ignored.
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

        // Layout is only recalculated once a book is set, because reCalcLayout needs mPageList and
        // the current file.
        if ( mIsEpubSet ){
            reCalcLayout();
        }
	}
	
	
	/**
	 * 파일(스파인) 별 문서의 페이지 카운팅 태스크.
	 */
	class PageCalculationTask extends AsyncTask<String[], Integer, Integer> {

		@Override
		protected Integer doInBackground(String[]... params) {
			String[] urlList = params[0];
			int nCount = urlList.length;
			if(nCount > 0) {
				// Each spine URL is loaded in its own background web view. Counts arrive later
				// through that view's callbacks, not from this task, so COMPLETE only means the
				// loads were started.
				for(int i=0; i<nCount; i++) {
					WebView webView = getFreeBackgroundWebView(true);
					setupPageCalculatingWebView(webView);
					IN3Log.e("Engine", "PAGING:PageCalcTask " + urlList[i]);
					webView.loadUrl(urlList[i]);
				}
			}

			IN3Log.e("Engine", "PAGING:PageCalcTask COMPLETE");

			return null;
		}
	
		@Override
		protected void onPostExecute(Integer result) {
		}

		@Override
		protected void onPreExecute() {
			callbackOnPrePageCalculation();
		}


		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}
	}
	

    class PageMovePending {
    	public static final int MOVE_PAGE_BY_PAGE_NUMBER = 0;
		public static final int MOVE_PAGE_BY_OBJECT_ID = 1;
		public static final int MOVE_PAGE_BY_SEARCH_RESULT = 2;
		public static final int MOVE_PAGE_BY_PROPORTION = 3;

    	public PageMovePending(int nPendingType) {
    		mPendingMode = nPendingType;
    	}
    	
    	int mPageNumber;
    	String mObjectId;
    	String mSearchKeyword;
    	int mSearchSequence;
    	float mProportion;

        int mPendingMode;
    }


}
