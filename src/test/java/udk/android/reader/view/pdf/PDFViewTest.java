/*
 * Runs PDFView the way the viewers do, inside a Robolectric test with native graphics, so the
 * bitmaps hold real pixels. Before each test the global fit mode is reset, a four-page A4 PDF is
 * written with PDFBox, and the view is measured and laid out at 600 × 800 before the document
 * opens. The helpers draw frames, wait for rendering and turn PDF points into view pixels. Tests
 * cover opening, paging, page curls, zooming, spreads, thumbnails, the outline, selection,
 * annotations, the memo screen, the note toolbar and the reading toolbar. The global configuration
 * is a singleton, so tests that change it set it back.
 */
package udk.android.reader.view.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.view.View;

import java.io.File;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageFitDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** PDFView as the viewers use it: opened in a laid-out view, on the engine's stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PDFViewTest {

    /**
     * These are the view's size and also the size of every bitmap drawn by frame(), so pixel
     * positions in both agree.
     */
    static final int W = 600, H = 800;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    PDFView view;
    File file;

    @Before
    public void openView() throws Exception {
        // app A's PDF viewer (CremaPDFMainFragment2) leaves the static fit mode at 3 (whole page); back to the default width fit
        GlobalConfigurationService.getInstance().setFittingMode(udk.android.reader.env.LibConfiguration.ZOOM_MIN_DEFAULT_METHOD_WIDTHFIT);
        // The view gets its 600 × 800 size before openPDF, and the tests expect page bounds
        // derived from it: at width fit, a page 600 wide with its top at 0.
        file = writePdf(tmp.newFile("book.pdf"), 4);
        view = new PDFView(RuntimeEnvironment.getApplication());
        view.measure(View.MeasureSpec.makeMeasureSpec(W, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(H, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, W, H);
        assertTrue(view.openPDF(file.getAbsolutePath(), 1));
    }

    @After
    public void close() {
        // Each test opened its own document, which is closed here; the ebook tests open a second
        // time on the same view.
        view.closePDF();
    }

    /** pages of A4 with "Page n" written, and a blue box on page 1; an outline of two chapters */
    static File writePdf(File file, int count) throws Exception {
        // A4 pages are 595 × 842 points. The text starts at (72, 700) in 24-point Helvetica, and
        // page 1's blue box spans x 100..300 and y 100..200. The later checks on pixels and words
        // depend on these numbers.
        try (PDDocument doc = new PDDocument()) {
            PDType1Font font = new PDType1Font(Standard14Fonts.FontName.HELVETICA);
            PDDocumentOutline outline = new PDDocumentOutline();
            for (int i = 1; i <= count; i++) {
                PDPage page = new PDPage(PDRectangle.A4);
                doc.addPage(page);
                try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
                    cs.beginText();
                    cs.setFont(font, 24);
                    cs.newLineAtOffset(72, 700);
                    cs.showText("Page " + i + " words here");
                    cs.endText();
                    if (i == 1) {
                        cs.setNonStrokingColor(0f, 0f, 1f);
                        cs.addRect(100, 100, 200, 100);
                        cs.fill();
                    }
                }
                // Only pages 1 and 3 get top-level outline entries, named "Chapter 1" and "Chapter
                // 2", each pointing to its whole page.
                if (i == 1 || i == 3) {
                    PDOutlineItem item = new PDOutlineItem();
                    item.setTitle("Chapter " + (i == 1 ? 1 : 2));
                    PDPageFitDestination dest = new PDPageFitDestination();
                    dest.setPage(page);
                    item.setDestination(dest);
                    outline.addLast(item);
                }
            }
            doc.getDocumentCatalog().setDocumentOutline(outline);
            doc.save(file);
        }
        return file;
    }

    /** draws the view's current frame into a bitmap of the view's size */
    Bitmap frame() {
        // Frames are drawn straight into the bitmap's canvas, so a test reads exactly what the
        // view would show at that moment.
        Bitmap bitmap = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
        view.renderFrame(new Canvas(bitmap));
        return bitmap;
    }

    /** frames drawn until the page's render data has arrived (the render thread works meanwhile) */
    Bitmap settledFrame() throws InterruptedException {
        // Polls every 100 ms for at most 10 seconds until the current page's render set has parts
        // and is either of type 1 or completed. After a timeout a frame is still returned, and the
        // pixel checks decide.
        for (int i = 0; i < 100; i++) {
            RenderDataSet set = view.getRenderedPDF().getRenderedBitmapForCurrentPage();
            if (set != null && set.getPartCount() > 0 && (set.type == 1 || set.completed)) {
                break;
            }
            Thread.sleep(100);
        }
        return frame();
    }

    /** the colour at a point of page 1 given in PDF points (origin bottom left) */
    int colorAtPagePoint(Bitmap bitmap, float px, float py) {
        // The scale is the rendered width over 595, and y is flipped because PDF points grow
        // upward. At width fit, scale = 600 / 595 ≈ 1.0084, so (200, 150) lands at about (201.7,
        // 697.8) when the page's left and top are 0.
        RectF b = view.getRenderedPDF().getBounds();
        float scale = b.width() / 595f;
        return bitmap.getPixel((int) (b.left + px * scale), (int) (b.top + (842 - py) * scale));
    }

    @Test
    public void opensAndShowsPageOne() throws Exception {
        assertEquals(1, view.getPage());
        assertEquals(4, view.getPageCount());
        // width fit (the default), the page's top at the view's top
        RectF b = view.getRenderedPDF().getBounds();
        // Width fit fills the 600-pixel width to within a pixel and puts the page's top at the
        // view's top.
        assertEquals(W, b.width(), 1f);
        assertEquals(0, b.top, 0f);

        Bitmap bitmap = settledFrame();
        // (200, 150) lies inside the blue box and (400, 400) outside it. OR-ing in 0xFF000000 sets
        // the alpha to opaque, so only the colour channels decide the comparison with white.
        int blue = colorAtPagePoint(bitmap, 200, 150);
        assertTrue(Integer.toHexString(blue), Color.blue(blue) > 200 && Color.red(blue) < 80);
        int white = colorAtPagePoint(bitmap, 400, 400);
        assertEquals(Color.WHITE, white | 0xFF000000);
    }

    @Test
    public void nextPreviousAndGoTo() {
        // A one-element array lets the anonymous listener write a value that the test reads.
        final int[] changed = new int[1];
        view.setPDFViewListener(new ListenerAdapter() {
            @Override
            public void onPageChanged(PDFViewEvent event) {
                changed[0] = event.page;
            }
        });
        // The page number is checked right after nextPage without idling the looper, so the
        // listener is expected to be told synchronously.
        view.nextPage();
        assertEquals(2, view.getPage());
        assertEquals(2, changed[0]);
        view.page(4);
        assertEquals(4, view.getPage());
        view.nextPage(); // past the last page: stays
        assertEquals(4, view.getPage());
        view.prevPage();
        assertEquals(3, view.getPage());
        view.page(0); // not a page
        assertEquals(3, view.getPage());
        view.firstPage();
        assertEquals(1, view.getPage());
        view.prevPage();
        assertEquals(1, view.getPage());
    }

    /**
     * frames drawn until the page curl has ended and the page change has reached the UI thread;
     * true when a frame showed the fold (grey shading) along the bottom of the page
     */
    boolean curlToTheEnd() throws InterruptedException {
        // Runs at most 500 rounds while a curl processor exists. During an active curl it samples
        // every 10th pixel of the row 10 pixels above the bottom and counts a fold when red equals
        // blue strictly between 0x60 and 0xF0, which is grey and neither white nor the blue box.
        // Each round idles the main looper so that the page change posted at the end is delivered.
        boolean fold = false;
        for (int i = 0; i < 500 && view.getPageCurlingProcessor() != null; i++) {
            if (view.getPageCurlingProcessor().isActivated()) {
                Bitmap f = frame();
                for (int x = 5; x < W; x += 10) {
                    int c = f.getPixel(x, H - 10);
                    fold |= Color.red(c) == Color.blue(c) && Color.red(c) > 0x60 && Color.red(c) < 0xF0;
                }
            } else {
                Thread.sleep(10); // the next page is being rendered before the curl starts
            }
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        return fold;
    }

    @Test
    public void ebookModeTurnsPagesWithACurl() throws Exception {
        // set before the document opens, as the viewers do
        udk.android.reader.view.pdf.GlobalConfigurationService.getInstance().setEbookMode(true);
        try {
            // The document is opened again so that the ebook mode set just before takes effect,
            // and the first page is settled so the turn starts from a rendered page.
            assertTrue(view.openPDF(file.getAbsolutePath(), 1));
            settledFrame();
            view.nextPage();
            // nextPage only starts the curl: the page stays 1, and a second nextPage during the
            // turn is ignored until curlToTheEnd lets it finish on page 2.
            assertTrue(view.getPageCurlingProcessor() instanceof udk.android.reader.view.pdf.pagecurl.SinglePageCurlingProcessor);
            view.nextPage(); // while the page turns: no second turn
            assertEquals(1, view.getPage());
            assertTrue(curlToTheEnd());
            assertEquals(2, view.getPage());
            // After the curl the interaction service is no longer prohibited, so touches work
            // again.
            assertTrue(!view.getInteractionService().isProhibited());
            view.prevPage();
            assertTrue(curlToTheEnd());
            assertEquals(1, view.getPage());
            view.prevPage(); // no page before the first: no curl
            // With no page before page 1, prevPage creates no curl processor at all.
            assertEquals(null, view.getPageCurlingProcessor());

            // Spreads switch to the double-page curl; from the cover, page 1, the next spread
            // starts at page 2.
            view.setDoublePageViewing(true);
            view.nextPage();
            assertTrue(view.getPageCurlingProcessor() instanceof udk.android.reader.view.pdf.pagecurl.DoublePageCurlingProcessor);
            curlToTheEnd();
            assertEquals(2, view.getPage());
        } finally {
            udk.android.reader.view.pdf.GlobalConfigurationService.getInstance().setEbookMode(false);
        }
    }

    @Test
    public void ebookModeDragFromThePageEdgeCurlsThePage() throws Exception {
        udk.android.reader.view.pdf.GlobalConfigurationService.getInstance().setEbookMode(true);
        try {
            assertTrue(view.openPDF(file.getAbsolutePath(), 1));
            settledFrame();
            // Touch coordinates are view pixels. The first drag runs vertically across the middle
            // and must start no curl; the second begins at (590, 780), near the bottom right
            // corner, and moves to (450, 760).
            long t = android.os.SystemClock.uptimeMillis();
            // a drag from the middle of the page curls nothing
            view.onTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 300, 700, 0));
            view.onTouchEvent(android.view.MotionEvent.obtain(t, t + 20, android.view.MotionEvent.ACTION_MOVE, 300, 600, 0));
            view.onTouchEvent(android.view.MotionEvent.obtain(t, t + 40, android.view.MotionEvent.ACTION_UP, 300, 600, 0));
            assertEquals(null, view.getPageCurlingProcessor());
            // from the right edge: the corner follows the finger, and the page turns on release
            view.onTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_DOWN, 590, 780, 0));
            view.onTouchEvent(android.view.MotionEvent.obtain(t, t + 120, android.view.MotionEvent.ACTION_MOVE, 450, 760, 0));
            assertTrue(view.getPageCurlingProcessor().isActivated());
            Bitmap dragging = frame();
            // Pixel (520, 780) lies between the finger and the page edge. It is expected to be
            // grey (red equal to blue) and darker than 0xF8, the shaded back of the lifted corner.
            int c = dragging.getPixel(520, 780); // under the lifted corner: the back of the page, shaded
            assertTrue(Integer.toHexString(c), Color.red(c) < 0xF8 && Color.red(c) == Color.blue(c));
            view.onTouchEvent(android.view.MotionEvent.obtain(t, t + 140, android.view.MotionEvent.ACTION_UP, 450, 760, 0));
            // Releasing completes the turn, and curlToTheEnd waits until page 2 has reached the UI
            // thread.
            curlToTheEnd();
            assertEquals(2, view.getPage());
        } finally {
            udk.android.reader.view.pdf.GlobalConfigurationService.getInstance().setEbookMode(false);
        }
    }

    @Test
    public void zoomAnimatesToTheTargetAndTellsTheListener() {
        final float[] zoomed = new float[1];
        view.setPDFViewListener(new ListenerAdapter() {
            @Override
            public void onZoomChanged(PDFViewEvent event) {
                zoomed[0] = event.zoom;
            }
        });
        // The start is the fit zoom, and the target is twice that. Each frame drawn advances the
        // zoom animation by one step, capped at 500 frames.
        float fit = view.getZooming();
        view.zoom(fit * 2);
        // the animation steps one frame at a time
        for (int i = 0; i < 500 && view.getZoomService().isActivated(); i++) {
            frame();
        }
        // Once the animation ends, the zoom is within 0.01 of the target, the listener got the
        // same value, and the page is 1200 wide within 2 pixels while still covering the whole
        // 600-pixel view.
        assertEquals(fit * 2, view.getZooming(), 0.01f);
        assertEquals(view.getZooming(), zoomed[0], 0f);
        RectF b = view.getRenderedPDF().getBounds();
        assertEquals(W * 2, b.width(), 2f);
        // zoomed around the centre and kept on the page: no gap at the left
        assertTrue(b.left <= 0 && b.right >= W);
        assertTrue(view.getZoomProgress(100) > 0);
    }

    @Test
    public void doublePageViewingShowsSpreads() {
        view.setDoublePageViewing(true);
        assertTrue(view.isDoublePageViewing());
        // Two A4 pages side by side give 1190 / 842 ≈ 1.413 as the width-to-height ratio, checked
        // within 0.02.
        RectF b = view.getRenderedPDF().getBounds();
        // a spread of two A4 pages fits the width: twice as wide as high, less 1 %
        assertEquals(1190f / 842f, b.width() / b.height(), 0.02f);
        // the cover (page 1) stands alone, then the spreads 2-3, 4
        view.nextPage();
        assertEquals(2, view.getPage());
        // From the spread 2-3, the next page is 4, the last page standing alone.
        view.nextPage();
        assertEquals(4, view.getPage());
        view.page(3); // the right page of a spread shows its spread
        assertEquals(2, view.getPage());
        view.setDoublePageViewing(false);
        // Back on single pages, the ratio returns to 595 / 842 ≈ 0.707.
        assertEquals(595f / 842f, view.getRenderedPDF().getBounds().width() / view.getRenderedPDF().getBounds().height(), 0.02f);
    }

    @Test
    public void thumbnailsAndOutline() {
        // 119 / 595 is exactly 0.2, so the height is 842 × 0.2 ≈ 168. The box point (200, 150)
        // maps to x = 40 and to y = 168 − 30 counted from the bottom.
        Bitmap thumb = view.thumbnail(1, 119);
        assertEquals(119, thumb.getWidth());
        assertEquals(168, thumb.getHeight(), 1);
        // the blue box (100..300, 100..200 of 595 x 842) at a fifth of the size
        int blue = thumb.getPixel(40, 168 - 30);
        assertTrue(Integer.toHexString(blue), Color.blue(blue) > 180 && Color.red(blue) < 100);
        // Page 9 does not exist in the four-page document, so no thumbnail is made.
        assertEquals(null, view.thumbnail(9, 119));

        // A null parent asks for the top-level entries. The second entry's destination is page 3,
        // and an unknown id yields page 0.
        List<PDFView.Outline> chapters = view.outlineGetKidObjects(null);
        assertEquals(2, chapters.size());
        assertEquals("Chapter 2", chapters.get(1).getTitle());
        assertEquals(3, view.outlineGetDestPage(chapters.get(1).getId()));
        assertEquals(0, view.outlineGetDestPage("7"));
    }

    /** the view position of a point of the current page given in PDF points (origin bottom left) */
    float[] viewPoint(float px, float py) {
        // Same mapping as colorAtPagePoint, but as floats, used to aim touches and selections at
        // PDF positions on the current page.
        RectF b = view.getRenderedPDF().getBounds();
        float scale = b.width() / 595f;
        return new float[] { b.left + px * scale, b.top + (842 - py) * scale };
    }

    @Test
    public void selectsAWordAndHighlightsIt() throws Exception {
        // The text menu callback keeps the bounds it was given, and deactivation clears them, so
        // menuAt shows whether the menu is open.
        final RectF[] menuAt = new RectF[1];
        view.setPDFViewContextMenuListener(new PDFViewContextMenuListener() {
            public boolean onActivateContextMenuForSelectedText(RectF textBounds) {
                menuAt[0] = textBounds;
                return true;
            }
            public boolean onActivateContextMenuForSelectedAnnotation(RectF annotationRect) {
                return true;
            }
            public void onDeactivateContextMenu() {
                menuAt[0] = null;
            }
        });
        // "Page 1 words here" at (72, 700), 24 pt: the second word
        float[] at = viewPoint(100, 708);
        // The tap selects one word, "Page", and the menu is opened over bounds that contain the
        // tapped point.
        assertTrue(view.selectWordAt(at[0], at[1]));
        assertEquals("Page", view.getSelectedText());
        assertTrue(menuAt[0] != null && menuAt[0].contains(at[0], at[1]));

        float[] from = viewPoint(80, 708), to = viewPoint(214, 708); // "P" to the last letter of "words"
        // The range from (80, 708) to (214, 708) selects "Page 1 words".
        assertTrue(view.selectRange(from[0], from[1], to[0], to[1]));
        assertEquals("Page 1 words", view.getSelectedText());

        // Highlighting clears the selection and closes the menu. The annotation is listed on page
        // 1 as "Highlight" with one quad per selected word, three in all.
        assertNotNull(view.addAnnotationHighlightForSelectedText());
        assertEquals(null, view.getSelectedText());
        assertEquals(null, menuAt[0]);
        List<String> ids = view.getAnnotationIds(1);
        assertEquals(1, ids.size());
        assertEquals("Highlight", view.getAnnotationType(1, ids.get(0)));
        // one highlighted area per word, over the words selected
        udk.android.reader.pdf.annotation.TextMarkupAnnotation highlight = (udk.android.reader.pdf.annotation.TextMarkupAnnotation) view.getPDF().getAnnotation(1, ids.get(0));
        assertEquals(3, highlight.getQuads().size());
        RectF first = highlight.getQuads().get(0).area(view.getZooming());
        // The first quad is taken at the current zoom and turned into view pixels with pdf2rs; it
        // must cover the point first tapped on "Page".
        assertTrue(view.getRenderedPDF().pdf2rs(first).contains(at[0], at[1]));
    }

    @Test
    public void addsAMemoAndListsAnnotations() {
        float[] at = viewPoint(400, 400);
        // The page point (400, 400) is turned into view pixels and back with
        // convertViewPositionToPagePosition, so the note is placed in the coordinates
        // addAnnotationNote expects.
        android.graphics.PointF onPage = view.convertViewPositionToPagePosition(new android.graphics.PointF(at[0], at[1]));
        udk.android.reader.pdf.annotation.TextAnnotation note = view.addAnnotationNote("Memo", "remember this", onPage.x, onPage.y);
        assertNotNull(note);
        List<String> ids = view.getAnnotationIds(1);
        assertEquals(1, ids.size());
        assertEquals("remember this", view.getAnnotationContents(1, ids.get(0)));
        view.updateAnnotationContents(1, ids.get(0), "changed");
        assertEquals("changed", view.getAnnotationContents(1, ids.get(0)));

        // tapping the memo selects it; the memo screen shows its contents
        assertTrue(view.selectAnnotationAt(at[0] + 2, at[1] + 2));
        assertEquals(ids.get(0), view.getSelectedAnnotationId());
        view.showAnnotationMemo(note);
        // The memo screen is reached through the intent the view started; the activity built from
        // that intent stays open.
        android.content.Intent intent = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        AnnotationMemoActivity memo = org.robolectric.Robolectric.buildActivity(AnnotationMemoActivity.class, intent).setup().get();
        assertTrue(!memo.isFinishing());
        assertTrue(memo.findViewById(android.R.id.content) != null);

        // the annotation list of the document has the memo under page 1
        AnnotationListAdapter list = new AnnotationListAdapter(view.getPDF(), null);
        assertEquals(1, list.getGroupCount());
        assertEquals(1, list.getChildrenCount(0));

        // Deleting the selected note empties page 1 and also drops the selection.
        view.deleteAnnotation(1, ids.get(0));
        assertEquals(0, view.getAnnotationIds(1).size());
        assertEquals(false, view.isAnnotationSelected());
    }

    @Test
    public void memoScreenOfADocumentNoLongerOpenClosesItself() {
        // The uid "closed" matches no open document, so the memo screen finishes itself during
        // setup.
        android.content.Intent intent = new android.content.Intent(RuntimeEnvironment.getApplication(), AnnotationMemoActivity.class)
                .putExtra(AnnotationMemoActivity.KEY_PDF_UID, "closed").putExtra(AnnotationMemoActivity.KEY_PAGE, 1);
        assertTrue(org.robolectric.Robolectric.buildActivity(AnnotationMemoActivity.class, intent).setup().get().isFinishing());
    }

    @Test
    public void freehandInkLandsUnderTheFingerOnAZoomedPage() {
        // After zooming to twice the fit, the page is 1200 wide around the centre, which puts its
        // left edge at about −300, past the −100 that is checked.
        view.zoom(view.getZooming() * 2);
        for (int i = 0; i < 500 && view.getZoomService().isActivated(); i++) {
            frame();
        }
        assertTrue(view.getRenderedPDF().getBounds().left < -100); // zoomed around the centre
        view.addAnnotationFreehandStart(false);
        long t = android.os.SystemClock.uptimeMillis();
        // The stroke runs from (300, 400) to (350, 450) in view pixels. The ink's area, mapped
        // back to view pixels, must contain points 10 pixels inside both ends, so the zoom and the
        // scroll offset were taken into account.
        view.onTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 300, 400, 0));
        view.onTouchEvent(android.view.MotionEvent.obtain(t, t + 20, android.view.MotionEvent.ACTION_MOVE, 350, 450, 0));
        view.onTouchEvent(android.view.MotionEvent.obtain(t, t + 40, android.view.MotionEvent.ACTION_UP, 350, 450, 0));
        view.addAnnotationFreehandEndConfirm();
        List<String> ids = view.getAnnotationIds(1);
        assertEquals("Ink", view.getAnnotationType(1, ids.get(0)));
        RectF ink = view.getRenderedPDF().pdf2rs(view.getPDF().getAnnotation(1, ids.get(0)).area(view.getZooming()));
        assertTrue(ink.toString(), ink.contains(310, 410) && ink.contains(340, 440));
    }

    /** a touch event of one or two fingers (ids 0, 1), each given as x, y */
    static android.view.MotionEvent touch(long t, int action, float... xy) {
        // The pointer count is half the number of values, and pointer ids are 0 and 1 in order.
        // Both times are t, and meta state, buttons, device, edge flags, source and flags are all
        // 0, with precision 1.
        int n = xy.length / 2;
        android.view.MotionEvent.PointerProperties[] ids = new android.view.MotionEvent.PointerProperties[n];
        android.view.MotionEvent.PointerCoords[] at = new android.view.MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            ids[i] = new android.view.MotionEvent.PointerProperties();
            ids[i].id = i;
            at[i] = new android.view.MotionEvent.PointerCoords();
            at[i].x = xy[2 * i];
            at[i].y = xy[2 * i + 1];
        }
        return android.view.MotionEvent.obtain(t, t, action, n, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void pinchHeldOnAWordSelectsNothingAndTheFingerLeftScrollsOn() {
        // Counts long presses, so the test can check that the finger held on the word gave none.
        final int[] longPresses = new int[1];
        view.setPDFViewListener(new ListenerAdapter() {
            @Override
            public void onLongPress(PDFViewEvent event) {
                longPresses[0]++;
            }
        });
        float[] word = viewPoint(100, 708);
        float x = word[0], y = word[1];
        long t = android.os.SystemClock.uptimeMillis();
        view.onTouchEvent(touch(t, android.view.MotionEvent.ACTION_DOWN, x, y));
        // (1 << 8) puts pointer index 1 into the action, so this is the second finger going down
        // 200 pixels to the right of the first.
        view.onTouchEvent(touch(t, android.view.MotionEvent.ACTION_POINTER_DOWN | (1 << 8), x, y, x + 200, y));
        view.onTouchEvent(touch(t, android.view.MotionEvent.ACTION_MOVE, x, y - 50, x + 200, y));
        // Idling for a second gives a pending long press time to fire while the first finger is
        // still down; none is expected during the pinch.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        view.onTouchEvent(touch(t, android.view.MotionEvent.ACTION_POINTER_UP | (1 << 8), x, y - 50, x + 200, y));
        for (int i = 0; i < 500 && view.getZoomService().isActivated(); i++) {
            frame();
        }
        // After the second finger lifts and the zoom settles, the remaining finger moves 20 pixels
        // up, from y − 50 to y − 70, and the page top must follow by 20 within a pixel.
        float top = view.getRenderedPDF().getBounds().top;
        view.onTouchEvent(touch(t, android.view.MotionEvent.ACTION_MOVE, x, y - 70));
        assertEquals(top - 20, view.getRenderedPDF().getBounds().top, 1f);
        view.onTouchEvent(touch(t, android.view.MotionEvent.ACTION_UP, x, y - 70));
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(null, view.getSelectedText());
        assertEquals(0, longPresses[0]);
    }

    @Test
    public void noteToolbarPlacesAMemoWhereThePageIsTapped() {
        // The toolbar is enabled with just the note command and is attached to the view itself.
        udk.android.util.vo.menu.ToolMenuCommand note = udk.android.reader.view.pdf.menu.TMCFAnnotationCreateNote.create(view, true);
        udk.android.reader.view.pdf.menu.AdvancedToolbar bar = view.getToolbarService().uiEnable(java.util.Collections.singletonList(note));
        assertTrue(bar.getParent() == view);
        // the note command opens its submenu, which waits for a tap on the page
        note.getIcon().performClick();
        assertEquals("TOOLBAR_SUBMENU_NOTE", bar.getCurrentSubMenuTag());
        float[] at = viewPoint(400, 400);
        // A short tap at the page point (400, 400), followed by a second of looper time so the tap
        // is handled.
        long t = android.os.SystemClock.uptimeMillis();
        view.onTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, at[0], at[1], 0));
        view.onTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, at[0], at[1], 0));
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // a note there, its memo screen, and the toolbar gone (autoDisableUI)
        assertEquals(1, view.getAnnotationIds(1).size());
        // The tap added a "Text" annotation, opened the memo screen, left the submenu, disabled
        // the toolbar and detached it from the view.
        assertEquals("Text", view.getAnnotationType(1, view.getAnnotationIds(1).get(0)));
        assertEquals(AnnotationMemoActivity.class.getName(), org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(!bar.isSubMenuActivated());
        assertTrue(!view.getToolbarService().isEnabled());
        assertTrue(bar.getParent() == null);
    }

    @Test
    public void readingToolbarCommandsDriveTheReading() {
        udk.android.reader.view.pdf.menu.bottomtoolbar.PDFReadingToolbar toolbar = new udk.android.reader.view.pdf.menu.bottomtoolbar.PDFReadingToolbar(view.getContext());
        // initFor binds the toolbar's buttons to this view, so its reading service is the one
        // checked below.
        toolbar.initFor(view);
        // stop, pause, play, previous, next, setting, skip (with gaps between)
        View next = toolbar.getChildAt(8), stop = toolbar.getChildAt(0);
        // Next starts reading at paragraph 0, and stop ends it and sets the index back to −1.
        next.performClick();
        assertTrue(view.getReadingService().isReading());
        assertEquals(0, view.getReadingService().getParagraphIndex());
        stop.performClick();
        assertTrue(!view.getReadingService().isReading());
        assertEquals(-1, view.getReadingService().getParagraphIndex());
    }

    /**
     * Empty implementations of every callback, so each test overrides only the one it records.
     */
    static class ListenerAdapter implements PDFViewListener {
        public void onOpenCompleted(PDFViewEvent event) {}
        public void onPageChanged(PDFViewEvent event) {}
        public void onZoomChanged(PDFViewEvent event) {}
        public void onViewUpdated(PDFViewEvent event) {}
        public void onSavedAs(PDFViewEvent event) {}
        public void onSingleTapUp(PDFViewEvent event) {}
        public void onDoubleTapUp(PDFViewEvent event) {}
        public void onLongPress(PDFViewEvent event) {}
        public void onLinkTapped(PDFViewEvent event) {}
        public void onColumnFitActivated(PDFViewEvent event) {}
        public void onColumnFitDeactivated(PDFViewEvent event) {}
    }
}
