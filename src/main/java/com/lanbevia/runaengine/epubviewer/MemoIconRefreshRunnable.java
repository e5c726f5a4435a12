/*
 * Rebuilds the memo marker icons laid over the reader's content: it removes every icon the
 * BDBePubView tracks in memoIconViews, then walks the web view helper's annotation map and adds
 * one small image per memo annotation whose first page is on screen. Placement depends on whether
 * pages are calculated and on double or other page mode, and the non-double cases are handed to
 * BDBePubView.addMemoIcon. The icon list and contentLayout are shared with the view and must stay
 * in step, because removal works only through the list.
 */
package com.lanbevia.runaengine.epubviewer;

import android.view.Gravity;

import com.lanbevia.runaengine.common.BDBUtil;

/**
 * This implements java.lang.Runnable.
 *
 */
final class MemoIconRefreshRunnable implements Runnable
{
    /**
     * The owning view; run reads its web views, margins and sizes, and changes its icon list and
     * content layout.
     */
    private BDBePubView view;

    // instance constructor.
    // ==============================================================================================
    MemoIconRefreshRunnable(BDBePubView view)
    {
        super();
        this.view = view;
    }

    // java.lang.Runnable method.
    // ==============================================================================================
    @Override
    public final void run()
    {
        // Old icons are removed from the layout before the list is cleared; clearing first would
        // leave them on screen with no reference left to remove them.
        for (int index = 0; index < view.memoIconViews.size(); ++index)
            view.contentLayout.removeView((android.view.View) view.memoIconViews.get(index));

        view.memoIconViews.clear();
        // The icon side is 10 dp rounded to pixels plus 3 px; at density 2.0 this is (int) 20.5 =
        // 20, then 23.
        int legnth = (int) ((10.0F * view.displayMetrics.density) + 0.5);
        legnth += 3;

        // A zero id skips all icon creation below, so the refresh then ends with no icons at all.
        int drawableResourceId = BDBUtil.getDrawableResourceId(view.activity, "img_viewer_memo_basic");

        // The map is locked while it is walked, so other code that synchronizes on the same map
        // cannot change it mid-iteration.
        if ((drawableResourceId != 0) && (view.webViewHelper != null) && (view.webViewHelper.spineHrefs != null))
            synchronized (view.webViewHelper.spineHrefs)
            {
                for (Object annotationKey : view.webViewHelper.spineHrefs.keySet())
                {
                    BDBePubAnnotationItem annotationItem = view.webViewHelper.spineHrefs.get(annotationKey);

                    if ((annotationItem == null) || (annotationItem.type != BDBEPUB_ANNOTATION_TYPE.MEMO))
                        continue;

                    // SpineId is a string here; a non-numeric value makes parseInt throw
                    // NumberFormatException out of run.
                    int spineIndex = Integer.parseInt(annotationItem.SpineId);

                    // Only the first extraPositions entry is compared with the current pages
                    // below, so an annotation without one cannot be placed and is skipped.
                    if (annotationItem.extraPositions.size() == 0)
                        continue;

                    // With pages calculated, main and sub web views can show different spines side
                    // by side; before that, the double-page branch below consults only the main
                    // web view.
                    if (view.pagesCalculated)
                    {
                        if (view.webViewHelper.pageMode == BDB_EPUB_PAGE_MODE.DOUBLE_PAGE)
                        {
                            if ((view.mainWebView != null) && (view.subWebView != null))
                            {
                                // A memo whose spine is on neither visible page is skipped.
                                if ((spineIndex != view.mainWebView.mScriptHelper.spineIndex) && (spineIndex != view.subWebView.mScriptHelper.spineIndex))
                                    continue;
                                // On the sub view's spine, a memo off the sub's current page is
                                // still kept if it sits on the main view's current page, since
                                // both views may hold the same spine.
                                if ((spineIndex == view.subWebView.mScriptHelper.spineIndex) && (((Integer) annotationItem.extraPositions.get(0)).intValue() != view.subWebView.mScriptHelper.currentPage)
                                        && !((spineIndex == view.mainWebView.mScriptHelper.spineIndex) && (((Integer) annotationItem.extraPositions.get(0)).intValue() == view.mainWebView.mScriptHelper.currentPage)))
                                    continue;
                                // The mirror of the previous test: off the main's current page is
                                // kept only if it is on the sub's current page.
                                if ((spineIndex == view.mainWebView.mScriptHelper.spineIndex) && (((Integer) annotationItem.extraPositions.get(0)).intValue() != view.mainWebView.mScriptHelper.currentPage)
                                        && !((spineIndex == view.subWebView.mScriptHelper.spineIndex) && (((Integer) annotationItem.extraPositions.get(0)).intValue() == view.subWebView.mScriptHelper.currentPage)))
                                    continue;

                                // The tag carries the annotation id, letting code that reads the
                                // icon's tag find its annotation.
                                android.widget.ImageView imageView = new android.widget.ImageView(view.activity);
                                imageView.setImageResource(drawableResourceId);
                                imageView.setTag(annotationItem.AnnotationId);

                                android.widget.FrameLayout.LayoutParams imageViewLayoutParams = new android.widget.FrameLayout.LayoutParams(legnth, legnth);
                                imageViewLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;

                                // After the skips above one of these two tests always holds; sub
                                // is tested first, so a memo matching both goes to the right edge,
                                // e.g. rootWidth 1080 and side 23 give a left margin of 1056,
                                // while main-page memos sit 1 px from the left.
                                if ((spineIndex == view.subWebView.mScriptHelper.spineIndex) && (((Integer) annotationItem.extraPositions.get(0)).intValue() == view.subWebView.mScriptHelper.currentPage))
                                {
                                    imageViewLayoutParams.setMargins(view.rootWidth - legnth - 1, ((Integer) annotationItem.Top.get(0)).intValue() + view.contentMargins.top, 0, 0);
                                }
                                else if ((spineIndex == view.mainWebView.mScriptHelper.spineIndex) && (((Integer) annotationItem.extraPositions.get(0)).intValue() == view.mainWebView.mScriptHelper.currentPage))
                                    imageViewLayoutParams.setMargins(1, ((Integer) annotationItem.Top.get(0)).intValue() + view.contentMargins.top, 0, 0);
                                // Adding to the list as well as the layout lets the next refresh
                                // remove this icon.
                                view.memoIconViews.add(imageView);
                                view.contentLayout.addView(imageView, imageViewLayoutParams);
                            }
                            else if ((view.mainWebView != null) && (view.subWebView == null) && (
                                    (spineIndex == view.mainWebView.mScriptHelper.spineIndex) &&
                                            ((((Integer) annotationItem.extraPositions.get(0)).intValue() == view.mainWebView.mScriptHelper.currentPage) || (((Integer) annotationItem.extraPositions.get(0)).intValue() == view.mainWebView.mScriptHelper.currentPage + 1))))
                            {
                                // With only the main view in double mode it shows two pages,
                                // current and current + 1, so a memo on either page gets an icon.
                                android.widget.ImageView imageView = new android.widget.ImageView(view.activity);
                                imageView.setImageResource(drawableResourceId);
                                imageView.setTag(annotationItem.AnnotationId);

                                android.widget.FrameLayout.LayoutParams imageViewLayoutParams = new android.widget.FrameLayout.LayoutParams(legnth, legnth);
                                imageViewLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
                                int pageNumber = view.webViewHelper.getPageOffset(spineIndex);

                                // The parity of the first position plus the spine's page offset
                                // picks the side: offset 4 and position 5 give 9, odd, so the
                                // right edge; position 6 gives 10, even, so the left edge.
                                if ((((Integer) annotationItem.extraPositions.get(0)).intValue() + pageNumber) % 2 != 0)
                                    imageViewLayoutParams.setMargins(view.rootWidth - legnth - 1, ((Integer) annotationItem.Top.get(0)).intValue() + view.contentMargins.top, 0, 0);
                                else
                                    imageViewLayoutParams.setMargins(1, ((Integer) annotationItem.Top.get(0)).intValue() + view.contentMargins.top, 0, 0);

                                view.memoIconViews.add(imageView);
                                view.contentLayout.addView(imageView, imageViewLayoutParams);
                            }
                        }
                        else
                        {
                            // Modes other than double page are placed by the shared helper with
                            // the same drawable and size.
                            BDBePubView.addMemoIcon(view, spineIndex, annotationItem, drawableResourceId, legnth);
                        }
                    }
                    else if (view.webViewHelper.pageMode == BDB_EPUB_PAGE_MODE.DOUBLE_PAGE)
                    {
                        // Before pages are calculated a memo is kept only when its first position
                        // is the main view's current page or the next one.
                        if ((((Integer) annotationItem.extraPositions.get(0)).intValue() != view.mainWebView.mScriptHelper.currentPage) && (((Integer) annotationItem.extraPositions.get(0)).intValue() != view.mainWebView.mScriptHelper.currentPage + 1))
                            continue;
                        if (spineIndex != view.mainWebView.mScriptHelper.spineIndex)
                            continue;
                        android.widget.ImageView imageView = new android.widget.ImageView(view.activity);
                        imageView.setImageResource(drawableResourceId);
                        imageView.setTag(annotationItem.AnnotationId);

                        android.widget.FrameLayout.LayoutParams imageViewLayoutParams = new android.widget.FrameLayout.LayoutParams(legnth, legnth);
                        imageViewLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;

                        // The first Left value plus contentMargins.top is compared with half the
                        // root width; with rootWidth 1080 a sum of 600 exceeds 540 and puts the
                        // icon at the right edge.
                        if (((Integer) annotationItem.Left.get(0)).intValue() + view.contentMargins.top > view.rootWidth / 2)
                            imageViewLayoutParams.setMargins(view.rootWidth - legnth - 1, ((Integer) annotationItem.Top.get(0)).intValue() + view.contentMargins.top, 0, 0);
                        else
                            imageViewLayoutParams.setMargins(1, ((Integer) annotationItem.Top.get(0)).intValue() + view.contentMargins.top, 0, 0);

                        view.memoIconViews.add(imageView);
                        view.contentLayout.addView(imageView, imageViewLayoutParams);
                    }
                    else
                    {
                        // Same helper as the calculated case, used for every mode but double page.
                        BDBePubView.addMemoIcon(view, spineIndex, annotationItem, drawableResourceId, legnth);
                    }
                }
            }
    }


}
