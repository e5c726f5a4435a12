/*
 * Exercises DBHelper's insert, select, update and delete calls for purchases, shelves, books,
 * annotations and fonts within one test, in the order the app uses them: a book row is built from
 * its purchase row and placed on a shelf. setUp clears the helper's static singleton by
 * reflection, so that getInstance opens a database on this test's fresh application instead of
 * reusing the helper bound to an earlier one.
 */
package com.garvirio.crema.module.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.garvirio.crema.module.db.object.BookAnnotation;
import com.garvirio.crema.module.db.object.BookInfo;
import com.garvirio.crema.module.db.object.BookShelf;
import com.garvirio.crema.module.db.object.FontInfo;
import com.garvirio.crema.module.db.object.PurchaseInfo;
import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's SQLite store as the shelf, purchase list, viewers and settings use it. */
@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {

    private DBHelper db;

    @Before
    public void setUp() throws Exception {
        // one helper per process: drop the one bound to an earlier test's application
        Field instance = DBHelper.class.getDeclaredField("_instance");
        instance.setAccessible(true);
        // The field name has to match the one in DBHelper, or getDeclaredField throws before the
        // test starts.
        instance.set(null, null);
        db = DBHelper.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * Fills every column the purchase row uses; ebookCode drives the product code, the ebook id
     * and later the book's uniqueId, so distinct codes give distinct rows.
     */
    private static PurchaseInfo purchase(String ebookCode, String title) {
        PurchaseInfo p = new PurchaseInfo();
        p.productCode = "P" + ebookCode;
        p.ebookCode = ebookCode;
        p.ebookId = "E" + ebookCode;
        p.userNo = "100";
        p.storeId = "store0";
        p.saleType = "1";
        p.sellerOrderCd = "S1";
        p.productType = "0";
        p.parentCode = "";
        p.title = title;
        p.authorName = "author";
        p.publishingName = "publisher";
        p.rentStartDate = "";
        p.rentEndDate = "";
        return p;
    }

    @Test
    public void storesListsUpdatesAndDeletesTheLibrary() {
        // purchases
        PurchaseInfo p1 = purchase("1", "Alpha");
        db.insertPurchaseInfo(p1);
        db.insertPurchaseInfo(purchase("2", "Beta"));
        // The lookup still finds the row after the title changes, so it does not key on the title.
        assertEquals("Alpha", db.selectPurchaseInfo(p1).title);
        p1.title = "Alpha 2";
        db.updatePurchaseInfo(p1);
        assertEquals("Alpha 2", db.selectPurchaseInfo(p1).title);
        db.deletePurchaseInfo(p1);
        assertNull(db.selectPurchaseInfo(p1));

        // shelves
        BookShelf shelf = new BookShelf();
        shelf.bookshelfId = "shelf-1";
        shelf.type = "4";
        shelf.name = "Novels";
        shelf.sequence = "0";
        db.insertBookShelf(shelf);
        shelf.name = "Stories";
        db.updateBookShelf(shelf);
        assertEquals("Stories", db.selectBookShelf("shelf-1").name);

        // books on the shelf, made from their purchase rows as the download does
        PurchaseInfo p2 = purchase("2", "Beta");
        // The check requires insertBookInfo to return zero or more for a stored row.
        BookInfo book = download(p2, "shelf-1");
        assertEquals(true, db.insertBookInfo(book) >= 0);
        BookInfo other = download(purchase("3", "Gamma"), "shelf-1");
        db.insertBookInfo(other);
        // Null search text lists the whole shelf, and TITLE ascending puts Beta before Gamma.
        ArrayList<BookInfo> onShelf = db.selectBookInfoPage("shelf-1", null, DBHelper.SortKey.TITLE, true);
        assertEquals(2, onShelf.size());
        assertEquals("Beta", onShelf.get(0).title);
        // The search text narrows the page to matching titles: Gam matches only Gamma.
        assertEquals(1, db.selectBookInfoPage("shelf-1", "Gam", DBHelper.SortKey.TITLE, true).size());
        book.lockPW = "1234";
        db.updateBookInfo(book);
        assertEquals("1234", db.selectBookInfo(p2).lockPW);
        db.deleteBookInfo(book);
        // u-2 is the uniqueId download gave book, so null here shows that deleteBookInfo removed
        // that row.
        assertNull(db.selectBookInfoByuniqueId("u-2"));

        // annotations: deleting marks the row, the list leaves marked rows out
        BookAnnotation memo = new BookAnnotation();
        memo.annotationId = "a-1";
        memo.ebookId = other.ebookId;
        memo.storeId = other.storeId;
        memo.syncTypeCd = "3";
        memo.statusCd = "C";
        memo.pagePercent = "10";
        memo.memo = "note";
        db.insertBookAnnotation(memo);
        assertEquals(1, db.selectBookAnnotationList(other.ebookId, other.storeId, false).size());
        // Deletion is addressed by ebookId and annotationId, without the store id.
        db.deleteBookAnnotation(other.ebookId, "a-1");
        assertEquals(0, db.selectBookAnnotationList(other.ebookId, other.storeId, false).size());
        assertEquals("D", db.selectBookAnnotation("a-1").statusCd);

        // fonts
        FontInfo font = new FontInfo();
        font.fontName = "Serif";
        font.fontPosType = "download";
        font.fontFamily = "serif";
        font.url = "http://127.0.0.1/serif.ttf";
        font.path = "";
        db.insertFontInfo(font);
        // A font with an empty path is stored but not listed; the list grows to 1 only after
        // updateFontInfo gives it a path.
        assertEquals(0, db.selectFontInfoList().size());
        font.path = "/fonts/serif.ttf";
        db.updateFontInfo(font);
        assertNotNull(db.selectFontInfo("Serif"));
        assertEquals(1, db.selectFontInfoList().size());
        db.deleteFontInfo("Serif");
        assertNull(db.selectFontInfo("Serif"));
    }

    private static BookInfo download(PurchaseInfo p, String shelfId) {
        // A JSON round trip copies every field the two classes share, then the fields only a
        // download knows are added: uniqueId, shelf and save path.
        BookInfo b = new Gson().fromJson(p.toJson(), BookInfo.class);
        b.uniqueId = "u-" + p.ebookCode;
        b.bookshelfId = shelfId;
        b.savePath = "/books/" + p.ebookCode + ".epub";
        return b;
    }
}
