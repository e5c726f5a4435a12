package kr.co.pelbenex.ebook.engine.epub30;

import android.os.Handler;
import android.view.SurfaceView;
import android.webkit.WebView;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import kr.co.pelbenex.ebook.engine.epub30.specs.BookInfo;
import kr.co.pelbenex.ebook.engine.epub30.specs.NavInfo;
import kr.co.pelbenex.ebook.engine.epub30.specs.NavItem;
import kr.co.pelbenex.ebook.engine.epub30.specs.OCFProcessor;
import kr.co.pelbenex.ebook.engine.epub30.specs.ResourceInfo;
import kr.co.pelbenex.utils.IN3Log;

class IncubeEPubEngine {
	private static final String TAG = "Engine";

	private static final int DISPLAY_OPTION_VALUE_NONE = -1;

	class ContentsListItemT {
		String strTitle;
		String strAnchorId;
		String strFilePath;
		int nPage;
	}

	class BookInfoT {
		String strFilePath;
		String strCoverImagePath;
		String strAuthor;
	}

	protected File									mEBookDir;
	protected ArrayList<FilePageT>					mPageList;
	protected BookInfo 								mBookInfo;
	protected ResourceInfo							mResourceInfo;
	protected NavInfo								mNavInfo;
	protected boolean								mExcludeNonLinear;
	protected int									mDisplayOption = DISPLAY_OPTION_VALUE_NONE;
	
	protected ArrayList<IEPubEngineEventListener>	mEngineEventListener;
	private Handler									mEventCallbackHandler;
	/**
	 * Looks up the nav item for a page number. This throws NullPointerException when getNavInfo()
	 * returns null, for example before a book is opened or when the version is unknown.
	 */
	NavItem 					findNavItemFromPageNumber(int pageNum){
		NavInfo info = getNavInfo();
		return info.findNavItem(pageNum);
	}
	/**
	 * Adds the listener only if it is not already present, so registering the same listener twice
	 * still delivers each event once.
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
	 * Each callback below only wraps its arguments in a runnable and posts it to the handler.
	 * Listeners therefore run later on the handler's thread, never inside the caller's stack.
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
	
	void						callbackPageInfoUpdated(int nCurrentPage, int nTotalPage, int nSpineIndex, String strFileUrl) {
		synchronized(mEventCallbackHandler) {
			FilePageT p = mPageList.get(nSpineIndex);
			// Fraction of the current spine file already reached, counted from 1. For example, a
			// file starting at page 10 with 4 pages gives (12 - 10 + 1) / 4 = 0.75 at page 12. A
			// file with nPageCounts of 0 yields an infinite or NaN float rather than an exception,
			// because the division is done in float.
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
	
	void						callbackOnFirstPageHit() {
		synchronized(mEventCallbackHandler) {
			// Reports the path of the first spine file. An empty page list throws
			// IndexOutOfBoundsException.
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
			// Reports the path of the last spine file. An empty page list throws
			// IndexOutOfBoundsException.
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
	
	void						callbackOnPrePageCalculation() {
		synchronized(mEventCallbackHandler) {
			EngineEventCallbackRunnable newRunnable = new EngineEventCallbackRunnable(
					EEngineCallbackEventType.ON_PRE_PAGE_CALCULATION
					);
			mEventCallbackHandler.post(newRunnable);
		}
	}
	
	void						callbackOnPostPageCalculation(int nCurrentPage, int nTotalPage, int nSpineIndex) {
		synchronized(mEventCallbackHandler) {
			FilePageT p = mPageList.get(nSpineIndex);
			// Same per-file fraction as the page-info callback: (current - start + 1) /
			// pageCounts. With start 1, 5 pages and current 5 it gives 1.0, so the last page of a
			// file reports exactly 1.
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
	
	void 						showFullScreenVideo(SurfaceView sv) {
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
		// Maps the package version string to the loader's nav type: "2.0" reads the NCX href and
		// "3.0" reads the Nav href. Any other string, including null, logs an error and returns
		// null without caching, so each later call repeats the check.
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
		// The nav href is relative to the package folder. With a package path "OEBPS" and href
		// "toc.ncx" the result is "OEBPS/toc.ncx"; with a null package path it is just "toc.ncx".
		opfPath = (opfPath == null ? "" : opfPath + "/") + itemHref;
		// Display option 1 loads the nav tree as it is. Every other value, including the unset -1,
		// also stamps each item with its spine index through setPageNo.
		if(mDisplayOption == 1){
			mInfo = OCFProcessor.getNavInfoFromDir(mEBookDir, opfPath, version);
		}
		else{
			 mInfo = OCFProcessor.getNavInfoFromDir(mEBookDir, opfPath, version);
			 List<NavItem> items = mInfo.getTopNavItems();
			 // Spine hrefs are taken with non-linear items excluded here, regardless of
			 // mExcludeNonLinear, so these page numbers can differ from the spine list used by the
			 // thumbnail provider.
			 List<String> htmlPath = mResourceInfo.getSpine().getItemHrefs(true);
			 setPageNo(items, htmlPath);
		}
		// The result is cached; later calls return it even if mDisplayOption changes afterwards.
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
				// Thumbnail order follows the spine and honors mExcludeNonLinear, unlike the nav
				// page numbering.
				List<String> files = mResourceInfo.getSpine().getItemHrefs(mExcludeNonLinear);
				List<ThumbnailInfo> infos2 = new ArrayList<ThumbnailInfo>(files.size());
				for(int i=0; i<files.size(); i++){
					ThumbnailInfo ti = new ThumbnailInfo();
					ti.href = files.get(i);
					infos2.add(ti);
				}

				List<ThumbnailInfo> infos3 = null;
				NavInfo navInfo = getNavInfo();
				// A depth of -1 from NavInfo is treated as having no usable nav tree, so every
				// entry keeps a null caption.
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
							// Each nav entry labels at most one spine file and is removed once
							// used. When several nav entries share an href, the later one's text
							// wins. The inner loop keeps going after a removal, so the entry that
							// slid into index j is skipped for this spine file.
							if (ti.href.equals(ti2.href)) {
								ti.text = ti2.text;
								
								infos3.remove(ti2);
							}
						}
						// Stops scanning the spine early once every nav entry has been consumed.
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
	 * Flattens the nav tree in pre-order, parent before children, so the earlier entries for an
	 * href are tried first when matching.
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

	protected void setupThumbnailWebView(WebView wv, IncubeWebViewInterface.IIncubeWebViewInterfaceListener iwiListener) {
		if (wv != null) {
			// The fixed-layout flag comes from mBookInfo, so this throws NullPointerException if
			// the book has not been opened yet.
			IncubeWebViewInterface incubeWebViewInterface = new IncubeWebViewInterface(mBookInfo.isFixedLayout());

			incubeWebViewInterface.setIIncubeWebViewInterfaceListener(iwiListener);
			incubeWebViewInterface.setWebView(wv);
			setupWebViewDefaultSettings(wv);
			// Scripts in the page reach the bridge under the name "IN3JSBridge". The default
			// settings are applied before the interface is added.
			wv.addJavascriptInterface(incubeWebViewInterface, "IN3JSBridge");
		}
	}
}
