/*
 * Checks cremaUtils.onDelete on a set with two child books: the set row has an empty parentCode
 * and the children point to it through parentCode SET1. Deleting a child removes its row, its file
 * and its annotations, and once the last child is gone the set row goes too. The helper singleton
 * is cleared by reflection, and initPath sets the book folder before any file is created there.
 */
package com.garvirio.crema.module.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.garvirio.crema.module.common.Const;
import com.garvirio.crema.module.db.DBHelper;
import com.garvirio.crema.module.db.object.BookAnnotation;
import com.garvirio.crema.module.db.object.BookInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Deleting a downloaded book (shelf, account removal, purchase sync): row, file, annotations, empty set. */
@RunWith(RobolectricTestRunner.class)
public class CremaUtilsDeleteTest {

    /**
     * Every book shares productCode SET1; an empty parentCode marks the set itself and SET1 marks
     * its children.
     */
    private static BookInfo book(String ebookCode, String parentCode, String uniqueId) {
        BookInfo b = new BookInfo();
        b.productCode = "SET1";
        b.productType = "1";
        b.parentCode = parentCode;
        b.ebookCode = ebookCode;
        b.ebookId = "E" + ebookCode;
        b.userNo = "100";
        b.storeId = "store0";
        b.saleType = "1";
        b.sellerOrderCd = "S1";
        b.seriesCode = "0";
        b.drmType = "0";
        b.contentsType = "EPUB";
        b.thumbnailUrl = "";
        b.uniqueId = uniqueId;
        return b;
    }

    @Test
    public void deletingTheLastBookOfASetRemovesTheSet() throws Exception {
        Field instance = DBHelper.class.getDeclaredField("_instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Context context = RuntimeEnvironment.getApplication();
        Const.initPath(context);
        DBHelper db = DBHelper.getInstance(context);

        db.insertBookInfo(book("0", "", "set"));
        BookInfo first = book("1", "SET1", "u1");
        BookInfo second = book("2", "SET1", "u2");
        for (BookInfo child : new BookInfo[] { first, second }) {
            // Empty files in the book folder serve as the downloaded books, and savePath tells
            // onDelete which file to remove.
            File file = new File(Const.getBookBasePath() + child.uniqueId);
            new FileOutputStream(file).close();
            child.savePath = file.getPath();
            db.insertBookInfo(child);
        }
        BookAnnotation memo = new BookAnnotation();
        memo.annotationId = "a1";
        memo.ebookId = first.ebookId;
        memo.storeId = first.storeId;
        // The annotation is tied to the first book by ebookId and storeId, so deleting that book
        // has to take it along.
        db.insertBookAnnotation(memo);

        cremaUtils.onDelete(first, db, context);
        assertNull(db.selectBookInfoByuniqueId("u1"));
        assertFalse(new File(first.savePath).exists());
        assertNull(db.selectBookAnnotation("a1"));
        assertNotNull("the set keeps its other book", db.selectBookInfoByuniqueId("set"));

        cremaUtils.onDelete(second, db, context);
        // Deleting the second and last child removes the set row as well, and no row is left for
        // the child's ebookId.
        assertNull(db.selectBookInfoByuniqueId("set"));
        assertEquals(0, db.selectBookInfoByebookId(second.ebookId).size());
    }
}
