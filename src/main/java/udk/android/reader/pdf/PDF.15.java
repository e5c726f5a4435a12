package udk.android.reader.pdf;
import android.graphics.RectF;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.UUID;

import udk.android.code.KeepName;
import udk.android.reader.env.LibConfiguration;
import udk.android.reader.env.LibLog;
import udk.android.reader.pdf.action.ActionService;
import udk.android.reader.pdf.annotation.Annotation;
import udk.android.reader.pdf.annotation.AnnotationService;
import udk.android.reader.pdf.annotation.FreeTextAnnotation;
import udk.android.reader.pdf.annotation.TextMarkupRedactAnnotation;
import udk.android.reader.pdf.form.ChoiceField;
import udk.android.reader.pdf.form.FormService;
import udk.android.reader.pdf.form.PDFSignData;
import udk.android.reader.pdf.selection.PDFRectangleList;
import udk.android.util.AssignChecker;
import udk.android.util.CloseUtil;
import udk.android.util.LogUtil;
import udk.android.util.RegexUtil;
import udk.android.util.StateObject;
import udk.android.util.ThreadUtil;

@KeepName
public class PDF {

    public static enum RenderPurpose {
        TILE,
        BASIC,
        THUMBNAIL
    }

    public static enum OpenFrom {
        NotOpened,
        LocalPath,
        PreparedStream,
        FastopenStream,
        Package
    }

    private String filePath;
    private String fastOpenUrl;

    private int procHandle = 0;

    private PDFBitmapMultiThreadRenderer pdfBitmapMultiThreadRenderer;

    private List<PDFListener> listeners;

    private boolean opened;

    private OpenFrom openFrom;
    private boolean documentEdupdf, documentReadOnly;

    private int bookDirection;

    private int pageCount;
    private int page;
    private int pageWidth, pageHeight;
    private float zoom;
    private boolean widthFit;
    private boolean heightFit;

    private boolean hasLabels;
    private int pdfVersion;

    private boolean corruptedAfterSave, savedAfterOpen, nowSaveProcessing;
    private String unsafeUidForCurrentStateCaching;
    private PDFConfiguration configuration;

    private Object nativeLock, annotLock;
    private StateObject<Object> highPriorityWorkingThanRender;
    private long highPriorityWorkingThanRenderRegistered;

    private AnnotationService annotationService;
    private FormService formService;
    private ActionService actionService;

    public boolean open(InitializeEnvironment initializeEnvironment, String sourceName, InputStream is, String encryptedLocalPath, String userPw, String ownerPw, ExtraOpenOptions openOptions, EDDataProvider eDDataProvider){
        LibLog.infoOpen(getUnsafeUidForOpenTime(), "OPEN PROCESS START");
        // These flags and the page number are reset on every call, so a failed open does not keep
        // values from an earlier document.
        documentEdupdf = documentReadOnly = false;
        page = 0;
        openFrom = OpenFrom.NotOpened;
        int ret = 0;

        // The caching uid and the open-time uid are renewed before anything else, so log lines and
        // cached render state from an earlier document are not mixed with this one.
        resetUnsafeUidForCurrentStateCaching();
        resetUnsafeUidForOpenTime();
        setPDFTitle(sourceName, encryptedLocalPath, openOptions);
        // Source priority: a named source first, then a stream or data provider, then an encrypted
        // package path. With none of these, ret stays 0 and the open fails.
        if (AssignChecker.isAssigned(sourceName)){
            if (RegexUtil.testInclude(sourceName, "^https?://") || RegexUtil.testInclude(sourceName, "^ezpdfdrms?://")){
                LibLog.infoOpen(getUnsafeUidForOpenTime(), "open from url");
                String openUrl = openUrlSL(initializeEnvironment, sourceName, userPw, ownerPw, userPw, ownerPw, openOptions);
                // Any answer except OPEN_FAILURE counts as success. The returned string is a URL
                // (kept for fast open) or a local path to open from.
                ret = "OPEN_FAILURE".equals(openUrl) ? 0 : 1;
                if (openUrl.toLowerCase().startsWith("http")){
                    fastOpenUrl = openUrl;
                    openFrom = OpenFrom.FastopenStream;
                } else {
                    filePath = openUrl;
                    openFrom = OpenFrom.LocalPath;
                }
            } else {
                filePath = sourceName;
                LibLog.infoOpen(getUnsafeUidForOpenTime(), "open from filepath");
                ret = openSL(initializeEnvironment, sourceName, userPw, ownerPw, userPw, ownerPw, openOptions);
                if (ret == 1){
                    openFrom = OpenFrom.LocalPath;
                }
            }
        } else if (is != null || eDDataProvider != null){
            LibLog.infoOpen(getUnsafeUidForOpenTime(), "open from stream");
            // Passwords are flagged as present when either password is assigned; each one is
            // passed twice, in the same way as the other open paths.
            ret = openStreamSL(initializeEnvironment, is, 10240, LibConfiguration.EX_STREAM_OPEN_CACHESIZE_MB(), AssignChecker.isAssigned(new String[]{userPw, ownerPw}), userPw, ownerPw, userPw, ownerPw, eDDataProvider);
            if (ret == 1){
                openFrom = OpenFrom.PreparedStream;
            }
        } else if (encryptedLocalPath != null){
            LibLog.infoOpen(getUnsafeUidForOpenTime(), "open from package");
            ret = openPackagedPDFDocumentSL(initializeEnvironment, encryptedLocalPath, userPw, ownerPw, userPw, ownerPw);
            if (ret == 1){
                openFrom = OpenFrom.Package;
            }
        }

        LibLog.infoOpen(getUnsafeUidForOpenTime(), "open result : " + ret);
        // On failure openFrom goes back to NotOpened even if a branch had already set it, for
        // example the URL branch, which sets it before the result is known.
        if (ret <= 0){
            openFrom = OpenFrom.NotOpened;
            LibLog.infoOpen(getUnsafeUidForOpenTime(), "OPEN PROCESS DONE - FAILURE");
            return false;
        } else {
            if (LibConfiguration.EDUPDF_AUTODETECT){
                String privatePiece = getActivationPrivatePieceInfo();
                documentEdupdf = AssignChecker.isAssigned(privatePiece) && privatePiece.indexOf("EZPDFCONTENTEDITOR") >= 0;
                LibLog.infoOpen(getUnsafeUidForOpenTime(), "CHECK EDUPDF : " + documentEdupdf);
            }

            if (openOptions != null){
                documentReadOnly = openOptions.documentReadOnly;
            }

            if (LibConfiguration.NIGHTMODE){
                nightModeSet(true);
            }

            String mutableUid = getMutableUid();
            configuration = new PDFConfiguration(initializeEnvironment, mutableUid);

            bookDirection = getBookDirectionSetting();
            // Zero means the document holds no stored reading direction, so the library default is
            // used.
            if (bookDirection == 0){
                // 9 means: take the direction from the document's viewer preferences
                bookDirection = LibConfiguration.DEFAULT_BOOK_READ_DIRECTION == 9 ? lookupBookDirectionFromViewerPreferences(initializeEnvironment.getContext()) : LibConfiguration.DEFAULT_BOOK_READ_DIRECTION;
            }

            hasLabels = hasPageLabel(procHandle);

            if (LibConfiguration.USE_FORM){
                fieldTxSetMaxAutoFontSize(procHandle, 12.0, true);
                if (FreeTextAnnotation.USE_SINGLELINE_DEFAULT_FONTSIZE){
                    fieldTxSetMaxAutoFontSize(procHandle, 12.0, false);
                }
                formService.lookupAcroForm();
            }

            corruptedAfterSave = savedAfterOpen = false;

            pageCount = getNumPages(procHandle);

            // A zoom of 0.01 gives the base page size in pageWidth and pageHeight; the real zoom
            // is set later.
            zoom = 0.01F;
            page = 1;
            pageWidth = getPageWidth(page, zoom);
            pageHeight = getPageHeight(page, zoom);
            widthFit = heightFit = false;

            // Page 1 supplies the version value, with 1 as the default when the entry is absent.
            pdfVersion = pagePieceInfoGetIntValue(page, "ezPDFPlayer", "eduPDF.Version", 1);

            pdfBitmapMultiThreadRenderer = new PDFBitmapMultiThreadRenderer(this);

            PDFEvent event = new PDFEvent();
            event.numPages = getPageCount();
            event.page = page;
            // Quiz contents are prepared up front only for local or prepared sources, never for
            // fast-open streams. The loop runs from 1 while idx is below pageCount, so the last
            // page is not included.
            if(isEdupdf()&&LibConfiguration.QUIZ_CONTENTS_OPENTIME_PRE_SERVE&&initializeEnvironment.getContext()!=null&&!(openFrom==OpenFrom.FastopenStream)){
                for(int idx = 1;idx<pageCount;idx++){
                    actionService.preServeQuizActionContents(initializeEnvironment.getContext(), idx, true);
                }
            }
            PDFEvent finalEvent = event;
            // Rendering is held off from here until the open event listeners have run, so no
            // render call reaches the native side in the middle of the open.
            registerHighPriorityWorkingThanRender(finalEvent);

            firePDFReadyEvent(event);

            annotationService.clearCachedAnnotations(false);
            // opened is set only after the ready event and after the annotation cache is cleared,
            // so isOpened() is still false during firePDFReadyEvent.
            opened = true;

            fireOpenEvent(event);

            unregisterHighPriorityWorkingThanRender(finalEvent);

            LibLog.infoOpen(getUnsafeUidForOpenTime(), "OPEN PROCESS DONE - SUCCESS");
            return true;
        }
    }

    /**
     * Opens with empty user and owner passwords.
     */
    public boolean open(InitializeEnvironment initializeEnvironment, String sourceName, InputStream is, String encryptedLocalPath, ExtraOpenOptions openOptions){
        return open(initializeEnvironment, sourceName, is, encryptedLocalPath, "", "", openOptions);
    }

    public boolean open(InitializeEnvironment context, String laidPDFName, InputStream stream, String userPassword, ExtraOpenOptions options, EDDataProvider eDDataProvider){
        return open(context, laidPDFName, stream,userPassword,"", "", options, eDDataProvider);
    }

    public boolean pagePieceInfoGetBooleanValue(int page, String category, String name, boolean defaultValue){
        return pagePieceInfoGetBooleanValue(procHandle, page, category, name, defaultValue);
    }
    public int[] pagePieceInfoGetIntArrayValue(int page, String category, String name){
        return pagePieceInfoGetIntArrayValue(procHandle, page, category, name);
    }
    public int pagePieceInfoGetIntValue(int page, String category, String name, int defaultValue){
        return pagePieceInfoGetIntValue(procHandle, page, category, name, defaultValue);
    }
    public int[] pagePieceInfoGetRefArrayValue(int page, String category, String name){
        return pagePieceInfoGetRefArrayValue(procHandle, page, category, name);
    }
    public String pagePieceInfoGetStringValue(int page, String category, String name){
        return pagePieceInfoGetStringValue(procHandle, page, category, name);
    }
    public boolean pagePieceInfoSetBooleanValue(int page, String category, String name, boolean value){
        return pagePieceInfoSetBooleanValue(procHandle, page, category, name, value);
    }
    public boolean pagePieceInfoSetIntValue(int page, String category, String name, int value){
        return pagePieceInfoSetIntValue(procHandle, page, category, name, value);
    }
    public boolean pagePieceInfoSetStringValue(int page, String category, String name, String value){
        return pagePieceInfoSetStringValue(procHandle, page, category, name, value);
    }

    public String pageToLabel(int number) {
        return hasLabels ? getPageLabel(procHandle, number) : null;
    }

    public double[] pgPts(int page, float zoom, RectF rectF){
        int r = (int)rectF.right;
        int l = (int)rectF.left;
        int t = (int)rectF.top;
        int b = (int)rectF.bottom;
        // Converts to the order left, max(top,bottom), right, min(top,bottom) whatever the
        // direction of the rectangle. For example, left 50, top 10, right 20, bottom 80 gives {20,
        // 80, 50, 10}.
        return pgPts(page, zoom, new int[]{Math.min(l, r), Math.max(t, b), Math.max(l, r), Math.min(t, b)});
    }
    public double[] pgPts(int page, float zoom, int[] dpPts){
        // A closed document gives four zeros whatever the length of dpPts.
        if(!isOpened())return new double[]{0.0, 0.0, 0.0, 0.0};
        double[] ppPts = new double[dpPts.length];
        dp2pg(procHandle, page, intZoom(zoom), dpPts, ppPts);
        return ppPts;
    }

    public void preparePageAndExecute(int pageNumber, Runnable callback){
        // Runs after the viewer transition; it repeats the spread check because the page counted
        // as "other" may have changed after the move.
        Runnable pageCallback = new Runnable(){
            @Override
            public void run() {
                if(getMultiplConfigurationService().get_DOUBLE_PAGE_VIEWING()&&pageNumber==getOtherPageInDoublePageView()){ //다음 Page와 Request받은 Page가 동일한가?
                    updatePage(pageNumber);
                    if ( callback != null) callback.run();
                }else{
                    if ( callback != null ) callback.run();
                }
            }
        };
        int currentPageNumber= getPage();
        // Same page: the callback runs at once, on the calling thread.
        if(pageNumber==currentPageNumber){
            if ( callback != null) callback.run();
        } else {
            // The other page of the current spread is already on screen, so only the page number
            // changes and no viewer transition runs.
            if (getMultiplConfigurationService().get_DOUBLE_PAGE_VIEWING() && pageNumber == getOtherPageInDoublePageView()) {
                updatePage(pageNumber);
                if ( callback != null) callback.run();
            }else{
                boolean PageViewTransitionFlag;
                int pageDelta = Math.abs(pageNumber - currentPageNumber);
                if(pageDelta==1){
                    PageViewTransitionFlag =true;
                }else{
                    PageViewTransitionFlag =false;
                }
                // A jump of 2, or of 3 when the current page leads a spread, is still animated as
                // one step in double-page view, because the target lies in the neighbouring
                // spread. For example, from lead page 4 to page 7 the delta is 3 and pageNext is
                // used.
                if (!PageViewTransitionFlag &&getMultiplConfigurationService().get_DOUBLE_PAGE_VIEWING()&&(isLeadInDoublePageView(currentPageNumber)&&pageDelta<=3||pageDelta<=2)){
                    PageViewTransitionFlag = true;
                }
                if(PageViewTransitionFlag) {
                    if (pageNumber < currentPageNumber) {
                        getViewer().pagePrev(pageCallback);
                    } else {
                        getViewer().pageNext(pageCallback);
                    }
                }else{
                    getViewer().page(pageNumber, pageCallback);
                }
            }
        }
    }

    /** Remove contents in page.
     * @param page target page
     * @param quads area of removing page */
    public int punch(int page, PDFRectangleList quads){
        // The document is marked as changed since the last save before the native call, whatever
        // that call returns.
        corruptedAfterSave = true;
        return punch(procHandle, page, quads);
    }

    /** Remove text between two caret positions.
     * @param page target page
     * @return success fail */
    public boolean punchText(int page, CaretPosition begin, CaretPosition end){
        TextMarkupRedactAnnotation annotation = new TextMarkupRedactAnnotation(this, page, null, null);
        annotation.setNm(UUID.randomUUID().toString());
        // The redaction is applied only when the markup was added; the annotation gets a random
        // unique name first.
        return addTextMarkup(annotation, begin, end) && punchAnnotation(annotation);
    }

    /** Put user data into the document and save it.
     * @param serviceId custom user data id
     * @param key internal category
     * @param dataStream user data
     * */
    public boolean putUserData(String serviceId, String key, InputStream dataStream, boolean treatAsTextWhenExceedLimit, boolean encryptionWithTempKey) throws Exception {
        boolean success = false;
        int dataStorageHandle = createWriteToStream(dataStream, treatAsTextWhenExceedLimit, encryptionWithTempKey);
        LibLog.infoFormUserData("create stream done - " + dataStorageHandle);
        // A zero handle means the stream could not be created; nothing is written and false is
        // returned.
        if (dataStorageHandle != 0){
            synchronized (nativeLock){
                final Object renderLock = new Object();
                LibLog.infoFormUserData("prohibit render : " + renderLock);
                // Registered before userDataPut so renderSliceAndRegistNativeManageSL skips
                // rendering while the native document is being changed and saved.
                registerHighPriorityWorkingThanRender(renderLock);

                LibLog.infoFormUserData("userDataPut start");
                success = userDataPut(procHandle, serviceId, key, dataStorageHandle) != 0;
                LibLog.infoFormUserData("userDataPut done - " + success);
                if (success){
                    save();
                    LibLog.infoFormUserData("save done");
                }

                // Render stays blocked for about one second after the write and save, on a
                // separate thread so this method returns without waiting; the nativeLock is
                // already released by then.
                new Thread(){
                    @Override
                    public void run() {
                        ThreadUtil.sleepQuietly(1000);
                        LibLog.infoFormUserData("permit render : " + renderLock);
                        unregisterHighPriorityWorkingThanRender(renderLock);
                    }
                }.start();
            }
        }
        return success;
    }

    /** Put user data into the document and save it.
     * @param serviceId custom user data id
     * @param key internal category
     * @param dataText user data
     * @param charset encoding of dataText */
    public boolean putUserData(String serviceId, String key, String dataText, String charset, boolean treatAsTextWhenExceedLimit, boolean encryptionWithTempKey){
        ByteArrayInputStream is = null;
        try {
            is = new ByteArrayInputStream(dataText.getBytes(charset));
            return putUserData(serviceId, key, is, treatAsTextWhenExceedLimit, encryptionWithTempKey);
        } catch (Exception e) {
            LogUtil.e(e);
            return false;
        } finally {
            // The byte stream is closed after the put returns or throws; any exception, including
            // an unsupported charset, gives false.
            CloseUtil.close(is);
        }
    }

    /** Set user data for page.
     * @param page target page number
     * @param serviceId target service id
     * @param dataText target data */
    public boolean putUserDataForPage(int page, String serviceId, String dataText){
        return pagePieceInfoSetStringValue(procHandle, page, "ezPDFReaderPageMark.User", serviceId, dataText);
    }

    public String readFromStream(int streamHandle, String charset, boolean closeImmediately){
        ByteArrayOutputStream os = null;
        String data = null;
        try {
            os = new ByteArrayOutputStream();
            readFromStream(streamHandle, os, closeImmediately);
            os.flush();
            // Returns null when decoding or the read fails.
            data = os.toString(charset);
        } catch (Exception e) {
            LogUtil.e(e);
        } finally {
            CloseUtil.close(os);
        }
        return data;
    }
    public void readFromStream(int streamHandle, OutputStream os, boolean closeImmediately) throws IOException {
        // A zero handle means no stream was created; returning early leaves os untouched and
        // unflushed.
        if (streamHandle == 0){
            return;
        }
        int TEMP_READ_BUFFER_SIZE = 10240;
        ByteBuffer buffer = ByteBuffer.allocateDirect(TEMP_READ_BUFFER_SIZE);
        byte[] bytes = new byte[TEMP_READ_BUFFER_SIZE];
        int dataSize;
        // Native call fills the direct buffer and returns the byte count; a return of 0 or less
        // ends the loop, so an empty stream writes nothing but still flushes.
        while ((dataSize = streamGetData(procHandle, streamHandle, buffer, TEMP_READ_BUFFER_SIZE)) > 0){
            // clear() resets position to 0 so get() copies from the start of what the native side
            // just wrote; without it the second chunk would be read from a stale position.
            buffer.clear();
            buffer.get(bytes, 0, dataSize);
            os.write(bytes, 0, dataSize);
        }
        os.flush();
        // With false the caller keeps the native stream alive and must release it, as saveWrite
        // does through unlockDocStream.
        if (closeImmediately){
            streamDelete(procHandle, streamHandle);
        }
    }

    public void registerHighPriorityWorkingThanRender(Object object){
        synchronized(highPriorityWorkingThanRender){
            if(LibConfiguration.SHINHAN_LOG)Log.d("PdfEngine", "## registerHighPriorityWorkingThanRender : " + object);
            highPriorityWorkingThanRender.value = object;
            highPriorityWorkingThanRenderRegistered = System.currentTimeMillis();
        }
    }

    public void releaseAnnotationDetail(Annotation annotation){
        annotation.setDetailLookuped(false);
        annotation.setAuthor(null);
        annotation.setSubject(null);
        annotation.setCreationDate(null);
        annotation.setM(null);
        annotation.setContents(null);
    }

    public void releaseCropSL(int page){
        releaseCrop(procHandle, page);
    }

    public void releaseSignData(PDFSignData pdfSignData){
        unlockDocStream(pdfSignData.getOriginalStream().getStreamHandle());
    }

    public boolean reload(boolean keepCursor, boolean rebuildWordInfo){
        return reload(procHandle, keepCursor, rebuildWordInfo);
    }

    public void removeAnnotation(Annotation annotation){
        synchronized(annotLock){
            corruptedAfterSave = true;

            // The page's annotations are locked while the index is looked up and removed, so the
            // index cannot shift in between. A negative index means the annotation is not found,
            // and nothing is removed.
            annotLockAnnotsInPageSL(annotation.getPage());

            int no = annotFindAnnot(annotation.getRefNo());
            if (no >= 0) {
                annotRemove(procHandle, no);
            }

            annotUnlockAnnotsInPageSL();
        }
    }

    public boolean removeBookmark(int bookMarkNo){
        return removeBookmark(procHandle, bookMarkNo) != 0;
    }

    public List<Annotation> removeChoiceFieldItem(final ChoiceField choiceField, final int index){
        return choiceFieldOptionWork(choiceField, new Runnable() {
            @Override
            public void run() {
                fieldChRemoveItem(procHandle, choiceField.getIndex(), index);
            }
        });
    }

    public void removeListener(PDFListener pdfListener){
        listeners.remove(pdfListener);
    }

    public boolean removePageSL(int page){
        boolean success = false;
        // The last page is never removed. On success the document is saved and the page count read
        // again from the native side.
        if(getPageCount() >= 2 && isValidPage(page)){
            success = removePage(procHandle, page);
            if(success){
                save();
                resetUnsafeUidForCurrentStateCaching();
                pageCount = getNumPages(procHandle);
            }
        }
        return success;
    }

    /**
     * Renders a slice of the page into a natively managed buffer.
     * @param pageNo : Render될 Page Number
     * @param zoom : Render될 Zooming값
     * @param purpose : (TILE/BASIC/THUMBNAIL)
     * */
    public void renderSliceAndRegistNativeManageSL(int pageNo, float zoom, int left, int top, int width, int height, RenderPurpose purpose){
        // Checked before taking nativeLock so a render request returns at once instead of queueing
        // behind high-priority work; the check is repeated inside only for logging.
        if (LibConfiguration.USE_NRDS && ! isNowHasHighPriorityWorkingThanRender()){
            synchronized(nativeLock){
                if (LibConfiguration.SHINHAN_LOG && isNowHasHighPriorityWorkingThanRender()){
                    Log.d("PdfEngine", "## native lock for renderSliceAndRegistNativeManageSL ");
                    StringWriter stringWriter = new StringWriter();
                    PrintWriter printWriter = new PrintWriter(stringWriter);
                    new Exception().printStackTrace(printWriter);
                    Log.d("PdfEngine", "## stack trace : \n" + stringWriter.toString());
                }
                if (isOpened()) {
                    annotationService.lookupAnnotationsWithCheck(pageNo, false);

                    boolean DUPLICATED_CACHING_ON_TILE_DATA_NATIVE_MANAGE = LibConfiguration.DUPLICATED_CACHING_ON_TILE_DATA_NATIVE_MANAGE;
                    // Duplicate tile caching is turned off for this call alone when free temp
                    // space is short; the shared setting is not changed.
                    if (DUPLICATED_CACHING_ON_TILE_DATA_NATIVE_MANAGE && ! isNowHasAvailableFreeTempSpace()){
                        DUPLICATED_CACHING_ON_TILE_DATA_NATIVE_MANAGE = false;
                    }

                    // Rendering state is 1 only for the duration of the native render call and is
                    // put back to 0 after it returns.
                    setRenderingStateSL(1);
                    // Tile data is flagged for the last argument only for TILE renders of
                    // documents not opened from a package.
                    renderSlice2buffer(procHandle, unsafeUidForCurrentStateCaching, pageNo, intZoom(zoom), null, left, top, width, height, DUPLICATED_CACHING_ON_TILE_DATA_NATIVE_MANAGE, false, purpose == RenderPurpose.TILE && ! isOpenedFromPackage());
                    setRenderingStateSL(0);
                }
            }
        }
    }

    /** File modification!. */
    public boolean save(){
        boolean success = false;
        // A read-only document is never saved, and false is returned. The save flags change only
        // on success.
        if(!documentReadOnly){
            // A null path saves the document in place.
            success = saveAs(null);
            if(success){
                savedAfterOpen = true;
                corruptedAfterSave = false;
            }
        }
        return success;
    }

    public boolean saveAs(String saveToPath){
        LibLog.infoSave("save START : " + saveToPath);
        boolean success = false;
        // Set before waiting for nativeLock, so the flag also covers the time spent queued behind
        // a render.
        nowSaveProcessing = true;

        synchronized(nativeLock){
            LibLog.infoSave("save");
            success = saveAs(procHandle, saveToPath) != 0;
        }

        nowSaveProcessing = false;
        LibLog.infoSave("save END : " + success);

        return success;
    }

    public void saveWrite(OutputStream os) throws Exception{
        LibLog.infoSave("save write START");
        synchronized(nativeLock){
            LibLog.infoSave("lock doc stream");
            final int docStreamHandle = lockDocStream();
            try {
                LibLog.infoSave("write");
                readFromStream(docStreamHandle, os, false);
            } finally {
                // The caller's stream is always closed here, even when the write fails; the locked
                // document stream is unlocked afterwards.
                CloseUtil.close(os);
                LibLog.infoSave("unlock doc stream");
                unlockDocStream(docStreamHandle);
            }
        }
        LibLog.infoSave("save write END");
    }

    public int scrap(int page, PDFRectangleList rectangles, String temporaryFileName){
        return scrap(procHandle, page, rectangles, temporaryFileName);
    }

    public int scrap2(int page, double[] quad, String temporaryFileName){
        return scrap2(procHandle, page, quad, temporaryFileName);
    }

}
