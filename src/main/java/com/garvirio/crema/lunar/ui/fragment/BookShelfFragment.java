/*
 * Hosts the main bookshelf screen: a ViewPager with one book list per shelf, and a second tab that
 * shows the account page or, when logged out, a two-row grid of books owned by a shared free
 * account, along with edit, search, sort and view-mode menus. onCreateView wires the views,
 * registers two broadcast receivers and the download listener, and may fetch the category table.
 * onResume reloads shelves from the database, restores display settings into
 * BookShelfListFragment's static state, and switches between the logged-in and logged-out layouts.
 * Network answers arrive in connectionSuccess, which writes purchase and category rows before the
 * free grid is redrawn. Download progress and failure come back through the listener callbacks,
 * which find grid cells by their PurchaseInfo tag, while finished downloads and imported files are
 * announced by broadcast so the lists refresh.
 */
package com.garvirio.crema.lunar.ui.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.MimeTypeMap;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garvirio.crema.lunar.common.CremaFragment;
import com.garvirio.crema.lunar.manager.CremaBookDownloadManager;
import com.garvirio.crema.lunar.manager.account.CremaAccountManager;
import com.garvirio.crema.lunar.manager.book.CremaBookListManager;
import com.garvirio.crema.lunar.sync.connection.dataset.CremaDataSet;
import com.garvirio.crema.lunar.sync.connection.request.ReqGetLoginPurchaseList;
import com.garvirio.crema.lunar.sync.connection.request.ReqUserDeviceAuth;
import com.garvirio.crema.lunar.sync.connection.response.ResAuthService;
import com.garvirio.crema.lunar.sync.connection.response.ResEbookCategoryList;
import com.garvirio.crema.lunar.sync.connection.response.ResGetPurchaseList;
import com.garvirio.crema.lunar.ui.MainActivity;
import com.garvirio.crema.lunar.ui.SettingActivity;
import com.garvirio.crema.lunar.ui.fragment.interfaces.PasswordCheckResult;
import com.garvirio.crema.lunar.ui.fragment.mypage.MyPageFragment;
import com.garvirio.crema.lunar.ui.fragment.sdcard.FileItem;
import com.garvirio.crema.lunar.ui.viewer.ViewerRunner;
import com.garvirio.crema.module.common.Const;
import com.garvirio.crema.module.common.CremaAlertBuilder;
import com.garvirio.crema.module.common.CremaRequest;
import com.garvirio.crema.module.db.DBHelper;
import com.garvirio.crema.module.db.object.BookInfo;
import com.garvirio.crema.module.db.object.BookShelf;
import com.garvirio.crema.module.db.object.PurchaseInfo;
import com.garvirio.crema.module.db.object.UserInfo;
import com.garvirio.crema.module.network.http.JHHttpConnection;
import com.garvirio.crema.module.network.http.dataset.GSONDataSet;
import com.garvirio.crema.module.network.util.NetworkUtil;
import com.garvirio.crema.module.ui.AsyncImageView;
import com.garvirio.crema.module.util.Utils;
import com.garvirio.crema.module.util.cremaUtils;
import com.garvirio.crema.module.util.preference.JHPreferenceManager;
import com.quavolio.ebook.fourth.R;
import com.quavolio.ebook.fourth.Yes24API;
import com.quavolio.ebook.fourth.Yes24PrefrenceManager;
import com.quavolio.ebook.fourth.Yes24Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

/**
 * Serves as click listener for every wired button, HTTP listener for the category and purchase
 * requests, page listener for the shelf pager and download listener; all these callbacks share the
 * fields below on the UI thread.
 */
public class BookShelfFragment extends CremaFragment  implements View.OnClickListener, JHHttpConnection.IConnListener,
        ViewPager.OnPageChangeListener, CremaBookDownloadManager.IAddBookListener {

    /**
     * Identifier for this fragment, taken from the class's simple name.
     */
    public static String FRAGMENT_ID = BookShelfFragment.class.getSimpleName();

    /**
     * Creates one BookShelfListFragment per entry of shelfs; it is built in onCreateView before
     * the pager receives it.
     */
    private PagerAdapter pagerAdapter;

    private DBHelper _dbHelper;
    /**
     * Shelves in pager order, reloaded in onResume; pager positions index straight into it, so
     * onPageSelected, setShelfName and the download receiver all expect it to hold the current
     * index.
     */
    private ArrayList<BookShelf> shelfs;
    /**
     * Columns per row of the free-book grid: 4 on tablets and 3 otherwise. The value also divides
     * the screen width to size each cell.
     */
    private int _hor_count = 3;

    /**
     * True when shelf pages show books as a list rather than a grid; restored from preferences in
     * onResume and flipped by the view-mode button.
     */
    public boolean listMode;

    /**
     * Free-account purchases shown by listAdapter; grid cells look entries up by index, and the
     * list is replaced only in onCreateView, refreshFreeList and onPostExecute, all on the UI
     * thread.
     */
    private ArrayList<PurchaseInfo> purchaseList;
    /**
     * Counts how often a custom-scheme download link missed its book and triggered a flat-rate
     * list refresh; at 1 the next miss shows an error and resets it to 0.
     */
    private int bookClubListUpdateCount = 0;
    /**
     * Reopen-last-book prompt, kept so a later onCreateView shows the existing dialog instead of
     * building another one.
     */
    private CremaAlertBuilder builder;

    /**
     * Inflated layout; onResume also posts the delayed login on it.
     */
    private View rootView;

    /**
     * Wires all views, then chooses the first tab, may show a reopen prompt and may start a
     * category download. The two receivers registered here are unregistered in onDestroyView, so
     * the registration and unregistration must stay paired.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        getActivity().registerReceiver(bookDownloadSuccess, new IntentFilter("com.garvirio.crema.publicmodule.CREMA_BOOK_DOWN_OK"));
        // Only this app's download manager sends the open-book broadcast, so the receiver is not
        // exported where the system allows it (Android 13 and later).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(openBookBroadcastReceiver, new IntentFilter("yes24.intent.action.OPEN_BOOK"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(openBookBroadcastReceiver, new IntentFilter("yes24.intent.action.OPEN_BOOK"));
        }
        _dbHelper = getDBHelper();
        // Starts empty so the pager's getCount returns 0 until onResume fills the list from the
        // database.
        shelfs = new ArrayList<>();

        pagerAdapter = new PagerAdapter(getChildFragmentManager());
        purchaseList = new ArrayList<>();
        // Tablets get four columns; a 1080-pixel-wide phone, for example, gives each free-book
        // cell 1080 / 3 = 360 pixels.
        if (Utils.isTablet(getActivity())) {
            _hor_count = 4;
        } else {
            _hor_count = 3;
        }
        // Registers for the addBookFailed and addBookProgress callbacks, which update free-book
        // grid cells.
        CremaBookDownloadManager.getInstance(getActivity()).addDownloadListener(this);

        rootView = inflater.inflate(R.layout.bookshelf_fragment, null);

        llToggle = (LinearLayout) rootView.findViewById(R.id.ll_toggle);
        tvToggleShelf = (TextView) rootView.findViewById(R.id.tv_toggle_shelf);
        tvToggleShelf.setOnClickListener(this);
        tvToggleMypage = (TextView) rootView.findViewById(R.id.tv_toggle_mypage);
        tvToggleMypage.setOnClickListener(this);

        flMoveFlatRateList = (FrameLayout) rootView.findViewById(R.id.fl_move_flat_rate_list);
        flMoveFlatRateList.setOnClickListener(this);
        tvLogin = (TextView) rootView.findViewById(R.id.tv_login);
        // The tag holds the login state that the login click handler reads: false until onResume
        // finds a user and sets it to true.
        tvLogin.setTag(false);
        tvLogin.setOnClickListener(this);
        ivPurchaseNew = (ImageView) rootView.findViewById(R.id.iv_purchase_new);
        llShelfMain = (LinearLayout) rootView.findViewById(R.id.ll_shelf_main);
        flMyMain = (FrameLayout) rootView.findViewById(R.id.fl_my_main);
        llShelfList = (LinearLayout) rootView.findViewById(R.id.ll_shelf_list);
        llShelfList.setOnClickListener(this);
        tvShelfName = (TextView) rootView.findViewById(R.id.tv_shelf_name);
        tvShelfEdit = (TextView) rootView.findViewById(R.id.tv_shelf_edit);
        tvShelfEdit.setOnClickListener(this);

        llShelfSubmenu = (LinearLayout) rootView.findViewById(R.id.ll_shelf_submenu);
        // Passing null still marks the submenu clickable, so taps on it are absorbed and do not
        // reach the shelf beneath.
        llShelfSubmenu.setOnClickListener(null);
        ivSelectAll = (ImageView) rootView.findViewById(R.id.iv_select_all);
        ivSelectAll.setOnClickListener(this);
        tvShelfDeleteRentExpire = (TextView) rootView.findViewById(R.id.tv_shelf_delete_rent_expire);
        tvShelfDeleteRentExpire.setOnClickListener(this);
        tvShelfMove = (TextView) rootView.findViewById(R.id.tv_shelf_move);
        tvShelfMove.setOnClickListener(this);
        tvShelfDelete = (TextView) rootView.findViewById(R.id.tv_shelf_delete);
        tvShelfDelete.setOnClickListener(this);
        tvShelfComplete = (TextView) rootView.findViewById(R.id.tv_shelf_complete);
        tvShelfComplete.setOnClickListener(this);

        llShelfSubmenuSearch = (LinearLayout) rootView.findViewById(R.id.ll_shelf_submenu_search);
        edittextSearch = (EditText) rootView.findViewById(R.id.edittext_search);
        // The keyboard's search action follows the same path as a tap on the search button.
        edittextSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                boolean result = false;
                switch(actionId) {
                    case EditorInfo.IME_ACTION_SEARCH:
                        btnSearchRun.performClick();
                        // Returning true tells the editor the search action was handled; any other
                        // action falls through to the default handling.
                        result = true;
                        break;
                }
                return result;
            }
        });
        btnSearchDelete = (Button) rootView.findViewById(R.id.btn_search_delete);
        btnSearchDelete.setOnClickListener(this);
        btnSearchRun = (Button) rootView.findViewById(R.id.btn_search_run);
        btnSearchRun.setOnClickListener(this);
        btnSearchClose = (Button) rootView.findViewById(R.id.button_search_close);
        btnSearchClose.setOnClickListener(this);
        llFreeeBookMore = (LinearLayout) rootView.findViewById(R.id.ll_free_ebook_more);
        llFreeeBookMore.setOnClickListener(this);
        lvFreeEbookList = (ListView) rootView.findViewById(R.id.lv_free_ebook_list);
        // listAdapter is initialised with the fragment, so it exists here; its getView reads
        // purchaseList and _hor_count, which are set above.
        lvFreeEbookList.setAdapter(listAdapter);
        lvFreeEbookList.setDividerHeight(0);
        tvLogin2 = (TextView) rootView.findViewById(R.id.tv_login2);
        tvLogin2.setOnClickListener(this);
        tvMoveStore = (TextView)rootView.findViewById(R.id.tv_move_store);
        tvMoveStore.setOnClickListener(this);
        vpShelfList = (ViewPager) rootView.findViewById(R.id.vp_shelf_list);
        vpShelfList.setAdapter(pagerAdapter);
        // Page changes update the shelf title and store the chosen shelf id.
        vpShelfList.addOnPageChangeListener(this);

        ivBottomMenuSearch = (ImageView)rootView.findViewById(R.id.iv_bottom_menu_search);
        ivBottomMenuSearch.setOnClickListener(this);
        ivBottomMenuType = (ImageView)rootView.findViewById(R.id.iv_bottom_menu_type);
        ivBottomMenuType.setOnClickListener(this);
        ivBottomMenuOrder = (ImageView)rootView.findViewById(R.id.iv_bottom_menu_order);
        ivBottomMenuOrder.setOnClickListener(this);
        ivBottomMenuSorting = (ImageView) rootView.findViewById(R.id.iv_bottom_menu_sorting);
        ivBottomMenuSorting.setOnClickListener(this);
        ivBottomMenuViewMode = (ImageView)rootView.findViewById(R.id.iv_bottom_menu_viewmode);
        ivBottomMenuViewMode.setOnClickListener(this);
        ivBottomMenuStore = (ImageView)rootView.findViewById(R.id.iv_bottom_menu_store);
        ivBottomMenuStore.setOnClickListener(this);
        ivBottomMenuMegastudy = (ImageView)rootView.findViewById(R.id.iv_bottom_menu_megastudy);
        ivBottomMenuMegastudy.setOnClickListener(this);
        ivBottomMenuSetting = (ImageView)rootView.findViewById(R.id.iv_bottom_menu_setting);
        ivBottomMenuSetting.setOnClickListener(this);

        flGuideFreeeBook = (FrameLayout) rootView.findViewById(R.id.fl_guide_free_ebook);
        flGuideFreeeBook.setOnClickListener(this);
        flGuideMypageTotal = (FrameLayout) rootView.findViewById(R.id.fl_guide_mypage_total);
        flGuideMypageTotal.setOnClickListener(this);
        flGuideMypageCategory = (FrameLayout) rootView.findViewById(R.id.fl_guide_mypage_category);
        flGuideMypageCategory.setOnClickListener(this);
        flGuideMypageReadstate = (FrameLayout) rootView.findViewById(R.id.fl_guide_mypage_readstate);
        flGuideMypageReadstate.setOnClickListener(this);
        flGuideMypageFree = (FrameLayout) rootView.findViewById(R.id.fl_guide_mypage_free);
        flGuideMypageFree.setOnClickListener(this);
        flGuideShelf = (FrameLayout) rootView.findViewById(R.id.fl_guide_shelf);
        flGuideShelf.setOnClickListener(this);

        // When isMegastudy() is true, the store button is hidden and the alternative bottom
        // button, which opens an event page, is shown instead.
        if(isMegastudy()){
            ivBottomMenuStore.setVisibility(View.GONE);
            ivBottomMenuMegastudy.setVisibility(View.VISIBLE);
        }

        // Marks that the app has run at least once; after this block the stored value is always Y.
        if(!JHPreferenceManager.getInstance(getActivity(), "pref").getString("key_first_app_action").equals("Y")) {
            JHPreferenceManager.getInstance(getActivity(), "pref").setString("key_first_app_action", "Y");
        }

        // Every row that getDeletedSetMeta returns is inserted back into the book table each time
        // this view is created.
        ArrayList<BookInfo> list = _dbHelper.getDeletedSetMeta();
        for (BookInfo bookinfo : list) {
            _dbHelper.insertBookInfo(bookinfo);
        }

        // For a logged-in user, the local book count picks the starting tab: zero books opens the
        // second tab, otherwise the shelf tab. performClick runs the onClick branches, so the
        // shelf guide may appear as well.
        UserInfo userInfo = CremaAccountManager.getInstance().getYes24UserInfo();
        if(userInfo != null){
            int bookcount = getDBHelper().getBookTotalCount("BookInfo", "", null, 0);
            if(bookcount == 0){
                tvToggleMypage.performClick();
            }else{
                tvToggleShelf.performClick();
            }
        }

        // onResume writes bookshelf to this key, so the prompt appears only when the value was set
        // to book after the last onResume; the stored uniqueId selects the book to offer.
        if(JHPreferenceManager.getInstance(getActivity(), "pref").getString("key_last_book_bookshelf").equals("book")){
            String uniqueId = JHPreferenceManager.getInstance(getActivity(), "pref").getString("uniqueId");
            final BookInfo bookInfo = getDBHelper().selectBookInfoByuniqueId(uniqueId);
            if(bookInfo != null){
                // An existing builder is shown again rather than rebuilt. The dialog is not
                // cancelable, so only its buttons close it, and only accept opens the viewer.
                if(builder == null) {
                    Log.i("ebookstore", "buillder is null");
                    builder = new CremaAlertBuilder(getActivity());
                    builder.setCancelable(false);
                    builder.setTitle(getText(R.string.alert))
                            .setMessage(getText(R.string.already_read_book))
                            .setPositiveButton(getText(R.string.accept), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    runBookViewer(bookInfo);
                                }
                            })
                            .setNegativeButton(getText(R.string.cancel), null)
                            .show();
                }else{
                    Log.i("ebookstore", "buillder is not null");
                    builder.show();
                }
            }else{
                // No stored book matches the saved id, so a short toast replaces the prompt.
                Toast.makeText(getActivity(), "읽을 책의 정보가 없습니다. ",Toast.LENGTH_SHORT).show();
            }
        }

        // Categories are fetched only when the local table is empty; connectionSuccess handles the
        // answer under the same identifier and replaces all rows.
        if(getDBHelper().getCount("EbookCategory", null) == 0) {
            showLoadingDialog();
            JHHttpConnection conn = new JHHttpConnection();

            conn.get(getActivity(), this, "http://api.ebookstore.example/MobileAPI3/EbookApp.svc/GetEbookCategoryList",
                    "IDENTIFIER_GETDATAcategory", new GSONDataSet(ResEbookCategoryList.class), false, 10000);
        }

        return rootView;
    }

    /**
     * Runs on every return to this screen. A pending intent URI is handled first, then shelves and
     * display settings are reloaded, then the logged-in or logged-out layout is built, the free
     * list is refreshed and the book-club info is requested.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Runs before anything else so a pending link or shared file is consumed;
        // proceedIntentData clears the intent data so the same URI is not handled on the next
        // resume.
        proceedIntentData(getActivity().getIntent());

        // An empty filter string loads every shelf.
        shelfs = getDBHelper().selectBookShelfList("");
        llShelfSubmenuSearch.setVisibility(View.GONE);
        // List type, view mode and ordering are static on BookShelfListFragment and shared by
        // every page, so they are restored from preferences before the pager rebuilds its pages.
        ivBottomMenuType.setSelected(Yes24PrefrenceManager.getInstance(getActivity()).getBoolean("KEY_LIST_TYPE"));
        BookShelfListFragment.setListType(ivBottomMenuType.isSelected());
        listMode = Yes24PrefrenceManager.getInstance(getActivity()).getBoolean("KEY_LIST_VIEW_MODE");
        ivBottomMenuViewMode.setSelected(listMode);
        BookShelfListFragment.toggleViewMode(listMode);
        boolean ordering = Yes24PrefrenceManager.getInstance(getActivity()).getBoolean("KEY_BOOK_SHELF_LIST_ORDERING", false);
        ivBottomMenuOrder.setSelected(ordering);
        BookShelfListFragment.setOrdering(ordering);
        // Because getItemPosition returns POSITION_NONE, this recreates every page against the
        // freshly loaded shelf list.
        pagerAdapter.notifyDataSetChanged();
        // The saved shelf id picks the starting page; an id that no longer matches falls back to
        // index 0, so a deleted shelf reopens on the first shelf.
        String prefBookShelfID = JHPreferenceManager.getInstance(getActivity(), "pref").getString("bookshelfId");
        if(shelfs.size()>0){
            setShelfName(shelfs.get(getIndex(prefBookShelfID)));
        }
        vpShelfList.setCurrentItem(getIndex(prefBookShelfID));
        final UserInfo userInfo = CremaAccountManager.getInstance().getYes24UserInfo();
        // Resetting this key stops onCreateView from offering to reopen the last book until
        // something sets it to book again.
        JHPreferenceManager.getInstance(getActivity(), "pref").setString("key_last_book_bookshelf", "bookshelf");

        if(userInfo != null) {
            //보유도서 탭 셋팅
            tvLogin.setText(R.string.purchased_shelf);
            tvLogin.setTag(true);
            tvToggleMypage.setText(R.string.text_button_mypage);
            // The account page fragment is found by its class-name tag; an existing one is
            // reattached instead of replaced, so its state is kept.
            Fragment fragment = getFragmentManager().findFragmentByTag(MyPageFragment.class.getSimpleName());
            if(fragment == null) {
                fragment = new MyPageFragment();
                Bundle bundle = new Bundle();
                fragment.setArguments(bundle);
                replaceFragment(R.id.fl_my_main, fragment, false);
            } else {
                attachFragment(fragment);
            }
            //신규 구매 여부
            int purchaseCnt = getDBHelper().getCount("PurchaseInfo", String.format("userNo ='%s'",userInfo.userNo));
            if(purchaseCnt <= 0) {
                ivPurchaseNew.setVisibility(View.VISIBLE);
            } else {
                ivPurchaseNew.setVisibility(View.GONE);
            }

            // Runs off the UI thread because it asks the server for the latest order date. The
            // mark turns on when that date is later than the orderDate of the first stored
            // purchase. A failed request or parse is only logged and leaves the mark as set above.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
                        Date dateMainDate = sdf.parse(Yes24API.GetLasteBookOrderNo(userInfo.userNo));
                        ArrayList<PurchaseInfo> purchaseInfos = _dbHelper.selectPurchaseInfo(CremaAccountManager.getInstance().getYes24UserInfo().userNo, "orderDate", null, false, false);
                        if(purchaseInfos != null && purchaseInfos.size() != 0) {
                            PurchaseInfo purchaseInfo = purchaseInfos.get(0);
                            Date dateDate = sdf.parse(purchaseInfo.orderDate);
                            if(dateMainDate.compareTo(dateDate) > 0) {
                                // Views may only be changed on the UI thread, hence runOnUiThread;
                                // this thread can only turn the mark on, never off.
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ivPurchaseNew.setVisibility(View.VISIBLE);
                                    }
                                });
                            }
                        }
                    } catch (Exception e) {
                        Log.e("ebookstore", e.toString());
                    }
                }
            }).start();

            // The free-book guide belongs to the logged-out layout, so it is hidden once a user is
            // logged in.
            if(flGuideFreeeBook.getVisibility()==View.VISIBLE) flGuideFreeeBook.setVisibility(View.GONE);

        } else {

            // Logged-out layout: the second tab shows the free-book grid, and the false tag tells
            // onClick to start login rather than open purchases.
            tvLogin.setText(R.string.login);
            tvLogin.setTag(false);
            tvToggleMypage.setText(R.string.text_button_free);
            // Forces the second tab, overriding any tab chosen during onCreateView.
            toggleShelfMypage(false);

            // The guide keeps appearing until its overlay is tapped, which stores the flag.
            if (!Yes24PrefrenceManager.getInstance(getActivity()).getBoolean("KEY_GUIDE_FREE_EBOOK")) {
                flGuideFreeeBook.setVisibility(View.VISIBLE);
            }

            // Removes any account page still in the container from an earlier login.
            Fragment fragment = getFragmentManager().findFragmentById(R.id.fl_my_main);
            if(fragment != null) removeFragment(fragment);
            ivPurchaseNew.setVisibility(View.GONE);
        }

        // Shows the free account's stored purchases, or requests them from the server when none
        // are stored.
        refreshFreeList();

        // One-shot flag: it is cleared before the login is posted, so the login runs once, 500 ms
        // later on the root view's queue.
        if(JHPreferenceManager.getInstance(getActivity(), "pref").getBoolean("workthrough_login", false)) {
            JHPreferenceManager.getInstance(getActivity(), "pref").setBoolean("workthrough_login", false);
            rootView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    directLogin();
                }
            }, 500);
        }
        requestBookClubUserInfo();
    }

    /**
     * Unregisters both receivers from onCreateView; unregisterReceiver throws
     * IllegalArgumentException for a receiver that is not registered, so this must stay paired
     * with that registration.
     */
    @Override
    public void onDestroyView() {
        getActivity().unregisterReceiver(bookDownloadSuccess);
        getActivity().unregisterReceiver(openBookBroadcastReceiver);
        super.onDestroyView();
    }

    /**
     * Fires when a download or a file import finishes; the extra carries the new book's unique id.
     */
    private final BroadcastReceiver bookDownloadSuccess = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String downBookUniqueId = intent.getStringExtra("com.garvirio.crema.publicmodule.CREMA_BOOK_DOWN_BOOK");

            // A missing or empty id skips the reset, but the lists are still refreshed below.
            if(!TextUtils.isEmpty(downBookUniqueId)) {
                BookInfo downBookInfo = _dbHelper.selectBookInfoByuniqueId(downBookUniqueId);
                UserInfo userInfo = CremaAccountManager.getInstance().getYes24UserInfo();
                // Reset reading state of a book that does not belong to the logged-in user
                if(downBookInfo != null && (userInfo == null || !downBookInfo.userNo.equals(userInfo.userNo)))
                {
                    // All progress fields are cleared and finishRead is set to 2, so a book that
                    // belongs to another account, or any book while logged out, starts unread.
                    downBookInfo.lastReadPercent = "0";
                    downBookInfo.lastReadDate = "";
                    downBookInfo.finishRead = Integer.toString(2);
                    downBookInfo.finishReadCount = "0";
                    downBookInfo.finishReadDate = "";
                    getDBHelper().updateBookInfo(downBookInfo);
                }
            }
            // Refreshes only the current shelf page, the free grid and the title count;
            // setShelfName needs shelfs to contain the current pager index.
            refreshList();
            listAdapter.notifyDataSetChanged();
            setShelfName(shelfs.get(vpShelfList.getCurrentItem()));
        }
    };

    /**
     * Linear search of shelfs by id. It returns 0 when nothing matches, a null id included, so
     * callers land on the first shelf.
     */
    private int getIndex(String bookShelfId){
        for(int i=0; i<shelfs.size();i++){
            BookShelf shelf = shelfs.get(i);
            if(shelf.bookshelfId.equals(bookShelfId)){
                return i;
            }
        }
        return 0;
    }

    private LinearLayout llToggle;
    private TextView tvToggleShelf;
    private TextView tvToggleMypage;

    /**
     * Switches between the shelf tab and the second tab through selection state and visibility;
     * afterwards exactly one of the two containers is visible.
     */
    private void toggleShelfMypage(boolean isShelf){
        if(isShelf){
            llToggle.setSelected(true);
            tvToggleShelf.setSelected(true);
            tvToggleMypage.setSelected(false);
            llShelfMain.setVisibility(View.VISIBLE);
            flMyMain.setVisibility(View.GONE);
        }else{
            llToggle.setSelected(false);
            tvToggleShelf.setSelected(false);
            tvToggleMypage.setSelected(true);
            llShelfMain.setVisibility(View.GONE);
            flMyMain.setVisibility(View.VISIBLE);
        }
    }

    private FrameLayout flMoveFlatRateList;
    private TextView tvLogin;
    private ImageView ivPurchaseNew;
    private LinearLayout llShelfMain;
    private LinearLayout llShelfList;
    private TextView tvShelfName;
    private TextView tvShelfEdit;

    private LinearLayout llShelfSubmenu;
    private ImageView ivSelectAll;
    private TextView tvShelfDeleteRentExpire;
    private TextView tvShelfMove;
    private TextView tvShelfDelete;
    private TextView tvShelfComplete;

    private LinearLayout llShelfSubmenuSearch;
    private EditText edittextSearch;
    private Button btnSearchClose;
    private Button btnSearchDelete;
    private Button btnSearchRun;

    private LinearLayout llFreeeBookMore;
    private ListView lvFreeEbookList;
    private TextView tvLogin2;

    private TextView tvMoveStore;

    private ViewPager vpShelfList;

    private ImageView ivBottomMenuSearch;
    private ImageView ivBottomMenuType;
    private ImageView ivBottomMenuOrder;
    private ImageView ivBottomMenuSorting;
    private ImageView ivBottomMenuViewMode;
    private ImageView ivBottomMenuStore;
    private ImageView ivBottomMenuMegastudy;
    private ImageView ivBottomMenuSetting;

    private FrameLayout flMyMain;
    private FrameLayout flGuideFreeeBook;
    private TextView tvGuideFreeeBookClose;
    private FrameLayout flGuideMypageTotal;
    private TextView tvGuideMyapgeReadStateClose;
    private FrameLayout flGuideMypageCategory;
    private TextView tvGuideMypageCategoryClose;
    private FrameLayout flGuideMypageReadstate;
    private FrameLayout flGuideMypageFree;
    private TextView tvGuideMypageFreeClose;
    private TextView tvGuideMypageTotalClose;
    private FrameLayout flGuideShelf;
    private TextView tvGuideShelfClose;


    /**
     * Dispatches every click by view id; cells of the free grid also arrive here through their
     * grid_book id.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_toggle_shelf) {
            toggleShelfMypage(true);

            // The shelf guide appears each time this tab is picked until it has been dismissed
            // once.
            if (!Yes24PrefrenceManager.getInstance(getActivity()).getBoolean("KEY_GUIDE_SHELF")) {
                flGuideShelf.setVisibility(View.VISIBLE);
            }
        } else if (id == R.id.tv_toggle_mypage) {
            toggleShelfMypage(false);
        } else if (id == R.id.fl_move_flat_rate_list) {
            // Needs a network. With the book-club flag set, the club list opens as a modal;
            // otherwise the store app is launched with an event page, or a browser opens the page
            // when that app is not installed.
            if (NetworkUtil.isNetworkStat(getActivity())){
                if(Yes24PrefrenceManager.getInstance(getActivity()).getBoolean("KEY_BOOK_CLUB_USER_INFO_USEYN")) {
                    addModalFragment(R.id.fragment_container, R.anim.slide_left_in, R.anim.slide_right_out, R.anim.slide_right_in, R.anim.slide_left_out, new BookClubFragment());
                } else {
                    Intent iYes24 = getActivity().getPackageManager().getLaunchIntentForPackage("com.quavolio.commerce");
                    if (iYes24 != null) {
                        iYes24.putExtra("CallType", 3);
                        iYes24.putExtra("WebviewURL", "http://m.ebookstore.example/momo/MobileEvent/2018/1012BookClub_eBook.aspx");
                        startActivity(iYes24);
                    } else {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://m.ebookstore.example/momo/MobileEvent/2018/1012BookClub_eBook.aspx")));
                    }
                }
            } else {
                showNetworkDialog(getActivity());
            }
        } else if (id == R.id.tv_login || id == R.id.tv_login2) {
            // The tag is true only after onResume found a user. With a network, the user is
            // checked again: none gives a login prompt, otherwise the purchase screen opens.
            if((Boolean) tvLogin.getTag()) {
                if (!NetworkUtil.isNetworkStat(getActivity())) {
                    showNetworkDialog(getActivity());
                    return;
                }

                UserInfo userInfo = CremaAccountManager.getInstance().getYes24UserInfo();
                if (userInfo == null) {
                    new CremaAlertBuilder(getActivity())
                            .setTitle(getText(R.string.alert))
                            .setMessage(getText(R.string.need_login_for_purchase))
                            .setPositiveButton(getText(R.string.accept), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    directLogin();
                                }
                            })
                            .show();
                } else
                    AddModalFragment(R.id.fragment_container, new PurchaseFragment());
            } else {
                directLogin();
            }
        } else if (id == R.id.ll_free_ebook_more) {
            // The More row of the free list asks the user to log in.
            new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.msg_free_ebook_login)
                    .setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            directLogin();
                        }
                    })
                    .show();
        } else if (id == R.id.ll_shelf_list) {
            ((MainActivity) getActivity()).openSideMenu();
        } else if (id == R.id.tv_shelf_edit) {
            // Edit mode is a static flag shared by all shelf pages, so every page is refreshed to
            // redraw in edit mode.
            llShelfSubmenu.setVisibility(View.VISIBLE);
            BookShelfListFragment.setEditMode(1);
            allBookshelfListFragmentRefresh();
        } else if (id == R.id.iv_select_all) {
            // Select-all toggles and applies to the current page only.
            ivSelectAll.setSelected(!ivSelectAll.isSelected());
            getCurrentBookshelfListFragment().setAllchecked(ivSelectAll.isSelected());
        } else if (id == R.id.tv_shelf_delete_rent_expire) {
            // Deletion of expired books on the current shelf runs only after the user confirms.
            new AlertDialog.Builder(getActivity())
                    .setTitle("삭제")
                    .setMessage("해당 책장내 이용기간이 만료된 모든 도서를 삭제하시겠습니까?")
                    .setNegativeButton(R.string.cancel, null)
                    .setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    getCurrentBookshelfListFragment().deleteRentExpire();
                }
            }).show();
        } else if (id == R.id.tv_shelf_move) {
            // After moving, a click on complete ends edit mode, which hides the submenu and
            // refreshes every page.
            getCurrentBookshelfListFragment().moveBookShelf();
            tvShelfComplete.performClick();
        } else if (id == R.id.tv_shelf_delete) {
            getCurrentBookshelfListFragment().deleteBookInfo();
        } else if (id == R.id.tv_shelf_complete) {
            // Leaves edit mode: the static flag goes back to 0 and select-all is cleared before
            // every page redraws.
            llShelfSubmenu.setVisibility(View.GONE);
            BookShelfListFragment.setEditMode(0);
            ivSelectAll.setSelected(false);
            allBookshelfListFragmentRefresh();
        } else if (id == R.id.btn_search_delete) {
            edittextSearch.setText(null);
        } else if (id == R.id.btn_search_run) {
            // A search filters only the current page; closing the search clears the text on every
            // page.
            getCurrentBookshelfListFragment().setSearchText(edittextSearch.getText().toString());
            getCurrentBookshelfListFragment().refreshList();
            hideKeyboard(edittextSearch);
        } else if (id == R.id.button_search_close) {
            llShelfSubmenuSearch.setVisibility(View.GONE);
            edittextSearch.setText(null);
            hideKeyboard(edittextSearch);
            // instantiateItem returns the fragment the adapter already holds for that position, or
            // creates one, so each page's search text is reset.
            for (int i=0; i<pagerAdapter.getCount(); i++) {
                (( BookShelfListFragment ) pagerAdapter.instantiateItem(vpShelfList, i)).setSearchText("");
            }
            allBookshelfListFragmentRefresh();
        } else if (id == R.id.iv_bottom_menu_search) {
            llShelfSubmenuSearch.setVisibility(View.VISIBLE);
            // Focus and keyboard are requested 300 ms later, after the search bar has been made
            // visible.
            edittextSearch.postDelayed(new Runnable() {
                @Override
                public void run() {
                    edittextSearch.requestFocus();
                    showKeyboard(edittextSearch);
                }
            }, 300);
        } else if (id == R.id.iv_bottom_menu_type) {
            // Selected means books are grouped by series. The state goes to the static field, then
            // to preferences, then to all pages.
            ivBottomMenuType.setSelected(!ivBottomMenuType.isSelected());
            BookShelfListFragment.setListType(ivBottomMenuType.isSelected());
            Yes24PrefrenceManager.getInstance(getActivity()).setBoolean("KEY_LIST_TYPE", ivBottomMenuType.isSelected());
            allBookshelfListFragmentRefresh();

            // While the first-series flag is true, turning series grouping on shows a question;
            // yes clears the flag and clicks the login tab button. In every other case a toast
            // names the current mode.
            if(Yes24PrefrenceManager.getInstance(getActivity()).getBoolean("KEY_SERIES_FIRST_VERSION", true)) {
                if (ivBottomMenuType.isSelected()) {
                    new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.alert)
                            .setMessage(R.string.msg_shelf_list_series_first)
                            .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Yes24PrefrenceManager.getInstance(getActivity()).setBoolean("KEY_SERIES_FIRST_VERSION", false);
                                    tvLogin.performClick();
                                }
                            })
                            .setNegativeButton(R.string.no, null)
                            .show();
                } else {
                    Toast.makeText(getActivity(), R.string.msg_shelf_list_set, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getActivity(), ivBottomMenuType.isSelected() ? R.string.msg_shelf_list_series : R.string.msg_shelf_list_set, Toast.LENGTH_SHORT).show();
            }

            // The title count depends on the list type, so it is recomputed after the toggle.
            setShelfName(shelfs.get(vpShelfList.getCurrentItem()));
        } else if (id == R.id.iv_bottom_menu_order) {
            // Ordering follows the same pattern as the list type: static field, preference, then
            // refresh of every page.
            ivBottomMenuOrder.setSelected(!ivBottomMenuOrder.isSelected());
            BookShelfListFragment.setOrdering(ivBottomMenuOrder.isSelected());
            Yes24PrefrenceManager.getInstance(getActivity()).setBoolean("KEY_BOOK_SHELF_LIST_ORDERING", ivBottomMenuOrder.isSelected());
            allBookshelfListFragmentRefresh();
        } else if (id == R.id.iv_bottom_menu_sorting) {
            bookShelfDialog();
        } else if (id == R.id.iv_bottom_menu_viewmode) {
            // View mode is stored in listMode and preferences, then pushed to the shared static
            // state of all pages.
            ivBottomMenuViewMode.setSelected(!ivBottomMenuViewMode.isSelected());
            listMode = ivBottomMenuViewMode.isSelected();
            Yes24PrefrenceManager.getInstance(getActivity()).setBoolean("KEY_LIST_VIEW_MODE", listMode);
            BookShelfListFragment.toggleViewMode(listMode);
            allBookshelfListFragmentRefresh();
        } else if (id == R.id.iv_bottom_menu_store || id == R.id.tv_move_store) {
            moveStore();
        } else if (id == R.id.iv_bottom_menu_megastudy) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://m.ebookstore.example/Event/EventDetail?eventNo=132149")));
        } else if (id == R.id.iv_bottom_menu_setting) {
            startActivity(new Intent(getActivity(), SettingActivity.class));
        } else if (id == R.id.grid_book) {
            // The position tag indexes purchaseList; the download icon's enabled and selected
            // flags hold the state that getView gave the cell.
            int postion = (int) v.getTag(R.id.position);
            final PurchaseInfo downEbook = purchaseList.get(postion);
            final BookInfo bookInfoPage = getDBHelper().selectBookInfo(downEbook);

            final ImageView ivDownload = (ImageView) v.findViewById(R.id.iv_download);
            final ProgressBar pbPercent = (ProgressBar) v.findViewById(R.id.pb_percent);
            // Enabled and selected means the book is stored locally, so it opens; otherwise the
            // tap starts a download or cancels one the manager already holds.
            if(ivDownload.isEnabled() && ivDownload.isSelected()){
                if(bookInfoPage != null)
                    openBookViewer(bookInfoPage);
            } else{
                if (!NetworkUtil.isNetworkStat(getActivity())) {
                    showNetworkDialog(getActivity());
                    return;
                }
                checkAndShowDownloadPathAlertDialog();
                // A book that is downloading, or one the manager holds, is cancelled and its icon
                // goes back to downloadable; each case uses its own cancel call.
                if (CremaBookDownloadManager.getInstance(getActivity()).isCurrentDownloadingItem(downEbook)) {
                    ivDownload.setEnabled(true);
                    ivDownload.setSelected(false);
                    CremaBookDownloadManager.getInstance(getActivity()).cancelDownloadingBook(downEbook);
                } else if (CremaBookDownloadManager.getInstance(getActivity()).hasPurchase(downEbook)) {
                    ivDownload.setEnabled(true);
                    ivDownload.setSelected(false);
                    CremaBookDownloadManager.getInstance(getActivity()).cancelDownloadBook(downEbook);
                } else {
                    // When the data-warning preference is on and Yes24Util.isUseData reports true,
                    // the download waits for confirmation. Either way it starts only when no local
                    // book exists; it then disables the icon and shows progress until the listener
                    // callbacks update the cell.
                    if(Yes24PrefrenceManager.getInstance(getActivity()).getBoolean("KEY_DATA_POPUP") && Yes24Util.isUseData(getActivity())) {
                        new AlertDialog.Builder(getActivity())
                                .setMessage(R.string.msg_use_data)
                                .setNegativeButton(R.string.cancel, null)
                                .setPositiveButton(R.string.download, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if(bookInfoPage == null) {
                                            ivDownload.setEnabled(false);
                                            ivDownload.setSelected(false);
                                            pbPercent.setVisibility(View.VISIBLE);
                                            CremaBookDownloadManager.getInstance(getActivity()).addDownloadBook(downEbook);
                                        }
                                    }
                                })
                                .show();
                    } else {
                        if(bookInfoPage == null) {
                            ivDownload.setEnabled(false);
                            ivDownload.setSelected(false);
                            pbPercent.setVisibility(View.VISIBLE);
                            CremaBookDownloadManager.getInstance(getActivity()).addDownloadBook(downEbook);
                        }
                    }
                }
            }
        } else if (id == R.id.fl_guide_free_ebook) {
            // Each guide overlay hides on tap and stores a flag so it is not shown again.
            flGuideFreeeBook.setVisibility(View.GONE);
            Yes24PrefrenceManager.getInstance(getActivity()).setBoolean("KEY_GUIDE_FREE_EBOOK", true);
        } else if (id == R.id.fl_guide_mypage_total) {
            flGuideMypageTotal.setVisibility(View.GONE);
            Yes24PrefrenceManager.getInstance(getActivity()).setBoolean("KEY_GUIDE_MYPAGE_TOTAL", true);
        } else if (id == R.id.fl_guide_mypage_category) {
            flGuideMypageCategory.setVisibility(View.GONE);
            Yes24PrefrenceManager.getInstance(getActivity()).setBoolean("KEY_GUIDE_MYPAGE_CATEGORY", true);
        } else if (id == R.id.fl_guide_mypage_readstate) {
            flGuideMypageReadstate.setVisibility(View.GONE);
            Yes24PrefrenceManager.getInstance(getActivity()).setBoolean("KEY_GUIDE_MYPAGE_READSTATE", true);
        } else if (id == R.id.fl_guide_mypage_free) {
            // Dismissing this guide also dismisses the shelf guide and stores both flags.
            flGuideMypageFree.setVisibility(View.GONE);
            Yes24PrefrenceManager.getInstance(getActivity()).setBoolean("KEY_GUIDE_MYPAGE_FREE", true);
            flGuideShelf.setVisibility(View.GONE);
            Yes24PrefrenceManager.getInstance(getActivity()).setBoolean("KEY_GUIDE_SHELF", true);
        } else if (id == R.id.fl_guide_shelf) {
            flGuideShelf.setVisibility(View.GONE);
            Yes24PrefrenceManager.getInstance(getActivity()).setBoolean("KEY_GUIDE_SHELF", true);
        }
    }

    /**
     * Shows a password dialog and reports through callback whether the input matched lockPassword.
     * An empty entry always fails, even when lockPassword is empty; with lockPassword abc, the
     * input abc gives true and ABC gives false. Cancel closes without calling back, and a null
     * callback gets no result.
     */
    public static void showPasswordCheckDialog(Context context, final String lockPassword, final PasswordCheckResult callback) {
        LayoutInflater layout = LayoutInflater.from(context);
        CremaAlertBuilder builder = new CremaAlertBuilder(context);
        builder.setTitle(R.string.password);

        View view = layout.inflate(R.layout.popup_input_pw, null);
        TextView textView = (TextView) view.findViewById(R.id.text_comment);
        textView.setText(R.string.enter_book_password);
        final EditText _editText = (EditText) view.findViewById(R.id.edit_pw);
        _editText.setHint(R.string.enter_password);

        builder.setView(view)
                .setPositiveButton(context.getText(R.string.accept), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String getPassword = _editText.getText().toString();
                        boolean z = (!TextUtils.isEmpty(getPassword)) && (getPassword.equals(lockPassword));
                        if(callback != null)
                            callback.onResult(z);
                    }
                })
                .setNegativeButton(context.getText(R.string.cancel), null)
                .show();
    }

    /**
     * Opens BookInfoFragment for the given book as a modal in fragment_container of the passed
     * fragment.
     */
    public static void showBookInfoFragment(CremaFragment cremaFragment, final BookInfo bookInfoBook) {
        Log.i(cremaFragment.getClass().getName(), "Show Book INFO!");
        BookInfoFragment fragment = BookInfoFragment.newInstance(bookInfoBook);
        cremaFragment.AddModalFragment(R.id.fragment_container, fragment);
    }

    /**
     * Shows the incorrect-password alert with one accept button that only closes it.
     */
    public static void showIncorrectPasswordDialog(Context context) {
        new CremaAlertBuilder(context)
                .setTitle(R.string.alert)
                .setMessage(R.string.incorrect_password)
                .setPositiveButton(context.getText(R.string.accept), null)
                .show();
    }

    /**
     * Routes network answers by identifier; identifiers not matched here are handled by the
     * superclass only.
     */
    @Override
    public void connectionSuccess(JHHttpConnection.IDataSet result, String identifier) {
        super.connectionSuccess(result, identifier);
        //구매 목록
        if("IDENTIFIER_GETDATApurchase".equals(identifier)) {
            // On success the rows are stored in an AsyncTask, so database work stays off the UI
            // thread while the loading dialog is shown.
            final ResGetPurchaseList res = (ResGetPurchaseList) ((CremaDataSet) result).getData();
            if (res.isSuccess()) {
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        showLoadingDialog();
                    }

                    @Override
                    protected Void doInBackground(Void... params) {
                        // For each store-and-user block the old purchase rows are deleted first,
                        // then book rows and series rows are inserted in two batches, so a
                        // repeated sync does not duplicate rows.
                        for (ResGetPurchaseList.PurchaseInfo p : res.purchaseList) {
                            getDBHelper().deletePurchaseInfo(p.storeId, p.userNo);
                            try {
                                // One compiled insert statement is reused for every book. A
                                // failing row is logged and skipped; setTransactionSuccessful is
                                // reached only if the batch itself completes, and endTransaction
                                // runs in finally either way.
                                SQLiteStatement ss = getDBHelper().setCompileStateMent(getDBHelper().getInsertPurchaseInfoQuery());
                                for (ResGetPurchaseList.EbookInfo bookInfo : p.ebookList) {
                                    try {
                                        insertPurchaseInfo(ss, bookInfo, p.storeId, p.userNo, "");
                                    } catch (Exception ex) {
                                        Log.e("ebookstore", ex.toString());
                                    }
                                }
                                ss.close();
                                getDBHelper().setTransactionSuccessful();
                            } catch (Exception e) {
                                Log.e("ebookstore", e.toString());
                            } finally {
                                getDBHelper().endTransaction();
                            }

                            //시리즈 구매 인서트
                            try {
                                // Series purchases reuse the same insert query and the same batch
                                // pattern as the book rows.
                                SQLiteStatement ss = getDBHelper().setCompileStateMent(getDBHelper().getInsertPurchaseInfoQuery());
                                for (ResGetPurchaseList.SeriesMeta bookInfo : p.seriesMetaList) {
                                    try {
                                        insertPurchaseInfoSeriesMetaList(ss, bookInfo, p.storeId, p.userNo);
                                    } catch (Exception ex) {
                                        Log.e("ebookstoretest", ex.toString());
                                    }
                                }
                                ss.close();
                                getDBHelper().setTransactionSuccessful();
                            } catch (Exception e) {
                                Log.e("ebookstoretest", e.toString());
                            } finally {
                                getDBHelper().endTransaction();
                            }

                            // Called once per block, after both insert batches have finished.
                            getDBHelper().updateSeriesParentDataByPurchaseList();

                            // Only the block for the first store code and the EXP free account
                            // number is passed to the book list manager's purchase sync.
                            if (p.storeId.equals(Const.STORE_CODES[0]) && p.userNo.equals(MainActivity.Yes24FreeIDs.EXP.No)) {
                                CremaBookListManager.getInstance().syncPurchase(p.storeId, p.userNo);
                            }
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);
                        // shows what was stored: asking again while the free account has no book would never end
                        purchaseList = getDBHelper().selectPurchaseInfo(MainActivity.Yes24FreeIDs.LOG.No, "orderDate", null, false, false);
                        // The grid is redrawn and the loading dialog closed only after the stored
                        // free-account rows have been reloaded.
                        listAdapter.notifyDataSetChanged();
                        dismissLoadingDialog();
                    }
                }.execute();

            } else {
                // A failed answer logs the result code and message, shows a toast for the
                // free-account sync error and closes the loading dialog.
                Log.w("ebookstore", String.format("bookShelfFragment connection \n resCode = %s, resMsg = %s", res.resultCode, res.resultMessage));
                Toast.makeText(getActivity(), "무료 계정 구매목록 동기화 오류", Toast.LENGTH_SHORT).show();
                dismissLoadingDialog();
            }
            //책카테고리 리스트
        } else if("IDENTIFIER_GETDATAcategory".equals(identifier)){
            // Only a non-empty item list replaces the table; a null or empty answer keeps the
            // existing categories.
            ResEbookCategoryList res = (ResEbookCategoryList)((GSONDataSet) result).getData();
            if(res != null && res.Items != null && res.Items.size() > 0){
                DBHelper.getInstance(getActivity()).deleteAllEbookCategory();
                try{
                    // The four placeholders are bound in order with a running index; a CATE_DEP of
                    // 2, for example, is bound as the string 2 at position 1. A bad row is logged
                    // and skipped.
                    SQLiteStatement stmt = getDBHelper().setCompileStateMent("insert into EbookCategory (categoryDep, dispNm, dispNo, highCateNo) values (?, ?, ?, ?);");
                    for(ResEbookCategoryList.EbookCategory cate : res.Items){
                        try {
                            int i = 1;
                            stmt.bindString(i++, Integer.toString(cate.CATE_DEP));
                            stmt.bindString(i++, cate.DISP_NM);
                            stmt.bindString(i++, cate.DISP_NO);
                            stmt.bindString(i++, cate.HIGH_CATE_NO);
                            stmt.execute();
                        }catch(Exception ex){
                            Log.e("ebookstore", ex.toString());
                        }
                    }
                    stmt.close();
                    getDBHelper().setTransactionSuccessful();
                }catch (Exception e){
                    Log.e("ebookstore", e.toString());
                }finally{
                    getDBHelper().endTransaction();
                }
            }
        }
    }

    /**
     * Failures go to the superclass only; nothing retries here, so an empty category table is
     * requested again on the next onCreateView.
     */
    @Override
    public void connectionFailed(int errorCode, String errorMessage, String identifier) {
        super.connectionFailed(errorCode, errorMessage, identifier);
    }

    @Override
    public void connectionProgress(int now, int total) {
        super.connectionProgress(now, total);
    }

    /**
     * Refreshes only the page currently shown.
     */
    public void refreshList() {
        getCurrentBookshelfListFragment().refreshList();
    }

    /**
     * Uses the stored purchases of the free LOG account when there are any. Otherwise it sends a
     * purchase-list request, and connectionSuccess stores the answer and redraws the grid.
     */
    private void refreshFreeList() {
        purchaseList = getDBHelper().selectPurchaseInfo(MainActivity.Yes24FreeIDs.LOG.No, "orderDate", null, false, false);
        if((purchaseList == null || purchaseList.size() == 0)) {
            showLoadingDialog();
            ReqGetLoginPurchaseList req = new ReqGetLoginPurchaseList();
            req.addUserInfo(Const.STORE_CODES[0], MainActivity.Yes24FreeIDs.LOG.ID, "PASSWORD_PLACEHOLDER");
            req.version = "5";
            CremaRequest.send(getActivity(), this, Const.PRODUCT_URL, req, "IDENTIFIER_GETDATApurchase", new CremaDataSet(ResGetPurchaseList.class));
        } else {
            listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Grid of free-account books with a fixed two rows of _hor_count cells each, so at most 6
     * purchases are visible on phones and 8 on tablets.
     */
    BaseAdapter listAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Object getItem(int position) {
            return purchaseList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        // Rebuilds each row from scratch: a recycled row's children are removed first, and new
        // cells are inflated on every call.
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if(convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.bookshelf_grid_mode_cell, null);
            }

            LinearLayout _horizontal = (LinearLayout) convertView.findViewById(R.id.grid_horizontal);
            _horizontal.setOrientation(LinearLayout.HORIZONTAL);
            _horizontal.removeAllViews();


            for (int j = 0; j < _hor_count; j++) {
                // Row and column give the list index; row 1 with 3 columns, for example, gives 1 *
                // 3 + 2 = 5 for the third cell.
                int th_position = (position * _hor_count);
                th_position += j;
                final View view = getActivity().getLayoutInflater().inflate(R.layout.purchase_grid_book, null);
                // Cell width is the screen width divided by the column count, so the row fills the
                // display width up to the pixels lost in the integer division.
                DisplayMetrics dm = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
                int width = dm.widthPixels;
                width = width / _hor_count;
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
                param.gravity = Gravity.CENTER_VERTICAL;
                view.setLayoutParams(param);

                AsyncImageView imageView = (AsyncImageView) view.findViewById(R.id.grid_book_cover);
                ImageView ivDownload = (ImageView) view.findViewById(R.id.iv_download);
                ProgressBar pbPercent = (ProgressBar) view.findViewById(R.id.pb_percent);

                // Cells past the end of purchaseList stay in the row as empty slots with no icon,
                // progress or click listener, which keeps the column widths even.
                if (th_position < purchaseList.size()) {
                    PurchaseInfo purchaseInfo = purchaseList.get(th_position);
                    BookInfo bookInfoPage = getDBHelper().selectBookInfo(purchaseInfo);

                    // Two tags: the position tag drives onClick, and the PurchaseInfo tag lets the
                    // download callbacks find this cell with findViewWithTag.
                    view.setTag(R.id.position, th_position);
                    view.setTag(purchaseInfo);

                    // A cached cover bitmap is used when there is one; otherwise a placeholder
                    // shows while the cover loads asynchronously.
                    Bitmap bm = AsyncImageView.getHardCache(purchaseInfo.thumbnailUrl);
                    if (bm == null) {
                        imageView.setImageResource(R.drawable.icon_noimage);
                        imageView.setIsAsyncFileLoad(true);
                        imageView.loadImage(purchaseInfo.thumbnailUrl, false);
                    } else {
                        imageView.setImageBitmap(bm);
                    }

                    // Icon states: held by the manager but not active is disabled; active and
                    // downloading is disabled with progress shown; neither of these is enabled and
                    // unselected, meaning downloadable; a stored local book is enabled and
                    // selected, meaning open.
                    if(bookInfoPage == null){
                        if (CremaBookDownloadManager.getInstance(getActivity()).hasPurchase(purchaseInfo) && !CremaBookDownloadManager.getInstance(getActivity()).isCurrentDownloadingItem(purchaseInfo)) {
                            ivDownload.setEnabled(false);
                            ivDownload.setSelected(false);
                        } else if(CremaBookDownloadManager.getInstance(getActivity()).isCurrentDownloadingItem(purchaseInfo) && (CremaBookDownloadManager.getInstance(getActivity()).getDownloadStatus() == CremaBookDownloadManager.DOWNNLOAD)) {
                            ivDownload.setEnabled(false);
                            ivDownload.setSelected(false);
                            pbPercent.setVisibility(View.VISIBLE);
                        } else {
                            ivDownload.setEnabled(true);
                            ivDownload.setSelected(false);
                        }
                    } else {
                        ivDownload.setEnabled(true);
                        ivDownload.setSelected(true);
                    }

                    view.setOnClickListener(BookShelfFragment.this);

                } else {
                    ivDownload.setVisibility(View.GONE);
                    pbPercent.setVisibility(View.GONE);
                }

                _horizontal.addView(view);
            }
            return convertView;
        }
    };


    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Stores the chosen shelf so onResume returns to it; an open search is closed, which clears
     * the search on every page.
     */
    @Override
    public void onPageSelected(int position) {
        BookShelf shelf = shelfs.get(position);
        setShelfName(shelf);
        JHPreferenceManager.getInstance(getActivity(), "pref").setString("bookshelfId", shelf.bookshelfId);
        if(llShelfSubmenuSearch.getVisibility() == View.VISIBLE)
            btnSearchClose.performClick();
    }

    /**
     * The title shows the shelf name and a count; a shelf named Novels with 12 books, for example,
     * reads Novels (12). With series grouping selected, series are counted instead of books.
     */
    private void setShelfName(BookShelf shelf) {
        int cnt = 0;
        if (ivBottomMenuType.isSelected()) {
            cnt = getDBHelper().getSeriesBookTotalCount(shelf.bookshelfId, null);
        } else {
            cnt = getDBHelper().getBookTotalCount(shelf.bookshelfId, null);
        }
        tvShelfName.setText(String.format("%s (%d)", shelf.name, cnt));
    }

    /**
     * instantiateItem returns the fragment held for the current pager item, so callers act on the
     * page the user sees.
     */
    private BookShelfListFragment getCurrentBookshelfListFragment() {
        int viewpagerIndex = vpShelfList.getCurrentItem();
        return (BookShelfListFragment) pagerAdapter.instantiateItem(vpShelfList, viewpagerIndex);
    }

    /**
     * Refreshes every page; used after changes to the shared static display state.
     */
    public void allBookshelfListFragmentRefresh() {
        for (int i=0; i<pagerAdapter.getCount(); i++) {
            (( BookShelfListFragment ) pagerAdapter.instantiateItem(vpShelfList, i)).refreshList();
        }
    }


    /**
     * Single-choice sort dialog. The adapter receives the saved index so the current choice can be
     * marked; the picked index is saved under the same key and every page is refreshed.
     */
    private void bookShelfDialog(){
        int _bookInfoSortIndex = JHPreferenceManager.getInstance(getActivity(), "pref").getInt("KEY_BOOKSHELF_SORT_TYPE");
        AlertDialog.Builder alt_bld = new AlertDialog.Builder(getActivity());
        alt_bld.setAdapter(new adapter_SelectSort(getActivity(), _bookInfoSortIndex, getResources().getStringArray(R.array.shelf_sorting)), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                JHPreferenceManager.getInstance(getActivity(), "pref").setInt("KEY_BOOKSHELF_SORT_TYPE", which);
                dialog.dismiss();
                allBookshelfListFragmentRefresh();
            }
        });
        AlertDialog alert = alt_bld.create();
        alert.show();
    }
    
    /**
     * One page per shelf; each page gets its shelf id, the SHELF type ordinal and selection type 0
     * as arguments.
     */
    private class PagerAdapter extends FragmentStatePagerAdapter {

        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Runs only when a page needs a new fragment, so the shelf id is read from shelfs at
            // that moment.
            String bookShelfID = shelfs.get(position).bookshelfId;
            Fragment fragment = new BookShelfListFragment();
            Bundle bundle = new Bundle();
            bundle.putString("shelf_id", bookShelfID);
            bundle.putInt("shelf_type", BookShelfListFragment.ShelfType.SHELF.ordinal());
            bundle.putInt("selection_type", 0);
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public int getCount() {
            return shelfs.size();
        }

        /**
         * POSITION_NONE makes notifyDataSetChanged drop and recreate every page, so a changed
         * shelf list never leaves pages bound to old ids.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

    }

    @Override
    public void addBookSuccess(PurchaseInfo purchaseInfo) {

    }

    /**
     * Resets the failed purchase's cell to downloadable and hides its progress; the error message
     * appears only while the fragment is attached.
     */
    @Override
    public void addBookFailed(PurchaseInfo purchaseInfo, long errorcode) {
        if (getView() != null) {
            // findViewWithTag matches the PurchaseInfo that getView stored, and the id check
            // confirms the match is a free-grid cell.
            View view = getView().findViewWithTag(purchaseInfo);
            if(view != null) {
                if(view.getId() == R.id.grid_book) {
                    ImageView ivDownload = (ImageView) view.findViewById(R.id.iv_download);
                    ProgressBar pbPercent = (ProgressBar) view.findViewById(R.id.pb_percent);
                    ivDownload.setEnabled(true);
                    ivDownload.setSelected(false);
                    pbPercent.setVisibility(View.GONE);
                }
            }
        }
        if(isAdded()) {
            showDownloadBookErrorMsg(errorcode);
        }
    }

    @Override
    public void addBookProgress(PurchaseInfo purchaseInfo, int now, int total) {
        if (getView() != null) {
            View view = getView().findViewWithTag(purchaseInfo);
            if(view != null) {
                if(view.getId() == R.id.grid_book) {
                    ImageView ivDownload = (ImageView) view.findViewById(R.id.iv_download);
                    ProgressBar pbPercent = (ProgressBar) view.findViewById(R.id.pb_percent);
                    ivDownload.setEnabled(false);
                    ivDownload.setSelected(false);
                    // Progress is rounded up to a whole percent; 1 of 3, for example, gives 33.3
                    // and shows 34.
                    pbPercent.setProgress((int) Math.ceil(((double) now / total) * 100));
                }
            }
        }
    }

    @Override
    public void onBookDownloading() {

    }

    @Override
    public void onBookDownloadClear() {

    }

    /**
     * For each free account without a stored user row, shows a loading dialog and sends a
     * device-auth request, so several missing accounts send several requests.
     */
    private void initYes24FreeID() {

        for(MainActivity.Yes24FreeIDs item : MainActivity.Yes24FreeIDs.values()) {
            UserInfo userInfo = _dbHelper.selectUserInfo(Const.STORE_CODES[0], item.ID);
            if(userInfo == null) {
                ReqUserDeviceAuth req = new ReqUserDeviceAuth();
                req.setData(Const.STORE_CODES[0], item.ID, "PASSWORD_PLACEHOLDER");
                showLoadingDialog();
                CremaRequest.send(getActivity(), this, Const.AUTH_URL, req, "IDENTIFIER_LOGIN", new CremaDataSet(ResAuthService.class));
            }
        }
    }

    /**
     * Handles the intent's data URI, which is either a custom-scheme downloadbook link or a shared
     * content or file URI. The data is cleared afterwards so later resumes do not handle it again.
     */
    public void proceedIntentData(final Intent intent) {
        final Uri uri = intent.getData();
        if (uri != null) {
            // Of this scheme, only the downloadbook host is handled; other hosts are ignored.
            if(uri.getScheme().equals("yes24ebook")){
                if(uri.getHost().equals("downloadbook")){
                    UserInfo userInfo = CremaAccountManager.getInstance().getYes24UserInfo();
                    if(userInfo == null) {
                        new AlertDialog.Builder(getActivity())
                                .setTitle(R.string.alert)
                                .setMessage("로그인이 필요한 서비스 입니다. 로그인 화면으로 이동합니다.")
                                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        directLogin();
                                    }
                                })
                                .show();
                    } else if(uri.getQueryParameter("id").equals(Utils.getMD5String(userInfo.userId.trim()))){
                        PurchaseInfo pi = getDBHelper().selectBookClubPurchaseInfo(userInfo.userNo, userInfo.storeId, uri.getQueryParameter("ebookcode"));
                        // A missing book-club purchase, or one whose userSelected is not 1,
                        // triggers one refresh of the flat-rate list; a second miss in a row shows
                        // an error and resets the counter, so the link has to be opened again
                        // after the refresh.
                        if( pi == null || !pi.userSelected.equals("1") ) {
                            if(bookClubListUpdateCount < 1) {
                                Toast.makeText(getActivity(), "도서 정보를 업데이트 중입니다.", Toast.LENGTH_SHORT).show();
                                getEbookFlatRateList();
                                bookClubListUpdateCount++;
                            } else {
                                Toast.makeText(getActivity(), "[읽기] 요청한 도서 정보를 찾을 수 없습니다. 문제가 지속될 경우 고객센터에 문의 해 주시기 바랍니다.", Toast.LENGTH_SHORT).show();
                                bookClubListUpdateCount = 0;
                            }
                        }else {
                            bookClubListUpdateCount = 0;
                            BookInfo bookInfo = getDBHelper().selectBookInfo(pi);

                            // A book not yet downloaded is queued, and with open=true its unique
                            // id is stored under the open-book key; a book already downloaded
                            // opens at once.
                            if(bookInfo == null) {
                                CremaBookDownloadManager.getInstance(getActivity()).addDownloadBook(pi, false);
                                if(Boolean.parseBoolean(uri.getQueryParameter("open"))) {
                                    JHPreferenceManager.getInstance(getActivity(), "pref").setString("KEY_OPEN_BOOK_UNIQUE_ID", pi.uniqueId);
                                }
                            } else {
                                ViewerRunner.run(getActivity(), bookInfo);
                            }
                        }
                    } else {
                        new AlertDialog.Builder(getActivity())
                                .setTitle(R.string.alert)
                                .setMessage("로그인 되어 있는 계정 정보가 스토어 웹사이트의 계정과 달라 다운로드를 진행 할 수 없습니다. \n사용하실 계정으로 로그인 후 이용해 주시기 바랍니다.")
                                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        directLogin();
                                    }
                                })
                                .show();
                    }
                }
            } else if (uri.getScheme().equalsIgnoreCase(ContentResolver.SCHEME_CONTENT) || uri.getScheme().equalsIgnoreCase(ContentResolver.SCHEME_FILE)){
                Log.i("ebookstore", "uri valuse = " + uri.toString());
                // The import shows a non-cancelable spinner while a worker thread copies and
                // parses the file.
                final ProgressDialog prog = new ProgressDialog(getActivity());

                prog.setTitle(R.string.userbook_add_title);
                prog.setMessage(getString(R.string.userbook_add_body));
                prog.setIndeterminate(true);
                prog.setCancelable(false);
                prog.show();

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            InputStream is = getActivity().getContentResolver().openInputStream(uri);
                            // Needs free disk space of twice the stream's available() count; 5 MB
                            // available, for example, needs 10 MB free. On shortage a toast shows,
                            // the data is cleared and the spinner closes.
                            if (!Utils.isAvailableDiskSpace(getActivity(), is.available() * 2)) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(getActivity(), R.string.out_of_disk_space, Toast.LENGTH_SHORT).show();
                                    }
                                });
                                intent.setData(null);
                                is.close();
                                prog.dismiss();
                                return;
                            }
                            String extention = null;
                            String fileName = null;
                            // Content URIs take the extension from the MIME type and the name from
                            // DISPLAY_NAME; file URIs take both from the URI. Types other than
                            // epub, zip or pdf give no extension and end the import.
                            if (uri.getScheme().equalsIgnoreCase("content")) {
                                String metaType = getActivity().getContentResolver().getType(uri);
                                if (metaType.equalsIgnoreCase("application/epub+zip")) {
                                    extention = "epub";
                                } else if (metaType.equalsIgnoreCase("application/zip")) {
                                    extention = "zip";
                                } else if (metaType.equalsIgnoreCase("application/pdf")) {
                                    extention = "pdf";
                                }
                                // The cursor is queried with no projection; the first row's
                                // DISPLAY_NAME gives the name, and the cursor is closed whether or
                                // not it had rows.
                                Cursor returnCursor = getActivity().getContentResolver().query(uri, null, null, null, null);
                                if (returnCursor != null && returnCursor.getCount() != 0) {
                                    int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                                    returnCursor.moveToFirst();
                                    fileName = returnCursor.getString(nameIndex);
                                }
                                if (returnCursor != null) {
                                    returnCursor.close();
                                }
                            } else if (uri.getScheme().equals("file")) {
                                extention = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
                                fileName = uri.getLastPathSegment();
                            }
                            if (TextUtils.isEmpty(extention)) {
                                prog.dismiss();
                                return;
                            }

                            // Only the last path element of the name is kept, so a/b/book.epub
                            // becomes book.epub. The names . and .. are rejected, and an empty
                            // name becomes a random UUID plus the extension.
                            if (fileName != null) fileName = new File(fileName).getName();
                            if (".".equals(fileName) || "..".equals(fileName)) fileName = null;
                            if(TextUtils.isEmpty(fileName)) fileName = UUID.randomUUID().toString() + "." + extention;
                            File tmpFile = new File(Const.getInternalBookBasePath() + File.separator + fileName);
                            // The copy goes into the internal book folder in 4096-byte chunks and
                            // overwrites any file with the same name.
                            if (!tmpFile.exists()) tmpFile.createNewFile();

                            OutputStream output = new FileOutputStream(tmpFile);
                            byte[] buffer = new byte[4096];
                            int count;
                            while ((count = is.read(buffer)) > 0) {
                                output.write(buffer, 0, count);
                            }
                            output.close();
                            is.close();

                            Date date = new Date(tmpFile.lastModified());
                            String strDate = Const.DATEFORMAT_DATE.format(date);
                            String strTime = Const.DATEFORMAT_TIME.format(date);

                            // The book goes to the first shelf whose type is below 4.
                            BookShelf basicShelf = getDBHelper().selectBookShelfList("type<'4'").get(0);
                            FileItem fileItem = null;
                            if (extention.equalsIgnoreCase("epub")) {
                                fileItem = new FileItem(tmpFile, tmpFile.getName(), tmpFile.length(), strDate, strTime, FileItem.FILE_TYPE_EPUB);
                            } else if (extention.equalsIgnoreCase("zip")) {
                                fileItem = new FileItem(tmpFile, tmpFile.getName(), tmpFile.length(), strDate, strTime, FileItem.FILE_TYPE_ZIP);
                            } else if (extention.equalsIgnoreCase("pdf")) {
                                fileItem = new FileItem(tmpFile, tmpFile.getName(), tmpFile.length(), strDate, strTime, FileItem.FILE_TYPE_PDF);
                            }
                            BookInfo bookInfo = new BookInfo();
                            // addBookparser fills bookInfo and returns a status; each of the three
                            // known statuses gets a toast on the UI thread.
                            int result = cremaUtils.addBookparser(getActivity(), fileItem, basicShelf, bookInfo);

                            switch (result) {
                                case cremaUtils.FILE_IS_OK:
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(getActivity(), R.string.userbook_Success_title, Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                    break;
                                case cremaUtils.ALREADY_ADDED:
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(getActivity(), R.string.already_added_book, Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                    break;
                                case cremaUtils.FILE_ERROR:
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(getActivity(), R.string.userbook_add_false, Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                    break;
                            }
                            Log.i("ebookstore", "addbookparser result = " + result);

                            // The copied file is deleted after parsing, and the download-done
                            // broadcast carrying the new book's id makes bookDownloadSuccess
                            // refresh the lists.
                            if (tmpFile.exists()) tmpFile.delete();
                            Intent intent = new Intent("com.garvirio.crema.publicmodule.CREMA_BOOK_DOWN_OK");
                            intent.putExtra("com.garvirio.crema.publicmodule.CREMA_BOOK_DOWN_BOOK", bookInfo.uniqueId);
                            getActivity().sendBroadcast(intent);
                        } catch (Exception e) {
                            Log.e("ebookstore", "Main Act onResume file attach error\n" + e.toString());
                        }
                        // Runs after both success and exception, clearing the data again and
                        // closing the spinner.
                        intent.setData(null);
                        prog.dismiss();
                    }
                }).start();

            }
            // Runs immediately, before the worker finishes, so the URI is consumed on the UI
            // thread in every branch.
            intent.setData(null);
        }
    }

    /**
     * Opens the viewer for the BookInfo serialized into the open-book broadcast; on Android 13 and
     * later the receiver is registered as not exported.
     */
    final private BroadcastReceiver openBookBroadcastReceiver =new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BookInfo bi = (BookInfo) intent.getSerializableExtra("INTENT_EXTRA_KEY_OPEN_BOOK");
            ViewerRunner.run(getActivity(), bi);
        }
    };
}
