package udk.android.reader.pdf;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.Date;
import java.util.List;

import udk.android.code.KeepName;
import udk.android.reader.env.LibConfiguration;
import udk.android.reader.env.LibLog;
import udk.android.reader.pdf.annotation.Annotation;
import udk.android.reader.pdf.annotation.AnnotationService;
import udk.android.reader.pdf.fileattachment.DocumentAttachedFile;
import udk.android.reader.pdf.form.ChoiceField;
import udk.android.util.AssignChecker;
import udk.android.util.BitmapUtil;
import udk.android.util.CloseUtil;
import udk.android.util.LogUtil;
import udk.android.util.PDFUtil;
import udk.android.util.ThreadUtil;
import udk.android.util.http.HttpConnection;

@KeepName
public class PDF {

    private int procHandle = 0;

    private boolean opened;

    private OpenFrom openFrom;

    private boolean readyForClose;

    private boolean documentReadOnly;
    private boolean documentEdupdf;

    private String filePath;
    private String fastOpenUrl;

    private Object nativeLock;
    private Object nativeThumbnailLock;
    private Object annotLock;

    private AnnotationService annotationService;

    private PDFBitmapMultiThreadRenderer pdfBitmapMultiThreadRenderer;

    private int pageCount;
    private boolean nowSaveProcessing;

    public enum OpenFrom {
        NotOpened, LocalPath, PreparedStream, FastopenStream, Package
    }

    public void appendMonoColorImage(Bitmap bitmap, Rect bitmapSourceBound, int colorRed,
            int colorGreen, int colorBlue, int pageIndex, float zoom, int subX1, int subY1,
            int subX2, int subY2, boolean withSave, String name) throws PDFException {
        // Sub bounds must be a non-empty rectangle with x1 < x2 and y1 < y2; all four values being
        // zero is the only other accepted input and is passed through unchanged.
        if (!(subX1 < subX2 && subY1 < subY2)) {
            boolean nodef = (subX1 == 0 && subY1 == 0 && subX2 == 0 && subY2 == 0);
            if (!nodef) {
                throw new PDFException("Invalid Image Sub Bounds");
            }
        }
        // The source bitmap's alpha becomes a soft mask over one pixel of the given color, so the
        // appended image is a single-color shape.
        int imageKey = createPutMonoColorImage(bitmap, bitmapSourceBound, colorRed, colorGreen, colorBlue, pageIndex);
        double[] pg = pgPts(pageIndex, zoom, new int[] { subX1, subY1, subX2, subY2 });
        int result = appendImage(procHandle, imageKey, pageIndex, pg[0], pg[1], pg[2], pg[3], name);
        // A native result of 0 means the image was not placed; the exception is thrown before any
        // save, so a failed append is never written out.
        if (result == 0) {
            throw new PDFException("Append Image Failure");
        }
        if (withSave) {
            save();
        }
    }

    public boolean attachFile(String name, String title, File file, String mimeType, boolean compress) {
        boolean result = true;

        String fileDate = PDFUtil.toString(new Date(file.lastModified()));
        // The file length is cast to int, so the size passed to the encoder is only correct for
        // files under 2 GB.
        int attachFileKey = attachmentCreateStreamEncoder(procHandle, (int) file.length(), mimeType, fileDate, fileDate, compress);
        if (attachFileKey == 0) {
            result = false;
        } else {
            try {
                // The document is saved only when both streaming and registration succeed; any
                // exception leaves the result false without saving.
                writeToStream(attachFileKey, new FileInputStream(file), compress, false);

                boolean putAttachResult = attachmentPut(procHandle, name, file.getName(), file.getName(), title, attachFileKey);
                if (putAttachResult) {
                    save();
                } else {
                    result = false;
                }

            } catch (Exception e) {
                LogUtil.e(e);
                result = false;
            }
        }

        return result;
    }

    /**
     * The page height at 100 percent zoom is the divisor; for example a 1200-unit view over a page
     * 800 units high gives a zoom of 1.5.
     */
    public float calcurateZoomForHeightFit(float height) {
        return (height / getPageHeight100());
    }

    public float calcurateZoomForHeightFit(int pageIndex, float height) {
        return (height / getPageHeight100(pageIndex));
    }

    public float calcurateZoomForWidthFit(float width) {
        return (width / getPageWidth100());
    }

    public float calcurateZoomForWidthFit(int pageIndex, float width) {
        return (width / getPageWidth100(pageIndex));
    }

    /**
     * Private Piece(EP) 정보를 확인합니다.
     */
    public boolean checkPrivatePieceInfo() {
        return checkPrivatePieceInfo(procHandle);
    }

    /**
     * 지정된 choice 필드의 모든 Option Item을 제거합니다.<br/>
     * 결과에 따라 업데이트 되어야 하는 Annotation 목록이 반환됩니다.
     * <p>
     * 처리작업이 Native에서 이루어지므로, 시간이 소모될 수 있습니다.
     * </p>
     */
    public List<Annotation> clearChoiceFieldItems(final ChoiceField field) {
        return choiceFieldOptionWork(field, new Runnable() {

            @Override
            public void run() {
                PDF.this.fieldChClearItems(PDF.this.procHandle, field.getIndex());
            }
        });
    }

    /**
     * 열려진 문서를 닫습니다.
     */
    public void close() {
        close(false);
    }

    public void close(boolean force) {
        // A normal close on a document that is not open does nothing; force runs the full teardown
        // even when opened is already false.
        if (!(force || opened)) {
            return;
        }
        long startTime = System.currentTimeMillis();
        LibLog.infoClose(getUnsafeUidForOpenTime(), "CLOSE PROCESS START");

        // Clearing opened before any waiting makes isOpened() report false at once, so new work is
        // refused while the rest of close runs; readyForClose stays true until the handle is
        // released.
        opened = false;
        readyForClose = true;

        LibLog.infoClose(getUnsafeUidForOpenTime(), "abort Rendering works");

        /***** ABORT RENDER WORKS *****/
        while (isNowRendering()) {
            abortRenderingSL();
            ThreadUtil.sleepQuietly(100);
        }
        if (pdfBitmapMultiThreadRenderer != null) {
            pdfBitmapMultiThreadRenderer.dispose();
        }

        /***** CACHED ANNOTATIONS *****/
        if (annotationService != null) {
            annotationService.clearCachedAnnotations(false);
        }

        fireCloseEvent(null);

        LibLog.infoClose(getUnsafeUidForOpenTime(), "sync data");

        if (filePath != null && new File(filePath).exists()) {
            try {
                // Opening the file in "rws" mode and syncing its descriptor flushes pending writes
                // to storage before the native handle goes away; a failure is only logged and
                // close continues.
                new RandomAccessFile(filePath, "rws").getFD().sync();
            } catch (Exception e) {
                LogUtil.e(e);
            }
        }

        // All three locks are taken in this fixed order so that no rendering, thumbnail or
        // annotation work can touch the native handle while it is closed and freed; other code
        // taking these locks should keep the same order.
        synchronized (nativeLock) {
            synchronized (nativeThumbnailLock) {
                synchronized (annotLock) {

                    // Fast-open documents read their bytes over HTTP, so the native document must
                    // not be closed while a transfer is running or has finished less than 500 ms
                    // ago; the loop polls every 100 ms until both conditions clear.
                    if (openFrom == OpenFrom.FastopenStream && AssignChecker.isAssigned(fastOpenUrl)) {
                        LibLog.infoClose(getUnsafeUidForOpenTime(), "dispose data provider");
                        while (HttpConnection.isWorking()
                                || HttpConnection.getLastWorked() + 500 > System.currentTimeMillis()) {
                            ThreadUtil.sleepQuietly(100);
                        }
                    }

                    if (LibConfiguration.INFO_CLOSETIME_ALL_THREADS_STACK_TRACE) {
                        LibLog.infoClose(getUnsafeUidForOpenTime(), "status before join");
                        LibLog.infoClose(getUnsafeUidForOpenTime(), LogUtil.reportAllRunningThreadStackTrace());
                    }

                    LibLog.infoClose("remain : " + getSafeNativeObserber().describeRemainCall(procHandle));

                    LibLog.infoClose(getUnsafeUidForOpenTime(), "join jobs");
                    long timeReference = System.currentTimeMillis();
                    // Native calls still in flight are given at most 5000 ms to finish, polled
                    // every 100 ms; after that the handle is closed regardless, so a call that
                    // never returns cannot block close forever.
                    while (this.getRetainCallCount(procHandle) > 0
                            && System.currentTimeMillis() < timeReference + 5000) {
                        ThreadUtil.sleepQuietly(100);
                    }

                    LibLog.infoClose("remain : " + getSafeNativeObserber().describeRemainCall(procHandle));

                    if (LibConfiguration.INFO_CLOSETIME_ALL_THREADS_STACK_TRACE) {
                        LibLog.infoClose(getUnsafeUidForOpenTime(), "status after join");
                        LibLog.infoClose(getUnsafeUidForOpenTime(), LogUtil.reportAllRunningThreadStackTrace());
                    }

                    // The HTTP wait is repeated after joining native calls because those calls may
                    // have started new transfers during the join.
                    if (openFrom == OpenFrom.FastopenStream && AssignChecker.isAssigned(fastOpenUrl)) {
                        LibLog.infoClose(getUnsafeUidForOpenTime(), "dispose data provider");
                        while (HttpConnection.isWorking()
                                || HttpConnection.getLastWorked() + 500 > System.currentTimeMillis()) {
                            ThreadUtil.sleepQuietly(100);
                        }
                    }

                    LibLog.infoClose(getUnsafeUidForOpenTime(), "close");
                    // The handle value is kept so the observer can be finalized for this document
                    // after procHandle has been closed.
                    long fs = this.procHandle;
                    close(procHandle);

                    LibLog.infoClose(getUnsafeUidForOpenTime(), "free");
                    freeLib();

                    openFrom = OpenFrom.NotOpened;
                    documentReadOnly = false;
                    documentEdupdf = false;
                    filePath = null;
                    pageCount = 0;
                    fastOpenUrl = null;
                    readyForClose = false;

                    this.getSafeNativeObserber().finalizeMonitor(fs);
                }
            }
        }

        LibLog.infoClose(getUnsafeUidForOpenTime(), "check");
        long endTime = System.currentTimeMillis();
        long gapTime = endTime - startTime;
        // Close always takes at least 200 ms; for example a teardown that took 70 ms sleeps
        // another 130 ms before returning.
        if (gapTime < 200L) {
            ThreadUtil.sleepQuietly(200L - gapTime);
        }

        LibLog.infoClose(getUnsafeUidForOpenTime(), "CLOSE PROCESS DONE");
    }

    public boolean compactAs(String compactFile) {
        // nowSaveProcessing is true for the whole compact call and is reset on every return path
        // of this method.
        nowSaveProcessing = true;

        boolean result;
        if (isOpened()) {
            // Compacting into the file the document was opened from is refused, since the native
            // layer would overwrite the file it is still reading.
            if (filePath != null && compactFile.equals(filePath)) {
                result = false;
            } else {
                int boolValue = compact(procHandle, null, compactFile);

                if (1 == boolValue) {
                    result = true;
                } else {
                    result = false;
                }
            }
        } else {
            result = false;
        }

        nowSaveProcessing = false;
        return result;
    }

    public int createPutImage(Bitmap bitmap, int colorConverterIndex, boolean useAlphaChannel) throws PDFException {
        return createPutImage(bitmap, null, colorConverterIndex, useAlphaChannel);
    }

    public int createPutImage(Bitmap bitmap, Rect bitmapSourceBound, int colorConverterIndex, boolean useAlphaChannel)
            throws PDFException {
        Rect boundWork = null;
        if (bitmapSourceBound == null) {
            boundWork = new Rect();
            boundWork.left = 0;
            boundWork.top = 0;
            boundWork.right = bitmap.getWidth();
            boundWork.bottom = bitmap.getHeight();
        } else {
            boundWork = bitmapSourceBound;
        }

        int width = boundWork.width();
        int height = boundWork.height();

        // Each RGB row takes 3 bytes per pixel padded to the stride, so the direct buffer is sized
        // to the stride and not to width * 3.
        int stride = BitmapUtil.getStride(width, 24);

        int softMaskTable = 0;

        int strideAlpha = BitmapUtil.getStride(width, 8);

        Bitmap.Config _appear = bitmap.getConfig();
        // A soft mask is built only when the caller asks for one and the bitmap config actually
        // carries alpha; for other configs softMaskTable stays 0, meaning no mask.
        if (useAlphaChannel && (_appear == Bitmap.Config.ARGB_4444 || _appear == Bitmap.Config.ARGB_8888)) {

            int alphaImageKey = streamEncoderCreateImageStream(procHandle, width, height, 8, 0, 0,
                    LibConfiguration.USE_FAST_IMAGE_COMPRESS);
            if (alphaImageKey == 0) {
                throw new PDFException("Alpha Image Encoder Creation Failure");
            }

            boolean anyError = false;
            if (!LibConfiguration.USE_NATIVE_IMAGE_STREAM_FOR_ALPHA) {
                ByteBuffer b = ByteBuffer.allocateDirect(strideAlpha);
                int[] working = new int[width];
                byte[] work = new byte[working.length];
                // Rows are read one at a time from the source bound, offset by left and top, so a
                // sub-rectangle of the bitmap is encoded without copying the whole image.
                for (int y = boundWork.top; y < boundWork.top + height; y++) {
                    bitmap.getPixels(working, 0, width, boundWork.left, y, width, 1);
                    b.clear();
                    for (int x = 0; x < working.length; x++) {
                        work[x] = (byte) Color.alpha(working[x]);
                    }

                    b.put(work);
                    int boolValue = streamEncoderPutData(procHandle, alphaImageKey, b, strideAlpha);
                    if (1 != boolValue) {
                        anyError = true;
                        break;
                    }
                }

            } else {
                anyError = !streamEncoderPutBitmapAlphaData(procHandle, alphaImageKey, bitmap, boundWork.left,
                        boundWork.top, width, height);
            }

            if (anyError) {
                throw new PDFException("Bitmap Alpha Data Streaming Failure");
            }

            // The alpha stream is streamed in full before the RGB encoder is created, because the
            // RGB image needs the resulting mask table at creation time.
            softMaskTable = appendImageAlphaTable(procHandle, alphaImageKey, colorConverterIndex);
        }

        int bitmapImageKey = streamEncoderCreateImageStream(procHandle, width, height, 24, 0, softMaskTable,
                LibConfiguration.USE_FAST_IMAGE_COMPRESS);
        if (bitmapImageKey == 0) {
            throw new PDFException("Image Encoder Creation Failure");
        }
        boolean anyError = false;

        if (!LibConfiguration.USE_NATIVE_IMAGE_STREAM_FOR_RGB) {

            ByteBuffer b = ByteBuffer.allocateDirect(stride);
            int[] working = new int[width];
            byte[] work = new byte[working.length * 3];
            for (int y = boundWork.top; y < boundWork.top + height; y++) {
                bitmap.getPixels(working, 0, width, boundWork.left, y, width, 1);
                b.clear();
                for (int x = 0; x < working.length; x++) {
                    work[x * 3] = (byte) Color.red(working[x]);
                    work[x * 3 + 1] = (byte) Color.green(working[x]);
                    work[x * 3 + 2] = (byte) Color.blue(working[x]);
                }

                b.put(work);
                int boolValue = streamEncoderPutData(procHandle, bitmapImageKey, b, stride);
                if (1 != boolValue) {
                    anyError = true;
                    break;
                }
            }

        } else {
            anyError = !streamEncoderPutBitmapRGB24Data(procHandle, bitmapImageKey, bitmap, boundWork.left,
                    boundWork.top, width, height);
        }

        if (anyError) {
            throw new PDFException("Bitmap RGB Data Streaming Failure");
        }

        return bitmapImageKey;
    }

    public int createPutImageJpeg(String filePath, int colorConverterIndex) {
        int resultKey = 0;

        Point size = BitmapUtil.getImageSize(filePath);

        boolean anyError = false;
        // The JPEG file is passed through unchanged, with flag 1 in place of 0 used for raw pixel
        // streams, and read in 10240-byte chunks; size comes from the image header.
        int key = streamEncoderCreateImageStream(procHandle, size.x, size.y, 24, 1, 0,
                LibConfiguration.USE_FAST_IMAGE_COMPRESS);

        if (key != 0) {
            InputStream is = null;
            try {
                is = new FileInputStream(filePath);

                byte[] b = new byte[10240];
                ByteBuffer bb = ByteBuffer.allocateDirect(10240);
                int nRead;
                while ((nRead = is.read(b)) >= 0) {
                    bb.clear();
                    bb.put(b, 0, nRead);
                    int boolValue = streamEncoderPutData(procHandle, key, bb, nRead);
                    if (1 != boolValue) {
                        anyError = true;
                        break;
                    }
                }
            } catch (Exception e) {
                LogUtil.e(e);
                anyError = true;
            } finally {
                CloseUtil.close(is);
            }

            // On any read or encode failure the method returns 0 rather than a partly filled key.
            if (!anyError) {
                resultKey = key;
            }
        }

        return resultKey;
    }

    public int createPutMonoColorImage(Bitmap bitmap, int colorRed, int colorGreen, int colorBlue,
            int colorConverterIndex) throws PDFException {
        return createPutMonoColorImage(bitmap, null, colorRed, colorGreen, colorBlue, colorConverterIndex);
    }

    public int createPutMonoColorImage(Bitmap bitmap, Rect bitmapSourceBound, int colorRed, int colorGreen,
            int colorBlue, int colorConverterIndex) throws PDFException {
        Rect boundWork = null;
        if (bitmapSourceBound == null) {
            boundWork = new Rect();
            boundWork.left = 0;
            boundWork.top = 0;
            boundWork.right = bitmap.getWidth();
            boundWork.bottom = bitmap.getHeight();
        } else {
            boundWork = bitmapSourceBound;
        }

        int width = boundWork.width();
        int height = boundWork.height();
        int strideAlpha = BitmapUtil.getStride(width, 8);

        Bitmap.Config _appear = bitmap.getConfig();
        // Only configs with an alpha channel are accepted, since the mask is taken from the
        // per-pixel alpha.
        if (_appear != Bitmap.Config.ALPHA_8 && _appear != Bitmap.Config.ARGB_4444 && _appear != Bitmap.Config.ARGB_8888) {
            throw new PDFException("Not Supported Bitmap Format : " + _appear);
        }

        boolean anyError = false;

        int alphaBitmapKey = streamEncoderCreateImageStream(procHandle, width, height, 8, 0, 0,
                LibConfiguration.USE_FAST_IMAGE_COMPRESS);

        if (alphaBitmapKey == 0) {
            throw new PDFException("Alpha Image Encoder Creation Failure");
        }
        if (!LibConfiguration.USE_NATIVE_IMAGE_STREAM_FOR_ALPHA) {
            ByteBuffer b = ByteBuffer.allocateDirect(strideAlpha);
            int[] working = new int[width];
            byte[] work = new byte[working.length];
            for (int y = boundWork.top; y < boundWork.top + height; y++) {
                bitmap.getPixels(working, 0, width, boundWork.left, y, width, 1);
                b.clear();
                for (int x = 0; x < working.length; x++) {
                    work[x] = (byte) Color.alpha(working[x]);
                }

                b.put(work);
                int boolValue = streamEncoderPutData(procHandle, alphaBitmapKey, b, strideAlpha);
                if (1 != boolValue) {
                    anyError = true;
                    break;
                }
            }
        } else {
            anyError = !streamEncoderPutBitmapAlphaData(procHandle, alphaBitmapKey, bitmap, boundWork.left,
                    boundWork.top, width, height);
        }

        if (anyError) {
            throw new PDFException("Bitmap Alpha Data Streaming Failure");
        }

        int softMaskTable = appendImageAlphaTable(procHandle, alphaBitmapKey, colorConverterIndex);

        // single-pixel color image masked by the alpha table
        int w = 1, h = 1;
        // A 1x1 image needs only one 3-byte row, padded to the stride.
        int stride = BitmapUtil.getStride(w, 24);

        int bitmapImageKey = streamEncoderCreateImageStream(procHandle, w, h, 24, 0, softMaskTable,
                LibConfiguration.USE_FAST_IMAGE_COMPRESS);
        if (bitmapImageKey == 0) {
            throw new PDFException("Image Encoder Creation Failure");
        }

        ByteBuffer b = ByteBuffer.allocateDirect(stride);
        byte work[] = new byte[w * 3];
        for (int y = 0; y < h; y++) {
            b.clear();
            for (int x = 0; x < w; x++) {
                work[x * 3] = (byte) colorRed;
                work[x * 3 + 1] = (byte) colorGreen;
                work[x * 3 + 2] = (byte) colorBlue;
            }
            b.put(work);
            int boolValue = streamEncoderPutData(procHandle, bitmapImageKey, b, stride);
            if (1 != boolValue) {
                anyError = true;
                break;
            }
        }

        if (anyError) {
            throw new PDFException("Bitmap RGB Data Streaming Failure");
        }

        return bitmapImageKey;
    }

    public int createWriteToStream(InputStream
            is, boolean compress, boolean useCache) throws Exception {
        int writeToStreamHandle = streamEncoderCreate(procHandle, compress, useCache);
        if (writeToStreamHandle == 0) {
            return 0;
        }
        byte[] b = new byte[10240];
        ByteBuffer bb = ByteBuffer.allocateDirect(10240);
        int nRead;
        // Return values of streamEncoderPutData are not checked here, so a failed chunk still
        // returns a non-zero handle.
        while ((nRead = is.read(b)) >= 0) {
            bb.clear();
            bb.put(b, 0, nRead);
            streamEncoderPutData(procHandle, writeToStreamHandle, bb, nRead);
        }
        return writeToStreamHandle;
    }

    /**
     * Returns 0 when the charset is unsupported or streaming throws; the stream is closed in every
     * case.
     */
    public int createWriteToStream(String data, String charset, boolean compress, boolean useCache) {
        ByteArrayInputStream bais = null;
        try {
            bais = new ByteArrayInputStream(data.getBytes(charset));
            return createWriteToStream(bais, compress, useCache);
        } catch (Exception e) {
            LogUtil.e(e);
        } finally {
            CloseUtil.close(bais);
        }

        return 0;
    }

    public void deleteAppendedImageSL(int pageIndex, String name) throws PDFException {
        int boolValue = deleteAppendedImage(procHandle, pageIndex, name);
        if (boolValue != 1) {
            throw new PDFException("Failure to delete appened image");
        }
    }

    public boolean deleteAttachedFile(DocumentAttachedFile file) {
        boolean result;
        int boolValue = attachmentDelete(procHandle, file.getName(), file.getFileName(), file.getFileName());
        // Any non-zero native result counts as deleted, and the document is saved only then.
        if (boolValue != 0) {
            result = true;
        } else {
            result = false;
        }

        if (result) {
            save();
        }

        return result;
    }

    public String describeRemainNativeCall() {
        return getSafeNativeObserber().describeRemainCall(procHandle);
    }

    public int[] devPts(int pageIndex, float zoom, double[] pt) {
        int[] devPt = null;
        // With no open document a fixed four-zero array is returned whatever the length of pt;
        // otherwise the output has the same length as pt.
        if (!isOpened()) {
            devPt = new int[] { 0, 0, 0, 0 };
        } else {
            devPt = new int[pt.length];
            pg2dp(procHandle, pageIndex, intZoom(zoom), pt, devPt);
        }
        return devPt;
    }

    public void directReloadSubLibrariesForCorruptedState() {
        directReloadSubLibrariesForCorruptedState(procHandle);
    }
}
