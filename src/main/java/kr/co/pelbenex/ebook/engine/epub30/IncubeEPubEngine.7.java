package kr.co.pelbenex.ebook.engine.epub30;
import android.webkit.WebView;
import java.util.ArrayList;
import kr.co.pelbenex.utils.IN3Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class IncubeEPubEngine
{    
    interface INoteMarker {
        
    }
    interface IPenDrawingMarker {
        
    }
    enum eLayoutMode {
        Port, LandSingle, LandDouble;
    }
    protected eLayoutMode mLayoutMode;
    
    // Holds the current page number
    protected int mCurrentPage = 1;
	protected int mTotalPageCount = 0;
    
    // Holds current file index
    protected int mCurrentFileIndex = -1;
    
    // holds the current page width
    protected int mPageWidth = 0;
    // 1 skips setting the viewport meta
    protected int mDisplayOption = -1;

	
    // Holds the file info and related information
    protected ArrayList<FilePageT> mPageList;
    

    /* Private engine/view state classes implemented as part of state machine */

    interface MediaOverlayPlayerListener
    {
        void onParStarted(String parId);
        void onParFinished(String parId);
    }
    
    interface MediaOverlayListener
    {
        void onSMILParTagStarted(String parId);
        void onSMILParTagFinished(String parId);
        void onSMILSeqTagStarted(String seqId);
        void onSMILSeqTagFinished(String seqId);
    }

    /**
     * State for reflowable content: pages inside each file come from the web view's pagination.
     * Any field missing from a callback's JSON is logged, and the values read so far, or their
     * defaults, are still passed on.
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

        /**
         * Loading is only the first step; page counts and annotations are set up after the page
         * has been initiated.
         */
        protected void onFileLoaded(WebView webView, String cmdCode, JSONObject jsonParam, int fileIndex)
        {
            IN3Log.e("Engine", "onFileLoaded: cmd=" + cmdCode + ": file=" + fileIndex);
            
            // The file is loaded; let the web view initiate its page
            initiatePage(webView);
        }
        
        /**
         * Runs when the web view reports the page layout for a reflowable file. It records the
         * file's page count and width, restores annotations and bookmarks, then either performs a
         * pending move or reports the file's first page.
         */
        protected void onPageInitiated(WebView webView, String cmdCode, JSONObject jsonParam, int fileIndex)
        {
            String strFileName = "";
            int nPageCount = -1;
            try{
                strFileName = jsonParam.getString("FILE_NAME");
                nPageCount = jsonParam.getInt("FILE_PAGE_COUNT");
                mPageWidth = jsonParam.getInt("FILE_PAGE_WIDTH");
                // Display option 1 leaves the viewport meta untouched; any other value applies it
                // from the reported page data.
                if(mDisplayOption != 1)
                    setViewportMeta(jsonParam, fileIndex);
            }
            catch(JSONException ex)
            {
                IN3Log.e("Engine", "Engine:proceCommand:" + cmdCode + " JSON Parsing error: " + jsonParam.toString(), ex);
            }
            IN3Log.e("Engine", "onPageInitiated: cmd=" + cmdCode + ": file=" + fileIndex);
            
            // fileIndex must be a valid index into mPageList; the page count is stored even if
            // parsing failed partway.
            FilePageT fileInfo = mPageList.get(fileIndex);
            // A file reported with zero pages still counts as one, so the file always occupies at
            // least one book page. A parse failure leaves -1 here, and that -1 is stored as the
            // count.
            if (nPageCount == 0) {
                nPageCount = 1;
            }
            fileInfo.nPageCounts = nPageCount;

            initAnnotations(webView, fileIndex);
            initBookmarks(webView, fileIndex);
            
        	callbackPageLoadingFinished(strFileName, true);
        	
        	ViewingWebViewController controller = getControllerByFileIndex(fileIndex);
        	// A movement queued before the file finished loading (such as a jump into this file)
        	// is performed now and then cleared, so it runs only once; in that case page info is
        	// reported by the move itself rather than below.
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
        		
        		// Without a pending movement the controller position is reset to the first page of
        		// the file, matching mCurrentPage above.
        		controller.pageFromFile = 1;
        		
        		callbackPageInfoUpdated(mCurrentPage, mTotalPageCount, mCurrentFileIndex, strFileName);
        		queryBookmarkOnCurrentPage();
        	}
        	
        }

        /**
         * Handles a page turn inside the current reflowable file and reports the new book-wide
         * page.
         */
        protected void onPageMoved(WebView webView, String cmdCode, JSONObject jsonParam, int fileIndex)
        {
            // Uses mCurrentFileIndex rather than the fileIndex argument, so page math follows the
            // file the engine considers current.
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
            
            // The points stay 0 if parsing fails, so listeners get a zero selection instead of no
            // call at all.
            callbackSelectionUpdated(nBeginPointX, nBeginPointY, nEndPointX, nEndPointY, fileIndex);
        }
        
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
            
            // All text fields default to empty so the callback never receives null for a field
            // that failed to parse.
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

        	// Annotation pages arrive relative to their own file. When the file name is not in
        	// mPageList the current file's start page is used instead, e.g. start page 20 and PAGE
        	// 2 give 21.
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
            
            // A missing HAS_BOOKMARK flag is reported as no bookmark.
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
            // Converts the marker page from file-relative to book-wide in the same way.
            // getFilePageInfo may return null for an unknown or unparsed file name, and nothing
            // here guards against that.
            nMarkerPage = filePage.nStartPage + nMarkerPage - 1;
            
            callbackBookmarkAdded(strFileName, strMarkerId, nMarkerPage, nMarkerIndex);
            queryBookmarkOnCurrentPage();
        }
        
        protected void onBookmarkCleared(WebView webView, String cmdCode, JSONObject jsonParam, int fileIndex)
        {
            String strFileName = "";
            // Stays null when the marker list cannot be parsed, and is passed to the callback like
            // that; a partially read list keeps null entries past the failure.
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

        public void onCallbackError(WebView webView, 
                String cmdCode, JSONObject jsonParam, 
                int resultCode, String errorMsg, int fileIndex)
        {
            IN3Log.e("Engine", "ForegroundStateForReflowable:onCallbackError] cmdCode=" + cmdCode);
            
            // If a file fails to initialise, the listener still receives a finished-loading call
            // with success false. When FILE_NAME is missing, the file path from mPageList is used
            // if the index is in range, otherwise an empty name.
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
            
            // The base state still handles the error after the loading callback has been sent.
            super.onCallbackError(webView, cmdCode, jsonParam, resultCode, errorMsg, fileIndex);
        }
    }
    
    /**
     * State for pre-paginated content, where every file is a single page and the file index
     * decides the page number.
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
            // A fixed-layout file is always one page, whatever the web view reports, so
            // FILE_PAGE_COUNT is not read here.
            fileInfo.nPageCounts = 1;
            
            ViewingWebViewController controller = getControllerByFileIndex(fileIndex);
            controller.pageFromFile = 1;
            
            initAnnotations(webView, fileIndex);
            initBookmarks(webView, fileIndex);
            
            // Only the even (left-hand) file of a LandDouble spread moves mCurrentPage and reports
            // progress; the odd file only refreshes the bookmark query, so one spread yields one
            // page update.
            if (mLayoutMode == eLayoutMode.LandDouble && fileIndex % 2 != 0)
            {
                // In LandDouble mode the right-hand (odd) file does not update the current page
                queryBookmarkOnCurrentPage();
                return;
            }
            
            // Each pre-paginated file holds exactly one page, so the book page is the zero-based
            // file index plus one, e.g. file 4 gives page 5.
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
            
            // The controller for the reporting file is reset to its only page, even when that file
            // is the right half of a spread.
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
    
}
