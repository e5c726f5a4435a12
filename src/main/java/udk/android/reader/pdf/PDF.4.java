package udk.android.reader.pdf;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import udk.android.code.KeepName;
import udk.android.reader.NativeObserver;
import udk.android.reader.env.LibConfiguration;
import udk.android.reader.pdf.article.Article;
import udk.android.reader.pdf.form.FormFieldOption;
import udk.android.reader.view.BannerView;
import udk.android.util.BitmapUtil;
import udk.android.util.LogUtil;

/**
 * A PDF document backed by the native PDF processor.
 */
@KeepName
public class PDF {

    /** A banner view. */
    private BannerView bannerView;

    /** Instant watermarks drawn over rendered bitmaps. */
    private List<InstantWatermark> instantWatermarks;

    /** A count of lacking memory. */
    private int memoryLackCount;

    /** Pages that are drawn as a notice instead of their content. */
    private ProhibitedPages prohibitedPages;

    /** A handle of the native PDF processor. */
    private int procHandle = 0;

    /** A lock for native calls. */
    private Object nativeLock;

    /** A lock for annotation and form field access. */
    private Object annotLock;

    /**
     * What is a purpose of rendering?
     * For THUMBNAIL, links, annotations and form fields are not drawn.
     */
    public enum RenderPurpose {

        /** For tiles. */
        TILE,

        /** For basic page loading. */
        BASIC,

        /** For thumbnail loading. */
        THUMBNAIL
    }

    private native String getArticleInfo(int handle, int articleIndex, String key);

    private native int getArticlePage(int handle, int articleIndex, int beadIndex);

    private native int getArticleRect(int handle, int articleIndex, int beadIndex, double[] rect);

    /**
     * Gets all articles of the document.
     * @return a list of articles, null if there is none
     */
    private List<Article> getArticles() {
        List<Article> articles;
        int numArticles = getNumArticles(procHandle);

        // When there are no articles, the result is null rather than an empty list, so callers
        // must check for null.
        if (numArticles <= 0) {
            articles = null;
        }
        else {
            articles = new ArrayList<Article>();

            // Articles are indexed from 0 to numArticles - 1, in native order.
            for (int i = 0; i < numArticles; i++) {
                articles.add(getArticle(i));
            }
        }

        return articles;
    }

    /**
     * Gets a bitmap from banner view.
     * @param width  width
     * @param height height
     * @return a bitmap from banner view
     */
    private Bitmap getBitmapFromBannerView(int width, int height) {

        Bitmap bitmap;
        // When a banner view is set, only an empty ARGB_8888 bitmap of the requested size is made
        // here. Nothing is drawn into it in this method.
        View bannerView = this.bannerView.getBannerView();

        // A case of not set a banner view
        if (bannerView == null) {
            bitmap = null;
        }

        // Make an empty bitmap of the requested size
        else {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }

        return bitmap;
    }

    private native double[] getBookmarkColor(int handle, int index);

    private native int getBookmarkCount(int handle);

    private native int getBookmarkPageNo(int handle, int index);

    private native String getBookmarkTitle(int handle, int index);

    /**
     * Gets option pairs of choice.
     * @param fieldIndex a field index
     * @return a option pairs of choice
     */
    private List<FormFieldOption> getChoiceOptions(final int fieldIndex) {
        List<FormFieldOption> options = new ArrayList<FormFieldOption>();

        // The option count and every option read happen under annotLock, so the indices stay
        // consistent with the count. A field with no options yields an empty list, never null.
        synchronized (this.annotLock) {
            int n = fieldChGetNumOpt(procHandle, fieldIndex);

            for (int i = 0; i < n; i++) {
                FormFieldOption option = new FormFieldOption();

                // The display string and the value are read separately for each index i and paired
                // in one FormFieldOption.
                option.setString(fieldChGetOptString(procHandle, fieldIndex, i));
                option.setValue(fieldChGetOptValue(procHandle, fieldIndex, i));

                options.add(option);
            }
        }

        return options;
    }

    private native int getDRMInfoNum(int handle, String key);

    private native String getDRMInfoStr(int handle, String key);

    private native int getDRMMethod(int handle);

    private native String getDocKeys1(int handle);

    private native String getDocKeys2(int handle);

    private native String[] getDocumentJavaScriptList(int handle);

    private native String getEncryptFilter(int handle);

    private native int getErrorCode(int handle);

    private native double[] getHighlightInRange(int handle, int pageNo, int startLine, int startChar, int endLine, int endChar);

    private native int getImageBlockBBox(int handle, int pageNo, int blockIndex, double[] bbox);

    private native int getImageBlockCount(int handle, int pageNo);

    private native int getLineCaretPos(int handle, int pageNo, int lineIndex, int[] x, int[] y);

    private native int getLineCount(int handle, int pageNo);

    private native String getLinkActionScript(int handle, int linkIndex);

    private native int getLinkActionScriptDestRef(int handle, int linkIndex);

    private native String getLinkContentType(int handle, int linkIndex);

    private native int getLinkDestPage(int handle, int linkIndex);

    private native String getLinkDestURI(int handle, int linkIndex);

    private native int getLinkRect(int handle, int linkIndex, double[] rect);

    private native int getLinkRefNo(int handle, int linkIndex);

    private native int getLinkType(int handle, int linkIndex);

    private native NativeObserver getNativeObserver();

    private native int getNumArticles(int handle);

    private native int getNumBeadsInArticle(int handle, int articleIndex);

    private native int getNumLinks(int handle);

    private native int getNumPages(int handle);

    private native int getOutlineCount(int handle);

    private native int getOutlineDestPage(int handle, int index);

    private native String getOutlineDestURI(int handle, int index);

    private native String getOutlineTitle(int handle, int index);

    private native int getOutlineType(int handle, int index);

    private native String getOutlineXML(int handle);

    private native double[] getPageCropBox(int handle, int pageNo);

    private native int getPageHeight(int handle, int pageNo, double zoom);

    private native String getPageLabel(int handle, int pageNo);

    private native double[] getPageMediaBox(int handle, int pageNo);

    private native int getPageNoByLabel(int handle, String label);

    private native int getPageRotate(int handle, int pageNo);

    private native String getPageText(int handle, int pageNo);

    private native String getPageTextAsXML(int handle, int pageNo);

    private native int getPageWidth(int handle, int pageNo, double zoom);

    private native int[] getPaperColor(int handle);

    /**
     * Gets a rendered tile from the NRDS cache, if it is cached there.
     *
     * @param pageNo        page's no at 0 base
     * @param zoomFactor    expected zoom factor with offset
     * @param pageX0        expected left in zoom result
     * @param pageY0        expected top in zoom result
     * @param tileWidth     a final tile's width
     * @param tileHeight    a final tile's height
     * @param purpose       what is a purpose for this rendering
     * @return a rendered bitmap, or null
     */
    private Bitmap getRenderedBitmapIfNRDSCachedInner(final int pageNo, final float zoomFactor,
                                                            final int pageX0, final int pageY0,
                                                            final int tileWidth, final int tileHeight, RenderPurpose purpose) {

        Bitmap bitmap = null;

        // Cache lookups are skipped while the document is closing, the page number is invalid, or
        // higher-priority work is pending. In those cases the method returns null, just as on a
        // cache miss.
        if (isOpened() && !isReadyForClose() && isValidPage(pageNo) && !isNowHasHighPriorityWorkingThanRender()) {

            // Only tiles are looked up in NRDS
            if (LibConfiguration.USE_NRDS
                        && purpose == RenderPurpose.TILE
                        && nrdsContainsTileRenderDataSL(pageNo, zoomFactor, pageX0, pageY0, tileWidth, tileHeight)) {

                // Draw links, annotations and form fields on the bitmap?
                boolean _markingAnnots = (purpose != RenderPurpose.THUMBNAIL && (LibConfiguration.USE_LINK || LibConfiguration.USE_ANNOTATION || LibConfiguration.USE_FORM));
                boolean drawn = false;

                try {

                    // Draw a notice on a blank page if the page is prohibited
                    if (prohibitedPages != null && prohibitedPages.isProhibited(pageNo)) {
                        bitmap = Bitmap.createBitmap(tileWidth, tileHeight, Bitmap.Config.RGB_565);

                        Canvas canvas = new Canvas(bitmap);
                        canvas.drawColor(Color.WHITE);

                        int pageW = getPageWidth100(pageNo);
                        int pageH = getPageHeight100(pageNo);

                        canvas.save();
                        canvas.scale(zoomFactor, zoomFactor);
                        // The canvas is scaled first, so the offsets are in page units and are
                        // divided by the zoom. With pageX0 = 300 at zoom 1.5, the translation is
                        // -200.
                        canvas.translate(-pageX0 / zoomFactor, -pageY0 / zoomFactor);
                        // The two height terms cancel, so the text baseline sits at pageH / 2. The
                        // text is centred horizontally on the page width at zoom 100.
                        canvas.drawText(prohibitedPages.getText(), pageW / 2 -
                                        prohibitedPages.getTextBounds().width() / 2, pageH / 2 - prohibitedPages.getTextBounds().height() / 2 +
                                        prohibitedPages.getTextBounds().height() / 2, prohibitedPages.getTextPaint());

                        canvas.restore();
                    }

                    // All native render and lookup calls go through nativeLock, so they are
                    // serialised with other native access on this document.
                    synchronized (nativeLock) {

                        // This block only logs a stack trace when the lock is taken while
                        // higher-priority work is pending. It does not change rendering.
                        if (LibConfiguration.SHINHAN_LOG && isNowHasHighPriorityWorkingThanRender()) {
                            Log.d("ReaderCore", "## native lock for getRenderedBitmapIfNRDSCachedInner ");

                            StringWriter strWriter = new StringWriter();
                            PrintWriter writer = new PrintWriter(strWriter);
                            new Exception().printStackTrace(writer);

                            Log.d("ReaderCore", "## stack trace : \n" + strWriter.toString());
                        }

                        // This branch allocates a new bitmap whether or not a notice bitmap was
                        // made above. A prohibited page's notice is therefore replaced here, and
                        // it reaches the caller only when the lookup succeeds.
                        if (LibConfiguration.TRY_RENDER2BITMAP) {
                            bitmap = Bitmap.createBitmap(tileWidth, tileHeight, Bitmap.Config.RGB_565);
                            drawn = nrdsLookupTileRenderBitmapSL(pageNo, zoomFactor, pageX0, pageY0, tileWidth, tileHeight, bitmap);
                        }

                        else {
                            // Look up the render data into a buffer
                            ByteBuffer buffer = ByteBuffer.allocateDirect(tileWidth * tileHeight * 2);
                            drawn = nrdsLookupTileRenderDataSL(pageNo, zoomFactor, pageX0, pageY0, tileWidth, tileHeight, buffer);

                            // Copy buffer to bitmap
                            if (drawn) {
                                bitmap = Bitmap.createBitmap(tileWidth, tileHeight, Bitmap.Config.RGB_565);
                                bitmap.copyPixelsFromBuffer(buffer);
                            }
                        }
                    }

                    // Now we got rendered bitmap now?
                    if (drawn && bitmap != null) {

                        //
                        // Post processing of bitmap
                        //

                        // Debug option: blur the looked-up bitmap
                        if (LibConfiguration.DEBUGFLAG_NATIVE_LOOKUPED_BITMAP_BLUR) {
                            Bitmap temp = BitmapUtil.fastblur(bitmap, 5);

                            // Recycle only "another" object
                            if (temp != null && temp != bitmap) {
                                bitmap.recycle();
                                bitmap = temp;
                            }
                        }

                        // Apply instant watermarks
                        if (instantWatermarks != null) {
                            for (InstantWatermark watermark : instantWatermarks) {

                                // Draw image
                                Canvas canvas = new Canvas(bitmap);

                                // This path measures the page with getSinglePageWidth100, while
                                // the slice path uses getPageWidth100. Watermark placement depends
                                // on which width is used.
                                int pageW = getSinglePageWidth100(pageNo);
                                int pageH = getPageHeight100(pageNo);

                                canvas.save();
                                canvas.scale(zoomFactor, zoomFactor);
                                // The scale is applied first, so the tile offsets are divided by
                                // the zoom to bring them into page units. Watermark bounds are
                                // then computed in unzoomed page coordinates.
                                canvas.translate(-pageX0 / zoomFactor, -pageY0 / zoomFactor);

                                Rect bounds = watermark.computeBounds(new Rect(0, 0, pageW, pageH));

                                // # Draw proper position
                                canvas.drawBitmap(watermark.getBitmap(), bounds.left, bounds.top, null);
                                canvas.restore();

                            }
                        }

                        // Make annotation on the bitmap
                        if (_markingAnnots) {
                            Canvas canvas = new Canvas(bitmap);

                            canvas.save();
                            // Only the tile offset is translated here, with no scaling, because
                            // predrawAnnotation takes the zoom factor itself and works in zoomed
                            // pixels.
                            canvas.translate(-pageX0, -pageY0);

                            predrawAnnotation(canvas, pageNo, zoomFactor, true);

                            // In double page view, also draw the facing page's annotations
                            if (getMultiplConfigurationService().get_DOUBLE_PAGE_VIEWING()) {
                                int otherPageNo = getOtherPageInDoublePageView(pageNo);
                                // The facing page is shifted by half its zoomed width: to the left
                                // when it is the left page of the pair, to the right otherwise.
                                // With a zoomed width of 800, dx is -400 or 400.
                                float dx = isLeftInDoublePageView(otherPageNo) ? 0 - getPageWidth(otherPageNo, zoomFactor) / 2 : getPageWidth(otherPageNo, zoomFactor) / 2;
                                // This translation adds to the tile offset already applied, and
                                // the restore below undoes both.
                                canvas.translate(dx, 0);

                                predrawAnnotation(canvas, otherPageNo, zoomFactor, true);
                            }

                            canvas.restore();
                        }
                    }

                    // Not cached
                    else {
                        bitmap = null;
                    }
                }

                // OOM handling
                catch (OutOfMemoryError e) {

                    // Log
                    LogUtil.e(e.getMessage(), e);

                    // Problem occurred!
                    memoryLackCount++;
                    fireMemoryLackEvent(null);

                    // Release bitmap
                    if (bitmap != null) {
                        bitmap.recycle();
                        bitmap = null;
                    }

                    // The gc request follows the recycle so that the freed pixel memory can be
                    // reclaimed before the next render attempt.
                    System.gc();
                }
            }
        }

        return bitmap;
    }

    /**
     * Gets a rendered slice from the parser library's cache, if it is cached there.
     *
     * @param pageNo        page's no at 0 base
     * @param zoomFactor    expected zoom factor with offset
     * @param pageX0        expected left in zoom result
     * @param pageY0        expected top in zoom result
     * @param tileWidth     a final tile's width
     * @param tileHeight    a final tile's height
     * @param purpose       what is a purpose for this rendering
     * @return a rendered bitmap, or null
     */
    private Bitmap getRenderedBitmapIfParserLibraryCachedInner(final int pageNo, final float zoomFactor,
                                                              final int pageX0, final int pageY0,
                                                              final int tileWidth, final int tileHeight,
                                                               RenderPurpose purpose) {

        Bitmap bitmap = null;

        // This uses the same guards as the tile cache path. Any failed condition yields null
        // without touching the native lock.
        if (isOpened() && !isReadyForClose() && isValidPage(pageNo) && !isNowHasHighPriorityWorkingThanRender()) {

            // The cheap cache-presence check comes first, so no bitmap is allocated and no lock is
            // taken on a miss.
            if (lookupRenderedPageSlice(pageNo, zoomFactor, pageX0, pageY0, tileWidth, tileHeight)) {

                // Draw links, annotations and form fields on the bitmap?
                boolean _markingAnnots = (purpose != RenderPurpose.THUMBNAIL && (LibConfiguration.USE_LINK || LibConfiguration.USE_ANNOTATION || LibConfiguration.USE_FORM));
                boolean _createdEmptyBitmap = false;
                boolean drawn = false;

                try {

                    // Draw a notice on a blank page if the page is prohibited
                    if (prohibitedPages != null && prohibitedPages.isProhibited(pageNo)) {
                        bitmap = Bitmap.createBitmap(tileWidth, tileHeight, Bitmap.Config.RGB_565);

                        Canvas canvas = new Canvas(bitmap);
                        canvas.drawColor(Color.WHITE);

                        int pageW = getPageWidth100(pageNo);
                        int pageH = getPageHeight100(pageNo);

                        canvas.save();
                        canvas.scale(zoomFactor, zoomFactor);
                        canvas.translate(-pageX0 / zoomFactor, -pageY0 / zoomFactor);
                        canvas.drawText(prohibitedPages.getText(), pageW / 2 -
                                prohibitedPages.getTextBounds().width() / 2, pageH / 2 - prohibitedPages.getTextBounds().height() / 2 +
                                prohibitedPages.getTextBounds().height() / 2, prohibitedPages.getTextPaint());

                        _createdEmptyBitmap = true;
                        canvas.restore();
                    }

                    synchronized (nativeLock) {

                        if (LibConfiguration.SHINHAN_LOG && isNowHasHighPriorityWorkingThanRender()) {
                            Log.d("ReaderCore", "## native lock for getRenderedBitmapIfParserLibraryCachedInner ");

                            StringWriter strWriter = new StringWriter();
                            PrintWriter writer = new PrintWriter(strWriter);
                            new Exception().printStackTrace(writer);

                            Log.d("ReaderCore", "## stack trace : \n" + strWriter.toString());
                        }

                        // When the prohibited notice was drawn, this branch is skipped and the
                        // else branch runs. If the cached slice is found, the notice bitmap is
                        // replaced by the slice. If it is not found, drawn stays false and the
                        // result becomes null below.
                        if (!_createdEmptyBitmap && LibConfiguration.TRY_RENDER2BITMAP) {
                            bitmap = Bitmap.createBitmap(tileWidth, tileHeight, Bitmap.Config.RGB_565);
                            drawn = (renderSlice2bitmapIfCached(pageNo, zoomFactor, bitmap, pageX0, pageY0, tileWidth, tileHeight) == 1);
                        }

                        else {
                            // Render the cached slice into a buffer
                            ByteBuffer buffer = ByteBuffer.allocateDirect(tileWidth * tileHeight * 2);
                            // This buffer is also sized for RGB_565 at 2 bytes per pixel, matching
                            // the bitmap created below. A 512 x 256 tile takes 262144 bytes.
                            drawn = (renderSlice2bufferIfCached(pageNo, zoomFactor, buffer, pageX0, pageY0, tileWidth, tileHeight) == 1);

                            // Copy buffer to bitmap
                            if (drawn) {
                                bitmap = Bitmap.createBitmap(tileWidth, tileHeight, Bitmap.Config.RGB_565);
                                bitmap.copyPixelsFromBuffer(buffer);
                            }
                        }
                    }

                    // Now we got rendered bitmap now?
                    if (drawn && bitmap != null) {

                        // Post processing of bitmap

                        // Debug option: blur the looked-up bitmap
                        if (LibConfiguration.DEBUGFLAG_NATIVE_LOOKUPED_BITMAP_BLUR) {
                            // A radius of 5 is applied only when the debug flag is on.
                            Bitmap temp = BitmapUtil.fastblur(bitmap, 5);

                            // Recycle only "another" object
                            if (temp != null && temp != bitmap) {
                                bitmap.recycle();
                                bitmap = temp;
                            }
                        }

                        // Apply instant watermarks
                        if (instantWatermarks != null) {
                            for (InstantWatermark watermark : instantWatermarks) {

                                // Draw image
                                Canvas canvas = new Canvas(bitmap);

                                int pageW = getPageWidth100(pageNo);
                                int pageH = getPageHeight100(pageNo);

                                canvas.save();
                                canvas.scale(zoomFactor, zoomFactor);
                                // The offsets are divided by the zoom because the scale was
                                // applied first.
                                canvas.translate(-pageX0 / zoomFactor, -pageY0 / zoomFactor);

                                Rect bounds = watermark.computeBounds(new Rect(0, 0, pageW, pageH));

                                // # Draw proper position
                                canvas.drawBitmap(watermark.getBitmap(), bounds.left, bounds.top, null);
                                canvas.restore();
                            }
                        }

                        // Make annotation on the bitmap
                        if (_markingAnnots) {
                            Canvas canvas = new Canvas(bitmap);

                            canvas.save();
                            // Only the tile offset is applied here, because predrawAnnotation
                            // scales by zoomFactor itself.
                            canvas.translate(-pageX0, -pageY0);

                            predrawAnnotation(canvas, pageNo, zoomFactor, true);

                            // In double page view, also draw the facing page's annotations
                            if (getMultiplConfigurationService().get_DOUBLE_PAGE_VIEWING()) {
                                int otherPageNo = getOtherPageInDoublePageView(pageNo);
                                // A left facing page moves by minus half its zoomed width, and a
                                // right one by plus half.
                                float dx = isLeftInDoublePageView(otherPageNo) ? 0 - getPageWidth(otherPageNo, zoomFactor) / 2 : getPageWidth(otherPageNo, zoomFactor) / 2;
                                canvas.translate(dx, 0);

                                predrawAnnotation(canvas, otherPageNo, zoomFactor, true);
                            }

                            canvas.restore();
                        }
                    }

                    // Not cached
                    else {
                        bitmap = null;
                    }
                }

                // OOM handling
                catch (OutOfMemoryError e) {

                    // Log
                    LogUtil.e(e.getMessage(), e);

                    // Problem occurred!
                    memoryLackCount++;
                    fireMemoryLackEvent(null);

                    // Release bitmap
                    if (bitmap != null) {
                        bitmap.recycle();
                        bitmap = null;
                    }

                    System.gc();
                }
            }
        }

        return bitmap;
    }
}
