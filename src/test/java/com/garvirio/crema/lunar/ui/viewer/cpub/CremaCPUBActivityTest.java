/*
 * Reads an image book end to end under Robolectric with native graphics. Three solid-colour PNG
 * pages are stored in a folder, saved as a USER_ZIP book, and opened from the shelf list into
 * CremaCPUBActivity. The single test turns pages by key, thumbnail and swipe, adds a bookmark and
 * finds it in the database and the bookmark list, changes brightness and the rotation lock in the
 * settings panel, and reopens the book to see the page and the lock kept. The page is read each
 * time from the textview_page_info label in the form page/total. Many steps idle the main looper
 * so that posted work runs before the check.
 */
package com.garvirio.crema.lunar.ui.viewer.cpub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garvirio.crema.lunar.ui.AppA;
import com.garvirio.crema.lunar.ui.MainActivity;
import com.garvirio.crema.lunar.ui.viewer.cpub.fragment.CremaCPUBBookmarkFragment;
import com.garvirio.crema.lunar.ui.viewer.cpub.fragment.CremaCPUBSettingFragment;
import com.garvirio.crema.module.db.DBHelper;
import com.garvirio.crema.module.db.object.BookAnnotation;
import com.garvirio.crema.module.db.object.BookInfo;
import com.garvirio.crema.standin.StoreServerStandIn;
import com.pelbenex.epub.AppBStart;
import com.quavolio.ebook.fourth.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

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
import org.robolectric.shadows.ShadowLooper;

/** An image book (a zip of pages the user added) read in the image book viewer from the shelf. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CremaCPUBActivityTest {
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

    private static byte[] page(int color) {
        // Draws a 40 by 60 page filled with one colour and compresses it to PNG at quality 100, so
        // the pages differ only by colour.
        Bitmap b = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void anImageBookOpensPagesThumbnailsBookmarksAndSettings() throws Exception {
        // a zip of pages as the app keeps it once added: unzipped in the book folder
        File comic = tmp.newFolder("comic");
        int[] colors = { Color.RED, Color.GREEN, Color.BLUE };
        for (int i = 0; i < colors.length; i++) {
            // The files are named 001.png to 003.png, so page order follows the names.
            try (FileOutputStream out = new FileOutputStream(new File(comic, "00" + (i + 1) + ".png"))) {
                out.write(page(colors[i]));
            }
        }
        DBHelper db = DBHelper.getInstance(RuntimeEnvironment.getApplication());
        AppA.shelfOne(db);
        BookInfo added = AppA.book("comic", "2026-01-01 10:00:00");
        // A USER_ZIP book with DRM type 0 is expected to reach the image viewer, and its save path
        // points at the unpacked folder rather than at a zip.
        added.contentsType = "USER_ZIP";
        added.drmType = "0";
        added.chapterNo = "";
        added.savePath = comic.getPath();
        db.insertBookInfo(added);

        MainActivity main = AppA.startToBookshelf(store);
        AppA.shelf(main).getView().findViewById(R.id.tv_toggle_shelf).performClick();
        AppA.shelf(main).getView().findViewById(R.id.iv_bottom_menu_viewmode).performClick();
        ShadowLooper.idleMainLooper();
        ListView list = AppA.shownList(AppA.shelf(main));
        // This is the only book on the shelf, so it sits at position 0.
        BookInfo book = (BookInfo) AppA.books(list).getItem(0);
        assertEquals("USER_ZIP", book.contentsType);
        AppA.books(list).getView(0, null, list).findViewById(R.id.list_book).performClick();
        ShadowLooper.idleMainLooper();
        Intent viewer = shadowOf(main).getNextStartedActivity();
        assertEquals(CremaCPUBActivity.class.getName(), viewer.getComponent().getClassName());

        // Replays the started intent into a real activity through setup, which runs create, start
        // and resume.
        org.robolectric.android.controller.ActivityController<CremaCPUBActivity> reading = Robolectric.buildActivity(CremaCPUBActivity.class, viewer).setup();
        CremaCPUBActivity activity = reading.get();
        View root = activity.findViewById(R.id.fragment_container);
        // Pages load asynchronously, so the test waits until the label reads 1/3.
        AppA.idleUntil(() -> text(root, R.id.textview_page_info).equals("1/3"));
        assertEquals("1/3", text(root, R.id.textview_page_info));
        assertEquals("comic", text(root, R.id.text_title));

        // next page with the page key, the navigator follows
        activity.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertEquals("2/3", text(root, R.id.textview_page_info));

        // thumbnails: one per page; picking the last goes there
        root.findViewById(R.id.button_thumbnail).performClick();
        GridView grid = root.findViewById(R.id.gv_thumbnail);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(3, grid.getAdapter().getCount());
        // Clicking position 2, the third thumbnail, jumps to page 3.
        grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 2);
        assertEquals("3/3", text(root, R.id.textview_page_info));

        // a bookmark on page 3 is kept as the other viewers keep theirs, and listed
        root.findViewById(R.id.button_bookmark).performClick();
        assertTrue(root.findViewById(R.id.button_bookmark).isSelected());
        // The annotation list for this book and store must hold one entry, whose chapterNo is the
        // page number 3.
        ArrayList<BookAnnotation> marks = db.selectBookAnnotationList(book.ebookId, book.storeId, "1", false, false);
        assertEquals(1, marks.size());
        assertEquals("3", marks.get(0).chapterNo);
        root.findViewById(R.id.button_bookmark_list).performClick();
        ShadowLooper.idleMainLooper();
        CremaCPUBBookmarkFragment bookmarks = null;
        // Finds the bookmark list fragment among the activity's fragments; if several match, the
        // last one wins.
        for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof CremaCPUBBookmarkFragment) bookmarks = (CremaCPUBBookmarkFragment) f;
        }
        assertNotNull(bookmarks);
        ListAdapter rows = ((ListView) bookmarks.getView().findViewById(R.id.list)).getAdapter();
        assertEquals(1, rows.getCount());
        // Each row shows the page number followed by p.
        assertEquals("3p", text(rows.getView(0, null, null), R.id.page_no));
        assertEquals(1, ((ListView) bookmarks.getView().findViewById(R.id.list)).getChildCount()); // the list has room to show it
        // Back closes the bookmark list and returns to the page.
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();

        // settings: the rotation lock is kept; the screen's brightness (set by hand to 120) stays, and Bright goes up to the system's 255
        android.content.ContentResolver system = activity.getContentResolver();
        // Brightness is set to manual mode at 120 before the panel opens, so the later check of
        // 120 shows that opening the panel leaves the brightness alone.
        Settings.System.putInt(system, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        Settings.System.putInt(system, Settings.System.SCREEN_BRIGHTNESS, 120);
        AppBStart.tap(root); // a tap on the page's middle shows the menu
        AppBStart.tap(root.findViewById(R.id.button_setting));
        // Idles the looper for one second of clock time so the panel's opening work finishes.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        CremaCPUBSettingFragment settings = null;
        for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof CremaCPUBSettingFragment) settings = (CremaCPUBSettingFragment) f;
        }
        assertNotNull(settings);
        assertEquals(120, Settings.System.getInt(system, Settings.System.SCREEN_BRIGHTNESS));
        // Fourteen taps on the up button are enough to reach the top, and the value must stop
        // there.
        for (int i = 0; i < 14; i++) AppBStart.tap(settings.getView().findViewById(R.id.iv_bright_up));
        assertEquals(255, Settings.System.getInt(system, Settings.System.SCREEN_BRIGHTNESS));
        AppBStart.tap(settings.getView().findViewById(R.id.cb_screen_rotate_lock));
        settings.getView().findViewById(R.id.cb_screen_rotate_lock).jumpDrawablesToCurrentState(); // its tick drawn to the end for the screen
        // Saves a screenshot of the panel with the lock ticked.
        AppA.saveScreen(activity, "cpub-settings-lock.png");
        // The lock is kept as the boolean preference KEY_COMIC_SCREEN_LOCK; the requested
        // orientation is checked again after reopening.
        assertTrue(com.quavolio.ebook.fourth.Yes24PrefrenceManager.getInstance(activity).getBoolean("KEY_COMIC_SCREEN_LOCK"));

        // the reader turns back to page 2 and leaves; the book reopens from the shelf where it was left
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        // Back closed the settings panel, so the left key turns from page 3 to page 2.
        activity.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        assertEquals("2/3", text(root, R.id.textview_page_info));
        activity.onBackPressed();
        // Driving pause, stop and destroy lets the viewer record the page it was left on before
        // the book is opened again.
        reading.pause().stop().destroy();
        AppA.books(list).getView(0, null, list).findViewById(R.id.list_book).performClick();
        ShadowLooper.idleMainLooper();
        // The shelf click started a new intent, which becomes a second viewer activity.
        org.robolectric.android.controller.ActivityController<CremaCPUBActivity> reopening = Robolectric.buildActivity(CremaCPUBActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        CremaCPUBActivity reopened = reopening.get();
        View again = reopened.findViewById(R.id.fragment_container);
        AppA.idleUntil(() -> text(again, R.id.textview_page_info).equals("2/3"));
        assertEquals("2/3", text(again, R.id.textview_page_info));
        assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, reopened.getRequestedOrientation()); // the kept lock holds

        // a left-to-right swipe turns back; with Direction on, the same swipe turns forward
        swipe(again);
        assertEquals("1/3", text(again, R.id.textview_page_info));
        AppBStart.tap(again); // the menu
        // button_inverse switches the Direction setting, after which the same swipe turns forward,
        // from 1/3 to 2/3.
        AppBStart.tap(again.findViewById(R.id.button_inverse));
        swipe(again);
        assertEquals("2/3", text(again, R.id.textview_page_info));

        // the system recreates the viewer (the device turned) while its bookmark list is open: the book shows again
        again.findViewById(R.id.button_bookmark_list).performClick();
        ShadowLooper.idleMainLooper();
        // recreate destroys and rebuilds the activity as a configuration change would, so the new
        // instance's views must be looked up again.
        View restored = reopening.recreate().get().findViewById(R.id.fragment_container);
        // The wait accepts any page of the three books; only the title is compared afterwards.
        AppA.idleUntil(() -> text(restored, R.id.textview_page_info).endsWith("/3"));
        assertEquals("comic", text(restored, R.id.text_title));
    }

    /** A finger drawn left to right across the page's middle. */
    private static void swipe(View page) {
        int[] at = new int[2];
        // Takes the page's window coordinates, so the events land on the page when they are
        // dispatched from the root view.
        page.getLocationInWindow(at);
        float y = at[1] + page.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        // Down at a quarter of the width, move at half, and up at three quarters, all on the
        // vertical middle and 50 ms apart: a rightward drag across half the page.
        page.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, at[0] + page.getWidth() / 4f, y, 0));
        page.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_MOVE, at[0] + page.getWidth() / 2f, y, 0));
        page.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_UP, at[0] + page.getWidth() * 3 / 4f, y, 0));
        // Runs the posted page turn before the caller reads the label.
        ShadowLooper.idleMainLooper();
    }
}
