package com.soltetor.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.soltetor.viewer.app.PreferenceManager;
import com.soltetor.viewer.provider.KephCommon;
import com.soltetor.viewer.provider.KephDatabaseAdapter;
import com.soltetor.viewer.provider.item.BookItem;
import com.soltetor.viewer.service.KephService;
import com.soltetor.viewer.task.LoginTask;

import java.util.ArrayList;
import java.util.List;

import kr.co.pelbenex.ebook.service.IN3ServiceCache;
import kr.co.pelbenex.ebook.service.auth.IN3Auth;
import kr.co.pelbenex.standin.LibraryCmsStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * App B's logon task and content provider tables against the stand-ins; shelf sync,
 * lending and download run from the screens (AppBScreensTest).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppBLogonShelfTest {

    private LibraryCmsStandIn cms;
    private Context ctx;

    @Before
    public void setUp() throws Exception {
        cms = new LibraryCmsStandIn(0);
        ctx = RuntimeEnvironment.getApplication();
        // Without this, cached service entries from an earlier test would carry into the library
        // lookup.
        IN3ServiceCache.clearCache();
        Keph.sharedKeph().getLogonManage().initCurrentLogon();
        // The library list must load before any login, since a login names its library by id;
        // asserting here makes a failed load show up at this line rather than as a puzzling login
        // failure.
        assertTrue(new KephService(ctx).requestLibrary(cms.url(LibraryCmsStandIn.LIST_HOST) + "/KEPH_B2B/GetLibListInfo",
                KephCommon.KEPH_STORE_ID, KephCommon.KEPH_DEVICE_TYPE));
    }

    @After
    public void tearDown() {
        cms.close();
    }

    private IN3Auth login(String lib, String user, String pw) throws InterruptedException {
        // A one-slot array lets the anonymous callback pass its result out of the inner class.
        final IN3Auth[] out = new IN3Auth[1];
        new LoginTask(ctx, new LoginTask.LoginCallback() {
            public void onProgressUpdate(Integer... values) { }
            public void onPreExecute() { }
            public void onPostExecute(IN3Auth result) { out[0] = result; }
        }).execute(lib, user, pw, "true");
        // Polls at most 400 times with 25 ms sleeps, about ten seconds, and pumps the main looper
        // each time so the task's post-execute callback can run; if the result is still null after
        // that, the assertion below fails.
        for (int i = 0; i < 400 && out[0] == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(out[0]);
        return out[0];
    }

    @Test
    public void loginWrongPasswordStopsAtCmsAndTheLicenceServerRefuses() throws Exception {
        IN3Auth wrong = login("busan", "reader1", "nope");
        assertEquals(IN3Auth.LOGIN_FAIL, wrong.getCode());
        assertEquals("The ID or password is wrong.", wrong.getMessage());
        // An empty licence request log shows the wrong password is rejected before any licence
        // server call is made.
        assertTrue(cms.drmRequests.isEmpty());
        // right password: the CMS agrees, the IDS licence server refuses, no logon is kept
        IN3Auth refused = login("busan", "reader1", "pass1");
        assertEquals(IN3Auth.DRM_SERVER_FAIL, refused.getCode());
        assertTrue(!cms.drmRequests.isEmpty());
        // a version-0 library goes to the licence server alone
        assertEquals(IN3Auth.DRM_SERVER_FAIL, login("seoul", "reader1", "pass1").getCode());
        // Neither refused logon leaves a current logon or a stored logon entry behind.
        assertNull(Keph.sharedKeph().getLogonInfo());
        assertTrue(Keph.sharedKeph().getLogonManage().getLogonList(ctx).isEmpty());
    }

    private BookItem book(String lib, String user, String goods, String title, String author, String returnDate) {
        BookItem b = new BookItem();
        // The internal id joins library and goods id with an underscore, which is the form the
        // getBook lookup uses below.
        b.setInternalId(lib + "_" + goods);
        b.setGoodId(goods);
        b.setTitle(title);
        b.setSortTitle(title);
        b.setAuthors(author);
        b.setServerId(lib);
        b.setUserId(user);
        b.setReturnDate(returnDate);
        b.setPurchaseDate("2026-12-01");
        b.setDownloadDate("");
        b.setFileName("");
        b.setDocType("vod");
        b.setContentSort("109");
        return b;
    }

    @Test
    public void providerTablesSortSearchUpdateAndDelete() throws Exception {
        KephDatabaseAdapter db = KephDatabaseAdapter.getInstance(ctx);
        int a = db.insertItem("T_Books", book("seoul", "reader1", "B001", "The Quiet River", "Kim Minsu", "2026-12-20"));
        db.insertItem("T_Books", book("seoul", "reader1", "B002", "Stars Above", "Lee Jiwon", "2026-12-18"));
        db.insertItem("T_Books", book("busan", "reader1", "B003", "Short Poems", "Park Hana", "2026-12-30"));
        assertTrue(a > 0);
        assertEquals(3, db.getCount("T_Books"));

        PreferenceManager pm = PreferenceManager.getInstance(ctx);
        pm.putString(KephCommon.PREF_BOOK_SHELF_SORT, "_title");
        // With title sorting and a library and user given, only the two seoul books come back, in
        // alphabetical order.
        assertEquals(List.of("Stars Above", "The Quiet River"), titles(db.getBookList("seoul", "reader1")));
        pm.putString(KephCommon.PREF_BOOK_SHELF_SORT, "_return_date");
        pm.putString(KephCommon.PREF_BOOK_SHELF_SEARCH, "O");
        // The search text is a capital O, which no title contains, so the two expected titles show
        // that matching ignores case. The title without an o drops out, and the rest span both
        // libraries in order of earliest return date, since no library is given.
        assertEquals(List.of("Stars Above", "Short Poems"), titles(db.getBookList()));
        // The cut-off lies between the two seoul books' return dates, so only the one due earlier
        // is listed.
        assertEquals(List.of("Stars Above"), titles(db.getReturnBookList("seoul", "reader1", "2026-12-19")));

        BookItem quiet = db.getBook("seoul", "seoul_B001", "reader1");
        db.updateBookProgress(quiet, 2, 40);
        assertEquals(40, db.getBook(a).getProgress());
        // Deleting by the row id that insertItem returned removes exactly one row, so the lookup
        // by library and internal id then finds nothing.
        assertEquals(1, db.deleteItem("T_Books", a));
        assertNull(db.getBook("seoul", "seoul_B001", "reader1"));
    }

    private static List<String> titles(List<BookItem> books) {
        List<String> t = new ArrayList<String>();
        for (BookItem b : books) t.add(b.getTitle());
        return t;
    }
}
