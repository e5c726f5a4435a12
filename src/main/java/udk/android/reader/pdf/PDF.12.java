package udk.android.reader.pdf;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import udk.android.code.KeepName;
import udk.android.reader.InvalidNativeObserver;
import udk.android.reader.NativeObserver;
import udk.android.reader.env.LibConfiguration;
import udk.android.reader.env.MultipleConfigurationService;
import udk.android.reader.pdf.annotation.Annotation;
import udk.android.reader.pdf.annotation.TextMarkupAnnotation;
import udk.android.reader.pdf.form.ChoiceField;
import udk.android.reader.pdf.quiz.QuizService;
import udk.android.reader.pdf.selection.QuadrangleSelection;
import udk.android.reader.pdf.selection.RectangleSelection;
import udk.android.reader.view.BannerView;
import udk.android.util.AssignChecker;
import udk.android.util.LogUtil;
import udk.android.util.enc.HexStringUtil;

@KeepName
public class PDF {

    public enum RenderPurpose {
        TILE,
        BASIC,
        THUMBNAIL
    }

    public enum OpenFrom {
        NotOpened,

        LocalPath,

        PreparedStream,

        FastopenStream,

        Package
    }
    private OutlineService outlineService;
    private ProhibitedPages prohibitedPages;
    private OpenFrom openFrom;
    private InternalBookmarkService internalBookmarkService;
    private int memoryLackCount;
    private Object nativeLock;
    private Object nativeRenderStateLock;
    private Object annotLock;
    

    /**
     * 현재 페이지의 특정 줄에 대한 하이라이트 좌표를 가져옴
     */
    public List<QuadrangleSelection> getHighlightInLine(int lineCharIndex) {
        int[] start = new int[2];
        int[] end = new int[2];
        getLineCaretPos(procHandle, page, lineCharIndex, start, end);
        return getHighlightInRange(new CaretPosition(start[0], start[1]), new CaretPosition(end[0], end[1]));
    }

    /**
     * 특정 범위의 하이라이트 좌표를 가져옴
     * 
     * @param start CaretPosition 
     * @param end CaretPosition
     * @return 좌표 목록
     */
    public List<QuadrangleSelection> getHighlightInRange(int pageNumber, CaretPosition start, CaretPosition end) {
        List<QuadrangleSelection> returnValue = null;

        if (isOpened() && !isClosedOrReadyForClose() && start != null && end != null) {
            returnValue = toQuadrangleSelectionsList(pageNumber, getHighlightInRange(procHandle, pageNumber, start.wordIndex, start.charIndex, end.wordIndex, end.charIndex));
        }

        return returnValue;
    }

    /**
     * 특정 범위의 하이라이트 좌표를 가져옴
     * 
     * @param start CaretPosition
     * @param end CaretPosition
     * @return 좌표 목록
     */
    public List<QuadrangleSelection> getHighlightInRange(CaretPosition start, CaretPosition end) {
        return getHighlightInRange(page, start, end);
    }

    /**
     * 특정 페이지 내에서 지정된 좌표와 교집합이 있는 텍스트 블럭을 찾아 반환합니다.
     * 
     * 주어진 좌표와 교집합이 있는 텍스트블럭이 없을 경우에는 includeTextFlowOnFailure 에 따라
     * 같은 페이지 내에 혹시 포함되는 외부 플로우가 있는지 확인하고 플로우 영역의 Bound를
     * 가져옵니다.
     * 
     * @param targetBound 테스트를 하려는 대상 영역
     * @param pageNumber 대상 페이지 번호
     * @param includeTextFlowOnFailure 테스트하려는 페이지에서 텍스트 플로우 영역의 교차 검증을 수행하려는 지 여부
     * @return 주어진 영역과 텍스트가 교차하는 텍스트 블럭 영역의 bound, 없으면 null
     */
    public RectangleSelection getHittedTextBlockBounds(int pageNumber, float zoom, RectF targetBound, boolean includeTextFlowOnFailure) {

        RectangleSelection returnValue = null;

        int flowCount = getTextFlowCount(procHandle, pageNumber);

        for (int f = 0; f < flowCount; f++) {
            int colCount = getTextColumnCount(procHandle, pageNumber, f);
            for (int c = 0; c < colCount; c++) {
                int blockCount = getTextBlockCount(procHandle, pageNumber, f, c);

                for (int b = 0; b < blockCount; b++) {
                    double[] tempBound = new double[4];
                    // A bounding-box result of 0 or less means the block has no usable box and is
                    // skipped.
                    if (getTextBlockBBox(procHandle, pageNumber, f, c, b, tempBound) > 0) {

                        // returnValue is overwritten for each block, but only a block whose area
                        // at this zoom intersects the target is returned; the method ends with
                        // null, not with the last block tried.
                        returnValue = new RectangleSelection(this, pageNumber, tempBound);

                        RectF intersection = returnValue.area(zoom);

                        if (RectF.intersects(intersection, targetBound)) {

                            return returnValue;
                        }
                    }
                }
            }
        }

        // Flow boxes are tried only after no text block matched, so a block hit always wins over
        // the coarser flow area.
        if (includeTextFlowOnFailure) {
            for (int f = 0; f < flowCount; f++) {
                double[] tempBound = new double[4];
                int textFlowBBox = getTextFlowBBox(procHandle, pageNumber, f, tempBound);
                
                if (textFlowBBox > 0) {
                    returnValue = new RectangleSelection(this, pageNumber, tempBound);
                    RectF intersection = returnValue.area(zoom);

                    if (RectF.intersects(intersection, targetBound)) {
                        return returnValue;
                    }
                }
            }
        }

        return null;
    }

    /**
     * 특정 페이지 내에서 지정된 좌표와 교집합이 있는 텍스트 컬럼을 찾아 반환합니다.
     * 
     * 텍스트 컬럼 목록이 없을 경우에는 includeTextFlowOnFailure 에 따라
     * 같은 페이지 내에 혹시 포함되는 외부 플로우가 있는지 확인하고 플로우 영역의 Bound를
     * 가져옵니다.
     * 
     * @param targetBound 테스트를 하려는 대상 영역
     * @param pageNumber 대상 페이지 번호
     * @param includeTextFlowOnFailure 테스트하려는 페이지에서 텍스트 플로우 영역의 교차 검증을 수행하려는 지 여부
     * @return 주어진 영역과 텍스트가 교차하는 텍스트 컬럼 영역의 bound, 없으면 null
     */
    @Deprecated
    public RectangleSelection getHittedTextColumnBounds(int pageNumber, float zoom, RectF targetBound, boolean includeTextFlowOnFailure) {

        List<TextColumn> columns = getTextColumnListSL();
        if (AssignChecker.isAssigned(columns)) {
            for (TextColumn col : columns) {
                RectangleSelection colRangle = col.getRectangleSelection();

                RectF intersection = colRangle.area(zoom);

                if (RectF.intersects(intersection, targetBound)) {
                    return colRangle;
                }
            }
        } else if (includeTextFlowOnFailure) {
            int flowCount = getTextFlowCount(procHandle, pageNumber);

            for (int f = 0; f < flowCount; f++) {
                double[] tempBound = new double[4];
                int textFlowBBox = getTextFlowBBox(procHandle, pageNumber, f, tempBound);
                if (textFlowBBox > 0) {

                    RectangleSelection flowRangle = new RectangleSelection(this, pageNumber, tempBound);
                    RectF intersection = flowRangle.area(zoom);

                    if (RectF.intersects(intersection, targetBound)) {
                        return flowRangle;
                    }
                }

            }
        }

        return null;
    }

    /**
     * 대상 페이지의 이미지 블록 영역을 반환합니다.
     * 
     * @param page 대상 페이지 번호
     * @return 이미지 블록의 RectangleSelection 리스트, 이미지 블록이 없으면 null
     */
    public List<RectangleSelection> getImageBlockList(int page) {
        int count = getImageBlockCount(procHandle, page);
        List<RectangleSelection> returnValue = null;
        
        // Zero or a negative count yields null rather than an empty list; boxes whose lookup does
        // not return exactly 1 are left out, so the list can be shorter than count.
        if (count <= 0) {
            return null;
        }
        
        returnValue = new ArrayList<RectangleSelection>();
        for (int i = 0; i < count; i++) {
            double[] b = new double[4];
            int result = getImageBlockBBox(procHandle, page, i, b);
            if (result == 1) {
                RectangleSelection rangle = new RectangleSelection(this, page, b);
                returnValue.add(rangle);
            } 
        }
        
        return returnValue;
        
    }

    public InternalBookmarkService getInternalBookmarkService() {
        if (internalBookmarkService == null) {
            // Double-checked lazy creation; the lock is on the class, so it is shared by all PDF
            // instances.
            synchronized(InternalBookmarkService.class) {
                if (internalBookmarkService == null) {
                    internalBookmarkService = new InternalBookmarkService(this);
                }
            }
        }
        return internalBookmarkService;
    }

    @Deprecated
    public Bitmap getLegacyThumbnailedBitmap(int page, float scale, int x, int y, int width, int height, boolean predrawAnnotations) {
        Bitmap returnValue = null;

        // Rendering proceeds only while isClosedOrReadyForClose() is true and the page is valid;
        // otherwise null is returned.
        if (isClosedOrReadyForClose() && isValidPage(page)) {
            if (!isCanSubThreadThumbnailRender()) {
                // 진행 중인 렌더링이 끝날 때까지 대기
                while (isOpened() && getRenderingStateSL() != 0) {
                    try {
                        Thread.sleep(100L);
                    } catch (Exception e) {
                        LogUtil.e(e);
                    }
                }
                returnValue = getRenderedBitmapInner(page, scale, x, y, width, height, RenderPurpose.THUMBNAIL);

                if (predrawAnnotations) {
                    Canvas canvas = new Canvas(returnValue);
                    canvas.save();
                    // The canvas is shifted by the crop origin so annotations drawn in page
                    // coordinates line up with the sub-rectangle that was rendered.
                    canvas.translate(-x, -y);

                    predrawAnnotation(canvas, page, scale, false);

                    canvas.restore();
                }
            } else {
                returnValue = getSubThreadThumbnailedBitmapInner(page, scale, x, y, width, height, false, false, predrawAnnotations);
            }
        }

        return returnValue;
    }

    @Deprecated
    public Bitmap getLegacyThumbnailedBitmap(int page, int maxThumbnailWidth) {
        return getLegacyThumbnailedBitmap(page, maxThumbnailWidth, false);
    }

    @Deprecated
    public Bitmap getLegacyThumbnailedBitmap(int page, int maxThumbnailWidth, boolean predrawAnnotations) {
        float scale = 0;

        // The scale fits the shorter side of the page at 100% to maxThumbnailWidth; for example, a
        // 600x800 page with a maximum of 150 gives a scale of 0.25, or 150x200.
        if (getSinglePageWidth(page, 1) < getSinglePageHeight(page, 1)) {
            scale = (float) maxThumbnailWidth / (float) getSinglePageWidth(page, (float) 1);
        } else {
            scale = (float) maxThumbnailWidth / (float) getSinglePageHeight(page, (float) 1);
        }

        int renderedWidth = getSinglePageWidth(page, scale);
        int renderedHeight = getSinglePageHeight(page, scale);

        // A zero or negative size means the page could not be measured, and no bitmap is
        // requested.
        if (renderedWidth > 0 && renderedHeight > 0) {
            return getLegacyThumbnailedBitmap(page, scale, 0, 0, renderedWidth, renderedHeight, predrawAnnotations);
        } else {
            return null;
        }
    }

   /**
     * 텍스트 마크업 주석의 각 영역에 놓인 텍스트를 구합니다.
     * ADJUST_MARKED_AREA_FOR_TEXT 가 켜져 있으면 영역의 양 끝을 x축 방향으로 1 만큼 안쪽으로 줄여 찾습니다.
     * @param annotation
     * @return 영역별 텍스트 목록
     */
    public List<String> getMarkedText(TextMarkupAnnotation annotation) {
        List<String> returnValue = null;

        if (isOpened() && !isClosedOrReadyForClose()) {
            List<QuadrangleSelection> selections = annotation.getQuads();

            if (!AssignChecker.isEmpty(selections)) {
                List<String> strings = new ArrayList<String>(selections.size());

                for (QuadrangleSelection selection : selections) {
                    PointF left = selection.leftMiddle(zoom);
                    PointF right = selection.rightMiddle(zoom);

                    if (LibConfiguration.ADJUST_MARKED_AREA_FOR_TEXT) {
                        // The quad ends are pulled 1 unit inward so a caret lookup on the edge
                        // does not pick up a character next to the marked area.
                        left.offset(1, 0);
                        right.offset(-1, 0);
                    }

                    CaretPosition sp = findCaretPos(annotation.getPage(), zoom, left);
                    CaretPosition ep = findCaretPos(annotation.getPage(), zoom, right);

                    String str = getTextInRange(annotation.getPage(), sp, ep);
                    // Areas whose text comes back unassigned are dropped, so the result may have
                    // fewer entries than the annotation has quads.
                    if (AssignChecker.isAssigned(str)){
                        strings.add(str);
                    }
                }

                returnValue = strings;
            }
        }
        return returnValue;
    }

    public String getMediaTempPath() {
        return mediaTempPath;
    }
     public int getMemoryLackCount() {
        return memoryLackCount;
    }
         

    public MultipleConfigurationService getMultiplConfigurationService() {
        return multiplConfigurationService;
    }

    /**
     * 외부에서 공개하는 고유 id를 구합니다.
     * 
     * @return 파일패스가 있으면 그 sha1 해시
     */
    public String getMutableUid() {
        // The cached uid is the fallback; a file path takes priority and is hashed with SHA-1,
        // falling back to the raw path if hashing throws.
        String returnValue = unsafeUidForCurrentStateCaching;

        if (AssignChecker.isAssigned(this.filePath)) {

            try {
                returnValue = HexStringUtil.hashWithSHA1(this.filePath, "UTF-8");
            } catch (Exception e) {
                LogUtil.e(e);
                returnValue = this.filePath;
            }
        } else {
            // Without a file path, a document id found in the trailer replaces the cached value
            // only when detection is enabled and an id is found.
            if (LibConfiguration.TRAILER_DOCID_DETECTION) {
                String foundId = lookupOriginalDocumentIDInTrailer();
                if (AssignChecker.isAssigned(foundId)) {
                    returnValue =  foundId;
                }
            }
        }

        return returnValue;
    }

    

    public OpenFrom getOpenFrom() {
        return openFrom;
    }

    /**
     * 두페이지 보기 모드에서 현재 페이지와 짝을 이루는 반대쪽 페이지 번호를 구합니다.
     */
    public int getOtherPageInDoublePageView() {
        return getOtherPageInDoublePageView(getPage());
    }

    /**
     * 두페이지 보기 모드에서 특정 페이지와 짝을 이루는 반대쪽 페이지 번호를 구합니다.
     * 
     * @param wantedPage 기준 페이지 번호
     * @return 읽는 방향과 좌우 위치에 따라 기준 페이지의 앞 또는 뒤 페이지 번호
     */
    public int getOtherPageInDoublePageView(int wantedPage) {
        int returnValue;

        boolean isLeft = isLeftInDoublePageView(wantedPage);

        // Which neighbour pairs with a page depends on both its side and the reading direction;
        // for example, a left page 4 pairs with 5 in left-to-right and with 3 in right-to-left.
        if (isLeft) {
            if (!isBookReadDirectionR2L()) {
                returnValue = wantedPage + 1;
            } else {
                returnValue = wantedPage - 1;
            }
        } else {
            if (!isBookReadDirectionR2L()) {
                returnValue = wantedPage - 1;
            } else {
                returnValue = wantedPage + 1;
            }
        }
        return returnValue;
    }

    public OutlineService getOutlineService() {
        if (outlineService == null) {
            synchronized(OutlineService.class) {
                if (outlineService == null) {
                    outlineService = new OutlineService(this);
                }
            }
        }
        return outlineService;
    }

    public String getOutlineXMLSL() {
        synchronized(nativeLock) {
            // Diagnostic only: when higher-priority work is waiting, this logs the call stack that
            // is taking the native lock.
            if (LibConfiguration.SHINHAN_LOG && isNowHasHighPriorityWorkingThanRender()) {
                Log.d("ReaderCore", "## native lock for getOutlineXML ");
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        new Exception().printStackTrace(pw);
        Log.d("ReaderCore", "## stack trace : \n" + sw.toString());
            }
            return getOutlineXML(procHandle);
        }
    }

    public PDFBitmapMultiThreadRenderer getPDFBitmapMultiThreadRenderer() {
        return pdfBitmapMultiThreadRenderer;
    }

    public String getPDFTitle() {
        return pdfTitle;
    }
    public int getPDFVersion() {
        return pdfVersion;
    }
    public int getPage() {
        return page;
    }

    public PageAnnotations getPageAnnotations(int page, int fileOffset) {
        synchronized(annotLock) {
            PageAnnotations returnValue = new PageAnnotations(fileOffset);

            // Locking the page's annotations returns their count; the unlock below must run after
            // the loop, even when the count is 0.
            int annotationCount = annotLockAnnotsInPageSL(page);

            if (annotationCount > 0) {
                for (int a = 0; a < annotationCount; a++) {

                    // A null annotation is skipped, and addIfValid may also reject it, so the
                    // result can hold fewer than annotationCount entries.
                    Annotation ann = getAnnotationWithLockState(page, a, LibConfiguration.ANNOTATION_LOOKUP_WIDGET_FAILOVER_COUNT);

                    if (ann != null) {

                        returnValue.addIfValid(ann);
                    }
                }
            }

            annotUnlockAnnotsInPageSL();

            return returnValue;
        }
    }

    public int getPageCount() {
        // With a banner view on page 0, one extra page is counted beyond the native page count.
        return isUseBannerView(0) ? pageCount + 1 : pageCount;
    }

    public RectangleSelection getPageCropBoxSL(int pageNumber) {
        return new RectangleSelection(this, pageNumber, getPageCropBox(procHandle, pageNumber));
    }

    public int getPageHeight() {
        return pageHeight;
    }

    public int getPageHeight(int page, float fitZoom) {
        if (this.isUseBannerView(page)){
            // A banner page takes its height from the banner view, sized from the single page
            // width at zoom 1 and then scaled by fitZoom.
            return isOpened() ? (int) (bannerView.getBannerViewHeight(getSinglePageWidth(page, 1)) * fitZoom) : 0;
        }
        else{
            return isOpened() ? getPageHeight(procHandle, page, intZoom(fitZoom)) : 0;
        }
    }

    /**
     * Zoom 배율 100%로 가정한 현재 페이지의 높이
     */
    public int getPageHeight100() {
        return getPageHeight(page, 1);
    }

    /**
     * Zoom 배율 100%로 가정한 페이지의 높이
     * @param page
     */
    public int getPageHeight100(int page) {
        return getPageHeight(page, 1);
    }
    
    /**
     * 대상 페이지의 미디어박스 영역을 반환합니다.
     * 
     * @param pageNumber
     */
    public RectangleSelection getPageMediaBoxSL(int pageNumber) {
        return new RectangleSelection(this, pageNumber, getPageMediaBox(procHandle, pageNumber));
    }

    public int getPageRotate(int state) {
        return getPageRotate(procHandle, state);
    }

    public String getPageTextAsXMLSL(int page) {
        // Prohibited pages return null instead of their text.
        return prohibitedPages != null && prohibitedPages.isProhibited(page) ? null : getPageTextAsXML(procHandle, page);
    }

    public String getPageTextSL(int page) {
        return getPageText(procHandle, page);
    }

    public PageTransformService getPageTransformService() {
        return pageTransformService;
    }

    public int getPageWidth() {
        return pageWidth;
    }
    public int getPageWidth(int page, float fitZoom) {
        // In double-page viewing the reported width is two single pages side by side, so a
        // 500-wide page reports 1000.
        if(getMultiplConfigurationService().get_DOUBLE_PAGE_VIEWING())
            return getSinglePageWidth(page, fitZoom)*2;
        else
            return getSinglePageWidth(page, fitZoom);
    }

    /**
     * Zoom 배율 100%로 가정한 현재 페이지의 넓이
     */
    public int getPageWidth100() {
        return getPageWidth(page, 1);
    }

    /**
     * Zoom 배율 100%로 가정한 페이지의 넓이
     * @param page
     */
    public int getPageWidth100(int page) {
        return getPageWidth(page, 1);
    }

    public String getPdfTempPath() {
        return pdfTempPath;
    }

    public int getProcHandle() {
        return procHandle;
    }

    public QuizService getQuizService() {
        return quizService;
    }

    public Bitmap getRenderedBitmap(int page, float fitZoom, int x, int y, int renderingWidth, int renderingHeight, RenderPurpose renderPurpose) {

        Bitmap returnValue = null;

        if(getMultiplConfigurationService().get_DOUBLE_PAGE_VIEWING()) {
            //본 좌표의 x,y, 폭,너비로부터 이펙티브 한 왼쪽과 오른쪽 페이지에 대한 비트맵을 각기 구하여 현재 좌표에 맞춰 그려준다.
            int dptRenderingWidth = renderingWidth;
            int dptRenderingHeight = renderingHeight;

            boolean isCoverExists = getMultiplConfigurationService().get_DOUBLE_PAGE_COVER_EXISTS();

            // RGB_565 has no alpha channel, so the canvas is first filled with the configured
            // background colour; areas with no page, such as a missing neighbour, keep that
            // colour.
            returnValue = Bitmap.createBitmap(dptRenderingWidth, dptRenderingHeight, Bitmap.Config.RGB_565);
            Canvas drawTarget = new Canvas(returnValue);
            drawTarget.drawColor(Color.argb(255, getMultiplConfigurationService().get_DEFAULT_BACKGROUND_COLOR_R(),
                    getMultiplConfigurationService().get_DEFAULT_BACKGROUND_COLOR_G(),
                    getMultiplConfigurationService().get_DEFAULT_BACKGROUND_COLOR_B()));

            int vx;
            int vy;
            vx = x + renderingWidth;
            vy = y + renderingHeight;
            int singlePageW = getSinglePageWidth(page, fitZoom);
            int singlePageH = getPageHeight(page, fitZoom);
            // A book direction of 1 means right-to-left reading; combined with cover presence this
            // flips which of page and its neighbour sits on the left.
            boolean isR2L = getBookDirection()==1?true:false;
            // Parity decides the left page: it starts as "page is even", is inverted when there is
            // no cover and inverted again for left-to-right, so two inversions cancel.
            boolean isEvenPage = page % 2 == 0 ? true : false;
            if(!isCoverExists) isEvenPage = !isEvenPage;
            if(!isR2L) isEvenPage = !isEvenPage;

            // When page is not the left one, its partner is page-1 in right-to-left and page+1
            // otherwise; rightPageNumber mirrors this so the pair is always page and one
            // neighbour.
            int leftPageNumber = isEvenPage ? page : isR2L ? page-1 : page+1;
            int rightPageNumber = isEvenPage ? isR2L ? page+1:  page-1 : page;

            Rect vrect = new Rect(x,y,vx,vy);
            Rect prect = new Rect(0,0,singlePageW,singlePageH);
            // The left page is drawn only when the viewport starts inside the first page width and
            // overlaps that page's box; vrect is clipped to the page by intersect, so its left,
            // top and size are used below.
            if(x<singlePageW && isValidPage(leftPageNumber) && vrect.intersect(prect) ){

                int singlePageW_l = getSinglePageWidth(leftPageNumber, fitZoom);
                int singlePageH_l = getPageHeight(leftPageNumber, fitZoom);

                // Scale factors map viewport coordinates of the current page onto a neighbour
                // whose size differs; for example, a current width of 500 and a left page width of
                // 400 give 0.8, so a viewport x of 100 becomes 80 on the left page.
                float asHeight = ((float) singlePageW_l / singlePageW);
                if (singlePageW != singlePageW_l) {
                    asHeight = ((float) singlePageW_l / singlePageW);
                } else {
                    asHeight = 1f;
                }

                float asWidth = 1f;
                if (singlePageH != singlePageH_l) {
                    asWidth = ((float) singlePageH_l / singlePageH);
                }

                // The names are crossed: the width ratio scales x and width, and the height ratio
                // scales y and height.
                float aspectWidth = asHeight;
                float aspectHeight = asWidth;

                int lrx = (int) (((float) vrect.left) * aspectWidth);
                int lry = (int) (((float) vrect.top) * aspectHeight);
                int lrw = (int) (aspectWidth * ((float) vrect.width()));
                int lrh = (int) (aspectHeight * ((float) vrect.height()));

                Bitmap leftPageBitmap = getRenderedBitmapInner(leftPageNumber, fitZoom, lrx, lry, lrw, lrh, renderPurpose);
                if (leftPageBitmap != null) {
                    drawTarget.drawBitmap(leftPageBitmap, new Rect(0, 0, leftPageBitmap.getWidth(), leftPageBitmap.getHeight())
                            , new Rect(0, 0, vrect.width(), renderingHeight), null);
                    leftPageBitmap.recycle();
                } else {
                    // If either half fails to render, the composed bitmap is recycled and null is
                    // returned so callers never get a half-drawn spread.
                    returnValue.recycle();
                    return null;
                }
            }
            // The right page is drawn only when the viewport extends past the first page width;
            // its x is measured from that boundary and clamped to 0.
            if(vx>singlePageW && isValidPage(rightPageNumber)){

                int singlePageW_l;
                int singlePageH_l;

                int rightX = x-singlePageW;
                if(rightX<0) rightX=0;

                int rightW;
                // A viewport that straddles both pages gives the right half only the part beyond
                // the boundary; for example, with x=300, width 400 and a page width of 500, rightW
                // is 200.
                if(x<singlePageW) {
                    rightW = vx - singlePageW;
                } else {
                    rightW = renderingWidth;
                }

                singlePageW_l = getSinglePageWidth(rightPageNumber, fitZoom);
                singlePageH_l = getPageHeight(rightPageNumber, fitZoom);

                float asHeight = ((float) singlePageW_l / singlePageW);
                if (singlePageW != singlePageW_l) {
                    asHeight = ((float) singlePageW_l / singlePageW);
                } else {
                    asHeight = 1f;
                }

                float asWidth = 1f;
                if (singlePageH != singlePageH_l) {
                    asWidth = ((float) singlePageH_l / singlePageH);
                }

                float aspectWidth = asHeight;
                float aspectHeight = asWidth;

                int lrx = (int) (((float) rightX) * aspectWidth);
                int lry = (int) (((float) y) * aspectHeight);
                int lrw = (int) (aspectWidth * ((float) rightW));
                int lrh = (int) (aspectHeight * ((float) renderingHeight));

                Bitmap rightPageBitmap = getRenderedBitmapInner(rightPageNumber, fitZoom, lrx, lry, lrw, lrh, renderPurpose);
                if (rightPageBitmap != null) {
                    // The right half is drawn flush against the right edge of the output so it
                    // lines up after the left half.
                    drawTarget.drawBitmap(rightPageBitmap, new Rect(0, 0, rightPageBitmap.getWidth(), rightPageBitmap.getHeight())
                            , new Rect(dptRenderingWidth - rightW, 0, dptRenderingWidth, renderingHeight), null);
                    rightPageBitmap.recycle();
                } else {
                    returnValue.recycle();
                    returnValue = null;
                }
            }
        } else {
            //single page
            returnValue = getRenderedBitmapInner(page, fitZoom, x, y, renderingWidth, renderingHeight, renderPurpose);
        }

        return returnValue;
    }

    public Bitmap getRenderedBitmap(int page, float fitZoom, RenderPurpose renderPurpose) {
        int renderedWidth = getPageWidth(page, fitZoom);
        int renderedHeight = getPageHeight(page, fitZoom);
        if (renderedWidth > 0 && renderedHeight > 0) {
            return getRenderedBitmap(page, fitZoom, 0, 0, renderedWidth, renderedHeight, renderPurpose);
        } else {
            return null;
        }
    }

    public Bitmap getRenderedBitmapIfNRDSCached(int page, float fitZoom, int x, int y, int renderingWidth, int renderingHeight, RenderPurpose renderPurpose) {
        // Cached lookups are skipped in double-page viewing and return null, because a spread is
        // composed from two pages rather than cached as one.
        return getMultiplConfigurationService().get_DOUBLE_PAGE_VIEWING() ?
                null :
                getRenderedBitmapIfNRDSCachedInner(page, fitZoom, x, y, renderingWidth, renderingHeight, renderPurpose);
    }
    public Bitmap getRenderedBitmapIfParserLibraryCached(int page, float fitZoom, int x, int y, int renderingWidth, int renderingHeight, RenderPurpose renderPurpose) {
        return getMultiplConfigurationService().get_DOUBLE_PAGE_VIEWING() ?
                null :
                getRenderedBitmapIfParserLibraryCachedInner(page, fitZoom, x, y, renderingWidth, renderingHeight, renderPurpose);
    }

    public Bitmap getRenderedSinglePageBitmap(int page, float fitZoom, RenderPurpose renderPurpose) {
        int renderedWidth = getSinglePageWidth(page, fitZoom);
        int renderedHeight = getPageHeight(page, fitZoom);
        if (renderedWidth > 0 && renderedHeight > 0) {
            return getRenderedBitmapInner(page, fitZoom, 0, 0, renderedWidth, renderedHeight, renderPurpose);
        } else {
            return null;
        }
    }

    public int getRenderingStateSL() {
        synchronized(nativeRenderStateLock) {
            return getRenderingState(procHandle);
        }
    }

    public List<PDFRevision> getRevisions() {
        List<PDFRevision> returnValue = new ArrayList<PDFRevision>();

        int revCount = revisionGetNumRevisions(procHandle);
        for (int i = 0; i < revCount; i++) {
            returnValue.add(new PDFRevision(revisionGetRevisionNumber(procHandle, i),
                                            revisionGetModDate(procHandle, i),
                                            revisionGetDesc(procHandle, i),
                                            revisionGetStartXRef(procHandle, i),
                                            revisionGetDocLength(procHandle, i)));
        }

        return returnValue;
    }

    /**
     * 네이티브 옵저버를 반환합니다.
     * @return NativeObserver, 없으면 InvalidNativeObserver
     */
    public NativeObserver getSafeNativeObserber() {
        NativeObserver observer = getNativeObserver();
        // A null observer is replaced with a new InvalidNativeObserver on every call, so callers
        // need no null check.
        return observer == null ? new InvalidNativeObserver() : observer;
    }

    public int[] getSelection(ChoiceField choiceField) {
        return fieldChGetSelection(choiceField.getIndex());
    }

    private int procHandle = 0;
    
    private String filePath;
    private String pdfTitle;
    private int pageCount;
    private int page;
    private int pdfVersion;
    private float zoom;
    private int pageWidth;
    private int pageHeight;
    private PDFBitmapMultiThreadRenderer pdfBitmapMultiThreadRenderer;
    private BannerView bannerView;
    private PageTransformService pageTransformService;

    private String pdfTempPath;
    private String mediaTempPath;
    private QuizService quizService;

    private String unsafeUidForCurrentStateCaching;
    private MultipleConfigurationService multiplConfigurationService;
}
