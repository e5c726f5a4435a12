package com.garvirio.crema.lunar.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ListView;

import com.garvirio.crema.lunar.manager.book.CremaBookManager;
import com.garvirio.crema.lunar.ui.viewer.epub.CremaEPUBActivity;
import com.garvirio.crema.lunar.ui.viewer.runner.EpubRunner;
import com.garvirio.crema.module.common.Const;
import com.garvirio.crema.module.db.DBHelper;
import com.garvirio.crema.module.db.object.BookInfo;
import com.garvirio.crema.module.ui.AsyncImageView;
import com.garvirio.crema.module.util.TraceInfoUtil;
import com.garvirio.crema.module.util.preference.JHPreferenceManager;
import com.garvirio.crema.standin.StoreServerStandIn;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lanbevia.runaengine.EpubBooks;
import com.lanbevia.runaengine.epubviewer.PageScriptStandIn;
import com.quavolio.ebook.fourth.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Positions and annotations go up to the sync service and come back from another device; the EPUB viewer shows them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageScriptStandIn.RecordingWebView.class)
public class CremaBookSyncManagerTest {
    private StoreServerStandIn store;
    private Context context;
    private DBHelper db;
    private String failed;
    private String succeeded;
    private PageScriptStandIn script;
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        store = new StoreServerStandIn();
        context = RuntimeEnvironment.getApplication();
        TraceInfoUtil.setContext(context);
        Const.setDomain("127.0.0.1:" + store.port());
        StoreTestSupport.resetDb();
        StoreTestSupport.resetSingleton(JHPreferenceManager.class, "_instance");
        db = DBHelper.getInstance(context);
        // what the viewer needs of the device and of the app's start (as in the EPUB viewer's tests)
        android.provider.Settings.Secure.putString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        System.setProperty("javax.xml.parsers.SAXParserFactory", "com.lanbevia.runaengine.AndroidSaxParserFactory");
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Const.initPath(context);
        AsyncImageView.setCachePath(Const.getCachePath());
        AsyncImageView.setCompletePath(Const.getThumbnailPath());
        script = new PageScriptStandIn();
    }

    @After
    public void tearDown() throws Exception {
        store.close();
        Const.setDomain(false);
        System.clearProperty("javax.xml.parsers.SAXParserFactory");
    }

    /** Syncs the book as the app does for the key; the first sync of an opening may ask which page to keep first. */
    private CremaBookSyncManager sync(BookInfo book, String key) {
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
        manager.syncAll(key);
        return manager;
    }

    private void done() throws InterruptedException {
        StoreTestSupport.await(() -> succeeded != null || failed != null);
        assertNull(failed);
    }

    @Test
    public void anotherDevicesPositionAndBookmarkComeWhenTheBookOpensAndTheViewerShowsThem() throws Exception {
        BookInfo book = new BookInfo();
        book.uniqueId = "u-E7";
        book.storeId = "store0";
        book.userNo = "1";
        book.ebookId = "E7";
        book.ebookCode = "E7";
        book.productCode = "E7";
        book.title = "River Tales";
        book.contentsType = "EPUB";
        book.savePath = EpubBooks.epub2(tmp.newFolder("E7")).getPath();
        // a tablet had the book first and marked it: its sync (sent from here) stored a position
        sync(book, "KEY_SYNC_ALL");
        done();
        JsonObject onServer = store.shelves.get("1").get("E7");
        onServer.addProperty("favor", "1");

        // this phone stores the book as its download does (the licence stand-in stops real downloads here) and syncs
        // it: its first position ("C") does not replace the tablet's
        db.insertBookInfo(book);
        sync(db.selectBookInfoByebookId("E7").get(0), "KEY_SYNC_ALL");
        done();

        // on the tablet the reader went on to an XPath position (syncType "0") at 40 percent and set a bookmark there
        onServer.addProperty("lastReadPercent", "40");
        JsonObject page = onServer.getAsJsonObject("syncLastpage");
        page.addProperty("syncType", "0");
        page.addProperty("chapterNo", "2");
        page.addProperty("startPath", "/html/body/p[3]");
        page.addProperty("startOffset", "5");
        for (JsonElement e : onServer.getAsJsonArray("syncStatusList")) {
            e.getAsJsonObject().addProperty("lastUpdateDeviceId", "tablet");
            e.getAsJsonObject().addProperty("LastUpdateDeviceName", "Tablet");
        }
        JsonObject mark = new JsonObject();
        mark.addProperty("seq", "900");
        mark.addProperty("ebookSeq", onServer.get("seq").getAsString());
        mark.addProperty("chapterNo", "2");
        mark.addProperty("startPath", "/html/body/p[3]");
        mark.addProperty("startOffset", "5");
        mark.addProperty("pagePercent", "40");
        mark.addProperty("syncType", "0");
        mark.addProperty("statusCd", "U");
        mark.addProperty("memo", "the mill");
        onServer.getAsJsonArray("syncBookmarkList").add(mark);

        // opening the book syncs first, asking only ("S"), as the viewer runner does; the app asks whether to go to the
        // tablet's page, at the tablet's percentage
        sync(db.selectBookInfoByebookId("E7").get(0), "KEY_SYNC_ALL_FIRST");
        StoreTestSupport.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null || failed != null);
        assertNull(failed);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(ask);
        assertTrue(String.valueOf(Shadows.shadowOf(ask).getMessage()), String.valueOf(Shadows.shadowOf(ask).getMessage()).contains("(40%)"));
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        done();
        BookInfo synced = db.selectBookInfoByebookId("E7").get(0);
        assertEquals("0", synced.syncType);
        assertEquals("2", synced.chapterNo);
        assertEquals("/html/body/p[3]", synced.startXPath);
        assertEquals("1", synced.favor);
        assertEquals("1", onServer.get("favor").getAsString());
        assertEquals(1, db.selectBookAnnotationList("E7", "store0", "1", false, false).size());

        // the viewer opens the book with the bookmark
        CremaBookManager.getInstance().setSelectedBook(synced);
        Activity shelf = Robolectric.buildActivity(Activity.class).setup().get();
        new EpubRunner(shelf, synced).run();
        CremaEPUBActivity viewer = Robolectric.buildActivity(CremaEPUBActivity.class, Shadows.shadowOf(shelf).getNextStartedActivity()).setup().get();
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            script.settle();
        }
        viewer.findViewById(R.id.button_scraplist).performClick();
        ShadowLooper.idleMainLooper();
        viewer.findViewById(R.id.layout_tab_bookmark).performClick();
        ShadowLooper.idleMainLooper();
        ListView marks = viewer.findViewById(R.id.list);
        assertEquals(1, marks.getAdapter().getCount());
    }
}
