/*
 * Opens unpacked EPUB books written to a temporary folder through ContentView under Robolectric,
 * with the WebView shadow named in Config doing the paging, and checks page counts, navigation,
 * page turns, fullscreen video and the refusal of a package that is not EPUB 3. The view's
 * listener records page and unsupported-book events as strings. The settle and turn helpers drive
 * the main looper until an expected state or event appears. Each test builds its own book,
 * activity and view.
 */
package kr.co.pelbenex.ebook.engine.epub30;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import kr.co.pelbenex.ebook.engine.epub30.specs.ManifestItem;
import kr.co.pelbenex.ebook.engine.epub30.specs.NavInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

/** The EPUB 3 engine, opened through its ContentView as a viewer opens it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = In3PageScriptStandIn.ShadowIncubeWebView.class)
public class IncubeEPubEngineTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Parent folders are created first so that paths such as META-INF/container.xml can be written
     * into an empty folder.
     */
    private static void write(File root, String path, String text) throws Exception {
        File f = new File(root, path);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * The body is wrapped in an XHTML document that declares the epub namespace, which the
     * epub:type attribute of the nav needs.
     */
    private static String xhtml(String body) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><html xmlns=\"http://www.w3.org/1999/xhtml\" xmlns:epub=\"http://www.idpf.org/2007/ops\"><head><title>t</title></head><body>" + body + "</body></html>";
    }

    /** An unpacked book: two chapters, a non-linear note, a nav document and a media overlay for chapter one. */
    private File writeBook(String version) throws Exception {
        // Only the package version attribute varies, so the same book serves both the EPUB 3 tests
        // and the 2.0 refusal test.
        File dir = tmp.newFolder();
        write(dir, "mimetype", "application/epub+zip");
        write(dir, "META-INF/container.xml", "<?xml version=\"1.0\"?><container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\"><rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>");
        // The spine lists c1, then note with linear no, then c2; c1 names c1-mo as its media
        // overlay, and the manifest lists c1-mo as a SMIL item.
        write(dir, "OEBPS/content.opf", "<?xml version=\"1.0\"?><package xmlns=\"http://www.idpf.org/2007/opf\" version=\"" + version + "\" unique-identifier=\"id\">"
                + "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:identifier id=\"id\">urn:test:3</dc:identifier><dc:title>Three</dc:title><dc:language>en</dc:language><meta property=\"dcterms:modified\">2026-01-01T00:00:00Z</meta></metadata>"
                + "<manifest><item id=\"nav\" href=\"nav.xhtml\" media-type=\"application/xhtml+xml\" properties=\"nav\"/>"
                + "<item id=\"c1\" href=\"c1.xhtml\" media-type=\"application/xhtml+xml\" media-overlay=\"c1-mo\"/><item id=\"c1-mo\" href=\"c1.smil\" media-type=\"application/smil+xml\"/>"
                + "<item id=\"c2\" href=\"c2.xhtml\" media-type=\"application/xhtml+xml\"/><item id=\"note\" href=\"note.xhtml\" media-type=\"application/xhtml+xml\"/></manifest>"
                + "<spine><itemref idref=\"c1\"/><itemref idref=\"note\" linear=\"no\"/><itemref idref=\"c2\"/></spine></package>");
        write(dir, "OEBPS/nav.xhtml", xhtml("<nav epub:type=\"toc\"><h1>Contents</h1><ol><li><a href=\"c1.xhtml\">Chapter One</a></li>"
                + "<li><a href=\"c2.xhtml\">Chapter Two</a><ol><li><a href=\"c2.xhtml#s2\">Section Two</a></li></ol></li></ol></nav>"));
        // 96 characters: three pages of the stand-in's script
        write(dir, "OEBPS/c1.xhtml", xhtml("<h1 id=\"p1\">Chapter One</h1><p id=\"p2\">It was a bright cold day in April, and the clocks were striking thirteen, one by one.</p>"));
        write(dir, "OEBPS/c1.smil", "<smil xmlns=\"http://www.w3.org/ns/SMIL\" version=\"3.0\"><body><par id=\"par1\"><text src=\"c1.xhtml#p1\"/><audio src=\"c1.mp3\" clipBegin=\"0s\" clipEnd=\"2s\"/></par></body></smil>");
        write(dir, "OEBPS/note.xhtml", xhtml("<p>A note read only from its link.</p>"));
        // 82 characters, section two starting at character 41: three pages, s2 on the second
        write(dir, "OEBPS/c2.xhtml", xhtml("<h1>Chapter Two</h1><p>The second chapter opens here.</p><p id=\"s2\">Its second section sits on the next page.</p>"));
        return dir;
    }

    private ContentView open(File book, List<String> events) {
        // The listener turns events into strings such as page 3, so that tests can wait for them
        // and compare them.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ContentView view = new ContentView(activity);
        view.setContentViewClient(new ContentView.EngineEventListener() {
            @Override public void onUpdatePage(int currentPage, int totalPage, int spineIndex, float offset, String path) {
                events.add("page " + currentPage);
            }
            @Override public void unsupportingBookType(int desc) {
                events.add("unsupported " + desc);
            }
        });
        activity.setContentView(view);
        // A null third argument gives no frame for fullscreen video; the video test passes one.
        view.openEPub(book.getAbsolutePath(), true, null, 0, 0);
        return view;
    }

    @Test
    public void opensAnEpub3BookReadsItsNavAndPagesThroughIt() throws Exception {
        List<String> events = new ArrayList<>();
        ContentView view = open(writeBook("3.0"), events);
        // Waits until the view can seek, has the book set and has reported at least one event, so
        // the page count has been worked out.
        settle(() -> view.isSeekable() && view.isEpubSet() && !events.isEmpty());

        // the non-linear note is not paged: 3 + 3 pages
        assertEquals(6, view.getPageCount());
        assertEquals(1, view.getCurrentPageNo());
        NavInfo nav = view.getNavInfo();
        assertEquals("Contents", nav.getTitle());
        assertEquals(2, nav.getTopNavItems().size());
        assertEquals("Chapter Two", nav.getTopNavItems().get(1).getText());
        // Chapter two's nav entry reports page 4, the first page after chapter one's three, and
        // its section lies on page 5, the second page of chapter two.
        assertEquals("4", nav.getTopNavItems().get(1).getPageNo());
        assertEquals("Section Two", view.findNavItemFromPageNumber(5).getText());
        // mResourceInfo is read directly to check that the manifest kept the media-overlay link
        // and the overlay's media type.
        ManifestItem chapter = view.getEngine().mResourceInfo.getManifest().getItem("c1");
        assertEquals("c1-mo", chapter.getMediaOverlay());
        assertEquals("application/smil+xml", view.getEngine().mResourceInfo.getManifest().getItemMediaType("c1-mo"));

        // forward into chapter two, back into chapter one, then to the section the nav names
        for (int page = 2; page <= 4; page++) {
            // Pages 2 and 3 stay in chapter one and page 4 crosses into chapter two; each turn
            // waits for its own page event.
            turn(events, view::moveToNext, page);
        }
        assertEquals(4, view.getCurrentPageNo());
        // Going back from page 4 must land on the last page of chapter one, not on its first page.
        turn(events, view::moveToPrev, 3);
        assertEquals(3, view.getCurrentPageNo());
        // The fragment s2 must lead to page 5, not to the start of chapter two on page 4.
        turn(events, () -> view.movePageToTocItem("c2.xhtml#s2"), 5);
        assertEquals(5, view.getCurrentPageNo());
    }

    @Test
    public void opensABookOnAViewAlreadyLaidOut() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ContentView view = new ContentView(activity);
        activity.setContentView(view);
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS); // laid out before the book is opened
        // Opening after layout checks that the engine also starts when no layout pass follows
        // openEPub.
        view.openEPub(writeBook("3.0").getAbsolutePath(), true, null, 0, 0);
        settle(() -> view.isSeekable() && view.isEpubSet());
        assertEquals(6, view.getPageCount());
        assertEquals("Contents", view.getNavInfo().getTitle());
    }

    @Test
    public void aVideoShownFullscreenInAFrameWithoutASurfaceIsShownAndLeftAgain() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ContentView view = new ContentView(activity);
        activity.setContentView(view);
        FrameLayout fullscreen = new FrameLayout(activity);
        // The view moves a custom view into this frame while a video plays fullscreen.
        view.openEPub(writeBook("3.0").getAbsolutePath(), true, fullscreen, 0, 0);
        settle(() -> view.isSeekable() && view.isEpubSet());

        // newer WebViews hand over a frame whose focused child is not a SurfaceView
        FrameLayout custom = new FrameLayout(activity);
        View child = new View(activity);
        child.setFocusableInTouchMode(true);
        custom.addView(child);
        child.requestFocus();
        boolean[] left = new boolean[1];
        WebView web = view.getForegroudnWebView();
        ((ShadowWebView) Shadow.extract(web)).getWebChromeClient().onShowCustomView(custom, () -> left[0] = true);
        ShadowLooper.idleMainLooper();
        assertTrue(view.isFullscreenVideoMode());
        // The frame handed over is shown as it is, even though its focused child is not a
        // SurfaceView.
        assertSame(custom, fullscreen.getChildAt(0));

        // Leaving fullscreen must call the callback given to onShowCustomView and empty the frame.
        view.hideFullscreenVideo();
        ShadowLooper.idleMainLooper();
        assertTrue(left[0]);
        assertFalse(view.isFullscreenVideoMode());
        assertEquals(0, fullscreen.getChildCount());
    }

    @Test
    public void refusesABookThatIsNotEpub3() throws Exception {
        List<String> events = new ArrayList<>();
        ContentView view = open(writeBook("2.0"), events);
        settle(() -> !events.isEmpty());
        // Exactly one event arrives, the unsupported-version code, with no page event before or
        // after it.
        assertEquals("[unsupported " + ContentView.EngineEventListener.UNSUPPORTED_VERSION + "]", events.toString());
        // The engine must not mark the book as set, and no nav is read from it.
        assertFalse(view.getEngine().mIsEpubSet);
        assertNull(view.getNavInfo());
    }

    /** Turns the page and waits for the page the engine reports after it. */
    private static void turn(List<String> events, Runnable move, int expected) throws InterruptedException {
        // Only events added after this index count, so a page event from an earlier turn cannot
        // end the wait.
        int before = events.size();
        move.run();
        settle(() -> events.subList(before, events.size()).contains("page " + expected));
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS); // the page curl ends
    }

    /** Runs the main looper, and lets the engine's page-counting task run, until done holds. */
    private static void settle(BooleanSupplier done) throws InterruptedException {
        // Gives up after 15 seconds without failing, leaving the asserts that follow to report a
        // state that never came.
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // Each round runs the main-looper tasks due within the next 200 ms, then sleeps
            // briefly so background threads can post their results.
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }
}
