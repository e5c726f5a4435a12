/*
 * Shows a list of purchase records read from the local database, lets the user filter, sort,
 * search and pick titles, and drives their downloads. onCreateView restores saved filters and
 * builds the category list, then either runs the inherited fetch (top level) or queries at once
 * (the child list of a set or series, opened as a nested instance with a parent-key array). Each
 * filter change goes through refreshList, which queries on a background task and hands the result
 * to refreshListUI. The Rank and Recommend tabs first store a server ranking in the
 * BookClubBestSeller table, then run the same query.
 */
package com.garvirio.crema.lunar.ui.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.garvirio.crema.lunar.common.CremaCommon;
import com.garvirio.crema.lunar.common.CremaFragment;
import com.garvirio.crema.lunar.manager.CremaBookDownloadManager;
import com.garvirio.crema.lunar.manager.account.CremaAccountManager;
import com.garvirio.crema.lunar.sync.connection.dataset.CremaDataSet;
import com.garvirio.crema.lunar.ui.SettingActivity;
import com.garvirio.crema.lunar.ui.fragment.interfaces.PasswordCheckResult;
import com.garvirio.crema.module.db.object.BookInfo;
import com.garvirio.crema.module.db.object.PurchaseCategory;
import com.garvirio.crema.module.db.object.PurchaseInfo;
import com.garvirio.crema.module.db.object.UserInfo;
import com.garvirio.crema.module.network.http.JHHttpConnection;
import com.garvirio.crema.module.network.util.NetworkUtil;
import com.garvirio.crema.module.ui.AsyncImageView;
import com.garvirio.crema.module.util.Utils;
import com.garvirio.crema.module.util.preference.JHPreferenceManager;
import com.quavolio.ebook.fourth.R;
import com.quavolio.ebook.fourth.Yes24PrefrenceManager;
import com.quavolio.ebook.fourth.Yes24Util;
import com.quavolio.ebook.fourth.response.ResBookClubRecommend;

import java.util.ArrayList;
import java.util.Collections;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;

/**
 * Acts as its own click, long-click, pull-to-refresh, page-change and download listener, so every
 * control and every list row built by bookClubListAdapter routes back into onClick, onLongClick or
 * the download callbacks below.
 */
public class BookClubFragment extends CremaFragment implements PullToRefreshBase.OnRefreshListener, View.OnClickListener, View.OnLongClickListener, CremaBookDownloadManager.IAddBookListener, ViewPager.OnPageChangeListener {

    /**
     * Held as the general PagerAdapter type; getCurrentBookClubListFragment calls instantiateItem
     * on it to reach the page fragment that is currently shown.
     */
    private PagerAdapter bookClubPagerAdapter;
    private View tvPrev;
    private TextView tvTitleName;
    private View ivOptionSelect;
    private TextView tvFlatRateListCount;
    private TextView tvBookClubPeriodSelect;
    private TextView tvFlatRateListCategorySelect;
    private ViewPager vpBookClubList;
    private View flFlatRateListOption;
    private View llFlatRateListUserSelectAll;
    private View llFlatRateListUserSelectSelected;
    private View llFlatRateListUserSelectDeselected;
    private View llFlatRateListFileTypeAll;
    private View llFlatRateListFileTypeEpub;
    private View llFlatRateListFileTypePDF;
    private View llFlatRateListFileTypeComic;
    private LinearLayout llBookClubListTab;
    private LinearLayout llBookClubListTotal;
    private LinearLayout llBookClubListNew;
    private LinearLayout llBookClubListRank;
    private LinearLayout llBookClubListRecommend;
    /**
     * Download banner. addDownloadBook, addBookProgress and onBookDownloading make it visible, and
     * only onBookDownloadClear hides it again.
     */
    public LinearLayout llDownloadPurchaseInfo;
    private TextView tvDownloadPurchaseInfo;
    private TextView tvCancelDownloadAll;
    private LinearLayout llShelfSubmenuSearch;
    private Button btnSearchDelete;
    private Button btnSearchRun;
    private Button btnSearchClose;
    private EditText edittextSearch;
    private View ivBottomMenuType;
    private View ivBottomMenuSearch;
    private View ivBottomMenuOrder;
    private View ivBottomMenuViewmode;
    private View ivBottomMenuSorting;
    private View ivBottomeMenuSetting;
    private View ivBottomMenuInfomation;
    private UserInfo yes24UserInfo;
    /**
     * Search filter passed to every list query and used to bold the first match in each title;
     * null or empty means no search. A child list starts with the parent's value, taken from
     * element 6 of the parent-key array.
     */
    public String searchText;

    private View flBookClubInfo;
    private View tvBookClubInfo1;
    private View tvBookClubInfo2;
    private View flBookClubInfo1;
    private View flBookClubInfo2;

    /**
     * Today's date in the Asia/Seoul zone, formatted as yyyy-MM-dd. It is computed once in
     * onCreateView and passed to the top-level list query and to the selected-count query in
     * refreshListUI.
     */
    public String currentKoreaDate;

    /**
     * Null for the top-level list. For a child list it is the seven-element array built when a row
     * is clicked: title, productType, userNo, productCode, sellerOrderCd, seriesCode and search
     * text, in that order. Element 1 picks the query: "1" loads a set's children and "2" a series'
     * children.
     */
    private String[] parentBookKey;

    /**
     * Rows for the current filters. The background query in refreshList replaces the whole list,
     * and bookClubListAdapter and refreshListUI read it. It stays null until the first query runs,
     * and getCount treats null as an empty list.
     */
    public ArrayList<PurchaseInfo> bookClubList;
    /**
     * Database categories for this user, with an all-categories entry in front and an eBook entry
     * at the end. Index 0 is the entry the selector shows by default.
     */
    private ArrayList<PurchaseCategory> categoryList;

    /**
     * Index into categoryList. Index 0, the all-categories entry, also makes getBestSellerList ask
     * for 100 rows with an empty disp_no instead of 20 rows for one category.
     */
    private int categorySelectIndex;
    /**
     * -1 means no period, as on the Total and New tabs. The Rank tab starts at 1 and the period
     * dialog can change it, while the Recommend tab sets 3. The value indexes bestSellerUrls, and
     * its decimal string is the period key both written to and queried from BookClubBestSeller.
     */
    private int periodSelectIndex = -1;
    /**
     * Position chosen in the sort dialog's string array. The list query uses it as an index into
     * sortKeyFlatRateList, and series child lists save it under their own preference key.
     */
    private int bookInfoSortIndex;
    /**
     * null means all file types; otherwise it is "EPUB", "PDF" or "COMIC", as set from the option
     * panel and saved under KEY_BOOK_CLUB_FILE_TYPE.
     */
    private String contentsType;
    /**
     * Mirrors the selected state of the order button and is passed to every list query as the
     * ordering flag.
     */
    private boolean orderFlag;
    /**
     * null lists every row, "1" lists only rows the user selected and "2" only rows not selected,
     * as the option-panel handlers set it.
     */
    private String userSelect;
    /**
     * Empty on every tab except New, which stores the latest registration date from the database
     * here. The top-level query filters on it, and the adapter shows the new badge when a row's
     * regDate compares equal or later.
     */
    private String regDate = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Registered here and unregistered in onDestroyView, so the receiver lives as long as the
        // view. Each matching broadcast re-queries the list without scrolling back to the top.
        getActivity().registerReceiver(purchaseBookDownloadSuccess, new IntentFilter("com.garvirio.crema.publicmodule.CREMA_BOOK_DOWN_OK"));
        // Makes this fragment receive addBookFailed, addBookProgress and the download start and
        // clear callbacks, which update rows and the banner in place.
        CremaBookDownloadManager.getInstance(getActivity()).addDownloadListener(this);

        yes24UserInfo = CremaAccountManager.getInstance().getYes24UserInfo();

        // A series child list (element 1 equal to "2") keeps its own saved sort order, defaulting
        // to 4. The top-level list and set child lists share KEY_FLAT_RATE_LIST_SORT_TYPE.
        parentBookKey = getArguments() == null ? null : getArguments().getStringArray("KEY_PARENT_BOOK_KEY");
        if (parentBookKey == null || parentBookKey[1] == null || !parentBookKey[1].equals(Integer.toString(2))) {
            bookInfoSortIndex = JHPreferenceManager.getInstance(getActivity(), "pref").getInt("KEY_FLAT_RATE_LIST_SORT_TYPE");
        } else {
            bookInfoSortIndex = JHPreferenceManager.getInstance(getActivity(), "pref").getInt("KEY_FLAT_RATE_LIST_SERIES_SORT_TYPE", 4);
        }
        // Loads this user's categories from the database. The two synthetic entries below are
        // added around them after the reordering.
        categoryList = getDBHelper().selectCategoryList(3, true, yes24UserInfo.userNo, "PurchaseInfo", true, "3");

        // Moves the category whose dispNo matches the constant to the end by rotating the tail
        // left by one. Example: [A, X, B, C] with X at i=1 rotates [X, B, C] into [B, C, X],
        // giving [A, B, C, X]. When the loop later reaches X at the last index, it rotates a
        // one-element sublist, which changes nothing.
        for (int i = 0; i < categoryList.size(); i++) {
            PurchaseCategory category = categoryList.get(i);
            if (category.dispNo.equals("017001016")) {
                Collections.rotate(categoryList.subList(i, categoryList.size()), -1);
            }
        }

        // Inserted first, so the default categorySelectIndex of 0 selects it and the selector
        // label set below shows it.
        categoryList.add(0, new PurchaseCategory(null, "0", "카테고리 전체"));

        // Appended after the reordering, so this eBook entry ends up last, even after the category
        // moved to the end.
        categoryList.add(new PurchaseCategory("0", "0", "eBook"));


        // The date uses a fixed time zone rather than the device zone, so the value the queries
        // compare against does not depend on where the device is.
        currentKoreaDate = DateTime.now(DateTimeZone.forID("Asia/Seoul")).toString(DateTimeFormat.forPattern("yyyy-MM-dd"));

        // Filters saved on an earlier visit are restored before the views exist; the option-panel
        // rows are marked selected from these values further down.
        userSelect = Yes24PrefrenceManager.getInstance(getActivity()).getString("KEY_BOOK_CLUB_USER_SELECTED");
        contentsType = Yes24PrefrenceManager.getInstance(getActivity()).getString("KEY_BOOK_CLUB_FILE_TYPE");
        orderFlag = Yes24PrefrenceManager.getInstance(getActivity()).getBoolean("KEY_BOOK_CLUB_LIST_ORDERING");

        View root = inflater.inflate(R.layout.fragment_flat_rate_list, container, false);

        tvPrev = root.findViewById(R.id.tv_prev);
        tvPrev.setOnClickListener(this);

        tvTitleName = (TextView) root.findViewById(R.id.tv_title_name);
        ivOptionSelect = root.findViewById(R.id.iv_option_select);
        ivOptionSelect.setOnClickListener(this);
        tvFlatRateListCount = (TextView) root.findViewById(R.id.tv_flat_rate_list_count);
        tvBookClubPeriodSelect = (TextView) root.findViewById(R.id.tv_book_club_list_period_select);
        tvBookClubPeriodSelect.setOnClickListener(this);
        tvFlatRateListCategorySelect = (TextView) root.findViewById(R.id.tv_flat_rate_list_category_select);
        tvFlatRateListCategorySelect.setOnClickListener(this);

        // categorySelectIndex is still 0 here, so the label shows the all-categories entry.
        tvFlatRateListCategorySelect.setText(categoryList.get(categorySelectIndex).dispNm);

        bookClubPagerAdapter = new BookClubPagerAdapter(getChildFragmentManager());
        vpBookClubList = (ViewPager) root.findViewById(R.id.vp_book_club_list);
        // Keeps up to two pages on each side of the current one alive. All pages share one list
        // adapter, and only the current page's list view is ever given it.
        vpBookClubList.setOffscreenPageLimit(2);
        vpBookClubList.setAdapter(bookClubPagerAdapter);
        vpBookClubList.addOnPageChangeListener(this);

        flFlatRateListOption = root.findViewById(R.id.fl_flat_rate_list_option);
        flFlatRateListOption.setOnClickListener(this);

        llFlatRateListUserSelectAll = root.findViewById(R.id.ll_flat_rate_list_user_select_all);
        llFlatRateListUserSelectAll.setOnClickListener(this);
        llFlatRateListUserSelectSelected = root.findViewById(R.id.ll_flat_rate_list_user_select_selected);
        llFlatRateListUserSelectSelected.setOnClickListener(this);
        llFlatRateListUserSelectDeselected = root.findViewById(R.id.ll_flat_rate_list_user_select_deselected);
        llFlatRateListUserSelectDeselected.setOnClickListener(this);
        llFlatRateListFileTypeAll = root.findViewById(R.id.ll_flat_rate_list_file_type_all);
        llFlatRateListFileTypeAll.setOnClickListener(this);
        llFlatRateListFileTypeEpub = root.findViewById(R.id.ll_flat_rate_list_file_type_epub);
        llFlatRateListFileTypeEpub.setOnClickListener(this);
        llFlatRateListFileTypePDF = root.findViewById(R.id.ll_flat_rate_list_file_type_pdf);
        llFlatRateListFileTypePDF.setOnClickListener(this);
        llFlatRateListFileTypeComic = root.findViewById(R.id.ll_flat_rate_list_file_type_comic);
        llFlatRateListFileTypeComic.setOnClickListener(this);
        // Exactly one of the three user-select rows is marked. Any value other than "1" or "2",
        // null included, falls back to All.
        if ("1".equals(userSelect)) {
            llFlatRateListUserSelectSelected.setSelected(true);
        } else if ("2".equals(userSelect)) {
            llFlatRateListUserSelectDeselected.setSelected(true);
        } else {
            llFlatRateListUserSelectAll.setSelected(true);
        }

        // Same pattern for file type: any value other than the three known strings, null included,
        // marks the All row.
        if ("EPUB".equals(contentsType)) {
            llFlatRateListFileTypeEpub.setSelected(true);
        } else if ("PDF".equals(contentsType)) {
            llFlatRateListFileTypePDF.setSelected(true);
        } else if ("COMIC".equals(contentsType)) {
            llFlatRateListFileTypeComic.setSelected(true);
        } else {
            llFlatRateListFileTypeAll.setSelected(true);
        }

        llBookClubListTab = (LinearLayout) root.findViewById(R.id.ll_book_club_list_tab);
        llBookClubListTotal = (LinearLayout) root.findViewById(R.id.ll_book_club_list_total);
        llBookClubListTotal.setOnClickListener(this);
        // The pager starts on page 0, so the Total tab is marked by hand; onPageSelected does the
        // marking for later page changes.
        llBookClubListTotal.setSelected(true);
        llBookClubListNew = (LinearLayout) root.findViewById(R.id.ll_book_club_list_new);
        llBookClubListNew.setOnClickListener(this);
        llBookClubListRank = (LinearLayout) root.findViewById(R.id.ll_book_club_list_rank);
        llBookClubListRank.setOnClickListener(this);
        llBookClubListRecommend = (LinearLayout) root.findViewById(R.id.ll_book_club_list_recommend);
        llBookClubListRecommend.setOnClickListener(this);

        llShelfSubmenuSearch = (LinearLayout) root.findViewById(R.id.ll_shelf_submenu_search);

        edittextSearch = (EditText) root.findViewById(R.id.edittext_search);
        // Pressing the keyboard's search action performs a click on the run button, so both take
        // the same onClick path. Only that action returns true; other editor actions keep their
        // default handling.
        edittextSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                switch (actionId) {
                    case EditorInfo.IME_ACTION_SEARCH:
                        btnSearchRun.performClick();
                        handled = true;
                        break;

                    default:
                        break;
                }
                return handled;
            }
        });
        btnSearchDelete = (Button) root.findViewById(R.id.btn_search_delete);
        btnSearchDelete.setOnClickListener(this);
        btnSearchRun = (Button) root.findViewById(R.id.btn_search_run);
        btnSearchRun.setOnClickListener(this);
        btnSearchClose = (Button) root.findViewById(R.id.button_search_close);
        btnSearchClose.setOnClickListener(this);

        // A child list opened while a search was active shows the search bar already filled with
        // the parent's search text, and its queries use that text.
        if (parentBookKey != null && parentBookKey[6] != null) {
            searchText = parentBookKey[6];
            llShelfSubmenuSearch.setVisibility(View.VISIBLE);
            edittextSearch.setText(searchText);
        }

        // 다운로드 정보노출 레이아웃 세팅
        llDownloadPurchaseInfo = (LinearLayout) root.findViewById(R.id.ll_download_purchase_info);
        tvDownloadPurchaseInfo = (TextView) root.findViewById(R.id.tv_download_purchase_info);
        tvCancelDownloadAll = (TextView) root.findViewById(R.id.tv_cancel_download_all);
        tvCancelDownloadAll.setOnClickListener(this);

        ivBottomMenuType = root.findViewById(R.id.iv_bottom_menu_type);
        // The type and view-mode icons are hidden in this list. The remaining bottom icons all
        // route to onClick.
        ivBottomMenuType.setVisibility(View.GONE);
        ivBottomMenuSearch = root.findViewById(R.id.iv_bottom_menu_search);
        ivBottomMenuSearch.setOnClickListener(this);
        ivBottomMenuOrder = root.findViewById(R.id.iv_bottom_menu_order);
        ivBottomMenuOrder.setOnClickListener(this);
        ivBottomMenuOrder.setSelected(orderFlag);

        ivBottomMenuSorting = root.findViewById(R.id.iv_bottom_menu_sorting);
        ivBottomMenuSorting.setOnClickListener(this);
        ivBottomMenuViewmode = root.findViewById(R.id.iv_bottom_menu_viewmode);
        ivBottomMenuViewmode.setVisibility(View.GONE);
        ivBottomMenuInfomation = root.findViewById(R.id.iv_bottom_menu_store);
        ivBottomMenuInfomation.setOnClickListener(this);
        ivBottomeMenuSetting = root.findViewById(R.id.iv_bottom_menu_setting);
        ivBottomeMenuSetting.setOnClickListener(this);

        flBookClubInfo = root.findViewById(R.id.fl_book_club_info);
        // Passing a null listener still marks the overlay clickable, so taps on it are consumed
        // and do not reach the list beneath it.
        flBookClubInfo.setOnClickListener(null);
        flBookClubInfo1 = root.findViewById(R.id.fl_book_club_info_1);
        flBookClubInfo2 = root.findViewById(R.id.fl_book_club_info_2);
        tvBookClubInfo1 = root.findViewById(R.id.tv_book_club_info_1);
        tvBookClubInfo1.setOnClickListener(this);
        tvBookClubInfo2 = root.findViewById(R.id.tv_book_club_info_2);
        tvBookClubInfo2.setOnClickListener(this);

        // The information overlay shows by default until the user dismisses its second page, which
        // stores false under this key.
        if (Yes24PrefrenceManager.getInstance(getActivity()).getBoolean("KEY_BOOK_CLUB_INFORMATION_VISIBLE", true)) {
            flBookClubInfo.setVisibility(View.VISIBLE);
        }

        // Only the top-level list starts with the inherited fetch. A child list hides the category
        // selector and the tabs (it has one page) and queries the database at once.
        if (parentBookKey == null) {
            getEbookFlatRateList();
        } else {
            tvFlatRateListCategorySelect.setVisibility(View.GONE);
            llBookClubListTab.setVisibility(View.GONE);
            refreshList(true);
        }

        return root;
    }

    /**
     * Re-queries with scrollToTop false so the user's place in the list is kept when a book
     * finishes.
     */
    private final BroadcastReceiver purchaseBookDownloadSuccess = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshList(false);
        }
    };

    @Override
    public void onDestroyView() {
        // Pairs with the registration in onCreateView; it must run before the view is gone, or the
        // activity keeps a receiver pointing at a dead view.
        getActivity().unregisterReceiver(purchaseBookDownloadSuccess);
        super.onDestroyView();
    }

    /**
     * Works in two phases. It first ends the current page's pull-to-refresh spinner and, when a
     * last-sync date is stored, shows that date as the label. It then re-reads bookClubList on an
     * AsyncTask behind the loading dialog and passes scrollToTop on to refreshListUI. Callers pass
     * true after a filter or tab change and false after download events.
     */
    private void refreshList(boolean scrollToTop) {
        if (getCurrentBookClubListFragment().ptrlvBookClubList != null) {
            if (!TextUtils.isEmpty(JHPreferenceManager.getInstance(getActivity(), "pref").getString("KEY_FLAT_RATE_LIST_LAST_SYNC_DATE"))) {
                getCurrentBookClubListFragment().ptrlvBookClubList.setLastUpdatedLabel(String.format("최근 업데이트 %s",
                        JHPreferenceManager.getInstance(getActivity(), "pref").getString("KEY_FLAT_RATE_LIST_LAST_SYNC_DATE")));
            }
            getCurrentBookClubListFragment().ptrlvBookClubList.onRefreshComplete();
        }

        new AsyncTask<Boolean, Boolean, Boolean>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showLoadingDialog();
            }

            @Override
            protected Boolean doInBackground(Boolean... booleans) {
                // If the fragment is detached or no user is known, no query runs and bookClubList
                // keeps its old rows, which refreshListUI then redraws.
                if (isAdded() && yes24UserInfo != null) {
                    if (parentBookKey == null) {
                        // Top-level query. The category filter is dropped when periodSelectIndex
                        // is 3 (Recommend tab, where the selector is hidden). The period is passed
                        // only when one is set, as its index string: the Rank tab default 1
                        // becomes "1".
                        bookClubList = getDBHelper().selectPurchaseInfoList(
                                yes24UserInfo.userNo,
                                sortKeyFlatRateList[bookInfoSortIndex],
                                searchText,
                                orderFlag,
                                "3",
                                userSelect,
                                periodSelectIndex == 3 ? null : categoryList.get(categorySelectIndex).dispNo,
                                3, contentsType, null, null, regDate,
                                periodSelectIndex < 0 ? null : Integer.toString(periodSelectIndex),
                                currentKoreaDate);

                    } else if (parentBookKey[1].equals(Integer
                            .toString(1))) {
                        // Set child list: elements 2 to 4 of the parent key (userNo, productCode,
                        // sellerOrderCd) identify the parent set.
                        bookClubList = getDBHelper()
                                .selectSetChildBookPruchaseInfo(parentBookKey[2],
                                        parentBookKey[3],
                                        parentBookKey[4],
                                        sortKeyFlatRateList[bookInfoSortIndex],
                                        searchText,
                                        orderFlag,
                                        userSelect,
                                        contentsType,
                                        null,
                                        null);
                    } else if (parentBookKey[1].equals(Integer
                            .toString(2))) {
                        // Series child list: element 2 (userNo) and element 5 (seriesCode)
                        // identify the parent series.
                        bookClubList = getDBHelper().selectSeriesChildPurchase(
                                parentBookKey[2],
                                parentBookKey[5],
                                sortKeyFlatRateList[bookInfoSortIndex],
                                searchText,
                                orderFlag,
                                "3",
                                userSelect,
                                contentsType,
                                null,
                                null);
                    }
                }
                // The flag is returned unchanged, so onPostExecute on the main thread knows
                // whether to reset the scroll position.
                return booleans[0];
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                refreshListUI(aBoolean);
                dismissLoadingDialog();
            }
        }.execute(scrollToTop);
    }

    /**
     * getBestSellerList and getUserRecommendList both send this identifier, so both responses are
     * stored the same way. The rows for the current period are replaced on a background task, and
     * then the list is re-queried from the top, where the period filter picks up the new rows.
     */
    @Override
    public void connectionSuccess(JHHttpConnection.IDataSet result,
                                  String identifier) {
        super.connectionSuccess(result, identifier);
        if ("IDENTIFIER_GET_BESTSELLER_LIST".equals(identifier)) {
            final ResBookClubRecommend res = (ResBookClubRecommend) ((CremaDataSet) result).getData();
            // A null payload leaves the table and the list as they were.
            if (res != null) {
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        showLoadingDialog();
                    }

                    @Override
                    protected Void doInBackground(Void... voids) {
                        // Deletes only the current period's rows before inserting, so each period
                        // holds just its latest ranking and the other periods keep theirs.
                        getDBHelper().deleteBookClubBestSeller(Integer.toString(periodSelectIndex));
                        try {
                            // One compiled statement is rebound and executed for each ranking
                            // entry.
                            SQLiteStatement stmt = getDBHelper().setCompileStateMent("insert into BookClubBestSeller (productId, ebookCode, period) values (?,?,?);");
                            for (ResBookClubRecommend.contentObject recommend : res.content) {
                                // a failed row is logged and skipped
                                try {
                                    // Parameters bind by 1-based index in column order: productId,
                                    // ebookCode, then period. The period is the same
                                    // Integer.toString(periodSelectIndex) string the list query
                                    // filters on.
                                    int idx = 1;
                                    stmt.bindString(idx++, Integer.toString(recommend.product_id));
                                    stmt.bindString(idx++, recommend.ebook_code);
                                    stmt.bindString(idx++, Integer.toString(periodSelectIndex));
                                    stmt.execute();
                                } catch (Exception e) {
                                    Log.e("bookstore", e.toString());
                                }
                            }
                            // setTransactionSuccessful is reached only when the loop and
                            // stmt.close finish without throwing. The finally block calls
                            // endTransaction in every case.
                            stmt.close();
                            getDBHelper().setTransactionSuccessful();
                        } catch (Exception e) {
                            Log.e("bookstore", e.toString());
                        } finally {
                            getDBHelper().endTransaction();
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);
                        dismissLoadingDialog();
                        // The loading dialog from this task is dismissed first; refreshList then
                        // shows its own while it re-queries.
                        refreshList(true);
                    }
                }.execute();
            }
        }
    }

    @Override
    public void connectionFailed(int errorCode, String errorMessage,
                                 String identifier) {
        super.connectionFailed(errorCode, errorMessage, identifier);
    }

    @Override
    public void connectionProgress(int now, int total) {
        super.connectionProgress(now, total);
    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        // Clearing the stored sync date means refreshList skips setting the last-updated label
        // until a new date is stored. The inherited fetch then runs again.
        JHPreferenceManager.getInstance(getActivity(), "pref").setString("KEY_FLAT_RATE_LIST_LAST_SYNC_DATE", "");
        getEbookFlatRateList();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Single dispatch for every control and every list row, keyed on the view id. List rows
        // carry their PurchaseInfo as the R.id.position tag, which several branches read back.
        if (id == R.id.tv_prev) {
            getActivity().onBackPressed();
        } else if (id == R.id.fl_flat_rate_list_option) {
            flFlatRateListOption.setVisibility(View.GONE);
        } else if (id == R.id.iv_option_select) {
            // The option icon toggles the panel. Tapping the panel's background hides it, and so
            // does any filter row inside it.
            if (flFlatRateListOption.getVisibility() == View.VISIBLE) {
                flFlatRateListOption.setVisibility(View.GONE);
            } else {
                flFlatRateListOption.setVisibility(View.VISIBLE);
            }
        } else if (id == R.id.ll_book_club_list_total) {
            // Tab rows only move the pager. onPageSelected then resets the tab state and loads the
            // page's data.
            vpBookClubList.setCurrentItem(0);
        } else if (id == R.id.ll_book_club_list_new) {
            vpBookClubList.setCurrentItem(1);
        } else if (id == R.id.ll_book_club_list_rank) {
            vpBookClubList.setCurrentItem(2);
        } else if (id == R.id.ll_book_club_list_recommend) {
            vpBookClubList.setCurrentItem(3);
        } else if (id == R.id.ll_flat_rate_list_user_select_all) {
            // Each filter handler sets the row highlights, closes the panel, sets the field,
            // re-queries and then saves the choice. The background query reads the field, not the
            // preference, so saving after refreshList does not change this refresh.
            llFlatRateListUserSelectAll.setSelected(true);
            llFlatRateListUserSelectSelected.setSelected(false);
            llFlatRateListUserSelectDeselected.setSelected(false);
            flFlatRateListOption.setVisibility(View.GONE);
            userSelect = null;
            refreshList(true);
            Yes24PrefrenceManager.getInstance(getActivity()).setString("KEY_BOOK_CLUB_USER_SELECTED", userSelect);
        } else if (id == R.id.ll_flat_rate_list_user_select_selected) {
            llFlatRateListUserSelectAll.setSelected(false);
            llFlatRateListUserSelectSelected.setSelected(true);
            llFlatRateListUserSelectDeselected.setSelected(false);
            flFlatRateListOption.setVisibility(View.GONE);
            userSelect = "1";
            refreshList(true);
            Yes24PrefrenceManager.getInstance(getActivity()).setString("KEY_BOOK_CLUB_USER_SELECTED", userSelect);
        } else if (id == R.id.ll_flat_rate_list_user_select_deselected) {
            llFlatRateListUserSelectAll.setSelected(false);
            llFlatRateListUserSelectSelected.setSelected(false);
            llFlatRateListUserSelectDeselected.setSelected(true);
            flFlatRateListOption.setVisibility(View.GONE);
            userSelect = "2";
            refreshList(true);
            Yes24PrefrenceManager.getInstance(getActivity()).setString("KEY_BOOK_CLUB_USER_SELECTED", userSelect);
        } else if (id == R.id.ll_flat_rate_list_file_type_all) {
            llFlatRateListFileTypeAll.setSelected(true);
            llFlatRateListFileTypeEpub.setSelected(false);
            llFlatRateListFileTypePDF.setSelected(false);
            llFlatRateListFileTypeComic.setSelected(false);
            flFlatRateListOption.setVisibility(View.GONE);
            contentsType = null;
            refreshList(true);
            Yes24PrefrenceManager.getInstance(getActivity()).setString("KEY_BOOK_CLUB_FILE_TYPE", contentsType);
        } else if (id == R.id.ll_flat_rate_list_file_type_epub) {
            llFlatRateListFileTypeAll.setSelected(false);
            llFlatRateListFileTypeEpub.setSelected(true);
            llFlatRateListFileTypePDF.setSelected(false);
            llFlatRateListFileTypeComic.setSelected(false);
            flFlatRateListOption.setVisibility(View.GONE);
            contentsType = "EPUB";
            refreshList(true);
            Yes24PrefrenceManager.getInstance(getActivity()).setString("KEY_BOOK_CLUB_FILE_TYPE", contentsType);
        } else if (id == R.id.ll_flat_rate_list_file_type_pdf) {
            llFlatRateListFileTypeAll.setSelected(false);
            llFlatRateListFileTypeEpub.setSelected(false);
            llFlatRateListFileTypePDF.setSelected(true);
            llFlatRateListFileTypeComic.setSelected(false);
            flFlatRateListOption.setVisibility(View.GONE);
            contentsType = "PDF";
            refreshList(true);
            Yes24PrefrenceManager.getInstance(getActivity()).setString("KEY_BOOK_CLUB_FILE_TYPE", contentsType);
        } else if (id == R.id.ll_flat_rate_list_file_type_comic) {
            llFlatRateListFileTypeAll.setSelected(false);
            llFlatRateListFileTypeEpub.setSelected(false);
            llFlatRateListFileTypePDF.setSelected(false);
            llFlatRateListFileTypeComic.setSelected(true);
            flFlatRateListOption.setVisibility(View.GONE);
            contentsType = "COMIC";
            refreshList(true);
            Yes24PrefrenceManager.getInstance(getActivity()).setString("KEY_BOOK_CLUB_FILE_TYPE", contentsType);
        } else if (id == R.id.tv_book_club_list_period_select) {
            // The chosen position indexes both the period string array and bestSellerUrls, so the
            // two must stay in the same order. A pick always fetches a new ranking from the server
            // instead of re-querying.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setAdapter(new adapter_SelectSort(getActivity(), periodSelectIndex, getResources().getStringArray(R.array.book_club_recommend_period)), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    periodSelectIndex = which;
                    tvBookClubPeriodSelect.setText(getResources().getStringArray(R.array.book_club_recommend_period)[periodSelectIndex]);
                    getBestSellerList();
                }
            }).show();
        } else if (id == R.id.tv_flat_rate_list_category_select) {
            // The check mark in the dialog follows categorySelectIndex, as drawn by
            // categorySelectListAdapter.
            new AlertDialog.Builder(getActivity()).setAdapter(categorySelectListAdapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    categorySelectIndex = which;
                    tvFlatRateListCategorySelect.setText(categoryList.get(categorySelectIndex).dispNm);
                    // The period selector is visible only on the Rank tab. There the category is a
                    // server parameter, so a new ranking is fetched; elsewhere the category
                    // filters the local query.
                    if (tvBookClubPeriodSelect.getVisibility() == View.VISIBLE) {
                        getBestSellerList();
                    } else {
                        refreshList(true);
                    }
                }
            }).show();
        } else if (id == R.id.btn_search_delete) {
            // Only clears the field. searchText and the list stay as they are until the run or
            // close button is pressed.
            edittextSearch.setText(null);
        } else if (id == R.id.btn_search_run) {
            // The field's text becomes the filter even when empty; refreshList and the row
            // highlight both treat empty text as no search.
            searchText = edittextSearch.getText().toString();
            refreshList(true);
            hideKeyboard(edittextSearch);
        } else if (id == R.id.button_search_close) {
            // Closing clears both the field and searchText before re-querying, so no filter
            // carries over.
            llShelfSubmenuSearch.setVisibility(View.GONE);
            edittextSearch.setText(null);
            hideKeyboard(edittextSearch);
            searchText = null;
            refreshList(true);
        } else if (id == R.id.tv_cancel_download_all) {
            // 다운로드 중지 버튼
            CremaBookDownloadManager.getInstance(getActivity()).clearAllDownload();
            // The list is redrawn from the database without scrolling, so rows leave their
            // downloading or waiting state.
            refreshList(false);
        } else if (id == R.id.iv_bottom_menu_search) {
            // 검색아이콘 버튼
            llShelfSubmenuSearch.setVisibility(View.VISIBLE);
            // The search bar is made visible first; focus and the keyboard are requested 300 ms
            // later.
            edittextSearch.postDelayed(new Runnable() {
                @Override
                public void run() {
                    edittextSearch.requestFocus();
                    showKeyboard(edittextSearch);
                }
            }, 300);
        } else if (id == R.id.iv_bottom_menu_order) {
            // The button's selected state is flipped first and is then the single source for
            // orderFlag and the saved preference.
            ivBottomMenuOrder.setSelected(!ivBottomMenuOrder.isSelected());
            orderFlag = ivBottomMenuOrder.isSelected();
            Yes24PrefrenceManager.getInstance(getActivity()).setBoolean("KEY_BOOK_CLUB_LIST_ORDERING", ivBottomMenuOrder.isSelected());
            refreshList(true);
        } else if (id == R.id.iv_bottom_menu_sorting) {
            sortingDialog();
        } else if (id == R.id.iv_bottom_menu_store) {
            // 몰이동 버튼 클릭 이벤트
            moveStore();
        } else if (id == R.id.iv_bottom_menu_setting) {
            startActivity(new Intent(getActivity(), SettingActivity.class));
        } else if (id == R.id.fl_download_progress) {
            // The row adapter tags this frame with its PurchaseInfo, and the select button is its
            // sibling in the row. A selected status text means the book is on the device and can
            // be opened; otherwise the tap starts, cancels or confirms a download.
            final PurchaseInfo purchaseInfo = (PurchaseInfo) v.getTag(R.id.position);
            BookInfo bookInfo = getDBHelper().selectBookInfo(purchaseInfo);
            TextView tvDownloadProgress = (TextView) v.findViewById(R.id.tv_download_progress);
            ProgressBar pbPercent = (ProgressBar) v.findViewById(R.id.pb_percent);
            View tvFlatRateSelect = ((ViewGroup) v.getParent()).findViewById(R.id.tv_flat_rate_select);

            if (tvDownloadProgress.isSelected()) {
                runBookViewer(bookInfo);
            } else {
                if (!NetworkUtil.isNetworkStat(getActivity())) {
                    showNetworkDialog(getActivity());
                } else {
                    // Runs on every download-related tap while online, before the download manager
                    // is asked anything.
                    checkAndShowDownloadPathAlertDialog();
                    // A tap on the item being downloaded cancels it, and a tap on one waiting in
                    // the queue removes it. In both cases the row returns to its plain download
                    // state and the select button is enabled again.
                    if (CremaBookDownloadManager.getInstance(getActivity()).isCurrentDownloadingItem(purchaseInfo)) {
                        tvDownloadProgress.setSelected(false);
                        tvDownloadProgress.setText(R.string.download);
                        pbPercent.setProgress(0);
                        CremaBookDownloadManager.getInstance(getActivity()).cancelDownloadingBook(purchaseInfo);
                        tvFlatRateSelect.setEnabled(true);
                    } else if (CremaBookDownloadManager.getInstance(getActivity()).hasPurchase(purchaseInfo)) {
                        tvDownloadProgress.setSelected(false);
                        tvDownloadProgress.setText(R.string.download);
                        pbPercent.setProgress(0);
                        CremaBookDownloadManager.getInstance(getActivity()).cancelDownloadBook(purchaseInfo);
                        tvFlatRateSelect.setEnabled(true);
                    } else if (Yes24PrefrenceManager.getInstance(getActivity()).getBoolean("KEY_DATA_POPUP") && Yes24Util.isUseData(getActivity())) {
                        new AlertDialog.Builder(getActivity()).setMessage(R.string.msg_use_data).setNegativeButton(R.string.cancel, null).setPositiveButton(R.string.download, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                addDownloadBook(purchaseInfo);
                            }
                        }).show();
                    } else {
                        addDownloadBook(purchaseInfo);
                    }
                }
            }
        } else if (id == R.id.ll_list_book) {
            // The condition groups as A || (B && C): a series row (productType "2") always opens a
            // child list, and a set row (productType "1") only when parentCode is empty. Other
            // rows do nothing on click.
            PurchaseInfo purchaseInfo = (PurchaseInfo) v.getTag(R.id.position);
            if (purchaseInfo.productType.equals(Integer.toString(2))
                    || purchaseInfo.productType.equals(Integer.toString(1))
                    && TextUtils.isEmpty(purchaseInfo.parentCode)) {
                Bundle bundle = new Bundle();
                // The element order here must match the indexes refreshList, refreshListUI and
                // onCreateView read. The current search text goes in last so the child list starts
                // with the same filter.
                bundle.putStringArray("KEY_PARENT_BOOK_KEY", new String[]{purchaseInfo.title, purchaseInfo.productType, purchaseInfo.userNo, purchaseInfo.productCode, purchaseInfo.sellerOrderCd, purchaseInfo.seriesCode, searchText});
                BookClubFragment fragment = new BookClubFragment();
                fragment.setArguments(bundle);
                AddModalFragment(R.id.fragment_container, fragment);
            }
        } else if (id == R.id.tv_flat_rate_select) {
            // The base class's changeBookClubSelecte receives the button's current selected state
            // and the row's PurchaseInfo.
            changeBookClubSelecte(v.isSelected(), (PurchaseInfo) v.getTag(R.id.position));
        } else if (id == R.id.tv_book_club_info_1) {
            flBookClubInfo1.setVisibility(View.GONE);
            flBookClubInfo2.setVisibility(View.VISIBLE);
        } else if (id == R.id.tv_book_club_info_2) {
            flBookClubInfo.setVisibility(View.GONE);
            Yes24PrefrenceManager.getInstance(getActivity()).setBoolean("KEY_BOOK_CLUB_INFORMATION_VISIBLE", false);
        }
    }

    @Override
    public boolean onLongClick(final View v) {
        // Long press opens the book's detail view, but only for a row owned by the signed-in user
        // that is not a parent set or series.
        final PurchaseInfo purchaseInfoBook = (PurchaseInfo) v.getTag(R.id.position);
                if (CremaAccountManager.getInstance().getYes24UserInfo() != null
                        && CremaAccountManager.getInstance().getYes24UserInfo().userNo.equals(purchaseInfoBook.userNo)
                        && !isParentBook(purchaseInfoBook)) {
                    final BookInfo bookinfo = getDBHelper().selectBookInfo(purchaseInfoBook);
                    // A book with a lock password asks for it first; a wrong password shows an
                    // error and nothing else.
                    if (bookinfo != null && !TextUtils.isEmpty(bookinfo.lockPW)) {
                        BookShelfFragment.showPasswordCheckDialog(getActivity(), bookinfo.lockPW, new PasswordCheckResult() {
                            @Override
                            public void onResult(boolean resultOk) {
                                if (resultOk) {
                                    showPurchaseListBookInfoFragment(purchaseInfoBook);
                                } else {
                                    BookShelfFragment.showIncorrectPasswordDialog(getActivity());
                                }
                            }
                        });
                    } else {
                        showPurchaseListBookInfoFragment(purchaseInfoBook);
                    }
                }
        // Always returns true, so the long press is consumed even when the conditions fail and no
        // click follows it.
        return true;
    }

    /**
     * The banner is shown before the book is queued, and the adapter is told to redraw so the row
     * shows its waiting or downloading state at once.
     */
    private void addDownloadBook(PurchaseInfo purchaseInfo) {
        llDownloadPurchaseInfo.setVisibility(View.VISIBLE);
        CremaBookDownloadManager.getInstance(getActivity()).addDownloadBook(purchaseInfo);
        bookClubListAdapter.notifyDataSetChanged();
    }

    @Override
    public void addBookSuccess(PurchaseInfo purchaseInfo) {
    }

    @Override
    public void addBookFailed(PurchaseInfo purchaseInfo, long errorcode) {
        if (getView() != null) {
            // Rows tag their download frame with the PurchaseInfo itself, so the view is found by
            // tag. The id check confirms the match is that frame. When the row is off screen,
            // nothing is found and only the error message shows.
            FrameLayout flDownloadProgress = (FrameLayout) getView().findViewWithTag(purchaseInfo);
            if (flDownloadProgress != null && flDownloadProgress.getId() == R.id.fl_download_progress) {
                TextView tvDownloadProgress = (TextView) flDownloadProgress.findViewById(R.id.tv_download_progress);
                View tvFlatRateSelect = ((ViewGroup) flDownloadProgress.getParent()).findViewById(R.id.tv_flat_rate_select);
                tvDownloadProgress.setSelected(false);
                tvDownloadProgress.setText(R.string.download);
                ProgressBar pbPercent = (ProgressBar) flDownloadProgress.findViewById(R.id.pb_percent);
                pbPercent.setProgress(0);
                tvFlatRateSelect.setEnabled(true);
            }
        }

        // The error message is shown whether or not the row was found.
        showDownloadBookErrorMsg(errorcode);
    }

    @Override
    public void addBookProgress(PurchaseInfo purchaseInfo, int now, int total) {
        if (getView() != null) {
            // Same tag lookup as addBookFailed. The banner update below runs even when the row is
            // off screen.
            FrameLayout flDownloadProgress = (FrameLayout) getView().findViewWithTag(purchaseInfo);
            if (flDownloadProgress != null && flDownloadProgress.getId() == R.id.fl_download_progress) {
                TextView tvDownloadProgress = (TextView) flDownloadProgress.findViewById(R.id.tv_download_progress);
                ProgressBar pbPercent = (ProgressBar) flDownloadProgress.findViewById(R.id.pb_percent);
                tvDownloadProgress.setSelected(false);
                tvDownloadProgress.setText(R.string.purchase_download_ing);
                // Rounds up to a whole percent: now 1 of total 3 gives 33.33, so 34. At now equal
                // to total the result is 100, so the row switches to the registering text and the
                // bar resets to 0.
                int percent = (int) Math.ceil(((double) now / (double) total) * 100);
                pbPercent.setProgress(percent);
                if (percent >= 100) {
                    tvDownloadProgress.setText(R.string.registering);
                    pbPercent.setProgress(0);
                }
            }
            // Made visible on each progress callback as well, so the banner shows even if
            // onBookDownloading was not seen by this view.
            if (llDownloadPurchaseInfo.getVisibility() != View.VISIBLE) {
                llDownloadPurchaseInfo.setVisibility(View.VISIBLE);
            }
            // The title comes from the database record for this purchase; a missing record or a
            // null title leaves the name empty in the message.
            PurchaseInfo downEbook = getDBHelper().selectPurchaseInfo( purchaseInfo);
            String s = "";
            if (downEbook != null && downEbook.title != null) {
                s = downEbook.title;
            }
            // Two-line coloured message: the number of books in the download manager with a count
            // suffix, then the title being downloaded.
            tvDownloadPurchaseInfo
                    .setText(Html
                            .fromHtml(String
                                    .format("총 <font color='#99ccff'>%s</font>을 다운로드 중입니다.<br><font color='#99ccff'>%s</font> 다운로드 중...",
                                            CremaBookDownloadManager.getInstance(
                                                    getActivity())
                                                    .getDownloadBookCount() + "권", s)));
        }
    }

    @Override
    public void onBookDownloading() {
        // Keeps the screen on while downloads run; onBookDownloadClear clears the flag and hides
        // the banner.
        setKeepScreenFlag(true);
        llDownloadPurchaseInfo.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBookDownloadClear() {
        setKeepScreenFlag(false);
        llDownloadPurchaseInfo.setVisibility(View.GONE);
    }

    private void refreshListUI(boolean scrollToTop) {
        // Nothing is drawn while the fragment is not visible. The next refreshList call, such as
        // from the download receiver, draws it again.
        if (isVisible()) {
            // The selected count comes from its own database query, not from bookClubList, so it
            // covers every selected item regardless of the current filters.
            tvFlatRateListCount.setText(Html.fromHtml(String.format("<font color='#fb595f'>%d</font>권 선택",
                    getDBHelper().getUserSelectedPurchaseCount(yes24UserInfo.userNo, "1", "3", currentKoreaDate))));
            if (parentBookKey == null) {
                tvTitleName.setText(getString(R.string.title_flat_rate_list));
            } else {
                // A child list's title is the parent's title followed by its row count, for
                // example " (12)" for twelve children.
                tvTitleName.setText(parentBookKey[0] + String.format(" (%d)", bookClubList.size()));
            }

            // The shared adapter is attached to the current page's list on its first draw. Later
            // draws invalidate the data when scrollToTop is set, so the list drops its positions,
            // and otherwise only notify a change so the list keeps them.
            if (getCurrentBookClubListFragment().lvBookClubList.getAdapter() == null) {
                getCurrentBookClubListFragment().lvBookClubList.setAdapter(bookClubListAdapter);
            } else if (scrollToTop) {
                bookClubListAdapter.notifyDataSetInvalidated();
            } else {
                bookClubListAdapter.notifyDataSetChanged();
            }

            // The empty message follows the row count: hidden when rows exist, shown when the list
            // is empty.
            if (getCurrentBookClubListFragment().tvListEmptyMsg != null) {
                if (bookClubList.size() > 0) {
                    getCurrentBookClubListFragment().tvListEmptyMsg.setVisibility(View.GONE);
                } else {
                    getCurrentBookClubListFragment().tvListEmptyMsg.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Rows for the category dialog, read straight from categoryList, with a check mark on the
     * entry at categorySelectIndex.
     */
    private final BaseAdapter categorySelectListAdapter = new BaseAdapter() {

        @Override
        public int getCount() {
            return categoryList.size();
        }

        @Override
        public Object getItem(int position) {
            return categoryList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder mHolder;
            if (convertView == null) {
                mHolder = new ViewHolder();
                LayoutInflater mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = mInflater.inflate(R.layout.item_sortname, null);
                mHolder.mTextViewName = (TextView) convertView.findViewById(R.id.myTextView);
                mHolder.mCheck = (ImageView) convertView.findViewById(R.id.imageView);
                convertView.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) convertView.getTag();
            }

            PurchaseCategory purchaseCategory = (PurchaseCategory) getItem(position);
            mHolder.mTextViewName.setText(purchaseCategory.dispNm);

            // INVISIBLE rather than GONE keeps the mark's space, so labels line up on every row.
            if (position == categorySelectIndex) {
                mHolder.mCheck.setVisibility(View.VISIBLE);
            } else {
                mHolder.mCheck.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }

        class ViewHolder {
            TextView mTextViewName;
            ImageView mCheck;
        }
    };

    /**
     * Single adapter shared by every pager page. It binds rows from bookClubList and makes this
     * fragment the listener for each row and its buttons.
     */
    private final BaseAdapter bookClubListAdapter = new BaseAdapter() {

        @Override
        public int getCount() {
            // A null list counts as empty, so the adapter can be attached before the first query
            // finishes.
            return bookClubList == null ? 0 : bookClubList.size();
        }

        @Override
        public Object getItem(int position) {
            return bookClubList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.list_item_flat_rate_list, null);
                viewHolder = new ViewHolder();
                viewHolder.aivBuylistThumbnail = (AsyncImageView) convertView.findViewById(R.id.aiv_buylist_thumbnail);
                viewHolder.imageThumbnailSecret = convertView.findViewById(R.id.image_thumbnail_secret);

                viewHolder.ivBookType = (ImageView) convertView.findViewById(R.id.iv_book_type);
                viewHolder.ivBookNew = convertView.findViewById(R.id.iv_book_new);
                viewHolder.vPurchaseDisable = convertView.findViewById(R.id.v_purchase_disable);
                viewHolder.tvBuylistTitle = (TextView) convertView.findViewById(R.id.tv_buylist_title);
                viewHolder.tvBuylistAuthor = (TextView) convertView.findViewById(R.id.tv_buylist_author);
                viewHolder.tvBuylistPublisher = (TextView) convertView.findViewById(R.id.tv_buylist_publisher);
                viewHolder.tvBuylistPurchaseDate = (TextView) convertView.findViewById(R.id.tv_buylist_purchases_date);
                viewHolder.tvBuylistSize = (TextView) convertView.findViewById(R.id.tv_buylist_size);
                viewHolder.tvBuylistCategory = (TextView) convertView.findViewById(R.id.tv_buylist_category);

                viewHolder.tvFlatRateSelect = (TextView) convertView.findViewById(R.id.tv_flat_rate_select);
                viewHolder.flDownloadProgress = convertView.findViewById(R.id.fl_download_progress);
                viewHolder.pbPercent = (ProgressBar) convertView.findViewById(R.id.pb_percent);
                viewHolder.tvDownloadProgress = (TextView) convertView.findViewById(R.id.tv_download_progress);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            PurchaseInfo purchaseInfo = (PurchaseInfo) getItem(position);

            // Rows are recycled, so every view a later branch may hide or disable is restored to
            // its default here before the branches run.
            viewHolder.aivBuylistThumbnail.setVisibility(View.VISIBLE);
            viewHolder.imageThumbnailSecret.setVisibility(View.GONE);
            viewHolder.ivBookType.setVisibility(View.VISIBLE);
            viewHolder.ivBookNew.setVisibility(View.GONE);
            viewHolder.vPurchaseDisable.setVisibility(View.GONE);
            viewHolder.tvBuylistPurchaseDate.setVisibility(View.VISIBLE);
            viewHolder.tvBuylistSize.setVisibility(View.VISIBLE);

            viewHolder.tvFlatRateSelect.setVisibility(View.VISIBLE);
            viewHolder.tvFlatRateSelect.setEnabled(true);
            viewHolder.flDownloadProgress.setVisibility(View.VISIBLE);
            viewHolder.flDownloadProgress.setEnabled(true);
            viewHolder.tvDownloadProgress.setEnabled(true);

            viewHolder.tvBuylistTitle.setText(purchaseInfo.title);
            viewHolder.tvBuylistAuthor.setText(String.format("%s | %s", purchaseInfo.authorName, purchaseInfo.publishingName));

            viewHolder.tvBuylistPublisher.setText(purchaseInfo.publishingName);
            viewHolder.tvBuylistSize.setText(getString(R.string.book_file_size) + purchaseInfo.getFileSizeString());

            String category ;
            // Rows whose category number has no name in getCategoryName get a fixed fallback
            // label.
            if(TextUtils.isEmpty(getCategoryName(purchaseInfo.categoryNo))){
                category = "기타";
            }
            else{
                category = getCategoryName(purchaseInfo.categoryNo);
            }

            viewHolder.tvBuylistCategory.setText(category);


            // A bitmap already in the image view's hard cache is used at once; otherwise a
            // placeholder shows while the thumbnail loads asynchronously.
            Bitmap bitmap = AsyncImageView.getHardCache(purchaseInfo.thumbnailUrl);
            if (bitmap == null) {
                viewHolder.aivBuylistThumbnail.setImageResource(R.drawable.icon_noimage);
                viewHolder.aivBuylistThumbnail.setIsAsyncFileLoad(true);
                viewHolder.aivBuylistThumbnail.loadImage(purchaseInfo.thumbnailUrl, false);
            } else {
                viewHolder.aivBuylistThumbnail.setImageBitmap(bitmap);
            }

            // compareTo returns a negative number only when the row's date sorts before regDate,
            // so > -1 means equal or later. With regDate empty, on every tab but New, compareTo
            // returns the string's length, so the check passes for every row.
            if (purchaseInfo.regDate.compareTo(regDate) > -1) {
                viewHolder.ivBookNew.setVisibility(View.VISIBLE);
            }

            // Set and series rows get their own type icon and no size, and their download frame
            // and select button are hidden, because they open a child list instead.
            if (Integer.toString(1).equals(
                    purchaseInfo.productType) && TextUtils.isEmpty(purchaseInfo.parentCode)) {
                // 세트일 경우
                viewHolder.ivBookType.setImageResource(CremaCommon.BOOK_SHELF_LIST_BOOK_TYPE[3]);
                viewHolder.tvBuylistSize.setVisibility(View.GONE);
                viewHolder.flDownloadProgress.setVisibility(View.INVISIBLE);
                viewHolder.tvFlatRateSelect.setVisibility(View.GONE);
            } else if (Integer.toString(2).equals(
                    purchaseInfo.productType)) {
                // 시리즈일 경우
                viewHolder.ivBookType.setImageResource(CremaCommon.BOOK_SHELF_LIST_BOOK_TYPE[4]);
                viewHolder.tvBuylistSize.setVisibility(View.GONE);
                viewHolder.flDownloadProgress.setVisibility(View.INVISIBLE);
                viewHolder.tvFlatRateSelect.setVisibility(View.GONE);
            } else {
                // Each file type maps to a slot in BOOK_SHELF_LIST_BOOK_TYPE. Sub-types "2" and
                // "3" of EPUB, and "2" of PDF, use another slot. An unknown type keeps whatever
                // icon the recycled view last had.
                if ("EPUB".equals(purchaseInfo.contentsType)
                        || "EPUB_KPC".equals(purchaseInfo.contentsType)
                        || "EPUB_LWD".equals(purchaseInfo.contentsType)) {

                    viewHolder.ivBookType.setImageResource(CremaCommon.BOOK_SHELF_LIST_BOOK_TYPE[0]);
                    if ("2".equals(purchaseInfo.contentsSubType)
                            || "3".equals(purchaseInfo.contentsSubType)) {
                        viewHolder.ivBookType
                                .setImageResource(CremaCommon.BOOK_SHELF_LIST_BOOK_TYPE[6]);
                    }
                } else if ("EPUB_COMIC"
                        .equals(purchaseInfo.contentsType)
                        || "COMIC"
                        .equals(purchaseInfo.contentsType)) {
                    viewHolder.ivBookType
                            .setImageResource(CremaCommon.BOOK_SHELF_LIST_BOOK_TYPE[1]);
                } else if ("PDF"
                        .equals(purchaseInfo.contentsType)) {
                    viewHolder.ivBookType
                            .setImageResource(CremaCommon.BOOK_SHELF_LIST_BOOK_TYPE[2]);
                    if ("2".equals(purchaseInfo.contentsSubType)) {
                        viewHolder.ivBookType
                                .setImageResource(CremaCommon.BOOK_SHELF_LIST_BOOK_TYPE[7]);
                    }
                } else if ("USER_ZIP"
                        .equals(purchaseInfo.contentsType)) {
                    viewHolder.ivBookType
                            .setImageResource(CremaCommon.BOOK_SHELF_LIST_BOOK_TYPE[5]);
                } else if ("PDF_EDU"
                        .equals(purchaseInfo.contentsType)) {
                    viewHolder.ivBookType
                            .setImageResource(CremaCommon.BOOK_SHELF_LIST_BOOK_TYPE[7]);
                }

                // With no BookInfo record, the status text shows the download state: waiting in
                // the queue, downloading, registering, not ready, rental expired, or download.
                BookInfo bookInfoPage = getDBHelper().selectBookInfo(purchaseInfo);
                if (bookInfoPage == null) {
                    // A queued item that is not the one being downloaded shows the waiting text.
                    if (CremaBookDownloadManager.getInstance(getActivity())
                            .hasPurchase(purchaseInfo)
                            && !CremaBookDownloadManager.getInstance(getActivity())
                            .isCurrentDownloadingItem(purchaseInfo)) {
                        viewHolder.tvDownloadProgress.setText(R.string.download_stay);
                        viewHolder.tvDownloadProgress.setSelected(false);
                        viewHolder.pbPercent.setProgress(0);
                    } else if ((CremaBookDownloadManager.getInstance(getActivity())
                            .isCurrentDownloadingItem(purchaseInfo))
                            && (CremaBookDownloadManager.getInstance(getActivity())
                            .getDownloadStatus() == CremaBookDownloadManager.DOWNNLOAD)) {
                        viewHolder.tvDownloadProgress
                                .setText(R.string.purchase_download_ing);
                        viewHolder.tvDownloadProgress.setSelected(false);
                    } else if ((CremaBookDownloadManager.getInstance(getActivity())
                            .isCurrentDownloadingItem(purchaseInfo))
                            && CremaBookDownloadManager.getInstance(getActivity())
                            .getDownloadStatus() == CremaBookDownloadManager.REGISTER) {
                        viewHolder.tvDownloadProgress.setText(R.string.registering);
                        viewHolder.tvDownloadProgress.setSelected(false);
                        viewHolder.pbPercent.setProgress(0);
                    } else {
                        // isCdnUpload "0" disables both the text and the frame, so the row cannot
                        // be tapped to download.
                        if ("0".equals(purchaseInfo.isCdnUpload)) {
                            viewHolder.tvDownloadProgress.setText(R.string.ready);
                            viewHolder.tvDownloadProgress.setEnabled(false);
                            viewHolder.pbPercent.setProgress(0);
                            viewHolder.flDownloadProgress.setEnabled(false);
                        } else {
                            // A rental whose download field is set to something other than "2" and
                            // that is no longer available shows the expired text and is disabled.
                            // Every other rental and non-rental shows a plain download.
                            if (Utils.isRentType(purchaseInfo)) {
                                if (!TextUtils.isEmpty(purchaseInfo.download)
                                        && !"2".equals(purchaseInfo.download)) {
                                    if (!Utils.isAvailableRent(purchaseInfo)) {
                                        viewHolder.tvDownloadProgress
                                                .setText(R.string.remain_date_over);
                                        viewHolder.tvDownloadProgress.setEnabled(false);
                                        viewHolder.pbPercent.setProgress(0);
                                        viewHolder.flDownloadProgress.setEnabled(false);
                                    } else {
                                        viewHolder.tvDownloadProgress.setText(R.string.download);
                                        viewHolder.tvDownloadProgress.setSelected(false);
                                        viewHolder.pbPercent.setProgress(0);
                                        viewHolder.flDownloadProgress.setEnabled(true);
                                    }
                                } else {
                                    viewHolder.tvDownloadProgress.setText(R.string.download);
                                    viewHolder.tvDownloadProgress.setSelected(false);
                                    viewHolder.pbPercent.setProgress(0);
                                    viewHolder.flDownloadProgress.setEnabled(true);
                                }
                            } else {
                                viewHolder.tvDownloadProgress.setText(R.string.download);
                                viewHolder.tvDownloadProgress.setSelected(false);
                                viewHolder.pbPercent.setProgress(0);
                                viewHolder.flDownloadProgress.setEnabled(true);
                            }
                        }
                    }
                } else {
                    // With a BookInfo record, the book is on the device. Open sets the selected
                    // state, which onClick reads to launch the viewer instead of downloading. An
                    // expired rental whose date was not extended is disabled.
                    if (Utils.isUpdateContents(bookInfoPage, purchaseInfo)) {
                        viewHolder.tvDownloadProgress.setText(R.string.update);
                        viewHolder.tvDownloadProgress.setSelected(false);
                    } else {
                        if (Utils.isRentType(purchaseInfo)) {
                            if (Utils.isAvailableRent(purchaseInfo)) {
                                viewHolder.tvDownloadProgress.setText(R.string.open);
                                viewHolder.tvDownloadProgress.setSelected(true);
                                viewHolder.ivBookNew.setVisibility(View.GONE);
                            } else {
                                if (Utils.isExtendRentDate(bookInfoPage, purchaseInfo)) {
                                    viewHolder.tvDownloadProgress.setText(R.string.open);
                                    viewHolder.tvDownloadProgress.setSelected(true);
                                } else {
                                    viewHolder.tvDownloadProgress
                                            .setText(R.string.remain_date_over);
                                    viewHolder.tvDownloadProgress.setEnabled(false);
                                    viewHolder.pbPercent.setProgress(0);
                                    viewHolder.flDownloadProgress.setEnabled(false);
                                }
                            }
                        } else {
                            viewHolder.tvDownloadProgress.setText(R.string.open);
                            viewHolder.tvDownloadProgress.setSelected(true);
                            viewHolder.ivBookNew.setVisibility(View.GONE);
                        }
                    }

                    // A locked book hides its cover, type icon, author and new badge, and shortens
                    // its title to two characters plus an ellipsis: "ABCDE" becomes "AB...".
                    if (!TextUtils.isEmpty(bookInfoPage.lockPW)) {
                        viewHolder.aivBuylistThumbnail.setVisibility(View.GONE);
                        viewHolder.imageThumbnailSecret.setVisibility(View.VISIBLE);
                        viewHolder.ivBookNew.setVisibility(View.GONE);
                        viewHolder.ivBookType.setVisibility(View.GONE);
                        viewHolder.tvBuylistTitle.setText(bookInfoPage.title.length() > 2 ?
                                bookInfoPage.title.substring(0, 2) + "..." : bookInfoPage.title);
                        viewHolder.tvBuylistAuthor.setVisibility(View.GONE);
                    }
                }
            }

            // Bolds only the first match. For title "ABCAB" and search "AB", the span covers 0 to
            // 2. The match is case-sensitive because it uses indexOf.
            if (!TextUtils.isEmpty(searchText) && purchaseInfo.title.indexOf(searchText) > -1) {
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(purchaseInfo.title);
                spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD), purchaseInfo.title.indexOf(searchText), purchaseInfo.title.indexOf(searchText) + searchText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                viewHolder.tvBuylistTitle.setText(spannableStringBuilder);
            }

            // Parent rows hide the date. Other rows show the ebook date converted from "yyyy-MM-dd
            // HH:mm:ss" to "yyyy.MM.dd".
            if (isParentBook(purchaseInfo)) {
                viewHolder.tvBuylistPurchaseDate.setVisibility(View.GONE);
            } else {
                // 날짜
                viewHolder.tvBuylistPurchaseDate.setText(String
                        .format("출간일 : %s", Utils.DateFormatChanger(
                                purchaseInfo.ebookDate,
                                "yyyy-MM-dd HH:mm:ss", "yyyy.MM.dd")));
            }

            // Two tags on the same frame. The plain tag lets the download callbacks find it with
            // findViewWithTag, and the R.id.position tag gives onClick the PurchaseInfo.
            viewHolder.flDownloadProgress.setTag(purchaseInfo);
            viewHolder.flDownloadProgress.setTag(R.id.position, purchaseInfo);
            viewHolder.flDownloadProgress.setOnClickListener(BookClubFragment.this);
            convertView.setTag(R.id.position, purchaseInfo);
            convertView.setOnLongClickListener(BookClubFragment.this);
            convertView.setOnClickListener(BookClubFragment.this);

            // userSelected "1" shows the button as selected and the download frame as visible; any
            // other value hides the frame, so a book must be selected before it can be downloaded.
            if ("1".equals(purchaseInfo.userSelected)) {
                viewHolder.tvFlatRateSelect.setSelected(true);
                viewHolder.tvFlatRateSelect.setText(R.string.text_button_flat_rate_selected);
                viewHolder.flDownloadProgress.setVisibility(View.VISIBLE);
            } else {
                viewHolder.tvFlatRateSelect.setSelected(false);
                viewHolder.tvFlatRateSelect.setText(R.string.text_button_flat_rate_deselected);
                viewHolder.flDownloadProgress.setVisibility(View.INVISIBLE);
            }
            viewHolder.tvFlatRateSelect.setTag(R.id.position, purchaseInfo);
            viewHolder.tvFlatRateSelect.setOnClickListener(BookClubFragment.this);

            return convertView;
        }

        class ViewHolder {
            AsyncImageView aivBuylistThumbnail;
            View imageThumbnailSecret;
            View vPurchaseDisable;
            TextView tvBuylistTitle;
            TextView tvBuylistAuthor;
            TextView tvBuylistPublisher;
            TextView tvBuylistPurchaseDate;
            TextView tvBuylistSize;
            TextView tvBuylistCategory;
            ImageView ivBookType;
            View ivBookNew;
            TextView tvFlatRateSelect;
            View flDownloadProgress;
            ProgressBar pbPercent;
            TextView tvDownloadProgress;
        }
    };

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Only one tab row stays marked. Each page first shows the category selector and hides the
        // period selector, and the Rank and Recommend cases then change that.
        for (int i = 0; i < llBookClubListTab.getChildCount(); i++) {
            llBookClubListTab.getChildAt(i).setSelected(false);
        }
        llBookClubListTab.getChildAt(position).setSelected(true);
        tvFlatRateListCategorySelect.setVisibility(View.VISIBLE);
        tvBookClubPeriodSelect.setVisibility(View.GONE);
        switch (position) {
            case 0:
                // Total: no date or period filter, read straight from the database.
                regDate = "";
                periodSelectIndex = -1;
                refreshList(true);
                break;
            case 1:
                // New: regDate becomes the latest registration date in the database; the query and
                // the new badge both compare against it.
                regDate = getDBHelper().getLastBookClubRegDate();
                periodSelectIndex = -1;
                refreshList(true);
                break;
            case 2:
                regDate = "";
                // Rank starts on period index 1, the second entry of the period array, and fetches
                // that ranking before the list is queried.
                periodSelectIndex = 1;
                tvBookClubPeriodSelect.setText(getResources().getStringArray(
                        R.array.book_club_recommend_period)[periodSelectIndex]);
                tvBookClubPeriodSelect.setVisibility(View.VISIBLE);
                getBestSellerList();
                break;
            case 3:
                regDate = "";
                // Recommend uses index 3, the last endpoint. Its query ignores the category, so
                // the category selector is hidden.
                periodSelectIndex = 3;
                tvFlatRateListCategorySelect.setVisibility(View.GONE);
                getUserRecommendList();
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private BookClubListFragment getCurrentBookClubListFragment() {
        // FragmentStatePagerAdapter returns the fragment already created for that position, or
        // builds one through getItem, so this always reaches the page on screen.
        return (BookClubListFragment) bookClubPagerAdapter.instantiateItem(vpBookClubList, vpBookClubList.getCurrentItem());
    }

    /**
     * Indexed by periodSelectIndex: 0 to 2 come from the Rank tab and the period dialog, and 3
     * from the Recommend tab.
     */
    private final String[] bestSellerUrls = new String[]{
            "https://api.ebookshop.example/digital/BookClub/BestSellersDay",
            "https://api.ebookshop.example/digital/BookClub/BestSellersWeek",
            "https://api.ebookshop.example/digital/BookClub/BestSellersMonth",
            "https://api.ebookshop.example/digital/BookClub/UserReCommend"
    };

    private void getBestSellerList() {
        if (NetworkUtil.isNetworkStat(getActivity())) {
            showLoadingDialog();
            JHHttpConnection connection = new JHHttpConnection();
            // Asks for page 0. For the all-categories entry it requests 100 rows with an empty
            // disp_no; for another category it requests 20 rows with that category's dispNo. The
            // response comes back to connectionSuccess.
            connection.get(getActivity(), this, String.format("%s?page=%d&size=%d&disp_no=%s", bestSellerUrls[periodSelectIndex], 0, categorySelectIndex == 0 ? 100 : 20, categorySelectIndex == 0 ? "" : categoryList.get(categorySelectIndex).dispNo), "IDENTIFIER_GET_BESTSELLER_LIST", new CremaDataSet(ResBookClubRecommend.class), false);
        } else {
            showNetworkDialog(getActivity());
        }
    }

    private void getUserRecommendList() {
        if (NetworkUtil.isNetworkStat(getActivity())) {
            showLoadingDialog();
            JHHttpConnection connection = new JHHttpConnection();
            // Uses endpoint 3 with the user number and 100 rows. The shared identifier makes
            // connectionSuccess store the result under period "3", which the Recommend tab's query
            // reads.
            connection.get(getActivity(), this, String.format("%s?page=%d&size=%d&memNo=%s", bestSellerUrls[periodSelectIndex], 0, 100, yes24UserInfo.userNo), "IDENTIFIER_GET_BESTSELLER_LIST", new CremaDataSet(ResBookClubRecommend.class), false);
        } else {
            showNetworkDialog(getActivity());
        }
    }

    /**
     * Series child lists offer their own option array and save the choice under their own key.
     * Every other list uses the shared array and key.
     */
    private void sortingDialog() {
        int stringArrayId = R.array.flat_rate_list_sortting;
        if (parentBookKey != null && parentBookKey[1] != null
                && parentBookKey[1].equals(Integer.toString(2))) {
            stringArrayId = R.array.flat_rate_list_sortting_series;
        }

        AlertDialog.Builder alt_bld = new AlertDialog.Builder(getActivity());

        alt_bld.setAdapter(new adapter_SelectSort(getActivity(), bookInfoSortIndex, getResources().getStringArray(
                stringArrayId)), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The chosen position becomes the index into sortKeyFlatRateList on the next
                // query. The dialog is dismissed before the re-query starts.
                bookInfoSortIndex = which;
                if (parentBookKey != null && parentBookKey[1] != null
                        && parentBookKey[1].equals(Integer.toString(2))) {
                    JHPreferenceManager.getInstance(getActivity(), "pref")
                            .setInt("KEY_FLAT_RATE_LIST_SERIES_SORT_TYPE", bookInfoSortIndex);
                } else {
                    JHPreferenceManager.getInstance(getActivity(), "pref")
                            .setInt("KEY_FLAT_RATE_LIST_SORT_TYPE", bookInfoSortIndex);
                }
                dialog.dismiss();
                refreshList(true);
            }
        });

        AlertDialog alert = alt_bld.create();
        alert.show();
    }

    /**
     * Each page is a fresh BookClubListFragment. All pages show data through the fragment's one
     * shared adapter, so switching pages re-queries the data rather than keeping separate data for
     * each page.
     */
    private class BookClubPagerAdapter extends FragmentStatePagerAdapter {

        public BookClubPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return new BookClubListFragment();
        }

        @Override
        public int getCount() {
            // Four tabs at top level. A child list has a single page, since its tab strip is
            // hidden.
            return parentBookKey == null ? 4 : 1;
        }
    }
}
