/*
 * Keeps the bitmaps a PDF page view draws: whole-page "basic" renders cached per page number, and
 * zoomed "tile" renders covering the visible part of the current page and of one offscreen page.
 * Callers such as getBasicAsync, getTilesAsyncForCurrentPage and requestSwapRenderPage only record
 * what is wanted and notify wakeLock. The daemon RenderDataPrepareThread then does one unit of
 * work per pass, in fixed priority: queued swap re-renders, current-page tiles, missing basics,
 * other-page tiles, and finally pre-rendering tiles into the PDF's native cache. PDF paging, open
 * and close events and zoom events free or reshuffle the caches, and currentRenderSet, guarded by
 * renderLock, tells any thread what is being rendered so it can abort it through
 * cancelGeneratingIf. serviceInitStart must run before the manager is used, and serviceDisposeEnd
 * stops the thread.
 */
package udk.android.reader.view.pdf;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import udk.android.reader.env.LibConfiguration;
import udk.android.reader.env.LibLog;
import udk.android.reader.pdf.PDF;
import udk.android.reader.pdf.PDFEvent;
import udk.android.reader.pdf.PDFListener;
import udk.android.util.AssignChecker;
import udk.android.util.DrawUtil;
import udk.android.util.LogUtil;
import udk.android.util.ThreadUtil;

public class RenderDataManagerDefault implements PDFListener, RenderDataManager, ZoomListener {
    /**
     * Three seconds, expressed in milliseconds (1000 * 3 = 3000).
     */
    public static final long THREAD_WAIT_TERM = 1000 * 3;

    /************************************* 메인 컨트롤 오브젝트들 **************************************************/
    private PDF pdf;
    /**
     * Supplies the basic zoom, the tile size, the current zoom mode and the requestRendering call
     * that redraws the view after new data arrives.
     */
    private RenderedPDF renderedPDF;
    private RenderedSurface renderedSurface;
    private RenderDataPrepareThread prepareThread;
    private ZoomService zoomService;
    private PDFView.ViewState viewState;
    /**
     * Monitor the prepare thread waits on between passes; each notify on it cuts that wait short
     * so the next pass starts at once.
     */
    private Object wakeLock; //prepare thread를 위한 lock
    /**
     * running keeps the prepare loop going; idle is true only while the thread is parked on
     * wakeLock, and onClose reads it to know no render is in flight.
     */
    private boolean running, idle;

    //onClose 시 prepareThread의 현재 loop 종료를 기다리기 위해 사용.
    private long lastLoopTime; //the last loop start time

    /************************************* basic bitmap 관리 정보 ********************************************************/
    private Map<Integer, RenderDataSet> basicSets;
    /**
     * Zero means no explicit request; getBasicAsync sets it on a cache miss and renderNextBasic
     * consumes it and resets it to zero, so it overrides the current/next/previous search only
     * once.
     */
    private int requestedBasicPage; //현재 요청된 basic page

    /************************************* tile bitmap 관리 정보 ********************************************************/
    private RenderDataSet currentRenderSet; //현재 rendering 중인 renderset.
    /**
     * Holds both the pending tile request (source set) and the tiles already rendered (tile set)
     * for the page on screen.
     */
    private RenderDataTileContext tileContext; //현재 page의 타일 관리 요청 정보
    private List<RenderDataTileContext> otherPageTileContexts; //현재 page가 아닌 다른 page의 타일 관리 요청 list 정보

    /************************************* swap render 및 prerendering 정보 ********************************************************/
    private float reservedZoom;
    /**
     * While true, createPreRenderTile and the reserved-zoom branch of findPreRenderTile produce
     * nothing, so only visible work is rendered.
     */
    private boolean prohibitPreRendering;
    /**
     * Guarded by synchronizing on the list itself; requestSwapRenderPage appends or moves a
     * request to the tail, and processPageSwapRender takes one from the head per pass.
     */
    public LinkedList<PageSwapRenderRequest> pageSwapRenderRequests; //page swap 요청을 쌓아두는 queue
    /**
     * Non-null only while processPageSwapRender works on a request; it has the form
     * "#page#zoom#clearNativeTile", which lets nowSwapRenderPage match a specific request by
     * string.
     */
    private String swapKey; //현재 처리중인 swap 요청의 키
    private Thread swapThread; //swap 요청은 100ms를 기다려 주기위해 별도 thread로 처리.
    /**
     * Pushed 100 ms ahead on every swap request, so the swap thread fires only after requests have
     * stopped arriving for about 100 ms.
     */
    private long swapDeadline; //swap 요청 deadline

    /************************************* 기타 private lock 객체들 **************************************************/
    private Object renderLock;
    private Object basicLock;


    /**
     * Only builds the empty caches and locks; no listener is registered and no thread is started
     * until serviceInitStart.
     */
    RenderDataManagerDefault(PDFView.ViewState viewState, PDF pdf, RenderedSurface renderedSurface, RenderedPDF renderedPDF, ZoomService zoomService) {
        this.viewState = viewState;
        this.pdf = pdf;
        this.renderedSurface = renderedSurface;
        this.renderedPDF = renderedPDF;
        this.zoomService = zoomService;
        this.wakeLock = new Object();
        this.basicSets = new HashMap<Integer, RenderDataSet>();
        this.tileContext = new RenderDataTileContext();

        this.otherPageTileContexts = new ArrayList<RenderDataTileContext>();

        pageSwapRenderRequests = new LinkedList<PageSwapRenderRequest>();
        this.basicLock = new Object();
        this.renderLock = new Object();
    }

    /************************************* 제어 이벤트 처리 **************************************************/
    @Override
    public void serviceInitStart() {
        // Listeners are registered before the thread starts, so paging and zoom events during the
        // first pass already reshape the caches.
        pdf.addListener(this);
        zoomService.addListener(this);

        //scheduling thread로서 여기서는 start만 하도록 하자.
        running = true;
        // Daemon, so this thread alone does not keep the process alive.
        prepareThread = new RenderDataPrepareThread();
        prepareThread.setDaemon(true);
        prepareThread.start();
    }

    @Override
    public void serviceDisposeEnd() {
        pdf.removeListener(this);

        // Nothing notifies wakeLock here, so a thread parked in its 3000 ms wait notices running
        // is false only when that wait ends; the join happens only when the configuration flag
        // asks for it.
        running = false;
        if (LibConfiguration.RENDERDATA_MAANGE_JOIN_FINALIZE) ThreadUtil.joinQuietly(prepareThread);
        prepareThread = null;
    }

    @Override
    public boolean nowSwapRenderPage() {
        // True while the 100 ms debounce thread exists or while a swap request is being processed.
        return swapThread != null || swapKey != null;
    }

    @Override
    public boolean nowSwapRenderPage(int page, float zoom, boolean clearNativeTile) {
        // Compares the string form, so the float must print the same; for example page 3, zoom
        // 1.5f, clearNativeTile true gives "#3#1.5#true".
        return createSwapKey(page, zoom, clearNativeTile).equals(swapKey);
    }

    /**
     * Builds the "#page#zoom#clearNativeTile" key compared against swapKey.
     */
    private static String createSwapKey(int page, float zoom, boolean clearNativeTile) {
        return "#" + page + "#" + zoom + "#" + clearNativeTile;
    }

    @Override
    public void onPDFReady(PDFEvent event) {

    }

    /**
     * On a page turn, keeps the basic sets of the new page and its neighbours and frees every
     * other basic. The three sets are pulled out of the map first so clearBasic cannot free them,
     * then put back under their page numbers.
     */
    @Override
    public void onStatusChanged(PDFEvent event) {
        //change는 paging이벤트에만 반응.
        if (event.pageEvented == false || pdf.isValidPage(event.page) == false) return;

        int turnedToPage = event.page;
        // Neighbours are one spread away: turned to page 5, double-page viewing gives previous 3
        // and next 7, single-page viewing gives 4 and 6.
        int prevPage = turnedToPage - (pdf.getMultiplConfigurationService().get_DOUBLE_PAGE_VIEWING() ? 2 : 1);
        int nextPage = turnedToPage + (pdf.getMultiplConfigurationService().get_DOUBLE_PAGE_VIEWING() ? 2 : 1);

        // Removing returns the set, so a null here means that page was never rendered and nothing
        // is put back for it.
        RenderDataSet newUseSet = basicSets.remove(turnedToPage);
        RenderDataSet nextSet = basicSets.remove(nextPage);
        RenderDataSet prevSet = basicSets.remove(prevPage);

        // In double-page viewing a set can also be stored under the partner page's key (see
        // putBasic); those alias keys are removed too, or clearBasic would free the kept sets
        // through them.
        if (pdf.getMultiplConfigurationService().get_DOUBLE_PAGE_VIEWING() && AssignChecker.isAssigned(basicSets)) {
            List<Integer> additionalSetKeys = new ArrayList<Integer>();
            for (Integer key : basicSets.keySet()) {
                RenderDataSet set = basicSets.get(key);
                if (set == newUseSet || set == nextSet || set == prevSet) additionalSetKeys.add(key);
            }
            for (Integer key : additionalSetKeys) {
                basicSets.remove(key);
            }
        }

        // Frees and empties everything left in the map and aborts a basic render still in
        // progress.
        clearBasic();

        // Zoomed past the basic zoom with in-zoom caching disabled, the kept sets are freed as
        // well rather than put back, so the map stays empty until the thread renders again.
        if (LibConfiguration.DONT_MEMORY_CACHE_BAGIC_IN_ZOOM
                && renderedPDF.isInnerOfBasicZoom() == false) {
            if (newUseSet != null) newUseSet.clearParts();
            if (nextSet != null && pdf.hasNextPage()) nextSet.clearParts();
            if (prevSet != null && pdf.hasPrevPage()) prevSet.clearParts();
        } else {
            // putBasic also re-adds the partner-page alias in double-page viewing.
            if (newUseSet != null) putBasic(turnedToPage, newUseSet);
            if (nextSet != null && pdf.hasNextPage()) putBasic(nextPage, nextSet);
            if (prevSet != null && pdf.hasPrevPage()) putBasic(prevPage, prevSet);
        }


        //render이 필요한 작업이므로 prepare 스레드에 신호를 보낸다.
        synchronized (wakeLock) {
            // Wakes the prepare thread so it renders the basics now missing around the new page.
            try {
                wakeLock.notify();
            } catch (Exception e) {
                LogUtil.e(e);
            }
        }
    }

    @Override
    public void onStatusChanging(PDFEvent event) {
    }

    @Override
    public void onMemoryLack(PDFEvent event) {
    }

    @Override
    public void onOpen(PDFEvent event) {
        // Basics and queued swap requests from the previously open document are dropped so none
        // are drawn or re-rendered for the new one.
        clearBasic();

        synchronized (pageSwapRenderRequests) {
            pageSwapRenderRequests.clear();
        }
    }

    @Override
    public void onBeforeZoomEnd(ZoomEvent event) {
    }

    @Override
    public void onZoomActivated(ZoomEvent event) {
        // Zooming past the basic zoom with in-zoom caching disabled frees every basic but the
        // current page's.
        if (LibConfiguration.DONT_MEMORY_CACHE_BAGIC_IN_ZOOM
                && renderedPDF.isInnerOfBasicZoom() == false) {
            clearBasicCacheExceptCurrent();
        }

        // While a zoom gesture is active beyond the basic zoom, pending tile requests are dropped
        // (rendered tiles stay drawable) and a running render is aborted, since its zoom no longer
        // matches.
        if (zoomService.isActivated() && renderedPDF.isInnerOfBasicZoom() == false) {
            disposeTilesRequest();
            cancelGeneratingIf();
        }
    }

    /**
     * Tiles are discarded (native tiles kept) only when the zoom actually ended somewhere other
     * than the PDF's zoom and at or below the basic zoom; for example basic 1.0, end 0.8, PDF zoom
     * 1.5 clears them, while an end of 1.2 keeps them.
     */
    @Override
    public void onZoomEnd(ZoomEvent event) {
        //zoom level이 달라졌고 basic zoom 이하로 돌아왔다면 tile은 필요가 없으므로 discard한다.
        if (pdf.getZoom() != event.endZoom
                && renderedPDF.getBasicZoom() >= event.endZoom) {
            clearTiles(false);
        }
    }

    /**
     * Frees all cached data, then waits for the prepare thread to finish its current pass so no
     * render touches the closing document.
     */
    @Override
    public void onClose(PDFEvent event) {
        LibLog.infoClose(pdf.getUnsafeUidForOpenTime(), "RenderDataManagerDefault - onClose START");
        clearBasic();
        clearTiles(true);
        disposeTilesRequest();

        //prepare thread의 현재 loop가 끝날 때까지 최대 5초 기다린다.
        long prev = lastLoopTime;
        // Polls every 100 ms for up to 5 s and stops early once the thread is idle or lastLoopTime
        // shows a new pass began; every poll aborts the running render so a long native render
        // returns quickly.
        long start = System.currentTimeMillis();
        while (idle == false && prev == lastLoopTime && System.currentTimeMillis() - start < 1000 * 5) {
            try {
                cancelGeneratingIf();
                Thread.sleep(100L);
            } catch (Exception ie) {
                LogUtil.e(ie);
            }
        }
        LibLog.infoClose(pdf.getUnsafeUidForOpenTime(), "RenderDataManagerDefault - onClose END");
    }



    /**
     * Returns the cached basic for the page, or null after recording the page as requested. Pages
     * the PDF does not report as near, a closed document, and an active zoom gesture all give null
     * without recording anything.
     */
    @Override
    public RenderDataSet getBasicAsync(int page, boolean requestCancelIfRenderedBy) {
        synchronized (basicLock) {
            if (pdf.isOpened() == false || pdf.isNearPage(page) == false) return null;
            RenderDataSet set = basicSets.get(page);

            if (set == null) {
                if (zoomService.isActivated()) return null; //zoom progress 중에는 request 처리가 되지 않는다.
                this.requestedBasicPage = page;

                // The in-flight render is aborted only when the caller allows it and that render
                // is not this exact basic: a tile render (type 2), or a basic of another page or
                // another zoom.
                boolean doCancelCurrent = false;
                synchronized (renderLock) {
                    // Read under renderLock because the prepare thread sets and clears
                    // currentRenderSet around each render.
                    if (this.currentRenderSet != null && requestCancelIfRenderedBy &&
                            (this.currentRenderSet.type != 1
                                    || this.currentRenderSet.page != page
                                    || this.currentRenderSet.zoom != renderedPDF.getBasicZoom(page))) {
                        doCancelCurrent = true;
                    }
                }

                // Only the non-abort branch notifies wakeLock; the abort branch relies on the
                // prepare thread's pass ending after the aborted render.
                if (doCancelCurrent) cancelGeneratingIf(); //현재 렌더 중인 작업이 요청한 basic과 다르다면 렌더 cancel
                else {
                    synchronized (wakeLock) {
                        try {
                            wakeLock.notify();
                        } catch (Exception e) {
                        }
                    }
                }

                // A miss always returns null; the caller asks again later or draws without the
                // basic.
                return null;
            }

            return set;
        }
    }





    /**
     * Blocking variant: drops all tiles, then polls getBasicAsync every 10 ms while holding
     * basicLock, which getBasicAsync re-enters since Java monitors are reentrant. It returns null
     * when the loop stops for any listed reason: the document closes, the zoom leaves the basic
     * range, the page stops being near, a zoom gesture starts, or current-only caching excludes a
     * non-current page outside ebook mode.
     */
    @Override
    public RenderDataSet getBasicSyncAndDisposeTilesIf(int page) {
        synchronized (basicLock) {
            // Set for the whole wait so prepareTiles does not abort the basic render this caller
            // is waiting for.
            basicWaiting = true;

            // Both pending tile requests and rendered tiles go, so the prepare thread's tile
            // branches do not compete with the basic render.
            disposeTiles();

            RenderDataSet ret = null;
            while (pdf.isOpened() && renderedPDF.isInnerOfBasicZoom() && pdf.isNearPage(page)) {
                if (LibConfiguration.CACHING_CURRENT_BASIC_ONLY && !renderedPDF.isEbookMode() && pdf.getPage() != page) {
                    break;
                }

                // Passing true lets each poll abort a render that is not the wanted basic.
                ret = getBasicAsync(page, true);
                if (ret != null) break;
                if (renderedPDF.isInnerOfBasicZoom() == false) break;
                if (zoomService.isActivated()) break;

                try {
                    Thread.sleep(10);
                } catch (Exception e) {
                    LogUtil.e(e);
                }
            }

            basicWaiting = false;
            return ret;
        }
    }

    /**
     * Plain map lookup: no lock, no request and no wake-up on a miss.
     */
    @Override
    public RenderDataSet getBasicIfExists(int page) {
        return basicSets.get(page);
    }

    /**
     * Non-blocking counterpart of getBasicSyncAndDisposeTilesIf: tiles are still dropped, but a
     * miss returns null right after the single request.
     */
    @Override
    public RenderDataSet getBasicAsyncAndDisposeTilesIf(int page) {
        synchronized (basicLock) {
            disposeTiles();

            if (pdf.isOpened() && renderedPDF.isInnerOfBasicZoom() && pdf.isNearPage(page))
                return getBasicAsync(page, true);
            return null;
        }
    }

    /**
     * Looks first in the current-page context, then, only when offscreen tile work is enabled, in
     * each other-page context; a set is returned only when its page matches.
     */
    @Override
    public RenderDataSet lookupTilesIfExists(int page) {
        RenderDataSet setForCurrentPage = tileContext.getTileSet();
        if (setForCurrentPage == null || setForCurrentPage.page != page) {
            if (LibConfiguration.OTHERPAGE_TILEWORK == false) return null;

            //for offscreen page(optional feature)
            synchronized (otherPageTileContexts) {
                for (int i = 0; i < otherPageTileContexts.size(); i++) {
                    setForCurrentPage = otherPageTileContexts.get(i).getTileSet();
                    if (setForCurrentPage != null && setForCurrentPage.page == page)
                        return setForCurrentPage;
                }
            }
            return null;
        }

        return setForCurrentPage;
    }

    /**
     * No low-quality basic is kept, so this always returns null.
     */
    @Override
    public RenderDataSet getLowQualityBasicIfExists(int page) {
        return null;
    }

    @Override
    public float getReservedZoom() {
        return reservedZoom;
    }

    @Override
    public void setReservedZoom(float zoom) {
        this.reservedZoom = zoom;
    }

    /************************************* 제어 이벤트 처리 **************************************************/
    @Override
    public void requestSwapRenderPage(int page, float zoom, boolean clearNativeTile) {
        //100ms 기다렸다가 처리
        synchronized (pageSwapRenderRequests) {
            // Coalesces requests: an existing request with the same page and zoom is taken out and
            // re-appended at the tail, so each page/zoom pair is queued once and the most recently
            // requested pair is served last.
            PageSwapRenderRequest reusedRequest = null;
            for (int i = pageSwapRenderRequests.size() - 1; i >= 0; i--) {
                PageSwapRenderRequest request = pageSwapRenderRequests.get(i);
                if (request.page == page && request.zoom == zoom) {
                    // Merged flag is an OR: a stored false with a new true becomes true, a stored
                    // true stays true, and false stays false only when both are false.
                    reusedRequest = request;
                    pageSwapRenderRequests.remove(reusedRequest);

                    //기존 요청의 clearNativeManagedTile 값과 다르다면 true로 남긴다.
                    reusedRequest.clearNativeManagedTile = (reusedRequest.clearNativeManagedTile != clearNativeTile) ? true : reusedRequest.clearNativeManagedTile;
                }
            }

            // No match found, so a fresh request carries the caller's values.
            if (reusedRequest == null) {
                reusedRequest = new PageSwapRenderRequest();
                reusedRequest.page = page;
                reusedRequest.zoom = zoom;
                reusedRequest.clearNativeManagedTile = clearNativeTile;
            }

            pageSwapRenderRequests.addLast(reusedRequest);
        }

        //duration 예약 및 thread 생성
        swapDeadline = System.currentTimeMillis() + 100L;
        // Debounce: each call pushes swapDeadline to now + 100 ms and the thread sleeps in 100 ms
        // steps until it passes; requests at t=0 and t=60 set the deadline to 160, and the thread
        // checks at 0 and 100 and notifies at 200.
        final RenderDataManagerDefault manager = this;
        // At most one debounce thread runs at a time; later calls only move the deadline it is
        // watching.
        if (swapThread == null) {
            swapThread = new Thread() {
                @Override
                public final void run() {
                    while (System.currentTimeMillis() < manager.swapDeadline)
                        ThreadUtil.sleepQuietly(1000 / 10L);

                    synchronized (manager.wakeLock) {
                        try {
                            manager.wakeLock.notify();
                        } catch (Exception e) {
                        }
                    }

                    // From here nowSwapRenderPage depends on swapKey alone, which
                    // processPageSwapRender sets while it works.
                    swapThread = null;
                }
            };
            swapThread.start();
        }
    }




    /************************************* 스레드 및 메소드 **************************************************/
    @Override
    public void setProhibitPreRendering(boolean prohibit) {
        // Read on the prepare thread by createPreRenderTile and findPreRenderTile.
        this.prohibitPreRendering = prohibit;
    }

    /**
     * Drops both the pending request and the rendered tiles of every tile context, so afterwards
     * nothing tiled is drawn or rendered.
     */
    public void disposeTiles() {
        tileContext.clearSource();
        tileContext.clearTiles();

        synchronized (otherPageTileContexts) {
            for (int i = 0; i < otherPageTileContexts.size(); i++) {
                RenderDataTileContext context = otherPageTileContexts.get(i);
                context.clearSource();
                context.clearTiles();
            }
        }
    }

    /**
     * Drops only the pending requests: tiles already rendered remain drawable, but the prepare
     * thread stops producing new ones.
     */
    public void disposeTilesRequest() {
        tileContext.clearSource();

        synchronized (otherPageTileContexts) {
            for (int i = 0; i < otherPageTileContexts.size(); i++) {
                RenderDataTileContext context = otherPageTileContexts.get(i);
                context.clearSource();
            }
        }
    }

    /**
     * Frees the page's basic and, in double-page viewing, its partner page when both have the same
     * size at zoom 1.0, because putBasic stores one set under both keys.
     */
    private void removeBasic(int page) {
        RenderDataSet set = basicSets.remove(page);
        if (set != null) set.clearParts();

        if (pdf.getMultiplConfigurationService().get_DOUBLE_PAGE_VIEWING()) {
            int anotherPage = 0;
            // Partner choice: with a cover page, odd page 3 pairs with 2 and even page 4 with 5;
            // without a cover, 3 pairs with 4 and 4 with 3. Zero means no partner, as for page 1
            // when page 0 is not valid.
            if (page % 2 > 0) {
                if (pdf.isValidPage(page - 1))
                    anotherPage = pdf.getMultiplConfigurationService().get_DOUBLE_PAGE_COVER_EXISTS() ? (page - 1) : (page + 1);
            } else {
                if (pdf.isValidPage(page + 1))
                    anotherPage = pdf.getMultiplConfigurationService().get_DOUBLE_PAGE_COVER_EXISTS() ? (page + 1) : (page - 1);
            }

            if (anotherPage != 0
                    && pdf.getSinglePageWidth(page, 1.0f) == pdf.getSinglePageWidth(anotherPage, 1.0f)
                    && pdf.getSinglePageHeight(page, 1.0f) == pdf.getSinglePageHeight(anotherPage, 1.0f)) {
                set = basicSets.remove(anotherPage);
                if (set != null) set.clearParts();
            }
        }
    }

    /**
     * Stores the set under the page and, in double-page viewing, also under the same-sized partner
     * page picked by the rule in removeBasic, so both keys point to one set object.
     */
    private void putBasic(int page, RenderDataSet set) {
        basicSets.put(page, set);

        if (pdf.getMultiplConfigurationService().get_DOUBLE_PAGE_VIEWING()) {
            int anotherPage = 0;
            if (page % 2 > 0) {
                if (pdf.isValidPage(page - 1))
                    anotherPage = pdf.getMultiplConfigurationService().get_DOUBLE_PAGE_COVER_EXISTS() ? (page - 1) : (page + 1);
            } else {
                if (pdf.isValidPage(page + 1))
                    anotherPage = pdf.getMultiplConfigurationService().get_DOUBLE_PAGE_COVER_EXISTS() ? (page + 1) : (page - 1);
            }

            //크기가 같은 짝 페이지는 같은 set을 공유한다.
            if (anotherPage != 0
                    && pdf.getSinglePageWidth(page, 1.0f) == pdf.getSinglePageWidth(anotherPage, 1.0f)
                    && pdf.getSinglePageHeight(page, 1.0f) == pdf.getSinglePageHeight(anotherPage, 1.0f)) {
                basicSets.put(anotherPage, set);
            }
        }
    }

    /**
     * Frees every basic except the current page's. The current set is removed first and skipped by
     * identity so a partner-key alias of it is not freed; putBasic then restores both keys.
     */
    public void clearBasicCacheExceptCurrent() {
        RenderDataSet currentUseSet = basicSets.remove(pdf.getPage());
        for (RenderDataSet set : basicSets.values()) if (set != currentUseSet) set.clearParts();
        basicSets.clear();
        if (currentUseSet != null) putBasic(pdf.getPage(), currentUseSet);
    }

    /**************************** 기타 private 유틸 메소드 **********************************************/
    public boolean basicGenerated(int page) {
        // A basic counts as generated only while the map holds a set for the page; a set shared
        // with a partner page counts for both.
        RenderDataSet set = basicSets.get(page);
        return set != null;
    }





    /**
     * Returns the first tile of the page's grid, scanning rows top to bottom and left to right,
     * that is neither in optionalIgnoreList nor already in the native cache, or null when none is
     * left. Pages whose whole-tile count is over maxTilesResurrectionCount give null at once.
     */
    private RenderData createTileRenderData(int page, float zoom, int maxTilesResurrectionCount, List<RenderData> optionalIgnoreList) {
        int pageWidth = pdf.getPageWidth(page, zoom);
        int pageHeight = pdf.getPageHeight(page, zoom);
        Point renderedTileSize = renderedPDF.getRenderedTileSize();
        Point tileStartAdj = renderedPDF.getTileStartAdj(page, zoom);

        // Integer division counts only whole tiles: a 1000 x 1500 page with 256-pixel tiles gives
        // 3 * 5 = 15.
        if(pageWidth / renderedTileSize.x * (pageHeight / renderedTileSize.y) > maxTilesResurrectionCount) return null;

        RenderData request = null;

        // The grid origin is tileStartAdj reduced modulo the tile size and moved to zero or below,
        // so the first column is partial. With 256-pixel tiles, an adjust of 100 gives -156 (first
        // tile x 0, width 100, next at 100); an adjust of 300 gives 44 - 256 = -212.
        int sx = (tileStartAdj.x - (tileStartAdj.x / renderedTileSize.x) * renderedTileSize.x);
        sx = sx > 0 ? sx - renderedTileSize.x : sx;
        int sy = tileStartAdj.y - (tileStartAdj.y / renderedTileSize.y) * renderedTileSize.y;
        sy = (sy > 0) ? sy - renderedTileSize.y : sy;

        //아직 캐시되지 않은 첫 tile을 찾는다.
        search:
        for (int y = sy; y < pageHeight - LibConfiguration.NATIVE_FILE_CACHING_FOR_TILE_SIZE_FAULT_IGNORE_ADJ; y += renderedTileSize.y)
            for (int x = sx; x < pageWidth - LibConfiguration.NATIVE_FILE_CACHING_FOR_TILE_SIZE_FAULT_IGNORE_ADJ; x += renderedTileSize.x) {
                // Each grid cell is clipped to the page: a negative start is cut to 0 with a
                // narrower size, and a cell crossing the right or bottom edge is shortened to end
                // there. Grid cells starting within
                // NATIVE_FILE_CACHING_FOR_TILE_SIZE_FAULT_IGNORE_ADJ pixels of the right or bottom
                // edge are never scanned.
                int tileX, tileY, tileWidth, tileHeight;
                tileX = x < 0 ? 0 : x;
                tileY = y < 0 ? 0 : y;

                tileWidth = renderedTileSize.x;
                if(x < 0) //first tile and invisible width adjust
                    tileWidth -= (0 - x);

                //if right boundary cross.
                if(tileX + tileWidth > pageWidth)
                    tileWidth = pageWidth - tileX;

                tileHeight = renderedTileSize.y;
                if(y < 0) //first tile and invisible height adjust
                    tileHeight -= (0 - y);
                //if bottom boundary cross.
                if(tileY + tileHeight > pageHeight)
                    tileHeight = pageHeight - tileY;

                // Ignore-list entries match on page, zoom and clipped top-left corner only; their
                // width and height are not compared.
                if(AssignChecker.isAssigned(optionalIgnoreList)) {
                    boolean update = false;
                    for (RenderData renderData : optionalIgnoreList) {
                        if (renderData.page == page) {
                            if (renderData.zoom == zoom
                                    && renderData.x == tileX
                                    && renderData.y == tileY) {
                                update = true;
                                break;
                            }
                        }
                    }

                    if (update) continue;
                }

                // Skips tiles the PDF's native render-data store already holds for this exact
                // rectangle.
                if(LibConfiguration.USE_NRDS) {
                    boolean existsTileRenderData = pdf.nrdsContainsTileRenderDataSL(page, zoom, tileX, tileY, tileWidth, tileHeight);
                    if(existsTileRenderData) continue;
                }

                request = new RenderData();
                request.page = page;
                request.zoom = zoom;
                request.x = tileX;
                request.y = tileY;
                request.width = tileWidth;
                request.height = tileHeight;

                // Only one tile is returned per call; the next call finds the next missing one.
                break search;
            }

        return request;
    }

    /**
     * True while any swap request is queued, even if the debounce thread has not fired yet.
     */
    public boolean needPageSwapRender() {
        synchronized (pageSwapRenderRequests) {
            return pageSwapRenderRequests.size() > 0;
        }
    }

    /**
     * True when the current page lacks a basic, or when neighbour caching is on and a neighbour
     * lacks one; always false while the view cannot render. Zoomed beyond the basic zoom with
     * in-zoom caching off, or with current-only caching outside ebook mode, only the current page
     * counts.
     */
    private boolean hasPendingBasicRender() {
        if(viewState.isValidForRender() == false) return false;

        int current = pdf.getPage();
        if(basicGenerated(current) == false) return true;

        if(LibConfiguration.DONT_MEMORY_CACHE_BAGIC_IN_ZOOM
                && renderedPDF.isInnerOfBasicZoom() == false) return false;
        if(LibConfiguration.CACHING_CURRENT_BASIC_ONLY && renderedPDF.isEbookMode() == false) return false;

        // Double-page viewing looks one spread ahead (+2) and back (-2); when that page is not
        // valid, a last single step (+1 or -1) is checked if the PDF reports a next or previous
        // page.
        if(pdf.getMultiplConfigurationService().get_DOUBLE_PAGE_VIEWING()) {
            //다음페이지가 있는 경우는 다음페이지 기다려라
            if(pdf.isValidPage(current + 2)) {
                if(basicGenerated(current + 2) == false) return true;
            } else {
                if(pdf.hasNextPage()) {
                    if(basicGenerated(current + 1) == false) return true;
                }
            }

            //pre-render도 2단계 적용
            if(pdf.isValidPage(current - 2)) {
                if(basicGenerated(current - 2) == false) return true;
            } else {
                if(pdf.hasPrevPage()) {
                    if(basicGenerated(current - 1) == false) return true;
                }
            }
        } else {
            //다음/이전페이지가 있는 경우에서 해당 페이지가 없으면 렌더해야 한다.
            if(pdf.hasNextPage() && basicGenerated(current + 1) == false) {
                // Single-page viewing: the next page is checked before the previous one, but
                // either missing is enough.
                return true;
            } else if(pdf.hasPrevPage() && basicGenerated(current - 1) == false) {
                return true;
            }
        }

        return false;
    }

    /**
     * True when the current page has a pending tile request or a basic is still missing.
     */
    public boolean hasImportantRenerRequest() {
        return needTilesForCurrentPage() || hasPendingBasicRender();
    }

    public boolean isProhibitPreRendering() { return prohibitPreRendering; }

    /**
     * Pending tile work for the page on screen; see needsTiles for the zoom condition.
     */
    public boolean needTilesForCurrentPage() {
        return needsTiles(tileContext);
    }

    /**
     * Returns the first offscreen context with a pending request, or null.
     */
    public RenderDataTileContext needTilesForOtherPage() {
        synchronized (otherPageTileContexts) {
            for (int i = 0; i < otherPageTileContexts.size(); i++) {
                if (needsTiles(otherPageTileContexts.get(i))) return otherPageTileContexts.get(i);
            }
        }
        return null;
    }

    /**
     * At basic zoom the work is done once the current page's basic exists; beyond it, once the
     * current page's tile request has been used up.
     */
    @Override
    public boolean isRenderWorkProcessing() {
        if(renderedPDF.isInnerOfBasicZoom()) return basicGenerated(pdf.getPage()) == false;
        return needTilesForCurrentPage();
    }

    /**
     * Aborts any running render before freeing basics, then frees tiles, and native tiles too when
     * the flag is true.
     */
    @Override
    public void forceClearAllRenderData(boolean clearNaitveTile) {
        cancelGeneratingIf();
        clearBasic();

        clearTiles(clearNaitveTile);
    }

    /**
     * Written and cleared by getBasicSyncAndDisposeTilesIf; read by prepareTiles to spare a basic
     * render someone is blocking on.
     */
    private boolean basicWaiting;

    /**
     * Native tiles are cleared only for the PDF's present zoom, only when native caching is on and
     * the document is open.
     */
    public void clearTiles(boolean clearNativeTiles) {
        disposeTiles();

        if(LibConfiguration.USE_NRDS && clearNativeTiles
                && pdf.isOpened()) pdf.nrdsClearTileRenderDataSL(pdf.getZoom());
    }

    @Override
    public void clearBasic() {
        // Logs the calling stack when info logging is on, to trace which path freed the basics.
        if (LibLog.INFOLOG) LibLog.infoRender("CLEAR BASIC : " + LogUtil.getStackTraceString());

        //basic을 렌더 중이라면 취소한다.
        boolean needCancel;
        // Only a basic render (type 1) is aborted here; a tile render keeps running.
        synchronized (renderLock) {
            needCancel = this.currentRenderSet != null
                    && this.currentRenderSet.type == 1;
        }

        if(needCancel) cancelGeneratingIf();

        // Shared partner sets are reached once per key, so clearParts can run twice on the same
        // set.
        if (AssignChecker.isAssigned(basicSets)) {
            synchronized (basicSets) {
                Iterator<RenderDataSet> it = basicSets.values().iterator();
                while (it.hasNext()) {
                    RenderDataSet set = it.next();
                    set.clearParts();
                }
            }
        }

        // Emptied after the loop so the map never holds sets whose parts were already freed.
        basicSets.clear();
    }

    /**
     * Aborts whatever render the PDF reports as running, basic or tile; it does nothing when no
     * render is in progress.
     */
    public void cancelGeneratingIf() {
        if (pdf.isNowRendering()) {
            pdf.abortRenderingSL();
        }
    }

    /**
     * Records a tile request for one context and returns the set that context held on entry, which
     * is what can be drawn right now. It reuses that set when it already covers the visible
     * rectangle, drops the request when the document is closed or a zoom gesture is active, and
     * otherwise installs a new request and wakes the prepare thread.
     */
    private RenderDataSet prepareTiles(RenderDataTileContext targetContext, int page, float zoom, Rect tileDataRect, Point tileRegionAdj, Point slice, boolean stateSync, boolean allowShiftIfNeed) {
        // Captured before the adoption below, so a set adopted from an offscreen context is not
        // the one compared or returned in this call.
        RenderDataSet oldSet = targetContext.getTileSet();

        try {
            //다른 page context에 같은 page의 tile set이 있다면 현재 context로 가져온다.
            if (allowShiftIfNeed && LibConfiguration.OTHERPAGE_TILEWORK) {
                // Adopting an offscreen set of the same page keeps its tiles when that page
                // becomes the current page; the offscreen context loses its request and leaves the
                // list.
                synchronized (otherPageTileContexts) {
                    if (oldSet == null || oldSet.page != page) {
                        for (int i = 0; i < otherPageTileContexts.size(); i++) {
                            RenderDataTileContext otherContext = otherPageTileContexts.get(i);
                            RenderDataSet otherSet = otherContext.getTileSet();
                            if (otherSet != null && otherSet.page == page) {
                                targetContext.clearTiles();
                                targetContext.setTileSet(otherSet);
                                otherContext.clearSource();
                                otherPageTileContexts.remove(otherContext);
                                break;
                            }
                        }
                    }
                }
            }

            // Type 2 marks a tile set; tileSize and tileStartAdj come from the caller's
            // renderedTileSize and tileStartAdj arguments.
            RenderDataSet request = new RenderDataSet();
            request.type = 2;
            request.page = page;
            request.zoom = zoom;
            request.pageWidth = pdf.getPageWidth(page, zoom);
            request.pageHeight = pdf.getPageHeight(page, zoom);
            request.tileSize = tileRegionAdj;
            request.tileStartAdj = slice;
            request.visibleRect = tileDataRect;

            //작업된 tile 영역(한 칸 확대)이 요청 영역을 포함한다면 기존 set을 그대로 사용한다.
            boolean sameRenderWork = oldSet != null && oldSet.page == page
                    && oldSet.zoom == zoom
                    && DrawUtil.expand(oldSet.calcurateWorkedTilesRect(), 1).contains(tileDataRect);
            // Nothing new to render: completed tells the drawer the set is whole, and the request
            // is cleared so needsTiles stays false.
            if(sameRenderWork) {
                oldSet.completed = true;

                targetContext.clearSource();
                return oldSet;
            }

            // Any other outcome means the returned set does not fully match the request.
            if(oldSet != null) oldSet.completed = false;
            // Closed documents and active zoom gestures drop the request and return the old set
            // unchanged.
            if(pdf.isOpened() == false) {
                targetContext.clearSource();
                if(oldSet != null) oldSet.completed = false;
                return oldSet;
            }
            if(zoomService.isActivated()) {
                targetContext.clearSource();
                if(oldSet != null) oldSet.completed = false;
                return oldSet;
            }

            // Only the current-page path (stateSync true) may abort the in-flight render;
            // offscreen requests never do.
            boolean needCancel = false;

            //현재 렌더 중인 작업이 이번 요청과 맞지 않으면 취소한다.
            synchronized (renderLock) {
                if(this.currentRenderSet != null && stateSync) {
                    try {
                        Rect actualTileReqRect = request.calcurateReqTilesRect();
                        // A running tile render is aborted when it is for another page or zoom, or
                        // when its rectangle does not intersect the requested tiles rectangle.
                        if (this.currentRenderSet.type == 2
                                && (this.currentRenderSet.page != page
                                || this.currentRenderSet.zoom != zoom
                                || !Rect.intersects(actualTileReqRect, this.currentRenderSet.tileRect))) {
                            needCancel = true;
                        }

                        //basic을 기다리는 중이 아닌데 basic을 렌더 중이라면 취소한다.
                        if (basicWaiting == false && this.currentRenderSet.type == 1) {
                            // A basic render is aborted unless getBasicSyncAndDisposeTilesIf is
                            // blocking on it.
                            needCancel = true;
                        }
                    } catch (Exception e) {
                        LogUtil.e(e);
                    }
                }
            }

            if(needCancel)
                cancelGeneratingIf();

            // The old request is cleared before the new one is set, and syncTiles follows so the
            // rendered tiles line up with the new request.
            targetContext.clearSource();
            targetContext.setSourceSet(request);
            targetContext.syncTiles();

            // completed is reset again after syncTiles, since the set is only partly valid for the
            // new request.
            if(oldSet != null) oldSet.completed = false;
        } catch(Throwable name) {
            // Any failure drops the request and hands back the old set, so the caller still draws
            // whatever was there.
            LogUtil.e(name);

            targetContext.clearSource();
            if(oldSet != null) oldSet.completed = false;
            return oldSet;
        }

        synchronized (wakeLock) {
            // Wakes the prepare thread so the new request is served on its next pass.
            try {
                wakeLock.notify();
            } catch (Exception e) {
            }
        }

        return oldSet;
    }

    /**
     * A request only counts while zoomed beyond the basic zoom; at basic zoom the basic bitmap is
     * drawn instead.
     */
    private boolean needsTiles(RenderDataTileContext targetContext) {
        return targetContext.getSourceSet() != null && this.renderedPDF.isInnerOfBasicZoom() == false;
    }

    /**
     * Renders one whole-page bitmap and wraps it as a type 1 set with a single part at 0,0; a null
     * bitmap gives a null set.
     */
    private RenderDataSet renderBasic(int page, float zoom) {
        RenderDataSet set = new RenderDataSet();
        set.type = 1;
        set.page = page;
        set.zoom = zoom;

        Bitmap basic = null;
        // Publishing the set during the blocking render lets getBasicAsync, clearBasic and
        // prepareTiles decide whether to abort it; it is cleared as soon as the render returns.
        synchronized (renderLock) {
            currentRenderSet = set;
        }
        basic = pdf.getRenderedBitmap(page, zoom, PDF.RenderPurpose.BASIC);
        synchronized (renderLock) {
            currentRenderSet = null;
        }

        if (basic != null) {
            RenderData basicData = new RenderData();
            basicData.x = basicData.y = 0;
            basicData.zoom = zoom;
            basicData.bitmap = basic;
            basicData.width = basicData.bitmap.getWidth();
            basicData.height = basicData.bitmap.getHeight();
            basicData.page = page;

            set.addPart(basicData);
        } else set = null;

        return set;
    }

    /**
     * Renders one tile rectangle, with a type 2 currentRenderSet carrying its rectangle so
     * prepareTiles can test overlap while it runs.
     */
    private Bitmap renderTileBitmap(int page, float zoom, int x, int y, int width, int height) {
        RenderDataSet set = new RenderDataSet();
        set.type = 2;
        set.page = page;
        set.zoom = zoom;
        set.tileRect = new Rect(x, y, x + width, y + height);
        synchronized (renderLock) {
            currentRenderSet = set;
        }
        Bitmap renderedBitmap = pdf.getRenderedBitmap(page, zoom, x, y, width, height, PDF.RenderPurpose.TILE);
        synchronized (renderLock) {
            currentRenderSet = null;
        }
        return renderedBitmap;
    }

    //native 캐시에 올릴 tile을 page에서 하나 찾는다.
    private RenderData createPreRenderTile(int page) {
        // Picks the next tile of the page to pre-render into the native cache; null unless native
        // caching and extra tile caching are on, zoom is beyond basic, the current page has a tile
        // set, the view can render, and pre-rendering is allowed.
        RenderData data = null;
        if (LibConfiguration.USE_NRDS && LibConfiguration.NATIVE_FILE_CACHING_FOR_TILE_EXTRA) {
            RenderDataSet currentSet = tileContext.getTileSet();
            if (!renderedPDF.isInnerOfBasicZoom() && currentSet != null && viewState.isValidForRender() && !prohibitPreRendering) {
                // Gathers the current and offscreen tile sets, some possibly null, to find tiles
                // of this page already in memory.
                List<RenderDataSet> sets = new ArrayList<RenderDataSet>();
                sets.add(currentSet);
                synchronized (otherPageTileContexts) {
                    for (int i = 0; i < otherPageTileContexts.size(); i++) {
                        sets.add(otherPageTileContexts.get(i).getTileSet());
                    }
                }
                //메모리에 이미 있는 tile은 제외한다.
                List<RenderData> ignoreList = new ArrayList<RenderData>();
                // Tiles of this page already rendered in memory are passed as the ignore list, so
                // they are not rendered again.
                for (RenderDataSet set : sets) {
                    if (set != null && page == set.page) {
                        ignoreList.addAll(set.getCopyedRenderDataList());
                    }
                }
                // Other pages use the zoom that fits them under width-fit or height-fit mode,
                // since page sizes can differ; the current page uses the view's zoom.
                float zoom = renderedPDF.getZoom();
                if (page != pdf.getPage()) {
                    if (pdf.isWidthFit()) {
                        zoom = pdf.calcurateZoomForWidthFit(page, renderedSurface.width);
                    } else if (pdf.isHeightFit()) {
                        zoom = pdf.calcurateZoomForHeightFit(page, renderedSurface.height);
                    }
                }
                // The per-page count limit makes createTileRenderData return null for pages with
                // too many tiles.
                data = createTileRenderData(page, zoom, LibConfiguration.NATIVE_FILE_CACHING_FOR_TILE_COUNTLIMIT_PER_PAGE, ignoreList);
            }
        }
        return data;
    }

    /**
     * Renders the tile straight into the PDF's native store instead of returning a bitmap;
     * currentRenderSet marks it as a tile render so prepareTiles can abort it.
     */
    private void renderPreRenderTile(RenderData data) {
        int page = data.page;
        float zoom = data.zoom;
        int x = data.x;
        int y = data.y;
        int width = data.width;
        int height = data.height;
        RenderDataSet set = new RenderDataSet();
        set.type = 2;
        set.page = page;
        set.zoom = zoom;
        set.tileRect = new Rect(x, y, x + width, y + height);
        synchronized (renderLock) {
            currentRenderSet = set;
        }
        // The result stays in the native store, where createTileRenderData and renderTiles' cache
        // lookup find it later.
        pdf.renderSliceAndRegistNativeManageSL(page, zoom, x, y, width, height, PDF.RenderPurpose.TILE);
        synchronized (renderLock) {
            currentRenderSet = null;
        }
    }

    //보이는 영역과 가장 많이 겹치는 tile 하나를 렌더하고, 나머지 tile은 캐시에서 찾는다.
    private void renderTiles(RenderDataTileContext context) {
        // Renders at most one tile per call: the missing tile with the largest overlap with the
        // visible rectangle. Other missing visible tiles are only looked up in the caches, and the
        // request is cleared once no missing tile overlaps.
        RenderDataSet sourceSet = context.getSourceSet();
        RenderDataSet tileSet = context.getTileSet();
        try {
            // Aligns the context's rendered tiles with its current request before any lookup
            // against them.
            context.syncTiles();
            // Grid columns and rows start at this rectangle's left and top.
            Rect reqRect = sourceSet.calcurateReqTilesRect();
            List<Rect> restRects = new ArrayList<Rect>();
            int column = 0;
            Rect largestRect = null;
            int largestArea = 0;
            int right = 0;
            // Columns are walked until a tile reaches the page's right edge, rows until one
            // reaches the bottom, each clipped to the page.
            while (right < sourceSet.pageWidth) {
                int tileWidth;
                int tileX;
                // With a request starting at x 0 and a positive start adjust, the first column is
                // a strip of width tileStartAdj.x and later columns start at adjust + (column - 1)
                // * tileSize.x; for adjust 100 and tile 256 the columns start at 0, 100, 356.
                if (reqRect.left == 0 && tileSet.tileStartAdj.x > 0) {
                    if (column == 0) {
                        tileX = 0;
                        tileWidth = sourceSet.tileStartAdj.x;
                    } else {
                        int startAdjX = sourceSet.tileStartAdj.x;
                        tileX = (column - 1) * sourceSet.tileSize.x + startAdjX;
                        tileWidth = sourceSet.tileSize.x + tileX > sourceSet.pageWidth ? sourceSet.pageWidth - tileX : sourceSet.tileSize.x;
                    }
                } else {
                    // Otherwise columns are evenly spaced from the request's left: left + column *
                    // tileSize.x.
                    int left = reqRect.left;
                    tileX = sourceSet.tileSize.x * column + left;
                    if (sourceSet.tileSize.x + tileX > sourceSet.pageWidth) {
                        tileWidth = sourceSet.pageWidth - tileX;
                    } else {
                        tileWidth = sourceSet.tileSize.x;
                    }
                }
                right = tileX + tileWidth;
                int row = 0;
                int bottom = 0;
                while (bottom < sourceSet.pageHeight) {
                    int tileY;
                    int tileHeight;
                    // Rows follow the same two rules as columns, using the y values.
                    if (reqRect.top == 0 && tileSet.tileStartAdj.y > 0) {
                        if (row == 0) {
                            tileY = 0;
                            tileHeight = sourceSet.tileStartAdj.y;
                        } else {
                            int startAdjY = sourceSet.tileStartAdj.y;
                            tileY = (row - 1) * sourceSet.tileSize.y + startAdjY;
                            tileHeight = sourceSet.tileSize.y + tileY > sourceSet.pageHeight ? sourceSet.pageHeight - tileY : sourceSet.tileSize.y;
                        }
                    } else {
                        int top = reqRect.top;
                        tileY = sourceSet.tileSize.y * row + top;
                        tileHeight = sourceSet.tileSize.y + tileY > sourceSet.pageHeight ? sourceSet.pageHeight - tileY : sourceSet.tileSize.y;
                    }
                    bottom = tileY + tileHeight;
                    Rect candidate;
                    int area;
                    // Tiles already present in the tile set are skipped.
                    if (tileSet.findTileData(tileX, tileY) == null) {
                        Rect visible = new Rect(sourceSet.visibleRect);
                        candidate = new Rect(tileX, tileY, tileX + tileWidth, tileHeight + tileY);
                        // intersect clips visible to the overlap and returns false when there is
                        // none, so a counted area is always positive.
                        if (visible.intersect(candidate)) {
                            area = visible.width() * visible.height();
                            // Largest-so-far selection: areas 100, then 300, then 200 leave 300 as
                            // the tile to render and send 100 and 200 to restRects; an equal area
                            // goes to restRects.
                            if (area > largestArea) {
                                if (largestRect != null) {
                                    restRects.add(largestRect);
                                }
                            } else {
                                restRects.add(candidate);
                                candidate = largestRect;
                                area = largestArea;
                            }
                        } else {
                            candidate = largestRect;
                            area = largestArea;
                        }
                    } else {
                        candidate = largestRect;
                        area = largestArea;
                    }
                    row++;
                    // Carries the winner to the next cell; cells that do not win re-store the
                    // previous winner.
                    largestArea = area;
                    largestRect = candidate;
                }
                column++;
            }
            // Remaining visible tiles come from the native store first and then from the parser
            // library's cache, with no new render.
            if (LibConfiguration.TRY_FIND_CACHED_TILE) {
                for (Rect rect : restRects) {
                    Bitmap bitmap = null;
                    if (LibConfiguration.USE_NRDS) {
                        bitmap = pdf.getRenderedBitmapIfNRDSCached(sourceSet.page, sourceSet.zoom, rect.left, rect.top,
                                rect.width(), rect.height(), PDF.RenderPurpose.TILE);
                    }
                    if (bitmap == null) {
                        bitmap = pdf.getRenderedBitmapIfParserLibraryCached(sourceSet.page, sourceSet.zoom, rect.left, rect.top,
                                rect.width(), rect.height(), PDF.RenderPurpose.TILE);
                    }
                    if (bitmap != null) {
                        RenderData data = new RenderData();
                        data.x = rect.left;
                        data.y = rect.top;
                        data.bitmap = bitmap;
                        data.width = data.bitmap.getWidth();
                        data.height = data.bitmap.getHeight();
                        data.zoom = sourceSet.zoom;
                        data.page = sourceSet.page;
                        tileSet.addPart(data);
                    }
                }
            }
            // The sole new render of this call, done only when some missing tile overlapped the
            // view.
            float zoom = sourceSet.zoom;
            int page = sourceSet.page;
            Bitmap bitmap;
            boolean rendered;
            if (largestArea > 0) {
                bitmap = renderTileBitmap(page, zoom, largestRect.left, largestRect.top, largestRect.width(), largestRect.height());
                rendered = true;
            } else {
                bitmap = null;
                rendered = false;
            }
            // The tile is kept only when its bitmap's actual bounds still overlap the requested
            // tiles rectangle.
            if (bitmap != null && sourceSet != null && zoom == sourceSet.zoom && page == sourceSet.page
                    && Rect.intersects(sourceSet.calcurateReqTilesRect(),
                    new Rect(largestRect.left, largestRect.top, largestRect.left + bitmap.getWidth(), largestRect.top + bitmap.getHeight()))) {
                RenderData data = new RenderData();
                data.x = largestRect.left;
                data.y = largestRect.top;
                data.bitmap = bitmap;
                data.width = data.bitmap.getWidth();
                data.height = data.bitmap.getHeight();
                data.zoom = zoom;
                data.page = page;
                tileSet.addPart(data);
            }
            //더 렌더할 tile이 없으면 요청을 정리한다.
            if (!rendered) {
                // No missing tile overlapped the view, so the request is finished and needsTiles
                // turns false for this context.
                context.clearSource();
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    /**
     * Handles the oldest queued swap: optionally drops the page's native tiles, re-renders every
     * in-memory tile and the basic of that page and zoom in place, and redraws after each. swapKey
     * marks the request as in progress and is always cleared in finally.
     */
    private void processPageSwapRender() {
        PageSwapRenderRequest request = null;
        synchronized (pageSwapRenderRequests) {
            if (pageSwapRenderRequests.size() > 0) {
                request = pageSwapRenderRequests.removeFirst();
            }
        }
        if (request != null) {
            int page = request.page;
            float zoom = request.zoom;
            boolean clearNativeManagedTile = request.clearNativeManagedTile;
            try {
                // Set before any work so nowSwapRenderPage(page, zoom, flag) reports this request
                // while it runs.
                swapKey = createSwapKey(page, zoom, clearNativeManagedTile);
                if (LibConfiguration.USE_NRDS && clearNativeManagedTile) {
                    pdf.nrdsRemoveTileRenderDataSL(zoom, page);
                }
                // Current and offscreen sets are collected, so tiles of the page are refreshed
                // whichever context holds them.
                List<RenderDataSet> sets = new ArrayList<RenderDataSet>();
                sets.add(tileContext.getTileSet());
                synchronized (otherPageTileContexts) {
                    for (int i = 0; i < otherPageTileContexts.size(); i++) {
                        sets.add(otherPageTileContexts.get(i).getTileSet());
                    }
                }
                //해당 page/zoom의 tile들을 다시 렌더해서 교체한다.
                for (int i = 0; i < sets.size(); i++) {
                    RenderDataSet set = sets.get(i);
                    if (set != null && set.page == page && set.zoom == zoom) {
                        for (RenderData data : set.getCopyedRenderDataList()) {
                            // Each tile is checked again before rendering, since other threads can
                            // change the set or its page while this loop runs.
                            if (set != null && set.contains(data) && set.page == page && set.zoom == zoom) {
                                try {
                                    int width = data.bitmap.getWidth();
                                    int height = data.bitmap.getHeight();
                                    Bitmap bitmap;
                                    // While the PDF has higher-priority work, the tile is dropped
                                    // rather than rendered, and completed goes false so it is
                                    // requested again later.
                                    if (pdf.isNowHasHighPriorityWorkingThanRender()) {
                                        bitmap = null;
                                    } else {
                                        bitmap = pdf.getRenderedBitmap(set.page, data.zoom, data.x, data.y, width,
                                                height, PDF.RenderPurpose.TILE);
                                    }
                                    // The old bitmap is recycled only after a replacement exists,
                                    // so the tile is never left without one.
                                    if (bitmap != null) {
                                        if (data.bitmap != null) {
                                            data.bitmap.recycle();
                                        }
                                        data.bitmap = bitmap;
                                    } else if (set.removePart(data)) {
                                        set.completed = false;
                                    }
                                    renderedPDF.requestRendering();
                                } catch (OutOfMemoryError e) {
                                    // On out-of-memory the tile is dropped, the set marked
                                    // incomplete, and a garbage collection is requested before
                                    // going on.
                                    LogUtil.e(e);
                                    if (set.removePart(data)) {
                                        set.completed = false;
                                    }
                                    System.gc();
                                    renderedPDF.requestRendering();
                                }
                            }
                        }
                    }
                }
                //basic도 다시 렌더해서 교체한다.
                try {
                    // Only a basic keyed by this page number is refreshed; the zoom comes from its
                    // stored part, not from the request.
                    RenderDataSet set = basicSets.get(page);
                    if (set != null) {
                        // Part 0 is the single whole-page bitmap renderBasic creates.
                        RenderData part = set.getPart(0);
                        Bitmap bitmap;
                        if (pdf.isNowHasHighPriorityWorkingThanRender()) {
                            bitmap = null;
                        } else {
                            bitmap = pdf.getRenderedBitmap(page, part.zoom, PDF.RenderPurpose.BASIC);
                        }
                        if (bitmap != null) {
                            if (part.bitmap != null) {
                                part.bitmap.recycle();
                            }
                            part.bitmap = bitmap;
                        } else {
                            // Without a new bitmap the basic is removed, together with its
                            // same-sized partner page in double-page viewing.
                            removeBasic(page);
                        }
                    }
                    renderedPDF.requestRendering();
                } catch (OutOfMemoryError e) {
                    LogUtil.d(e);
                    removeBasic(page);
                    System.gc();
                    renderedPDF.requestRendering();
                }
            } catch (Throwable e) {
                LogUtil.e(e);
            } finally {
                // Cleared on every exit path so nowSwapRenderPage does not stay true after a
                // failure.
                swapKey = null;
                renderedPDF.requestRendering();
            }
        }
    }

    /**
     * Chooses one page needing a basic and renders it: an explicit request first, then the current
     * page, then the next and previous pages, with the same neighbour rules as
     * hasPendingBasicRender.
     */
    private void renderNextBasic() {
        boolean nextPageFound = false;
        int page;
        // The request is consumed even when skipped because the page is no longer near or already
        // rendered.
        if (requestedBasicPage > 0) {
            if (pdf.isNearPage(requestedBasicPage) && !basicGenerated(requestedBasicPage)) {
                page = requestedBasicPage;
            } else {
                page = 0;
            }
            // Reset here, so a later getBasicAsync for another page replaces it rather than
            // queuing behind it.
            requestedBasicPage = 0;
        } else {
            page = 0;
        }
        //요청된 page가 없으면 현재, 다음, 이전 page 순으로 찾는다.
        if (page == 0) {
            // A missing current-page basic always comes first; neighbours are considered only when
            // neighbour caching applies.
            if (!basicGenerated(pdf.getPage())) {
                page = pdf.getPage();
            } else if (!LibConfiguration.CACHING_CURRENT_BASIC_ONLY || renderedPDF.isEbookMode()) {
                // Double-page viewing: next spread (+2) or, when that is not valid, +1; the
                // previous side is searched only when no next page was chosen.
                if (pdf.getMultiplConfigurationService().get_DOUBLE_PAGE_VIEWING()) {
                    if (pdf.isValidPage(pdf.getPage() + 2)) {
                        if (!basicGenerated(pdf.getPage() + 2)) {
                            page = pdf.getPage() + 2;
                            nextPageFound = true;
                        }
                    } else if (pdf.isValidPage(pdf.getPage() + 1) && !basicGenerated(pdf.getPage() + 1)) {
                        page = pdf.getPage() + 1;
                        nextPageFound = true;
                    }
                    if (!nextPageFound) {
                        if (pdf.isValidPage(pdf.getPage() - 2)) {
                            if (!basicGenerated(pdf.getPage() - 2)) {
                                page = pdf.getPage() - 2;
                            }
                        } else if (pdf.isValidPage(pdf.getPage() - 1)
                                && !basicGenerated(pdf.getPage() - 1)) {
                            page = pdf.getPage() - 1;
                        }
                    }
                } else if (pdf.hasNextPage() && !basicGenerated(pdf.getPage() + 1)) {
                    page = pdf.getPage() + 1;
                } else if (pdf.hasPrevPage() && !basicGenerated(pdf.getPage() - 1)) {
                    page = pdf.getPage() - 1;
                }
            }
        }
        // When no page was chosen, page is still 0 and the zoom and near-page checks decide
        // whether anything is rendered.
        float basicZoom = renderedPDF.getBasicZoom(page);
        // A non-positive basic zoom means the page cannot be rendered yet.
        if (basicZoom > 0.0F && pdf.isNearPage(page)) {
            RenderDataSet set = renderBasic(page, basicZoom);
            // Checked again after the render, because the page can stop being near or the view can
            // become invalid while the render blocks.
            if (set != null && viewState.isValidForRender() && pdf.isNearPage(page)) {
                set.completed = true;
                putBasic(page, set);
                // Outside ebook mode the view is asked to redraw here; the loop requests another
                // redraw after this call as well.
                if (!LibConfiguration.USE_EBOOK_MODE) {
                    renderedPDF.requestRendering();
                }
            }
        }
    }

    /**
     * Picks one tile to pre-render into the native cache, only when the view can render and the
     * native store has room: the current page at the current zoom, then the current page at the
     * reserved zoom, then the following pages.
     */
    private RenderData findPreRenderTile() {
        RenderData data = null;
        if (viewState.isValidForRender() && pdf.isNrdsMoreCachePossible()) {
            int page = pdf.getPage();
            search: {
                // Without current-page pre-rendering the search goes straight to the following
                // pages.
                if (LibConfiguration.PRERENDER_CURRENTPAGE_TILE && pdf.isValidPage(page)) {
                    data = createPreRenderTile(page);
                    if (data != null) {
                        break search;
                    }
                    //예약된 zoom이 basic zoom보다 크면 그 zoom의 tile도 미리 렌더한다.
                    if (reservedZoom > renderedPDF.getBasicZoom(page)) {
                        // Reserved-zoom tiles pass Integer.MAX_VALUE as the count limit and no
                        // ignore list, so only the native cache check filters them.
                        if (LibConfiguration.USE_NRDS && LibConfiguration.NATIVE_FILE_CACHING_FOR_TILE_EXTRA) {
                            if (!viewState.isValidForRender()) {
                                data = null;
                            } else if (prohibitPreRendering) {
                                data = null;
                            } else if (reservedZoom <= renderedPDF.getBasicZoom(page)) {
                                data = null;
                            } else {
                                data = createTileRenderData(page, reservedZoom, Integer.MAX_VALUE, null);
                            }
                        } else {
                            data = null;
                        }
                        if (data != null) {
                            break search;
                        }
                    }
                } else {
                    data = null;
                }
                // Pages after the current one up to TILE_DATA_CACHING_MAX_PAGE_COUNT - 1 of them:
                // with a count of 3 and page 5, pages 6 and 7 are tried.
                for (int i = page + 1; i <= LibConfiguration.TILE_DATA_CACHING_MAX_PAGE_COUNT + page - 1; i++) {
                    if (LibConfiguration.PRERENDER_NEXTPAGE_TILE && pdf.isValidPage(i)) {
                        data = createPreRenderTile(i);
                        if (data != null) {
                            break;
                        }
                    }
                }
            }
        }
        return data;
    }

    /**
     * The current-page request may abort a mismatching in-flight render and may adopt an offscreen
     * tile set of the same page.
     */
    @Override
    public RenderDataSet getTilesAsyncForCurrentPage(int page, float zoom, Rect absoluteVisibleRenderRect, Point renderedTileSize, Point tileStartAdj) {
        return prepareTiles(tileContext, page, zoom, absoluteVisibleRenderRect, renderedTileSize, tileStartAdj, true, true);
    }

    /**
     * Offscreen requests share one context, created on first use and reused for any page, so a
     * request for a new page replaces the previous offscreen one; they never abort a render or
     * adopt sets.
     */
    @Override
    public RenderDataSet getTilesAsyncForOtherPage(int page, float zoom, Rect absoluteVisibleRenderRect, Point renderedTileSize, Point tileStartAdj) {
        if (LibConfiguration.OTHERPAGE_TILEWORK == false) return null;

        RenderDataTileContext targetContext;
        synchronized (otherPageTileContexts) {
            if (AssignChecker.isEmpty(otherPageTileContexts)) {
                //현재 페이지 외에 오프스크린 context 하나를 둔다.
                targetContext = new RenderDataTileContext();
                otherPageTileContexts.add(targetContext);
            } else targetContext = otherPageTileContexts.get(0);
        }

        return prepareTiles(targetContext, page, zoom, absoluteVisibleRenderRect, renderedTileSize, tileStartAdj, false, false);
    }

    /**
     * The single worker that does all rendering; each pass does at most one unit of work and then
     * either loops again at once or waits on wakeLock.
     */
    final class RenderDataPrepareThread extends Thread {

        public RenderDataPrepareThread() {
            super();
            setName("RenderDataPrepareThread");
        }

        @Override
        public final void run() {
            // Set again here so a thread started without serviceInitStart still loops.
            running = true;
            while (running) {
                try {
                    // Stamped at the start of every pass so onClose can see that a new pass began.
                    lastLoopTime = System.currentTimeMillis();
                    // While the view cannot render, each pass frees basics, tiles and native
                    // tiles, so nothing stale is shown when it becomes valid.
                    if (!viewState.isValidForRender()) {
                        clearBasic();
                        clearTiles(true);
                        disposeTilesRequest();
                    } else if (pdf.isOpened() && !pdf.isClosedOrReadyForClose()) {
                        // During a zoom gesture, a save or higher-priority PDF work the pass
                        // renders nothing and goes straight to the wait.
                        if (!zoomService.isActivated()
                                && !pdf.isNowSaveProcessing()
                                && !pdf.isNowHasHighPriorityWorkingThanRender()) {
                            //swap, 현재 page tile, basic, 다른 page tile, prerender 순으로 처리한다.
                            if (needPageSwapRender()) {
                                // Each branch does one unit and continues without waiting, so
                                // earlier branches in this order always preempt later ones until
                                // their queue is empty.
                                processPageSwapRender();
                                renderedPDF.requestRendering();
                                continue;
                            }
                            if (needTilesForCurrentPage()) {
                                renderTiles(tileContext);
                                renderedPDF.requestRendering();
                                continue;
                            }
                            if (hasPendingBasicRender()) {
                                renderNextBasic();
                                renderedPDF.requestRendering();
                                continue;
                            }
                            if (LibConfiguration.OTHERPAGE_TILEWORK) {
                                RenderDataTileContext context = needTilesForOtherPage();
                                if (context != null) {
                                    renderTiles(context);
                                    renderedPDF.requestRendering();
                                    continue;
                                }
                            }
                            // Pre-rendering is the lowest priority and is paced by a 500 ms wait
                            // on wakeLock, which any new request cuts short.
                            RenderData data = findPreRenderTile();
                            if (data != null) {
                                renderPreRenderTile(data);
                                synchronized (wakeLock) {
                                    try {
                                        wakeLock.wait(500L);
                                    } catch (Exception e) {
                                        LogUtil.e(e);
                                    }
                                    // continue leaves the synchronized block and starts the next
                                    // pass without setting idle.
                                    continue;
                                }
                            }
                        }
                    } else {
                        // A closed or closing document only gets its running render aborted.
                        cancelGeneratingIf();
                    }
                } catch (Exception e) {}
                // idle is true only around this wait, which lasts up to 3000 ms or until a notify;
                // a notify sent while the thread is busy has no effect, and the timeout bounds the
                // delay.
                idle = true;
                synchronized (wakeLock) {
                    try {
                        // Skips the wait once running is cleared, so the loop ends right after
                        // this pass.
                        if (running) {
                            wakeLock.wait(3000L);
                        }
                    } catch (Exception e) {
                        LogUtil.e(e);
                    }
                }
                // Reset before the next pass so onClose sees the thread as busy.
                idle = false;
            }
        }
    }
}
