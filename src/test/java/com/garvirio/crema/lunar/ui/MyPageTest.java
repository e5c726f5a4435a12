/*
 * Seeds the database for a reader who signed in earlier. It uses a shelf from AppA.shelfOne, a
 * UserInfo tied to a user registered on the StoreServerStandIn, and three books, each with a
 * matching PurchaseInfo. setUp then starts at the bookshelf and switches to the my-page tab, and
 * all tests share that main activity. The tests check the my-page total, the category page of the
 * my-page pager with the shelf it opens for one category, and the side menu's category screen. On
 * that screen they check its book list and the missing-file alert for a tapped book.
 */
package com.garvirio.crema.lunar.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garvirio.crema.lunar.ui.fragment.SetBookShelfFragment;
import com.garvirio.crema.lunar.ui.fragment.mypage.MyPageFragment;
import com.garvirio.crema.lunar.ui.sidemenu.CategoryActivity;
import com.garvirio.crema.lunar.ui.sidemenu.SideMenuActivity;
import com.garvirio.crema.module.db.DBHelper;
import com.garvirio.crema.module.db.object.BookInfo;
import com.garvirio.crema.module.db.object.PurchaseInfo;
import com.garvirio.crema.module.db.object.UserInfo;
import com.garvirio.crema.standin.StoreServerStandIn;
import com.quavolio.ebook.fourth.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** My page and categories, for a reader who signed in earlier and has three books. */
@RunWith(RobolectricTestRunner.class)
public class MyPageTest {
    private StoreServerStandIn store;
    /**
     * Built in setUp, and already on the my-page tab when each test starts.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        store = AppA.open();
        // The same userNo goes into the UserInfo, every BookInfo and every PurchaseInfo, so the
        // app's rows match the user the server knows.
        StoreServerStandIn.User user = store.addUser("store0", "reader", "pw");
        DBHelper db = DBHelper.getInstance(RuntimeEnvironment.getApplication());
        AppA.shelfOne(db);
        db.insertUserInfo(new UserInfo("reader", user.userNo, "store0"));
        // Two titles share the first category number and one has the second. The category tests
        // rely on this split: they count 2 for Novels and 1 for Comics, and list Night Train and
        // Harbour in that order.
        String[][] books = { { "Night Train", "017001001" }, { "Harbour", "017001001" }, { "Panels", "017001007" } };
        for (String[] b : books) {
            BookInfo book = AppA.book(b[0], "2026-01-01 10:00:00");
            book.storeId = "store0";
            book.userNo = user.userNo;
            book.categoryNo = b[1];
            // The product and ebook codes are both "P-" plus the title, so each BookInfo pairs
            // with the PurchaseInfo built below through the same codes.
            book.productCode = "P-" + b[0];
            book.ebookCode = "P-" + b[0];
            db.insertBookInfo(book);
            PurchaseInfo p = new PurchaseInfo();
            p.storeId = "store0";
            p.userNo = user.userNo;
            p.title = b[0];
            p.productCode = book.productCode;
            p.ebookCode = book.ebookCode;
            // Product type "0" is what sends a tapped book to the viewer in the side-menu test.
            p.productType = "0";
            p.saleType = "0";
            p.parentCode = "";
            p.seriesCode = "0";
            p.categoryNo = b[1];
            p.contentsType = "EPUB";
            p.contentsSubType = "1";
            db.insertPurchaseInfo(p);
        }
        main = AppA.startToBookshelf(store);
        AppA.shelf(main).getView().findViewById(R.id.tv_toggle_mypage).performClick();
        ShadowLooper.idleMainLooper();
    }

    @After
    public void tearDown() throws Exception {
        AppA.close(store);
    }

    /**
     * The fragment is found by its class's simple name used as the tag; its view stays null until
     * the fragment has been laid out.
     */
    private View myPage() {
        return main.getSupportFragmentManager().findFragmentByTag(MyPageFragment.class.getSimpleName()).getView();
    }

    @Test
    public void myPageCountsTheBooksBought() throws Exception {
        // The total is filled in after setUp returns, so the test waits until the text is
        // non-empty before reading it.
        AppA.idleUntil(() -> myPage() != null && ((TextView) myPage().findViewById(R.id.tv_mypage_total_count)).getText().length() > 0);
        String total = ((TextView) myPage().findViewById(R.id.tv_mypage_total_count)).getText().toString();
        // contains accepts any wording around the number, as long as a 3 appears.
        assertTrue(total, total.contains("3"));
    }

    @Test
    public void categoriesListTheirBooks() throws Exception {
        // The EbookCategory table fills after start, and the category page reads it, so both it
        // and the my-page view must be ready before the click.
        AppA.idleUntil(() -> DBHelper.getInstance(main).getCount("EbookCategory", null) > 0 && myPage() != null);
        myPage().findViewById(R.id.ll_mypage_category).performClick();
        ViewPager pager = myPage().findViewById(R.id.vp_mypage);
        // Index 1 of the my-page pager is the category page that the click switches to.
        AppA.idleUntil(() -> pager.getCurrentItem() == 1 && pager.findViewById(R.id.lv_category_list) != null);
        ListView categories = pager.findViewById(R.id.lv_category_list);
        ListAdapter a = categories.getAdapter();
        StringBuilder seen = new StringBuilder();
        View novels = null;
        for (int i = 0; i < a.getCount(); i++) {
            // Each adapter row is a ViewGroup holding several category cells; cells that are not
            // visible are skipped, so only shown categories are recorded.
            android.view.ViewGroup row = (android.view.ViewGroup) a.getView(i, null, categories);
            for (int j = 0; j < row.getChildCount(); j++) {
                View cell = row.getChildAt(j);
                if (cell.getVisibility() != View.VISIBLE) {
                    continue;
                }
                String name = ((TextView) cell.findViewById(R.id.tv_category_name)).getText().toString();
                // Records each visible cell as "name count;", e.g. "Novels 2;", so the assertion
                // below can match a whole entry.
                seen.append(name).append(' ').append(((TextView) cell.findViewById(R.id.tv_category_count)).getText()).append(';');
                if (name.equals("Novels")) {
                    novels = cell;
                }
            }
        }
        assertTrue(seen.toString(), seen.toString().contains("Novels 2;") && seen.toString().contains("Comics 1;"));
        // The assertion above only passes if a Novels cell was seen, so novels is set by the time
        // it is clicked.
        novels.performClick();
        AppA.idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag(SetBookShelfFragment.class.getSimpleName()) != null);
        SetBookShelfFragment set = (SetBookShelfFragment) main.getSupportFragmentManager().findFragmentByTag(SetBookShelfFragment.class.getSimpleName());
        AppA.idleUntil(() -> set.getView() != null && ((TextView) set.getView().findViewById(R.id.tv_list_count)).getText().length() > 0);
        // Only the two books of the Novels category are counted, so the count reads "(2)".
        assertEquals("(2)", ((TextView) set.getView().findViewById(R.id.tv_list_count)).getText().toString());
    }
    @Test
    public void theSideMenusCategoriesListThoseThatHoldBooks() throws Exception {
        main.openSideMenu();
        // The side menu is started as an activity, so it is built from the intent main just
        // started, which keeps whatever extras main put in.
        SideMenuActivity menu = Robolectric.buildActivity(SideMenuActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        menu.findViewById(R.id.button_cateogry).findViewById(R.id.button_bookshelf).performClick();
        CategoryActivity categories = Robolectric.buildActivity(CategoryActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        ListView list = categories.findViewById(R.id.list_category);
        // Two categories are listed, one for each category number the seeded books carry.
        assertEquals(2, list.getAdapter().getCount());
        // The count is shown with a leading space, so the exact text is " (2)".
        assertEquals(" (2)", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.text_category_book_count)).getText().toString());
        list.getAdapter().getView(0, null, list).findViewById(R.id.button_category).performClick();
        ShadowLooper.idleMainLooper();
        ListView shelf = categories.findViewById(R.id.lv_category_book_list);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < shelf.getAdapter().getCount(); i++) {
            titles.append(((TextView) shelf.getAdapter().getView(i, null, shelf).findViewById(R.id.text_title)).getText()).append(';');
        }
        // The tapped category holds the two books that share a category number, listed in insert
        // order.
        assertEquals("Night Train;Harbour;", titles.toString());
        // Two books fit on one page, so the pager reads 1 of 1.
        assertEquals("1 / 1", ((TextView) categories.findViewById(R.id.text_current_page)).getText() + " / " + ((TextView) categories.findViewById(R.id.text_total_page)).getText());
        // a book of product type 0 goes to the viewer, which finds no file for it
        shelf.getAdapter().getView(0, null, shelf).findViewById(R.id.list_book).performClick();
        // The message is compared with the app's own string resource, so a change of wording in
        // the app does not break the test.
        assertEquals(categories.getString(R.string.alert_message_not_exist_file), ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString());
    }
}
