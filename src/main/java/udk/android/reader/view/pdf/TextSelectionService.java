/*
 * Drives text selection, column fitting and image-block zooming for a PDF view. Selection state
 * (start and end carets plus the highlight quads between them) is guarded by the object's own
 * monitor through synchronized methods. The column cache (columns, columnPage, columnIndex,
 * currentColumn) is guarded by lock and filled by worker threads from locateColumnAsync,
 * selectNextColumn, selectPreviousColumn and ColumnLoadThread. Those workers load columns, pick
 * one and end the loading screen. They then call fitColumn, which zooms and scrolls so the column
 * fills the surface and sets a scroll lock, and use its result to switch column-fit mode. Page
 * changes and zoom ends reported through the PDF and zoom listeners clear the selection or leave
 * column-fit mode, and registered TextSelectionListener objects hear about each change.
 */
package udk.android.reader.view.pdf;

import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

import udk.android.reader.env.LibConfiguration;
import udk.android.reader.pdf.CaretPosition;
import udk.android.reader.pdf.PDF;
import udk.android.reader.pdf.PDFEvent;
import udk.android.reader.pdf.PDFListener;
import udk.android.reader.pdf.TextColumn;
import udk.android.reader.pdf.TextParagraph;
import udk.android.reader.pdf.selection.QuadrangleSelection;
import udk.android.reader.pdf.selection.RectangleSelection;
import udk.android.util.AssignChecker;
import udk.android.util.DrawUtil;
import udk.android.util.LogUtil;

/**
 * 텍스트 선택과 관련된 Service.
 */
public class TextSelectionService implements PDFListener, ZoomListener {

    //------------------------------------------------------------------------------------------------------------
    // Constructor & Initializing
    //------------------------------------------------------------------------------------------------------------

    private PDFView pdfView;
    /**
     * Package-private so ColumnLoadThread, in the same package, can load columns through it.
     */
    PDF pdf;
    /**
     * Notified in insertion order; addListener skips duplicates, so each listener hears each event
     * once.
     */
    private List<TextSelectionListener> listeners;

    /**
     * Registers itself with both the PDF and the view's zoom service at once; dispose must be
     * called to undo both registrations, or the service keeps receiving events.
     */
    TextSelectionService(PDFView pdfView) {
        this.pdfView = pdfView;
        this.pdf = pdfView.getPDF();

        this.pdf.addListener(this);
        this.pdfView.getZoomService().addListener(this);

        this.listeners = new ArrayList<TextSelectionListener>();
    }

    //------------------------------------------------------------------------------------------------------------
    // TextSelection
    //------------------------------------------------------------------------------------------------------------

    private CaretPosition startCaret;
    private CaretPosition endCaret;
    /**
     * Highlight quads between startCaret and endCaret in the order the PDF returns them; the start
     * cursor uses the first and the end cursor the last. Null means no selection, which is what
     * hasSelection reports. These three fields are touched only inside synchronized methods.
     */
    private List<QuadrangleSelection> selections;

    //------------------------------------------------------------------------------------------------------------
    // Column, Paragraph, ImageBlock
    //------------------------------------------------------------------------------------------------------------

    List<TextColumn> columns; // 컬럼을 미리 읽어놓는다.
    /**
     * Kept even when column fit is off; getCurrentColumn and getParagraphs hide it unless
     * columnFitActive is set.
     */
    TextColumn currentColumn; // ---> 현재 선택된 TextColumn.
    /**
     * Compared with the page being worked on to decide whether columns must be reloaded; onOpen
     * resets it to 0 along with columns.
     */
    int columnPage; // columns 변수가 해당 페이지의 Column 정보를 가지고 있는지 확인하기 위해 만들어놓은 변수.
    /**
     * Can be -1 after locateColumnAsync finds no column under the tap; the next and previous
     * walkers then step from that value.
     */
    int columnIndex; // 현재 선택된 Column 인덱스.
    /**
     * Set only by setColumnFitMode; fitColumn reads it to choose between a target-changed event
     * and leaving activation to its caller.
     */
    private boolean columnFitActive;
    /**
     * Guards columns, currentColumn, columnPage and columnIndex; the selection fields use the
     * object's monitor instead, so holding one lock does not exclude the other.
     */
    Object lock = new Object(); // 컬럼 관련 변수 동기화용.

    //------------------------------------------------------------------------------------------------------------
    // Methods
    //------------------------------------------------------------------------------------------------------------

    /*
     * 컬럼 영역을 가로는 왼쪽, 세로는 가운데(화면보다 크면 위쪽) 기준으로 배치한 페이지 영역을 구하는 메서드.
     */
    private RectF computePageRect(int page, float zoomLevel, RectF columnRect) {
        
        RectF pageRect;
        
        RenderedSurface rs = this.pdfView.getRenderedSurface();
        
        // Shifting the page left by the zoomed column left edge puts that edge at x 0; for
        // example, column left 50 at zoom 2 gives page left -100.
        float left = 0 - (columnRect.left * zoomLevel);
        float right = left + this.pdf.getPageWidth(page, zoomLevel);
        // A column taller than the surface is pinned to its top edge; otherwise its vertical
        // center goes to the surface center. For example, surface height 1000 and column centerY
        // 200 at zoom 2 give top 500 - 400 = 100.
        float top = ((columnRect.height() * zoomLevel) > rs.height) ? 0 - (columnRect.top * zoomLevel) : (rs.height/2) - (columnRect.centerY() * zoomLevel);
        float bottom = top + this.pdf.getPageHeight(page, zoomLevel);

        // Right and bottom add the full page size at this zoom, so the rect is the page placement
        // in surface coordinates that fitColumn passes on for scrolling.
        pageRect = new RectF(left, top, right, bottom);

        return pageRect;
        
    }

    /*
     * 컬럼 뷰모드와 스크롤락을 변경하는 메서드.
     *
     * @param active activate 여부.
     */
    void setColumnFitMode(boolean active) {

        // Activation fires onColumnFitActivated even when fit mode is already on; callers that
        // must avoid a repeat check isColumnFitActive first.
        if(active) {
            // 렌더링된 PDF 프리렌더링 방지.
            this.pdfView.getRenderedPDF().setProhibitPreRendering(true);

            this.columnFitActive = true;
            for(TextSelectionListener l : this.listeners) l.onColumnFitActivated(null);
        } else {
            // 렌더링된 PDF 프리렌더링 허용.

            this.pdfView.getRenderedPDF().setProhibitPreRendering(false);

            // Read before clearing so onColumnFitDeactivated fires only on a real change from
            // active to inactive.
            boolean changed = this.columnFitActive;

            this.columnFitActive = false;

            InteractionService is = pdfView.getInteractionService();

            // Releases whichever lock fitColumn set: vertical for sideways columns, horizontal
            // otherwise.
            if(is.getHScrollLock() || is.getVScrollLock()) {
                is.deactivateScrollLock();
            }

            if(changed) {
                for(TextSelectionListener l : this.listeners) l.onColumnFitDeactivated(null);
            }
        }

    }

    /*
     * ColumnFit. 즉, zoom to current column.
     *
     * @param pageNo 페이지 번호
     */
    boolean fitColumn(int pageNo) {

        try {

            // No column is chosen, for example when a walker ran past the first or last page or a
            // tap hit no column, so the caller gets false and usually leaves fit mode.
            if (currentColumn == null) return false;

            float maxFitZoomLevel;
            RectF maxFitColumnRect;

            RenderedSurface rs = this.pdfView.getRenderedSurface();

            // 현재 컬럼영역을 구한다.
            RectangleSelection rectangleSelection = currentColumn.getRectangleSelection();
            // Column area at zoom 1 grown by the configured padding, so all later sizes are page
            // units multiplied by the chosen zoom.
            maxFitColumnRect = DrawUtil.expand(rectangleSelection.area(1f), LibConfiguration.COLUMN_FITTING_PADDING);

            // 컬럼의 회전 각도를 90도 단위 (0 ~ 3)로 정규화한다.
            int rotation = (this.pdf.getTextColumnRotationSL(currentColumn.getPage(), currentColumn.getFlowIndex(), currentColumn.getColumnIndex()) % 360 + 360) % 360 / 90;
            // The expression above maps any angle, negative ones included, to 0 through 3: -90
            // gives (-90 + 360) % 360 = 270, and 270 / 90 = 3. With rotation fitting turned off in
            // configuration, every column is treated as upright.
            if(!LibConfiguration.COLUMN_FITTING_WITH_ROTATION) rotation = 0;

            // Sideways columns (1 or 3) are fitted by height, the others by width; for example,
            // surface width 1080 and padded column width 540 give zoom 2.
            if (rotation == 1 || rotation == 3) {
                maxFitZoomLevel = rs.height / maxFitColumnRect.height();
            } else {
                maxFitZoomLevel = rs.width / maxFitColumnRect.width();
            }

            // Page placement in surface coordinates. Each case pins the column's leading edge for
            // its direction when the column overflows the surface, or centers the column when it
            // fits.
            RectF scrollRect = null;

            switch (rotation) {

                // The page's right edge is placed so that the column's right side meets the
                // surface's right edge when the column is wider than the surface, or so that its
                // horizontal center sits on the surface center otherwise. pWidth minus the zoomed
                // column x is the distance from that point to the page's right edge.
                case 1: {

                    RenderedSurface s = this.pdfView.getRenderedSurface();

                    int pWidth = this.pdf.getPageWidth(pageNo, maxFitZoomLevel);

                    // Vertical 기준으로 배치.
                    float top = 0 - maxFitColumnRect.top * maxFitZoomLevel;
                    float bottom = top + this.pdf.getPageHeight(pageNo, maxFitZoomLevel);

                    // Right 기준으로 배치.
                    float right = ((maxFitColumnRect.width() * maxFitZoomLevel) > s.width) ? s.width + (pWidth - maxFitColumnRect.right * maxFitZoomLevel) : (s.width/2) + (pWidth - maxFitColumnRect.centerX() * maxFitZoomLevel);
                    float left = right - pWidth;

                    scrollRect = new RectF(left, top, right, bottom);
                    break;

                }

                // Mirrors the upright case vertically: it anchors the page's bottom edge, pinning
                // the column bottom to the surface bottom when the column is too tall, else
                // centering it.
                case 2: {

                    RenderedSurface s = this.pdfView.getRenderedSurface();

                    int pHeight = this.pdf.getPageHeight(pageNo, maxFitZoomLevel);

                    // Horizental 기준으로 배치.
                    float left = 0 - maxFitColumnRect.left * maxFitZoomLevel;
                    float right = left + this.pdf.getPageWidth(pageNo, maxFitZoomLevel);

                    // Bottom 기준으로 배치.
                    float bottom = ((maxFitColumnRect.height() * maxFitZoomLevel) > s.height) ? s.height + (pHeight - maxFitColumnRect.bottom * maxFitZoomLevel) : (s.height/2) + (pHeight - maxFitColumnRect.centerY() * maxFitZoomLevel);
                    float top = bottom - pHeight;

                    scrollRect = new RectF(left, top, right, bottom);
                    break;
                }

                // Same vertical placement as case 1, but a column wider than the surface is pinned
                // to its left edge rather than its right.
                case 3: {

                    RenderedSurface s = this.pdfView.getRenderedSurface();

                    // Vertical 기준으로 배치.
                    float top = 0 - maxFitColumnRect.top * maxFitZoomLevel;
                    float bottom = top + this.pdf.getPageHeight(pageNo, maxFitZoomLevel);

                    // Left 기준으로 배치.
                    float left = ((maxFitColumnRect.width() * maxFitZoomLevel) > s.width) ? 0 - maxFitColumnRect.left * maxFitZoomLevel : (s.width/2) - maxFitColumnRect.centerX() * maxFitZoomLevel;
                    float right = left + this.pdf.getPageWidth(pageNo, maxFitZoomLevel);

                    scrollRect = new RectF(left, top, right, bottom);
                    break;
                    
                }

                // Rotation 0, which covers every column when rotation fitting is off.
                default : {
                    
                    scrollRect = computePageRect(pageNo, maxFitZoomLevel, maxFitColumnRect);

                }

            }
            // A column on another page, reached by the next or previous walkers, needs the page
            // switch and the zoom applied together; on the current page, zooming to bounds is
            // enough.
            if (pageNo != this.pdf.getPage()) {

                this.pdfView.updateDirectly(pageNo, maxFitZoomLevel, scrollRect);

            } else {

                this.pdfView.getZoomService().zoomToBounds(maxFitZoomLevel, scrollRect);

            }

            // Locks scrolling on the same axis the zoom was fitted to above.
            if (rotation == 1 || rotation == 3) {
                InteractionService is = this.pdfView.getInteractionService();

                is.activateVScrollLock();
            } else {
                InteractionService is = this.pdfView.getInteractionService();

                is.activateHScrollLock();
            }

            // When fit mode is already on, only the target changed; when it is off, the caller
            // turns it on afterwards, and that fires the activated event instead.
            if (this.columnFitActive) {
                this.notifyColumnFitTargetChanged();
            }

            return true;

        } catch (Exception e) {
            // Any failure in the PDF or view calls is logged and reported as false, so callers
            // leave fit mode or run their error handler.
            LogUtil.e(e);
        }

        return false;

    }

    /**
     * 주어진 영역과 겹치는 단어들의 텍스트를 반환하는 메서드.
     *
     * @param pdf PDF 객체.
     * @param pageNo 몇번째 페이지인지.
     * @param outsideZoomLevel 외부적으로 줌 레벨을 변환.
     * @param rf 확인할 영역.
     * @return 영역과 겹치는 단어들의 텍스트.
     */
    public static List<String> instantGetHittedText(PDF pdf, int pageNo, float outsideZoomLevel, RectF rf) {

        // Static so it can run against any PDF; results are word texts in word order, each word at
        // most once.
        List<String> result = new ArrayList<String>();

        int wordCount = pdf.getWordCount(pageNo);

        // Queries the PDF once per word, so the cost grows with the page's word count.
        for (int i = 0; i < wordCount; i++) {

            CaretPosition wordS = new CaretPosition(i, 0);
            CaretPosition wordE = new CaretPosition(i, CaretPosition.WORD_END);

            List<QuadrangleSelection> selectionList = pdf.getHighlightInRange(pageNo, wordS, wordE);

            if (AssignChecker.isAssigned(selectionList)) {
                // A word split over several quads is added once: the first quad from the end that
                // intersects rf adds the whole word's text, and the break skips the rest.
                for (int j = selectionList.size() - 1; j >= 0; j--) {
                    QuadrangleSelection qs = selectionList.get(j);

                    if (RectF.intersects(qs.area(outsideZoomLevel), rf)) {
                        result.add(pdf.getTextInRange(pageNo, wordS, wordE));
                        break;
                    }
                }
            }

        }

        return result;

    }

    /**
     * Listener callbacks in this group receive null as their event argument.
     */
    private void notifySelectionActivated() {
        for(TextSelectionListener l : this.listeners) l.onTextSelectionActivated(null);
    }

    private void notifyNoSelectableText() {
        for(TextSelectionListener l : this.listeners) l.onNoSelectableTextInPage(null);
    }

    private void notifyColumnFitTargetChanged() {
        for(TextSelectionListener l : this.listeners) l.onColumnFitTargetChanged(null);
    }

    /**
     * 커서 시작 좌표값 반환하는 메서드.
     *
     * @param zoomLevel 확대 수준
     * @return 커서 시작 위치를 포인트객체로 반환.
     */
    final synchronized PointF getStartCursorPoint(float zoomLevel) {

        // Stays null when there is no selection or the calculation throws, so callers must handle
        // null.
        PointF result = null;

        try {

            if (selections == null) {
                return null;
            }

            QuadrangleSelection qs = selections.get(0);

            double[] pp = qs.getPgPts();
            // Converts the first quad's page points to device points at the given zoom; the code
            // reads them as x and y pairs at indexes 0 to 7.
            int[] xy = this.pdf.devPts(qs.getPage(), zoomLevel, pp);

            // 시작 커서 계산.
            float sx = xy[6] + (LibConfiguration.SIZE_PX_CURSOR / 2) * DrawUtil.normalize(xy[6] - xy[0]);
            // The handle is pushed half a cursor size away from (xy[6], xy[7]) along
            // DrawUtil.normalize of its difference from (xy[0], xy[1]); moveStartCaret subtracts
            // the same offset to map a dragged handle back onto the text.
            float sy = xy[7] + (LibConfiguration.SIZE_PX_CURSOR / 2) * DrawUtil.normalize(xy[7] - xy[1]);

            result = new PointF(sx, sy);

        } catch (Exception e) {
            LogUtil.e(e);
        }

        return result;
    }

    /**
     * 현재 페이지에서 주어진 좌표를 포함하는 컬럼을 찾는 메서드.
     *
     * @param clx 가로 좌표
     * @param cly 세로 좌표
     * @return 좌표를 포함하는 컬럼, 없으면 null.
     */
    final TextColumn findColumnAt(float clx, float cly) {

        try {

            // Uses the current page and zoom, so columns cached for another page are skipped by
            // the page check below.
            int pageNo = this.pdf.getPage();
            float zoomLevel = this.pdf.getZoom();

            synchronized (lock) {

                // Searches only the cache and never loads, so it returns null until a loader has
                // filled columns for this page.
                if (AssignChecker.isAssigned(columns)) {

                    for (TextColumn column : columns) {

                        if (column != null && pageNo == column.getPage()
                                && column.getRectangleSelection().area(zoomLevel).contains(clx, cly)) {
                            // When areas overlap, the first containing column in list order wins.
                            return column;
                        }

                    }

                }
            }

        } catch (Exception e) {
            LogUtil.e(e);
        }

        return null;
    }

    /**
     * 컬럼 맞춤 모드를 해제하는 메서드.
     */
    final void exitColumnFit() {
        this.setColumnFitMode(false);
    }

    /*
     * 등록한 리스너를 해제한다.
     */
    final void dispose() {

        // Counterpart of the constructor's registration.
        this.pdfView.getZoomService().removeListener(this);
        this.pdf.removeListener(this);

    }

    void locateColumnAsync(final float clx, final float cly, final Runnable errorHandler) {

        // 로딩화면 열어놓음.
        this.notifyLoadingStart();

        // Read before starting the thread so the worker uses the page the tap was on, even if the
        // page changes meanwhile.
        final int pageNo = this.pdf.getPage(); // UI 쓰레드에서 일단 따놔야 됨.

        new Thread(){
            public final void run() {

                synchronized (lock) {

                    // Columns already loaded for this page are reused; otherwise they are loaded
                    // here on the worker thread.
                    if (pageNo != columnPage) {
                        columns = pdf.getTextColumnListSL(pageNo);
                        columnPage = pageNo;
                    }

                    // Reset first, so a tap outside every column leaves no current column and
                    // fitColumn returns false.
                    columnIndex = -1;
                    currentColumn = null;

                    if (AssignChecker.isAssigned(columns)) {

                        // Column areas are scaled to the current zoom so they can be compared with
                        // the tap coordinates.
                        float zoomLevel = pdf.getZoom();
                        for (int i = 0; i < columns.size(); i++) {

                            TextColumn c = columns.get(i);

                            // 영역안에 있는지 확인.
                            if (c.getRectangleSelection().area(zoomLevel).contains(clx, cly)) {
                                columnIndex = i;
                                currentColumn = columns.get(columnIndex);
                                break;
                            }

                        }

                    }
                }

                // 로딩 화면 닫음.
                notifyLoadingEnd();

                // If the page changed while loading, nothing is fitted and errorHandler is not run
                // either.
                if(pageNo == pdf.getPage()) {

                    if (fitColumn(pageNo)) {

                        // Called even when fit mode is already on, so onColumnFitActivated can
                        // fire again.
                        setColumnFitMode(true);

                    } else {

                        if (errorHandler != null) errorHandler.run();
                    }

                }
            }
        }.start();
    }

    /**
     * 해당 x, y 위치에 그림이 있는 경우 줌인하는 메서드.
     * UI 쓰레드와는 별개의 쓰레드로 동작.
     *
     * @param pageNo 해당 페이지 번호
     * @param clx 가로 좌표 (현재 줌 레벨 기준)
     * @param cly 세로 좌표 (현재 줌 레벨 기준)
     * @param errorHandler 그림이 없거나 페이지가 바뀐 경우 실행
     */
    void zoomToImageBlockAsync(final int pageNo, final float clx, final float cly, final Runnable errorHandler) {

        // 로딩화면 열어놓음.
        this.notifyLoadingStart();

        new Thread() {

            public final void run() {

                List<RectangleSelection> list = pdf.getImageBlockList(pageNo);

                RectF r = null;

                if(!AssignChecker.isEmpty(list)) {

                    float zoomLevel = pdf.getZoom();

                    // Converts the tap to zoom-1 page units so it can be tested against area(1f);
                    // for example, clx 300 at zoom 2 gives x 150.
                    float x = clx / zoomLevel;
                    float y = cly / zoomLevel;

                    RectF keep = null; // 합쳐진 이미지 블록 영역.

                    for (RectangleSelection sub : list) {

                        RectF rr = sub.area(1f);

                        // A block containing the point starts or grows the union, and a block
                        // later in the list that overlaps the union so far joins it. Blocks that
                        // come before the first containing block are never compared.
                        if (rr.contains(x, y)) {
                            if (keep == null) {
                                keep = rr;
                            } else {
                                keep.union(rr);
                            }
                        } else {
                            if (keep != null && RectF.intersects(keep, rr)) {
                                keep.union(rr);
                            }
                        }

                    }

                    if (keep != null) {
                        r = new RectF(keep.left, keep.top, keep.right, keep.bottom);
                    }
                }

                notifyLoadingEnd();

                // With no block under the tap, or after a page change during loading, errorHandler
                // runs and nothing is zoomed.
                if (r == null || pageNo != pdf.getPage()) {
                    if(errorHandler != null) {
                        errorHandler.run();
                    }
                    return;
                } else {

                    RenderedPDF rpdf = pdfView.getRenderedPDF();

                    float zoomLevel;
                    RectF maxFitRect;

                    RectF paddedRect = DrawUtil.expand(r, LibConfiguration.COLUMN_FITTING_PADDING);

                    // The smaller ratio fits the whole padded block in both directions; for
                    // example, surface 1080x1920 and block 540x480 give min(2, 4) = 2.
                    zoomLevel = Math.min(pdfView.getRenderedSurface().width / paddedRect.width(), pdfView.getRenderedSurface().height / paddedRect.height());
                    maxFitRect = paddedRect;

                    // 페이지 전체를 보여주기 위한 줌인은 필요가 없음.
                    if (zoomLevel - pdfView.getZoomService().getFitZoomForPage(pageNo) < 0.1f) {

                        // Reached when the block zoom is less than 0.1 above the page-fit zoom,
                        // for example fit 1.5 and block 1.55. Outside ebook mode the page is
                        // refitted around the surface center; in ebook mode the view is left
                        // unchanged.
                        if(!rpdf.isEbookMode()) {
                            // 화면 가운데를 기준으로 페이지에 맞춘다.
                            ZoomService zoomService = pdfView.getZoomService();
                            zoomService.fitPageAt(zoomService.surface.width / 2, zoomService.surface.height / 2);
                        } // isEbookMode

                        return;

                    } // zoomLevel

                    RectF scrollRect = null;
                    RenderedSurface s = pdfView.getRenderedSurface();

                    // Horizental, Vertical 가운데 기준으로 배치.
                    float hcenter = (s.width/2) - maxFitRect.centerX() * zoomLevel;
                    // Centers the block horizontally: page left is surface center minus zoomed
                    // block centerX. For example, width 1080, centerX 200 and zoom 2 give 540 -
                    // 400 = 140, and right adds the page width at that zoom.
                    float right = hcenter + pdf.getPageWidth(pageNo, zoomLevel);
                    float left = hcenter;

                    // Same centering vertically, with top derived from the block centerY.
                    float vcenter = (s.height/2) - maxFitRect.centerY() * zoomLevel;
                    float top = vcenter;
                    float bottom = vcenter + pdf.getPageHeight(pageNo, zoomLevel);

                    scrollRect = new RectF(left, top, right, bottom);

                    // Unlike fitColumn, this sets no scroll lock and leaves column-fit mode
                    // unchanged.
                    pdfView.getZoomService().zoomToBounds(zoomLevel, scrollRect);

                }
            }

        }.start();
    }

    /**
     * 실제로 선택(셋팅)이 된다.
     *
     * @param startCaret 시작 위치
     * @param endCaret 끝 위치
     */
    final synchronized void setSelection(CaretPosition startCaret, CaretPosition endCaret) {

        List<QuadrangleSelection> selections = pdf.getHighlightInRange(startCaret, endCaret);

        // Carets are stored only if the PDF returns quads; otherwise the old selection stays and
        // listeners hear that there is no selectable text.
        if (AssignChecker.isAssigned(selections)) {

            this.selections = selections;
            this.startCaret = startCaret;
            this.endCaret = endCaret;

            this.notifySelectionActivated();

        } else {
            this.notifyNoSelectableText();
        }

    }

    /**
     * Listener 추가
     *
     * @param listener 추가할 listener.
     */
    final void addListener(TextSelectionListener listener) {

        // Registering the same listener twice is ignored.
        if (!this.listeners.contains(listener)) this.listeners.add(listener);

    }

    /**
     * 시작점과 끝점을 가지고 선택하는 메서드.
     *
     * @param sx 시작 x 좌표
     * @param sy 시작 y 좌표
     * @param ex 마지막 x 좌표
     * @param ey 마지막 y 좌표
     * @return boolean으로 결과 반환.
     */
    final synchronized boolean selectRange(float sx, float sy, float ex, float ey) {

        boolean result = false;

        // A closed or closing document leaves the selection as it was and returns false.
        if (this.pdf.isOpened() && !this.pdf.isClosedOrReadyForClose()) {

            // Both points are resolved on the current page at the current zoom; a point off the
            // text gives null and no change.
            CaretPosition s = pdf.findCaretPos(pdf.getPage(), pdf.getZoom(), sx, sy);
            CaretPosition e = pdf.findCaretPos(pdf.getPage(), pdf.getZoom(), ex, ey);

            if (s != null && e != null) {

                List<QuadrangleSelection> selections = pdf.getHighlightInRange(s, e);

                // Stores the range without notifying listeners, unlike setSelection and
                // selectWordAt; the caller learns the outcome from the return value.
                if (AssignChecker.isAssigned(selections)) {

                    this.selections = selections;
                    this.startCaret = s;
                    this.endCaret = e;

                    result = true;
                }
            }
        }

        return result;
    }

    /**
     * 인덱스를 얻어오는 메서드.
     *
     * @return 현재 선택된 Column의 인덱스 반환.
     */
    final int getColumnIndex() {
        return columnIndex;
    }

    /**
     * 커서 끝 좌표값 반환하는 메서드.
     *
     * @param zoomLevel 확대 정도 (스케일)
     * @return 커서 끝 위치를 PointF 객체로 반환.
     */
    final synchronized PointF getEndCursorPoint(float zoomLevel) {

        PointF result = null;

        try {

            if (selections == null) return null;

            // The last quad holds the end of the selection.
            QuadrangleSelection es = selections.get(selections.size() - 1);

            double[] pp = es.getPgPts();
            int[] xy = pdf.devPts(es.getPage(), zoomLevel, pp);

            // 끝 커서 계산.
            float ex = xy[2] + (LibConfiguration.SIZE_PX_CURSOR / 2) * DrawUtil.normalize(xy[2] - xy[4]);
            // Mirrors the start cursor: the handle is pushed from (xy[2], xy[3]) away from (xy[4],
            // xy[5]), and moveEndCaret subtracts the same offset.
            float ey = xy[3] + (LibConfiguration.SIZE_PX_CURSOR / 2) * DrawUtil.normalize(xy[3] - xy[5]);

            result = new PointF(ex, ey);

        } catch (Exception e) {
            LogUtil.e(e);
        }

        return result;
    }

    /*
     * 선택을 해제한다.
     */
    final synchronized void clearSelection() {

        // Listeners hear onTextSelectionDeactivated only when a selection existed, so repeated
        // clears stay silent.
        if (this.hasSelection()) {

            this.selections = null;
            this.startCaret = null;
            this.endCaret = null;

            for (TextSelectionListener l : this.listeners)
                l.onTextSelectionDeactivated(null);
        }

    }

    /**
     * Called before each worker thread starts; each worker calls notifyLoadingEnd before fitting,
     * on failure paths too.
     */
    final void notifyLoadingStart() {
        for (TextSelectionListener l : this.listeners) l.onNeedLoadingStart();
    }

    final void notifyLoadingEnd() {
        for (TextSelectionListener l : this.listeners) l.onNeedLoadingEnd();
    }

    /**
     * 컬럼 맞춤 중인 현재 컬럼의 영역을 마진만큼 확장하여 반환.
     *
     * @param zooming 현재 줌 레벨 (즉, scale)
     * @param margin 기본 마진값
     * @return 확장된 영역, 컬럼 맞춤 중이 아니면 null.
     */
    final RectF getCurrentColumnArea(float zooming, float margin) {

        RectF r = null;

        // Null unless fit mode is on and a column is chosen.
        if (this.columnFitActive && this.currentColumn != null) {

            RectangleSelection columnSelection = this.currentColumn.getRectangleSelection();

            RectF columnRect = columnSelection.area(1f);
            // The margin is added in zoom-1 units before scaling; for example, left 100, margin 10
            // and zoom 2 give (100 - 10) * 2 = 180.
            r = new RectF((columnRect.left - margin) * zooming, (columnRect.top - margin) * zooming,
                    (columnRect.right + margin) * zooming, (columnRect.bottom + margin) * zooming);

        }

        return r;
    }

    /**
     * Listener 제거.
     *
     * @param listener 제거할 listener.
     */
    final void removeListener(TextSelectionListener listener) {

        this.listeners.remove(listener);

    }

    /**
     * 실제로 현재 column fit 모드인지를 나타냄.
     */
    final boolean isColumnFitActive() {
        return this.columnFitActive;
    }

    /**
     * 선택된 단어.
     *
     * @param clx 가로 좌표
     * @param cly 세로 좌표
     * @return 선택되었는가 여부를 반환.
     */
    final synchronized boolean selectWordAt(float clx, float cly) {

        boolean result = false;

        if (this.pdf.isOpened() && !this.pdf.isClosedOrReadyForClose()) {

            // The tapped position is widened to the whole word containing it through startInWord
            // and endInWord.
            CaretPosition c = pdf.findCaretPos(pdf.getPage(), pdf.getZoom(), clx, cly);

            if (c != null) {

                CaretPosition s = c.startInWord();
                CaretPosition e = c.endInWord();

                List<QuadrangleSelection> selections = pdf.getHighlightInRange(s, e);

                if (AssignChecker.isAssigned(selections)) {

                    this.selections = selections;
                    this.startCaret = s;
                    this.endCaret = e;

                    this.notifySelectionActivated();

                    result = true;

                } else {

                    this.notifyNoSelectableText();

                }
            }
        }

        return result;
    }

    /**
     * 시작 좌표값을 토대로 움직이는 메서드.
     *
     * @param clx 가로 좌표
     * @param cly 세로 좌표
     */
    final synchronized void moveStartCaret(float clx, float cly) {

        if (this.pdf.isOpened() && !this.pdf.isClosedOrReadyForClose()) {

            // With an existing selection, the touch point is shifted back by the offset
            // getStartCursorPoint added, so dragging the handle resolves to the caret at the text
            // edge rather than under the handle.
            if (AssignChecker.isAssigned(selections)) {

                QuadrangleSelection ss = selections.get(0);

                double[] pp = ss.getPgPts();
                int[] xy = this.pdf.devPts(ss.getPage(), this.pdf.getZoom(), pp);

                clx -= (LibConfiguration.SIZE_PX_CURSOR / 2) * DrawUtil.normalize(xy[6] - xy[0]);
                cly -= (LibConfiguration.SIZE_PX_CURSOR / 2) * DrawUtil.normalize(xy[7] - xy[1]);
            }

            CaretPosition s = pdf.findCaretPos(pdf.getPage(), pdf.getZoom(), clx, cly);

            if (s != null) {

                // The range is rebuilt from the new start to the unchanged endCaret.
                List<QuadrangleSelection> selections = pdf.getHighlightInRange(s, this.endCaret);

                if (AssignChecker.isAssigned(selections)) {
                    // A move onto word 0, char 0 is ignored when the old start was not in word 0;
                    // the selection and startCaret then stay as they were.
                    if (!(this.startCaret.wordIndex != 0 && s.wordIndex == 0 && s.charIndex == 0)) {
                        this.selections = selections;
                        this.startCaret = s;

                    }
                }
            }
        }

    }

    /**
     * 현재 컬럼 가져오기.
     *
     * @return 컬럼 맞춤 중이면 TextColumn 객체, 아니면 null.
     */
    final TextColumn getCurrentColumn() {
        return this.columnFitActive ? this.currentColumn : null;
    }

    /**
     * 끝 좌표값을 토대로 움직이는 메서드.
     *
     * @param clx 가로 좌표
     * @param cly 세로 좌표
     */
    final synchronized void moveEndCaret(float clx, float cly) {

        if (this.pdf.isOpened() && !this.pdf.isClosedOrReadyForClose()) {

            if (AssignChecker.isAssigned(selections)) {

                QuadrangleSelection es = selections.get(selections.size() - 1);

                double[] pp = es.getPgPts();
                int[] xy = this.pdf.devPts(es.getPage(), this.pdf.getZoom(), pp);

                clx -= (LibConfiguration.SIZE_PX_CURSOR / 2) * DrawUtil.normalize(xy[2] - xy[4]);
                cly -= (LibConfiguration.SIZE_PX_CURSOR / 2) * DrawUtil.normalize(xy[3] - xy[5]);
            }

            CaretPosition e = pdf.findCaretPos(pdf.getPage(), pdf.getZoom(), clx, cly);

            if (e != null) {

                // The range is rebuilt from the unchanged startCaret to the new end.
                List<QuadrangleSelection> selections = pdf.getHighlightInRange(this.startCaret, e);

                if (AssignChecker.isAssigned(selections)) {
                    // Same rule as for the start caret: landing on word 0, char 0 from a later
                    // word leaves the end where it was.
                    if (!(this.endCaret.wordIndex != 0 && e.wordIndex == 0 && e.charIndex == 0)) {
                        this.selections = selections;
                        this.endCaret = e;

                    }
                }
            }
        }

    }

    /*
     * before zoom end 동작.
     */
    @Override
    public void onBeforeZoomEnd(ZoomEvent event) {
    	
    }

    /*
     * close 동작.
     */
    @Override
    public void onClose(PDFEvent event) {
    	
    }

    /*
     * 메모리가 부족할 경우
     */
    @Override
    public void onMemoryLack(PDFEvent event) {
    	
    }

    /*
     * open 동작
     */
    @Override
    public void onOpen(PDFEvent event) {
        // A newly opened document starts with no selection, no cached columns and with
        // pre-rendering allowed again.
        this.clearSelection();
        // The cache is reset under lock because worker threads read it; null columns make the next
        // and previous walkers reload.
        synchronized (lock) {
            this.columns = null;
            this.columnPage = 0;
            this.currentColumn = null;
        }
        this.pdfView.getRenderedPDF().setProhibitPreRendering(false); // 프리렌더링 금지를 해제한다.
    }

    @Override
    public void onPDFReady(PDFEvent event) {

    }

    /*
     * 상태 변화 동작
     */
    @Override
    public void onStatusChanged(PDFEvent event) {

        // Only page events matter here, and each of them clears the selection.
        if (event.pageEvented) {

            this.clearSelection();

            if (this.columnFitActive) {

                // Fit mode survives only when the new page is the one the columns were loaded for.
                // This holds after fitColumn moves to a walker's page, because the walker set
                // columnPage before fitting.
                if (this.columnPage != event.page) {

                    this.setColumnFitMode(false);

                }

            }

        }

    }

    @Override
    public void onStatusChanging(PDFEvent event) {

    }

    @Override
    public void onZoomActivated(ZoomEvent event) {

    }

    /*
     * 줌이 끝났을 때의 동작.
     */
    @Override
    public void onZoomEnd(ZoomEvent event) {

        // A zoom end leaves fit mode unless the event asks to keep the scroll lock state.
        if (!event.dontChangeScrollLockState) {
            this.setColumnFitMode(false);
        }

    }

    final synchronized CaretPosition getStartCaretPosition() {
        return this.startCaret;
    }

    final synchronized CaretPosition getEndCaretPosition() {
        return this.endCaret;
    }

    /*
     * 현재 선택된 텍스트가 있는가에 대한 여부 메서드.
     */
    final synchronized boolean hasSelection() {
        return this.selections != null;
    }

    /**
     * 텍스트의 paragraph (문단) 반환.
     *
     * @return 컬럼 맞춤 중이면 TextParagraph 객체 리스트, 아니면 null.
     */
    final List<TextParagraph> getParagraphs() {
        // Returns null when fit mode is off.
        return this.columnFitActive ? this.pdf.getTextParagraphList(this.currentColumn) : null;
    }

    /*
     * 이전 컬럼 선택.
     */
    final void selectPreviousColumn() {

        this.notifyLoadingStart();

        new Thread() {

            public final void run() {

                // Starts on the current page and uses the cached index if the columns belong to
                // it, so the first step is the column before the current one.
                int i = pdf.getPage();

                for (; i > 0; i--) {
                    synchronized (lock) {
                        // On each newly loaded page, columnIndex is set to the column count, so
                        // the decrement below picks the last column.
                        if (columns == null || i != columnPage) {
                            columns = pdf.getTextColumnListSL(i);
                            columnPage = i;

                            // 컬럼이 없는 페이지는 건너뛴다.
                            if (AssignChecker.isEmpty(columns)) {
                                currentColumn = null;
                                // Continue still runs i--, so the walk moves on to the previous
                                // page.
                                continue;
                            }

                            columnIndex = columns.size();
                        }

                        // Past the first column, currentColumn is cleared and the loop moves to
                        // the page before.
                        if (columnIndex - 1 < 0) {
                            currentColumn = null;
                        } else {
                            columnIndex--;
                            currentColumn = columns.get(columnIndex);
                        }
                    }

                    if (currentColumn != null) break;
                }

                notifyLoadingEnd();

                // If the loop reached page 0 without a column, currentColumn is null, fitColumn
                // fails and fit mode is switched off. For example, on page 3 with index 0 cached,
                // the walk reloads page 2 and picks its last column.
                if (fitColumn(i)) {

                    // Activation is requested only on a change, so an ongoing fit gets only the
                    // target-changed event from fitColumn.
                    if (!isColumnFitActive()) {
                        setColumnFitMode(true);
                    }
                } else {

                    setColumnFitMode(false);

                }

            }
        }.start();
    }

    /*
     * 다음 컬럼 선택.
     */
    final void selectNextColumn() {

        this.notifyLoadingStart();

        new Thread() {

            public final void run() {

                int i = pdf.getPage();

                // Runs through the last page; if no column is found, i ends one past the page
                // count with currentColumn null, so fitColumn fails and fit mode is switched off.
                for (; i <= pdf.getPageCount(); i++) {
                    synchronized (lock) {

                        if (columns == null || i != columnPage) {

                            columns = pdf.getTextColumnListSL(i);
                            columnPage = i;

                            // 컬럼이 없는 페이지는 건너뛴다.
                            if (AssignChecker.isEmpty(columns)) {
                                currentColumn = null;
                                continue;
                            }

                            // Set to -1 so the increment below selects column 0 of a freshly
                            // loaded page.
                            columnIndex = -1;

                        }

                        // After the last column, currentColumn is cleared and the loop goes to the
                        // next page.
                        if (columnIndex + 1 >= columns.size()) {

                            currentColumn = null;

                        } else {
                            columnIndex++;
                            currentColumn = columns.get(columnIndex);
                        }

                    }

                    if (currentColumn != null) break;
                }

                notifyLoadingEnd();

                if (fitColumn(i)) {

                    if (!isColumnFitActive()) {
                        setColumnFitMode(true);
                    }
                } else {

                    setColumnFitMode(false);

                }

            }
        }.start();
    }

    /**
     * 현재 페이지에서 컬럼 맞춤을 다시 적용한다. 실패하면 컬럼 맞춤 모드를 해제한다.
     */
    final void refitColumn() {
        // Uses the cached currentColumn; with none chosen, fit mode is left.
        if (!this.fitColumn(this.pdf.getPage())) {
            this.setColumnFitMode(false);
        }
    }

    /**
     * 주어진 영역과 겹치는 단어들의 텍스트를 반환하는 메서드.
     *
     * @param pageNo 몇번째 페이지인지.
     * @param outsideZoomLevel 외부적으로 줌 레벨을 변환.
     * @param rf 확인할 영역.
     * @return 영역과 겹치는 단어들의 텍스트.
     */
    public List<String> instantGetHittedText(int pageNo, float outsideZoomLevel, RectF rf) {
        // Delegates to the static version with this service's PDF.
        return instantGetHittedText(this.pdf, pageNo, outsideZoomLevel, rf);
    }

    /**
     * 주어진 영역과 겹치는 텍스트 블록 영역을 구한다.
     *
     * @param pageNo 페이지번호
     * @param outsideZoomLevel 확대정도 (scale)
     * @param rf 영역
     * @param upDownGap 블록 높이에 대해 위아래에서 줄일 비율
     * @return 영역과 겹치는 텍스트 블록 영역 목록
     */
    public List<QuadrangleSelection> instantGetHittedTextBlockAreas(int pageNo, float outsideZoomLevel, RectF rf, float upDownGap) {

        CaretPosition wordS = new CaretPosition(0, 0); // wordIndex charIndex
        CaretPosition wordE = new CaretPosition(10000000, 0);

        // Fetches the quads of the range from word 0 to this end caret in one call, then filters
        // them, instead of querying word by word.
        List<QuadrangleSelection> selectionList = this.pdf.getHighlightInRange(pageNo, wordS, wordE);

        if (AssignChecker.isAssigned(selectionList)) {
            // Walks backwards so remove(i) never shifts an element that has not been visited yet.
            for (int i = selectionList.size() - 1; i >= 0; i--) {

                QuadrangleSelection qs = selectionList.get(i);

                RectF tr = qs.area(outsideZoomLevel);

                // For example, height 20 and gap 0.25 remove 5 from both top and bottom, leaving
                // 10; a gap of 0 keeps the full height.
                if (upDownGap != 0) {

                    float utarget = tr.height() * upDownGap;

                    tr.top += utarget;
                    tr.bottom -= utarget;

                }

                if (!RectF.intersects(tr, rf)) {

                    // The list returned by the PDF is edited in place and returned itself.
                    selectionList.remove(i); // 해당 영역과 겹치지 않는 것은 삭제한다.
                }

            }
        }

        return selectionList;

    }

    //------------------------------------------------------------------------------------------------------------
    // Property Accessors
    //------------------------------------------------------------------------------------------------------------

    /**
     * 단순히 TextSelection 얻어오는 메서드.
     *
     * @return 실제로 Selection 의 텍스트를 반환.
     */
    final synchronized String getSelectedText() {
        // The text is read on the current page; the result is null if either caret is missing.
        return (this.startCaret != null && this.endCaret != null) ? this.pdf.getTextInRange(this.pdf.getPage(), this.startCaret, this.endCaret) : null;
    }

    /**
     * 선택된 영역을 구하는 메서드.
     *
     * @return 선택된 QuadrangleSelection 영역을 한개로 합쳐서 반환한다.
     */
    final synchronized RectangleSelection getSelectionArea() {

        RectangleSelection result = null;

        if (this.selections != null) {

            RectF pdfRf = null;
            int page = 0;

            for (QuadrangleSelection s : this.selections) {

                // Unions all quads at zoom 1; the page is taken from the first quad.
                if (pdfRf == null) {
                    pdfRf = s.area(1f);
                    page = s.getPage();
                } else {
                    pdfRf.union(s.area(1f));
                }
            }

            // Truncated to ints because pgPts takes integer points; the conversion uses the
            // current page at zoom 1.
            int left = (int) pdfRf.left;
            int top = (int) pdfRf.top;
            int right = (int) pdfRf.right;
            int bottom = (int) pdfRf.bottom;

            double[] pgPts = this.pdf.pgPts(this.pdf.getPage(), 1f, new int[]{left, top, right, bottom});

            result = new RectangleSelection(this.pdf, page, pgPts);

        }

        return result;
    }

    /**
     * read only startCaret
     *
     * @return 시작 커서 위치 반환함.
     */
    final synchronized CaretPosition getStartCaret() {
        return this.startCaret;
    }

    /**
     * read only endCaret
     *
     * @return 끝 커서 위치 반환함.
     */
    final synchronized CaretPosition getEndCaret() {
        return this.endCaret;
    }

    /**
     * read only selections
     *
     * @return QuadrangleSelection selections 을 반환함.
     */
    final synchronized List<QuadrangleSelection> getSelections() {
        // Returns the stored list itself, so a caller that edits it changes the selection.
        return this.selections;
    }
}
