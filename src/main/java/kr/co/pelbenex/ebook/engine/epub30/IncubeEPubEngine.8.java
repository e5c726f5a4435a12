package kr.co.pelbenex.ebook.engine.epub30;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.SurfaceView;
import android.webkit.WebView;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import kr.co.pelbenex.ebook.engine.epub30.specs.ResourceInfo;
import kr.co.pelbenex.utils.IN3Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class IncubeEPubEngine {

	class PageMovePending
	{
		public static final int MOVE_PAGE_BY_PAGE_NUMBER = 0;
		public static final int MOVE_PAGE_BY_OBJECT_ID = 1;
		public static final int MOVE_PAGE_BY_SEARCH_RESULT = 2;
		public static final int MOVE_PAGE_BY_PROPORTION = 3;

		/**
		 * -1 means no mode; only the fields that belong to the chosen MOVE_PAGE_BY_* mode are
		 * read.
		 */
		int mPendingMode = -1;
		int mPageNumber = 0;
		String mObjectId;
		String mSearchKeyword;
		int mSearchSequence = 0;
		float mProportion = 0;

		public PageMovePending(int nMode)
		{
			mPendingMode = nMode;
		}
	}

	static private class ThumbnailInfo
	{
		String href;
		String text;
	}

	/**
	 * One queued thumbnail request: the spine index, the page URL to render, the target image path
	 * and the listener to notify.
	 */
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
			// Thumbnails are cached per spine index, e.g. index 3 maps to "<cachePath>/page3.jpg",
			// so an image that already exists is never extracted again.
			File thumbImg = new File(cachePath + "/page" + index + ".jpg");

			String ret = null;
			// A cached image is returned at once; otherwise the result is null and, when a
			// listener was given, extraction is queued and the caller is told later through the
			// listener.
			if (thumbImg.exists())
			{
				ret = thumbImg.getAbsolutePath();
			}
			else if (listener != null)
			{
				// The href is appended right after the package path with no separator added, so
				// the package path is expected to end with "/" when it is not empty.
				String url = "file://" + mEBookDir.getAbsolutePath() + "/" + mResourceInfo.getPackagePath() + list.get(index).href;
				ExtractionInfo extractionInfo = new ExtractionInfo(index, url, thumbImg.getAbsolutePath(), listener);
				Message msg = Message.obtain(handler, MSG_EXTRACT, extractionInfo);
				handler.sendMessage(msg);
			}

			return ret;
		}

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

				// Blocks this handler thread until a background WebView is free, so queued
				// extraction requests are served one at a time, in arrival order.
				WebView webView = getFreeBackgroundWebView(true);

				// The WebView is set up and loaded on the event callback handler's thread, not on
				// this handler thread.
				mEventCallbackHandler.post( new LoadRunnable(webView, extractionInfo) );

			}
			else {
				bProgress = false;
			}

			return bProgress;
		}
	}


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

				// A page count of zero, or a failed parse that leaves it at zero, is stored as 1
				// so every file holds at least one page.
				if ( nPageCount == 0 ) nPageCount = 1;

				updateFilePageInfo(strUrl, nPageCount);

				// Both wait flags are reset for each file, because the same listener receives the
				// completion of every file it lays out.
				mWaitAnnotationList = false;
				mWaitBookmarkList = false;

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

				// The WebView goes back to the pool only when no annotation or bookmark reply is
				// still due; with no markers it is released at once.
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

				// On a parse failure the URL stays empty and the list stays null, and both are
				// passed on unchanged.
				updateAnnotationList(strUrl, anntationResult);

				// The WebView is released only after both the annotation and bookmark replies have
				// come back, whichever arrives last.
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
			// Any script error hands the WebView back to the pool so that a waiting
			// getFreeBackgroundWebView call can go on.
			freeBackgroundWebView(webView);
		}

		@Override
		public void onShowFullScreenVideo(SurfaceView video)
		{}

		@Override
		public void onHideFullScreenVideo()
		{}
	}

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
				// Searching starts only after the file has been laid out, since results carry page
				// numbers that depend on the layout.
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
				// Each file's WebView is released as soon as its results are recorded, which lets
				// the search task load the next URL.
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
		public void onShowFullScreenVideo(SurfaceView video)
		{
		}

		@Override
		public void onHideFullScreenVideo()
		{
		}
	}

	/**
	 * Layout runs in the background because each loop step may block until a pooled WebView is
	 * free; the results come back through PageCalculatingWebViewInterfaceListener.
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
				WebView webView = getFreeBackgroundWebView(true);
				setupPageCalculatingWebView(webView);
				IN3Log.e("Engine", "PAGING:PageCalcTask " + urlList[i]);
				webView.loadUrl(urlList[i]);
			}

			IN3Log.e("Engine", "PAGING:PageCalcTask COMPLETE");

			// Returning does not mean the work is done, only that every URL has been handed to a
			// WebView; page counts keep arriving afterwards.
			return null;
		}

		@Override
		protected void onPreExecute()
		{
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

	/**
	 * Same pattern as PageCalculationTask: loads run one per free WebView, and the results come
	 * back through TextSearchWebViewInterfaceListener.
	 */
	class TextSearchTask extends AsyncTask<String [], Integer, Integer>
	{
		private String mKeyword;

		public TextSearchTask(String strKeyword)
		{
			mKeyword = strKeyword;
		}

		@Override
		protected Integer doInBackground(String[] ...params)
		{
			String [] urlList = params[0];
			final int nCount = urlList.length;

			for ( int i = 0; i < nCount; i++ ) {

				// Get Free Background WebView
				WebView webView = getFreeBackgroundWebView(true);
				setupTextSearchWebView(webView, mKeyword);
				webView.loadUrl(urlList[i]);
			}

			IN3Log.e("Engine", "PAGING:PageCalcTask COMPLETE");
			return null;
		}

		@Override
		protected void onPreExecute()
		{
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

	protected eLayoutMode mLayoutMode;
	protected ArrayList<FilePageT> mPageList;
	protected File mEBookDir;
	protected ResourceInfo mResourceInfo;
	protected IEPubAnnotationProvider mAnnotationProvider;
	private Handler mEventCallbackHandler;
	protected int mDisplayOption = -1;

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
			String strMesg = String.format("[%d][#%d][%d-%d]%s", mSeq, mPage, mStartIndex, mEndIndex, mSentence);

			return strMesg;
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
	 * Preparing state for reflowable content: records the file's page count and applies any
	 * pending page move once the page has been initialised.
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

				// Viewport metadata is applied for every display option except 1.
				if ( mDisplayOption != 1 ) {
					setViewportMeta(jsonParam, fileIndex);
				}

			} catch (JSONException e)
			{
				IN3Log.e("Engine", "Prepareing:Engine:proceCommand:" + cmdCode + " JSON Parsing error: " + jsonParam.toString(), e);
			}

			FilePageT fileInfo = mPageList.get(fileIndex);
			// Zero is raised to 1, but a failed parse leaves -1, which is stored as it is.
			if ( nPageCount == 0 ) nPageCount = 1;
			fileInfo.nPageCounts = nPageCount;

			initAnnotations(webView, fileIndex);
			initBookmarks(webView, fileIndex);

			ViewingWebViewController controller = getControllerByFileIndex(fileIndex);

			// A pending move is used once and then cleared; without one, the controller starts at
			// page 1 of the file.
			if ( controller.pendingPageMovement != null )
			{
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
				// Defaults to page 1 when CURRENT_PAGE is missing.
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
	 * Prepaginated content always shows one page per file, so the page count and the page within
	 * the file are fixed at 1.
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

			// Pending moves are dropped, not applied, because a one-page file has nowhere else to
			// move.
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
}
