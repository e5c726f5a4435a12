package udk.android.reader.pdf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import udk.android.code.KeepName;
import udk.android.reader.env.LibConfiguration;
import udk.android.reader.pdf.annotation.Annotation;
import udk.android.reader.pdf.annotation.Reply;
import udk.android.reader.pdf.form.ButtonField;
import udk.android.reader.pdf.form.FormField;
import udk.android.reader.pdf.form.PDFSignData;
import udk.android.reader.pdf.form.SignField;
import udk.android.reader.pdf.form.SignService;
import udk.android.reader.pdf.selection.RectangleSelection;
import udk.android.reader.view.BannerView;
import udk.android.util.AssignChecker;
import udk.android.util.CloseUtil;
import udk.android.util.LogUtil;
import udk.android.util.PDFUtil;
import udk.android.util.Range;

/**
 * PDF Library using PDF handle
 */
@KeepName
public class PDF
{
    private String unsafeUidForOpenTime;
    private String unsafeUidForCurrentStateCaching;

    
    // proc handle
    //
    private int procHandle = 0;
    
    // page size
    //
    private int pageCount;
    private int pageHeight;
    
    //current page,zoom info
    private int page;
    private float zoom;
    
    //viewer
    //
    private Viewer viewer;
    
    //banner view
    private BannerView bannerView;
    
    //annotation lock object.. for inner sync
    private Object annotLock;

    //Prohibited pages => text of these pages is not given out
    private ProhibitedPages prohibitedPages;
    
    //Text service
    private TextService textService;
    private SignService signService;
    private UserDataService userDataService;

    private TextSearchService textSearchService;

    
    // Streamed bytes for open
    //
    private long streamedBytesForOpen;
    
    //Viewer interface
    //
    public interface Viewer
    {
    	//for message event
        void jsMessageCallbackInternal(String message);
        void jsMessageCallbackExternal(String message);
        
        //get av mem 
        long getAvailMemory();
        
        // for openning... move next and move prev
        boolean isOpenCompleteDone();
        void pageNext(Runnable osmosis);
        void pagePrev(Runnable osmosis);
        void page(int page, Runnable osmosis);
        
        void directFocusRectInPage(RectF r);
        
		void requestRenderingInner();
    }


    /**
     * Builds the signature data for a field, including an input stream over the document built
     * from the byte-range pairs. A sign date that fails to parse is logged and left unset; the
     * other values are still filled in.
     */
    public PDFSignData getSignData(SignField field)
    {
        PDFSignData result = new PDFSignData();
        result.setFieldTitle(field.getTitle());
        String signDate = fieldSigGetStringValue(procHandle, field.getIndex(), "M");
        if (AssignChecker.isAssigned(signDate))
        {
            try
            {
                result.setSignedAt(PDFUtil.toDate(signDate));
            }
            catch (Exception e)
            {
                LogUtil.e(e);
            }
        }
        
        result.setSignedBy(fieldSigGetStringValue(procHandle, field.getIndex(), "Name"));
        result.setFieldIndex(field.getIndex());
        result.setFilter(fieldSigGetFilter(procHandle, field.getIndex()));
        result.setSubFilter(fieldSigGetSubFilter(procHandle, field.getIndex()));
        result.setCert(fieldSigGetCert(procHandle, field.getIndex()));
        result.setSigned(fieldSigGetSignedData(procHandle, field.getIndex()));

        //
        // Byte range
        //
        int[] byteRange = fieldSigGetByteRange(procHandle, field.getIndex());
        result.setByteRange(byteRange);

        //
        // Stream handle
        //
        List<Range> signedStream = new ArrayList<Range>();
        Long totalLength = null;
        
        // A signature ByteRange is a flat list of (offset, length) pairs; at least two pairs are
        // needed to yield one gap, so shorter arrays leave the signed-stream list empty and the
        // total length null.
        if (byteRange != null && byteRange.length > 2)
        {
            // Collect signed stream
            //
            for (int i = 0; i <= byteRange.length - 4; i += 2)
            {
                int offset = byteRange[i];
                offset += byteRange[i + 1];
                int length = byteRange[i + 2];
                length -= offset;

                Range r = new Range();
                r.offset = offset;
                r.length = length;
                signedStream.add(r);
            }

            // The total length is the end of the last pair; with {0, 100, 300, 50} that is
            // 300+50=350.
            int lastOffset = byteRange[byteRange.length - 2];
            lastOffset += byteRange[byteRange.length - 1];
            totalLength = (long) lastOffset;
        }
        
        // The document stream is locked here and handed to the returned input stream, which owns
        // the handle from then on.
        int streamHandle = this.lockDocStream();
        result.setOriginalStream(new PDFDataInputStream(this, streamHandle, false, signedStream, totalLength));
        
        return result;
    }

    public SignService getSignService()
    {
        return signService;
    }

    /**
     * Returns the export value only when the button field has exactly one widget; with zero or
     * several widgets the result is null.
     */
    public String getSingleAnnotButtonFieldExportValue(ButtonField fieldButton)
    {
        synchronized (annotLock)
        {
            int fieldIndex = fieldButton.getIndex();
            if (fieldGetNumAnnots(procHandle, fieldIndex) == 1)
            {
                String exportValue = fieldBtnGetExportValue(procHandle, fieldIndex, 0);
                return exportValue;
            }
            return null;
        }
    }

    /**
     * A banner page takes its height from the banner view, scaled from its 100% width by the given
     * zoom; any other page asks the document. Both return 0 while no document is open.
     */
    public int getSinglePageHeight(int pageIndex, float zoom)
    {
        if (this.isUseBannerView(pageIndex))
        {
            if (!isOpened())
            {
                return 0;
            }

            return (int) (this.bannerView.getBannerViewHeight(this.getSinglePageWidth(pageIndex, 1.0f)) * zoom);
        }
        else
        {
            if (!isOpened())
            {
                return 0;
            }
            return PDF.this.getPageHeight(procHandle, pageIndex, this.intZoom(zoom));
        }
    }

    public int getSinglePageWidth(int pageIndex, float zoom)
    {
        if (!isOpened())
        {
            return 0;
        }

        // A banner page has no size of its own, so it borrows the width of the page before it.
        return PDF.this.getPageWidth(procHandle, this.isUseBannerView(pageIndex) ? pageIndex - 1 : pageIndex,
                this.intZoom(zoom));
    }

    public int getSinglePageWidth100(int pageIndex)
    {
        return getSinglePageWidth(pageIndex, 1.0f);
    }

    public long getStreamedBytesForOpen()
    {
        return streamedBytesForOpen;
    }

    public Bitmap getSubThreadThumbnailedBitmap(int pageIndex, float zoom, boolean antiAlias, boolean fillBackgroundWhite,
            boolean forRender)
    {
        int w = this.getPageWidth(pageIndex, zoom);
        int h = this.getPageHeight(pageIndex, zoom);
        return (w > 0 && h > 0) ? this.getSubThreadThumbnailedBitmap(pageIndex, zoom, 0, 0, w, h, antiAlias,
                fillBackgroundWhite, forRender) : null;
    }

    /**
     * In double-page mode the viewport spans two panes side by side, each paneWidth wide, measured
     * from the given page. The result is an RGB_565 bitmap filled with the configured background
     * color, and each valid neighbouring page is drawn into the part of the viewport that overlaps
     * its pane. If the left page fails to render, null is returned at once; if the right page
     * fails, the result is recycled and null is returned.
     */
    public Bitmap getSubThreadThumbnailedBitmap(int pageIndex, float zoom, int v_x, int v_y, int v_cx, int v_cy,
            boolean useCache, boolean fillBackgroundWhite, boolean forRender)
    {
        Bitmap result = null;
        if (getMultiplConfigurationService().get_DOUBLE_PAGE_VIEWING())
        {
            result = Bitmap.createBitmap(v_cx, v_cy, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(result);
            canvas.drawColor(Color.argb(255, getMultiplConfigurationService().get_DEFAULT_BACKGROUND_COLOR_R(), getMultiplConfigurationService().get_DEFAULT_BACKGROUND_COLOR_G(), getMultiplConfigurationService().get_DEFAULT_BACKGROUND_COLOR_B()));

            int v_right = v_x + v_cx;
            int v_bottom = v_y + v_cy;

            int paneWidth = this.getSinglePageWidth(pageIndex, zoom);
            int paneHeight = this.getPageHeight(pageIndex, zoom);

            // book direction 1 means right to left
            boolean rightToLeftDirection = this.getBookDirection() == 1;
            // The even/odd parity of the index picks the pane; it is flipped once when there is no
            // cover page and once more for left-to-right books, so both flips together cancel out.
            boolean isCurrentInRightPane = pageIndex % 2 == 0;

            // 싱글 페이지 보여주기 설정처리
            if (!getMultiplConfigurationService().get_DOUBLE_PAGE_COVER_EXISTS())
            {
                isCurrentInRightPane = isCurrentInRightPane == false;
            }

            // 좌측으로 넘길때
            if (!rightToLeftDirection)
            {
                isCurrentInRightPane = isCurrentInRightPane == false;
            }

            int leftPageIndex = isCurrentInRightPane ? pageIndex : (rightToLeftDirection ? (pageIndex - 1) : (pageIndex + 1));
            int rightPageIndex = isCurrentInRightPane ? (rightToLeftDirection ? (pageIndex + 1) : (pageIndex - 1)) : pageIndex;

            Rect viewport = new Rect(v_x, v_y, v_right, v_bottom);

            // Render left page
            // intersection is computed early
            //
            Bitmap source;
            Rect destRect;
            // The intersect call narrows the viewport to the left pane, so from here on
            // viewport.width() is only the left part of the request.
            if (v_x < paneWidth && isValidPage(leftPageIndex))
            {
                // Render left page
                Rect leftPane = new Rect(0, 0, paneWidth, paneHeight);
                if (viewport.intersect(leftPane) == true)
                {
                    // Compute
                    //
                    int cx = this.getSinglePageWidth(leftPageIndex, zoom);
                    int cy = this.getPageHeight(leftPageIndex, zoom);
                    // When the neighbouring page differs in size from the pane, the viewport
                    // coordinates are scaled by the size ratio so the crop comes from the matching
                    // area of that page.
                    float widthRate = paneWidth == cx ? 1.0f : (float) cx / paneWidth;
                    float heightRate = paneHeight == cy ? 1.0f : (float) cy / paneHeight;

                    source = this.getSubThreadThumbnailedBitmapInner(leftPageIndex, zoom, (int) (viewport.left * widthRate),
                            (int) (viewport.top * heightRate), (int) (viewport.width() * widthRate),
                            (int) (viewport.height() * heightRate), useCache, fillBackgroundWhite, forRender);

                    if (source == null)
                    {
                        // Recycle result and return null
                        //
                        result.recycle();
                        return null;
                    }

                    destRect = new Rect(0, 0, source.getWidth(), source.getHeight());
                    canvas.drawBitmap(source, destRect, new Rect(0, 0, viewport.width(), v_cy), null);
                    source.recycle();
                }
            }

            if (v_right > paneWidth && isValidPage(rightPageIndex))
            {
                // Render right page
                //
                int leftOffset = v_x - paneWidth;
                leftOffset = leftOffset < 0 ? 0 : leftOffset;

                // Compute width to fill
                //
                int widthToFill = v_x < paneWidth ? (v_right - paneWidth) : v_cx;

                // Compute
                //
                int cx = this.getSinglePageWidth(rightPageIndex, zoom);
                int cy = this.getPageHeight(rightPageIndex, zoom);
                float widthRate = paneWidth == cx ? 1.0f : (float) cx / paneWidth;
                float heightRate = paneHeight == cy ? 1.0f : (float) cy / paneHeight;

                source = this.getSubThreadThumbnailedBitmapInner(rightPageIndex, zoom, (int) (leftOffset * widthRate),
                        (int) (v_y * heightRate), (int) (widthToFill * widthRate), (int) (v_cy * heightRate), useCache,
                        fillBackgroundWhite, forRender);

                if (source != null)
                {
                    destRect = new Rect(0, 0, source.getWidth(), source.getHeight());
                    canvas.drawBitmap(source, destRect, new Rect(v_cx - widthToFill, 0, v_cx, v_cy), null);
                    source.recycle();
                }
                else
                {
                    // Recycle result and return null
                    //
                    result.recycle();
                    result = null;
                }
            }
        }
        else
        {
            result = this.getSubThreadThumbnailedBitmapInner(pageIndex, zoom, v_x, v_y, v_cx, v_cy, useCache,
                    fillBackgroundWhite, forRender);
        }

        return result;
    }

    public List<TextColumn> getTextColumnListSL()
    {
        return this.getTextColumnListSL(this.page);
    }

    public List<TextColumn> getTextColumnListSL(int pageIndex)
    {
        List<TextColumn> result = new ArrayList<TextColumn>();
        // Only columns whose bounding box call returns a positive value are listed; the quad array
        // is filled by that call.
        int flowCount = PDF.this.getTextFlowCount(procHandle, pageIndex);
        for (int i = 0; i < flowCount; i++)
        {
            int colCount = PDF.this.getTextColumnCount(procHandle, pageIndex, i);
            for (int j = 0; j < colCount; j++)
            {
                // For make BBox
                //
                double[] quad = new double[4];

                if (getTextColumnBBox(procHandle, pageIndex, i, j, quad) > 0)
                {
                    TextColumn col = new TextColumn(this);
                    col.setPage(pageIndex);
                    col.setFlowIndex(i);
                    col.setColumnIndex(j);
                    col.setRectangleSelection(new RectangleSelection(this, pageIndex, quad));

                    result.add(col);
                }
            }
        }

        return result;
    }

    public int getTextColumnRotationSL(int pageIndex, int flowOfPage, int columnOfFlow)
    {
        return getTextColumnRotation(procHandle, pageIndex, flowOfPage, columnOfFlow);
    }

    public String getTextInRange(int pageIndex, CaretPosition a, CaretPosition b)
    {
        // Returns null when the page is in the prohibited set or either caret is null; with no
        // prohibited-page set, every page is allowed.
        return ((prohibitedPages == null ? true : prohibitedPages.contains(pageIndex) == false) && a != null && b != null) ? getTextInRange(
                procHandle, pageIndex, a.wordIndex, a.charIndex, b.wordIndex, b.charIndex) : null;
    }

    public int getTextLineCount()
    {
        return PDF.this.getLineCount(procHandle, this.page);
    }

    public List<TextParagraph> getTextParagraphList(int pageIndex)
    {
        // Passing -1 for flow and column asks for the paragraphs of the whole page.
        return this.getTextParagraphList(pageIndex, -1, -1);
    }

    public List<TextParagraph> getTextParagraphList(TextColumn column)
    {
        return this.getTextParagraphList(column.getPage(), column.getFlowIndex(), column.getColumnIndex());
    }

    public TextSearchService getTextSearchService()
    {
        return textSearchService;
    }

    /**
     * Lazily created with double-checked locking on the TextService class; the field is not
     * volatile, so this relies on that lock.
     */
    public TextService getTextService()
    {
        if (this.textService == null)
        {
            synchronized (TextService.class)
            {
                if (this.textService == null)
                {
                    this.textService = new TextService(this);
                }
            }
        }

        return this.textService;
    }

    public int getTopLevelOutlineCountSL()
    {
        if (!this.isOpened())
        {
            return -1;
        }

        // The outline cursor is shared state on the handle, so it is reset to the root before
        // counting. Returns -1 when no document is open.
        PDF.this.moveToRootOutline(procHandle);
        int outlineCount = PDF.this.getOutlineCount(procHandle);
        return outlineCount;
    }

    /**
     * Appends 1, 2, 3... to the title until no field has that name; for example "Sign" becomes
     * "Sign1" if "Sign" is taken. The base title is kept as it is when it is free.
     */
    public String getUnduplicatedNewFieldTitle(String title)
    {
        String result = title;
        int serial = 1;

        while (PDF.this.fieldFindByTitle(procHandle, result) >= 0)
        {
            result = title + (serial++);
        }

        return result;
    }

    public String getUnsafeUidForCurrentStateCaching()
    {
        return this.unsafeUidForCurrentStateCaching;
    }

    public String getUnsafeUidForOpenTime()
    {
        return this.unsafeUidForOpenTime;
    }

    public String getUserData(String aKey, String bKey, String valueEncoding)
    {
        ByteArrayOutputStream bos = null;

        try
        {
            bos = new ByteArrayOutputStream();
            // The bytes are decoded only after the whole value has been copied, using the caller's
            // encoding. An unknown encoding or a read error is logged and gives null.
            if (this.getUserData(aKey, bKey, bos))
            {
                bos.flush();
                String result = bos.toString(valueEncoding);
                return result;
            }
            else
            {
                return null;
            }
        }
        catch (Exception e)
        {
            LogUtil.e(e);
            return null;
        }
        finally
        {
            CloseUtil.close(bos);
        }
    }

    public boolean getUserData(String aKey, String bKey, OutputStream output) throws Exception
    {
        // A zero handle means there is no entry for that key pair.
        int handle = PDF.this.userDataGet(procHandle, aKey, bKey);
        if (handle == 0)
        {
            return false;
        }

        this.readFromStream(handle, output, true);
        return true;
    }

    public String getUserDataForPage(int page, String aKey)
    {
        return this.pagePieceInfoGetStringValue(procHandle, page, "ezPDFReaderPageMark.User", aKey);
    }

    public UserDataService getUserDataService()
    {
        return userDataService;
    }

    public Viewer getViewer()
    {
        return viewer;
    }

    public int getWordCount(int pageIndex)
    {
        return getWordCount(procHandle, pageIndex);
    }

    public float getZoom()
    {
        return zoom;
    }

    public boolean hasNextPage()
    {
        return this.isValidPage(this.page + 1);
    }

    public boolean hasPrevPage()
    {
        return this.isValidPage(this.page - 1);
    }

    public boolean importFromFDF(boolean includeHidden, boolean removeRedundantField, String fdfPath)
    {
        return fdfImport(procHandle, includeHidden, removeRedundantField, fdfPath);
    }

    public boolean importPDFSL(int importInto, float zoom, RectF area, String targetDocPath, int targetPage)
    {
        return importPDF(this.procHandle, importInto, this.pgPts(importInto, zoom, area), targetDocPath, targetPage) != 0;
    }

    public boolean importPagesAfter(int aPage, String docPath, int startPage, int endPage, boolean keepInlinked, boolean ignoreCrypt)
    {
        boolean succeeded = PDF.this.importPages(procHandle, aPage, docPath, startPage, endPage, keepInlinked, ignoreCrypt);
        if (succeeded)
        {
            // After a successful import the document is saved and the caching uid is renewed, so
            // anything cached against the old state is not reused; the page count is then read
            // again, since it changed.
            this.save();
            this.resetUnsafeUidForCurrentStateCaching();

            // Update page count
            //
            this.pageCount = this.getNumPages(procHandle);
        }

        return succeeded;
    }

    public boolean insertReplyAfter(int pageIndex, int annotIndex, Reply ewReply, int afterAnnotRef)
    {
        synchronized (annotLock)
        {
            // Every annotation lookup in this class runs under annotLock, with the page's
            // annotations locked between annotLockAnnotsInPageSL and annotUnlockAnnotsInPageSL;
            // the unlock must be reached on each path.
            this.annotLockAnnotsInPageSL(pageIndex);

            int annotRef = this.annotFindAnnot(annotIndex);
            int ref = PDF.this.annotAddReply(procHandle, annotRef, -1, -1, -1, 0, ewReply.getContents(),
                    ewReply.getSubject(), afterAnnotRef);
            this.addAnnotationUpdateSync(ewReply, ref);

            this.annotUnlockAnnotsInPageSL();

            return ref != 0;
        }
    }

    public boolean insertReplyBefore(int pageIndex, int annotIndex, Reply ewReply, int beforeAnnotRef)
    {
        synchronized (annotLock)
        {
            this.annotLockAnnotsInPageSL(pageIndex);

            int annotRef = this.annotFindAnnot(annotIndex);
            int insertAfterRef = 0;
            // Inserting before a reply is done as inserting after the reply just before it. When
            // the target is the first reply or is not found, 0 is used.
            int[] replies = PDF.this.annotGetReplies(procHandle, annotRef, Integer.MAX_VALUE);
            for (int i = 0; i < replies.length; i++)
            {
                if (replies[i] == beforeAnnotRef)
                {
                    if (i > 0)
                    {
                        insertAfterRef = replies[i - 1];
                    }
                    break;
                }
            }

            int ref = PDF.this.annotAddReply(procHandle, annotRef, -1, -1, -1, 0, ewReply.getContents(),
                    ewReply.getSubject(), insertAfterRef);
            this.addAnnotationUpdateSync(ewReply, ref);

            this.annotUnlockAnnotsInPageSL();

            return ref != 0;
        }
    }

    public Annotation instantGetAnnotation(int pageIndex, int index)
    {
        synchronized (annotLock)
        {
            this.annotLockAnnotsInPageSL(pageIndex);
            Annotation o = this.getAnnotationWithLockState(pageIndex, this.annotFindAnnot(index),
                    LibConfiguration.ANNOTATION_LOOKUP_WIDGET_FAILOVER_COUNT);

            this.annotUnlockAnnotsInPageSL();
            return o;
        }
    }

    public Annotation instantGetFieldAnnotation(FormField formFieldTitle, int widgetIndex)
    {
        synchronized (annotLock)
        {
            int fieldIndex = formFieldTitle.getIndex();
            // Widget indexes are zero-based, so an index equal to the count or above it returns
            // null without locking any page.
            if (fieldGetNumAnnots(procHandle, fieldIndex) < widgetIndex + 1)
            {
                // This is bad state that has not correct count of widgets
                //
                return null;
            }
            else
            {
                int widgetPage = fieldGetAnnotPage(procHandle, fieldIndex, widgetIndex);
                int widgetAnnot = fieldGetAnnotRef(procHandle, fieldIndex, widgetIndex);

                this.annotLockAnnotsInPageSL(widgetPage);

                Annotation result = this.getAnnotationWithLockState(widgetPage, this.annotFindAnnot(widgetAnnot),
                        LibConfiguration.ANNOTATION_LOOKUP_WIDGET_FAILOVER_COUNT);

                this.annotUnlockAnnotsInPageSL();

                return result;
            }
        }
    }

    public List<Annotation> instantGetFieldAnnotations(FormField formFieldTitle)
    {
        synchronized (annotLock)
        {
            List<Annotation> result = new ArrayList<Annotation>();
            int fieldIndex = formFieldTitle.getIndex();

            for (int i = 0, size = fieldGetNumAnnots(procHandle, fieldIndex); i < size; i++)
            {
                int widgetPage = fieldGetAnnotPage(procHandle, fieldIndex, i);
                int widgetAnnot = fieldGetAnnotRef(procHandle, fieldIndex, i);

                this.annotLockAnnotsInPageSL(widgetPage);

                Annotation o = this.getAnnotationWithLockState(widgetPage, this.annotFindAnnot(widgetAnnot),
                        LibConfiguration.ANNOTATION_LOOKUP_WIDGET_FAILOVER_COUNT);
                if (o != null)
                {
                    result.add(o);
                }

                this.annotUnlockAnnotsInPageSL();
            }

            return result;
        }
    }

    public List<Annotation> instantGetFieldAnnotations(FormField formFieldTitle, int limitingPage)
    {
        synchronized (annotLock)
        {
            List<Annotation> result = new ArrayList<Annotation>();
            int fieldIndex = formFieldTitle.getIndex();

            for (int i = 0, size = fieldGetNumAnnots(procHandle, fieldIndex); i < size; i++)
            {
                int widgetPage = fieldGetAnnotPage(procHandle, fieldIndex, i);
                // Only widgets on the given page are looked up, so only that page is locked.
                if (widgetPage == limitingPage)
                {
                    int widgetAnnot = fieldGetAnnotRef(procHandle, fieldIndex, i);

                    this.annotLockAnnotsInPageSL(widgetPage);

                    Annotation o = this.getAnnotationWithLockState(widgetPage, this.annotFindAnnot(widgetAnnot),
                            LibConfiguration.ANNOTATION_LOOKUP_WIDGET_FAILOVER_COUNT);
                    if (o != null)
                    {
                        result.add(o);
                    }

                    this.annotUnlockAnnotsInPageSL();
                }
            }

            return result;
        }
    }

    public int instantOutlineGetDestPage(String outlinePath)
    {
        int cursor = this.instantOutlineMoveCursor(outlinePath);
        return PDF.this.getOutlineDestPage(procHandle, cursor);
    }

    public String instantOutlineGetDestURI(String outlinePath)
    {
        int cursor = this.instantOutlineMoveCursor(outlinePath);
        return PDF.this.getOutlineDestURI(procHandle, cursor);
    }

    /**
     * Kid paths are the parent path plus "." and the child index, e.g. "2.0", "2.1"; top-level
     * kids are just "0", "1". A negative cursor leaves the outline where the move left it. Returns
     * null when there are no kids.
     */
    public String[] instantOutlineGetKids(String outlinePath)
    {
        int cursor = this.instantOutlineMoveCursor(outlinePath);
        if (cursor >= 0)
        {
            PDF.this.descendOutline(procHandle, cursor);
        }

        int outlineCount = PDF.this.getOutlineCount(procHandle);
        String[] result = outlineCount <= 0 ? null : new String[outlineCount];
        if (result != null)
        {
            boolean noParent = AssignChecker.isEmpty(outlinePath);
            for (int i = 0; i < result.length; i++)
            {
                result[i] = (noParent ? "" : (outlinePath + ".")) + i;
            }
        }

        return result;
    }

    public String instantOutlineGetTitle(String outlinePath)
    {
        int cursor = this.instantOutlineMoveCursor(outlinePath);
        return PDF.this.getOutlineTitle(procHandle, cursor);
    }

    public int instantOutlineGetType(String outlinePath)
    {
        int cursor = this.instantOutlineMoveCursor(outlinePath);
        return PDF.this.getOutlineType(procHandle, cursor);
    }
}
