/*
 * Tests text on the fixture's pages: whole-page text, word search with case and whole-word
 * options, carets found from a point, text and highlights between carets, prohibited pages, and
 * the background search over the whole document. Found areas are page positions turned into screen
 * rectangles at a given zoom, with y measured down from the top of an 842-point page.
 */
package udk.android.reader.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import udk.android.reader.pdf.selection.QuadrangleSelection;

/** Page text, carets and search. */
public class PDFTextTest extends PDFTestBase {

    @Test
    public void pageTextAndFoundWords() throws Exception {
        openFixture();

        // Page 1's text matches the fixture's PAGE1 constant exactly.
        assertEquals(PdfFixtures.PAGE1, pdf.getPageTextSL(1));

        // With the first flag false, case is ignored, so WORLD finds world once.
        List<QuadrangleSelection> found = pdf.findTextInPageSL(1, "WORLD", false, false, 0);
        assertEquals(1, found.size());
        // The area is taken at zoom 1, so it is in points with y flipped.
        RectF area = found.get(0).area(1f);
        // "world" stands on the line at y 700 (page points), right of "Hello "
        assertTrue(area.left > 72 && area.top < 842 - 700 && area.bottom > 842 - 705);
        // none found gives null, for a case that differs or a part of a word
        assertNull(pdf.findTextInPageSL(1, "WORLD", true, false, 0));
        assertNull(pdf.findTextInPageSL(1, "wor", false, true, 0));
    }

    @Test
    public void caretUnderAPointAndTextBetweenCarets() throws Exception {
        openFixture();
        QuadrangleSelection world = pdf.findTextInPageSL(1, "world", false, false, 0).get(0);
        // One point right of the word's left middle lands inside its first character.
        PointF left = world.leftMiddle(1f);

        CaretPosition caret = pdf.findCaretPos(1, 1f, left.x + 1, left.y);

        // world is word 1, char 0, with Hello as word 0; an end at word 2, char 4 takes in all of
        // from.
        assertEquals(new CaretPosition(1, 0), caret);
        assertEquals("world from", pdf.getTextInRange(1, caret, new CaretPosition(2, 4)));
        // startInWord and endInWord widen the carets to word bounds, so char 2 of world still ends
        // the range at its last letter.
        assertEquals("world", pdf.getTextInRange(1, caret.startInWord(), new CaretPosition(1, 2).endInWord()));
        // A point near the top-left corner, away from any text, gives no caret.
        assertNull(pdf.findCaretPos(1, 1f, 10, 10));
    }

    @Test
    public void wordsParagraphsAndHighlightOfARange() throws Exception {
        openFixture();

        // Page 1 has five words, all in one paragraph whose text is the whole page.
        assertEquals(5, pdf.getWordCount(1));
        List<TextParagraph> paragraphs = pdf.getTextParagraphList(1);
        assertEquals(1, paragraphs.size());
        assertEquals(PdfFixtures.PAGE1, paragraphs.get(0).getText());
        // the end caret's char is taken in: char 1000000 reaches the end of its word
        List<QuadrangleSelection> quads = pdf.getHighlightInRange(1, new CaretPosition(1, 0), new CaretPosition(2, 1000000));
        // Highlighting from word 1 to word 2 gives one quad per word, and the second matches the
        // search area of from.
        assertEquals(2, quads.size());
        assertEquals(pdf.findTextInPageSL(1, "from", false, false, 0).get(0).area(1f), quads.get(1).area(1f));
    }

    @Test
    public void prohibitedPagesGiveNoText() throws Exception {
        openFixture();
        // Marking page 2 prohibited hides its text from range, search and caret queries, while
        // page 1 stays readable.
        pdf.setProhibitedPages(new ProhibitedPages(new int[] { 2 }, "Preview only", 24f));

        assertNull(pdf.getTextInRange(2, new CaretPosition(0, 0), new CaretPosition(1, 3)));
        assertNull(pdf.findTextInPageSL(2, "page", false, false, 0));
        assertNull(pdf.findCaretPos(2, 1f, 80, 842 - 703));
        // From word 0, char 0 through the end of word 1 gives Hello world.
        assertEquals("Hello world", pdf.getTextInRange(1, new CaretPosition(0, 0), new CaretPosition(1, 1000000)));
    }

    @Test
    public void searchesTheDocument() throws Exception {
        openFixture();
        final CountDownLatch finished = new CountDownLatch(1);
        // Pages are added from the listener, so the list is read only after the finished latch
        // opens.
        final List<Integer> pagesHeard = new ArrayList<Integer>();
        TextSearchService search = pdf.getTextSearchService();
        search.addListener(new TextSearchListener() {
            public void onTextSearchStarted(TextSearchEvent event) {
            }

            public void onTextSearchedInPage(TextSearchEvent event) {
                pagesHeard.add(event.page);
            }

            public void onTextSearchFinished(TextSearchEvent event) {
                finished.countDown();
            }

            public void onTextSearchDisposed(TextSearchEvent event) {
            }
        });

        // The search runs in the background and reports each page where world occurs, here pages 1
        // and 2.
        search.startSearch("world", false, false, 0);

        assertTrue(finished.await(30, TimeUnit.SECONDS));
        // Two pages hold matches, and position 1 in the found list is page 2, so positions count
        // from 0.
        assertEquals(2, search.getSearchedPageCount());
        assertEquals(2, search.getSearchedPageForPosition(1));
        assertEquals("[1, 2]", pagesHeard.toString());
        // Disposing the search clears the found pages, bringing the count back to 0.
        search.disposeSearch();
        assertEquals(0, search.getSearchedPageCount());
    }

    @Test
    public void searchOfNothingStartsNothing() throws Exception {
        openFixture();
        TextSearchService search = pdf.getTextSearchService();
        // An empty search text starts no search and processes no pages.
        search.startSearch("", false, false, 0);
        assertEquals(false, search.isSearchingNow());
        assertEquals(0, search.getNowProcessingTotal());
    }
}
