/*
 * Drives the PDF viewer under Robolectric with native graphics. pdf() builds a three-page A4
 * document with PDFBox. shelve() stores a BookInfo row pointing at it, and reopen() selects that
 * book and builds CremaPDFActivity, waiting until its PDFView has opened all three pages. The
 * fields book, owner and viewer are shared between helpers: owner must be set before shelve for
 * the book to become a store book, and viewer is what tearDown closes. setUp starts the store
 * server through AppA.open, and tearDown backs out, pauses and waits for the PDFView to close
 * before AppA.close, so no open document carries into the next test. Static helpers send touches
 * and pump the main looper; AppA.idleUntil and settled() wait on work that happens off the looper.
 */
package com.garvirio.crema.lunar.ui.viewer.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garvirio.crema.lunar.manager.account.CremaAccountManager;
import com.garvirio.crema.lunar.manager.book.CremaBookManager;
import com.garvirio.crema.lunar.ui.AppA;
import com.garvirio.crema.module.common.Const;
import com.garvirio.crema.module.db.DBHelper;
import com.garvirio.crema.module.db.object.BookInfo;
import com.garvirio.crema.module.util.Utils;
import com.garvirio.crema.standin.StoreServerStandIn;
import com.pelbenex.epub.AppBStart;
import com.quavolio.ebook.fourth.R;

import java.io.File;

import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageFitDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowLooper;

import com.garvirio.crema.lunar.ui.viewer.pdf.fragment.CremaPDFEduFragment;
import com.garvirio.crema.lunar.ui.viewer.pdf.fragment.CremaPDFScrapListFragment2;
import com.garvirio.crema.lunar.ui.viewer.pdf.fragment.CremaPDFSearchFragment;
import com.garvirio.crema.lunar.ui.viewer.pdf.fragment.CremaPDFSettingFragment;
import com.garvirio.crema.lunar.ui.viewer.pdf.fragment.CremaPDFTTSFragment;

import udk.android.reader.view.pdf.PDFView;

/** A PDF book in the PDF viewer: pages, bookmarks, zoom, outline, search, highlight, memo, edu audio, its screens; a DRM book and reading aloud stop at their licences. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CremaPDFActivityTest {
    /**
     * Holds paper.pdf and, in the tests that need them, sealed.pdf and track.mp3, all in the same
     * folder.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Started by AppA.open in setUp; the sync test points Const's domain at its port.
     */
    private StoreServerStandIn store;

    @Before
    public void setUp() throws Exception {
        store = AppA.open();
    }

    @After
    public void tearDown() throws Exception {
        // Null when the test never built a viewer, such as the media-only setup before the first
        // open.
        if (viewer != null) { // the reader leaves the book, and the viewer closes it
            PDFView view = viewer.get().findViewById(R.id.pdf_viewer);
            // At most three back presses, each followed by idling, until the activity is
            // finishing; a screen left open over the page can take one of them.
            for (int i = 0; i < 3 && !viewer.get().isFinishing(); i++) {
                viewer.get().onBackPressed();
                ShadowLooper.idleMainLooper();
            }
            viewer.pause();
            // Pausing lets the viewer close the document; the wait holds until PDFView reports it
            // is no longer opened.
            AppA.idleUntil(() -> !view.isOpened());
        }
        AppA.close(store);
    }

    /** pages "Page n river words", chapters on pages 1 and 3, a sound clip (track.mp3 beside the file) played from page 2 */
    private File pdf(int count) throws Exception {
        // The same name on every call, so a second call in one test overwrites the first document.
        File file = new File(tmp.getRoot(), "paper.pdf");
        try (PDDocument doc = new PDDocument()) {
            // Helvetica at 24 pt, with the baseline at (72, 700) in PDF points from the bottom
            // left; the highlight test presses at (175, 708) on this line.
            PDType1Font font = new PDType1Font(Standard14Fonts.FontName.HELVETICA);
            PDDocumentOutline outline = new PDDocumentOutline();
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
                // Every page except 2 gets an outline item fitting that page, so three pages give
                // Chapter 1 and Chapter 3 and the outline list has two rows.
                if (i != 2) {
                    PDOutlineItem item = new PDOutlineItem();
                    item.setTitle("Chapter " + i);
                    PDPageFitDestination dest = new PDPageFitDestination();
                    dest.setPage(page);
                    item.setDestination(dest);
                    outline.addLast(item);
                } else {
                    // Page 2 instead gets a Screen annotation whose Rendition action plays a media
                    // clip named by the relative file name track.mp3, which the edu test writes
                    // beside paper.pdf.
                    COSDictionary clip = new COSDictionary();
                    clip.setItem(COSName.S, COSName.getPDFName("MCD"));
                    clip.setString(COSName.D, "track.mp3");
                    COSDictionary rendition = new COSDictionary();
                    rendition.setItem(COSName.S, COSName.getPDFName("MR"));
                    rendition.setItem(COSName.C, clip);
                    COSDictionary action = new COSDictionary();
                    action.setItem(COSName.S, COSName.getPDFName("Rendition"));
                    action.setItem(COSName.R, rendition);
                    COSDictionary screen = new COSDictionary();
                    screen.setItem(COSName.TYPE, COSName.ANNOT);
                    screen.setItem(COSName.SUBTYPE, COSName.getPDFName("Screen"));
                    // PDRectangle takes x, y, width and height, so the clip's area spans 72 to 172
                    // across and 100 to 200 up.
                    screen.setItem(COSName.RECT, new PDRectangle(72, 100, 100, 100).getCOSArray());
                    screen.setItem(COSName.A, action);
                    page.setAnnotations(java.util.List.of(PDAnnotation.createAnnotation(screen)));
                }
            }
            doc.getDocumentCatalog().setDocumentOutline(outline);
            doc.save(file);
        }
        return file;
    }

    /**
     * The book most recently shelved; reopen selects it, and the tests use its ebookId and storeId
     * for database lookups.
     */
    private BookInfo book;
    /** the signed-in reader whose store book the next shelved book is, if any */
    private StoreServerStandIn.User owner;
    /**
     * Set by reopen or the DRM test, and closed by tearDown.
     */
    private org.robolectric.android.controller.ActivityController<CremaPDFActivity> viewer;

    private CremaPDFActivity open() throws Exception {
        return open("PDF", "1");
    }

    private CremaPDFActivity open(String type, String subType) throws Exception {
        // A drmType of "0" makes the book unprotected, and every call builds a fresh three-page
        // document.
        shelve(type, subType, "0", pdf(3));
        return reopen();
    }

    /** the downloaded book on the shelf */
    private void shelve(String type, String subType, String drmType, File file) {
        // Built with the title "Paper", which the clipboard test later finds in the copied text.
        book = AppA.book("Paper", "2026-01-01 10:00:00");
        book.contentsType = type;
        book.contentsSubType = subType;
        book.drmType = drmType;
        // chapterNo is "1" for PDF and "2" otherwise; the PDF_EDU test relies on this to open at
        // page 2, where the clip is.
        book.chapterNo = "PDF".equals(type) ? "1" : "2";
        book.tts = "1";
        book.readDirection = "0";
        book.savePath = file.getPath();
        // With a signed-in owner the row becomes store0's book of that user, so leaving the viewer
        // syncs its annotations; without one, AppA.book's own keys stay.
        if (owner != null) {
            book.storeId = "store0";
            book.userNo = owner.userNo;
        }
        DBHelper.getInstance(RuntimeEnvironment.getApplication()).insertBookInfo(book);
    }

    /** the viewer as the runner starts it, on the selected book */
    private CremaPDFActivity reopen() throws Exception {
        CremaBookManager.getInstance().setSelectedBook(book);
        // No intent is passed: the viewer reads the book that was just set on CremaBookManager.
        viewer = Robolectric.buildActivity(CremaPDFActivity.class).setup();
        CremaPDFActivity activity = viewer.get();
        PDFView view = activity.findViewById(R.id.pdf_viewer);
        // Waits until the document is open with its three pages; a book that never opens keeps
        // this waiting until AppA.idleUntil gives up.
        AppA.idleUntil(() -> view.isOpened() && view.getPageCount() == 3);
        return activity;
    }

    @Test
    public void aPdfOpensPagesBookmarksAndShowsItsScreens() throws Exception {
        CremaPDFActivity activity = open();
        DBHelper db = DBHelper.getInstance(activity);
        PDFView view = activity.findViewById(R.id.pdf_viewer);
        assertEquals(3, view.getPageCount());
        // A visible rect exists only if some part of the view is on the screen.
        assertTrue(view.getGlobalVisibleRect(new android.graphics.Rect())); // the page is on the screen
        activity.onKeyDown(KeyEvent.KEYCODE_PAGE_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_PAGE_DOWN));
        // The page-down key is handled off the looper, so the test waits for page 2 instead of
        // asserting at once.
        AppA.idleUntil(() -> view.getPage() == 2);
        assertEquals(2, view.getPage());

        // a bookmark on page 2, kept in the DB as the scrap list reads it
        activity.findViewById(R.id.button_screen_bookmark).performClick();
        assertTrue(view.hasBookmarkAtPage(2));
        // The bookmark row stores the page, "2", as its chapterNo.
        assertEquals("2", db.selectBookAnnotationBookmark(book.ebookId, book.storeId, "2", false).get(0).chapterNo);
        // and in the list the viewer reads back when the book opens again
        assertEquals(1, db.selectBookAnnotationList(book.ebookId, book.storeId, "1", false, false).size());

        // the screens over the page: scrap lists, search, settings (which leave the screen's brightness, 120, as it is)
        Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 120);
        tapPage(activity); // the first-use guide over the page closes
        // Each entry is a button id and the fragment class it must show: scrap list, search and
        // settings in turn.
        for (Object[] screen : new Object[][] { { R.id.button_scraplist, CremaPDFScrapListFragment2.class },
                { R.id.button_search, CremaPDFSearchFragment.class }, { R.id.button_setting, CremaPDFSettingFragment.class } }) {
            if (!activity.findViewById(R.id.layout_menu).isShown()) tapPage(activity); // the menu, which search hides 2 s after it closes, shows again
            AppBStart.tap(activity.findViewById((Integer) screen[0]));
            // One second covers the settings screen's 500 ms delay before it reads the brightness,
            // so the assert below sees any change it made.
            ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS); // the settings read the screen's brightness after 500 ms
            assertTrue(screen[1].toString(), shown(activity, (Class<?>) screen[1]));
            assertEquals(120, Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
            activity.onBackPressed();
            // Two seconds after each back press lets the closed screen and the menu settle before
            // the next button.
            ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        }
    }

    @Test
    public void readingAloudStopsAtTheVoiceTextLicence() throws Exception {
        // the system starts the read-aloud notification service and binds the panel to it
        com.quavolio.ebook.fourth.TTSService service = Robolectric.buildService(com.quavolio.ebook.fourth.TTSService.class).create().startCommand(0, 1).get();
        // Registers the started service's binder, so the panel's bindService call is answered with
        // it.
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new android.content.ComponentName(RuntimeEnvironment.getApplication(), com.quavolio.ebook.fourth.TTSService.class), service.onBind(null));
        CremaPDFActivity activity = open();
        tapPage(activity); // the first-use guide over the page closes
        tapPage(activity); // the menu shows
        // ib_play reacts to touches, so it is driven with AppBStart.tap after the guide is closed
        // and the menu shown.
        AppBStart.tap(activity.findViewById(R.id.ib_play)); // it takes taps, not clicks
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        // added() checks isAdded only, so this passes whether or not the panel is visible.
        assertTrue(added(activity, CremaPDFTTSFragment.class));
        // its panel stands at the bottom, across the screen, with the bottom bar above it
        View panel = activity.findViewById(R.id.layout_tts_control);
        int[] at = new int[2];
        panel.getLocationInWindow(at);
        // The panel's bottom edge equals the window height and its width equals the window width.
        assertEquals(activity.getWindow().getDecorView().getHeight(), at[1] + panel.getHeight());
        assertEquals(activity.getWindow().getDecorView().getWidth(), panel.getWidth());
        // the licence check refused (VT_CHECKLICENSE_ERROR_INVALIDFORMAT), so no engine was loaded
        AppA.idleUntil(() -> refused());
        assertTrue(refused());
    }

    @Test
    public void aDrmBookWhoseLicenceIsRefusedDoesNotOpen() throws Exception {
        File sealed = new File(tmp.getRoot(), "sealed.pdf");
        // A few bytes replace the document, and drmType "1" below marks the book as protected.
        java.nio.file.Files.write(sealed.toPath(), new byte[] { (byte) 0x9c, 0x11, (byte) 0xf0, 0x00, 0x42, (byte) 0xe7 });
        shelve("PDF", "1", "1", sealed);
        CremaBookManager.getInstance().setSelectedBook(book);
        // Built directly rather than through reopen, which would wait for a document that never
        // opens.
        viewer = Robolectric.buildActivity(CremaPDFActivity.class).setup();
        CremaPDFActivity activity = viewer.get();
        // the DRM module refuses without a licence (0xC1120C00); the viewer says so and closes
        assertTrue(activity.isFinishing());
        // The expected toast comes from the same Utils method the app uses for this error code.
        assertEquals(Utils.getUndrmErrormessage(activity, "c1120c00L"), ShadowToast.getTextOfLatestToast());
        assertTrue(!((PDFView) activity.findViewById(R.id.pdf_viewer)).isOpened());
    }

    @Test
    public void aDoubleTapZoomsInAroundTheTap() throws Exception {
        CremaPDFActivity activity = open();
        PDFView view = activity.findViewById(R.id.pdf_viewer);
        float fit = view.getZooming();
        // The view's middle: a tap there turns no page and, as a double tap, shows no menu.
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f; // the middle: no page turn, no menu
        long now = SystemClock.uptimeMillis();
        // Two 50 ms taps 150 ms apart, each with its own down time, which the view takes as a
        // double tap.
        touch(view, now, now, MotionEvent.ACTION_DOWN, x, y);
        touch(view, now, now + 50, MotionEvent.ACTION_UP, x, y);
        touch(view, now + 150, now + 150, MotionEvent.ACTION_DOWN, x, y);
        touch(view, now + 150, now + 200, MotionEvent.ACTION_UP, x, y);
        Bitmap frame = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // The zoom runs one step per rendered frame, so frames are drawn into an offscreen bitmap
        // until the zoom service stops, at most 500 times.
        for (int i = 0; i < 500 && view.getZoomService().isActivated(); i++) {
            view.renderFrame(new Canvas(frame));
        }
        // A double tap doubles the fit zoom, give or take 0.01, and leaves the page at 1.
        assertEquals(fit * 2, view.getZooming(), 0.01f);
        assertEquals(1, view.getPage());
    }

    @Test
    public void theOutlineGoesToAChapterAndTheSeekBarNamesIt() throws Exception {
        CremaPDFActivity activity = open();
        PDFView view = activity.findViewById(R.id.pdf_viewer);
        click(activity, R.id.button_scraplist);
        ListView toc = activity.findViewById(R.id.list_outline);
        // Two rows, because page 2 has no outline item; row 1 is Chapter 3, which starts on page
        // 3.
        assertEquals(2, toc.getAdapter().getCount());
        View chapter3 = toc.getAdapter().getView(1, null, toc);
        assertEquals("Chapter 3", ((TextView) chapter3.findViewById(R.id.text_title)).getText().toString());
        assertEquals("3p", ((TextView) chapter3.findViewById(R.id.toc_page)).getText().toString());
        chapter3.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(3, view.getPage());
        // Choosing a chapter also closes the scrap list.
        assertTrue(!shown(activity, CremaPDFScrapListFragment2.class));

        // dragging the page bar over a chapter's page names the chapter (read after the book opened)
        SeekBar bar = activity.findViewById(R.id.seekbar_page);
        TextView named = activity.findViewById(R.id.textView_selectToc);
        // Sets progress 0 again on every check until the label shows, because the chapter list is
        // only read after the book has opened.
        AppA.idleUntil(() -> {
            bar.setProgress(0);
            return named.getVisibility() == View.VISIBLE;
        });
        assertEquals("Chapter 1", named.getText().toString());
        // The bar counts from 0, so progress 1 is page 2, where no chapter starts, and the label
        // hides.
        bar.setProgress(1);
        assertEquals(View.GONE, named.getVisibility());
        // with Direction on the bar runs from the last page: a finger at its start names page 3's chapter
        tapPage(activity); // the first-use guide over the page closes
        tapPage(activity); // the menu shows
        AppBStart.tap(activity.findViewById(R.id.button_inverse));
        // With the direction reversed, progress 0 is the last page, page 3, so the label names
        // Chapter 3; the finger is lifted only after the screenshot.
        Runnable lift = AppA.seek(bar, 0);
        assertEquals("Chapter 3", named.getText().toString());
        AppA.saveScreen(activity, "pdf-reverse-page-bar.png");
        lift.run();
    }

    @Test
    public void searchListsThePagesFoundAndGoesToOne() throws Exception {
        CremaPDFActivity activity = open();
        PDFView view = activity.findViewById(R.id.pdf_viewer);
        click(activity, R.id.button_search);
        // The search screen is found by its class-name tag.
        CremaPDFSearchFragment search = (CremaPDFSearchFragment) activity.getSupportFragmentManager().findFragmentByTag("CremaPDFSearchFragment");
        // nothing typed: the viewer asks for a word
        search.getView().findViewById(R.id.button_search).performClick();
        AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.need_input_search_text), ((TextView) asked.findViewById(android.R.id.message)).getText().toString());
        asked.dismiss();

        ((EditText) search.getView().findViewById(R.id.edit_search)).setText("river");
        search.getView().findViewById(R.id.button_search).performClick();
        GridView found = search.getView().findViewById(R.id.gv_search_list);
        // Every page contains "river", so a finished search lists three pages; it runs off the
        // looper, hence the wait.
        AppA.idleUntil(() -> search.getView().findViewById(R.id.searching_text).getVisibility() == View.GONE && found.getAdapter().getCount() == 3);
        assertEquals(3, found.getAdapter().getCount());
        // Grid position 1 is page 2, labelled 2p, and choosing it turns there and closes the
        // search.
        View page2 = found.getAdapter().getView(1, null, found);
        assertEquals("2p", ((TextView) page2.findViewById(R.id.tv_pdf_page)).getText().toString());
        page2.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(2, view.getPage());
        assertTrue(!shown(activity, CremaPDFSearchFragment.class));
    }

    @Test
    public void aHighlightAndAMemoAreListedAndKeptWithTheBook() throws Exception {
        // a signed-in reader's store book, whose leaving syncs it
        Const.setDomain("127.0.0.1:" + store.port());
        owner = store.addUser("store0", "reader", "pw");
        CremaAccountManager.getInstance().setDBHelper(DBHelper.getInstance(RuntimeEnvironment.getApplication()));
        CremaAccountManager.getInstance().setUser("store0", "reader", owner.userNo);
        CremaPDFActivity activity = open();
        PDFView view = activity.findViewById(R.id.pdf_viewer);
        // a long press on "river" selects it; the menu's highlight, then its pen
        float[] word = at(view, 175, 708);
        press(view, word[0], word[1]);
        assertEquals("river", view.getSelectedText());
        // Each popup tap goes through tapInPopup, which also checks that the control lies inside
        // the screen's width.
        tapInPopup(R.id.tv_context_highlight);
        tapInPopup(R.id.tv_context_pen);

        // a long press where there is no text: the memo
        float[] blank = at(view, 300, 400);
        press(view, blank[0], blank[1]);
        latestPopup().findViewById(R.id.tv_context_memo).performClick();
        ShadowLooper.idleMainLooper();
        ((EditText) activity.findViewById(R.id.memobody)).setText("ask about the river");
        click(activity, R.id.button_save);
        // Page 1 now holds two annotations: the highlight and the memo.
        assertEquals(2, view.getAnnotationIds(1).size());
        // the memo stands where the finger was
        assertTrue(view.selectAnnotationAt(blank[0] + 2, blank[1] + 2));
        assertEquals("ask about the river", view.getAnnotationContents(1, view.getSelectedAnnotationId()));
        // a tap on the highlight: its menu's share, then the share menu's copy
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        long now = SystemClock.uptimeMillis();
        // Three pixels right of where the word's press was, still inside the highlight.
        touch(view, now, now, MotionEvent.ACTION_DOWN, word[0] + 3, word[1]);
        touch(view, now, now + 50, MotionEvent.ACTION_UP, word[0] + 3, word[1]);
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        tapInPopup(R.id.tv_context_share);
        tapInPopup(R.id.tv_context_clipboard);
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) activity.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        // The clipboard is written asynchronously; the copied text starts with the store prefix
        // and the title Paper.
        AppA.idleUntil(() -> clipboard.hasPrimaryClip());
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().startsWith("[Bookstore eBook]-Paper\n"));

        // the scrap list's highlight tab lists the highlight with its text
        click(activity, R.id.button_scraplist);
        click(activity, R.id.layout_tab_highlight);
        ListView highlights = activity.findViewById(R.id.list_bookmark);
        assertEquals(1, highlights.getAdapter().getCount());
        View row = highlights.getAdapter().getView(0, null, highlights);
        assertEquals("river", ((TextView) row.findViewById(R.id.highlight_text)).getText().toString());
        // This back press closes the scrap list; the next one leaves the viewer.
        activity.onBackPressed();

        // leaving keeps both in the book's annotation row (XFDF) and syncs it: the store holds it for other devices,
        // and the row comes back in the sync's answer
        activity.onBackPressed();
        viewer.pause();
        AppA.idleUntil(() -> !view.isOpened());
        // Waits until the server holds the syncDraledexPdf entry for this user's book and the type
        // "4" row has a seq from the sync's answer.
        AppA.idleUntil(() -> store.shelves.containsKey(owner.userNo) && store.shelves.get(owner.userNo).get(book.ebookId) != null
                && store.shelves.get(owner.userNo).get(book.ebookId).has("syncDraledexPdf")
                && DBHelper.getInstance(activity).selectUpSyncAnnotations(book.ebookId, book.storeId, "4").stream().anyMatch(r -> r.seq != null && !r.seq.isEmpty()));
        com.google.gson.JsonObject held = store.shelves.get(owner.userNo).get(book.ebookId);
        assertTrue(held.toString(), held.has("syncDraledexPdf") && held.getAsJsonObject("syncDraledexPdf").get("message").getAsString().contains("ask about the river"));
        java.util.List<com.garvirio.crema.module.db.object.BookAnnotation> rows = DBHelper.getInstance(activity).selectUpSyncAnnotations(book.ebookId, book.storeId, "4");
        assertEquals(1, rows.size());
        // One row with status C, whose memo holds the XFDF carrying both the highlight and the
        // memo text.
        assertEquals("C", rows.get(0).statusCd);
        assertTrue(rows.get(0).memo, rows.get(0).memo.contains("<highlight") && rows.get(0).memo.contains("ask about the river"));
        // the row as a sync leaves it (with its page percent) is read back when the book opens again
        rows.get(0).pagePercent = "0";
        DBHelper.getInstance(activity).updateBookAnnotation(rows.get(0));
        CremaPDFActivity again = reopen();
        PDFView reopened = again.findViewById(R.id.pdf_viewer);
        AppA.idleUntil(() -> reopened.getAnnotationIds(1).size() == 2);
        assertEquals(2, reopened.getAnnotationIds(1).size());
    }

    @Test
    public void eduAudioPlaysFromThePageInItsPanel() throws Exception {
        File clip = new File(tmp.getRoot(), "track.mp3");
        // A one-byte file at the clip's path; ShadowMediaPlayer is told its length is 75,000 ms,
        // which shows as 00:01:15.
        java.nio.file.Files.write(clip.toPath(), new byte[] { 1 });
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getPath()), new ShadowMediaPlayer.MediaInfo(75000, 0));
        // PDF_EDU gives chapterNo "2", so the viewer opens on the page that has the clip.
        CremaPDFActivity activity = open("PDF_EDU", "2"); // opens at page 2, which has the clip
        PDFView view = activity.findViewById(R.id.pdf_viewer);
        View play = activity.findViewById(R.id.btn_play_audio);
        assertEquals(View.VISIBLE, play.getVisibility());
        // Two seconds let the opening menu hide before the guide is tapped away.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS); // the menu the viewer opens with hides
        AppBStart.tap(activity.findViewById(R.id.pdf_guide)); // the first-use guide over the page goes at a tap
        AppBStart.tap(play);
        assertTrue(view.isMediaActivatedAsPlaying());
        assertTrue(shown(activity, CremaPDFEduFragment.class));
        assertEquals("00:01:15", ((TextView) activity.findViewById(R.id.tv_audio_total_time)).getText().toString());
        assertTrue(activity.findViewById(R.id.iv_audio_play).isSelected());
        assertTrue(activity.findViewById(R.id.iv_audio_play).isShown()); // the player shows while the clip plays

        // the time bar follows the clip, and Forward goes 5 s on from where the clip is
        SeekBar bar = activity.findViewById(R.id.sb_audio_time);
        ShadowLooper.idleMainLooper(3600, java.util.concurrent.TimeUnit.MILLISECONDS);
        // After 3600 ms of playing, the bar must be at least 3600 and no more than 50 ms behind
        // the player.
        int at = settled(bar, view);
        assertTrue(at >= 3600 && view.getMediaCurrentPosition() - at <= 50);
        // The label is built for positions under 10 s: for example, at 3620 ms it reads 00:00:03.
        assertEquals("00:00:0" + at / 1000, ((TextView) activity.findViewById(R.id.tv_audio_current_time)).getText().toString());
        AppA.saveScreen(activity, "pdf-audio-player.png");
        long tapped = SystemClock.uptimeMillis();
        AppBStart.tap(activity.findViewById(R.id.iv_audio_next));
        // Forward goes 5000 ms on from `at`, plus the time that has passed since the tap, within
        // 50 ms.
        assertTrue(Math.abs(view.getMediaCurrentPosition() - (at + 5000 + SystemClock.uptimeMillis() - tapped)) <= 50); // and plays on from there

        // Loop A, then Loop A-B 1 s later: past B, the clip goes back to A
        int a = settled(bar, view);
        AppBStart.tap(activity.findViewById(R.id.iv_audio_repeat));
        ShadowLooper.idleMainLooper(1000, java.util.concurrent.TimeUnit.MILLISECONDS);
        int b = settled(bar, view);
        AppBStart.tap(activity.findViewById(R.id.iv_audio_repeat));
        AppA.idleUntil(() -> view.getMediaCurrentPosition() < b);
        assertTrue(view.getMediaCurrentPosition() >= a && view.getMediaCurrentPosition() < b);

        // the same button pauses while the panel shows
        AppBStart.tap(play);
        // The play button pauses while the panel shows, and the panel's play control is no longer
        // selected.
        assertTrue(view.isMediaActivatedAsPausing());
        assertTrue(!activity.findViewById(R.id.iv_audio_play).isSelected());

        // closing the panel, in the menu a tap on the page shows, stops the clip and the player's time loop
        tapPage(activity);
        AppBStart.tap(activity.findViewById(R.id.btn_close));
        assertTrue(!view.isMediaActivated());
        // Waits until no thread's stack mentions CremaPDFEduFragment, which shows the player's
        // time loop has ended.
        AppA.idleUntil(() -> !java.util.Arrays.deepToString(Thread.getAllStackTraces().values().toArray()).contains("CremaPDFEduFragment"));
        assertTrue(!java.util.Arrays.deepToString(Thread.getAllStackTraces().values().toArray()).contains("CremaPDFEduFragment"));
    }

    /** the clip's time bar once the player has read where the clip is (a frame's time behind at most), the clock held */
    private static int settled(SeekBar bar, PDFView view) throws InterruptedException {
        // Waits up to 5 s of real time, in 20 ms steps, until the bar is non-zero and at most 50
        // ms behind the player; on timeout it returns whatever the bar shows.
        long end = System.currentTimeMillis() + 5000;
        while ((bar.getProgress() == 0 || view.getMediaCurrentPosition() - bar.getProgress() > 50) && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        return bar.getProgress();
    }

    /** a finger's tap on the page's middle, where it is drawn */
    private static void tapPage(CremaPDFActivity activity) {
        AppBStart.tap(activity.findViewById(R.id.pdf_viewer));
        // Two seconds keep the next tap from counting as a double tap and let the opening menu
        // hide.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS); // a single tap, not a double one; the menu the viewer opens with hides after 2 s
    }

    /** a tap on the viewer's control, and what it starts */
    private static void click(CremaPDFActivity activity, int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void touch(View view, long down, long at, int action, float x, float y) {
        MotionEvent e = MotionEvent.obtain(down, at, action, x, y, 0);
        view.dispatchTouchEvent(e);
        // Recycled after dispatch, because the view does not keep the event.
        e.recycle();
    }

    /** a finger held at (x, y) past the long-press time, then lifted */
    private static void press(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        touch(view, now, now, MotionEvent.ACTION_DOWN, x, y);
        // A second held down passes the long-press time before the finger lifts with the same down
        // time.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        touch(view, now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y);
        ShadowLooper.idleMainLooper();
    }

    /** the view position of a point of the current page given in PDF points (origin bottom left) */
    private static float[] at(PDFView view, float px, float py) {
        RectF b = view.getRenderedPDF().getBounds();
        // 595 by 842 points is the A4 size the pages were built with; y is flipped because PDF y
        // grows upward while view y grows downward.
        float scale = b.width() / 595f;
        return new float[] { b.left + px * scale, b.top + (842 - py) * scale };
    }

    /** a tap at the middle of the latest popup's control, which stands inside the screen's width */
    private static void tapInPopup(int id) {
        View root = latestPopup().getRootView(), control = root.findViewById(id);
        int[] at = new int[2];
        control.getLocationInWindow(at);
        // Adds the popup window's x offset to the control's right edge and asserts it stays within
        // the display's width.
        int left = ((android.view.WindowManager.LayoutParams) root.getLayoutParams()).x;
        assertTrue(left + at[0] + control.getWidth() <= root.getResources().getDisplayMetrics().widthPixels);
        long now = SystemClock.uptimeMillis();
        // Down and up 50 ms apart at the control's centre, in the popup root's window coordinates.
        touch(root, now, now, MotionEvent.ACTION_DOWN, at[0] + control.getWidth() / 2f, at[1] + control.getHeight() / 2f);
        touch(root, now, now + 50, MotionEvent.ACTION_UP, at[0] + control.getWidth() / 2f, at[1] + control.getHeight() / 2f);
        ShadowLooper.idleMainLooper();
    }

    private static View latestPopup() {
        return org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private static boolean refused() {
        // Scans every log line, of any tag, for the refused-licence message.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.equals("vtCheckLisense() : vtCheckLicense : -2")) return true;
        }
        return false;
    }

    private static boolean added(CremaPDFActivity activity, Class<?> type) {
        for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Only added is checked, unlike shown(), which also needs the fragment to be visible.
            if (type.isInstance(f) && f.isAdded()) return true;
        }
        return false;
    }

    private static boolean shown(CremaPDFActivity activity, Class<?> type) {
        for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // isVisible needs the fragment to be added, not hidden, and to have a view attached
            // and visible.
            if (type.isInstance(f) && f.isVisible()) return true;
        }
        return false;
    }
}
