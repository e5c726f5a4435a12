/*
 * Opens a four-page PDF in a 600 x 800 PDFView and attaches the navigation UI to a LinearLayout
 * through PDFUIViewEnvironment.startNavigation, with thumbnails generated automatically. The tests
 * check the quick bar's chapter title, the page counter, the go-to dialog, the thumbnail row with
 * its bookmark ribbon, history back and forward, and the zoom sub-mode. Work done on other threads
 * is awaited by polling and running the main looper. The view, the navigation layout and the
 * service are shared by the helpers and the tests.
 */
package udk.android.reader.view.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import udk.android.reader.ReaderAppContext;
import udk.android.reader.view.pdf.ui.PDFUIViewEnvironment;
import udk.android.reader.view.pdf.ui.navigation.NavigationQuickBar;
import udk.android.reader.view.pdf.ui.navigation.NavigationService;

/** The navigation under a PDFView: quick bar, page info, history, go to, zoom sub-mode. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    /**
     * Holds the generated PDF for one test and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    PDFView view;
    LinearLayout navigation;
    NavigationService service;

    @Before
    public void open() throws Exception {
        // A four-page file written by PDFViewTest.writePdf. The assertions below expect its
        // outline to name page 2 Chapter 1 and page 4 Chapter 2.
        File file = PDFViewTest.writePdf(tmp.newFile("book.pdf"), 4);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        view = new PDFView(activity);
        root.addView(view, 600, 800);
        navigation = new LinearLayout(activity);
        root.addView(navigation);
        // The navigation service is set up before the view is measured and before the document is
        // opened.
        service = PDFUIViewEnvironment.startNavigation(navigation, view, NavigationService.THUMBNAIL_TYPE_AUTOGENERATE);
        view.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 600, 800);
        assertTrue(view.openPDF(file.getAbsolutePath(), 1));
        // Runs the work posted while the document was opening, so the page fields are filled
        // before the tests read them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void close() {
        view.closePDF();
        ReaderAppContext.getInstance().end();
    }

    /**
     * Reads the text of a view inside the navigation layout by its id.
     */
    String text(int id) {
        return ((TextView) navigation.findViewById(id)).getText().toString();
    }

    /** the quick bar's text once its worker has posted what it is waiting for */
    String quickBarText(String expected) throws InterruptedException {
        // Polls at most 100 times, 20 ms apart, running the main looper each time. Returns the
        // bar's text whether or not it ever matched, so a failing assertion shows what was really
        // there.
        NavigationQuickBar quickBar = (NavigationQuickBar) navigation.findViewById(PDFUIViewEnvironment.ID_NAV_QUICKBAR);
        for (int i = 0; i < 100 && !expected.equals(quickBar.getText().toString()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return quickBar.getText().toString();
    }

    /**
     * Clicks a navigation view and runs the main looper so the click's posted effects are done
     * before the caller checks them.
     */
    void click(int id) {
        navigation.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void quickBarAndPageInfoFollowThePages() throws Exception {
        // the quick bar names the file until the outline has loaded, then the chapter of the page
        String first = quickBarText("book.pdf");
        // Either text is accepted on page 1, since the outline may already have loaded by the
        // first check.
        assertTrue(first, first.equals("book.pdf") || first.equals("Chapter 1"));
        assertEquals("1", text(PDFUIViewEnvironment.ID_NAV_DISP_CURRENT_PAGE));
        // The total is shown with a leading slash: four pages give "/4".
        assertEquals("/4", text(PDFUIViewEnvironment.ID_NAV_DISP_TOTAL_PAGE));
        view.nextPage();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Chapter 1", quickBarText("Chapter 1"));
        view.lastPage();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Chapter 2", quickBarText("Chapter 2"));
        assertEquals("4", text(PDFUIViewEnvironment.ID_NAV_DISP_CURRENT_PAGE));

        // go to: a dialog asks for the page
        click(PDFUIViewEnvironment.ID_NAV_GOTO);
        AlertDialog go = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText edit = (EditText) shadowOf(go).getView();
        edit.setText("3");
        go.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, view.getPage());
    }

    @Test
    public void thumbnailRowListsThePagesAndGoesToTheOneTapped() throws Exception {
        // The bookmark on page 2 is added before the thumbnails are rebuilt, so the rebuilt row
        // can show it.
        udk.android.reader.pdf.Bookmark two = new udk.android.reader.pdf.Bookmark();
        two.setPage(2);
        two.setDesc("two");
        view.getBookmarkService().addBookmarks(view.getContext(), two);
        service.invalidateThumbnails();
        // The first child of the thumbnail sub-mode container is the row, with one child per page.
        android.view.ViewGroup row = (android.view.ViewGroup) ((android.view.ViewGroup) navigation.findViewById(PDFUIViewEnvironment.ID_NAV_SUBMODE_THUMB)).getChildAt(0);
        assertEquals(4, row.getChildCount());
        View third = row.getChildAt(2);
        // Row children are 0-based and pages 1-based: child 2 is labelled "3".
        assertEquals("3", ((TextView) third.findViewById(PDFUIViewEnvironment.ID_NAV_PAGE_DESC)).getText().toString());
        // the bookmarked page wears the ribbon
        assertEquals(View.VISIBLE, row.getChildAt(1).findViewById(PDFUIViewEnvironment.ID_NAV_PAGE_BOOKMARK_RIBON).getVisibility());
        assertEquals(View.GONE, third.findViewById(PDFUIViewEnvironment.ID_NAV_PAGE_BOOKMARK_RIBON).getVisibility());
        // the pictures are drawn off the UI thread
        android.widget.ImageView picture = (android.widget.ImageView) row.getChildAt(3).findViewById(PDFUIViewEnvironment.ID_NAV_PAGE_THUMBNAIL);
        // Polls for the fourth page's picture, up to 100 rounds of 20 ms, running the main looper
        // each round.
        for (int i = 0; i < 100 && picture.getDrawable() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(picture.getDrawable() != null);
        third.performClick();
        assertEquals(3, view.getPage());
    }

    @Test
    public void historyStepsBackAndForwardThroughVisitedPages() {
        // The history holds page 1 from opening, then 3 and 4; going back twice returns to 3 and
        // then 1.
        view.page(3);
        view.page(4);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(service.canHistoryBackward());
        assertTrue(!service.canHistoryForward());
        click(PDFUIViewEnvironment.ID_NAV_MENU_HISTORY_BACKWARD_HIT);
        assertEquals(3, view.getPage());
        click(PDFUIViewEnvironment.ID_NAV_MENU_HISTORY_BACKWARD_HIT);
        assertEquals(1, view.getPage());
        // At the oldest entry, the back button itself is disabled, though the hit area was
        // clicked.
        assertTrue(!navigation.findViewById(PDFUIViewEnvironment.ID_NAV_MENU_HISTORY_BACKWARD).isEnabled());
        click(PDFUIViewEnvironment.ID_NAV_MENU_HISTORY_FORWARD_HIT);
        assertEquals(3, view.getPage());
        // a new visit drops the pages ahead
        view.page(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!service.canHistoryForward());
        click(PDFUIViewEnvironment.ID_NAV_MENU_HISTORY_BACKWARD_HIT);
        assertEquals(3, view.getPage());
    }

    @Test
    public void zoomButtonSwitchesToTheZoomBar() {
        // The thumbnail sub-mode is active after opening; the zoom button toggles between it and
        // the zoom bar.
        assertEquals(NavigationService.SubMode.THUMBNAIL, service.getSubMode());
        click(PDFUIViewEnvironment.ID_NAV_ZOOM);
        assertEquals(NavigationService.SubMode.ZOOM, service.getSubMode());
        // The zoom bar shows the zoom factor times 100, cut to an int, with "%": a zooming of 1.25
        // shows "125%".
        assertEquals((int) (view.getZooming() * 100) + "%", text(PDFUIViewEnvironment.ID_NAV_DISP_ZOOM));
        click(PDFUIViewEnvironment.ID_NAV_ZOOM);
        assertEquals(NavigationService.SubMode.THUMBNAIL, service.getSubMode());
    }
}
