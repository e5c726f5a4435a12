/*
 * Robolectric tests of the image-book viewer fragment, run on a temporary folder of three
 * solid-colour PNG pages. AsyncTasks run inline because setUp replaces their executor, so a
 * fragment commit followed by a main-looper idle leaves the first page decoded. The helpers then
 * read the page's centre pixel and the "n / total" indicator. Swipes, the seek bar, the thumbnail
 * grid and bookmarks drive the viewer, and two tests call the image controller directly to check
 * its memory cache. Other tests cover an undecodable page, a DRM book without its key, and the
 * landscape two-page spread.
 */
package com.quavolio.bdb.cpub.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garvirio.crema.module.common.Const;
import com.garvirio.crema.module.db.object.BookInfo;
import com.quavolio.bdb.cpub.controller.BDBImageController;
import com.quavolio.bdb.cpub.controller.IBDBCPubDrmHelper;
import com.quavolio.ebook.fourth.R;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * App A's image-book viewer on a book of three page images (red, green, blue).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageBookViewTest {
    /**
     * Page colours in reading order; page index i is written as "page(i+1).png", so its expected
     * colour is PAGES[i].
     */
    private static final int[] PAGES = {Color.RED, Color.GREEN, Color.BLUE};

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private FragmentActivity activity;
    private BDBImageBookView viewer;

    @Before
    public void setUp() {
        // Runs every AsyncTask body synchronously on the calling thread, so page loading finishes
        // inside idle(); tearDown resets the override so it does not carry into other tests.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        ShadowPausedAsyncTask.reset();
    }

    private BookInfo writeBook() throws Exception {
        return writeBook(60, 80);
    }

    private BookInfo writeBook(int width, int height) throws Exception {
        // TemporaryFolder.newFolder fails when the folder already exists, so each test can call
        // writeBook only once.
        File dir = tmp.newFolder("book");
        for (int i = 0; i < PAGES.length; i++) {
            Bitmap page = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            page.eraseColor(PAGES[i]);
            try (FileOutputStream out = new FileOutputStream(new File(dir, "page" + (i + 1) + ".png"))) {
                // PNG is lossless, so the decoded pixels keep exactly the colours the assertions
                // compare with.
                page.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        BookInfo book = new BookInfo();
        book.savePath = dir.getAbsolutePath();
        // drmType "0" is the value the DRM test changes to "1" to make the book need a key.
        book.drmType = "0";
        book.title = "Three colours";
        book.ebookId = "E1";
        book.storeId = "S1";
        book.chapterNo = "";
        return book;
    }

    private void open(BookInfo book) {
        viewer = new BDBImageBookView();
        viewer.setBookInfo(book);
        // commitNow attaches the fragment synchronously so its view exists; idle then runs the
        // loading it posted.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, viewer).commitNow();
        idle();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private <T extends View> T find(int id) {
        return viewer.getView().findViewById(id);
    }

    private int shownColor() {
        ImageView page = find(R.id.imageView);
        Bitmap bitmap = ((BitmapDrawable) page.getDrawable()).getBitmap();
        // Samples the centre pixel of the shown bitmap; for a 60x80 page that is (30, 40).
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private String pageInfo() {
        return ((TextView) find(R.id.textview_navigator_info2)).getText().toString();
    }

    /** a swipe across the page, then the turn's frames drawn until it is over; true if a turn showed */
    private boolean swipe(float fromX, float toX) {
        View page = find(R.id.imageView);
        long t = SystemClock.uptimeMillis();
        // Sends down, move and up within 40 ms at y=200; going from 280 to 40 is a leftward swipe
        // that turns to the next page, and 40 to 280 turns back.
        page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 200, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 200, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 200, 0));
        idle();
        View turn = find(R.id.animaion_page);
        // The turn view is visible only while a turn animation runs, so its state right after the
        // gesture tells whether a turn started.
        boolean turned = turn.getVisibility() == View.VISIBLE;
        // Math.max(1, …) stops createBitmap from throwing when the turn view has zero size.
        Bitmap frame = Bitmap.createBitmap(Math.max(1, turn.getWidth()), Math.max(1, turn.getHeight()), Bitmap.Config.ARGB_8888);
        // Each draw moves the animation on by a frame; the loop ends once the view is no longer
        // visible, and the bound of 50 draws stops an animation that never ends from hanging the
        // test.
        for (int i = 0; i < 50 && turn.getVisibility() == View.VISIBLE; i++) {
            turn.draw(new Canvas(frame));
        }
        // Runs what the end of the turn posted, such as the page change, before the caller reads
        // the page.
        idle();
        return turned;
    }

    @Test
    public void opensTheBookOnPageOne() throws Exception {
        open(writeBook());
        assertEquals(Color.RED, shownColor());
        assertEquals("1 / 3", pageInfo());
        assertEquals("Three colours", ((TextView) find(R.id.BookTitle)).getText().toString());
    }

    @Test
    public void aBookOfPagesUnderOneKilobyteOpens() throws Exception {
        // Pages of 12x16 pixels make PNG files under one kilobyte, and the viewer must still open
        // them.
        open(writeBook(12, 16));
        assertEquals(Color.RED, shownColor());
        assertEquals("1 / 3", pageInfo());
    }

    @Test
    public void swipesTurnPagesAndTheSeekBarGoesToAPage() throws Exception {
        open(writeBook());
        assertTrue(swipe(280, 40));
        assertEquals(Color.GREEN, shownColor());
        assertEquals("2 / 3", pageInfo());
        swipe(280, 40);
        // A third leftward swipe on page 3 starts no turn, so swipe returns false and blue stays
        // shown.
        assertFalse(swipe(280, 40)); // no page after the last
        assertEquals(Color.BLUE, shownColor());
        assertEquals("3 / 3", pageInfo());
        swipe(40, 280);
        assertEquals(Color.GREEN, shownColor());

        SeekBar seekBar = find(R.id.seekbar_navigator);
        // Setting the progress from code does not count as a user touch, so the stop-tracking
        // callback is called by hand to make the viewer jump; progress 1 leads to page 1, as the
        // red pixel and "1 / 3" confirm.
        seekBar.setProgress(1);
        viewer.onStopTrackingTouch(seekBar);
        idle();
        assertEquals(Color.RED, shownColor());
        assertEquals("1 / 3", pageInfo());
    }

    private BDBImageController controller(BookInfo book) {
        // Builds the controller directly for a directory of images in two-page mode, with a DRM
        // helper that reports no DRM and a callback that does nothing, so the cache can be checked
        // without the fragment.
        return new BDBImageController(activity, book.savePath, "", BDBImageController.SUPPORT_MODE.DIRECTORY,
                BDBImageController.DISPLAY_MODE.TWO_PAGE, 1, new IBDBCPubDrmHelper() {
                    @Override public boolean isDrm() { return false; }
                    @Override public byte[] getFileContent(String fn) { return null; }
                }, nIdx -> { });
    }

    @Test
    public void loadingTheNextPagesKeepsTheCurrentPage() throws Exception {
        BDBImageController controller = controller(writeBook());
        // Loading the following pages puts page index 1 in the memory cache while the current
        // index stays 0.
        controller.loadBitmapMore();
        assertEquals(0, controller.getCurrentIndex());
        assertEquals(Color.GREEN, controller.getBitmapFromMemCache(1).getPixel(30, 40));
    }

    @Test
    public void aPageTooBigForTwoInTheCacheCanBeOpenedAgain() throws Exception {
        BDBImageController controller = controller(writeBook());
        controller.CACHE_COUNT = controller.REQUEST_BACKGROUND_MAX_SIZE = 1; // as a first page over half the cache sets them
        controller.loadBitmap(false);
        // A second load of the same page with the one-entry cache must still leave page 0 cached
        // and readable.
        controller.loadBitmap(false); // the seek bar let go on the same page, or a turn to portrait
        assertEquals(Color.RED, controller.getBitmapFromMemCache(0).getPixel(30, 40));
    }

    @Test
    public void aPageThatDoesNotDecodeLeavesTheOthersReadable() throws Exception {
        BookInfo book = writeBook();
        // Overwrites page one with bytes that are not an image, after the book is written and
        // before it opens.
        try (FileOutputStream out = new FileOutputStream(new File(book.savePath, "page1.png"))) {
            out.write("not an image".getBytes());
        }
        open(book);
        // The count still includes the broken page, and a swipe still reaches the green page two.
        assertEquals("1 / 3", pageInfo());
        swipe(280, 40);
        assertEquals(Color.GREEN, shownColor());
        assertEquals("2 / 3", pageInfo());
    }

    private GridView openThumbnails() {
        // The bookmark-list button opens the thumbnail grid; the grid is measured and laid out at
        // 480x800 by hand so that getChildAt returns item views.
        find(R.id.button_bookmark_list).performClick();
        idle();
        GridView grid = activity.findViewById(R.id.list_book);
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 800);
        return grid;
    }

    @Test
    public void thumbnailGridShowsEveryPageAndOpensThePickedOne() throws Exception {
        open(writeBook());
        GridView grid = openThumbnails();
        assertEquals(3, grid.getAdapter().getCount());
        View third = grid.getChildAt(2);
        // Thumbnails are labelled with 1-based page numbers, so position 2 shows "3".
        assertEquals("3", ((TextView) third.findViewById(R.id.book_title)).getText().toString());
        Bitmap thumb = ((BitmapDrawable) ((ImageView) third.findViewById(R.id.book_cover)).getDrawable()).getBitmap();
        assertEquals(Color.BLUE, thumb.getPixel(5, 5));

        // Clicking item 2 opens the third page and closes the grid, which is why list_book is no
        // longer found.
        grid.performItemClick(third, 2, 2);
        idle();
        assertEquals(Color.BLUE, shownColor());
        assertEquals("3 / 3", pageInfo());
        assertNull(activity.findViewById(R.id.list_book));
    }

    @Test
    public void bookmarkIsAddedAndRemovedOnThePage() throws Exception {
        open(writeBook());
        swipe(280, 40);
        View mark = find(R.id.button_bookmark_on);
        mark.performClick();
        // Advances the looper clock by 150 ms so that delayed work posted by the bookmark click
        // runs before the grid is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        GridView grid = openThumbnails();
        // The bookmark was added on page 2, so only row 1 shows the marker.
        assertEquals(View.INVISIBLE, grid.getChildAt(0).findViewById(R.id.book_bookmark_on).getVisibility());
        assertEquals(View.VISIBLE, grid.getChildAt(1).findViewById(R.id.book_bookmark_on).getVisibility());
        // Pops the thumbnail grid off the back stack to get back to the page.
        activity.getSupportFragmentManager().popBackStackImmediate();

        swipe(280, 40); // the next page has no bookmark, and the way back still has it
        swipe(40, 280);
        // The same button on the bookmarked page 2 now removes the mark, which the reopened grid
        // shows as invisible on row 1.
        mark.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        grid = openThumbnails();
        assertEquals(View.INVISIBLE, grid.getChildAt(1).findViewById(R.id.book_bookmark_on).getVisibility());
    }

    @Test
    public void drmBookIsRefusedWithoutItsKey() throws Exception {
        // Initialises the app's paths so that Const.getCachePath() points at the folder checked at
        // the end.
        Const.initPath(activity);
        BookInfo book = writeBook();
        book.drmType = "1"; // a DRM book, even one whose pages read as plain images
        viewer = new BDBImageBookView();
        viewer.setBookInfo(book);
        // the DRM module gives no page of it, and the viewer fails to open it
        assertThrows(NullPointerException.class, () -> activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, viewer).commitNow());
        File decrypted = new File(Const.getCachePath() + "temp/");
        // The temp folder under the cache path must be empty, so no decrypted page was left on
        // disk.
        assertEquals(0, decrypted.list().length);
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeShowsTwoPagesSideBySide() throws Exception {
        // The "land" qualifier gives a landscape configuration, in which the viewer shows two
        // pages at once.
        open(writeBook());
        ImageView page = find(R.id.imageView);
        Bitmap spread = ((BitmapDrawable) page.getDrawable()).getBitmap();
        // Two 60-pixel pages side by side make a 120-pixel spread: x=30 falls in page 1 (red) and
        // x=90 falls in page 2 (green).
        assertEquals(120, spread.getWidth());
        assertEquals(Color.RED, spread.getPixel(30, 40));
        assertEquals(Color.GREEN, spread.getPixel(90, 40));
        assertEquals("1 ~ 2 / 3", pageInfo());

        // A leftward swipe moves a whole spread, to page 3 alone; the right half is left
        // transparent and the indicator's second number is empty, which gives "3 ~  / 3".
        swipe(400, 100);
        spread = ((BitmapDrawable) page.getDrawable()).getBitmap();
        assertEquals(Color.BLUE, spread.getPixel(30, 40));
        assertEquals(Color.TRANSPARENT, spread.getPixel(90, 40));
        assertEquals("3 ~  / 3", pageInfo());
    }
}
