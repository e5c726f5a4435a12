/*
 * Exercises PDF from opening to rendering: password checks and error strings, page count and
 * sizes, a rendered page and a thumbnail checked by pixel, an empty document, and mapping between
 * page and screen points. Every test except the thumbnail one uses the PDF built by the base
 * class. The thumbnail test replaces it with a PDF whose Viewer reports open completion from a
 * flag.
 */
package udk.android.reader.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.File;

import org.junit.Test;

import udk.android.reader.res.Message;

/** Opening, pages and rendering through PDF as the viewer uses it. */
public class PDFTest extends PDFTestBase {

    @Test
    public void opensWithItsPasswordAndRefusesAWrongOne() throws Exception {
        // The fixture is written with the password secret. A wrong guess leaves the document
        // closed with the encrypted-file error, and the right one opens it at page 1.
        File file = PdfFixtures.write(tmp.newFile("locked.pdf"), "secret", true);

        assertFalse(open(file, "guess"));
        assertFalse(pdf.isOpened());
        assertEquals(Message.ERROR_OPEN_ENCRYPTED_FILE, pdf.getErrorString());

        assertTrue(open(file, "secret"));
        assertTrue(pdf.isOpened());
        assertEquals(1, pdf.getPage());
    }

    @Test
    public void missingFileIsReportedAsWrongPath() throws Exception {
        // A path that does not exist gives the wrong-path error, not the encrypted one.
        assertFalse(open(new File(tmp.getRoot(), "none.pdf"), ""));
        assertEquals(Message.ERROR_OPEN_WRONG_PATH, pdf.getErrorString());
    }

    @Test
    public void pageCountAndSize() throws Exception {
        openFixture();

        assertEquals(2, pdf.getPageCount());
        // Page 1 is 595 by 842 points; at zoom 0.5 the width of 297.5 is reported as 298.
        assertEquals(595, pdf.getPageWidth100(1));
        assertEquals(842, pdf.getPageHeight100(1));
        assertEquals(298, pdf.getPageWidth(1, 0.5f));
        // Pages count from 1, so with two pages, page 3 is out of range.
        assertTrue(pdf.isValidPage(2));
        assertFalse(pdf.isValidPage(3));
    }

    @Test
    public void rendersAPage() throws Exception {
        openFixture();

        // At zoom 1 the bitmap has one pixel per page point, 595 by 842.
        Bitmap bitmap = pdf.getRenderedBitmap(1, 1f, PDF.RenderPurpose.BASIC);

        assertNotNull(bitmap);
        assertEquals(595, bitmap.getWidth());
        assertEquals(842, bitmap.getHeight());
        // the blue box is at x 100..300, y 100..200 in page points (y upwards)
        int inBox = bitmap.getPixel(200, 842 - 150);
        // Page y 150 becomes bitmap row 842 - 150 = 692, because bitmap rows grow downwards; that
        // pixel must be mostly blue.
        assertTrue(Color.blue(inBox) > 200 && Color.red(inBox) < 60);
        // OR-ing in full alpha compares only the colour, so a white pixel outside the box passes
        // whatever its alpha is.
        assertEquals(Color.WHITE, bitmap.getPixel(500, 400) | 0xFF000000);
    }

    @Test
    public void thumbnailOfAPageOnceTheViewerIsDone() throws Exception {
        // A one-element array lets the anonymous Viewer read a flag that the test changes later.
        final boolean[] done = { false };
        pdf = new PDF(new PDF.Viewer() {
            public void page(int offset, Runnable callback) {
            }

            public void pagePrev(Runnable callback) {
            }

            public void pageNext(Runnable callback) {
            }

            public void directFocusRectInPage(android.graphics.RectF focusRect) {
            }

            public boolean isOpenCompleteDone() {
                return done[0];
            }

            public void jsMessageCallbackExternal(String jsonString) {
            }

            public void jsMessageCallbackInternal(String jsonString) {
            }

            public void requestRenderingInner() {
            }

            public long getAvailMemory() {
                return Runtime.getRuntime().maxMemory();
            }
        });
        openFixture();
        // While isOpenCompleteDone returns false, no thumbnail is made and null comes back.
        assertNull(pdf.getSubThreadThumbnailedBitmap(1, 0.1f, false, true, false));
        done[0] = true;

        Bitmap thumbnail = pdf.getSubThreadThumbnailedBitmap(1, 0.1f, false, true, false);

        assertNotNull(thumbnail);
        // At zoom 0.1 the 595-point width becomes 60 pixels, 59.5 rounded up.
        assertEquals(60, thumbnail.getWidth());
        // Page y 150 at zoom 0.1 is 15, and a page about 84 pixels high turns that into row 69.
        // Scaling blurs the colours, so the blue and red bounds are looser than in the full
        // render.
        int inBox = thumbnail.getPixel(20, 84 - 15);
        assertTrue(Color.blue(inBox) > 150 && Color.red(inBox) < 100);
    }

    @Test
    public void emptyDocumentTemplateOpens() throws Exception {
        File empty = new File(tmp.getRoot(), "empty.pdf");
        // createWriteEmptyPDF writes a one-page document that opens with an empty password.
        PDF.createWriteEmptyPDF(empty.getPath());

        assertTrue(open(empty, ""));
        assertEquals(1, pdf.getPageCount());
    }

    @Test
    public void pagePointsAndScreenPointsMapBothWays() throws Exception {
        openFixture();

        // At zoom 2, x 100 doubles to 200, and y 200 is flipped from the page bottom: (842 - 200)
        // × 2 = 1284.
        int[] dev = pdf.devPts(1, 2f, new double[] { 100, 200 });
        assertEquals(200, dev[0]);
        assertEquals((842 - 200) * 2, dev[1]);

        // Mapping the screen point back recovers the page point within half a unit.
        double[] pg = pdf.pgPts(1, 2f, dev);
        assertEquals(100, pg[0], 0.5);
        assertEquals(200, pg[1], 0.5);
    }
}
