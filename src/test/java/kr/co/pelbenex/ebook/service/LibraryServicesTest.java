/*
 * Before each test, starts a new LibraryCmsStandIn, clears IN3ServiceCache and loads the library
 * list through KephService, so Keph's cached list maps each library id to its CMS address. The
 * tests then call the book, hope, VOD, popup and push services against that server and check the
 * parsed IN3Book, IN3BookCategory and IN3Vod results. await and listener connect the async tasks
 * to the test, idling the main looper until a TaskListener callback has set a value.
 */
package kr.co.pelbenex.ebook.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.soltetor.viewer.Keph;
import com.soltetor.viewer.provider.KephCommon;
import com.soltetor.viewer.service.GCMService;
import com.soltetor.viewer.service.KephIN3BookService;
import com.soltetor.viewer.service.KephService;
import com.soltetor.viewer.task.AddPushAsyncTask;
import com.soltetor.viewer.task.TaskListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.pelbenex.ebook.service.book.IN3Book;
import kr.co.pelbenex.ebook.service.book.IN3BookCategory;
import kr.co.pelbenex.ebook.service.book.IN3BookService;
import kr.co.pelbenex.ebook.service.hope.IN3HopeServiceImpl;
import kr.co.pelbenex.ebook.service.popup.IN3PopupServiceImpl;
import kr.co.pelbenex.ebook.service.vod.IN3Vod;
import kr.co.pelbenex.ebook.service.vod.IN3VodServiceImpl;
import kr.co.pelbenex.standin.LibraryCmsStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** App B's library services against the CMS stand-in, called the way app B calls them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LibraryServicesTest {

    /** KephInit's library-list address and KephCommon's hope address, on the stand-in's port. */
    private String listUrl() {
        return cms.url(LibraryCmsStandIn.LIST_HOST) + "/KEPH_B2B/GetLibListInfo";
    }

    private String hopeUrl() {
        return cms.url(KephCommon.KEPH_HOPE_URL);
    }

    private LibraryCmsStandIn cms;
    private Context ctx;

    @Before
    public void setUp() throws Exception {
        // A new server and a cleared cache for each test, so lends, reservations and hope requests
        // from one test do not carry over.
        cms = new LibraryCmsStandIn(0);
        ctx = RuntimeEnvironment.getApplication();
        IN3ServiceCache.clearCache();
        // Every test relies on this request having filled Keph's cached library list, which cmsUrl
        // reads.
        assertTrue(new KephService(ctx).requestLibrary(listUrl(), KephCommon.KEPH_STORE_ID, KephCommon.KEPH_DEVICE_TYPE));
    }

    @After
    public void tearDown() {
        cms.close();
    }

    private String cmsUrl(String lib) {
        return Keph.sharedKeph().getCachedIN3Library(ctx).getFindByLibraryId(lib).get("lib_url");
    }

    private static List<String> ids(IN3Book book) {
        List<String> ids = new ArrayList<String>();
        // Collects goods_id in list order, so equality checks on the result also check the order.
        for (HashMap<String, String> m : book.getBookList()) ids.add(m.get("goods_id"));
        return ids;
    }

    @Test
    public void libraryListIsFetchedCachedAndKeptLocally() throws Exception {
        Map<String, String> busan = Keph.sharedKeph().getCachedIN3Library(ctx).getFindByLibraryId("busan");
        assertEquals("1", busan.get("lib_Version"));
        assertEquals(cms.url(LibraryCmsStandIn.CMS_HOST) + "/busan", busan.get("lib_url"));
        assertEquals(2, Keph.sharedKeph().getCachedIN3Library(ctx).getLibraryList().size());
        // the server gone, the saved copy still serves
        String url = listUrl();
        // With the server closed and the in-memory list cleared, the second request can succeed
        // only from the saved copy, and getVersion then reports that copy's version.
        cms.close();
        Keph.sharedKeph().setCachedIN3Library(null);
        assertTrue(new KephService(ctx).requestLibrary(url, KephCommon.KEPH_STORE_ID, KephCommon.KEPH_DEVICE_TYPE));
        assertEquals("3", Keph.sharedKeph().getCachedIN3Library(ctx).getVersion());
        // Starts a new server so tearDown has a running one to close.
        cms = new LibraryCmsStandIn(0);
    }

    @Test
    public void storeListsCategoriesAndDetail() throws Exception {
        // Both libraries must give the same results from the same data, through different service
        // URLs.
        for (String lib : new String[] { "seoul", "busan" }) { // .asp and .php services
            IN3BookService s = KephIN3BookService.newIN3BookService(ctx, lib, false);
            String url = cmsUrl(lib);
            // The third argument picks the listing; a search term goes in the fifth argument and a
            // category code in the sixth, and the others stay empty here.
            IN3Book all = s.getBookStoreListForIN3Book(url, "reader1", "all", "", "", "", "", "2", 1, 20);
            assertEquals("Y", all.getCode());
            assertEquals(5, all.getCount());
            assertEquals(List.of("B001", "B004"), ids(s.getBookStoreListForIN3Book(url, "reader1", "best", "", "", "", "", "2", 1, 20)));
            assertEquals(List.of("B002"), ids(s.getBookRecommendTop10ForIN3Book(url, "reader1", "main")));
            assertEquals(3, s.getBookNewTop50ForIN3Book(url, "reader1").getCount());
            assertEquals(List.of("B002"), ids(s.getBookStoreListForIN3Book(url, "reader1", "search", "", "stars", "", "", "2", 1, 20)));
            IN3BookCategory main = s.getBookCategoriesForIN3BookCategory(url, "reader1", "2");
            assertEquals(2, main.getCount());
            assertEquals("Fiction", main.getCategoryList().get(0).get("main_cate_name"));
            IN3BookCategory middle = s.getBookCategoriesForIN3BookCategory(url, "reader1", "middle", "200", "", "2");
            assertEquals("Physics", middle.getCategoryList().get(0).get("middle_cate_name"));
            assertEquals(List.of("B002", "B004", "V001"), ids(s.getBookStoreListForIN3Book(url, "reader1", "category", "", "", "210", "", "2", 1, 20)));
            HashMap<String, String> detail = s.getBookDetailForIN3Book(url, "reader1", "B003").getBookList().get(0);
            assertEquals("Short Poems", detail.get("pdName"));
            assertEquals("EB003", detail.get("epubID"));
        }
    }

    @Test
    public void lendReserveCancelExtendReturnAndStatusLists() throws Exception {
        IN3BookService s = KephIN3BookService.newIN3BookService(ctx, "seoul", false);
        String url = cmsUrl("seoul");
        // These calls must stay in this order, because each result depends on the lends and
        // reservations made by the calls before it.
        IN3Book lent = s.getBookLentAction(url, "reader1", "B002", "2", "017");
        assertEquals("Y", lent.getCode());
        assertNotNull(lent.getValue("Lending_expired_date"));
        assertFalse(ids(s.getBookStoreListForIN3Book(url, "reader1", "lent", "", "", "", "", "2", 1, 20)).contains("B002"));
        IN3Book second = s.getBookLentAction(url, "reader2", "B002", "2", "017");
        // With B002 out to reader1, reader2's lend is refused with N and a message.
        assertEquals("N", second.getCode());
        assertEquals("All copies are out; please reserve.", second.getMessage());
        assertEquals("Y", s.getBookReserveAction(url, "reader2", "B002", "2", "017").getCode());
        assertEquals(List.of("B002"), ids(s.getBookReservesForIN3Book(url, "reader2", "list")));
        assertEquals("N", s.getBookExtendAction(url, "reader1", "B002", "2", "017").getCode()); // someone waits
        assertEquals("Y", s.getBookReserveCancelAction(url, "reader2", "B002", "2", "017").getCode());
        // Once the reservation is cancelled the extension is allowed, and the expiry must sort
        // after the first one when compared as strings.
        IN3Book ext = s.getBookExtendAction(url, "reader1", "B002", "2", "017");
        assertEquals("Y", ext.getCode());
        assertTrue(ext.getValue("Lending_expired_date").compareTo(lent.getValue("Lending_expired_date")) > 0);
        assertEquals("N", s.getBookExtendAction(url, "reader1", "B002", "2", "017").getCode()); // only once
        assertEquals(List.of("B002"), ids(s.getBookLentsAllForIN3Book(url, "reader1")));
        // After the return the book leaves the current-lends list and appears in the returns
        // history.
        assertEquals("Y", s.getBookReturnAction(url, "reader1", "B002", "2", "017").getCode());
        assertEquals(0, s.getBookLentsForIN3Book(url, "reader1", "list").getCount());
        assertEquals(List.of("B002"), ids(s.getBookReturnsForIN3Book(url, "reader1", "list")));
    }

    @Test
    public void hopeListRequestAndDetail() throws Exception {
        IN3HopeServiceImpl hope = new IN3HopeServiceImpl(ctx);
        IN3Book list = hope.getHopeListForIN3Book(hopeUrl(), "reader1", "mall01", "search", "title", "han sol", "2", 1, 20);
        assertEquals(List.of("H001", "H003"), ids(list));
        assertEquals("Y", hope.getAction(hopeUrl(), "reader1", "H002", "mall01").getCode());
        // A second request for the same item by the same reader is refused, and the detail then
        // shows one request counted.
        assertEquals("N", hope.getAction(hopeUrl(), "reader1", "H002", "mall01").getCode());
        assertEquals("1", hope.getBookDetailForIN3Book(hopeUrl(), "reader1", "H002", "mall01").getBookList().get(0).get("hopecnt"));
    }

    @Test
    public void vodPartsAndPlayUrlOnlyWhileLent() throws Exception {
        String url = cmsUrl("seoul");
        IN3VodServiceImpl vod = new IN3VodServiceImpl(ctx);
        // Before a lend the part list is refused with N; the lending_idx from the lend list then
        // opens both the part list and the play URL.
        assertEquals("N", vod.getPartListsForIN3Book(url, "reader1", "V001", "1").getCode());
        KephIN3BookService.newIN3BookService(ctx, "seoul", false).getBookLentAction(url, "reader1", "V001", "2", "109");
        String idx = KephIN3BookService.newIN3BookService(ctx, "seoul", false).getBookLentsAllForIN3Book(url, "reader1").getBookList().get(0).get("lending_idx");
        IN3Vod parts = vod.getPartListsForIN3Book(url, "reader1", "V001", idx);
        assertEquals(2, parts.getCount());
        assertEquals("P2", parts.getBookList().get(1).get("partid"));
        IN3Vod play = vod.getPlayUrl(url, "reader1", "V001", idx, "P2");
        // The play URL must end with the item, the part and the lending index of this loan.
        assertTrue(play.getPlayUrl().endsWith("/stream/V001/P2.mp4?idx=" + idx));
    }

    @Test
    public void popupNotice() throws Exception {
        IN3Book popup = new IN3PopupServiceImpl(ctx).getPopupInfoForIN3Book(cmsUrl("busan"), "reader1", "notice");
        assertEquals("Library closed on Monday", popup.getBookList().get(0).get("pop_message"));
    }

    @Test
    public void pushKeyIsRegisteredAfterGcm() throws Exception {
        final String[] token = new String[1];
        final String[] code = { "unset" };
        GCMService gcm = GCMService.getInstance(ctx);
        // The listener stores the registration token, and register must finish before
        // AddPushAsyncTask runs because that task sends the token.
        gcm.setTaskListener(listener(v -> token[0] = v));
        gcm.register();
        await(() -> token[0] != null);
        new AddPushAsyncTask(ctx, listener(v -> code[0] = v)).execute("seoul", "reader1");
        await(() -> !"unset".equals(code[0]));
        assertEquals("0", code[0]);
        // The recorded registration holds the library id, the user id and, at index 3, the token.
        String[] reg = cms.pushRegistrations.get(0);
        assertEquals("seoul", reg[0]);
        assertEquals("reader1", reg[1]);
        assertEquals(token[0], reg[3]);
        // push switched off: nothing is sent
        gcm.setPushEnable(false);
        code[0] = "unset";
        new AddPushAsyncTask(ctx, listener(v -> code[0] = v)).execute("seoul", "reader1");
        await(() -> !"unset".equals(code[0]));
        assertNull(code[0]);
        assertEquals(1, cms.pushRegistrations.size());
    }

    interface Value { void set(String v); }

    /**
     * Adapts a one-value callback to TaskListener, passing on only the first completion value and
     * ignoring start and progress.
     */
    static TaskListener listener(final Value v) {
        return new TaskListener() {
            public void onTaskStart() { }
            public void onTaskProgress(Integer... values) { }
            public void onTaskComplete(int request, IN3Book result, String... values) { v.set(values[0]); }
        };
    }

    interface Cond { boolean ok(); }

    /**
     * Polls up to 200 times, 25 ms apart, idling the main looper so task callbacks posted to it
     * run. It fails if the condition still does not hold.
     */
    static void await(Cond c) throws InterruptedException {
        for (int i = 0; i < 200 && !c.ok(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(c.ok());
    }
}
