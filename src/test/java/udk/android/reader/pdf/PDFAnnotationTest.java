/*
 * Drives the annotation service of a document opened by the base class. Markups are added,
 * changed, saved and reopened, then read back through markups so that only what was written to the
 * file is checked. Further cases cover application data that a note keeps through a save and an
 * XFDF export, a document that refuses annotations, a markup over empty text, an XFDF export and
 * re-import into a freshly opened document, and ink strokes drawn at two zoom levels. Each save is
 * followed by reopen so that the assertions see the stored state and not objects held in memory.
 */
package udk.android.reader.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.RectF;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import udk.android.reader.env.LibConfiguration;
import udk.android.reader.pdf.annotation.Annotation;
import udk.android.reader.pdf.annotation.AnnotationService;
import udk.android.reader.pdf.annotation.HighlightAnnotation;
import udk.android.reader.pdf.annotation.SquareAnnotation;
import udk.android.reader.pdf.annotation.TextAnnotation;
import udk.android.reader.pdf.annotation.TextMarkupAnnotation;
import udk.android.reader.pdf.form.FormFieldWidget;

/** Annotations added, listed, changed, removed and saved through the annotation service. */
public class PDFAnnotationTest extends PDFTestBase {

    /**
     * The lookup must run before reading the cache, because getAnnotationsFromCached only returns
     * what a lookup stored. Form widgets on the same page are skipped, so the counts cover markups
     * alone.
     */
    private List<Annotation> markups(int page) {
        AnnotationService service = pdf.getAnnotationService();
        service.lookupAnnotations(page, false);
        List<Annotation> list = new ArrayList<Annotation>();
        for (Annotation a : service.getAnnotationsFromCached(page)) {
            if (!(a instanceof FormFieldWidget)) {
                list.add(a);
            }
        }
        return list;
    }

    @Test
    public void addListChangeDeleteAndSave() throws Exception {
        File file = openFixture();
        AnnotationService service = pdf.getAnnotationService();

        // The caret positions run from 0 to 4 with the same first argument, 1, and the marked text
        // is expected to be the single word "world".
        TextMarkupAnnotation highlight = service.addHihglight(1, new CaretPosition(1, 0), new CaretPosition(1, 4));
        // The rectangle is built in stages: start on page 1, a draw start at (50, 50) and an
        // update to (150, 100), both at zoom 1, then a confirm that adds it to the page.
        SquareAnnotation square = service.addRectangleStart(1);
        square.newDrawStart(50, 50, 1);
        square.newDrawUpdate(150, 100, 1);
        service.addClosedFigureEndConfirm(square, false);

        assertEquals(Arrays.asList("world"), pdf.getMarkedText(highlight));
        assertEquals(2, markups(1).size());

        service.updateAnnotationContents(highlight, "memo", false, false);
        assertTrue(pdf.save());
        reopen(file);

        List<Annotation> saved = markups(1);
        assertEquals(2, saved.size());
        // The order of the reopened list is not relied on; the highlight is picked out by type and
        // the square is whichever entry is left.
        Annotation savedHighlight = saved.get(0) instanceof HighlightAnnotation ? saved.get(0) : saved.get(1);
        Annotation savedSquare = saved.get(0) == savedHighlight ? saved.get(1) : saved.get(0);
        // The detail lookup is called before the contents and author are read, so those values
        // come from the saved file.
        pdf.getAnnotationService().lookupAnnotationDetail(savedHighlight);
        assertEquals("memo", savedHighlight.getContents());
        assertEquals(LibConfiguration.ANNOTATION_AUTHOR, savedHighlight.getAuthor());
        // The Nm identifier given at creation is expected to survive the save and reopen
        // unchanged.
        assertEquals(highlight.getNm(), savedHighlight.getNm());
        // At zoom 1 the area's left is the drawn x of 50 and its bottom is the drawn y of 100,
        // each within one point.
        RectF area = savedSquare.area(1f);
        assertEquals(50, area.left, 1);
        assertEquals(100, area.bottom, 1);

        // Removal only reaches the file through the following save; after reopening, just the
        // highlight is left.
        pdf.getAnnotationService().removeAnnotation(savedSquare);
        assertTrue(pdf.save());
        reopen(file);
        assertEquals(1, markups(1).size());
        assertTrue(markups(1).get(0) instanceof HighlightAnnotation);
    }

    @Test
    public void noteKeepsTheApplicationsDataThroughXfdf() throws Exception {
        File file = openFixture();
        // Typed values are set on the user data; after reopening they read back by key, and 24
        // compares equal to a boxed Integer. The XFDF export writes them as elements carrying
        // their type.
        TextAnnotationUserData data = new TextAnnotationUserData();
        data.exIcon = "star";
        data.exIconWidth = 24;
        data.exIconHeight = 16;
        data.exURL = "http://example.invalid/a";

        // The note is placed on page 1 at (300, 300) at zoom 1 with the user data attached; the
        // final false is passed as it stands.
        TextAnnotation note = pdf.getAnnotationService().addNote("subject", "note text", 1, 1f, 300, 300, data, false);
        assertNotNull(note);
        pdf.save();
        reopen(file);

        TextAnnotation saved = (TextAnnotation) markups(1).get(0);
        assertEquals("star", saved.getUserData("EX_ICON"));
        assertEquals(24, saved.getUserData("EX_ICON_WIDTH"));
        String xfdf = pdf.getAnnotationService().exportToXFDF(markups(1));
        assertTrue(xfdf.contains("<EX_ICON_HEIGHT type=\"int\">16</EX_ICON_HEIGHT>"));
        assertTrue(xfdf.contains("<EX_URL type=\"string\">http://example.invalid/a</EX_URL>"));
    }

    @Test
    public void aDocumentThatMayNotBeAnnotatedTakesNoAnnotation() throws Exception {
        // The fixture is written with the password "pw" and a false flag, and opened with that
        // password; the test treats it as a document that may not be annotated.
        File file = PdfFixtures.write(tmp.newFile(), "pw", false);
        assertTrue(open(file, "pw"));

        // Adding a highlight returns null, the save reports false, and the page holds no markups
        // afterwards.
        assertNull(pdf.getAnnotationService().addHihglight(1, new CaretPosition(1, 0), new CaretPosition(1, 4)));
        assertFalse(pdf.save());
        assertTrue(markups(1).isEmpty());
    }

    @Test
    public void markupOverNoTextIsNotAdded() throws Exception {
        openFixture();
        // The caret range 40..41 is expected to cover no text, so no highlight is created and null
        // is returned.
        assertNull(pdf.getAnnotationService().addHihglight(1, new CaretPosition(40, 0), new CaretPosition(41, 2)));
    }

    @Test
    public void exportsAndImportsXfdf() throws Exception {
        openFixture();
        AnnotationService service = pdf.getAnnotationService();
        // This range, with first argument 0 and positions 0 to 4, marks "Hello", as the check
        // after import shows.
        TextMarkupAnnotation highlight = service.addHihglight(1, new CaretPosition(0, 0), new CaretPosition(0, 4));
        service.updateAnnotationContents(highlight, "hello note", false, false);

        String xfdf = service.exportToXFDF(markups(1));
        assertNotNull(xfdf);
        assertTrue(xfdf.contains("<highlight") && xfdf.contains(highlight.getNm()) && xfdf.contains("hello note"));

        // Closing and opening the fixture again without saving drops the in-memory highlight, so
        // the page starts empty and any markup found afterwards can only come from the import.
        pdf.close();
        pdf = new PDF(null);
        openFixture();
        assertTrue(markups(1).isEmpty());
        pdf.getAnnotationService().importFromXFDF(new udk.android.util.xml.XMLManager(xfdf, "UTF-8"));

        List<Annotation> imported = markups(1);
        assertEquals(1, imported.size());
        assertEquals(highlight.getNm(), imported.get(0).getNm());
        // The marked text after import is "Hello" again, so the imported markup covers the same
        // text as the original, not just the same Nm.
        assertEquals(Arrays.asList("Hello"), pdf.getMarkedText((TextMarkupAnnotation) imported.get(0)));
    }

    @Test
    public void freehandStrokesDrawnAtTwoZoomsKeepTheirPlaces() throws Exception {
        openFixture();
        udk.android.reader.pdf.annotation.InkAnnotation ink = pdf.getAnnotationService().addFreehandStart(1);
        ink.newLineStart(10, 10, 1);
        ink.newLineEnd();
        ink.newLineStart(40, 40, 2); // zoomed in to 2: (20, 20) at zoom 1
        ink.newLineEnd();
        // Each point is scaled back to zoom 1 before the area is taken, so the strokes at (10, 10)
        // and (20, 20) give a box from left 10 to right 20.
        RectF area = ink.area(1);
        assertEquals(10, area.left, 0.5);
        assertEquals(20, area.right, 0.5);
    }
}
