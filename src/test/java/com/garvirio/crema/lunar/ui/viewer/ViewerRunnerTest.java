/*
 * Checks what ViewerRunner.run does for books on the shelf. setUp puts three books there through
 * DBHelper: two belong to the signed-in reader (a rental whose rent has ended and one with sale
 * type 3), and one belongs to another account and has a real one-page PDF. The test opens each the
 * way a tap on the shelf would. For the reader's two books no viewer starts and a message is
 * shown. The other account's book starts CremaPDFActivity, which the test builds, reads from and
 * leaves, waiting until the PDF view closes.
 */
package com.garvirio.crema.lunar.ui.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.garvirio.crema.lunar.manager.account.CremaAccountManager;
import com.garvirio.crema.lunar.ui.AppA;
import com.garvirio.crema.lunar.ui.MainActivity;
import com.garvirio.crema.lunar.ui.viewer.pdf.CremaPDFActivity;
import com.garvirio.crema.module.common.Const;
import com.garvirio.crema.module.db.DBHelper;
import com.garvirio.crema.module.db.object.BookInfo;
import com.garvirio.crema.module.db.object.UserInfo;
import com.garvirio.crema.standin.StoreServerStandIn;
import com.quavolio.ebook.fourth.R;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** ViewerRunner's rent and book club checks for a signed-in user's books, as the shelf starts them; another account's book skips them. */
@RunWith(RobolectricTestRunner.class)
public class ViewerRunnerTest {
    private StoreServerStandIn store;

    @Before
    public void setUp() throws Exception {
        // AppA.open gives the store the app talks to, and AppA.close in tearDown closes it again.
        store = AppA.open();
        // The account manager's static instance is cleared so it is built again on this test's
        // application and database.
        java.lang.reflect.Field f = CremaAccountManager.class.getDeclaredField("_instance");
        f.setAccessible(true);
        f.set(null, null);
        DBHelper db = DBHelper.getInstance(RuntimeEnvironment.getApplication());
        AppA.shelfOne(db);
        // The signed-in reader has user number 100 on the first store code, the same number Over
        // and Club get below, while Lent gets 200.
        db.insertUserInfo(new UserInfo("reader", "100", Const.STORE_CODES[0]));
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        File pages = new File(dir, "pages");
        pages.mkdirs();
        // Over is a rental (sale type 2) whose rent ended long ago; Club has sale type 3 and a
        // rent end far ahead.
        db.insertBookInfo(book("Over", "2026-01-03 10:00:00", "EPUB", pages, Const.STORE_CODES[0], "100", "2", "2020-01-31 00:00:00"));
        db.insertBookInfo(book("Club", "2026-01-02 10:00:00", "EPUB", pages, Const.STORE_CODES[0], "100", "3", "2099-01-31 00:00:00"));
        // a rental another account downloaded to this device's shelf, its rent over
        File paper = new File(dir, "lent.pdf");
        // PDFBox writes a real one-page A4 file, so the PDF viewer has a document it can open.
        try (org.apache.pdfbox.pdmodel.PDDocument doc = new org.apache.pdfbox.pdmodel.PDDocument()) {
            doc.addPage(new org.apache.pdfbox.pdmodel.PDPage(org.apache.pdfbox.pdmodel.common.PDRectangle.A4));
            doc.save(paper);
        }
        BookInfo lent = book("Lent", "2026-01-01 10:00:00", "PDF", paper, Const.STORE_CODES[0], "200", "2", "2020-01-31 00:00:00");
        lent.drmType = "0";
        lent.readDirection = "0";
        db.insertBookInfo(lent);
    }

    /**
     * Builds on AppA.book and fills the fields ViewerRunner reads, making the product and ebook
     * codes from the title. Rent dates are set only for a non-null rentEnd, and every caller here
     * passes one, so all three books carry a rent period.
     */
    private static BookInfo book(String title, String date, String type, File path, String storeId, String userNo, String saleType, String rentEnd) {
        BookInfo b = AppA.book(title, date);
        b.contentsType = type;
        b.savePath = path.getPath();
        b.storeId = storeId;
        b.userNo = userNo;
        b.saleType = saleType;
        b.productCode = "P-" + title;
        b.ebookCode = "C-" + title;
        if (rentEnd != null) {
            b.rentStartDate = "2020-01-01 00:00:00";
            b.rentEndDate = rentEnd;
        }
        return b;
    }

    @After
    public void tearDown() throws Exception {
        AppA.close(store);
    }

    /** Opens a book of the shelf (listed by shelf, whoever's it is) as the shelf does on a tap (CremaFragment.runBookViewer hands it to ViewerRunner). */
    private static void open(MainActivity main, String title) {
        // Looks the book up by uniqueId "u-" plus its title, the id AppA.book gives it, then idles
        // so any dialog, toast or started activity is in place.
        ViewerRunner.run(main, DBHelper.getInstance(main).selectBookInfoByuniqueId("u-" + title));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void rentAndBookClubChecksHoldForTheSignedInUsersBooksOnly() throws Exception {
        MainActivity main = AppA.startToBookshelf(store);
        open(main, "Over");
        // No viewer is started for Over; the rent_date_over alert is shown instead.
        assertNull(shadowOf(main).getNextStartedActivity());
        AlertDialog said = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.rent_date_over), ((TextView) said.findViewById(android.R.id.message)).getText().toString());
        // Dismissed so it does not stay open while the next book is opened.
        said.dismiss();

        open(main, "Club");
        assertNull(shadowOf(main).getNextStartedActivity());
        // Club starts nothing either, and the book club check reports with this toast.
        assertEquals("북클럽 이용기간이 만료 되었습니다.", ShadowToast.getTextOfLatestToast());

        // another account's book opens as it is, without its rent check; its viewer offers no sync
        open(main, "Lent");
        Intent viewer = shadowOf(main).getNextStartedActivity();
        assertEquals(CremaPDFActivity.class.getName(), viewer.getComponent().getClassName());
        // The viewer is built from the intent ViewerRunner started, so its title and sync button
        // reflect what that intent carries.
        org.robolectric.android.controller.ActivityController<CremaPDFActivity> reading = Robolectric.buildActivity(CremaPDFActivity.class, viewer).setup();
        CremaPDFActivity pdf = reading.get();
        assertEquals("Lent", ((TextView) pdf.findViewById(R.id.text_title)).getText().toString());
        assertEquals(android.view.View.GONE, pdf.findViewById(R.id.button_sync).getVisibility());
        // the reader leaves the book
        udk.android.reader.view.pdf.PDFView page = pdf.findViewById(R.id.pdf_viewer);
        // Waits for the PDF to open before leaving, then after back and pause waits until it is
        // closed, so the test does not end with the document still open.
        AppA.idleUntil(() -> page.isOpened());
        pdf.onBackPressed();
        reading.pause();
        AppA.idleUntil(() -> !page.isOpened());
    }
}
