/*
 * Tests the outline and bookmarks on the fixture document: reading the outline tree, bookmarks
 * written into the document surviving a reopen, and reader bookmarks kept in page order with one
 * per page. reopen replaces pdf with a new instance, so services are fetched again from it
 * afterwards.
 */
package udk.android.reader.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.List;

import org.junit.Test;

/** The outline, and bookmarks kept in the document and by the reader. */
public class PDFOutlineTest extends PDFTestBase {

    @Test
    public void readsTheOutlineTree() throws Exception {
        openFixture();

        // The list is flat and in document order: two chapters and one section, with the section
        // at index 2 under Chapter 2.
        List<Outline> all = pdf.getOutlineService().instantGetAllOutlines();

        assertEquals(3, all.size());
        assertEquals("Chapter 1", all.get(0).getTitle());
        assertEquals(1, all.get(0).getDestPage());
        assertEquals("Section 2.1", all.get(2).getTitle());
        assertEquals("Chapter 2", all.get(2).getParent().getTitle());
        // The index map is the path through the tree: child 0 of top-level entry 1.
        assertEquals("[1, 0]", all.get(2).getIndexMap().toString());
        // page 2 falls under the last entry that leads to it or before it
        assertEquals("Section 2.1", pdf.getOutlineService().instantGetOutline(2).getTitle());
    }

    @Test
    public void bookmarksInTheDocumentAreSaved() throws Exception {
        File file = openFixture();
        InternalBookmarkService bookmarks = pdf.getInternalBookmarkService();
        Bookmark bookmark = new Bookmark();
        bookmark.setPage(2);
        bookmark.setDesc("read later");

        // The bookmark only shows after the reopen if it was written into the file; the service is
        // fetched again because reopen builds a new PDF.
        bookmarks.addBookmarks(context, bookmark);
        reopen(file);
        bookmarks = pdf.getInternalBookmarkService();

        assertTrue(bookmarks.isBookmarked(2));
        assertEquals("read later", bookmarks.getBookmarkOfPage(context, 2).getDesc());
        // the outline entries are not bookmarks of the reader
        assertEquals(1, bookmarks.getBookmarkCount(context));

        // Removal is also checked after a reopen: page 2 is no longer bookmarked and has no
        // bookmark.
        bookmarks.removeBookmarks(context, bookmark);
        reopen(file);
        assertFalse(pdf.getInternalBookmarkService().isBookmarked(2));
        assertNull(pdf.getInternalBookmarkService().getBookmarkOfPage(context, 2));
    }

    @Test
    public void readerBookmarksKeepPageOrderAndOnePerPage() throws Exception {
        openFixture();
        BookmarkService bookmarks = pdf.getBookmarkService();

        // A second bookmark for page 2 replaces the first, and the list comes back sorted by page,
        // so it holds page 1 and then page 2 with the later text.
        bookmarks.addBookmarks(context, bookmark(2, "two"));
        bookmarks.addBookmarks(context, bookmark(1, "one"));
        bookmarks.addBookmarks(context, bookmark(2, "two again"));

        // A new BookmarkService for the same PDF returns both bookmarks, so they do not live only
        // in the instance that added them.
        List<Bookmark> list = new BookmarkService(pdf).getBookmarks(context);
        assertEquals(2, list.size());
        assertEquals(1, list.get(0).getPage());
        assertEquals("two again", list.get(1).getDesc());
    }

    /**
     * No document is opened in this test, so asking the document bookmark service for its count
     * throws PDFError.
     */
    @Test(expected = PDFError.class)
    public void documentBookmarksNeedAnOpenDocument() {
        pdf.getInternalBookmarkService().getBookmarkCount(context);
    }

    private static Bookmark bookmark(int page, String desc) {
        Bookmark b = new Bookmark();
        b.setPage(page);
        b.setDesc(desc);
        return b;
    }
}
