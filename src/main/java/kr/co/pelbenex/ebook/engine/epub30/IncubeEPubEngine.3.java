package kr.co.pelbenex.ebook.engine.epub30;

import android.graphics.Point;
import android.webkit.WebView;
import java.io.File;
import java.util.ArrayList;
import kr.co.pelbenex.ebook.engine.epub30.specs.BookInfo;
import kr.co.pelbenex.ebook.engine.epub30.specs.ResourceInfo;
import kr.co.pelbenex.utils.IN3Log;
import org.json.JSONException;
import org.json.JSONObject;

class IncubeEPubEngine {

	enum eLayoutMode {
		Port,
		LandSingle,
		LandDouble
	};

	class PageMovePending {
		public static final int MOVE_PAGE_BY_PAGE_NUMBER = 0;

		public static final int MOVE_PAGE_BY_OBJECT_ID = 1;

		public static final int MOVE_PAGE_BY_SEARCH_RESULT = 2;

		public static final int MOVE_PAGE_BY_PROPORTION = 3;

		int mPendingMode;

		int mPageNumber;

		String mObjectId;

		String mSearchKeyword;

		int mSearchSequence;

		float mProportion;

		public PageMovePending(int mode) {
			mPendingMode = mode;
		}
	}

	protected File mEBookDir;

	protected ResourceInfo mResourceInfo;

	protected ArrayList<IncubeWebView> mViewingWebViews;

	protected boolean mIsEpubSet;

	protected int mCurrentPage = 1;

	protected boolean mIsReflowable;

	protected ArrayList<FilePageT> mPageList;

	protected int mCurrentFileIndex = -1;

	protected eLayoutMode mLayoutMode;

	protected IEPubAnnotationProvider mAnnotationProvider;

	private boolean mBackToRight;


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

		// The colors are pushed to every view currently shown, while the settings keep them for
		// views created later.
		for(WebView webView : mViewingWebViews)
			IncubeWebViewInterface.IN3_CallJavascriptCommand
					("IN3_CMD_ACTION_CHANGE_COLORS", jsonParam.toString(), webView);
	}

	void setDefaultFont(int fontSize, String fontFamily){
		EngineSettings engineSettings = getSettings();
		engineSettings.setFontSize(fontSize);
		engineSettings.setFontFamily(fontFamily);

		// Relayout runs only once a book is loaded, since until then the settings are simply read
		// when the book is set up.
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

	void setEngineLayoutMode(eLayoutMode layout, boolean bFromRight) {
		if (mLayoutMode != layout) {
			eLayoutMode beforeLayout = mLayoutMode;
			mLayoutMode = layout;

			// The mode is stored before this check, so a book loaded later starts in the new mode
			// without any relayout here.
			if (!mIsEpubSet)
				return;

			// 리플로우
			if (mIsReflowable) {
				// Reflowable books are repaginated, and fixed-layout books are only re-arranged
				// into single or double views.
				reCalcLayout();
			} else {
				switch (beforeLayout) {
					case LandDouble:
						// Leaving double-page mode resumes on the right-hand file when asked to,
						// or when the switch into double mode started from an odd (right-side)
						// file. That state is cleared once it has been used.
						if(bFromRight || mBackToRight)
							setupViewingWebViews(mCurrentFileIndex + 1);
						else
							setupViewingWebViews(mCurrentFileIndex);
						mBackToRight = false;
						break;
					default:
						// An odd file index is remembered so that switching back can restore the
						// right-hand page of the spread.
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

	void setColumnGap(int column){
		getSettings().mColumnGap = column;
	}

	int getColumnGap(){
		return getSettings().mColumnGap;
	}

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

	int moveToPage(int nPage) {
		if (nPage != mCurrentPage) {
			int nFileIndex = 0;
			int nPageFromFile = 0;

			IN3Log.e("Engine", "PAGING:Engine.moveToPage ==> moveto:" + nPage);

			StringBuffer sb = new StringBuffer();
			for (int nFileIdx = 0; nFileIdx < mPageList.size(); nFileIdx++) {
				FilePageT fp = mPageList.get(nFileIdx);
				// Spins until the page count for this file has been computed (-1 means not yet
				// known). This blocks the calling thread in 10 ms steps, so the layout that fills
				// nPageCounts must run on another thread or this never returns.
				while (fp.nPageCounts == -1) {
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				sb.append("["+"Page_" + nFileIdx + ":" + fp.nStartPage + " - " + (fp.nStartPage + fp.nPageCounts - 1)+"]");

				// A file covers global pages nStartPage through nStartPage + nPageCounts - 1. For
				// example, with nStartPage 11 and nPageCounts 5, page 13 maps to the third page of
				// that file. If no file matches, the indexes stay 0 and the move lands on file 0,
				// page 0.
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
				// The first page of a newly loaded file needs no pending move, so a pending move
				// is created only for later pages.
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

		// When the current file cannot supply all the displayed pages, the overflow is carried
		// into the following files. For example, with page 9 of a 10-page file and two displayed
		// pages, one page spills into the next file, so a next file with at least one page allows
		// the move.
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

		// The overflow here counts pages before page 1 of the current file. The move is possible
		// once an earlier file has more pages than remain, which is why the test is offset < 0
		// rather than <= 0.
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

			// The result is how many pages go past the end of this file. Each later file absorbs
			// up to its own page count, and the move stops in the first file where the remainder
			// drops to zero or below.
			offset = controller.pageFromFile + offset - mPageList.get(fileIndex).nPageCounts;

			while (true) {
				fileIndex++;

				if (fileIndex < mPageList.size()) {
					FilePageT fp = mPageList.get(fileIndex);

					offset -= fp.nPageCounts;

					if (offset <= 0) {
						PageMovePending pagePending = null;
						// With offset == 0 the target is exactly the last page absorbed, and no
						// pending move is created, so the file opens at its first page. A negative
						// offset addresses page nPageCounts + offset. For example, with 8 pages
						// and offset -3, the move goes to page 5.
						if (offset < 0)
							pagePending = createPageMovePendingByPageNumber(fp.nPageCounts + offset);

						setupViewingWebViews(fileIndex, pagePending, false);

						mBackToRight = false;

						return fileIndex;
					}
				} else {
					// Unreachable in practice, because the loop returns at the last index before
					// fileIndex can pass the end of the list.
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

			// The result is how many pages must be taken from earlier files. For example, standing
			// on page 1 and showing two pages gives 2.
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

				// This runs only when this earlier file did not absorb the offset. Reaching file 0
				// without a target means the first page was hit and nothing moves.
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

		// When the file changes, the new views are loaded with a pending move to the anchor. When
		// the file is already shown, the anchor or page 1 is sent straight to the page script.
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

		// The last '#' separates the file from the fragment id. A URL without '#' opens the file
		// at its start.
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

	void movePageToSearchResult(String keyword, IEPubTextSearchResultItem item) {
		if (item != null) {
			IN3Log.e("Engine", "PAGING:Engine.movePageTo ==> TextSearchResultItem:" + item.toString());

			int nFileIndex = item.getSpineIndex();

			// 이동하려는 페이지나 파일의 경우 - 파일이 변경되거나 현재 페이지가 변경되어야 하는 경우
			if (mCurrentFileIndex != nFileIndex) {
				mCurrentFileIndex = nFileIndex;

				FilePageT header = mPageList.get(mCurrentFileIndex);
				// Search results carry a global page, which is converted to a page inside the
				// file. For example, global 27 with nStartPage 20 gives page 8.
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

			// The specific handlers match against the lowercase form, but the resource fallback
			// gets the original case because resource paths may be case-sensitive.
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
		// The whole string must match "moveto?" followed by digits, so parsing can fail only on
		// overflow. The parsed value is not used afterwards.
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
		if (linkUrlLower.matches(".*\\.(xml|etext|etxt)\\?page=\\d+")) {
			String[] split = linkUrlLower.split("\\?page=");
			if (split != null && split.length >= 2) {
			}

			return true;
		} else
			return false;
	}

	private boolean handleVocaLink(String linkUrlLower) {
		// The link must have the form voca?N:M with two digit runs, and both are parsed only to
		// check them.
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

	private static int _debug_seq = 0;

	void selectTextFromHandlePosition(int startLeft, int startTop, int endLeft, int endTop) {
		WebView viewingWebView = getWebViewByFileIndex(mCurrentFileIndex);
		if (viewingWebView != null) {
			JSONObject jsonObj = new JSONObject();
			try {
				jsonObj.put("BEGIN_POINT_X", startLeft);
				jsonObj.put("BEGIN_POINT_Y", startTop);
				jsonObj.put("END_POINT_X", endLeft);
				jsonObj.put("END_POINT_Y", endTop);
				// The counter is zero-padded to five digits and shared across all selection
				// updates, so the page-side messages can be ordered. It is a static field that is
				// not synchronized.
				jsonObj.put("debug_seq", String.format("%05d", _debug_seq++));
			} catch (JSONException e) {
				e.printStackTrace();
			}

			IncubeWebViewInterface.IN3_CallJavascriptCommand("IN3_CMD_ACTION_SET_SELECTION", jsonObj.toString(), viewingWebView);
		}
	}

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
}
