package kr.co.pelbenex.ebook.engine.epub30;
import android.os.AsyncTask;
import android.webkit.WebView;
import java.util.ArrayList;
import java.util.List;
import kr.co.pelbenex.ebook.engine.epub30.specs.BookInfo;
import kr.co.pelbenex.utils.IN3Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class IncubeEPubEngine {

    /**
     * This task loads every spine file into a background web view set up for text search. Results
     * come back later through the JavaScript bridge into updateTextSearchResult, not through this
     * task's own result.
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
                // Each URL takes its own background web view, so all files are loaded at the same
                // time. The task returns as soon as the loads are issued, before any search has
                // finished.
                WebView webView = getFreeBackgroundWebView(true);
                setupTextSearchWebView(webView, mKeyword);
                webView.loadUrl(urlList[i]);
            }

            IN3Log.e("Engine", "PAGING:PageCalcTask COMPLETE");
            // The Integer result is always null, and onPostExecute ignores it.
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

    protected ArrayList<FilePageT> mPageList;

    protected BookInfo mBookInfo;

    private ArrayList<ViewingWebViewController> mViewingWebViewControllers;
    protected boolean mInFullscreenMode = false; //전체화면 여부
    protected int mCurrentFileIndex = -1;  //스크린에 표시된 spine index

    protected IEPubAnnotationProvider mAnnotationProvider;


    /**
     * An empty BG_COLOR together with HAS_MEMO false marks the selection as an underline and not a
     * highlight. The page script acts on its current selection.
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
     * HAS_MEMO true marks the annotation as a memo with the given background colour.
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

    void deleteAnnotation(String markerId) {

        JSONObject jsonObj = new JSONObject();

        try {
            jsonObj.put("MARKER_ID", markerId);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        IncubeWebViewInterface.IN3_CallJavascriptCommand("IN3_CMD_ACTION_DELETE_ANNOTATION", jsonObj.toString(), getWebViewByFileIndex(mCurrentFileIndex));
    }

    void queryAnnotationToolbarPosition() {
        IncubeWebViewInterface.IN3_CallJavascriptCommand("IN3_CMD_ACTION_QUERY_SELECTION_POSITION", new JSONObject().toString(), getWebViewByFileIndex(mCurrentFileIndex));
    }

    void queryAnnotationToolbarPosition(WebView webView) {
        IncubeWebViewInterface.IN3_CallJavascriptCommand("IN3_CMD_ACTION_QUERY_SELECTION_POSITION", new JSONObject().toString(), webView);
    }

    void queryBookmarkOnCurrentPage() {
        // These bookmark commands send an empty string and not a JSON object, and they act on the
        // web view of the file on screen.
        IncubeWebViewInterface.IN3_CallJavascriptCommand("IN3_CMD_ACTION_QUERY_BOOKMARK_STATUS", "", getWebViewByFileIndex(mCurrentFileIndex));
    }

    void setBookmarkToCurrentPage() {
        IncubeWebViewInterface.IN3_CallJavascriptCommand("IN3_CMD_ACTION_SET_BOOKMARK", "", getWebViewByFileIndex(mCurrentFileIndex));
    }

    void clearBookmarksOnCurrentPage() {
        IncubeWebViewInterface.IN3_CallJavascriptCommand("IN3_CMD_ACTION_CLEAR_BOOKMARK", "", getWebViewByFileIndex(mCurrentFileIndex));
    }

    void removeBookmarksById(String[] aryBookmarkIdList) {

        // A null array sends nothing. An empty array still sends an empty BOOKMARK_LIST.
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

    void initAnnotations(WebView webView, int spineIndex) {

        // An index outside the page list, including -1 when no file is shown, only logs an error
        // and sends nothing.
        if (spineIndex >= 0 && spineIndex < mPageList.size()) {

            FilePageT page = mPageList.get(spineIndex);

            List<IAnnotationMarker> annoList = null;

            if (mAnnotationProvider != null) {
                annoList = mAnnotationProvider.getAnnotationList(page.strFilePath);
            }

            // A null list from the provider leaves the page's stored annotations unchanged and
            // sends nothing to the page, while an empty list clears both.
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

                // The command goes to the web view found for spineIndex, not to the webView
                // parameter.
                IncubeWebViewInterface.IN3_CallJavascriptCommand("IN3_CMD_ACTION_INIT_ANNOTATION_LIST", jsonAnnoList.toString(), getWebViewByFileIndex(spineIndex));

            }
        } else {
            IN3Log.e("Engine", "initAnnotations: unavailable spine index: " + spineIndex);
        }
    }

    protected void initBackgroundAnnotations(WebView webView, String strUrl, List<IAnnotationMarker> annotationList) {
        // Unlike initAnnotations, an empty list here sends nothing and leaves the stored
        // annotations as they were.
        if (annotationList != null && annotationList.size() != 0) {

            // The page info for strUrl is used without a null check, so the URL has to belong to
            // this book.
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

                // As with annotations, the command goes to the web view found for spineIndex, not
                // to the webView parameter.
                IncubeWebViewInterface.IN3_CallJavascriptCommand("IN3_CMD_ACTION_INIT_BOOKMARK_LIST", jsonBookmarkList.toString(), getWebViewByFileIndex(spineIndex));

            }
        } else {
            IN3Log.e("Engine", "initAnnotations: unavailable spine index: " + spineIndex);
        }

    }

    void initBackgroundBookmarks(WebView webView, String strUrl, List<IBookmarkMarker> bookmarkList) {
        // An empty or null list is ignored here, so existing bookmarks stay stored for that page.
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
     * The lists passed in are ignored. Markers are always fetched again from the annotation
     * provider for the file on screen.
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
     * Only controllers that show a file, meaning fileIndex is not -1, get their annotations and
     * bookmarks reloaded.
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

    /**
     * Every search web view gets its own bridge and listener bound to the keyword, which is how
     * later results are tied to the search that asked for them.
     */
    protected void setupTextSearchWebView(WebView webView, String keyword) {
        if (webView != null) {

            IncubeWebViewInterface webViewInterface =
                    new IncubeWebViewInterface(mBookInfo.isFixedLayout());

            TextSearchWebViewInterfaceListener foreWebViewInterfaceListener =
                    new TextSearchWebViewInterfaceListener(keyword);

            webViewInterface.setIIncubeWebViewInterfaceListener(foreWebViewInterfaceListener);
            webViewInterface.setWebView(webView);

            setupWebViewDefaultSettings(webView);
            // The page script calls back into Java under the name IN3JSBridge, so this name has to
            // match the script.
            webView.addJavascriptInterface(webViewInterface, "IN3JSBridge");
        }
    }

    /**
     * Clearing every file's keyword and results here is what keeps updateTextSearchResult from
     * reporting done while files of this new search are still pending. The normalized keyword is
     * computed but not used.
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

    protected void updateTextSearchResult(String strUrl, String keyword, JSONArray findResult) {

        // The keyword is trimmed and lower-cased here and the stored keyword must match this form,
        // so callers of getTextSearchResultCount and getTextSearchResultAt have to pass the
        // normalized keyword or they find nothing.
        final String
                strNormalizedKeyword = keyword.trim().toLowerCase();

        IN3Log.d("Engine", "updateTextSearchResult: " + strUrl + ":" + findResult.length());

        int i;
        for (i = 0; i < mPageList.size(); i++) {
            FilePageT filePage = mPageList.get(i);

            // Only the first file whose path equals the reported URL is updated. A URL that
            // matches no file updates nothing, and no update callback is sent.
            if (filePage.strFilePath.equals(strUrl)) {
                filePage.strSearchKeyword = strNormalizedKeyword;

                // Results from an earlier report for the same file are replaced, not merged.
                filePage.arySearchResult = new ArrayList<>();

                for (int r = 0; r < findResult.length(); r++) {

                    try {
                        JSONObject jsonResult = findResult.getJSONObject(r);

                        int nSeq = jsonResult.getInt("SEQ");
                        int nPage = jsonResult.getInt("PAGE");
                        int nStartIndex = jsonResult.getInt("START_INDEX");
                        int nEndIndex = jsonResult.getInt("END_INDEX");
                        String strSentence = jsonResult.getString("SENTENCE");

                        // Each file reports pages counted from 1 within itself, so its first book
                        // page is added minus one. With nStartPage 12, page 3 of the file becomes
                        // book page 14.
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
        // Each file's keyword is set only when its own result arrives, and initTextSearchResult
        // clears it first, so the done callback fires once, on the last file of the current
        // search. An empty page list counts as complete at once.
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
     * The search runs only inside the file on screen. FORWARD chooses the direction.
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
     * A null or blank keyword starts nothing and calls no callback. Before the task starts, the
     * old results are cleared and the start callback is sent.
     */
    void startTextSearch(String strKeyword) {

        if (strKeyword != null) {
            final String strNormalizedKeyword = strKeyword.trim();

            // Only trimming happens here. Lower-casing is left to updateTextSearchResult.
            if (strNormalizedKeyword.length() == 0)
                return;

            initTextSearchResult(strNormalizedKeyword);
            callbackTextSearchStart(strNormalizedKeyword);

            TextSearchTask textSearchTask = new TextSearchTask(strNormalizedKeyword);

            // The URLs follow page list order, which is the order getTextSearchResultAt uses to
            // number results.
            String[] urls = new String[mPageList.size()];

            for (int i = 0; i < mPageList.size(); i++) {
                urls[i] = mPageList.get(i).strFilePath;
            }

            textSearchTask.execute(urls);
        }
    }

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
        int nResultIndex = 0;

        for (int i = 0; i < mPageList.size(); i++) {
            FilePageT filePage = mPageList.get(i);

            int nResultCount = 0;
            if (filePage.strSearchKeyword != null) {
                if (filePage.strSearchKeyword.equals(strKeyword)) {

                    // A file marked with this keyword but holding no result list is skipped before
                    // the range check, so it never serves a lookup.
                    if (filePage.arySearchResult == null) {
                        continue;
                    }

                    nResultCount = filePage.arySearchResult.size();
                }
            }

            // A file whose keyword differs adds no results, so the index passes straight over it.
            // With counts 4 and 0 and 3, index 5 falls in the third file at its own position 1.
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
     * A controller must exist for the current file index while fullscreen mode is set, or this
     * call throws.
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
     * When the current view is not an IncubeWebView, an empty default result is returned.
     */
    WebViewHittestResult hittest(int x, int y) {

        WebViewHittestResult result = new WebViewHittestResult();

        WebView webView = getWebViewByFileIndex(mCurrentFileIndex);

        // A null web view fails this instanceof check, so the empty result is returned then too.
        if (webView instanceof IncubeWebView) {
            IncubeWebView incubeWebView = (IncubeWebView)webView;

            result = incubeWebView.hittest(x, y, result);
        }

        return result;
    }

    interface MediaOverlayListener {
        void onSMILParTagStarted(String id);

        void onSMILParTagFinished(String id);

        void onSMILSeqTagStarted(String id);

        void onSMILSeqTagFinished(String id);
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

}
