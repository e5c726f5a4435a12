/*
 * Tests app A's bookshelf and the side menu's shelf list under Robolectric with native graphics,
 * so views get real sizes and can be tapped where they are drawn. Each test opens the store
 * through AppA.open, may add PDFs from a temporary folder with AppA.openWith, then starts to the
 * bookshelf. The shelf tests check the row counts in grid and list mode, sorting, order, search
 * and select-all. The side-menu tests build SideMenuActivity from the intent the main screen
 * starts, add, rename, reorder and delete shelves, and read the results straight from DBHelper
 * with userShelves.
 */
package com.garvirio.crema.lunar.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.garvirio.crema.lunar.ui.dslv.DragSortListView;
import com.garvirio.crema.lunar.ui.fragment.BookShelfFragment;
import com.garvirio.crema.lunar.ui.fragment.BookShelfListFragment;
import com.garvirio.crema.lunar.ui.sidemenu.SideMenuActivity;
import com.garvirio.crema.module.db.DBHelper;
import com.garvirio.crema.module.db.object.BookInfo;
import com.garvirio.crema.module.db.object.BookShelf;
import com.garvirio.crema.module.util.preference.JHPreferenceManager;
import com.garvirio.crema.standin.StoreServerStandIn;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelbenex.epub.AppBStart;
import com.quavolio.ebook.fourth.R;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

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
import org.robolectric.shadows.ShadowLooper;

/** The shelf's list, sort, order, view modes and search of books opened with the app; the side menu's shelves. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class BookShelfTest {
    /**
     * Each test gets a new folder for its PDFs, and the folder is deleted afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private StoreServerStandIn store;
    private DBHelper db;

    @Before
    public void setUp() throws Exception {
        store = AppA.open();
        Context context = RuntimeEnvironment.getApplication();
        // Kept so userShelves can read shelves from the database directly, rather than from what
        // the screen shows.
        db = DBHelper.getInstance(context);
    }

    @After
    public void tearDown() throws Exception {
        AppA.close(store);
    }

    @Test
    public void listsSortsSwitchesViewAndSearches() throws Exception {
        // Beta is added before Alpha, so the order of adding differs from title order and the sort
        // checks below mean something.
        AppA.openWith(AppA.pdf(new File(tmp.getRoot(), "Beta.pdf")));
        AppA.openWith(AppA.pdf(new File(tmp.getRoot(), "Alpha.pdf")));
        MainActivity main = AppA.startToBookshelf(store);
        BookShelfFragment shelf = (BookShelfFragment) main.getSupportFragmentManager().findFragmentByTag(BookShelfFragment.FRAGMENT_ID);
        View root = shelf.getView();
        root.findViewById(R.id.tv_toggle_shelf).performClick();
        ShadowLooper.idleMainLooper();
        // the class button shows only on the models BookShelfFragment names
        assertEquals(View.GONE, root.findViewById(R.id.iv_bottom_menu_megastudy).getVisibility());

        // grid mode shows a row of up to three books; list mode one book a row
        assertEquals(1, AppA.books(AppA.shownList(shelf)).getCount());
        root.findViewById(R.id.iv_bottom_menu_viewmode).performClick();
        ShadowLooper.idleMainLooper();
        ListView list = AppA.shownList(shelf);
        assertEquals(2, AppA.books(list).getCount());
        // the list has room for its rows
        assertTrue(list.getChildCount() > list.getHeaderViewsCount());

        // by title, last first; the order button turns it
        root.findViewById(R.id.iv_bottom_menu_sorting).performClick();
        AlertDialog sort = ShadowAlertDialog.getLatestAlertDialog();
        // The third item (index 2) is stored as KEY_BOOKSHELF_SORT_TYPE 2 and sorts by title
        // descending, giving "Beta;Alpha;". The order button then turns it to ascending.
        shadowOf(sort).clickOnItem(2);
        ShadowLooper.idleMainLooper();
        assertEquals(2, JHPreferenceManager.getInstance(main, "pref").getInt("KEY_BOOKSHELF_SORT_TYPE"));
        assertEquals("Beta;Alpha;", AppA.titles(AppA.shownList(shelf)));
        root.findViewById(R.id.iv_bottom_menu_order).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Alpha;Beta;", AppA.titles(AppA.shownList(shelf)));

        root.findViewById(R.id.iv_bottom_menu_search).performClick();
        ShadowLooper.idleMainLooper();
        EditText field = root.findViewById(R.id.edittext_search);
        // the field, not its three buttons, takes most of the bar on a 320 dp phone
        assertTrue(field.getWidth() > root.getWidth() / 3);
        field.setText("Alp");
        AppA.saveScreen(main, "appA-shelf-search.png");
        AppBStart.tap(root.findViewById(R.id.btn_search_run));
        ShadowLooper.idleMainLooper();
        list = AppA.shownList(shelf);
        // Only "Alpha" contains "Alp", so one row is left.
        assertEquals(1, AppA.books(list).getCount());
        assertEquals("Alpha", AppA.firstTitle(list));
    }

    @Test
    public void selectAllChecksEveryBookEachTimeEditOpens() throws Exception {
        AppA.openWith(AppA.pdf(new File(tmp.getRoot(), "Beta.pdf")));
        AppA.openWith(AppA.pdf(new File(tmp.getRoot(), "Alpha.pdf")));
        MainActivity main = AppA.startToBookshelf(store);
        BookShelfFragment shelf = (BookShelfFragment) main.getSupportFragmentManager().findFragmentByTag(BookShelfFragment.FRAGMENT_ID);
        View root = shelf.getView();
        AppBStart.tap(root.findViewById(R.id.tv_toggle_shelf));
        ShadowLooper.idleMainLooper();
        // Taps Edit, Select all, Done, Edit and Select all, idling after each tap. A screenshot is
        // saved before each Select all, so both passes can be compared.
        for (int id : new int[] { R.id.tv_shelf_edit, R.id.iv_select_all, R.id.tv_shelf_complete, R.id.tv_shelf_edit, R.id.iv_select_all }) {
            if (id == R.id.iv_select_all) AppA.saveScreen(main, "appA-shelf-select-all-before.png");
            AppBStart.tap(root.findViewById(id));
            ShadowLooper.idleMainLooper();
        }
        // Select all after Done and Edit again checks every book, as it did the first time
        AppA.saveScreen(main, "appA-shelf-select-all-again.png");
        // The check buttons are collected from the visible rows, so both books must be laid out on
        // screen for the count of 2 to hold.
        ArrayList<View> checks = new ArrayList<>();
        ListView list = AppA.shownList(shelf);
        for (int i = 0; i < list.getChildCount(); i++) {
            collect(list.getChildAt(i), R.id.button_book_check, checks);
        }
        assertEquals(2, checks.size());
        for (View check : checks) {
            assertTrue(check.isSelected());
        }
    }

    /**
     * A depth-first walk that also tests v itself. It finds every view with the id, so a row
     * holding one book or several yields all of its check buttons.
     */
    private static void collect(View v, int id, ArrayList<View> into) {
        if (v.getId() == id) {
            into.add(v);
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                collect(((android.view.ViewGroup) v).getChildAt(i), id, into);
            }
        }
    }

    /**
     * Holds a touch on the middle of row from, idles 1 s so the hold counts as a long press, then
     * moves to the middle of row to and lifts. For example, with 100 px rows starting at 0 and
     * 100, drag(list, 1, 0) goes from y=150 to y=50.
     */
    private static void drag(ListView list, int from, int to) {
        long t = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f;
        float fromY = list.getChildAt(from).getTop() + list.getChildAt(from).getHeight() / 2f;
        float toY = list.getChildAt(to).getTop() + list.getChildAt(to).getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_MOVE, x, toY, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1200, MotionEvent.ACTION_UP, x, toY, 0));
    }

    /**
     * Returns the names of type '4' shelves in the order the database returns them; the tests
     * compare that order as a string such as "[Comics, Essays]".
     */
    private ArrayList<String> userShelves() {
        ArrayList<String> names = new ArrayList<>();
        for (BookShelf s : db.selectBookShelfList("type='4'")) {
            names.add(s.name);
        }
        return names;
    }

    /** The side menu the shelf's menu button opens. */
    private static SideMenuActivity sideMenu(MainActivity main) {
        // openSideMenu only records the intent. The activity is built from it and made visible, so
        // its views are laid out and can take taps.
        main.openSideMenu();
        Intent toMenu = shadowOf(main).getNextStartedActivity();
        assertEquals(SideMenuActivity.class.getName(), toMenu.getComponent().getClassName());
        SideMenuActivity menu = Robolectric.buildActivity(SideMenuActivity.class, toMenu).setup().visible().get();
        ShadowLooper.idleMainLooper();
        return menu;
    }

    /** Adds a shelf by the side menu's Add button and name row, tapped where drawn. */
    private void addShelf(SideMenuActivity menu, View root, String name) throws Exception {
        // tapped where drawn: the name row slides down into view above Add/Edit
        AppBStart.tap(root.findViewById(R.id.button_add));
        // The 400 ms idle lets the name row finish sliding into view before it is tapped.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        EditText field = root.findViewById(R.id.layout_gen_bookshelf).findViewById(R.id.edit_bookshelf_name);
        // Focus is cleared first, so the assertion below proves that the tap itself focused the
        // field.
        field.clearFocus();
        AppBStart.tap(field);
        assertTrue(field.isFocused());
        field.setText(name);
        ShadowLooper.idleMainLooper();
        AppA.saveScreen(menu, "appA-side-menu-add-shelf.png");
        AppBStart.tap(root.findViewById(R.id.button_gen));
        // Returns only once the shelf is in the database, so callers can count on it being saved.
        AppA.idleUntil(() -> userShelves().contains(name));
    }

    /** The main screen shown again after the side menu has closed, with its Shelf tab tapped (signed out it comes back on free e-books). */
    private static void backTo(MainActivity main) {
        AppA.showAgain(main);
        AppBStart.tap(AppA.shelf(main).getView().findViewById(R.id.tv_toggle_shelf));
    }

    @Test
    public void theHeaderShowsAUserShelfRenamedInTheSideMenu() throws Exception {
        MainActivity main = AppA.startToBookshelf(store);
        SideMenuActivity menu = sideMenu(main);
        View root = menu.getSupportFragmentManager().findFragmentByTag("menu").getView();
        addShelf(menu, root, "Comics");
        DragSortListView list = root.findViewById(R.id.list_bookshelf);
        // Waits until the one shelf row is laid out and its button is shown, so the tap lands on a
        // drawn view.
        AppA.idleUntil(() -> list.getChildCount() == 1 && list.getChildAt(0).findViewById(R.id.button_bookshelf).isShown());
        AppBStart.tap(list.getChildAt(0).findViewById(R.id.button_bookshelf));
        // Choosing a shelf closes the menu; the test waits for that before going back to the main
        // screen.
        AppA.idleUntil(menu::isFinishing);
        backTo(main);
        AppA.saveScreen(main, "appA-shelf-user-shelf-header.png");
        android.widget.TextView header = AppA.shelf(main).getView().findViewById(R.id.tv_shelf_name);
        // The header shows the shelf name and, in parentheses, its book count, which is 0 for a
        // new shelf.
        assertEquals("Comics (0)", header.getText().toString());

        // renamed in the side menu's edit mode; back on the shelf its header has the new name
        menu = sideMenu(main);
        View root2 = menu.getSupportFragmentManager().findFragmentByTag("menu").getView();
        DragSortListView list2 = root2.findViewById(R.id.list_bookshelf);
        AppBStart.tap(root2.findViewById(R.id.button_edit));
        AppA.idleUntil(() -> list2.getChildCount() == 1 && list2.getChildAt(0).findViewById(R.id.edit_bookshelf_name).isShown());
        EditText rename = list2.getChildAt(0).findViewById(R.id.edit_bookshelf_name);
        AppBStart.tap(rename);
        rename.setText("Letters");
        rename.onEditorAction(EditorInfo.IME_ACTION_DONE); // the keyboard's Done
        // Waits for the rename to reach the database before the menu is closed.
        AppA.idleUntil(() -> userShelves().contains("Letters"));
        AppA.saveScreen(menu, "appA-side-menu-rename-shelf.png");
        // A back key press closes the menu, as the wait below checks.
        menu.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        AppA.idleUntil(menu::isFinishing);
        backTo(main);
        AppA.saveScreen(main, "appA-shelf-renamed-header.png");
        // header is the TextView found before the menu opened, so this also shows the same view
        // was updated rather than replaced.
        assertEquals("Letters (0)", header.getText().toString());
    }

    @Test
    public void sideMenuAddsRenamesReordersAndDeletesShelves() throws Exception {
        MainActivity main = AppA.startToBookshelf(store);
        SideMenuActivity menu = sideMenu(main);
        View root = menu.getSupportFragmentManager().findFragmentByTag("menu").getView();

        for (String name : new String[] { "Comics", "Essays" }) {
            addShelf(menu, root, name);
        }
        // Shelves are listed in the order they were added.
        assertEquals("[Comics, Essays]", userShelves().toString());

        DragSortListView list = root.findViewById(R.id.list_bookshelf);
        AppA.idleUntil(() -> list.getChildCount() == 2);
        // Dragging row 1 onto row 0 swaps the two shelves, and the new order is saved to the
        // database, which the wait below checks.
        drag(list, 1, 0);
        AppA.idleUntil(() -> "[Essays, Comics]".equals(userShelves().toString()));
        assertEquals("[Essays, Comics]", userShelves().toString());

        root.findViewById(R.id.button_edit).performClick();
        // Waits until edit mode shows on the first row, whose name field is then edited.
        AppA.idleUntil(() -> list.getChildCount() == 2 && list.getChildAt(0).findViewById(R.id.layout_editmode).getVisibility() == View.VISIBLE);
        EditText rename = list.getChildAt(0).findViewById(R.id.edit_bookshelf_name);
        rename.setText("Letters");
        rename.onEditorAction(EditorInfo.IME_ACTION_DONE);
        AppA.idleUntil(() -> userShelves().contains("Letters"));
        assertEquals("[Letters, Comics]", userShelves().toString());

        // Deletes the second row, Comics after the rename, and confirms with the dialog's positive
        // button.
        list.getChildAt(1).findViewById(R.id.button_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppA.idleUntil(() -> userShelves().size() == 1);
        assertEquals("[Letters]", userShelves().toString());
        // Deleting a shelf leaves the side menu open.
        assertTrue(!menu.isFinishing());
    }
}
