/*
 * No-op adapter for every engine listener and delegator interface, so a subclass overrides only
 * what it needs. Event methods have empty bodies. getReaderSettings and getAnnotationList return
 * null, and onShowCustomView returns false. One instance can therefore be registered wherever any
 * of these interfaces is expected.
 */
package com.rensalor.android.ebook;

import android.view.View;

import java.util.List;

public class EBookEngineClient implements
    PageNavigationEventListener, EBookLoadingEventListener, AnnotationEventListener,
    TextSearchEventListener, PageTouchEventListener, SentenceIterateListener,
    ReaderSettingsDelegator, AnnotationDelegator, CustomViewDelegator
{
    @Override
    public void onPageReady(EBookFragmentIdentifier[] frgIds) {}
    @Override
    public void onLeavePage(EBookFragmentIdentifier[] frgIds) {}
    @Override
    public void onFirstPageHit() {}
    @Override
    public void onLastPageHit() {}

    @Override
    public void onPageLoadingStarted() {}
    /**
     * EBookLoadingEventListener names this boolean isCancelled; the parameter name used here does
     * not change what the caller passes in that position.
     */
    @Override
    public void onPageLoadingFinished(boolean success) {}

    @Override
    public void onPaginationStarted() {}
    @Override
    public void onPaginationProgressUpdated(int maxProgress, int currentProgress) {}
    /**
     * As with page loading, the boolean arrives in the position the interface calls isCancelled.
     */
    @Override
    public void onPaginationFinished(boolean success) {}

    @Override
    public void onSelectionUpdated(SelectionInfo selInfo) {}
    @Override
    public void onSelectionClear() {}
    @Override
    public void onAnnotationSelected(AnnotationItem annoItem, SelectionInfo selInfo) {}
    @Override
    public void onAnnotationListUpdated(EBookFragmentIdentifier frgId, List<AnnotationItem> annoList) {}

    @Override
    public void onSingleTap(int posX, int posY) {}

    @Override
    public void onSentenceReady(String sentence, int pageNo) {}
    @Override
    public void onSentenceIterateFinished() {}

    @Override
    public void onTextFound(String keyword, FindTextMatchItem[] foundItems) {}
    @Override
    public void onFindTextFinished(String keyword, boolean isCancelled) {}

    /**
     * An override that does not replace this method hands callers null rather than a settings
     * object.
     */
    @Override
    public ReaderSettings getReaderSettings() { return null; }

    // AnnotationDelegator
    @Override
    public List<AnnotationItem> getAnnotationList(EBookFragmentIdentifier frgId) { return null; }

    // CustomViewDelegator
    public boolean onShowCustomView(View customView) {return false;}
    /**
     * An empty body, so hiding does nothing unless a subclass overrides it.
     */
    public void onHideCustomView(View customView) {}
}
