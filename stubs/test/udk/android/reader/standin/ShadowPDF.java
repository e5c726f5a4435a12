/*
 * Stand-in for the native PDF engine "ezpdf" behind udk.android.reader.pdf.PDF, which can't be
 * had here: a Robolectric shadow of PDF's native methods that hands on to Apache PDFBox (through
 * EzpdfDocument) for what PDFBox does - open (with password), page count and size, page bitmaps,
 * page text with word/char positions, search, outline and bookmarks (outline items), annotations
 * read and written, form fields read and filled, embedded files, save. The natives not shadowed
 * here answer plain defaults (0, false, null). Permission and encryption checks stay in force:
 * a wrong password does not open, and a document that may not be changed refuses changes and
 * saves.
 */
package udk.android.reader.standin;

import android.content.Context;
import android.graphics.Bitmap;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSFloat;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSNumber;
import org.apache.pdfbox.pdmodel.PDDocumentCatalog;
import org.apache.pdfbox.pdmodel.PDDocumentNameDictionary;
import org.apache.pdfbox.pdmodel.PDEmbeddedFilesNameTreeNode;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.common.filespecification.PDComplexFileSpecification;
import org.apache.pdfbox.pdmodel.common.filespecification.PDEmbeddedFile;
import org.apache.pdfbox.pdmodel.interactive.action.PDAction;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionURI;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineNode;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDButton;
import org.apache.pdfbox.pdmodel.interactive.form.PDCheckBox;
import org.apache.pdfbox.pdmodel.interactive.form.PDChoice;
import org.apache.pdfbox.pdmodel.interactive.form.PDField;
import org.apache.pdfbox.pdmodel.interactive.form.PDSignatureField;
import org.apache.pdfbox.pdmodel.interactive.form.PDTerminalField;
import org.apache.pdfbox.pdmodel.interactive.form.PDTextField;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import udk.android.reader.pdf.ExtraOpenOptions;
import udk.android.reader.pdf.PDF;

@Implements(value = PDF.class, isInAndroidSdk = false)
public class ShadowPDF {

    /** the outline item kinds the engine reports */
    static final int OUTLINE_GOTO = 1;
    static final int OUTLINE_URI = 4;

    private static final String BOOKMARK_FLAG = "EZPDF_BOOKMARK";

    private static EzpdfDocument doc(int handle) {
        return EzpdfDocument.opened(handle);
    }

    private static String pdfDate(Date date) {
        return new SimpleDateFormat("'D:'yyyyMMddHHmmss").format(date);
    }

    // ------------------------------------------------------------------ life cycle

    @Implementation
    protected int[] init(Context context, String tempPath, String fontPath, String cfgPath, boolean mt, boolean f) {
        return new int[] { 1, EzpdfDocument.create().handle };
    }

    @Implementation
    protected void free(int handle) {
        EzpdfDocument.free(handle);
    }

    @Implementation
    protected int open(int handle, Context ctx, String absPath, String password, String browserAgent, String eduPath, String pdmPath,
            ExtraOpenOptions extraOpenOptions) {
        EzpdfDocument d = EzpdfDocument.of(handle);
        return d == null ? 0 : d.open(absPath, password);
    }

    @Implementation
    protected int close(int handle) {
        EzpdfDocument d = EzpdfDocument.of(handle);
        if (d != null) {
            d.close();
        }
        return 1;
    }

    @Implementation
    protected int getErrorCode(int handle) {
        EzpdfDocument d = EzpdfDocument.of(handle);
        return d == null ? 0 : d.errorCode;
    }

    @Implementation
    protected boolean isEncrypted(int handle) {
        EzpdfDocument d = doc(handle);
        return d != null && d.pd.isEncrypted();
    }

    @Implementation
    protected boolean isOwnerPasswordOK(int handle) {
        EzpdfDocument d = doc(handle);
        return d != null && d.permission().isOwnerPermission();
    }

    @Implementation
    protected boolean okToCopy(int handle) {
        EzpdfDocument d = doc(handle);
        return d != null && d.permission().canExtractContent();
    }

    @Implementation
    protected boolean okToPrint(int handle) {
        EzpdfDocument d = doc(handle);
        return d != null && d.permission().canPrint();
    }

    @Implementation
    protected boolean okToChange(int handle) {
        EzpdfDocument d = doc(handle);
        return d != null && d.permission().canModify();
    }

    @Implementation
    protected boolean okToAddNotes(int handle) {
        EzpdfDocument d = doc(handle);
        return d != null && d.canAnnotate();
    }

    @Implementation
    protected int saveAs(int handle, String path) {
        EzpdfDocument d = doc(handle);
        return d == null ? 0 : d.save(path);
    }

    // ------------------------------------------------------------------ pages

    @Implementation
    protected int getNumPages(int handle) {
        EzpdfDocument d = doc(handle);
        return d == null ? 0 : d.pd.getNumberOfPages();
    }

    private static PDRectangle shownBox(EzpdfDocument d, int page) {
        PDRectangle b = d.box(page);
        int rotation = d.page(page).getRotation();
        return rotation % 180 == 0 ? b : new PDRectangle(b.getHeight(), b.getWidth());
    }

    @Implementation
    protected int getPageWidth(int handle, int pageNo, double zoom) {
        EzpdfDocument d = doc(handle);
        return d == null || !d.validPage(pageNo) ? 0 : (int) Math.round(shownBox(d, pageNo).getWidth() * zoom / 100.0);
    }

    @Implementation
    protected int getPageHeight(int handle, int pageNo, double zoom) {
        EzpdfDocument d = doc(handle);
        return d == null || !d.validPage(pageNo) ? 0 : (int) Math.round(shownBox(d, pageNo).getHeight() * zoom / 100.0);
    }

    @Implementation
    protected int pg2dp(int handle, int pageNo, double zoom, double[] pointInput, int[] pointOutput) {
        EzpdfDocument d = doc(handle);
        if (d == null || !d.validPage(pageNo)) {
            return 0;
        }
        d.pg2dp(pageNo, zoom, pointInput, pointOutput);
        return 1;
    }

    @Implementation
    protected int dp2pg(int handle, int pageIdx, double scale, int[] xy, double[] result) {
        EzpdfDocument d = doc(handle);
        if (d == null || !d.validPage(pageIdx)) {
            return 0;
        }
        d.dp2pg(pageIdx, scale, xy, result);
        return 1;
    }

    /** the page drawn at zoom percent, cut to the slice; white beyond the page */
    private static int[] slice(EzpdfDocument d, int page, double zoom, int x, int y, int w, int h) throws IOException {
        BufferedImage image;
        // PDFBox reads one document from one thread at a time
        synchronized (d) {
            image = new PDFRenderer(d.pd).renderImage(page - 1, (float) (zoom / 100.0), ImageType.RGB);
        }
        int[] argb = new int[w * h];
        for (int j = 0; j < h; j++) {
            for (int i = 0; i < w; i++) {
                int px = x + i, py = y + j;
                argb[j * w + i] = px < image.getWidth() && py < image.getHeight() && px >= 0 && py >= 0 ? image.getRGB(px, py) | 0xFF000000 : 0xFFFFFFFF;
            }
        }
        return argb;
    }

    @Implementation
    protected int renderSlice2bitmap(int handle, String docFullPath, int pageNo, double rndZoom, Bitmap outputBitmap, int sliceLeft, int sliceTop,
            int sliceWidth, int sliceHeight, boolean isColorFormatMonochrome, boolean fitWidth, boolean smoothText) {
        EzpdfDocument d = doc(handle);
        if (d == null || !d.validPage(pageNo) || outputBitmap == null) {
            return 0;
        }
        try {
            int w = Math.min(sliceWidth, outputBitmap.getWidth()), h = Math.min(sliceHeight, outputBitmap.getHeight());
            outputBitmap.setPixels(slice(d, pageNo, rndZoom, sliceLeft, sliceTop, w, h), 0, w, 0, 0, w, h);
            return 1;
        } catch (IOException e) {
            return 0;
        }
    }

    @Implementation
    protected int renderSlice2buffer(int handle, String unsafeUid, int page, double zoom, ByteBuffer buffer, int x, int y, int w, int h, boolean cacheSlice,
            boolean useCacheIfExist, boolean useNrds) {
        EzpdfDocument d = doc(handle);
        if (d == null || !d.validPage(page) || buffer == null) {
            return 0;
        }
        try {
            int[] argb = slice(d, page, zoom, x, y, w, h);
            buffer.clear();
            buffer.order(ByteOrder.nativeOrder());
            for (int c : argb) {
                int r = (c >> 16) & 0xFF, g = (c >> 8) & 0xFF, b = c & 0xFF;
                buffer.putShort((short) (((r >> 3) << 11) | ((g >> 2) << 5) | (b >> 3)));
            }
            buffer.rewind();
            return 1;
        } catch (IOException e) {
            return 0;
        }
    }

    /** a thumbnail is drawn the same way, at its small zoom */
    @Implementation
    protected int thumbnail2bitmap(int handle, int page, double zoom, Bitmap bitmap, int x, int y, int w, int h, boolean useCacheIfExist,
            boolean cacheSlice, boolean useNrds) {
        return renderSlice2bitmap(handle, null, page, zoom, bitmap, x, y, w, h, false, false, false);
    }

    @Implementation
    protected int thumbnail2buffer(int handle, int page, double zoom, ByteBuffer buffer, int x, int y, int w, int h, boolean useCacheIfExist,
            boolean cacheSlice, boolean useNrds) {
        return renderSlice2buffer(handle, null, page, zoom, buffer, x, y, w, h, false, false, false);
    }

    @Implementation
    protected boolean hasPageLabel(int handle) {
        EzpdfDocument d = doc(handle);
        return d != null && d.pd.getDocumentCatalog().getCOSObject().containsKey(COSName.PAGE_LABELS);
    }

    // ------------------------------------------------------------------ text

    @Implementation
    protected String getPageText(int handle, int pageNo) {
        EzpdfDocument d = doc(handle);
        return d == null || !d.validPage(pageNo) ? null : d.pageText(pageNo);
    }

    @Implementation
    protected boolean fastFindTextInPage(int handle, int page, String query, boolean matchCase, boolean wholeWord, int options) {
        EzpdfDocument d = doc(handle);
        return d != null && d.validPage(page) && !d.search(page, query, matchCase, wholeWord).isEmpty();
    }

    @Implementation
    protected double[] findTextInPageIntoArray(int handle, int page, String query, boolean matchCase, boolean wholeWord, int options) {
        EzpdfDocument d = doc(handle);
        if (d == null || !d.validPage(page)) {
            return null;
        }
        List<double[]> parts = new ArrayList<>();
        int n = 0;
        for (int[] m : d.search(page, query, matchCase, wholeWord)) {
            double[] q = d.quads(page, m[0], m[1], m[2], m[3]);
            parts.add(q);
            n += q.length;
        }
        double[] out = new double[n];
        int at = 0;
        for (double[] q : parts) {
            System.arraycopy(q, 0, out, at, q.length);
            at += q.length;
        }
        return out;
    }

    @Implementation
    protected int findCaretPos(int handle, int page, double scale, int x, int y, int[] result) {
        EzpdfDocument d = doc(handle);
        if (d == null || !d.validPage(page)) {
            return 0;
        }
        // device points are whole pixels: a char's edge lies within a pixel of where it was drawn
        int[] caret = null;
        for (int dx = 0; caret == null && dx <= 2; dx++) {
            double[] pt = new double[2];
            d.dp2pg(page, scale, new int[] { x + (dx == 2 ? -1 : dx), y }, pt);
            caret = d.caretAt(page, pt[0], pt[1]);
        }
        if (caret == null) {
            return 0;
        }
        result[0] = caret[0];
        result[1] = caret[1];
        return 1;
    }

    @Implementation
    protected String getTextInRange(int handle, int pageIndex, int startPoint, int startChar, int endPoint, int endChar) {
        EzpdfDocument d = doc(handle);
        return d == null || !d.validPage(pageIndex) ? null : d.textInRange(pageIndex, startPoint, startChar, endPoint, endChar);
    }

    @Implementation
    protected double[] getHighlightInRange(int handle, int pageNo, int startWord, int startChar, int endWord, int endChar) {
        EzpdfDocument d = doc(handle);
        return d == null || !d.validPage(pageNo) ? null : d.quads(pageNo, startWord, startChar, endWord, endChar);
    }

    @Implementation
    protected int getWordCount(int handle, int pageIndex) {
        EzpdfDocument d = doc(handle);
        return d == null || !d.validPage(pageIndex) ? 0 : d.words(pageIndex).size();
    }

    @Implementation
    protected int getLineCount(int handle, int pageNo) {
        EzpdfDocument d = doc(handle);
        return d == null || !d.validPage(pageNo) ? 0 : d.lineCount(pageNo);
    }

    /** paragraphs of the whole page (the flow and column are not told apart here) */
    @Implementation
    protected int getTextParagraphCount(int handle, int pageIndex, int flowIndex, int columnIndex) {
        EzpdfDocument d = doc(handle);
        return d == null || !d.validPage(pageIndex) ? 0 : d.paragraphs(pageIndex).size();
    }

    private static int[] paragraph(EzpdfDocument d, int page, int index) {
        List<int[]> list = d == null || !d.validPage(page) ? new ArrayList<>() : d.paragraphs(page);
        return index >= 0 && index < list.size() ? list.get(index) : null;
    }

    @Implementation
    protected String getTextParagraphText(int handle, int pageIndex, int flowIndex, int columnIndex, int paragraphIndex) {
        EzpdfDocument d = doc(handle);
        int[] p = paragraph(d, pageIndex, paragraphIndex);
        return p == null ? null : d.textInRange(pageIndex, p[0], 0, p[1], Integer.MAX_VALUE - 1);
    }

    @Implementation
    protected double[] getTextParagraphTextRanges(int handle, int pageIndex, int flowIndex, int columnIndex, int paragraphIndex) {
        EzpdfDocument d = doc(handle);
        int[] p = paragraph(d, pageIndex, paragraphIndex);
        return p == null ? null : d.quads(pageIndex, p[0], 0, p[1], Integer.MAX_VALUE - 1);
    }

    // ------------------------------------------------------------------ outline and bookmarks

    private static List<PDOutlineItem> kids(PDOutlineNode node) {
        List<PDOutlineItem> list = new ArrayList<>();
        if (node != null) {
            for (PDOutlineItem item : node.children()) {
                list.add(item);
            }
        }
        return list;
    }

    private static PDOutlineItem kid(EzpdfDocument d, int index) {
        List<PDOutlineItem> list = kids(d.outlineCursor);
        return index >= 0 && index < list.size() ? list.get(index) : null;
    }

    private static int destPage(EzpdfDocument d, PDOutlineItem item) {
        try {
            PDPage p = item.findDestinationPage(d.pd);
            return p == null ? 0 : d.pd.getPages().indexOf(p) + 1;
        } catch (IOException e) {
            return 0;
        }
    }

    @Implementation
    protected int moveToRootOutline(int handle) {
        EzpdfDocument d = doc(handle);
        if (d == null) {
            return 0;
        }
        d.outlineCursor = d.pd.getDocumentCatalog().getDocumentOutline();
        return d.outlineCursor == null ? 0 : 1;
    }

    @Implementation
    protected int descendOutline(int handle, int parent) {
        EzpdfDocument d = doc(handle);
        PDOutlineItem item = d == null ? null : kid(d, parent);
        if (item == null) {
            return 0;
        }
        d.outlineCursor = item;
        return 1;
    }

    @Implementation
    protected int getOutlineCount(int handle) {
        EzpdfDocument d = doc(handle);
        return d == null ? 0 : kids(d.outlineCursor).size();
    }

    @Implementation
    protected boolean hasOutlineKids(int handle, int index) {
        EzpdfDocument d = doc(handle);
        PDOutlineItem item = d == null ? null : kid(d, index);
        return item != null && item.hasChildren();
    }

    @Implementation
    protected String getOutlineTitle(int handle, int index) {
        EzpdfDocument d = doc(handle);
        PDOutlineItem item = d == null ? null : kid(d, index);
        return item == null ? null : item.getTitle();
    }

    @Implementation
    protected int getOutlineType(int handle, int index) {
        EzpdfDocument d = doc(handle);
        PDOutlineItem item = d == null ? null : kid(d, index);
        if (item == null) {
            return 0;
        }
        return item.getAction() instanceof PDActionURI ? OUTLINE_URI : OUTLINE_GOTO;
    }

    @Implementation
    protected int getOutlineDestPage(int handle, int index) {
        EzpdfDocument d = doc(handle);
        PDOutlineItem item = d == null ? null : kid(d, index);
        return item == null ? 0 : destPage(d, item);
    }

    @Implementation
    protected String getOutlineDestURI(int handle, int index) {
        EzpdfDocument d = doc(handle);
        PDOutlineItem item = d == null ? null : kid(d, index);
        return item != null && item.getAction() instanceof PDActionURI ? ((PDActionURI) item.getAction()).getURI() : null;
    }

    /** the top-level outline items the reader added as its bookmarks */
    private static List<PDOutlineItem> bookmarks(EzpdfDocument d) {
        List<PDOutlineItem> list = new ArrayList<>();
        for (PDOutlineItem item : kids(d.pd.getDocumentCatalog().getDocumentOutline())) {
            if (item.getCOSObject().getBoolean(BOOKMARK_FLAG, false)) {
                list.add(item);
            }
        }
        return list;
    }

    @Implementation
    protected int addBookmark(int handle, int page, String title, double[] rgb) {
        EzpdfDocument d = doc(handle);
        if (d == null || !d.validPage(page) || !d.canAnnotate()) {
            return 0;
        }
        PDDocumentOutline outline = d.pd.getDocumentCatalog().getDocumentOutline();
        if (outline == null) {
            outline = new PDDocumentOutline();
            d.pd.getDocumentCatalog().setDocumentOutline(outline);
        }
        PDOutlineItem item = new PDOutlineItem();
        item.setTitle(title);
        PDPageDestination dest = new org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageFitDestination();
        dest.setPage(d.page(page));
        item.setDestination(dest);
        if (rgb != null && rgb.length >= 3) {
            COSArray c = new COSArray();
            for (int i = 0; i < 3; i++) {
                c.add(new COSFloat((float) rgb[i]));
            }
            item.getCOSObject().setItem(COSName.C, c);
        }
        item.getCOSObject().setBoolean(BOOKMARK_FLAG, true);
        outline.addLast(item);
        return 1;
    }

    @Implementation
    protected int getBookmarkCount(int handle) {
        EzpdfDocument d = doc(handle);
        return d == null ? 0 : bookmarks(d).size();
    }

    @Implementation
    protected int getBookmarkPageNo(int handle, int index) {
        EzpdfDocument d = doc(handle);
        List<PDOutlineItem> list = d == null ? new ArrayList<>() : bookmarks(d);
        return index >= 0 && index < list.size() ? destPage(d, list.get(index)) : 0;
    }

    @Implementation
    protected String getBookmarkTitle(int handle, int index) {
        EzpdfDocument d = doc(handle);
        List<PDOutlineItem> list = d == null ? new ArrayList<>() : bookmarks(d);
        return index >= 0 && index < list.size() ? list.get(index).getTitle() : null;
    }

    @Implementation
    protected int findBookmarkByPage(int handle, int page) {
        EzpdfDocument d = doc(handle);
        if (d == null) {
            return -1;
        }
        List<PDOutlineItem> list = bookmarks(d);
        for (int i = 0; i < list.size(); i++) {
            if (destPage(d, list.get(i)) == page) {
                return i;
            }
        }
        return -1;
    }

    @Implementation
    protected int removeBookmark(int handle, int index) {
        EzpdfDocument d = doc(handle);
        List<PDOutlineItem> list = d == null ? new ArrayList<>() : bookmarks(d);
        if (index < 0 || index >= list.size() || !d.canAnnotate()) {
            return 0;
        }
        unlink(d.pd.getDocumentCatalog().getDocumentOutline().getCOSObject(), list.get(index).getCOSObject());
        return 1;
    }

    /** takes an item out of its parent's chain of kids */
    private static void unlink(COSDictionary parent, COSDictionary item) {
        COSBase prev = item.getDictionaryObject(COSName.PREV);
        COSBase next = item.getDictionaryObject(COSName.NEXT);
        if (prev instanceof COSDictionary) {
            ((COSDictionary) prev).setItem(COSName.NEXT, next);
        } else {
            parent.setItem(COSName.FIRST, next);
        }
        if (next instanceof COSDictionary) {
            ((COSDictionary) next).setItem(COSName.PREV, prev);
        } else {
            parent.setItem(COSName.LAST, prev);
        }
        parent.setInt(COSName.COUNT, Math.max(0, parent.getInt(COSName.COUNT, 1) - 1));
    }

    // ------------------------------------------------------------------ annotations

    private static PDAnnotation annot(int handle, int key) {
        EzpdfDocument d = doc(handle);
        return d == null ? null : d.annotation(key);
    }

    private static COSDictionary dict(int handle, int key) {
        PDAnnotation a = annot(handle, key);
        return a == null ? null : a.getCOSObject();
    }

    /** after a change the engine draws the annotation anew */
    private static int changed(PDAnnotation a, int handle) {
        a.setModifiedDate(pdfDate(new Date()));
        EzpdfDocument d = doc(handle);
        if (!(a instanceof PDAnnotationWidget) && !(a instanceof PDAnnotationLink)) {
            try {
                a.constructAppearances(d.pd);
            } catch (RuntimeException e) {
                // an annotation PDFBox has no appearance maker for keeps its look
            }
        }
        return 1;
    }

    @Implementation
    protected int annotLockAnnotsInPage(int handle, int page) {
        EzpdfDocument d = doc(handle);
        return d == null ? 0 : d.lock(page);
    }

    @Implementation
    protected int annotUnlockAnnotsInPage(int handle) {
        EzpdfDocument d = doc(handle);
        if (d != null) {
            d.lockedPage = 0;
            d.locked = new ArrayList<>();
        }
        return 1;
    }

    @Implementation
    protected int annotGetLockedPage(int handle) {
        EzpdfDocument d = doc(handle);
        return d == null ? 0 : d.lockedPage;
    }

    @Implementation
    protected String annotGetType(int handle, int ref) {
        PDAnnotation a = annot(handle, ref);
        return a == null ? null : a.getSubtype();
    }

    @Implementation
    protected boolean annotIsReply(int handle, int ref) {
        COSDictionary c = dict(handle, ref);
        return c != null && c.containsKey(COSName.IRT) && !"Group".equals(c.getNameAsString("RT"));
    }

    @Implementation
    protected int annotGetRefNum(int handle, int ref) {
        PDAnnotation a = annot(handle, ref);
        return a == null ? 0 : doc(handle).refOf(a);
    }

    @Implementation
    protected int annotFindAnnot(int handle, int ref) {
        EzpdfDocument d = doc(handle);
        return d == null ? -1 : d.find(ref);
    }

    @Implementation
    protected int annotFindAnnotByNm(int handle, String nm) {
        EzpdfDocument d = doc(handle);
        if (d == null || nm == null) {
            return -1;
        }
        for (PDAnnotation a : d.locked) {
            if (nm.equals(a.getAnnotationName())) {
                return d.refOf(a);
            }
        }
        return -1;
    }

    @Implementation
    protected int annotFindPageByAnnotType(int handle, int start, String types) {
        EzpdfDocument d = doc(handle);
        if (d == null || types == null) {
            return 0;
        }
        List<String> wanted = java.util.Arrays.asList(types.toLowerCase().split(" "));
        for (int p = Math.max(start, 1); p <= d.pd.getNumberOfPages(); p++) {
            for (PDAnnotation a : d.annotations(p)) {
                if (a.getSubtype() != null && wanted.contains(a.getSubtype().toLowerCase())) {
                    return p;
                }
            }
        }
        return 0;
    }

    @Implementation
    protected double[] annotGetRect(int handle, int ref, boolean pageRect) {
        PDAnnotation a = annot(handle, ref);
        if (a == null) {
            return null;
        }
        PDRectangle r = a.getRectangle();
        if (pageRect || r == null) {
            r = doc(handle).box(doc(handle).lockedPage);
        }
        return new double[] { r.getLowerLeftX(), r.getLowerLeftY(), r.getUpperRightX(), r.getUpperRightY() };
    }

    @Implementation
    protected int annotSetRect(int handle, int ref, double[] rect, boolean isPageRect) {
        PDAnnotation a = annot(handle, ref);
        if (a == null || rect == null || rect.length < 4 || !doc(handle).canAnnotate()) {
            return 0;
        }
        a.setRectangle(rectOf(rect));
        return changed(a, handle);
    }

    private static PDRectangle rectOf(double[] r) {
        float x1 = (float) Math.min(r[0], r[2]), x2 = (float) Math.max(r[0], r[2]);
        float y1 = (float) Math.min(r[1], r[3]), y2 = (float) Math.max(r[1], r[3]);
        return new PDRectangle(x1, y1, x2 - x1, y2 - y1);
    }

    private static String string(int handle, int ref, String key) {
        COSDictionary c = dict(handle, ref);
        return c == null ? null : c.getString(key);
    }

    private static int setString(int handle, int ref, String key, String value) {
        PDAnnotation a = annot(handle, ref);
        if (a == null || !doc(handle).canAnnotate()) {
            return 0;
        }
        a.getCOSObject().setString(key, value);
        return 1;
    }

    @Implementation
    protected String annotGetNM(int handle, int ref) {
        return string(handle, ref, "NM");
    }

    @Implementation
    protected int annotSetNM(int handle, int ref, String nm) {
        return setString(handle, ref, "NM", nm);
    }

    @Implementation
    protected String annotGetAuthor(int handle, int ref) {
        return string(handle, ref, "T");
    }

    @Implementation
    protected int annotSetAuthor(int handle, int ref, String author) {
        return setString(handle, ref, "T", author);
    }

    @Implementation
    protected String annotGetSubject(int handle, int ref) {
        return string(handle, ref, "Subj");
    }

    @Implementation
    protected int annotSetSubject(int handle, int ref, String subject) {
        return setString(handle, ref, "Subj", subject);
    }

    @Implementation
    protected String annotGetContents(int handle, int ref) {
        return string(handle, ref, "Contents");
    }

    @Implementation
    protected int annotSetContents(int handle, int ref, String content) {
        int r = setString(handle, ref, "Contents", content);
        return r == 0 ? 0 : changed(annot(handle, ref), handle);
    }

    @Implementation
    protected String annotGetStringValue(int handle, int ref, String key) {
        return string(handle, ref, key);
    }

    @Implementation
    protected int annotSetStringValue(int handle, int ref, String key, String value) {
        return setString(handle, ref, key, value);
    }

    @Implementation
    protected String annotGetNameValue(int handle, int ref, String key) {
        COSDictionary c = dict(handle, ref);
        return c == null ? null : c.getNameAsString(key);
    }

    @Implementation
    protected int annotSetNameValue(int handle, int ref, String key, String value) {
        PDAnnotation a = annot(handle, ref);
        if (a == null || !doc(handle).canAnnotate()) {
            return 0;
        }
        a.getCOSObject().setName(key, value);
        return 1;
    }

    @Implementation
    protected int annotGetIntValue(int handle, int ref, String key, int defaultValue) {
        COSDictionary c = dict(handle, ref);
        return c == null ? defaultValue : c.getInt(key, defaultValue);
    }

    @Implementation
    protected int annotSetIntValue(int handle, int ref, String key, int value) {
        PDAnnotation a = annot(handle, ref);
        if (a == null || !doc(handle).canAnnotate()) {
            return 0;
        }
        a.getCOSObject().setInt(key, value);
        return 1;
    }

    @Implementation
    protected boolean annotGetBooleanValue(int handle, int ref, String key, boolean defaultValue) {
        COSDictionary c = dict(handle, ref);
        return c == null ? defaultValue : c.getBoolean(key, defaultValue);
    }

    @Implementation
    protected int annotSetBooleanValue(int handle, int ref, String key, boolean value) {
        PDAnnotation a = annot(handle, ref);
        if (a == null || !doc(handle).canAnnotate()) {
            return 0;
        }
        a.getCOSObject().setBoolean(key, value);
        return 1;
    }

    @Implementation
    protected double annotGetRealValue(int handle, int ref, String key, double defaultValue) {
        COSDictionary c = dict(handle, ref);
        return c == null ? defaultValue : c.getFloat(key, (float) defaultValue);
    }

    @Implementation
    protected int annotGetFlags(int handle, int ref) {
        PDAnnotation a = annot(handle, ref);
        return a == null ? 0 : a.getAnnotationFlags();
    }

    @Implementation
    protected int annotSetFlags(int handle, int ref, int flags) {
        PDAnnotation a = annot(handle, ref);
        if (a == null || !doc(handle).canAnnotate()) {
            return 0;
        }
        a.setAnnotationFlags(flags);
        return 1;
    }

    @Implementation
    protected boolean annotIsVisible(int handle, int ref) {
        PDAnnotation a = annot(handle, ref);
        return a != null && !a.isHidden() && !a.isNoView();
    }

    @Implementation
    protected boolean annotIsNoZoom(int handle, int ref) {
        PDAnnotation a = annot(handle, ref);
        return a != null && a.isNoZoom();
    }

    @Implementation
    protected int annotSetEditable(int handle, int ref, boolean editable) {
        return annot(handle, ref) == null ? 0 : 1;
    }

    @Implementation
    protected double annotGetTransparency(int handle, int ref) {
        COSDictionary c = dict(handle, ref);
        return c == null ? 1 : c.getFloat(COSName.CA, 1f);
    }

    @Implementation
    protected int annotSetTransparency(int handle, int ref, double value) {
        PDAnnotation a = annot(handle, ref);
        if (a == null || !doc(handle).canAnnotate()) {
            return 0;
        }
        a.getCOSObject().setFloat(COSName.CA, (float) value);
        return changed(a, handle);
    }

    private static double[] rgbOf(COSBase base) {
        if (!(base instanceof COSArray)) {
            return null;
        }
        COSArray a = (COSArray) base;
        double[] c = new double[a.size()];
        for (int i = 0; i < c.length; i++) {
            c[i] = a.getObject(i) instanceof COSNumber ? ((COSNumber) a.getObject(i)).floatValue() : 0;
        }
        if (c.length == 1) {
            return new double[] { c[0], c[0], c[0] };
        }
        if (c.length == 4) {
            return new double[] { (1 - c[0]) * (1 - c[3]), (1 - c[1]) * (1 - c[3]), (1 - c[2]) * (1 - c[3]) };
        }
        return c.length == 3 ? c : null;
    }

    private static COSArray rgbArray(double r, double g, double b) {
        COSArray c = new COSArray();
        c.add(new COSFloat((float) r));
        c.add(new COSFloat((float) g));
        c.add(new COSFloat((float) b));
        return c;
    }

    @Implementation
    protected double[] annotGetColor(int handle, int ref) {
        COSDictionary c = dict(handle, ref);
        return c == null ? null : rgbOf(c.getDictionaryObject(COSName.C));
    }

    @Implementation
    protected int annotSetColor(int handle, int ref, double r, double g, double b) {
        PDAnnotation a = annot(handle, ref);
        if (a == null || !doc(handle).canAnnotate()) {
            return 0;
        }
        a.getCOSObject().setItem(COSName.C, rgbArray(r, g, b));
        return changed(a, handle);
    }

    @Implementation
    protected double[] annotGetInnerColor(int handle, int ref) {
        COSDictionary c = dict(handle, ref);
        return c == null ? null : rgbOf(c.getDictionaryObject(COSName.IC));
    }

    /** -1 parts clear the fill */
    @Implementation
    protected int annotSetInnerColor(int handle, int ref, double r, double g, double b) {
        PDAnnotation a = annot(handle, ref);
        if (a == null || !doc(handle).canAnnotate()) {
            return 0;
        }
        if (r < 0) {
            a.getCOSObject().removeItem(COSName.IC);
        } else {
            a.getCOSObject().setItem(COSName.IC, rgbArray(r, g, b));
        }
        return changed(a, handle);
    }

    @Implementation
    protected double annotGetBorderWidth(int handle, int ref) {
        COSDictionary c = dict(handle, ref);
        if (c == null) {
            return 0;
        }
        COSBase bs = c.getDictionaryObject(COSName.BS);
        if (bs instanceof COSDictionary) {
            return ((COSDictionary) bs).getFloat(COSName.W, 1f);
        }
        COSBase border = c.getDictionaryObject(COSName.BORDER);
        if (border instanceof COSArray && ((COSArray) border).size() >= 3 && ((COSArray) border).getObject(2) instanceof COSNumber) {
            return ((COSNumber) ((COSArray) border).getObject(2)).floatValue();
        }
        return 1;
    }

    @Implementation
    protected int annotGetBorderType(int handle, int ref) {
        COSDictionary c = dict(handle, ref);
        COSBase bs = c == null ? null : c.getDictionaryObject(COSName.BS);
        return bs instanceof COSDictionary && "D".equals(((COSDictionary) bs).getNameAsString(COSName.S)) ? 1 : 0;
    }

    @Implementation
    protected int annotSetBorderStyle(int handle, int ref, int style, double width, double[] styleArray) {
        PDAnnotation a = annot(handle, ref);
        if (a == null || !doc(handle).canAnnotate()) {
            return 0;
        }
        COSDictionary bs = new COSDictionary();
        bs.setFloat(COSName.W, (float) width);
        bs.setName(COSName.S, style == 1 ? "D" : "S");
        a.getCOSObject().setItem(COSName.BS, bs);
        return changed(a, handle);
    }

    @Implementation
    protected String annotGetAppearanceName(int handle, int ref) {
        COSDictionary c = dict(handle, ref);
        return c == null ? null : c.getNameAsString(COSName.AS);
    }

    @Implementation
    protected String annotGetActionDestURI(int handle, int ref) {
        PDAnnotation a = annot(handle, ref);
        if (a instanceof PDAnnotationLink) {
            PDAction action = ((PDAnnotationLink) a).getAction();
            return action instanceof PDActionURI ? ((PDActionURI) action).getURI() : null;
        }
        return null;
    }

    private static final Pattern DA_COLOR = Pattern.compile("([0-9.]+)\\s+([0-9.]+)\\s+([0-9.]+)\\s+rg");
    private static final Pattern DA_SIZE = Pattern.compile("([0-9.]+)\\s+Tf");

    private static String da(int handle, int ref) {
        COSDictionary c = dict(handle, ref);
        return c == null ? null : c.getString(COSName.DA);
    }

    @Implementation
    protected double[] annotGetTextColor(int handle, int ref) {
        String da = da(handle, ref);
        Matcher m = da == null ? null : DA_COLOR.matcher(da);
        return m != null && m.find() ? new double[] { Double.parseDouble(m.group(1)), Double.parseDouble(m.group(2)), Double.parseDouble(m.group(3)) } : null;
    }

    @Implementation
    protected double annotGetFontSize(int handle, int ref) {
        String da = da(handle, ref);
        Matcher m = da == null ? null : DA_SIZE.matcher(da);
        return m != null && m.find() ? Double.parseDouble(m.group(1)) : 0;
    }

    @Implementation
    protected int annotSetFontSize(int handle, int ref, double size) {
        PDAnnotation a = annot(handle, ref);
        if (a == null || !doc(handle).canAnnotate()) {
            return 0;
        }
        String da = a.getCOSObject().getString(COSName.DA);
        da = da == null || !DA_SIZE.matcher(da).find() ? "/Helv " + (float) size + " Tf 0 g" : DA_SIZE.matcher(da).replaceFirst((float) size + " Tf");
        a.getCOSObject().setString(COSName.DA, da);
        return changed(a, handle);
    }

    @Implementation
    protected int annotGetQuadding(int handle, int ref) {
        COSDictionary c = dict(handle, ref);
        return c == null ? 0 : c.getInt(COSName.Q, 0);
    }

    @Implementation
    protected String annotGetArrow(int handle, int ref, int which) {
        COSDictionary c = dict(handle, ref);
        COSBase le = c == null ? null : c.getDictionaryObject(COSName.LE);
        if (le instanceof COSArray && ((COSArray) le).size() > which && ((COSArray) le).getObject(which) instanceof COSName) {
            return ((COSName) ((COSArray) le).getObject(which)).getName();
        }
        return "None";
    }

    @Implementation
    protected int annotSetArrow(int handle, int ref, String start, String end) {
        PDAnnotation a = annot(handle, ref);
        if (a == null || !doc(handle).canAnnotate()) {
            return 0;
        }
        COSArray le = new COSArray();
        le.add(COSName.getPDFName(start == null ? "None" : start));
        le.add(COSName.getPDFName(end == null ? "None" : end));
        a.getCOSObject().setItem(COSName.LE, le);
        return changed(a, handle);
    }

    /** the point paths of an annotation: ink strokes, quad points, line ends or vertices */
    private static List<double[]> paths(COSDictionary c) {
        List<double[]> paths = new ArrayList<>();
        if (c == null) {
            return paths;
        }
        COSBase ink = c.getDictionaryObject(COSName.INKLIST);
        if (ink instanceof COSArray) {
            for (COSBase stroke : (COSArray) ink) {
                COSBase s = stroke instanceof org.apache.pdfbox.cos.COSObject ? ((org.apache.pdfbox.cos.COSObject) stroke).getObject() : stroke;
                if (s instanceof COSArray) {
                    paths.add(((COSArray) s).toFloatArray().length == 0 ? new double[0] : toDoubles(((COSArray) s).toFloatArray()));
                }
            }
            return paths;
        }
        for (String key : new String[] { "QuadPoints", "L", "Vertices" }) {
            COSBase v = c.getDictionaryObject(key);
            if (v instanceof COSArray) {
                paths.add(toDoubles(((COSArray) v).toFloatArray()));
                return paths;
            }
        }
        return paths;
    }

    private static double[] toDoubles(float[] f) {
        double[] d = new double[f.length];
        for (int i = 0; i < f.length; i++) {
            d[i] = f[i];
        }
        return d;
    }

    private static COSArray floats(double[] d) {
        COSArray a = new COSArray();
        for (double v : d) {
            a.add(new COSFloat((float) v));
        }
        return a;
    }

    @Implementation
    protected int annotGetPathNum(int handle, int ref) {
        return paths(dict(handle, ref)).size();
    }

    @Implementation
    protected double[] annotGetPathPoints(int handle, int ref, int pos) {
        List<double[]> paths = paths(dict(handle, ref));
        return pos >= 0 && pos < paths.size() ? paths.get(pos) : null;
    }

    @Implementation
    protected int annotSetPathPoints(int handle, int ref, double[] points, boolean reset) {
        PDAnnotation a = annot(handle, ref);
        if (a == null || points == null || !doc(handle).canAnnotate()) {
            return 0;
        }
        COSDictionary c = a.getCOSObject();
        String type = a.getSubtype();
        if ("Ink".equals(type)) {
            COSBase ink = c.getDictionaryObject(COSName.INKLIST);
            COSArray list = reset || !(ink instanceof COSArray) ? new COSArray() : (COSArray) ink;
            list.add(floats(points));
            c.setItem(COSName.INKLIST, list);
        } else if ("Line".equals(type)) {
            c.setItem(COSName.L, floats(points));
        } else if ("Polygon".equals(type) || "PolyLine".equals(type)) {
            c.setItem(COSName.VERTICES, floats(points));
        } else {
            c.setItem(COSName.QUADPOINTS, floats(points));
        }
        return changed(a, handle);
    }

    /** a new markup annotation of the type on the locked page */
    private static PDAnnotation create(EzpdfDocument d, String type, PDRectangle rect, int[] rgb, double opacity, String contents, String subject) throws IOException {
        COSDictionary c = new COSDictionary();
        c.setItem(COSName.TYPE, COSName.ANNOT);
        c.setName(COSName.SUBTYPE, type);
        PDAnnotation a = PDAnnotation.createAnnotation(c);
        a.setRectangle(rect);
        if (rgb != null && rgb.length >= 3) {
            c.setItem(COSName.C, rgbArray(rgb[0] / 255.0, rgb[1] / 255.0, rgb[2] / 255.0));
        }
        c.setFloat(COSName.CA, (float) opacity);
        if (contents != null) {
            c.setString(COSName.CONTENTS, contents);
        }
        if (subject != null) {
            c.setString("Subj", subject);
        }
        a.setPrinted(true);
        String now = pdfDate(new Date());
        c.setString("CreationDate", now);
        a.setModifiedDate(now);
        return a;
    }

    private static int added(EzpdfDocument d, PDAnnotation a) {
        int ref = d.add(a);
        try {
            a.constructAppearances(d.pd);
        } catch (RuntimeException e) {
            // kept without an appearance
        }
        return ref;
    }

    @Implementation
    protected int annotAdd(int handle, double[] rect, int[] rgb, double opacity, String type, String contents, String subject, boolean lock) {
        EzpdfDocument d = doc(handle);
        if (d == null || !d.validPage(d.lockedPage) || rect == null || rect.length < 4 || !d.canAnnotate()) {
            return 0;
        }
        try {
            return added(d, create(d, type, rectOf(rect), rgb, opacity, contents, subject));
        } catch (IOException e) {
            return 0;
        }
    }

    /** range: head word, head char, tail word, tail char (both included) of the locked page's text */
    @Implementation
    protected int annotAddTextMarkup(int handle, double[] range, int[] rgb, double opacity, String type, String contents, String subject, boolean lock) {
        EzpdfDocument d = doc(handle);
        if (d == null || !d.validPage(d.lockedPage) || range == null || range.length < 4 || !d.canAnnotate()) {
            return 0;
        }
        double[] quads = d.quads(d.lockedPage, (int) range[0], (int) range[1], (int) range[2], (int) range[3]);
        if (quads.length == 0) {
            return 0;
        }
        double x1 = Double.MAX_VALUE, y1 = Double.MAX_VALUE, x2 = -Double.MAX_VALUE, y2 = -Double.MAX_VALUE;
        for (int i = 0; i + 1 < quads.length; i += 2) {
            x1 = Math.min(x1, quads[i]);
            x2 = Math.max(x2, quads[i]);
            y1 = Math.min(y1, quads[i + 1]);
            y2 = Math.max(y2, quads[i + 1]);
        }
        try {
            PDAnnotation a = create(d, type, rectOf(new double[] { x1, y1, x2, y2 }), rgb, opacity, contents, subject);
            a.getCOSObject().setItem(COSName.QUADPOINTS, floats(quads));
            return added(d, a);
        } catch (IOException e) {
            return 0;
        }
    }

    /** a note whose icon's top-left corner is at the point */
    @Implementation
    protected int annotAddNote(int handle, double[] point, int[] rgb, double opacity, String name, String contents, String subject, boolean lock) {
        EzpdfDocument d = doc(handle);
        if (d == null || !d.validPage(d.lockedPage) || point == null || point.length < 2 || !d.canAnnotate()) {
            return 0;
        }
        try {
            PDAnnotation a = create(d, "Text", rectOf(new double[] { point[0], point[1] - 20, point[0] + 20, point[1] }), rgb, opacity, contents, subject);
            a.getCOSObject().setName(COSName.NAME, name == null ? "Note" : name);
            return added(d, a);
        } catch (IOException e) {
            return 0;
        }
    }

    @Implementation
    protected int annotRemove(int handle, int ref) {
        EzpdfDocument d = doc(handle);
        PDAnnotation a = d == null ? null : d.annotation(ref);
        if (a == null || !d.canAnnotate()) {
            return 0;
        }
        return d.remove(a);
    }

    // ------------------------------------------------------------------ form fields

    private static List<PDTerminalField> fields(EzpdfDocument d) {
        List<PDTerminalField> list = new ArrayList<>();
        PDAcroForm form = d.pd.getDocumentCatalog().getAcroForm();
        if (form != null) {
            for (PDField f : form.getFieldTree()) {
                if (f instanceof PDTerminalField) {
                    list.add((PDTerminalField) f);
                }
            }
        }
        return list;
    }

    private static PDTerminalField field(int handle, int index) {
        EzpdfDocument d = doc(handle);
        if (d == null) {
            return null;
        }
        List<PDTerminalField> list = fields(d);
        return index >= 0 && index < list.size() ? list.get(index) : null;
    }

    @Implementation
    protected int fieldGetNumFields(int handle) {
        EzpdfDocument d = doc(handle);
        return d == null ? 0 : fields(d).size();
    }

    @Implementation
    protected String fieldGetType(int handle, int index) {
        PDTerminalField f = field(handle, index);
        return f == null ? null : f.getFieldType();
    }

    @Implementation
    protected String fieldGetTitle(int handle, int index) {
        PDTerminalField f = field(handle, index);
        return f == null ? null : f.getFullyQualifiedName();
    }

    @Implementation
    protected String fieldGetValue(int handle, int index) {
        PDTerminalField f = field(handle, index);
        if (f instanceof PDChoice) {
            List<String> values = ((PDChoice) f).getValue();
            return values.isEmpty() ? "" : values.get(0);
        }
        return f == null ? null : f.getValueAsString();
    }

    @Implementation
    protected int fieldGetFlags(int handle, int index) {
        PDTerminalField f = field(handle, index);
        return f == null ? 0 : f.getFieldFlags();
    }

    @Implementation
    protected String fieldGetStringValue(int handle, int index, String key) {
        PDTerminalField f = field(handle, index);
        if (f == null) {
            return null;
        }
        COSBase v = f.getCOSObject().getDictionaryObject(key);
        return v instanceof COSName ? ((COSName) v).getName() : f.getCOSObject().getString(key);
    }

    @Implementation
    protected String fieldGetNameValue(int handle, int index, String key) {
        PDTerminalField f = field(handle, index);
        return f == null ? null : f.getCOSObject().getNameAsString(key);
    }

    @Implementation
    protected int fieldTxGetMaxLen(int handle, int index) {
        PDTerminalField f = field(handle, index);
        return f instanceof PDTextField ? ((PDTextField) f).getMaxLen() : 0;
    }

    @Implementation
    protected int fieldChGetNumOpt(int handle, int index) {
        PDTerminalField f = field(handle, index);
        return f instanceof PDChoice ? ((PDChoice) f).getOptionsDisplayValues().size() : 0;
    }

    @Implementation
    protected String fieldChGetOptString(int handle, int index, int opt) {
        PDTerminalField f = field(handle, index);
        List<String> list = f instanceof PDChoice ? ((PDChoice) f).getOptionsDisplayValues() : new ArrayList<>();
        return opt >= 0 && opt < list.size() ? list.get(opt) : null;
    }

    @Implementation
    protected String fieldChGetOptValue(int handle, int index, int opt) {
        PDTerminalField f = field(handle, index);
        List<String> list = f instanceof PDChoice ? ((PDChoice) f).getOptionsExportValues() : new ArrayList<>();
        return opt >= 0 && opt < list.size() ? list.get(opt) : null;
    }

    @Implementation
    protected int fieldChGetCurSel(int handle, int index) {
        PDTerminalField f = field(handle, index);
        if (!(f instanceof PDChoice) || ((PDChoice) f).getValue().isEmpty()) {
            return -1;
        }
        return ((PDChoice) f).getOptionsExportValues().indexOf(((PDChoice) f).getValue().get(0));
    }

    /** selects the option at the index (its export value) */
    @Implementation
    protected int fieldChSetCurSel(int handle, int index, int selectNum) {
        EzpdfDocument d = doc(handle);
        PDTerminalField f = field(handle, index);
        if (!(f instanceof PDChoice) || !d.canFillForm() || f.isReadOnly()) {
            return 0;
        }
        List<String> values = ((PDChoice) f).getOptionsExportValues();
        if (selectNum < 0 || selectNum >= values.size()) {
            return 0;
        }
        try {
            ((PDChoice) f).setValue(values.get(selectNum));
            return 1;
        } catch (IOException | IllegalArgumentException e) {
            return 0;
        }
    }

    @Implementation
    protected int fieldGetNumAnnots(int handle, int index) {
        PDTerminalField f = field(handle, index);
        return f == null ? 0 : f.getWidgets().size();
    }

    @Implementation
    protected int fieldGetAnnotPage(int handle, int index, int widget) {
        PDTerminalField f = field(handle, index);
        if (f == null || widget < 0 || widget >= f.getWidgets().size()) {
            return 0;
        }
        return doc(handle).pageOf(f.getWidgets().get(widget).getCOSObject());
    }

    @Implementation
    protected int fieldGetAnnotRef(int handle, int index, int widget) {
        PDTerminalField f = field(handle, index);
        if (f == null || widget < 0 || widget >= f.getWidgets().size()) {
            return 0;
        }
        return doc(handle).refOf(widgetOnPage(doc(handle), f.getWidgets().get(widget)));
    }

    /** the page's own annotation object for a widget (the same dictionary) */
    private static PDAnnotation widgetOnPage(EzpdfDocument d, PDAnnotationWidget w) {
        int p = d.pageOf(w.getCOSObject());
        if (p > 0) {
            for (PDAnnotation a : d.annotations(p)) {
                if (a.getCOSObject() == w.getCOSObject()) {
                    return a;
                }
            }
        }
        return w;
    }

    @Implementation
    protected int fieldFindByAnnot(int handle, int ref) {
        EzpdfDocument d = doc(handle);
        PDAnnotation a = d == null ? null : d.annotation(ref);
        if (a == null) {
            return -1;
        }
        List<PDTerminalField> list = fields(d);
        for (int i = 0; i < list.size(); i++) {
            for (PDAnnotationWidget w : list.get(i).getWidgets()) {
                if (w.getCOSObject() == a.getCOSObject()) {
                    return i;
                }
            }
        }
        return -1;
    }

    @Implementation
    protected int fieldFindAnnot(int handle, int index, int ref) {
        EzpdfDocument d = doc(handle);
        PDTerminalField f = field(handle, index);
        PDAnnotation a = d == null ? null : d.annotation(ref);
        if (f == null || a == null) {
            return -1;
        }
        List<PDAnnotationWidget> widgets = f.getWidgets();
        for (int i = 0; i < widgets.size(); i++) {
            if (widgets.get(i).getCOSObject() == a.getCOSObject()) {
                return i;
            }
        }
        return -1;
    }

    @Implementation
    protected int fieldFindByTitle(int handle, String title) {
        EzpdfDocument d = doc(handle);
        if (d == null || title == null) {
            return -1;
        }
        List<PDTerminalField> list = fields(d);
        for (int i = 0; i < list.size(); i++) {
            if (title.equals(list.get(i).getFullyQualifiedName())) {
                return i;
            }
        }
        return -1;
    }

    @Implementation
    protected int fieldBtnGetState(int handle, int index, int widget) {
        PDTerminalField f = field(handle, index);
        if (!(f instanceof PDButton) || widget < 0 || widget >= f.getWidgets().size()) {
            return 0;
        }
        COSName as = f.getWidgets().get(widget).getAppearanceState();
        return as != null && !COSName.Off.equals(as) ? 1 : 0;
    }

    @Implementation
    protected String fieldBtnGetExportValue(int handle, int index, int widget) {
        PDTerminalField f = field(handle, index);
        if (!(f instanceof PDButton) || widget < 0 || widget >= f.getWidgets().size()) {
            return null;
        }
        PDAnnotationWidget w = f.getWidgets().get(widget);
        if (w.getAppearance() != null && w.getAppearance().getNormalAppearance() != null && w.getAppearance().getNormalAppearance().isSubDictionary()) {
            for (COSName state : w.getAppearance().getNormalAppearance().getSubDictionary().keySet()) {
                if (!COSName.Off.equals(state)) {
                    return state.getName();
                }
            }
        }
        return null;
    }

    /** a check box takes "" or "Off" to go off and anything else to go on */
    @Implementation
    protected int fieldSetValue(int handle, int index, String value) {
        EzpdfDocument d = doc(handle);
        PDTerminalField f = field(handle, index);
        if (f == null || !d.canFillForm() || f.isReadOnly() || f instanceof PDSignatureField) {
            return 0;
        }
        try {
            if (f instanceof PDCheckBox) {
                if (value == null || value.isEmpty() || "Off".equals(value)) {
                    ((PDCheckBox) f).unCheck();
                } else {
                    ((PDCheckBox) f).check();
                }
            } else if (f instanceof PDChoice) {
                ((PDChoice) f).setValue(value == null ? "" : value);
            } else {
                f.setValue(value == null ? "" : value);
            }
            return 1;
        } catch (IOException | IllegalArgumentException e) {
            return 0;
        }
    }

    // ------------------------------------------------------------------ embedded files and streams

    private static PDComplexFileSpecification attachment(int handle, int index) {
        EzpdfDocument d = doc(handle);
        if (d == null) {
            return null;
        }
        List<PDComplexFileSpecification> list = new ArrayList<>(d.embeddedFiles().values());
        return index >= 0 && index < list.size() ? list.get(index) : null;
    }

    private static PDEmbeddedFile embedded(PDComplexFileSpecification spec) {
        if (spec == null) {
            return null;
        }
        return spec.getEmbeddedFileUnicode() != null ? spec.getEmbeddedFileUnicode() : spec.getEmbeddedFile();
    }

    @Implementation
    protected int attachmentGetCount(int handle) {
        EzpdfDocument d = doc(handle);
        return d == null ? 0 : d.embeddedFiles().size();
    }

    @Implementation
    protected String attachmentGetName(int handle, int index) {
        EzpdfDocument d = doc(handle);
        List<String> names = d == null ? new ArrayList<>() : new ArrayList<>(d.embeddedFiles().keySet());
        return index >= 0 && index < names.size() ? names.get(index) : null;
    }

    @Implementation
    protected String attachmentGetFileName(int handle, int index) {
        PDComplexFileSpecification spec = attachment(handle, index);
        return spec == null ? null : spec.getFilename();
    }

    @Implementation
    protected String attachmentGetDesc(int handle, int index) {
        PDComplexFileSpecification spec = attachment(handle, index);
        return spec == null ? null : spec.getFileDescription();
    }

    @Implementation
    protected String attachmentGetType(int handle, int index) {
        PDEmbeddedFile ef = embedded(attachment(handle, index));
        return ef == null ? null : ef.getSubtype();
    }

    @Implementation
    protected long attachmentGetSize(int handle, int index) {
        PDEmbeddedFile ef = embedded(attachment(handle, index));
        return ef == null ? 0 : ef.getSize() > 0 ? ef.getSize() : ef.getLength();
    }

    private static String date(Calendar c) {
        return c == null ? null : pdfDate(c.getTime());
    }

    @Implementation
    protected String attachmentGetCreationDate(int handle, int index) {
        PDEmbeddedFile ef = embedded(attachment(handle, index));
        try {
            return ef == null ? null : date(ef.getCreationDate());
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    @Implementation
    protected String attachmentGetModDate(int handle, int index) {
        PDEmbeddedFile ef = embedded(attachment(handle, index));
        try {
            return ef == null ? null : date(ef.getModDate());
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /** a stream to put a file's data into: length, mime type, dates, compressed */
    @Implementation
    protected int attachmentCreateStreamEncoder(int handle, int length, String mime, String creation, String modified, boolean compressed) {
        EzpdfDocument d = doc(handle);
        if (d == null) {
            return 0;
        }
        int key = d.nextStream.getAndIncrement();
        d.encoders.put(key, new ByteArrayOutputStream(Math.max(length, 16)));
        d.encoderInfo.put(key, new Object[] { mime, creation, modified });
        return key;
    }

    @Implementation
    protected int streamEncoderPutData(int handle, int stream, ByteBuffer buffer, int length) {
        EzpdfDocument d = doc(handle);
        ByteArrayOutputStream out = d == null ? null : d.encoders.get(stream);
        if (out == null) {
            return 0;
        }
        byte[] bytes = new byte[length];
        ByteBuffer view = buffer.duplicate();
        view.position(0);
        view.get(bytes, 0, length);
        out.write(bytes, 0, length);
        return 1;
    }

    /** name, file name, file name again, description and the stream of the data */
    @Implementation
    protected boolean attachmentPut(int handle, String name, String fileName, String fileName2, String desc, int stream) {
        EzpdfDocument d = doc(handle);
        ByteArrayOutputStream data = d == null ? null : d.encoders.remove(stream);
        Object[] info = d == null ? null : d.encoderInfo.remove(stream);
        if (data == null || name == null || !d.canAnnotate()) {
            return false;
        }
        try {
            PDEmbeddedFile ef = new PDEmbeddedFile(d.pd, new ByteArrayInputStream(data.toByteArray()));
            ef.setSize(data.size());
            if (info != null && info[0] != null) {
                ef.setSubtype((String) info[0]);
            }
            Calendar now = Calendar.getInstance();
            ef.setCreationDate(now);
            ef.setModDate(now);
            PDComplexFileSpecification spec = new PDComplexFileSpecification();
            spec.setFile(fileName);
            spec.setFileUnicode(fileName);
            spec.setFileDescription(desc);
            spec.setEmbeddedFile(ef);
            spec.setEmbeddedFileUnicode(ef);
            Map<String, PDComplexFileSpecification> map = d.embeddedFiles();
            map.put(name, spec);
            setEmbeddedFiles(d, map);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static void setEmbeddedFiles(EzpdfDocument d, Map<String, PDComplexFileSpecification> map) {
        PDDocumentCatalog catalog = d.pd.getDocumentCatalog();
        PDDocumentNameDictionary names = catalog.getNames();
        if (names == null) {
            names = new PDDocumentNameDictionary(catalog);
            catalog.setNames(names);
        }
        PDEmbeddedFilesNameTreeNode tree = new PDEmbeddedFilesNameTreeNode();
        tree.setNames(new java.util.TreeMap<>(map));
        names.setEmbeddedFiles(tree);
    }

    private static String nameOf(EzpdfDocument d, String name, String fileName) {
        for (Map.Entry<String, PDComplexFileSpecification> e : d.embeddedFiles().entrySet()) {
            if (e.getKey().equals(name) && (fileName == null || fileName.equals(e.getValue().getFilename()))) {
                return e.getKey();
            }
        }
        return null;
    }

    /** writes the file's data to the path (a directory takes the file name) */
    @Implementation
    protected int attachmentExport(int handle, String name, String fileName, String fileName2, String exportPath) {
        EzpdfDocument d = doc(handle);
        String key = d == null ? null : nameOf(d, name, fileName);
        if (key == null || exportPath == null) {
            return 0;
        }
        PDComplexFileSpecification spec = d.embeddedFiles().get(key);
        PDEmbeddedFile ef = embedded(spec);
        if (ef == null) {
            return 0;
        }
        File target = new File(exportPath);
        if (target.isDirectory()) {
            target = new File(target, spec.getFilename());
        }
        try (OutputStream os = new FileOutputStream(target)) {
            os.write(ef.toByteArray());
            return 1;
        } catch (IOException e) {
            return 0;
        }
    }

    @Implementation
    protected int attachmentDelete(int handle, String name, String fileName, String fileName2) {
        EzpdfDocument d = doc(handle);
        String key = d == null ? null : nameOf(d, name, fileName);
        if (key == null || !d.canAnnotate()) {
            return 0;
        }
        Map<String, PDComplexFileSpecification> map = d.embeddedFiles();
        map.remove(key);
        setEmbeddedFiles(d, map);
        return 1;
    }
}
