package com.garvirio.crema.lunar.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.garvirio.crema.module.common.Const;
import com.garvirio.crema.module.db.DBHelper;
import com.garvirio.crema.module.db.object.BookAnnotation;
import com.garvirio.crema.module.db.object.BookInfo;
import com.garvirio.crema.module.util.TraceInfoUtil;
import com.garvirio.crema.standin.StoreServerStandIn;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A15: positions and annotations go up to the sync service and come back to another device. */
@RunWith(RobolectricTestRunner.class)
public class CremaBookSyncManagerTest {
    private StoreServerStandIn store;
    private Context context;
    private DBHelper db;
    private String failed;
    private String succeeded;

    @Before
    public void setUp() throws Exception {
        store = new StoreServerStandIn();
        context = RuntimeEnvironment.getApplication();
        TraceInfoUtil.setContext(context);
        Const.setDomain("127.0.0.1:" + store.port());
        StoreTestSupport.resetDb();
        db = DBHelper.getInstance(context);
    }

    @After
    public void tearDown() throws Exception {
        store.close();
        Const.setDomain(false);
    }

    private void sync(BookInfo book) throws InterruptedException {
        succeeded = failed = null;
        CremaBookSyncManager manager = new CremaBookSyncManager();
        manager.setDBHelper(db);
        manager.setContxt(context);
        manager.setsyncdBookInfo(book);
        manager.setBookSyncListener(new CremaBookSyncManager.CremaSyncListener() {
            @Override
            public void syncBookInfoSuccess(String identify, BookInfo bookInfo) {
                succeeded = identify;
            }

            @Override
            public void syncBookInfoFailed(int errorCode, String errorMessage, String identify, BookInfo bookInfo) {
                failed = identify + " " + errorCode + " " + errorMessage;
            }
        });
        manager.syncAll("KEY_SYNC_ALL");
        StoreTestSupport.await(() -> succeeded != null || failed != null);
        assertNull(failed);
    }

    @Test
    public void aBookmarkAndThePositionReachAnotherDevice() throws Exception {
        BookInfo book = new BookInfo();
        book.uniqueId = "u-E7";
        book.storeId = "store0";
        book.userNo = "1";
        book.ebookId = "E7";
        book.contentsType = "EPUB";
        book.ebookSeq = "0";
        book.chapterNo = "3";
        book.startPath = "/4/2";
        book.startOffset = "12";
        book.lastReadPercent = "40";
        db.insertBookInfo(book);
        BookAnnotation mark = new BookAnnotation();
        mark.annotationId = "a1";
        mark.ebookId = "E7";
        mark.storeId = "store0";
        mark.syncTypeCd = "1";
        mark.statusCd = "C";
        mark.chapterNo = "3";
        mark.startPath = "/4/2";
        mark.startOffset = "12";
        mark.pagePercent = "40";
        db.insertBookAnnotation(mark);

        sync(book);
        JsonObject onServer = store.shelves.get("1").get("E7");
        assertEquals(1, onServer.getAsJsonArray("syncBookmarkList").size());
        assertEquals("3", onServer.getAsJsonObject("syncLastpage").get("chapterNo").getAsString());
        String serverSeq = onServer.getAsJsonArray("syncBookmarkList").get(0).getAsJsonObject().get("seq").getAsString();

        // the other device has the book but none of its annotations, and no position yet
        db.forceDeleteBookAnnotationAll("E7", "store0");
        BookInfo other = db.selectBookInfoByebookId("E7").get(0);
        other.chapterNo = "0";
        other.startPath = "";
        db.updateBookInfo(other);
        sync(other);

        ArrayList<BookAnnotation> marks = db.selectBookAnnotationList("E7", "store0", false);
        assertEquals(1, marks.size());
        assertEquals(serverSeq, marks.get(0).seq);
        assertNotEquals("0", serverSeq);
        BookInfo synced = db.selectBookInfoByebookId("E7").get(0);
        assertEquals("3", synced.chapterNo);
        assertEquals("/4/2", synced.startPath);
    }
}
