package udk.android.reader.pdf;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.Log;
import java.io.File;
import java.io.FileFilter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import udk.android.code.KeepName;
import udk.android.reader.ReaderAppContext;
import udk.android.reader.env.LibConfiguration;
import udk.android.reader.env.LibLog;
import udk.android.reader.pdf.form.PDFSignData;
import udk.android.reader.pdf.selection.QuadrangleSelection;
import udk.android.util.AssignChecker;
import udk.android.util.BitmapUtil;
import udk.android.util.FileUtil;
import udk.android.util.LogUtil;
import udk.android.util.Range;

/**
 * low level PDF 문서 제어 클래스
 */
@KeepName
public class PDF {

    /**
     * 렌더링 목적
     */
    public enum RenderPurpose {
        /**
         * 타일 렌더링
         */
        TILE,

        /**
         * 통상적인 렌더링
         */
        BASIC,

        /**
         * 썸네일 렌더링
         */
        THUMBNAIL,

    }

    private Object nativeLock;
    private int procHandle = 0;
    private String pdfTempPath;
    private String mediaTempPath;
    private int memoryLackCount;
    private List<InstantWatermark> instantWatermarks;
    private String fileDirPath;
    private ProhibitedPages prohibitedPages;

    private boolean isLanguageDefaultUseR2L(String language) {
        String[] languages = {
            "ja"
        };

        for (String l : languages) {
            if (l.equals(language))
                return true;
        }

        return false;
    }

    private native int getRenderingState(int procHandle);

    private native int getRetainCallCount(int procHandle);

    private PDFSignData getSignDataFromPreparedDetached(int index) {
        LibLog.infoSignature("getSignDataFromPreparedDetached START : for field idx " + index);
        LibLog.infoSignature("getSignData - getByteRange");
        int[] range = sigGetByteRange(procHandle, index);

        // The byte range holds offset/length pairs; the gap between the end of the first part
        // (range[0] + range[1]) and the start of the second (range[2]) is the region handed to the
        // stream. Example: range {0, 100, 300, ...} gives offset 100, length 200.
        int offset = range[0] + range[1];
        int length = range[2] - offset;

        List<Range> originalRangeList = new ArrayList<Range>();

        Range originalRange = new Range();
        originalRange.offset = offset;
        originalRange.length = length;
        originalRangeList.add(originalRange);

        LibLog.infoSignature("getSignData - lock doc stream");
        // The document stream is locked here and handed to the returned PDFDataInputStream; this
        // method does not release it.
        int docStreamHandle = this.lockDocStream();
        PDFDataInputStream is = new PDFDataInputStream(this, docStreamHandle, false, originalRangeList);

        PDFSignData signData = new PDFSignData();
        signData.setFieldIndex(index);
        signData.setOriginalStream(is);

        LibLog.infoSignature("getSignDataFromPreparedDetached END");
        return signData;
    }

    private Bitmap getSubThreadThumbnailedBitmapInner(int pageIndex, float scale, final int bitmapX, final int bitmapY, final int bitmapWidth, final int bitmapHeight, boolean huge, boolean rotated, boolean transparent) {
        // Returns null without rendering when the document is closed, the page is invalid,
        // thumbnail rendering on this thread is not allowed, or higher-priority work is pending;
        // callers must treat null as "no bitmap now".
        if (!isOpened() || !isValidPage(pageIndex) || !isCanSubThreadThumbnailRender()) {
            return null;
        }
        if (isNowHasHighPriorityWorkingThanRender()) {
            return null;
        }

        Bitmap renderedBitmap = null;
        try {

            boolean renderedSuccess = false;
            boolean usableBannerView = false;

            if (this.isUseBannerView(pageIndex)) {
                renderedBitmap = this.getBitmapFromBannerView(bitmapWidth, bitmapHeight);
                usableBannerView = true;
                renderedSuccess = true;
            }

            if (!usableBannerView) {
                if (LibConfiguration.TRY_RENDER2BITMAP) {
                    renderedBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.RGB_565);
                    int val = this.thumbnail2bitmapSL(pageIndex, scale, renderedBitmap, bitmapX, bitmapY, bitmapWidth, bitmapHeight, huge, rotated, transparent);
                    renderedSuccess = (val == 1);
                } else {
                    // RGB_565 uses 2 bytes per pixel, so the direct buffer is width * height * 2
                    // bytes; e.g. 256 x 256 needs 131,072 bytes.
                    ByteBuffer buf = ByteBuffer.allocateDirect(bitmapWidth * bitmapHeight * 2); // RGB565
                    int val = this.thumbnail2bufferSL(pageIndex, scale, buf, bitmapX, bitmapY, bitmapWidth, bitmapHeight, huge, rotated, transparent);
                    if (val == 1) {
                        renderedSuccess = true;
                        renderedBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.RGB_565);
                        renderedBitmap.copyPixelsFromBuffer(buf);
                    }
                }
            }

            if (!renderedSuccess || renderedBitmap == null) {
                renderedBitmap = null;
            }

        } catch (OutOfMemoryError e) {
            LogUtil.e(e.getMessage(), e);
            this.memoryLackCount++;
            this.fireMemoryLackEvent(null);
            if (renderedBitmap != null)
                renderedBitmap.recycle();
            renderedBitmap = null;

            System.gc();
        }

        return renderedBitmap;
    }

    private native int getTextBlockBBox(int procHandle, int pageIndex, int flowIndex, int columnIndex, int blockIndex, double[] bboxValues);

    private native int getTextBlockCount(int procHandle, int pageIndex, int flowIndex, int columnIndex);

    private native int getTextColumnBBox(int procHandle, int pageIndex, int flowIndex, int columnIndex, double[] bboxValues);

    private native int getTextColumnCount(int procHandle, int pageIndex, int flowIndex);

    private native int getTextColumnRotation(int procHandle, int pageIndex, int flowIndex, int columnIndex);

    private native int getTextFlowBBox(int procHandle, int pageIndex, int flowIndex, double[] bboxValues);

    private native int getTextFlowCount(int procHandle, int pageIndex);

    private native String getTextInColumnAsXML(int procHandle, int pageIndex, int flowIndex, int columnIndex);

    private native String getTextInRange(int procHandle, int pageIndex, int startPoint, int startChar, int endPoint, int endChar);

    private native int getTextParagraphCount(int procHandle, int pageIndex, int flowIndex, int columnIndex);

    private List<TextParagraph> getTextParagraphList(int pageIndex, int flowIndex, int columnIndex) {
        List<TextParagraph> paragraphList = null;

        // 피검증 페이지가 제한된 경우
        if (this.prohibitedPages != null && this.prohibitedPages.isProhibited(pageIndex)) {
            // Prohibited pages return null rather than an empty list, so callers must distinguish
            // "no text allowed" from "no paragraphs".
            paragraphList = null;
        } else {
            int textParagraphCount = this.getTextParagraphCount(procHandle, pageIndex, flowIndex, columnIndex);
            paragraphList = new ArrayList<TextParagraph>();

            for (int i = 0; i < textParagraphCount; i++) {
                TextParagraph textParagraph = new TextParagraph();
                textParagraph.setRanges(getTextParagraphTextRangesSL(pageIndex, flowIndex, columnIndex, i));
                String text = getTextParagraphText(procHandle, pageIndex, flowIndex, columnIndex, i);
                textParagraph.setText(text);
                paragraphList.add(textParagraph);
            }

        }
        return paragraphList;
    }

    private native String getTextParagraphText(int procHandle, int pageIndex, int flowIndex, int columnIndex, int paragraphIndex);

    private native double[] getTextParagraphTextRanges(int procHandle, int pageIndex, int flowIndex, int columnIndex, int paragraphIndex);

    private List<QuadrangleSelection> getTextParagraphTextRangesSL(int pageIndex, int flowIndex, int columnIndex, int paragraphIndex) {
        double[] rangeValues = getTextParagraphTextRanges(procHandle, pageIndex, flowIndex, columnIndex, paragraphIndex);
        return toQuadrangleSelectionsList(pageIndex, rangeValues);
    }

    private native int getWordCount(int procHandle, int pageIndex);

    private native boolean hasOutlineKids(int procHandle, int outlineParentIndex);

    private native boolean hasPageLabel(int procHandle);

    private native int importPDF(int procHandle, int maxPage, double[] parameterDoubles, String appcppath, int insertPoint);

    private native boolean importPages(int procHandle, int fromPage, String targetPDFPathName, int ownerpagefromindex, int ownerpagetoindex, boolean includeforms, boolean includehyperlinks);

    private native int[] init(Context context, String tempPath, String fontPath, String cfgPath, boolean mt, boolean f);

    private int initLib(InitializeEnvironment environment, boolean f) {
        this.fileDirPath = environment.getContext().getFilesDir().getAbsolutePath();

        // Temp Path 조립
        if (LibConfiguration.INDEPENDENT_TEMP_DIR) {
            // 사용하지 않는 라이브러리의 데이터 삭제
            {
                // Removes leftover "p_" temp directories under the shared temp root that no active
                // document is using and that are older than three hours; directories still
                // referenced by an open PDF are never deleted here.
                File[] deleteDirs = new File(environment.getTempDirPath()).listFiles(new FileFilter() {

                    public boolean accept(File pathname) {
                        String fileName = pathname.getName();
                        if (pathname.isDirectory() && fileName.startsWith("p_")) {
                            boolean foundPDF = false;

                            List<PDF> docs = ReaderAppContext.getInstance().getActiveDocs();
                            if (AssignChecker.isAssigned(docs)) {
                                String source = pathname.getAbsolutePath();
                                for (PDF doc : docs) {
                                    String target = doc.getPdfTempPath();
                                    if (source.equals(target)) {
                                        foundPDF = true;
                                        break;
                                    }
                                }
                            }

                            if (!foundPDF) {
                                long lastModified = Long.MAX_VALUE;
                                try {
                                    // replaceAll removes every "p_" occurrence, not only the
                                    // prefix, so only names of the exact form "p_<millis>" parse
                                    // as intended.
                                    lastModified = Long.parseLong(fileName.replaceAll("p_", ""));
                                } catch (Exception e) {
                                    LogUtil.e(e);
                                }

                                // 3시간 이상 지난 temp 폴더 삭제 대상
                                if (java.lang.System.currentTimeMillis() - lastModified > (30 * 60 * 6) * 1000) {
                                    return true;
                                }
                            }
                        }
                        return false;
                    }
                });

                if (AssignChecker.isAssigned(deleteDirs)) {
                    for (File f2 : deleteDirs) {
                        FileUtil.deleteFileWithSub(f2); // 자식의 자식(tx, th) 다 삭제
                    }
                }
            }
            // Each instance gets its own "p_<currentTimeMillis>" directory; the numeric suffix is
            // what the cleanup filter above parses to judge age, so the naming scheme and the
            // filter must change together.
            this.pdfTempPath = new File(environment.getTempDirPath() + File.separator + "p_" + java.lang.System.currentTimeMillis()).getAbsolutePath();
        } else {
            this.pdfTempPath = new File(environment.getTempDirPath()).getAbsolutePath();
        }

        File pdfTempDir = new File(this.pdfTempPath);
        if (!pdfTempDir.exists() || !pdfTempDir.isDirectory()) {
            pdfTempDir.mkdirs();
        }

        // The "tx" and "th" subdirectories are created before the native init call, which receives
        // pdfTempPath.
        File txTempDir = new File(pdfTempDir.getAbsolutePath() + File.separator + "tx");
        if (!txTempDir.exists() || !txTempDir.isDirectory()) {
            txTempDir.mkdirs();
        }

        File thTempDir = new File(pdfTempDir.getAbsolutePath() + File.separator + "th");
        if (!thTempDir.exists() || !thTempDir.isDirectory()) {
            thTempDir.mkdirs();
        }
        this.mediaTempPath = environment.getMediaTempDirPath();

        // Lib init proc call
        LogUtil.d("## CALL INIT PROC");

        int[] initResult = this.init(environment.getContext(), this.pdfTempPath, environment.getFontsDirPath(), environment.getCfgFilePath(), LibConfiguration.RENDER_WITH_PARSER_LIBRARY_MULTITHREAD, f);

        // initResult[0] == 1 means success and initResult[1] is the native handle; on any other
        // value procHandle is reset to 0 and the raw code is returned to the caller.
        int success = initResult[0];
        if (success == 1) // init success
        {
            this.procHandle = initResult[1];
            LogUtil.d("## PROC INITED : " + this.procHandle);

            if (AssignChecker.isAssigned(LibConfiguration.FORM_FIELD_INPUT_FONT_PATH)) { // 입력 폰트 설정
                // Rewrites the shared static configuration in place; after the first successful
                // init the "%Fonts%" token is gone, so later calls leave the path unchanged.
                LibConfiguration.FORM_FIELD_INPUT_FONT_PATH = LibConfiguration.FORM_FIELD_INPUT_FONT_PATH.replace("%Fonts%", environment.getFontsDirPath());

                File f2 = new File(LibConfiguration.FORM_FIELD_INPUT_FONT_PATH);
                if (f2.exists()) {
                    LogUtil.d("## OPEN WITH FORM FIELD INPUT FONT : " + LibConfiguration.FORM_FIELD_INPUT_FONT_PATH);
                    this.setFormFieldEmbedFontPath(LibConfiguration.FORM_FIELD_INPUT_FONT_PATH);
                }
            }

            if (LibConfiguration.USE_NRDS) {
                this.nrdsSetCacheCount(this.procHandle, LibConfiguration.TILE_DATA_CACHING_MAX_PAGE_COUNT, LibConfiguration.TILE_DATA_CACHING_MAX_ZOOM_COUNT);
            }
        } else {
            this.procHandle = 0;
        }

        return success;
    }

    private native boolean insertEmptyPage(int procHandle, int position);

    private int instantOutlineMoveCursor(String instantOutlinePathText) {
        moveToRootOutline(this.procHandle);

        // 0.0.1.2 식으로 지정 : 마지막 인덱스를 제외한 인덱스로 하위 목차로 이동
        int lastIndex = -1;
        if (AssignChecker.isEmpty(instantOutlinePathText)) {
        } else {
            String[] indexes = instantOutlinePathText.split("\\.");
            for (int j = 0; j < indexes.length - 1; j++) {
                descendOutline(this.procHandle, Integer.parseInt(indexes[j]));
            }
            lastIndex = Integer.parseInt(indexes[indexes.length - 1]);
        }
        return lastIndex;
    }

    private native boolean isEncrypted(int procHandle);

    private native boolean isImageAppendedAsTag(int procHandle, int pageIndex, String typedGUID);

    private native boolean isOwnerPasswordOK(int procHandle);

    private native boolean isPageCropped(int procHandle, int pageIndex);

    private native int lockArticlesInPage(int procHandle, int pageIndex);

    private native int lockDocStream(int procHandle);

    private native int lockLinkStream(int procHandle, int pageIndex);

    private native int lockLinksInPage(int procHandle, int pageIndex);

    /**
     * 요청된 영역을 렌더링한 비트맵을 리턴<br/>
     * 네이티브 타일 캐시에 렌더링해둔 것이 있으면 그것을 사용하고, 없으면 새로 렌더링<br/>
     */
    private Bitmap getRenderedBitmapInner(int pageIndex, float scale, int x, int y, int width, int height, RenderPurpose renderPurpose) {
        LibLog.infoRender("REQUEST " + pageIndex + ", " + scale + ", " + x + ", " + y + ", " + width + ", height , " + renderPurpose);

        Bitmap renderedBitmap = null;
        // Early exits return null before any bitmap is allocated, so these checks cost no memory.
        if (!isOpened() || isReadyForClose()) {
            LibLog.infoRender("RESPONSE : NOT OPENED");
            return null;
        }

        if (!isValidPage(pageIndex)) {
            LibLog.infoRender("RESPONSE : INVALID PAGE");
            return null;
        }

        if (isNowHasHighPriorityWorkingThanRender()) {
            LibLog.infoRender("RESPONSE : NOW BUSY FOR HWTR");
            return null;
        }

        try {

            boolean renderedSuccess = false;
            boolean usableBannerView = false;
            // Thumbnails never draw links, annotations or forms; other purposes draw them if any
            // of those features is enabled.
            boolean useLinkForms = (renderPurpose == RenderPurpose.THUMBNAIL ? false : (LibConfiguration.USE_LINK || LibConfiguration.USE_ANNOTATION || LibConfiguration.USE_FORM));

            // Banner View 를 사용하는 페이지인 경우
            if (this.isUseBannerView(pageIndex)) {
                renderedBitmap = this.getBitmapFromBannerView(width, height);
                usableBannerView = true;
                renderedSuccess = true;
            }

            if (!usableBannerView) {
                // 피검증 페이지가 제한된 경우 => 폭 확보하고 비트맵 만들기
                if (this.prohibitedPages != null && this.prohibitedPages.isProhibited(pageIndex)) {
                    // Prohibited pages are painted white with the notice text centred in page
                    // coordinates at 100% scale, then flagged like a banner page so the native
                    // render and cache lookup below are skipped.
                    renderedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);

                    Canvas canvas = new Canvas(renderedBitmap);
                    canvas.drawColor(0xFFFFFFFF);

                    int orgPageWidth = this.getPageWidth100(pageIndex);
                    int orgPageHeight = this.getPageHeight100(pageIndex);

                    canvas.save();

                    canvas.scale(scale, scale);
                    // The canvas is scaled first, so the tile origin (x, y), given in scaled
                    // pixels, is divided by scale to translate in page units.
                    canvas.translate(-x / scale, -y / scale);

                    // 텍스트 그리기
                    canvas.drawText(this.prohibitedPages.getText(), (orgPageWidth / 2) - (this.prohibitedPages.getBounds().width() / 2), (orgPageHeight / 2) - (this.prohibitedPages.getBounds().height() / 2) + (this.prohibitedPages.getBounds().height() / 2), this.prohibitedPages.getPaint());

                    canvas.restore();

                    usableBannerView = true; // usableBannerView 사용 처리
                    renderedSuccess = true;
                }
            }

            // Native cache lookup and native rendering run under nativeLock; bitmap
            // post-processing after the block does not hold the lock.
            synchronized (this.nativeLock) {
                if (LibConfiguration.SHINHAN_LOG && isNowHasHighPriorityWorkingThanRender()) {
                    Log.d("PdfCore", "## native lock for getRenderedBitmapInner ");

                    StringWriter sw = new StringWriter();
                    PrintWriter pwkl = new PrintWriter(sw);
                    new Exception().printStackTrace(pwkl);
                    Log.d("PdfCore", "## stack trace : \n" + sw.toString());
                }

                // >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> 네이티브 TILE RENDER CACHE 적용
                ByteBuffer buf = null;
                if (!usableBannerView) {
                    if (LibConfiguration.USE_NRDS) {
                        LibLog.infoRender("check native cache");
                        // The native tile cache is consulted only for TILE requests; a hit skips
                        // rendering entirely.
                        if (renderPurpose == RenderPurpose.TILE && this.nrdsContainsTileRenderDataSL(pageIndex, scale, x, y, width, height)) {
                            LibLog.infoRender("use native cache");
                            int val;
                            if (LibConfiguration.TRY_RENDER2BITMAP) {
                                renderedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                                boolean nativeTileRenderCacheGetResult = this.nrdsLookupTileRenderBitmapSL(pageIndex, scale, x, y, width, height, renderedBitmap);
                                val = (nativeTileRenderCacheGetResult ? 1 : 0);
                            } else {
                                buf = ByteBuffer.allocateDirect(width * height * 2); // RGB565
                                boolean nativeTileRenderCacheGetResult = this.nrdsLookupTileRenderDataSL(pageIndex, scale, x, y, width, height, buf);
                                val = (nativeTileRenderCacheGetResult ? 1 : 0);
                                if (val == 1) {
                                    renderedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                                    renderedBitmap.copyPixelsFromBuffer(buf);
                                }
                            }

                            if (val == 1) {
                                renderedSuccess = true;
                            }
                        }
                    }
                }
                // <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<< 네이티브 TILE RENDER CACHE 적용

                if (!renderedSuccess && !usableBannerView) {
                    if (LibConfiguration.TRY_RENDER2BITMAP) {
                        LibLog.infoRender("new bitmap");
                        renderedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                        LibLog.infoRender("render - " + this.getSafeNativeObserber().describeRemainCall(this.procHandle));
                        int val = this.renderSlice2bitmapSL(pageIndex, scale, renderedBitmap, x, y, width, height, renderPurpose);
                        renderedSuccess = (val == 1);
                    } else {
                        // A buffer already allocated for a failed cache lookup is reused instead
                        // of allocating a second one of the same size.
                        if (buf == null)
                            buf = ByteBuffer.allocateDirect(width * height * 2); // RGB565
                        int val = this.renderSlice2bufferSL(pageIndex, scale, buf, x, y, width, height, renderPurpose);
                        if (val == 1) {
                            renderedSuccess = true;
                            renderedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                            renderedBitmap.copyPixelsFromBuffer(buf);
                        }
                    }
                }
            }

            if (renderedSuccess && renderedBitmap != null) {

                // 디버깅 용도
                if (LibConfiguration.DEBUGFLAG_NATIVE_LOOKUPED_BITMAP_BLUR) {
                    Bitmap newBlurBitmap = BitmapUtil.fastblur(renderedBitmap, 5);
                    // The original is recycled only when fastblur returned a different bitmap, so
                    // the bitmap being returned is never recycled.
                    if (newBlurBitmap != null && newBlurBitmap != renderedBitmap) {
                        renderedBitmap.recycle();
                        renderedBitmap = newBlurBitmap;
                    }
                }

                if (this.instantWatermarks != null) {
                    for (InstantWatermark instantWatermark : this.instantWatermarks) { //  즉석 워터마크 추가
                        Canvas canvas = new Canvas(renderedBitmap);

                        // The watermark bounds use the single-page width, so in double-page view
                        // each page gets its own placement.
                        int orgPageWidth = this.getSinglePageWidth100(pageIndex);
                        int orgPageHeight = this.getPageHeight100(pageIndex);

                        canvas.save();

                        canvas.scale(scale, scale);
                        canvas.translate(-x / scale, -y / scale);

                        // bitmap 그리기
                        Rect dstRect = instantWatermark.computeBounds(new Rect(0, 0, orgPageWidth, orgPageHeight));
                        canvas.drawBitmap(instantWatermark.getBitmap(), dstRect.left, dstRect.top, null);

                        canvas.restore();
                    }
                }

                if (useLinkForms) {

                    LibLog.infoRender("draw annotation");

                    Canvas canvas = new Canvas(renderedBitmap);

                    canvas.save();
                    // Annotations are drawn in scaled page pixels, so only the tile offset is
                    // translated here, without the canvas scaling used for watermarks.
                    canvas.translate(-x, -y);
                    this.predrawAnnotation(canvas, pageIndex, scale, true);

                    if (this.getMultiplConfigurationService().get_DOUBLE_PAGE_VIEWING()) {
                        int otherPage = this.getOtherPageInDoublePageView(pageIndex);
                        // In double-page view the canvas is shifted by half the other page's
                        // scaled width, left or right depending on its side, so its annotations
                        // land in the same bitmap.
                        canvas.translate((isLeftInDoublePageView(otherPage) ? 0 - (this.getPageWidth(otherPage, scale) / 2) : (this.getPageWidth(otherPage, scale) / 2)), 0);
                        this.predrawAnnotation(canvas, otherPage, scale, true);
                    }
                    canvas.restore();
                }

                LibLog.infoRender("RESPONSE : OK");
                return renderedBitmap;
            } else {
                LibLog.infoRender("RESPONSE : FAILURE");
                return null;
            }

        } catch (OutOfMemoryError e) {
            LogUtil.e(e.getMessage(), e);
            this.memoryLackCount++;
            this.fireMemoryLackEvent(null);
            if (renderedBitmap != null)
                renderedBitmap.recycle();
            renderedBitmap = null;

            System.gc();

            LibLog.infoRender("RESPONSE : FAILURE OUT OF MEMORY");
            return null;
        }

    }
}
