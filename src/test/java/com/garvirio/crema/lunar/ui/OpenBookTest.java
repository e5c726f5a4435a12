/*
 * Puts three books on the shelf and opens each by tapping its list row, then checks which viewer
 * activity was started. setUp starts the store server through AppA and adds an EPUB whose save
 * path is an unpacked folder, a PDF file holding only a header and end marker, and an EPUB whose
 * path names no file. The second test checks that MainActivity registers exactly one non-exported
 * receiver for the OPEN_BOOK action, and that a broadcast carrying a saved BookInfo starts the PDF
 * viewer.
 */
package com.garvirio.crema.lunar.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garvirio.crema.lunar.ui.viewer.epub.CremaEPUBActivity;
import com.garvirio.crema.lunar.ui.viewer.pdf.CremaPDFActivity;
import com.garvirio.crema.module.db.DBHelper;
import com.garvirio.crema.module.db.object.BookInfo;
import com.garvirio.crema.standin.StoreServerStandIn;
import com.quavolio.ebook.fourth.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

/** A book tapped on the shelf goes through ViewerRunner's checks to its viewer. */
@RunWith(RobolectricTestRunner.class)
public class OpenBookTest {
    private StoreServerStandIn store;

    @Before
    public void setUp() throws Exception {
        store = AppA.open();
        // The database singleton is the same instance the activity will read the shelf from.
        DBHelper db = DBHelper.getInstance(RuntimeEnvironment.getApplication());
        AppA.shelfOne(db);
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        File epub = new File(dir, "epub-unzipped");
        epub.mkdirs();
        File pdf = new File(dir, "paper.pdf");
        try (FileOutputStream out = new FileOutputStream(pdf)) {
            out.write("%PDF-1.4\n%%EOF\n".getBytes("US-ASCII"));
        }
        db.insertBookInfo(withPath(AppA.book("Epub", "2026-01-03 10:00:00"), "EPUB", epub));
        db.insertBookInfo(withPath(AppA.book("Paper", "2026-01-02 10:00:00"), "PDF", pdf));
        // The Gone book's file is never created, so opening it must fail.
        db.insertBookInfo(withPath(AppA.book("Gone", "2026-01-01 10:00:00"), "EPUB", new File(dir, "gone.epub")));
    }

    /**
     * Sets the content type and path on a book from AppA.book and returns the same object for
     * inline use.
     */
    private static BookInfo withPath(BookInfo b, String type, File path) {
        b.contentsType = type;
        b.savePath = path.getPath();
        return b;
    }

    @After
    public void tearDown() throws Exception {
        AppA.close(store);
    }

    /**
     * Finds the row whose BookInfo has the given title, clicks its list_book view, and runs the
     * main looper so the click's work finishes. A missing title fails the test.
     */
    private static void tap(ListView list, String title) {
        ListAdapter books = AppA.books(list);
        for (int i = 0; i < books.getCount(); i++) {
            if (((BookInfo) books.getItem(i)).title.equals(title)) {
                books.getView(i, null, list).findViewById(R.id.list_book).performClick();
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no " + title);
    }

    @Test
    public void eachBookGoesToItsViewerAndAMissingFileIsSaid() throws Exception {
        MainActivity main = AppA.startToBookshelf(store);
        // Switches to the shelf and then presses the view mode button, so the shelf shows a
        // ListView that AppA.shownList can return.
        AppA.shelf(main).getView().findViewById(R.id.tv_toggle_shelf).performClick();
        AppA.shelf(main).getView().findViewById(R.id.iv_bottom_menu_viewmode).performClick();
        ShadowLooper.idleMainLooper();
        ListView list = AppA.shownList(AppA.shelf(main));

        tap(list, "Epub");
        // getNextStartedActivity removes the intent it returns, so each tap is checked against its
        // own intent.
        Intent viewer = shadowOf(main).getNextStartedActivity();
        assertEquals(CremaEPUBActivity.class.getName(), viewer.getComponent().getClassName());

        tap(list, "Paper");
        viewer = shadowOf(main).getNextStartedActivity();
        assertEquals(CremaPDFActivity.class.getName(), viewer.getComponent().getClassName());

        tap(list, "Gone");
        // No viewer starts for the missing file; instead, the latest alert dialog shows the
        // not-exist message.
        assertNull(shadowOf(main).getNextStartedActivity());
        AlertDialog said = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.alert_message_not_exist_file),
                ((TextView) said.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void aDownloadedBookWaitingToOpenComesByTheAppsOwnBroadcastOnly() throws Exception {
        MainActivity main = AppA.startToBookshelf(store);
        int receivers = 0;
        for (ShadowApplication.Wrapper w : shadowOf(main.getApplication()).getRegisteredReceivers()) {
            if (w.intentFilter.hasAction("yes24.intent.action.OPEN_BOOK")) {
                // The registration flags must include RECEIVER_NOT_EXPORTED, so broadcasts from
                // other apps do not reach this receiver.
                assertEquals(Context.RECEIVER_NOT_EXPORTED, w.flags & Context.RECEIVER_NOT_EXPORTED);
                receivers++;
            }
        }
        assertEquals(1, receivers);

        // The test expects AppA.book to give the Paper book the uniqueId u-Paper.
        BookInfo paper = DBHelper.getInstance(main).selectBookInfoByuniqueId("u-Paper");
        main.sendBroadcast(new Intent("yes24.intent.action.OPEN_BOOK").putExtra("INTENT_EXTRA_KEY_OPEN_BOOK", paper));
        ShadowLooper.idleMainLooper();
        assertEquals(CremaPDFActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
