package com.garvirio.crema.lunar.ui.viewer.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.widget.TextView;

import com.garvirio.crema.lunar.manager.book.CremaBookManager;
import com.garvirio.crema.lunar.ui.AppA;
import com.garvirio.crema.module.db.DBHelper;
import com.garvirio.crema.module.db.object.BookInfo;
import com.garvirio.crema.standin.StoreServerStandIn;
import com.quavolio.ebook.fourth.R;

import java.io.File;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import com.garvirio.crema.lunar.ui.viewer.pdf.fragment.CremaPDFScrapListFragment2;
import com.garvirio.crema.lunar.ui.viewer.pdf.fragment.CremaPDFSearchFragment;
import com.garvirio.crema.lunar.ui.viewer.pdf.fragment.CremaPDFSettingFragment;
import com.garvirio.crema.lunar.ui.viewer.pdf.fragment.CremaPDFTTSFragment;

import udk.android.reader.view.pdf.PDFView;

/** A13, A16: a PDF book in the PDF viewer: pages, bookmarks, its screens; reading aloud stops at the licence. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CremaPDFActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private StoreServerStandIn store;

    @Before
    public void setUp() throws Exception {
        store = AppA.open();
    }

    @After
    public void tearDown() throws Exception {
        AppA.close(store);
    }

    private File pdf(int count) throws Exception {
        File file = tmp.newFile("paper.pdf");
        try (PDDocument doc = new PDDocument()) {
            PDType1Font font = new PDType1Font(Standard14Fonts.FontName.HELVETICA);
            for (int i = 1; i <= count; i++) {
                PDPage page = new PDPage(PDRectangle.A4);
                doc.addPage(page);
                try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
                    cs.beginText();
                    cs.setFont(font, 24);
                    cs.newLineAtOffset(72, 700);
                    cs.showText("Page " + i + " river words");
                    cs.endText();
                }
            }
            doc.save(file);
        }
        return file;
    }

    private BookInfo book;

    private CremaPDFActivity open() throws Exception {
        DBHelper db = DBHelper.getInstance(RuntimeEnvironment.getApplication());
        book = AppA.book("Paper", "2026-01-01 10:00:00");
        book.contentsType = "PDF";
        book.drmType = "0";
        book.chapterNo = "1";
        book.tts = "1";
        book.readDirection = "0";
        book.savePath = pdf(3).getPath();
        db.insertBookInfo(book);
        CremaBookManager.getInstance().setSelectedBook(book);
        // the viewer's share starts the Facebook SDK, which needs an app id; none is registered here
        com.facebook.FacebookSdk.setApplicationId("000000000000000");

        CremaPDFActivity activity = Robolectric.buildActivity(CremaPDFActivity.class).setup().get();
        PDFView view = activity.findViewById(R.id.pdf_viewer);
        AppA.idleUntil(() -> view.isOpened() && view.getPageCount() == 3);
        return activity;
    }

    @Test
    public void aPdfOpensPagesBookmarksAndShowsItsScreens() throws Exception {
        CremaPDFActivity activity = open();
        DBHelper db = DBHelper.getInstance(activity);
        PDFView view = activity.findViewById(R.id.pdf_viewer);
        assertEquals(3, view.getPageCount());
        activity.onKeyDown(KeyEvent.KEYCODE_PAGE_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_PAGE_DOWN));
        AppA.idleUntil(() -> view.getPage() == 2);
        assertEquals(2, view.getPage());

        // a bookmark on page 2, kept in the DB as the scrap list reads it
        activity.findViewById(R.id.button_screen_bookmark).performClick();
        assertTrue(view.hasBookmarkAtPage(2));
        assertEquals("2", db.selectBookAnnotationBookmark(book.ebookId, book.storeId, "2", false).get(0).chapterNo);

        // the screens over the page: scrap lists, search, settings
        for (Object[] screen : new Object[][] { { R.id.button_scraplist, CremaPDFScrapListFragment2.class },
                { R.id.button_search, CremaPDFSearchFragment.class }, { R.id.button_setting, CremaPDFSettingFragment.class } }) {
            activity.findViewById((Integer) screen[0]).performClick();
            ShadowLooper.idleMainLooper();
            assertTrue(screen[1].toString(), shown(activity, (Class<?>) screen[1]));
            activity.onBackPressed();
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void readingAloudStopsAtTheVoiceTextLicence() throws Exception {
        // the system starts the read-aloud notification service and binds the panel to it
        com.quavolio.ebook.fourth.TTSService service = Robolectric.buildService(com.quavolio.ebook.fourth.TTSService.class).create().startCommand(0, 1).get();
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new android.content.ComponentName(RuntimeEnvironment.getApplication(), com.quavolio.ebook.fourth.TTSService.class), service.onBind(null));
        CremaPDFActivity activity = open();
        android.view.View play = activity.findViewById(R.id.ib_play); // it takes taps, not clicks
        long now = android.os.SystemClock.uptimeMillis();
        play.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        play.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(added(activity, CremaPDFTTSFragment.class));
        // the licence check refused (VT_CHECKLICENSE_ERROR_INVALIDFORMAT), so no engine was loaded
        AppA.idleUntil(() -> refused());
        assertTrue(refused());
    }

    private static boolean refused() {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.equals("vtCheckLisense() : vtCheckLicense : -2")) return true;
        }
        return false;
    }

    private static boolean added(CremaPDFActivity activity, Class<?> type) {
        for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.isAdded()) return true;
        }
        return false;
    }

    private static boolean shown(CremaPDFActivity activity, Class<?> type) {
        for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.isVisible()) return true;
        }
        return false;
    }
}
