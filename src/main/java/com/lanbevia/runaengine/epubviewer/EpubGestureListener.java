/*
 * Turns touch gestures on the reader into page turns, link jumps, image picks, text selection and
 * menu calls on the shared BDBePubView. Tap and press points are mapped from screen coordinates
 * into the coordinates of the web view under the finger, by subtracting contentMargins and, in
 * double-page mode, shifting by half of rootWidth to choose between mainWebView and subWebView.
 * The listener reads and writes view.selectionMode: values 2 and 3 make the next gesture only
 * reset it to 0, and a long press sets it to 1 before starting a selection. A single tap is tried
 * in a fixed order: selection reset, TTS menu, highlight hit, link, pending flags, dialogs,
 * scroll-mode menu, then tap zones.
 */
package com.lanbevia.runaengine.epubviewer;

import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.lanbevia.runaengine.epub.BDBePubHitTestResult;

/**
 * Handles gestures on the EPUB view: tapping, long-press, fling, and scroll.
 * Interprets user intentions for page navigation, text selection, image selection,
 * and menu display based on touch position and gesture type.
 */
final class EpubGestureListener extends GestureDetector.SimpleOnGestureListener {
    
    /**
     * All state lives on this view; the listener keeps none of its own.
     */
    private BDBePubView view;
    
    EpubGestureListener(BDBePubView view) {
        this.view = view;
    }
    
    @Override
    public final boolean onDown(MotionEvent e) {
        // Returning true from onDown is what lets GestureDetector go on to report fling, scroll,
        // long press and single tap for the same gesture.
        return true;
    }
    
    @Override
    public boolean onFling(MotionEvent event1, MotionEvent event2,
                           float velocityX, float velocityY) {
        // Continuous scroll mode or selection handling
        if( view.selectionMode == 2 || view.mUseScrollMode ){
            // In scroll mode, or while selectionMode is 2, a fling never turns a page; it only
            // clears selectionMode and is left unconsumed.
            view.selectionMode = 0;
            return false;
        }
        
        // A fling counts only with a horizontal speed of at least 50 and at least 50 px of
        // horizontal finger travel; e.g. velocityX 800 with 30 px of travel is rejected.
        boolean bFling = true;
        // When enabled, a fling with too much vertical movement is also rejected
        if( view.gestureBrightness ){
            if( Math.abs( velocityX ) < 50 ) bFling = false;
            if( Math.abs( velocityX ) == 0 ) bFling = false;
            if( Math.abs( event1.getX() - event2.getX() ) < 50 ) bFling = false;
            // With gestureBrightness on, more than 70 px of vertical travel also rejects the
            // fling, e.g. dx 120 with dy 90.
            if( Math.abs( event1.getY() - event2.getY() ) > 70 ) bFling = false;
        } else {
            if( Math.abs( velocityX ) < 50 ) bFling = false;
            if( Math.abs( velocityX ) == 0 ) bFling = false;
            if( Math.abs( event1.getX() - event2.getX() ) < 50 ) bFling = false;
        }
        
        if( bFling ){
            // Positive velocityX (finger moving right) passes direction 1 to OnFlingMoveCheck and
            // any other value passes 2, together with the gesture's start point; nothing is sent
            // during TTS playback, without a listener, or without a main web view and script
            // helper.
            if(velocityX > 0) {
                if( view.mListener != null &&
                    view.ttsPlaying==false &&
                    view.mainWebView != null &&
                    view.mainWebView.mScriptHelper != null ){
                    view.mainWebView.mScriptHelper.OnFlingMoveCheck(event1.getX(), event1.getY(), 1);
                }
            } else {
                if( view.mListener != null &&
                    view.ttsPlaying==false &&
                    view.mainWebView != null &&
                    view.mainWebView.mScriptHelper != null ){
                    view.mainWebView.mScriptHelper.OnFlingMoveCheck(event1.getX(), event1.getY(), 2);
                }
            }
            
            // After an accepted fling, any open selection or highlight dialogs are closed.
            if( view.selectionShown || view.highlightShown ){
                view.clearDialogs(view.selectionWebView, true);
            }
        }
        
        return bFling;
    }
    
    @Override
    public final void onLongPress(MotionEvent e)
    {
        // Reset selection mode instead of handling the press
        if( view.selectionMode == 2 || view.selectionMode == 3 ){
            // A long press while selectionMode is 2 or 3 only clears the mode and does nothing
            // else.
            view.selectionMode = 0;
            return;
        }
        
        // Long press is ignored while the long-tap menu is off, pages are not yet calculated, or
        // TTS is playing.
        if( view.longTapMenuEnabled == false || view.pagesCalculated == false || view.ttsPlaying == true)return;
        
        BDBePubGetHrefInfoResult docFragment = new BDBePubGetHrefInfoResult();
        
        // First asks the web view under the finger for an image at the press point, given in
        // content coordinates, i.e. minus the margins.
        if( view.webViewHelper!=null && view.webViewHelper.pageMode == BDB_EPUB_PAGE_MODE.SINGLE_PAGE ){
            view.mainWebView.mScriptHelper.GetHrefInfo(e.getX()-view.contentMargins.left,
                                                       e.getY()-view.contentMargins.top, docFragment);
        }
        else if( view.webViewHelper!=null && view.webViewHelper.pageMode == BDB_EPUB_PAGE_MODE.DOUBLE_PAGE ){
            if( view.mainWebView != null && view.subWebView != null ){
                // In double-page mode with both web views, the right half queries subWebView
                // shifted left by half the root width; e.g. with rootWidth 1200 and a left margin
                // of 20, a press at x 900 asks subWebView about x 280. The left half queries
                // mainWebView shifted by +rootWidth/2.
                if( e.getX() > view.rootWidth / 2 ){
                    view.subWebView.mScriptHelper.GetHrefInfo(e.getX()-view.rootWidth/2-view.contentMargins.left,
                                                              e.getY()-view.contentMargins.top, docFragment);
                }
                else{
                    view.mainWebView.mScriptHelper.GetHrefInfo(e.getX()+view.rootWidth/2-view.contentMargins.left,
                                                               e.getY()-view.contentMargins.top, docFragment);
                }
            }
            else
                view.mainWebView.mScriptHelper.GetHrefInfo(e.getX()-view.contentMargins.left,
                                                           e.getY()-view.contentMargins.top, docFragment);
        }
        
        // If image tapped, show image callback
        if( docFragment.InfoObject().equalsIgnoreCase("") == false ){
            // A non-empty InfoObject means an image was hit; its path goes to OnSelectImage and no
            // text selection starts.
            String imagePath = docFragment.InfoObject();
            if( view.mListener != null && view.ttsPlaying==false ){
                view.mListener.OnSelectImage( imagePath );
            }
            return;
        }
        
        // Otherwise start text selection
        view.selectionMode = 1;
        // selectionMode 1 marks a selection in progress; existing dialogs are closed and the
        // listener is notified before the start point is set.
        view.clearDialogs(view.selectionWebView, true);
        
        if( view.mListener != null ) view.mListener.onSelection( true );
        
        if( view.webViewHelper!=null && view.webViewHelper.pageMode==BDB_EPUB_PAGE_MODE.SINGLE_PAGE ){
            if( view.mainWebView != null ){
                view.mainWebView.mScriptHelper.SetSelectionStart(e.getX(),e.getY(),true);
            }
        }
        else if( view.webViewHelper!=null && view.webViewHelper.pageMode == BDB_EPUB_PAGE_MODE.DOUBLE_PAGE ){
            if( view.mainWebView != null && view.subWebView != null ){
                if( e.getX() > view.rootWidth / 2 ){
                    if( view.subWebView != null ) view.subWebView.mScriptHelper.SetSelectionStart(e.getX()-view.rootWidth/2,e.getY(),true);
                }
                else{
                    if( view.mainWebView != null ) {
                        // On the left half, x is shifted by half the root width unless the main
                        // view reports exactly one page.
                        view.mainWebView.mScriptHelper.SetSelectionStart(e.getX() +
                                                                         ( view.mainWebView.mScriptHelper.totalPages != 1 ? (view.rootWidth/2) : 0 ) ,e.getY(), true);
                    }
                }
            }
            else{
                if( view.mainWebView != null ){
                    view.mainWebView.mScriptHelper.SetSelectionStart(e.getX(),e.getY(),true);
                }
            }
        }
    }
    
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2,
                            float distanceX, float distanceY) {
        // Reports scroll events as consumed in paged mode and as not consumed in scroll mode.
        return !view.mUseScrollMode;
    }
    
    @Override
    public final void onShowPress(MotionEvent e) {
    }
    
    @Override
    public final boolean onSingleTapUp(MotionEvent e) {
        // If selection mode active, turn off
        if( view.selectionMode == 2 ){
            // A tap while selectionMode is 2 only resets the mode and is left unconsumed.
            view.selectionMode = 0;
            return false;
        }
        
        // During TTS playback, every tap just asks for the menu.
        if( view.ttsPlaying ){
            // In text-to-speech playback, tap shows menu
            if( view.mListener != null ) view.mListener.OnShowMenu();
            return true;
        }
        
        BDBePubHitTestResult docFragment = new BDBePubHitTestResult();
        
        if( view.webViewHelper!=null && view.webViewHelper.pageMode == BDB_EPUB_PAGE_MODE.SINGLE_PAGE ){
            if( !view.selectionShown && !view.highlightShown ){
                // With no dialog open, a highlight under the tap wins and ends handling; the
                // highlight lookup uses document coordinates (scroll offset plus tap, minus
                // margins), while the hit test that follows uses tap coordinates minus margins.
                if( view.getHighlightResult(view.mainWebView.getScrollX()+e.getX()-view.contentMargins.left,
                                            view.mainWebView.getScrollY()+e.getY()-view.contentMargins.top,
                                            view.mainWebView, (view.mainWebView.mScriptHelper.spineIndex),
                                            view.mainWebView.mScriptHelper.currentPage) )return true;
                view.mainWebView.mScriptHelper.GetHitTest(e.getX()-view.contentMargins.left, e.getY()-view.contentMargins.top, docFragment);
            }
            else{
                // With a dialog open, the tap is only checked against the selection and share
                // dialogs, and no hit test is run.
                boolean bDismiss = BDBePubView.isPointInView( view, e.getX(), e.getY(), view.selectionDialog );
                if( bDismiss == false )BDBePubView.isPointInView( view, e.getX(), e.getY(), view.shareDialog );
            }
        }
        else if( view.webViewHelper!=null && view.webViewHelper.pageMode == BDB_EPUB_PAGE_MODE.DOUBLE_PAGE ){
            if( view.mainWebView != null && view.subWebView != null ){
                if( !view.selectionShown && !view.highlightShown ){
                    if( e.getX() > view.rootWidth / 2 ){
                        if( view.getHighlightResult(e.getX()-view.rootWidth / 2-view.contentMargins.left,
                                                    e.getY()-view.contentMargins.top,
                                                    view.subWebView, (view.subWebView.mScriptHelper.spineIndex),
                                                    view.subWebView.mScriptHelper.currentPage) )return true;
                        view.subWebView.mScriptHelper.GetHitTest(e.getX()-view.rootWidth / 2-view.contentMargins.left, e.getY()-view.contentMargins.top, docFragment);
                    }
                    else{
                        // For the left page the highlight offset is the scroll position plus half
                        // the content width, but only when the main view has more than one page;
                        // with a single page the offset is 0.
                        int offset = view.mainWebView.mScriptHelper.totalPages > 1 ? view.mainWebView.getScrollX() + view.contentWidth / 2 : 0;
                        if( view.getHighlightResult(e.getX()+offset-view.contentMargins.left,
                                                    e.getY()-view.contentMargins.top,
                                                    view.mainWebView, (view.mainWebView.mScriptHelper.spineIndex),
                                                    view.mainWebView.mScriptHelper.currentPage) )return true;
                        view.mainWebView.mScriptHelper.GetHitTest(e.getX()+view.rootWidth / 2-view.contentMargins.left, e.getY()-view.contentMargins.top, docFragment);
                    }
                }
                else{
                    boolean bDismiss = BDBePubView.isPointInView( view, e.getX(), e.getY(), view.selectionDialog );
                    if( bDismiss == false )BDBePubView.isPointInView( view, e.getX(), e.getY(), view.shareDialog );
                }
            }
            else{
                // With only mainWebView in double-page mode, a tap on the right half is tested
                // against currentPage+1, e.g. page 4 becomes 5, and a tap on the left half against
                // currentPage itself.
                int iPage = 0;
                if( e.getX() > view.rootWidth / 2 ){
                    iPage = view.mainWebView.mScriptHelper.currentPage+1;
                }
                else{
                    iPage = view.mainWebView.mScriptHelper.currentPage;
                }
                
                if( !view.selectionShown && !view.highlightShown ){
                    if( view.getHighlightResult(e.getX()+view.mainWebView.getScrollX()-view.contentMargins.left,
                                                e.getY()-view.contentMargins.top,
                                                view.mainWebView, (view.mainWebView.mScriptHelper.spineIndex),
                                                iPage) )return true;
                    view.mainWebView.mScriptHelper.GetHitTest(e.getX()-view.contentMargins.left, e.getY()-view.contentMargins.top, docFragment);
                }
                else{
                    boolean bDismiss = BDBePubView.isPointInView( view, e.getX(), e.getY(), view.selectionDialog );
                    if( bDismiss == false )BDBePubView.isPointInView( view, e.getX(), e.getY(), view.shareDialog );
                }
            }
        }
        
        // If tap triggered internal link
        if( docFragment.hasInteractiveObject() ){
            // Only links whose href is a fragment in the same document, such as "#note3" (empty
            // text before '#'), are followed, via moveAnchor on the web view under the tap. Any
            // other interactive hit, including "ch2.html#n", returns false with no further
            // handling.
            if( docFragment.getNodeName().equalsIgnoreCase("A") ){
                String url = docFragment.getSrc();
                if( TextUtils.isEmpty(url) == false && url.indexOf("#") >= 0 ){
                    String[] ids = url.split("#");
                    if( ids.length > 0 && TextUtils.isEmpty(ids[0]) ){
                        if( view.webViewHelper!=null && view.webViewHelper.pageMode == BDB_EPUB_PAGE_MODE.SINGLE_PAGE ){
                            view.mainWebView.moveAnchor(url);
                        }
                        else if( view.webViewHelper!=null && view.webViewHelper.pageMode == BDB_EPUB_PAGE_MODE.DOUBLE_PAGE ){
                            if( view.mainWebView != null && view.subWebView != null ){
                                if( e.getX() > view.rootWidth / 2 ){
                                    view.subWebView.moveAnchor(url);
                                }
                                else{
                                    view.mainWebView.moveAnchor(url);
                                }
                            }
                            else
                                view.mainWebView.moveAnchor(url);
                        }
                        return true;
                    }
                }
            }
            return false;
        }
        
        // Each of these flags swallows this one tap and is cleared here.
        if( view.imageSelected ){
            view.imageSelected = false;
            return false;
        }
        
        if( view.pendingDialogClose ){
            view.pendingDialogClose = false;
            return false;
        }
        
        // A tap inside the selection or share dialog is left to that dialog; a tap anywhere else
        // closes the dialogs and removes the selection handles.
        if(view.selectionShown || view.highlightShown){
            boolean bDismiss = BDBePubView.isPointInView( view, e.getX(), e.getY(), view.selectionDialog );
            if( bDismiss == false )bDismiss = BDBePubView.isPointInView( view, e.getX(), e.getY(), view.shareDialog );
            if( bDismiss ){
                return false;
            }
            
            view.clearDialogs(view.selectionWebView, true);
            view.deleteSelectionHandle();
            
            return false;
        }
        
        // Scroll mode has no tap zones, so any remaining tap opens the menu.
        if( view.mUseScrollMode ){
            if( view.mListener != null ) view.mListener.OnShowMenu();
            return true;
        }
        
        // The web views' layer type is set to none before any tap-zone action runs.
        view.setBDBWebviewLayerType(View.LAYER_TYPE_NONE);
        if( view.touchPortrait ){
            // Portrait zones split rootWidth 30/40/30: the left part turns back, the right part
            // turns forward, the middle opens the menu. E.g. rootWidth 1000: x below 300 is
            // previous, above 700 is next, between 300 and 700 is the menu. With sideKeyMode above
            // 0, a 30 px strip at each outer edge turns no page.
            int leftSize = (int) (view.rootWidth * 0.3);
            int centerSize = (int) (view.rootWidth * 0.4);
            int rightSize = view.rootWidth - leftSize;
            
            int TouchmidSize = (int) (view.rootWidth * 0.3);
            int TouchcenterSize = (int) (view.rootWidth * 0.3 + centerSize);
            
            if(e.getX() < leftSize && e.getX()>0){
                if( view.mUseScrollMode == false && view.mListener != null && view.ttsPlaying==false ) {
                    if( view.sideKeyMode > 0 ){
                        if( e.getX() > 30 )view.mListener.OnPreviousPage( false );
                    }
                    else
                        view.mListener.OnPreviousPage( false );
                }
                return true;
            } else if(e.getX() > rightSize && e.getX()<view.rootWidth){
                if( view.mUseScrollMode == false && view.mListener != null && view.ttsPlaying==false ) {
                    if( view.sideKeyMode > 0 ){
                        if( e.getX() < (view.rootWidth-30) )view.mListener.OnNextPage( false );
                    }
                    else
                        view.mListener.OnNextPage( false );
                }
                return true;
            } else if(e.getX() > TouchmidSize && e.getX()<TouchcenterSize){
                if( view.mListener != null ) {
                    view.mListener.OnShowMenu();
                }
                return true;
            }
            // Taps exactly on a zone boundary or at an edge end up here and are consumed without
            // action.
            return true;
        }
        else {
            // Otherwise the same 30/40/30 split runs along rootHeight: the top part is previous,
            // the bottom part is next, the middle band is the menu.
            int leftSize = (int) (view.rootHeight * 0.3);
            int centerSize = (int) (view.rootHeight * 0.4);
            int rightSize = view.rootHeight - leftSize;
            
            int TouchmidSize = (int) (view.rootHeight * 0.3);
            int TouchcenterSize = (int) (view.rootHeight * 0.3 + centerSize);
            
            if(e.getY() < leftSize && e.getY()>0){
                if( view.mUseScrollMode == false && view.mListener != null && view.ttsPlaying==false ) {
                    view.mListener.OnPreviousPage( false );
                }
                return true;
            } else if(e.getY() > rightSize && e.getY()<view.rootHeight){
                if( view.mUseScrollMode == false && view.mListener != null && view.ttsPlaying==false ) {
                    view.mListener.OnNextPage( false );
                }
                return true;
            } else if(e.getY() > TouchmidSize && e.getY()<TouchcenterSize){
                if( view.mListener != null ) {
                    // With sideKeyMode above 0, the middle band opens the menu only when x is more
                    // than 30 px from both side edges and not exactly on the centre line.
                    if( view.sideKeyMode > 0 ){
                        boolean middleFlag = e.getX() < (view.rootWidth/2) && e.getX() > 30;
                        if( middleFlag == false ){
                            middleFlag = e.getX() > (view.rootWidth/2) && e.getX() < (view.rootWidth-30);
                            if( middleFlag == false )return true;
                        }
                    }
                    view.mListener.OnShowMenu();
                }
                return true;
            }
            return true;
        }
    }
}
