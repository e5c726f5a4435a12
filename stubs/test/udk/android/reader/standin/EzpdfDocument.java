/*
 * Stand-in for the document state the native PDF engine "ezpdf" keeps behind one handle
 * (udk.android.reader.pdf.PDF's procHandle), which can't be had here. It hands on to Apache
 * PDFBox: the file is loaded (with its password) into a PDDocument, and the engine's notions are
 * kept on top of it - annotation reference numbers, the page whose annotations are locked, the
 * outline cursor, the words of a page with their boxes, data streams - with the engine's
 * coordinates: page points with y upwards, screen pixels at a zoom given in percent.
 */
package udk.android.reader.standin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineNode;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.TextPosition;

class EzpdfDocument {

    /** the engine's open error codes (PDF.getErrorString) */
    static final int ERR_NONE = 0;
    static final int ERR_OPENFILE = 1;
    static final int ERR_DAMAGED = 3;
    static final int ERR_ENCRYPTED = 4;

    /** reference numbers are kept apart from indexes in the locked page (0 .. count-1) */
    static final int REF_BASE = 100000;

    private static final Map<Integer, EzpdfDocument> HANDLES = new ConcurrentHashMap<>();
    private static final AtomicInteger NEXT_HANDLE = new AtomicInteger(1);

    final int handle;
    PDDocument pd;
    String path;
    int errorCode = ERR_NONE;

    private final Map<COSBase, Integer> refs = new IdentityHashMap<>();
    private final Map<Integer, PDAnnotation> byRef = new ConcurrentHashMap<>();
    private int nextRef = REF_BASE;

    int lockedPage;
    List<PDAnnotation> locked = new ArrayList<>();

    PDOutlineNode outlineCursor;

    private final Map<Integer, List<Word>> words = new ConcurrentHashMap<>();

    final Map<Integer, ByteArrayOutputStream> encoders = new ConcurrentHashMap<>();
    final Map<Integer, Object[]> encoderInfo = new ConcurrentHashMap<>();
    final Map<Integer, byte[]> readers = new ConcurrentHashMap<>();
    final Map<Integer, Integer> readerPos = new ConcurrentHashMap<>();
    final AtomicInteger nextStream = new AtomicInteger(1);

    private EzpdfDocument(int handle) {
        this.handle = handle;
    }

    static EzpdfDocument create() {
        EzpdfDocument doc = new EzpdfDocument(NEXT_HANDLE.getAndIncrement());
        HANDLES.put(doc.handle, doc);
        return doc;
    }

    static EzpdfDocument of(int handle) {
        return HANDLES.get(handle);
    }

    /** an open document behind the handle, or null */
    static EzpdfDocument opened(int handle) {
        EzpdfDocument doc = HANDLES.get(handle);
        return doc != null && doc.pd != null ? doc : null;
    }

    static void free(int handle) {
        EzpdfDocument doc = HANDLES.remove(handle);
        if (doc != null) {
            doc.close();
        }
    }

    /** 1 when open; 0 with the error code set otherwise */
    synchronized int open(String path, String password) {
        close();
        File file = path == null ? null : new File(path);
        if (file == null || !file.isFile()) {
            errorCode = ERR_OPENFILE;
            return 0;
        }
        try {
            // read into memory, so the same file can be written back on save
            pd = Loader.loadPDF(Files.readAllBytes(file.toPath()), password == null ? "" : password);
        } catch (InvalidPasswordException e) {
            errorCode = ERR_ENCRYPTED;
            return 0;
        } catch (IOException e) {
            errorCode = ERR_DAMAGED;
            return 0;
        }
        this.path = file.getAbsolutePath();
        errorCode = ERR_NONE;
        return 1;
    }

    synchronized void close() {
        if (pd != null) {
            try {
                pd.close();
            } catch (IOException ignored) {
                // nothing more to release
            }
        }
        pd = null;
        refs.clear();
        byRef.clear();
        words.clear();
        locked = new ArrayList<>();
        lockedPage = 0;
    }

    AccessPermission permission() {
        return pd.getCurrentAccessPermission();
    }

    boolean canAnnotate() {
        AccessPermission p = permission();
        return p.isOwnerPermission() || p.canModifyAnnotations();
    }

    boolean canFillForm() {
        AccessPermission p = permission();
        return p.isOwnerPermission() || p.canFillInForm() || p.canModifyAnnotations();
    }

    /** saves in place (null) or to the path; refused when nothing may be changed */
    synchronized int save(String to) {
        AccessPermission p = permission();
        if (!(p.isOwnerPermission() || p.canModify() || p.canModifyAnnotations() || p.canFillInForm())) {
            return 0;
        }
        File target = new File(to == null ? path : to);
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            pd.save(bos);
            Files.write(target.toPath(), bos.toByteArray());
            return 1;
        } catch (IOException e) {
            return 0;
        }
    }

    // ---- pages and coordinates

    boolean validPage(int page) {
        return pd != null && page >= 1 && page <= pd.getNumberOfPages();
    }

    PDPage page(int page) {
        return pd.getPage(page - 1);
    }

    PDRectangle box(int page) {
        return page(page).getCropBox();
    }

    /** page points to screen pixels at zoom percent */
    void pg2dp(int page, double zoom, double[] in, int[] out) {
        PDRectangle b = box(page);
        double s = zoom / 100.0;
        for (int i = 0; i + 1 < in.length && i + 1 < out.length; i += 2) {
            out[i] = (int) Math.round((in[i] - b.getLowerLeftX()) * s);
            out[i + 1] = (int) Math.round((b.getUpperRightY() - in[i + 1]) * s);
        }
    }

    void dp2pg(int page, double zoom, int[] in, double[] out) {
        PDRectangle b = box(page);
        double s = zoom / 100.0;
        for (int i = 0; i + 1 < in.length && i + 1 < out.length; i += 2) {
            out[i] = in[i] / s + b.getLowerLeftX();
            out[i + 1] = b.getUpperRightY() - in[i + 1] / s;
        }
    }

    // ---- annotations

    int refOf(PDAnnotation annotation) {
        synchronized (refs) {
            Integer ref = refs.get(annotation.getCOSObject());
            if (ref == null) {
                ref = nextRef++;
                refs.put(annotation.getCOSObject(), ref);
            }
            byRef.put(ref, annotation);
            return ref;
        }
    }

    List<PDAnnotation> annotations(int page) {
        try {
            return page(page).getAnnotations();
        } catch (IOException e) {
            return new ArrayList<>();
        }
    }

    int lock(int page) {
        lockedPage = page;
        locked = validPage(page) ? new ArrayList<>(annotations(page)) : new ArrayList<>();
        for (PDAnnotation a : locked) {
            refOf(a);
        }
        return locked.size();
    }

    /** an annotation by its index in the locked page, or by its reference number */
    PDAnnotation annotation(int key) {
        if (key >= REF_BASE) {
            return byRef.get(key);
        }
        return key >= 0 && key < locked.size() ? locked.get(key) : null;
    }

    /** the reference number when the annotation is on the locked page, else -1 */
    int find(int ref) {
        PDAnnotation a = byRef.get(ref);
        if (a != null) {
            for (PDAnnotation l : locked) {
                if (l.getCOSObject() == a.getCOSObject()) {
                    return ref;
                }
            }
        }
        return -1;
    }

    /** adds a new annotation to the locked page */
    int add(PDAnnotation annotation) {
        List<PDAnnotation> list = annotations(lockedPage);
        annotation.setPage(page(lockedPage));
        list.add(annotation);
        page(lockedPage).setAnnotations(list);
        locked.add(annotation);
        return refOf(annotation);
    }

    int remove(PDAnnotation annotation) {
        for (int p = 1; p <= pd.getNumberOfPages(); p++) {
            List<PDAnnotation> list = annotations(p);
            List<PDAnnotation> kept = new ArrayList<>();
            boolean found = false;
            for (PDAnnotation a : list) {
                COSBase popupOf = a.getCOSObject().getDictionaryObject("Parent");
                if (a.getCOSObject() == annotation.getCOSObject() || popupOf == annotation.getCOSObject()) {
                    found = true;
                } else {
                    kept.add(a);
                }
            }
            if (found) {
                page(p).setAnnotations(kept);
                locked.removeIf(a -> a.getCOSObject() == annotation.getCOSObject());
                return 1;
            }
        }
        return 0;
    }

    /** the page (from 1) an annotation stands on, or 0 */
    int pageOf(COSDictionary annotation) {
        for (int p = 1; p <= pd.getNumberOfPages(); p++) {
            for (PDAnnotation a : annotations(p)) {
                if (a.getCOSObject() == annotation) {
                    return p;
                }
            }
        }
        return 0;
    }

    // ---- text

    /** a word of a page: its text and a box (x1, yBottom, x2, yTop in page points) per char */
    static final class Word {
        final StringBuilder text = new StringBuilder();
        final List<float[]> boxes = new ArrayList<>();
    }

    List<Word> words(int page) {
        return words.computeIfAbsent(page, this::readWords);
    }

    void forgetText() {
        words.clear();
    }

    private synchronized List<Word> readWords(int page) {
        final List<Word> result = new ArrayList<>();
        final PDRectangle b = box(page);
        try {
            PDFTextStripper stripper = new PDFTextStripper() {
                @Override
                protected void writeString(String text, List<TextPosition> positions) {
                    Word word = null;
                    for (TextPosition tp : positions) {
                        String u = tp.getUnicode();
                        if (u == null || u.trim().isEmpty()) {
                            word = null;
                            continue;
                        }
                        if (word == null) {
                            word = new Word();
                            result.add(word);
                        }
                        float x1 = b.getLowerLeftX() + tp.getXDirAdj();
                        float base = b.getUpperRightY() - tp.getYDirAdj();
                        float h = Math.max(tp.getHeightDir(), 1f);
                        for (int i = 0; i < u.length(); i++) {
                            float w = tp.getWidthDirAdj() / u.length();
                            word.text.append(u.charAt(i));
                            word.boxes.add(new float[] { x1 + w * i, base - h * 0.25f, x1 + w * (i + 1), base + h });
                        }
                    }
                }
            };
            stripper.setSortByPosition(true);
            stripper.setStartPage(page);
            stripper.setEndPage(page);
            stripper.getText(pd);
        } catch (IOException e) {
            // no text
        }
        return result;
    }

    String pageText(int page) {
        StringBuilder sb = new StringBuilder();
        for (Word w : words(page)) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(w.text);
        }
        return sb.toString();
    }

    /**
     * the paragraphs of a page as word index ranges (first, last): lines are words on one
     * baseline; a gap of more than half a line height between lines starts a new paragraph
     */
    List<int[]> paragraphs(int page) {
        List<Word> list = words(page);
        List<int[]> paragraphs = new ArrayList<>();
        int first = 0;
        for (int w = 1; w <= list.size(); w++) {
            boolean end = w == list.size();
            if (!end) {
                float[] prev = list.get(w - 1).boxes.get(0), cur = list.get(w).boxes.get(0);
                float lineHeight = prev[3] - prev[1];
                boolean sameLine = Math.abs(prev[1] - cur[1]) < lineHeight / 2;
                end = !sameLine && prev[1] - cur[3] > lineHeight / 2;
            }
            if (end && list.size() > 0) {
                paragraphs.add(new int[] { first, w - 1 });
                first = w;
            }
        }
        return paragraphs;
    }

    int lineCount(int page) {
        List<Word> list = words(page);
        int lines = list.isEmpty() ? 0 : 1;
        for (int w = 1; w < list.size(); w++) {
            float[] prev = list.get(w - 1).boxes.get(0), cur = list.get(w).boxes.get(0);
            if (Math.abs(prev[1] - cur[1]) >= (prev[3] - prev[1]) / 2) {
                lines++;
            }
        }
        return lines;
    }

    /** quads (lt, rt, lb, rb) covering word wa char ca up to word wb char cb (both included) */
    double[] quads(int page, int wa, int ca, int wb, int cb) {
        List<Word> list = words(page);
        List<double[]> quads = new ArrayList<>();
        for (int w = Math.max(wa, 0); w <= wb && w < list.size(); w++) {
            Word word = list.get(w);
            int from = w == wa ? Math.max(ca, 0) : 0;
            int to = w == wb ? Math.min(cb + 1, word.boxes.size()) : word.boxes.size();
            if (from >= to) {
                continue;
            }
            float x1 = word.boxes.get(from)[0], x2 = word.boxes.get(to - 1)[2];
            float y1 = Float.MAX_VALUE, y2 = -Float.MAX_VALUE;
            for (int c = from; c < to; c++) {
                y1 = Math.min(y1, word.boxes.get(c)[1]);
                y2 = Math.max(y2, word.boxes.get(c)[3]);
            }
            quads.add(new double[] { x1, y2, x2, y2, x1, y1, x2, y1 });
        }
        double[] out = new double[quads.size() * 8];
        for (int i = 0; i < quads.size(); i++) {
            System.arraycopy(quads.get(i), 0, out, i * 8, 8);
        }
        return out;
    }

    String textInRange(int page, int wa, int ca, int wb, int cb) {
        List<Word> list = words(page);
        StringBuilder sb = new StringBuilder();
        for (int w = Math.max(wa, 0); w <= wb && w < list.size(); w++) {
            String t = list.get(w).text.toString();
            int from = w == wa ? Math.min(Math.max(ca, 0), t.length()) : 0;
            int to = w == wb ? Math.min(cb + 1, t.length()) : t.length();
            if (from < to) {
                if (sb.length() > 0) {
                    sb.append(' ');
                }
                sb.append(t, from, to);
            }
        }
        return sb.toString();
    }

    /** every match of the query as (word, char) of its first and last char */
    List<int[]> search(int page, String query, boolean matchCase, boolean wholeWord) {
        List<int[]> found = new ArrayList<>();
        if (query == null || query.isEmpty()) {
            return found;
        }
        List<Word> list = words(page);
        StringBuilder sb = new StringBuilder();
        List<int[]> at = new ArrayList<>();
        for (int w = 0; w < list.size(); w++) {
            if (w > 0) {
                sb.append(' ');
                at.add(new int[] { w, 0 });
            }
            String t = list.get(w).text.toString();
            for (int c = 0; c < t.length(); c++) {
                at.add(new int[] { w, c });
            }
            sb.append(t);
        }
        String text = matchCase ? sb.toString() : sb.toString().toLowerCase();
        String q = matchCase ? query : query.toLowerCase();
        for (int i = text.indexOf(q); i >= 0; i = text.indexOf(q, i + 1)) {
            int end = i + q.length();
            if (wholeWord && ((i > 0 && Character.isLetterOrDigit(text.charAt(i - 1)))
                    || (end < text.length() && Character.isLetterOrDigit(text.charAt(end))))) {
                continue;
            }
            int[] s = at.get(i);
            int[] e = at.get(end - 1);
            found.add(new int[] { s[0], s[1], e[0], e[1] });
        }
        return found;
    }

    /** the word and char under a page point, or null */
    int[] caretAt(int page, double x, double y) {
        List<Word> list = words(page);
        for (int w = 0; w < list.size(); w++) {
            List<float[]> boxes = list.get(w).boxes;
            for (int c = 0; c < boxes.size(); c++) {
                float[] bx = boxes.get(c);
                if (x >= bx[0] && x <= bx[2] && y >= bx[1] && y <= bx[3]) {
                    return new int[] { w, c };
                }
            }
        }
        return null;
    }

    // ---- embedded files, in name order

    Map<String, org.apache.pdfbox.pdmodel.common.filespecification.PDComplexFileSpecification> embeddedFiles() {
        Map<String, org.apache.pdfbox.pdmodel.common.filespecification.PDComplexFileSpecification> map = new LinkedHashMap<>();
        org.apache.pdfbox.pdmodel.PDDocumentNameDictionary names = pd.getDocumentCatalog().getNames();
        if (names != null && names.getEmbeddedFiles() != null) {
            try {
                Map<String, org.apache.pdfbox.pdmodel.common.filespecification.PDComplexFileSpecification> top = names.getEmbeddedFiles().getNames();
                if (top != null) {
                    map.putAll(top);
                }
                if (names.getEmbeddedFiles().getKids() != null) {
                    for (org.apache.pdfbox.pdmodel.common.PDNameTreeNode<org.apache.pdfbox.pdmodel.common.filespecification.PDComplexFileSpecification> kid : names.getEmbeddedFiles().getKids()) {
                        if (kid.getNames() != null) {
                            map.putAll(kid.getNames());
                        }
                    }
                }
            } catch (IOException e) {
                // none readable
            }
        }
        return map;
    }
}
