/*
 * Robolectric tests of app B's viewer, which take a book from the slide frame's shelf into
 * ViewerActivity. Each test first fetches the library list from a local CMS server and logs a
 * reader on. It then writes a book file into that reader's books directory and inserts the
 * matching T_Books row. Finally it taps the first shelf row and starts ViewerActivity with the
 * intent that tap produced. The helpers build small EPUB and CPUB zips, run the main looper
 * between short sleeps, and find the option overlay windows through the shadow window manager. The
 * shelf lists only rows that already exist, so shelve must run before fromShelf.
 */
package com.soltetor.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Looper;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.soltetor.viewer.database.KephAnnotationDBAdapter;
import com.soltetor.viewer.view.CPUBBookViewer;

import com.garvirio.crema.lunar.ui.viewer.epub.CremaEPUBActivity;
import com.garvirio.crema.module.db.DBHelper;
import com.garvirio.crema.module.db.object.BookInfo;
import com.soltetor.viewer.activity.SlideFrameActivity;
import com.soltetor.viewer.app.ViewerSettings;
import com.soltetor.viewer.activity.ViewerActivity;
import com.soltetor.viewer.fragment.ShelfFragment;
import com.soltetor.viewer.provider.KephCommon;
import com.soltetor.viewer.provider.KephDatabaseAdapter;
import com.soltetor.viewer.provider.item.BookItem;
import com.soltetor.viewer.service.KephService;
import com.soltetor.viewer.util.CommonUtil;
import com.soltetor.viewer.view.EPUBBookViewer;
import com.soltetor.viewer.view.ViewerLayout;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import kr.co.pelbenex.ebook.drm.file.FileManager;
import kr.co.pelbenex.ebook.service.IN3ServiceCache;
import com.rensalor.android.ebook.epub.In3ScriptStandIn;

import kr.co.pelbenex.standin.LibraryCmsStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * App B's viewer: a book opened from the shelf of the slide frame.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = KephApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppBViewerTest {

    /**
     * Built fresh in each setUp and closed in tearDown, so no test reuses another's server.
     */
    private LibraryCmsStandIn cms;
    private Application app;

    @Before
    public void setUp() throws Exception {
        cms = new LibraryCmsStandIn(0);
        app = RuntimeEnvironment.getApplication();
        // Cleared before the library request so that each test starts without whatever an earlier
        // test left in the service cache.
        IN3ServiceCache.clearCache();
        // setUp fails here at once if requestLibrary returns false, rather than letting a test
        // break later on an unknown library.
        assertTrue(new KephService(app).requestLibrary(cms.url(LibraryCmsStandIn.LIST_HOST) + "/KEPH_B2B/GetLibListInfo",
                KephCommon.KEPH_STORE_ID, KephCommon.KEPH_DEVICE_TYPE));
        // The library and user ids must match the ones shelve writes and the books directory is
        // looked up with; otherwise the shelf and the file paths would belong to different
        // readers.
        KephLogon logon = new KephLogon();
        logon.lib_id = "seoul";
        logon.user_id = "reader1";
        logon.user_passwd = "pass1";
        logon.unique_id = "reader1";
        Keph.sharedKeph().getLogonManage().logon(app, logon);
    }

    @After
    public void tearDown() {
        cms.close();
    }

    /**
     * Makes a solid 60 by 80 PNG of one color, so each CPUB page differs only by color. The
     * quality argument has no effect on lossless PNG.
     */
    private static byte[] png(int color) {
        Bitmap b = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * Inserts one T_Books row and stores the returned row id on the item, which later updateItem
     * calls need to find the row. The internal id joins library and goods id, so B010 becomes
     * seoul_B010, the key that getBook and the annotation queries use.
     */
    private BookItem shelve(String goods, String title, String docType, String drmType, String file) {
        BookItem b = new BookItem();
        b.setInternalId("seoul_" + goods);
        b.setGoodId(goods);
        b.setTitle(title);
        b.setSortTitle(title);
        b.setAuthors("Kim Minsu");
        b.setServerId("seoul");
        b.setUserId("reader1");
        b.setReturnDate("2099-01-01");
        b.setPurchaseDate("2026-12-01");
        b.setDownloadDate("2026-12-02");
        b.setFileName(file);
        b.setDocType(docType);
        b.setDrmType(drmType);
        b.setContentSort("017");
        b.setId(KephDatabaseAdapter.getInstance(app).insertItem("T_Books", b));
        return b;
    }

    /**
     * Each round sleeps 20 ms so that background threads can post their results, then runs
     * everything queued on the main looper. Fifty rounds thus wait about one second plus the
     * queued work.
     */
    private static void idle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The shelf of the slide frame as a list (the header's option), its first row tapped. */
    private Intent fromShelf() throws InterruptedException {
        // setup drives the frame up to resumed, and the idle lets the shelf fragment fill its grid
        // before it is read.
        SlideFrameActivity frame = Robolectric.buildActivity(SlideFrameActivity.class).setup().get();
        idle(5);
        GridView list = (GridView) ((ShelfFragment) frame.getmFragment()).getView().findViewById(R.id.slide_shelf_books_list);
        // Switches the shelf to its list form before the tap, and idles again so that the switch
        // has applied.
        frame.optionClicked();
        idle(5);
        // Always taps row 0. The callers leave exactly one book on the shelf at this point.
        list.performItemClick(list.getChildAt(0), 0, 0);
        // getNextStartedActivity removes the intent from the queue, so a later call sees only
        // activities started after this one.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(ViewerActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    /**
     * Writes a minimal EPUB into the reader's books directory. Its mimetype entry comes first, and
     * container.xml points at one OPF whose spine holds the single chapter c1.xhtml.
     */
    private void epub(String name) throws Exception {
        File f = new File(FileManager.getBooksDirectory(app, "seoul", "reader1"), name);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(f))) {
            out.putNextEntry(new ZipEntry("mimetype"));
            out.write("application/epub+zip".getBytes());
            out.putNextEntry(new ZipEntry("META-INF/container.xml"));
            out.write(("<container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\"><rootfiles>"
                    + "<rootfile full-path=\"OEBPS/book.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>").getBytes());
            out.putNextEntry(new ZipEntry("OEBPS/book.opf"));
            out.write(("<package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\"><metadata/><manifest>"
                    + "<item id=\"c1\" href=\"c1.xhtml\" media-type=\"application/xhtml+xml\"/></manifest><spine><itemref idref=\"c1\"/></spine></package>").getBytes());
            out.putNextEntry(new ZipEntry("OEBPS/c1.xhtml"));
            out.write("<html xmlns=\"http://www.w3.org/1999/xhtml\"><body><p>The river ran quiet.</p></body></html>".getBytes());
        }
    }

    @Test
    public void epubWithDrmIsRefusedAndADrmFreeOneGoesToAppAsViewer() throws Exception {
        // The shelf row names the same file as the zip written above, so the viewer finds the file
        // and the DRM type alone decides what happens.
        epub("B001.epub");
        BookItem book = shelve("B001", "The Quiet River", "epub", "IDS", "B001.epub");
        // no licence profile (the IDS licence server refused the logon): nothing to decrypt with
        ViewerActivity activity = Robolectric.buildActivity(ViewerActivity.class, fromShelf()).setup().get();
        idle(50);
        // The refusal shows as the FileNotFound toast and the viewer closing itself.
        assertEquals(app.getString(R.string.FileNotFound), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        // Null because fromShelf already took the ViewerActivity intent off the queue, so nothing
        // else was started.
        assertNull(shadowOf(app).getNextStartedActivity());
        // the same book without DRM is unpacked and handed to app A's EPUB viewer
        book.setDrmType("");
        // updateItem finds the row by the id that shelve stored on the item.
        KephDatabaseAdapter.getInstance(app).updateItem("T_Books", book);
        Robolectric.buildActivity(ViewerActivity.class, fromShelf()).setup();
        idle(50);
        assertEquals(CremaEPUBActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The book info is looked up with a key built from the same BookItem, and its save path
        // must hold the unpacked OEBPS folder with the chapter file from epub().
        BookInfo handed = DBHelper.getInstance(app).selectBookInfo(CommonUtil.makeBookInfo(book));
        assertEquals("EPUB", handed.contentsType);
        assertTrue(Arrays.asList(new File(handed.savePath, "OEBPS").list()).contains("c1.xhtml"));
    }

    @Test
    public void aVolumeKeyWithNoViewerOfItsOwnIsIgnored() throws Exception {
        epub("B001.epub");
        shelve("B001", "The Quiet River", "epub", "", "B001.epub");
        ViewerActivity activity = Robolectric.buildActivity(ViewerActivity.class, fromShelf()).setup().get();
        idle(50); // handed to app A's EPUB viewer
        // onKeyDown returns true, so the volume key counts as handled by this activity even after
        // the book went to the other viewer.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
    }

    /** The items of the first list or grid in a view tree. */
    private static int count(View v) {
        // Depth-first, the first AbsListView found wins and its count is returned, or -1 if the
        // tree has none. For example, a popup whose grid holds three thumbnails gives 3.
        if (v instanceof AbsListView) return ((AbsListView) v).getCount();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                int n = count(((ViewGroup) v).getChildAt(i));
                if (n >= 0) return n;
            }
        }
        return -1;
    }

    /** A three-page CPUB book on the shelf, opened from there in B's viewer. */
    private ViewerActivity openCpub() throws Exception {
        // Pages are stored as img/p1.png to img/p3.png, red, green and blue, numbered from 1 in
        // the entry names.
        File zip = new File(FileManager.getBooksDirectory(app, "seoul", "reader1"), "B010.cpub");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            int[] pages = { Color.RED, Color.GREEN, Color.BLUE };
            for (int i = 0; i < pages.length; i++) {
                out.putNextEntry(new ZipEntry("img/p" + (i + 1) + ".png"));
                out.write(png(pages[i]));
            }
        }
        // The row is inserted only after the file is complete, so the viewer never opens a
        // half-written zip.
        shelve("B010", "Picture Walks", "cpub", "", "B010.cpub");
        ViewerActivity activity = Robolectric.buildActivity(ViewerActivity.class, fromShelf()).setup().get();
        idle(50);
        return activity;
    }

    @Test
    @Config(shadows = In3ScriptStandIn.RecordingWebView.class)
    public void bsEpubViewerOpensABookAndItsReadAloudStopsAtTheVoiceTextLicence() throws Exception {
        // The CPUB book is opened only to get a running ViewerActivity that can host the EPUB
        // viewer. The EPUB book is shelved afterwards and never opened from the shelf.
        ViewerActivity activity = openCpub();
        BookItem book = shelve("B020", "River Notes", "epub", "", "B020.epub");
        // The book is laid out already unpacked, under a directory named after its internal id
        // seoul_B020.
        File dir = new File(activity.getCacheDir(), "epub/seoul_B020");
        write(dir, "META-INF/container.xml", "<container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\"><rootfiles>"
                + "<rootfile full-path=\"OEBPS/book.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>");
        // dc:language is ko. The English voice is refused further down because the book is marked
        // Korean.
        write(dir, "OEBPS/book.opf", "<package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\" unique-identifier=\"id\">"
                + "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:title>River Notes</dc:title><dc:identifier id=\"id\">urn:b020</dc:identifier><dc:language>ko</dc:language></metadata>"
                + "<manifest><item id=\"c1\" href=\"c1.xhtml\" media-type=\"application/xhtml+xml\"/><item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/></manifest>"
                + "<spine toc=\"ncx\"><itemref idref=\"c1\"/></spine></package>");
        // The single navPoint label, The Bank, is the title the contents popup must show below.
        write(dir, "OEBPS/toc.ncx", "<ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" version=\"2005-1\"><navMap>"
                + "<navPoint id=\"n1\" playOrder=\"1\"><navLabel><text>The Bank</text></navLabel><content src=\"c1.xhtml\"/></navPoint></navMap></ncx>");
        write(dir, "OEBPS/c1.xhtml", "<html xmlns=\"http://www.w3.org/1999/xhtml\"><body><p>The river ran quiet. Boats slept on the bank.</p></body></html>");
        EPUBBookViewer epub = new EPUBBookViewer(activity);
        ((ViewGroup) activity.findViewById(R.id.tv_loading_msg).getParent()).addView(epub, 0);
        epub.openBook(book);
        idle(50);
        // the option overlay a tap shows (the page script stand-in does no hit tests)
        Method show = ViewerLayout.class.getDeclaredMethod("showOption");
        show.setAccessible(true);
        show.invoke(epub);
        // The overlay window is picked out by its read-aloud start button.
        View overlay = overlay(activity, R.id.btn_tts_start);
        // the font popup shows each face in its own font; with the book's style off, a face chosen there loads
        // from the assets and is kept
        overlay.findViewById(R.id.epub_header_text).performClick();
        View fonts = shadowOf(app).getLatestPopupWindow().getContentView();
        fonts.findViewById(R.id.viewer_fontset_bookstyle).performClick(); // off: the book's own style no longer rules
        fonts.findViewById(R.id.viewer_setting_fontface3).performClick();
        Typeface chosen = ((TextView) fonts.findViewById(R.id.viewer_fontset_fontsample)).getTypeface();
        assertTrue(chosen != null && chosen != Typeface.DEFAULT);
        // The saved face index must equal KOPUB's, the face behind the third radio button that was
        // clicked.
        assertEquals(ViewerSettings.FontFace.KOPUB.getIndex(), ViewerSettings.getInstance(activity).getFontFaceIndex());
        assertTrue(((RadioButton) fonts.findViewById(R.id.viewer_setting_fontface3)).isChecked());
        // the contents popup lists the book's chapters
        overlay.findViewById(R.id.epub_header_list).performClick();
        idle(5);
        View contents = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.viewer_scrap_result1);
        assertEquals("The Bank", ((TextView) ((ViewGroup) contents.findViewById(R.id.scrap_result_list)).getChildAt(0).findViewById(R.id.page_title)).getText().toString());
        // read-aloud options: an English voice is refused for a Korean book; voice B, faster
        overlay.findViewById(R.id.ll_tts_options).performClick();
        // Kept in a variable because the refusal AlertDialog opened next becomes the latest
        // dialog, yet the clicks after it still go to this options dialog.
        Dialog options = ShadowDialog.getLatestDialog();
        options.findViewById(R.id.tv_speaker_c).performClick();
        assertEquals(app.getString(R.string.text_viewer_tts_unsupport_speaker),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        options.findViewById(R.id.tv_speaker_b).performClick();
        options.findViewById(R.id.iv_speed_plus).performClick();
        options.findViewById(R.id.tv_ok).performClick();
        assertEquals("Voice B 1.2x", ((TextView) overlay.findViewById(R.id.tv_tts_options_value)).getText().toString());
        // an emptied page limit is no number: OK closes the dialog
        overlay.findViewById(R.id.ll_tts_page_limit).performClick();
        Dialog emptied = ShadowDialog.getLatestDialog();
        ((EditText) emptied.findViewById(R.id.et_page_limit)).setText("");
        emptied.findViewById(R.id.tv_ok).performClick();
        // With an empty field, OK still closes the dialog instead of keeping it open over an
        // unparsable number.
        assertTrue(!emptied.isShowing());
        // reading stops after page 2
        overlay.findViewById(R.id.ll_tts_page_limit).performClick();
        Dialog limit = ShadowDialog.getLatestDialog();
        ((EditText) limit.findViewById(R.id.et_page_limit)).setText("2");
        limit.findViewById(R.id.tv_ok).performClick();
        assertTrue(!limit.isShowing());
        // reading aloud: the first sentence goes to VoiceText, whose licence check refuses; TTS stops
        overlay.findViewById(R.id.btn_tts_start).performClick();
        // Polls for at most 200 rounds, about four seconds, so that a read-aloud that never stops
        // fails the assertions instead of hanging the test.
        for (int i = 0; i < 200 && !epub.isTtsStopped(); i++) idle(1);
        // The stop label may hide a little after the stop flag is set, so it gets its own bounded
        // wait.
        for (int i = 0; i < 50 && overlay.findViewById(R.id.tv_tts_stop).getVisibility() == View.VISIBLE; i++) idle(1);
        assertTrue(epub.isTtsStopped());
        assertEquals(View.INVISIBLE, overlay.findViewById(R.id.tv_tts_stop).getVisibility());
    }

    /**
     * Returns the first window root that contains the id, or null. The callers use the result
     * directly, so a missing overlay shows up as a NullPointerException.
     */
    private static View overlay(Activity activity, int id) {
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            if (v.findViewById(id) != null) return v;
        }
        return null;
    }

    private static void write(File root, String path, String text) throws Exception {
        File f = new File(root, path);
        // Creates the parent folders first, since paths such as OEBPS/c1.xhtml name directories
        // that do not exist yet.
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(text.getBytes("UTF-8"));
        }
    }

    /**
     * Shared between calls so that MOVE and UP events carry the same down time as the DOWN that
     * began the gesture. A gesture must therefore start with ACTION_DOWN.
     */
    private static long downTime;

    private static void touch(View v, int action, float x, long after) {
        if (action == MotionEvent.ACTION_DOWN) downTime = android.os.SystemClock.uptimeMillis();
        // The event time is the down time plus after, and y is fixed at 300. For example, 400, 250
        // and 100 over 0, 20 and 40 ms make a quick right-to-left swipe.
        MotionEvent e = MotionEvent.obtain(downTime, downTime + after, action, x, 300, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void cpubFromTheShelf() throws Exception {
        ViewerActivity activity = openCpub();
        ViewGroup content = (ViewGroup) activity.findViewById(R.id.tv_loading_msg).getParent();
        CPUBBookViewer viewer = (CPUBBookViewer) content.getChildAt(0);
        // Total is 3, one page per image entry, and page numbers here count from 0.
        assertEquals(3, viewer.getTotal());
        assertEquals(0, viewer.getPage());
        // 33, a third in whole percent, is what the row holds while the first of three pages is
        // shown.
        assertEquals(33, KephDatabaseAdapter.getInstance(app).getBook("seoul", "seoul_B010", "reader1").getProgress());
        // a swipe from right to left turns the page
        View page = viewer.findViewById(R.id.imageView);
        touch(page, MotionEvent.ACTION_DOWN, 400, 0);
        touch(page, MotionEvent.ACTION_MOVE, 250, 20);
        touch(page, MotionEvent.ACTION_UP, 100, 40);
        idle(20);
        assertEquals(1, viewer.getPage());
        // a tap shows the option overlay; its bookmark icon marks the page in KephAnnotation.db
        touch(page, MotionEvent.ACTION_DOWN, 200, 0);
        touch(page, MotionEvent.ACTION_UP, 200, 50);
        idle(5);
        View overlay = null;
        // Unlike the overlay helper, this loop keeps the last matching window, not the first.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            if (v.findViewById(R.id.epub_header_bookmark) != null) overlay = v;
        }
        overlay.findViewById(R.id.epub_header_bookmark).performClick();
        KephAnnotationDBAdapter annotations = new KephAnnotationDBAdapter(app).open();
        // The bookmark is stored under page index 1, the page the swipe turned to.
        assertEquals(1, annotations.selectBookForPageNo("seoul_B010", 1).size());
        // A second click on the same page toggles the bookmark off, so the query comes back empty.
        overlay.findViewById(R.id.epub_header_bookmark).performClick(); // again: removed
        assertTrue(annotations.selectBookForPageNo("seoul_B010", 1).isEmpty());
        annotations.close();
        // the thumbnail popup lists the pages; the mediator's jump is what its items and the seek bar do
        overlay.findViewById(R.id.epub_header_thumb).performClick();
        idle(5);
        PopupWindow thumbs = shadowOf(app).getLatestPopupWindow();
        assertTrue(thumbs.isShowing());
        // Three items, one thumbnail for each page of the book.
        assertEquals(3, count(thumbs.getContentView()));
        // goPage(2) lands on index 2, the last of the three pages.
        viewer.getBookMediator().goPage(2);
        idle(20);
        assertEquals(2, viewer.getPage());
        // the overlay's page bar, touched where it is drawn at page 2 of 3, opens page 2 (index 1)
        thumbs.dismiss();
        idle(5);
        SeekBar bar = overlay.findViewById(R.id.epub_pager);
        int[] at = new int[2];
        bar.getLocationInWindow(at);
        // x lies two thirds of the way along the bar's track inside its padding, and y is the
        // bar's vertical middle. Both are in window coordinates, since the event goes to the
        // overlay root.
        float x = at[0] + bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * 2 / 3f, y = at[1] + bar.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        overlay.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        overlay.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(20);
        // The bar counts from 1, so its progress of 2 matches page index 1 in the viewer.
        assertEquals(2, bar.getProgress());
        assertEquals(1, viewer.getPage());
        // The bitmap has the overlay's size, so the page drawn under it is cropped to the overlay
        // window.
        Bitmap shot = Bitmap.createBitmap(overlay.getWidth(), overlay.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shot);
        for (int i = 0; i < 30; i++) activity.getWindow().getDecorView().draw(canvas); // each drawn frame steps the slide
        overlay.draw(canvas); // the overlay's window over the page
        // The path is relative to the working directory, and the target folder must already exist
        // for the stream to open.
        try (FileOutputStream out = new FileOutputStream("target/app-b-cpub-pager.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
