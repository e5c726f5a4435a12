/*
 * Checks how DBService turns viewer bookmarks and EPUB annotation items into annotation rows and
 * back, on a real DBHelper whose singleton setUp clears by reflection. The shared book gives each
 * row its ebookId and storeId. The second test shows that the item's Version decides what an
 * update does: with version 1 the stored status stays and the new memo is taken, with version 0
 * the new status is taken and the stored memo stays.
 */
package com.garvirio.crema.module.db;

import static org.junit.Assert.assertEquals;

import com.garvirio.crema.module.db.object.BookAnnotation;
import com.garvirio.crema.module.db.object.BookInfo;
import com.lanbevia.runaengine.epubviewer.BDBEPUB_ANNOTATION_TYPE;
import com.lanbevia.runaengine.epubviewer.BDBePubAnnotationItem;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The viewers' bookmarks, highlights and memos through DBService into the annotation table. */
@RunWith(RobolectricTestRunner.class)
public class DBServiceTest {

    private DBHelper db;
    private DBService service;
    private final BookInfo book = new BookInfo();

    @Before
    public void setUp() throws Exception {
        Field instance = DBHelper.class.getDeclaredField("_instance");
        instance.setAccessible(true);
        instance.set(null, null);
        db = DBHelper.getInstance(RuntimeEnvironment.getApplication());
        service = new DBService();
        service.setDBHelper(db);
        book.ebookId = "E1";
        book.ebookSeq = "7";
        book.storeId = "store0";
    }

    private static BDBePubAnnotationItem highlight(String version, String memo) {
        BDBePubAnnotationItem item = new BDBePubAnnotationItem();
        item.type = BDBEPUB_ANNOTATION_TYPE.HIGHLIGHT;
        item.Version = version;
        item.AnnotationId = "h1";
        item.PageNo = 3;
        item.Memo = memo;
        item.Color = "ff0000";
        return item;
    }

    @Test
    public void storesBookmarksAndEpubAnnotations() {
        // Page index 4 is stored one higher, as startPath 5, and bookmarks get sync type 1.
        service.insertBookmarkInCPUBnPDF(book, 4);
        BookAnnotation bookmark = db.selectBookAnnotationBookmark("E1", "store0", "5", false).get(0);
        assertEquals("5", bookmark.startPath);
        assertEquals("1", bookmark.syncTypeCd);

        // With 7 pages, page 3 is 300 / 7 = 42.86 percent, stored as 43; highlights get sync type
        // 2 and status C on insert.
        service.insertOrUpdateAnnotationInEPUB(book, highlight("1", "first"), 7);
        BookAnnotation stored = db.selectBookAnnotation("h1");
        assertEquals("43", stored.pagePercent);
        assertEquals("C", stored.statusCd);
        assertEquals("2", stored.syncTypeCd);

        // an update keeps the stored status, and a zero page count keeps the stored percent
        service.insertOrUpdateAnnotationInEPUB(book, highlight("1", "second"), 0, "U");
        stored = db.selectBookAnnotation("h1");
        assertEquals("C", stored.statusCd);
        assertEquals("second", stored.memo);
        assertEquals("43", stored.pagePercent);

        // the colour handed back to the engine gets its "#"
        assertEquals("#ff0000", service.makeBDBePubAnnotationItem(stored).Color);
    }

    @Test
    public void oldVersionAnnotationsTakeTheNewStatusAndKeepTheirMemo() {
        // Version 0 on both calls, so the update below follows the other path from the first test.
        service.insertOrUpdateAnnotationInEPUB(book, highlight("0", "kept"), 7);
        service.insertOrUpdateAnnotationInEPUB(book, highlight("0", "engine"), 7, "U");
        BookAnnotation stored = db.selectBookAnnotation("h1");
        assertEquals("U", stored.statusCd);
        assertEquals("kept", stored.memo);

        // With the stored colour empty, the item falls back to #ffd700.
        stored.backColor = "";
        assertEquals("#ffd700", service.makeBDBePubAnnotationItem(stored).Color);
    }
}
