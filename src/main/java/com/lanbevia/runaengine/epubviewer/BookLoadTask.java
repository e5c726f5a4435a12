/*
 * Runs the book's parse steps on a background thread, then on the UI thread restores cached page
 * heights and opens the last reading position. doInBackground builds a BDBePubController into
 * view.pageController and runs CheckMimeType, ParseBaseData, FileOrdering and ParseExtra in order,
 * stopping at the first false. onPostExecute reads that controller back: on success it feeds
 * cached spine heights into webViewHelper, then resets the main web view's script helper and calls
 * loadSpineAsync with a load sequence picked from lastPosition. On failure it sends
 * OnReadyContent(false, "") if a caller is waiting, and onPreExecute sends the prepare callback
 * before any of this starts.
 */
package com.lanbevia.runaengine.epubviewer;

import android.os.AsyncTask;

import com.lanbevia.runaengine.epub.BDBePubController;

import java.util.Iterator;
import java.util.Set;

/**
 * Parses the book, applies page counts, and loads the last reading position.
 */
final class BookLoadTask extends AsyncTask<String, Void, Boolean> {
    
    /**
     * Shared reader view whose fields this task both reads and writes; pageController is assigned
     * on the background thread and read back on the UI thread.
     */
    private BDBePubView view;
    
    public BookLoadTask(BDBePubView view) {
        this.view = view;
    }
    
    @Override
    protected Boolean doInBackground(String... params) {
        // Exactly one parameter is expected, but its value is never read: the book path comes from
        // view.resPath.
        boolean bResult = true;
        if( params.length == 1 ){
            // A new controller is created on every run and stored on the view, so onPostExecute
            // and later spine loads use this instance.
            view.pageController = new BDBePubController(view.activity.getApplicationContext(),
                                                   view.resPath, false,
                                                   "template", "template_org", "template_bg", "template_org_bg", "runaengine",
                                                   view.drmHelper );
            // Each stage runs only if the one before returned true, so the result is false from
            // the first failing stage, or true once ParseExtra succeeds.
            bResult = view.pageController.CheckMimeType();
            if( bResult == true ){
                bResult = view.pageController.ParseBaseData();
                if( bResult == true ){
                    bResult = view.pageController.FileOrdering();
                    if( bResult == true ){
                        bResult = view.pageController.ParseExtra();
                        if( bResult == true ){
                            // Reached only after all four stages pass; neither of these two calls
                            // changes the result.
                            view.pageController.MakeObjVersion(view.drmHelper);
                            view.pageController.setIsEbookDevice( view.ebookDevice );
                        }
                    }
                }
            }
        }
        else{
            // Any other parameter count, including none, fails the load without creating a
            // controller.
            bResult = false;
        }
        return bResult;
    }
    
    @Override
    protected void onPostExecute(Boolean result) {
        // Runs on the UI thread after doInBackground returns.
        boolean bSuccess = result.booleanValue();
        if( bSuccess ){
            if( view.viewConfig != null ){
                // Cached spine info is looked up for the current TTS flag, content size and scroll
                // mode; when nothing is cached for that layout the result is null and the listener
                // is told to start page calculation.
                BDBePubSpineInfo spineInfo = view.viewConfig.getSpineInfo(view.ttsEnabled,
                                                                             view.contentWidth,
                                                                             view.contentHeight,
                                                                             view.mUseScrollMode);
                if( spineInfo != null ){
                    if( view.webViewHelper != null ){
                        view.webViewHelper.reset();
                        // Page counts count as complete only when every spine item has a cached
                        // height, e.g. 12 entries for 12 spine items; then the summed height
                        // becomes totalPages and the TOC page numbers are refreshed.
                        if( spineInfo.mPages.size() == view.pageController.Package.SpineData.GetItemCount() ){
                            view.pagesCalculated = true;
                            Set<Integer> keys = spineInfo.mPages.keySet();
                            Iterator<Integer> iter = keys.iterator();
                            while( iter.hasNext() ){
                                Integer index = iter.next();
                                view.webViewHelper.putPageHeight(index.intValue(), ((Integer)spineInfo.mPages.get(index)).intValue() );
                            }
                            view.totalPages = view.webViewHelper.getTotalHeight();
                            if( view.mListener != null ) view.mListener.OnPageCalcEnd( 1, view.webViewHelper.getTotalHeight() );
                            
                            view.updateTocPageNumbers( view.pagesCalculated );
                        }
                        else{
                            // With only some items cached, the known heights are still stored, but
                            // pagesCalculated stays false and the listener is asked to calculate
                            // the rest.
                            Set<Integer> keys = spineInfo.mPages.keySet();
                            Iterator<Integer> iter = keys.iterator();
                            while( iter.hasNext() ){
                                Integer index = iter.next();
                                view.webViewHelper.putPageHeight(index.intValue(), ((Integer)spineInfo.mPages.get(index)).intValue() );
                            }
                            view.pagesCalculated = false;
                            if( view.mListener != null ) view.mListener.OnPageCalcStart();
                        }
                    }
                }
                else{
                    if( view.mListener != null ) view.mListener.OnPageCalcStart();
                }
            }
            
            // The reading position is restored only when the main web view and its script helper
            // exist; otherwise no spine item is loaded here.
            if( view.mainWebView != null && view.mainWebView.mScriptHelper != null ){
                // A stored position is used only if its spine index lies in 0 to
                // GetContentFileCount()-1 and it holds a position string; otherwise the book opens
                // at spine item 0.
                if( view.lastPosition != null && view.pageController!=null && view.lastPosition.SpineIdx >= 0 && view.lastPosition.SpineIdx < view.pageController.GetContentFileCount()
                        && view.lastPosition.LastReadPosition != null ){
                    // CFI positions load by CFI when the string is non-empty, and otherwise fall
                    // back to percent loading at progress 0 of the same spine item.
                    if( view.lastPosition.Type == BDB_EPUB_POS_TYPE.CFI ){
                        if( view.lastPosition.LastReadPosition == null || view.lastPosition.LastReadPosition.equalsIgnoreCase("") ){
                            view.mainWebView.ResetData( view.lastPosition.SpineIdx, view.fontDensity );
                            view.mainWebView.mScriptHelper.currentCfi = "";
                            view.mainWebView.mScriptHelper.progressPercent = 0;
                            view.mainWebView.mScriptHelper.loadSequence = BDBEPUB_LOAD_SEQ.BDBEPUB_LOAD_SEQ_PERCENT;
                            view.loadSpineAsync( view.mainWebView, view.lastPosition.SpineIdx, false );
                        }
                        else{
                            view.mainWebView.ResetData( view.lastPosition.SpineIdx, view.fontDensity );
                            view.mainWebView.mScriptHelper.currentCfi = view.lastPosition.LastReadPosition;
                            view.mainWebView.mScriptHelper.loadSequence = BDBEPUB_LOAD_SEQ.BDBEPUB_LOAD_SEQ_CFI;
                            view.loadSpineAsync( view.mainWebView, view.lastPosition.SpineIdx, false );
                        }
                    }
                    else{
                        // Non-CFI positions use the XPath string instead, and Offset is passed on
                        // through spineCount together with it.
                        if( view.lastPosition.lastReadPosiStringXPath == null || view.lastPosition.lastReadPosiStringXPath.equalsIgnoreCase("") ){
                            view.mainWebView.ResetData( view.lastPosition.SpineIdx, view.fontDensity );
                            view.mainWebView.mScriptHelper.currentCfi = "";
                            view.mainWebView.mScriptHelper.progressPercent = 0;
                            view.mainWebView.mScriptHelper.loadSequence = BDBEPUB_LOAD_SEQ.BDBEPUB_LOAD_SEQ_PERCENT;
                            view.loadSpineAsync( view.mainWebView, view.lastPosition.SpineIdx, false );
                        }
                        else{
                            view.mainWebView.ResetData( view.lastPosition.SpineIdx, view.fontDensity );
                            view.mainWebView.mScriptHelper.currentCfi = view.lastPosition.lastReadPosiStringXPath;
                            view.mainWebView.mScriptHelper.spineCount = view.lastPosition.Offset;
                            view.mainWebView.mScriptHelper.loadSequence = BDBEPUB_LOAD_SEQ.BDBEPUB_LOAD_SEQ_XPATH;
                            view.loadSpineAsync( view.mainWebView, view.lastPosition.SpineIdx, false );
                        }
                    }
                }
                else{
                    // Default start is spine item 0 at progress 0; here the reset goes through the
                    // script helper itself rather than through the web view.
                    view.mainWebView.mScriptHelper.ResetData( 0 , view.fontDensity );
                    view.mainWebView.mScriptHelper.currentCfi = "";
                    view.mainWebView.mScriptHelper.progressPercent = 0;
                    view.mainWebView.mScriptHelper.loadSequence = BDBEPUB_LOAD_SEQ.BDBEPUB_LOAD_SEQ_PERCENT;
                    view.loadSpineAsync( view.mainWebView, 0 , false );
                }
            }
        }
        else{
            if( view.mListener != null ){
                // Failure is reported only when a caller is waiting for content, and the flag is
                // cleared before the callback so the report goes out once.
                if( view.waitingForContent ){
                    view.waitingForContent = false;
                    view.mListener.OnReadyContent( false, "" );
                }
            }
        }
        super.onPostExecute(result);
    }
    
    @Override
    protected void onPreExecute() {
        
        // The prepare callback goes out on the UI thread before doInBackground begins.
        view.sendOnPrepareCallback();
        
        super.onPreExecute();
    }
}
