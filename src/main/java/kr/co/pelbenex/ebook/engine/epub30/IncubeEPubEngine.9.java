package kr.co.pelbenex.ebook.engine.epub30;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.SurfaceView;
import android.webkit.WebView;

import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import kr.co.pelbenex.utils.IN3Log;
import org.json.JSONObject;

class IncubeEPubEngine {
	
	enum eTargetOS {
		Android,
		iOS,
		MSWindows,
		MSWindowsPhone
	}
	
	enum eDeviceLayout {
		
	}
	
	enum eMarkerType {
		Bookmark,
		Underline,
		Highlight,
		Memo
	}
	
	enum eLayoutMode {
		Port,
		LandSingle,
		LandDouble
	}
	
	final class WebViewHittestResult {
		
		/**
		 * -1 means no hit test result has been set yet.
		 */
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
		/**
		 * True if any one of the five hit flags is set; the link URL alone does not count.
		 */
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
	
	class ViewportMeta {
		
		/**
		 * Negative sentinels keep these separate from any real pixel size: -1 means no viewport
		 * value given, -2 means use the device size.
		 */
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
	
	/*
	 * Page Move (PageMovePending)
	 */
	
	class PageMovePending {
		
		public static final int 	MOVE_PAGE_BY_PAGE_NUMBER = 0;
		public static final int 	MOVE_PAGE_BY_OBJECT_ID = 1;
		public static final int 	MOVE_PAGE_BY_SEARCH_RESULT = 2;
		public static final int 	MOVE_PAGE_BY_PROPORTION = 3;
		
		
		int 		mPendingMode;
		int 		mPageNumber;
		String 	mObjectId;
		float 	mProportion;
		int 		mSearchSequence;
		String 	mSearchKeyword;
		
		
		public PageMovePending(int mode) {
			mPendingMode = mode;
		}
	}

	
	/*
	 * WebView Controller
	 */
	
	private class ViewingWebViewController {
		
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
		 * Resets the per-file values: fileIndex -1 means no file loaded, pageFromFile starts at 1,
		 * viewport values go back to undefined and zero scales, and any pending move is dropped.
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
		 * state must be set before loadFile() or procCallback(), which dereference it.
		 */
		public void setState(boolean isForeground) {
			if (isForeground) {
				state = getForegroundState();
			} else {
				state = getPreparingState();
			}
		}
		
		/**
		 * Order matters: the interface is set up first, then the controller is reset, so fileIndex
		 * and the pending move set here are not wiped by initiateController(). fileIndex must be a
		 * valid index into mPageList.
		 */
		public void loadFile(int fileIndex, PageMovePending pageMovePending) {
			webViewInterface = setupViewingWebView(this);
			initiateController();
			this.fileIndex = fileIndex;
			pendingPageMovement = pageMovePending;
			String strUrl = mPageList.get(fileIndex).strFilePath;
			webView.loadUrl(strUrl);
	        // Only the foreground WebView reports page loading; a preparing WebView loads
	        // silently.
	        if (state.getState() == ViewingWebViewState.STATE_FOREGROUND) {
	        	callbackPageLoadingStarted(strUrl);
	        }
		}
		
		/**
		 * Pages beyond the file's page count are ignored without a call or error; there is no
		 * lower bound check, so 0 or negative pages are passed on to the script.
		 */
		public void moveTo(int page) {
			if (page <= mPageList.get(fileIndex).nPageCounts) {
				IncubeWebViewInterface.IN3_CallJavascriptCommand("IN3_CMD_ACTION_PAGE_MOVE",
						String.valueOf(page), webView);
			}
		}
		
		public void procCallback(WebView viewer, String cmdCode, JSONObject jsonParam) {
			state.onCallbackCommand(viewer, cmdCode, jsonParam, fileIndex);
		}
		
		public void procCallbackError(WebView viewer, String cmdCode, JSONObject param, int resultCode, String errorMsg) {
			// resultCode is passed in the fileIndex position, so state handlers receive the result
			// code as fileIndex here.
			state.onCallbackError(viewer, cmdCode, param, resultCode, errorMsg, resultCode);
		}
	}
	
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
		public void onShowFullScreenVideo(SurfaceView svContainer) {
			showFullScreenVideo(svContainer);
		}
		
		@Override
		public void onHideFullScreenVideo() {
			hideFullScreenVideo();
		}
		
	}
	
	abstract class ViewingWebViewState {

		public static final int STATE_FOREGROUND = 1;
		public static final int STATE_PREPARING = 2;
		
		private String mName;
		
		public abstract int getState();
		
		public ViewingWebViewState(String name) {
			mName = name;
		}
		
		/**
		 * Routes bridge commands by exact code string to the matching hook. Unknown codes and the
		 * two size and count queries are ignored. A null cmdCode throws NullPointerException.
		 */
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
		
		/**
		 * Default hooks do nothing; a state subclass overrides only the events it handles.
		 */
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

		private WebView 	webView;
		private ExtractionInfo extractionInfo;
		
		
		public ThumbnailsExtractor(WebView webView, ExtractionInfo extractionInfo) {
			super();
			this.webView = webView;
			this.extractionInfo = extractionInfo;
		}

		/**
		 * Writes a JPEG thumbnail of the current WebView drawing to extractionInfo.path. Returns
		 * true only when the file was opened and compress() plus close() finished without an
		 * exception. A null drawing cache returns false and writes nothing.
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
	        // The cache is destroyed right after scaling; capture_bitmap is a separate bitmap, so
	        // the source is no longer needed.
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
		            // Reached only when compress() and close() did not throw; compress()'s own
		            // boolean result is not checked.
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

				// The viewer is captured in a final local so the posted Runnable can free the same
				// WebView the callback arrived on.
				final WebView freedWebView = viewer;
				mEventCallbackHandler.post(new Runnable() {
					@Override
					public void run() {
						// Runs on mEventCallbackHandler's thread, so the capture happens after
						// this callback returns rather than inside the WebView's JavaScript bridge
						// call.
						boolean captureResult = capture();
					   	// The background WebView is freed only after capture(), because capture()
					   	// reads the drawing cache of the view this extractor holds and freeing it
					   	// first could leave nothing to draw.
					   	freeBackgroundWebView(freedWebView);
					   	if (captureResult) {
					   		// The listener is notified in a second post, after the WebView has
					   		// been freed, and only when the thumbnail file was written. On a
					   		// failed capture the listener gets no call at all.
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
			// Every error from the thumbnail page releases its WebView, and the listener is not
			// told, so callers see no completion for that index.
			freeBackgroundWebView(viewer);
		}

		@Override
		public void onShowFullScreenVideo(SurfaceView svContainer) {
		}

		@Override
		public void onHideFullScreenVideo() {
		}
	}
	
	private class ExtractionInfo {
		
		int 		index;
		String 		url;
		String 		path;
		IEPubThumbnailProvider.OnExtractListener 	listener;
		
		
		public ExtractionInfo(int index, String url, String path, IEPubThumbnailProvider.OnExtractListener listener) {
			this.index = index;
			this.url = url;
			this.path = path;
			this.listener = listener;
		}
	}
	
	protected ArrayList<FilePageT> mPageList;
	
	private Handler mEventCallbackHandler;
}
