/*
 * Turns touches on the selection handles of a BDBePubView into selection calls on the web views'
 * script helpers. Each event first records which handle was touched and its position in the view's
 * touchMode, touchX and touchY; down restarts the selection at that handle, move drags it, and up
 * or pointer-up ends it. The target web view and x offset depend on single or double page mode and
 * on whether a sub web view exists. selectionMode is set to 2 while dragging and back to 0 on
 * release, and every event is consumed.
 */
package com.lanbevia.runaengine.epubviewer;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;

final class SelectionTouchListener implements View.OnTouchListener
{
    private BDBePubView view;

    // instance constructor
    SelectionTouchListener(BDBePubView view)
    {
        super();
        this.view = view;
    }

    /**
     * 셀렉션 핸들 터치 리스너
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public final boolean onTouch(View v, MotionEvent event)
    {
        // Any view other than the left handle is treated as the end handle. touchMode holds
        // 0 for the start handle and 1 for the end handle.
        if (v.getId() == view.highlightLeftIconId)
        {
            // 핸들러가 시작지점
            view.touchMode = 0;
            // event.getX and getY are relative to the touched view, so adding them to the handle's
            // position gives coordinates in the handle's parent when that view is the handle.
            view.touchX = view.mStartHandle.getX();
            view.touchY = view.mStartHandle.getY();
        }
        else
        {
            // 핸들러가 끝 지점
            view.touchMode = 1;
            view.touchX = view.mEndHandle.getX();
            view.touchY = view.mEndHandle.getY();
        }

        // 현재 상태가 다운인지 확인
        if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN)
        {
            // A repeated down while already in mode 2 neither restarts the selection nor calls
            // onSelection again.
            if (view.selectionMode != 2)
            {
                view.selectionMode = 2;

                /**
                 * 선택 시작 통보
                 */
                if (view.mListener != null)
                    view.mListener.onSelection(true);

                // Restart calls shift x by the finger's offset inside the handle but keep y at the
                // handle's top, while move calls below add the y offset as well.
                if ((view.webViewHelper != null) && (view.webViewHelper.pageMode == BDB_EPUB_PAGE_MODE.SINGLE_PAGE))
                {
                    if (view.mainWebView != null)
                    {
                        if (view.touchMode == 0)
                            view.mainWebView.mScriptHelper.setSelectionRestartFront(view.touchX + event.getX(), view.touchY, false);
                        else
                            view.mainWebView.mScriptHelper.setSelectionRestartBack(view.touchX + event.getX(), view.touchY, false);
                    }

                }
                else if ((view.webViewHelper != null) && (view.webViewHelper.pageMode == BDB_EPUB_PAGE_MODE.DOUBLE_PAGE))
                {
                    if ((view.mainWebView != null) && (view.subWebView != null))
                    {
                        // A handle right of center goes to the sub web view with half the root
                        // width subtracted: rootWidth 1080, handle x 800 and finger offset 10 give
                        // 270.
                        if (view.touchX > (view.rootWidth / 2))
                        {
                            if (view.subWebView != null)
                            {
                                if (view.touchMode == 0)
                                    view.subWebView.mScriptHelper.setSelectionRestartFront((view.touchX + event.getX()) - (view.rootWidth / 2), view.touchY, false);
                                else
                                    view.subWebView.mScriptHelper.setSelectionRestartBack((view.touchX + event.getX()) - (view.rootWidth / 2), view.touchY, false);
                            }

                        }
                        else
                        {
                            if (view.mainWebView != null)
                            {
                                // Left-half start positions on the main view are shifted right by
                                // half the width, so with rootWidth 1080 an x of 200 becomes 740.
                                if (view.touchMode == 0)
                                    view.mainWebView.mScriptHelper.setSelectionRestartFront((view.touchX + event.getX()) + (view.rootWidth / 2), view.touchY, false);
                                else
                                {
                                    // For the end handle the shift is dropped when the main view
                                    // has exactly one page: with totalPages 1 an x of 200 stays
                                    // 200, otherwise it becomes 740.
                                    boolean isLeftPage;
                                    if (view.mainWebView.mScriptHelper.totalPages == 1)
                                        isLeftPage = false;
                                    else
                                        isLeftPage = true;

                                    view.mainWebView.mScriptHelper.setSelectionRestartBack((view.touchX + event.getX()) + (isLeftPage ? (view.rootWidth / 2) : 0), view.touchY, false);
                                }
                            }
                        }

                    }
                    else if (view.mainWebView != null)
                    {
                        // A lone main web view in double page mode takes unshifted coordinates, as
                        // in single page mode.
                        if (view.touchMode == 0)
                            view.mainWebView.mScriptHelper.setSelectionRestartFront(view.touchX + event.getX(), view.touchY, false);
                        else
                            view.mainWebView.mScriptHelper.setSelectionRestartBack(view.touchX + event.getX(), view.touchY, false);
                    }
                }
            }
        }
        else if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_MOVE)
        {
            // Move sets mode 2 even if no down was handled first.
            view.selectionMode = 2;
            if ((view.webViewHelper != null) && (view.webViewHelper.pageMode == BDB_EPUB_PAGE_MODE.SINGLE_PAGE))
            {
                // In single page mode both handles pass the checkSelectionMore check on the
                // absolute y. In double page mode only the end handle is checked, and it is
                // checked on the absolute y as well.
                if ((view.mainWebView != null) && view.checkSelectionMore(view.touchY + event.getY()))
                {
                    if (view.touchMode == 0)
                        view.mainWebView.mScriptHelper.setSelectionMoveFront(view.touchX + event.getX(), view.touchY + event.getY(), false);
                    else
                        view.mainWebView.mScriptHelper.SetSelectionMove(view.touchX + event.getX(), view.touchY + event.getY(), false, true);
                }

            }
            else if ((view.webViewHelper != null) && (view.webViewHelper.pageMode == BDB_EPUB_PAGE_MODE.DOUBLE_PAGE))
            {
                if ((view.mainWebView != null) && (view.subWebView != null))
                {
                    if (view.touchX > (view.rootWidth / 2))
                    {
                        if (view.subWebView != null)
                        {
                            if (view.touchMode == 0)
                                view.subWebView.mScriptHelper.setSelectionMoveFront((view.touchX + event.getX()) - (view.rootWidth / 2), view.touchY + event.getY(), false);
                            else
                            {
                                if (view.checkSelectionMore(view.touchY + event.getY()))
                                    view.subWebView.mScriptHelper.SetSelectionMove((view.touchX + event.getX()) - (view.rootWidth / 2), view.touchY + event.getY(), false, true);
                            }
                        }
                    }
                    else
                    {
                        if (view.mainWebView != null)
                        {
                            if (view.touchMode == 0)
                                view.mainWebView.mScriptHelper.setSelectionMoveFront((view.touchX + event.getX()) + (view.rootWidth / 2), view.touchY + event.getY(), false);
                            else
                            {
                                if (view.checkSelectionMore(view.touchY + event.getY()))
                                {
                                    boolean isLeftPage;
                                    if (view.mainWebView.mScriptHelper.totalPages == 1)
                                        isLeftPage = false;
                                    else
                                        isLeftPage = true;

                                    // Same shift rule as on restart: half the width is added only
                                    // when the main view has more than one page.
                                    view.mainWebView.mScriptHelper.SetSelectionMove((view.touchX + event.getX()) + (isLeftPage ? (view.rootWidth / 2) : 0), view.touchY + event.getY(), false, true);
                                }

                            }
                        }
                    }
                }
                else if (view.mainWebView != null)
                {
                    if (view.touchMode == 0)
                        view.mainWebView.mScriptHelper.setSelectionMoveFront(view.touchX + event.getX(), view.touchY + event.getY(), false);
                    else
                    {
                        if (view.checkSelectionMore(view.touchY + event.getY()))
                            view.mainWebView.mScriptHelper.SetSelectionMove(view.touchX + event.getX(), view.touchY + event.getY(), false, true);
                    }
                }

            }

        }
        else if (((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_UP) || ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP))
        {
            // On release the end call gets the handle's position without any finger offset, since
            // touchX and touchY were just read from the handle itself.
            if ((view.webViewHelper != null) && (view.webViewHelper.pageMode == BDB_EPUB_PAGE_MODE.SINGLE_PAGE))
            {
                if (view.mainWebView != null)
                    view.mainWebView.mScriptHelper.SetSelectionEnd(view.touchX, view.touchY, false, false, true);
            }
            else if ((view.webViewHelper != null) && (view.webViewHelper.pageMode == BDB_EPUB_PAGE_MODE.DOUBLE_PAGE))
            {
                if ((view.mainWebView != null) && (view.subWebView != null))
                {
                    // Right of center ends on the sub web view, with half the root width taken off
                    // x.
                    if (view.touchX > (view.rootWidth / 2))
                    {
                        if (view.subWebView != null)
                            view.subWebView.mScriptHelper.SetSelectionEnd(view.touchX - (view.rootWidth / 2), view.touchY, false, false, true);
                    }
                    else
                    {
                        if (view.mainWebView != null)
                        {
                            boolean isLeftPage;
                            if (view.mainWebView.mScriptHelper.totalPages == 1)
                                isLeftPage = false;
                            else
                                isLeftPage = true;

                            // The fourth argument is true exactly when x was shifted, that is when
                            // the main view has more than one page.
                            view.mainWebView.mScriptHelper.SetSelectionEnd(view.touchX + (isLeftPage ? (view.rootWidth / 2) : 0), view.touchY, false, view.mainWebView.mScriptHelper.totalPages != 1, true);
                        }
                    }
                }
                else if (view.mainWebView != null)
                    view.mainWebView.mScriptHelper.SetSelectionEnd(view.touchX, view.touchY, false, true, true);
            }

            // The reset runs on every release, whatever the page mode and whether any web view was
            // found, so the next down restarts the selection.
            view.selectionMode = 0;
        }

        // Returning true on down is what keeps the handle receiving the move and up events of its
        // gesture.
        return true;
    }
}
