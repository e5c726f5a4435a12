/*
 * Tests of the EPUB engine on a small unpacked EPUB written to a temporary folder. The first test
 * builds the book and reads its metadata and table of contents. The view tests bind an EpubView to
 * an adapter for the book; its engine paginates, turns pages, keeps its place across orientation
 * and spread changes, selects text on a long press, makes and deletes annotations, runs the curl
 * turn and drops a page's pending load. Another test makes chapter two a fixed-layout EPUB 3 page,
 * finds text on it, and checks the memo mark and the renumbering. Results arrive asynchronously,
 * so each step waits in settle() for the state it expects.
 */
package com.rensalor.android.ebook.epub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import com.rensalor.android.ebook.AnnotationDelegator;
import com.rensalor.android.ebook.AnnotationEventListener;
import com.rensalor.android.ebook.AnnotationItem;
import com.rensalor.android.ebook.EBookEngine;
import com.rensalor.android.ebook.EBookFragmentIdentifier;
import com.rensalor.android.ebook.FindTextMatchItem;
import com.rensalor.android.ebook.TextSearchEventListener;
import com.rensalor.android.ebook.SelectionInfo;
import com.rensalor.android.ebook.PageNavigationInfo;
import com.rensalor.ebook.EBook;
import com.rensalor.ebook.EBookBuilder;
import com.rensalor.ebook.EBookBuilderFactory;
import com.rensalor.ebook.EBookTocItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadow.api.Shadow;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** App B's EPUB engine, driven as EPUBBookViewer.openBook drives it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EpubEngineBTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Writes UTF-8 text at a path relative to root, creating any missing parent folders first.
     */
    static void write(File root, String path, String text) throws Exception {
        File f = new File(root, path);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** An unpacked EPUB 2 book with two chapters and an NCX table of contents. */
    static File writeBook(File dir) throws Exception {
        // The mimetype entry and META-INF/container.xml follow the EPUB container layout, where
        // the container names OEBPS/content.opf as the package document.
        write(dir, "mimetype", "application/epub+zip");
        write(dir, "META-INF/container.xml", "<?xml version=\"1.0\"?><container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\"><rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>");
        // The spine reads c1 then c2 and uses the NCX as its table of contents; the metadata
        // supplies the title and creator asserted below.
        write(dir, "OEBPS/content.opf", "<?xml version=\"1.0\"?><package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\" unique-identifier=\"id\">"
                + "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:title>Test Book</dc:title><dc:creator>Writer</dc:creator><dc:identifier id=\"id\">urn:test:1</dc:identifier><dc:language>en</dc:language><meta name=\"cover\" content=\"cover\"/></metadata>"
                + "<manifest><item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/><item id=\"c1\" href=\"c1.xhtml\" media-type=\"application/xhtml+xml\"/><item id=\"c2\" href=\"c2.xhtml\" media-type=\"application/xhtml+xml\"/></manifest>"
                + "<spine toc=\"ncx\"><itemref idref=\"c1\"/><itemref idref=\"c2\"/></spine></package>");
        // The two navPoints map to the two chapters, which gives the table of contents its child
        // count of 2.
        write(dir, "OEBPS/toc.ncx", "<?xml version=\"1.0\"?><ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" version=\"2005-1\"><head/><docTitle><text>Test Book</text></docTitle><navMap>"
                + "<navPoint id=\"n1\" playOrder=\"1\"><navLabel><text>Chapter One</text></navLabel><content src=\"c1.xhtml\"/></navPoint>"
                + "<navPoint id=\"n2\" playOrder=\"2\"><navLabel><text>Chapter Two</text></navLabel><content src=\"c2.xhtml\"/></navPoint></navMap></ncx>");
        // Chapter one's paragraph is long enough to take more than one page, while chapter two
        // holds a single word.
        write(dir, "OEBPS/c1.xhtml", "<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>1</title></head><body><p>One upon a time there was a reader who read a book of many pages, one after the other, until the end came.</p></body></html>");
        write(dir, "OEBPS/c2.xhtml", "<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>2</title></head><body><p>Two</p></body></html>");
        return dir;
    }

    @Test
    public void buildsABookAndReadsItsMetadataAndToc() throws Exception {
        // The factory returns the EPUB builder, and build reads the unpacked folder directly.
        EBookBuilder builder = EBookBuilderFactory.getEBookBuilder(EBook.EBookType.EPUB);
        EBook book = builder.build(writeBook(tmp.newFolder("book")));

        assertEquals("Test Book", book.getTitle());
        assertEquals("Writer", book.getCreator());
        EBookTocItem toc = book.getTableOfContents();
        assertEquals(2, toc.getChildCount());
        // Child index 1 is the second navPoint.
        assertEquals("Chapter Two", toc.getChild(1).getTitle());
    }

    @Test
    @Config(shadows = In3ScriptStandIn.RecordingWebView.class)
    public void theViewPaginatesMovesBetweenPagesAndMarksAnnotations() throws Exception {
        EBook book = EBookBuilderFactory.getEBookBuilder(EBook.EBookType.EPUB).build(writeBook(tmp.newFolder("book")));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EpubView view = new EpubView(activity);
        // The view is made the activity's content so it sits in a window with a size before pages
        // are loaded.
        activity.setContentView(view);
        // as EPUBBookViewer sets its selection handles
        view.setCustomHandle(Gravity.TOP | Gravity.RIGHT, android.R.drawable.ic_menu_edit,
                Gravity.TOP | Gravity.LEFT, android.R.drawable.ic_menu_edit);
        EBookEngine engine = view.getEngine();
        List<String> events = new ArrayList<>();
        // Records selection and clear callbacks as strings so later steps can wait on them through
        // settle.
        engine.addEngineEventListener(new AnnotationEventListener() {
            public void onSelectionUpdated(SelectionInfo selInfo) { events.add("selection"); }
            public void onSelectionClear() { events.add("clear"); }
            public void onAnnotationSelected(AnnotationItem annoItem, SelectionInfo selInfo) { }
            public void onAnnotationListUpdated(EBookFragmentIdentifier frgId, List<AnnotationItem> annoList) { }
        });
        // After the adapter is bound, moving to the id decoded from null opens the book, and the
        // test then finds page 1 current.
        view.setAdapter(EpubResAdapterFactory.createAdapter(book));
        engine.moveToPage(engine.getFrgIdFactory().decode(null));
        PageNavigationInfo nav = engine.getPageNavigationInfo();
        // The page count is reported asynchronously; settle waits until it reaches 4.
        settle(() -> nav.getPageCount() == 4);

        // chapter one takes three pages of the stand-in's script, chapter two one
        assertEquals(4, nav.getPageCount());
        assertEquals(1, nav.getCurrentPageNo());
        // Page 4 is chapter two's only page, so its table of contents item is "Chapter Two".
        assertEquals("Chapter Two", engine.getTocItem(4).getTitle());
        engine.moveToNextPage();
        settle(() -> nav.getCurrentPageNo() == 2);
        assertEquals(2, nav.getCurrentPageNo());
        // turning the device in the middle of a chapter keeps the page
        ((EpubEngine) engine).onScreenOrientationChanged();
        settle(() -> nav.getPageCount() == 4 && nav.getCurrentPageNo() > 0);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(2, nav.getCurrentPageNo());
        // toggling the spread keeps each chapter hooked to its table of contents entry
        engine.toggleSpread();
        settle(() -> nav.getPageCount() == 4);
        assertEquals("Chapter Two", engine.getTocItem(4).getTitle());
        engine.moveToPrevPage();
        settle(() -> nav.getCurrentPageNo() == 1);
        assertEquals(1, nav.getCurrentPageNo());

        // a long press selects, marking makes the highlight, and it can be deleted again
        EpubXhtmlView page = ((EpubEngine) engine).getViewByOffset(0, new int[1]);
        long t = SystemClock.uptimeMillis();
        float x = page.getWidth() / 2f, y = page.getHeight() / 2f;
        page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Two seconds of looper time between down and up, with event times 2000 ms apart, make the
        // touch a long press, which starts a selection.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, x, y, 0));
        settle(() -> events.contains("selection"));
        assertTrue(events.contains("selection"));
        // Creating a highlight from the current selection ends that selection, which shows up as a
        // "clear" event; "One u" is the first five characters of chapter one.
        AnnotationItem highlight = engine.createAnnotation(AnnotationItem.Type.HIGHLIGHT, "#ff000080", null);
        settle(() -> events.contains("clear"));
        assertEquals("One u", highlight.getSelectionText());
        assertEquals(AnnotationItem.Type.HIGHLIGHT, highlight.getType());
        assertTrue(events.contains("clear"));
        // deleteAnnotation returns true for the highlight just made.
        assertTrue(engine.deleteAnnotation(highlight));

        // with the curl style, a turn runs on the curl view and a second one waits for it
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
        view.setPageTurnStyle(EpubView.TURN_STYLE_CURL);
        // The first animated turn starts and returns true, and a second one while it runs returns
        // false; once a second of wall time has passed, the curl is over and a third turn is
        // accepted.
        assertTrue(view.animateToNextPage());
        assertFalse(view.animateToNextPage());
        long curlEnd = System.currentTimeMillis() + 1000;
        settle(() -> System.currentTimeMillis() > curlEnd);
        assertTrue(view.animateToNextPage());

        // a page dropped (a preload, on turning or new settings) before its delayed load runs stays blank
        page.loadResource(page.getResourceItem(), page.getLayout(), page.getOrientation(),
                page.getPlacementInPortrait(), page.getPlacementInLandscape(), new EpubXhtmlView.PreferenceSettings());
        page.invalidateResource();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("about:blank", ((ShadowWebView) Shadow.extract(page)).getLastLoadedUrl());
    }

    @Test
    @Config(shadows = In3ScriptStandIn.RecordingWebView.class)
    public void aSearchMatchOnAFixedLayoutPageOpensItAndItsMemoIsSentWithItsIconLayout() throws Exception {
        File dir = writeBook(tmp.newFolder("book"));
        // chapter two is a fixed-layout page of an EPUB 3 book
        write(dir, "OEBPS/content.opf", new String(java.nio.file.Files.readAllBytes(new File(dir, "OEBPS/content.opf").toPath()),
                StandardCharsets.UTF_8).replace("version=\"2.0\"", "version=\"3.0\"")
                .replace("<itemref idref=\"c2\"/>", "<itemref idref=\"c2\" properties=\"rendition:layout-pre-paginated\"/>"));
        // "Two pictures" is the only text in the book that matches the search below.
        write(dir, "OEBPS/c2.xhtml", "<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>2</title></head><body><p>Two pictures</p></body></html>");
        EBook book = EBookBuilderFactory.getEBookBuilder(EBook.EBookType.EPUB).build(dir);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EpubView view = new EpubView(activity);
        activity.setContentView(view);
        view.setCustomHandle(Gravity.TOP | Gravity.RIGHT, android.R.drawable.ic_menu_edit,
                Gravity.TOP | Gravity.LEFT, android.R.drawable.ic_menu_edit);
        EBookEngine engine = view.getEngine();
        List<FindTextMatchItem> found = new ArrayList<>();
        engine.addEngineEventListener(new TextSearchEventListener() {
            // Collects every match the search reports into found.
            public void onTextFound(String keyword, FindTextMatchItem[] foundItems) { found.addAll(java.util.Arrays.asList(foundItems)); }
            public void onFindTextFinished(String keyword, boolean isCancelled) { }
        });
        view.setAdapter(EpubResAdapterFactory.createAdapter(book));
        engine.moveToPage(engine.getFrgIdFactory().decode(null));
        PageNavigationInfo nav = engine.getPageNavigationInfo();
        settle(() -> nav.getPageCount() == 4);

        // Searches every chapter for "pictures"; only chapter two matches, so one item is found
        // and moving to it opens page 4.
        engine.findTextAll("pictures", true, null);
        settle(() -> !found.isEmpty());
        assertEquals(1, found.size());
        engine.moveToFindTextMatchItem(found.get(0));
        settle(() -> nav.getCurrentPageNo() == 4);
        assertEquals(4, nav.getCurrentPageNo());

        EpubXhtmlView page = ((EpubEngine) engine).getViewByOffset(0, new int[1]);
        long t = SystemClock.uptimeMillis();
        // A long press at (100, 100) on the fixed-layout page starts a selection, and
        // isInSelection is used to wait for it.
        page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 100, 100, 0));
        settle(page::isInSelection);
        AnnotationItem memo = engine.createAnnotation(AnnotationItem.Type.MEMO, "#ff000080", "a note");
        // "Two p" is the first five characters of chapter two's paragraph.
        assertEquals("Two p", memo.getSelectionText());
        String mark = ((ShadowWebView) Shadow.extract(page)).getLastLoadedUrl();
        // The last URL loaded into the page carries the mark-annotation command with a layout mode
        // of "1" in its JSON; backslashes are removed first because the JSON arrives escaped.
        assertTrue(mark, mark.contains("IN3_CMD_ACTION_MARK_ANNOTATION") && mark.replace("\\", "").contains("\"LAYOUT_MODE\":\"1\""));

        // a new pagination numbers the annotations again, the memo on the fixed-layout page too
        engine.setEngineDelegator((AnnotationDelegator) frgId -> ((EpubFrgId) frgId).getSpineIndex() == 1 ? new ArrayList<>(List.of(memo)) : null);
        // Resetting the page number to 0 lets the wait tell when applying the settings has
        // paginated again and numbered the memo as page 4.
        memo.setPageNo(0);
        engine.applyReaderSettings();
        settle(() -> memo.getPageNo() == 4);
        assertEquals(4, memo.getPageNo());
    }

    @Test
    public void aBackgroundColourTheSettingsDoNotApplyLeavesTheColourUnset() {
        EpubXhtmlView.PreferenceSettings settings = new EpubXhtmlView.PreferenceSettings();
        // setBackgroundColor returns false for this colour and leaves the setting null.
        assertFalse(settings.setBackgroundColor("#f0e0cf"));
        // unset, the page background stays white instead of turning black
        assertNull(settings.getBackgroundColor());
    }

    /** Runs the main looper, and lets the engine's background tasks run, until done holds. */
    private static void settle(BooleanSupplier done) throws InterruptedException {
        // Waits up to 15 seconds of wall time, idling 200 ms of looper time and sleeping 10 ms on
        // each pass so background threads can post their results; it returns when done holds or
        // the time runs out, and the caller's assertions report any failure.
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }
}
