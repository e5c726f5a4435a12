/*
 * Shows the user's borrowed books either as a paged cover shelf or as a grid list, and lets each
 * book be opened, downloaded, returned, extended, deleted, played as video or sent over Bluetooth.
 * Both views read one list, arrBooks, which loadShelfBook refills from the local database and
 * setViewMode then hands to whichever view is showing. Sort order and search text pass between
 * refresh, sortBy, loadShelfBook and setViewMode through PreferenceManager keys rather than as
 * arguments. Return, extend and video requests run as tasks that report to taskListener, while a
 * Bluetooth send chains two HTTP requests whose replies arrive in connectionSuccess.
 */
package com.soltetor.viewer.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.garvirio.crema.lunar.sync.connection.dataset.CremaDataSet;
import com.garvirio.crema.module.common.Const;
import com.garvirio.crema.module.common.CremaRequest;
import com.garvirio.crema.module.db.DBHelper;
import com.garvirio.crema.module.db.TableObject;
import com.garvirio.crema.module.db.object.BookInfo;
import com.garvirio.crema.module.network.http.JHHttpConnection;
import com.garvirio.crema.module.network.util.NetworkUtil;
import com.garvirio.crema.module.util.Log;
import com.garvirio.crema.module.util.cremaUtils;
import com.soltetor.viewer.Keph;
import com.soltetor.viewer.KephLogon;
import com.soltetor.viewer.R;
import com.soltetor.viewer.activity.BaseFragment;
import com.soltetor.viewer.activity.SlideFrameActivity;
import com.soltetor.viewer.activity.ViewerActivity;
import com.soltetor.viewer.app.PreferenceManager;
import com.soltetor.viewer.model.BluetoothSendItem;
import com.soltetor.viewer.provider.KephDatabaseAdapter;
import com.soltetor.viewer.provider.item.BookItem;
import com.soltetor.viewer.request.ReqGetContentsText;
import com.soltetor.viewer.response.ResEbookReturn;
import com.soltetor.viewer.response.ResGetContentsText;
import com.soltetor.viewer.service.KephBookDownloader;
import com.soltetor.viewer.service.KephService;
import com.soltetor.viewer.task.MyActionTask;
import com.soltetor.viewer.task.TaskListener;
import com.soltetor.viewer.task.VodPartListTask;
import com.soltetor.viewer.task.VodPlayUrlTask;
import com.soltetor.viewer.util.CommonUtil;
import com.soltetor.viewer.view.BookPager;
import com.soltetor.viewer.view.BookPager.BookPagerAdapter;
import com.soltetor.viewer.view.BookView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kr.co.beltevan.android.BFADevice;
import kr.co.beltevan.android.view.dialog.BFAAlert;
import kr.co.pelbenex.ebook.drm.file.FileManager;
import kr.co.pelbenex.ebook.service.book.IN3Book;
import kr.co.pelbenex.ebook.service.vod.IN3Vod;

/**
 * The fragment is itself the download listener for book views and for the downloader, and the
 * callback target for every HTTP request it sends.
 */
public class ShelfFragment extends BaseFragment implements BookView.BookViewDownloadListener, JHHttpConnection.IConnListener {

    /**
     * Bundle key under which onSaveInstanceState keeps viewMode, so a recreated view comes back in
     * the same layout.
     */
    private static final String KEY_STATE_VIEW_MODE = "KEY_STATE_VIEW_MODE";

    /**
     * Row views of one grid item, looked up once when the row is inflated and reused through the
     * row's tag. item is reassigned on every getView, so it always names the row's current book.
     */
    public static class ViewHolder {
        FrameLayout book;
        BookView bookimg;
        TextView title;
        TextView lib;
        TextView author;
        TextView publisher;
        TextView limited;
        TextView btnDownload;
        RelativeLayout progress_layout;
        ProgressBar progress;
        TextSwitcher progresstxt;
        RelativeLayout layout_action;
        TextView btnReturn;
        TextView btnExtend;
        TextView btnDelete;
        int position;
        BookItem item;
    }

    /**
     * The list-mode view, shown only when viewMode is 1.
     */
    private GridView slide_shelf_books_list;
    private EditText slide_shelf_search_text;
    /**
     * The cover-page view, shown for every viewMode except 1.
     */
    private BookPager book_pager;
    private TextView emptyview;
    private TextView tvSort;
    /**
     * Clears the search; it is made visible only after loadShelfBook gets a non-null keyword.
     */
    private ImageView ivCancel;

    /**
     * Built once per view in onCreateView and shown under tvSort on each click.
     */
    private PopupWindow mSortingPopup;

    /**
     * 1 selects the grid list and any other value the book pager; the fragment starts at 0.
     */
    private int viewMode = 0;

    /**
     * Backing list shared by both views: the grid's ArrayAdapter wraps this same object, so
     * clearing the adapter empties it, and setViewMode passes it to the pager.
     */
    private List<BookItem> arrBooks = new ArrayList<BookItem>();
    /** The book of the last return request; its reading record goes once the server takes it. */
    private BookItem returnedBook;

    /**
     * Book being sent over Bluetooth. sendTitle sets it, and the data file writer and both HTTP
     * replies read it; starting a second send before the first finishes replaces it.
     */
    private BookItem blutoothSendBookItem;

    /**
     * These identifiers tell connectionSuccess which of the two chained requests has answered.
     */
    private static final String IDENTIFIER_GET_CONTENTS_TEXT = "IDENTIFIER_GET_CONTENTS_TEXT";
    private static final String IDENTIFIER_EBOOKID_RETURN = "IDENTIFIER_EBOOKID_RETURN";
    /**
     * The book's goods id is appended to this prefix to ask for its ebook id.
     */
    private static final String URL_EBOOKID_RETURN = "http://ebook.example/ebookid_return.asp?goods_id=";

    /**
     * Builds both views over arrBooks, wires their listeners, restores the saved view mode and
     * removes the stored search keyword. The content is filled later by refresh from onStart.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout slide_layout = (LinearLayout) inflater.inflate(R.layout.slide_shelf, null);

        book_pager = (BookPager) slide_layout.findViewById(R.id.book_pager);
        // Row count comes from a resource so it can differ per configuration;
        // onConfigurationChanged sets it again.
        book_pager.setPager(getResources().getInteger(R.integer.shelf_row_count), true);
        book_pager.setBookSize(getResources().getDimensionPixelSize(R.dimen.shelf_book_pager_cover_width),
                getResources().getDimensionPixelSize(R.dimen.shelf_book_pager_cover_height));
        book_pager.setBookViewDownloadListener(this);
        slide_shelf_search_text = (EditText) slide_layout.findViewById(R.id.slide_shelf_search_text);
        ivCancel = (ImageView) slide_layout.findViewById(R.id.ivCancel);
        tvSort = (TextView) slide_layout.findViewById(R.id.tvSort);
        slide_shelf_books_list = (GridView) slide_layout.findViewById(R.id.slide_shelf_books_list);
        // Registering the empty view lets the grid show it on its own whenever its adapter holds
        // no rows.
        emptyview = (TextView) slide_layout.findViewById(android.R.id.empty);
        emptyview.setText(R.string.message_data_empty);
        slide_shelf_books_list.setEmptyView(emptyview);

        mSortingPopup = createSortingPopup();

        // The adapter is bound to arrBooks itself, not a copy, so later changes to that list
        // appear after notifyDataSetChanged.
        BookShelfListAdapter adapter = new BookShelfListAdapter(getActivity(), R.layout.slide_shelf_books_item, arrBooks);
        slide_shelf_books_list.setAdapter(adapter);

        setListener();

        // On recreation the saved mode wins. The activity's toggle icon is switched only when the
        // saved mode differs from the current one. Example: a saved 1 sets selector_bt_thumb and
        // viewMode becomes 1, while a saved 0 changes nothing.
        if (null != savedInstanceState && savedInstanceState.containsKey(KEY_STATE_VIEW_MODE)) {

            int savedViewMode = savedInstanceState.getInt(KEY_STATE_VIEW_MODE, viewMode);

            if (savedViewMode != viewMode) {
                ((SlideFrameActivity) getActivity()).setOptionResource(
                        (savedViewMode == 0) ? R.drawable.selector_bt_list : R.drawable.selector_bt_thumb);

                viewMode = savedViewMode;
            }
        }

        // 저장된 검색어를 초기화한다.
        PreferenceManager.getInstance(getActivity()).remove("Keph:Pref:BookShelfSearch");

        return slide_layout;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Only tablets change the grid's column count on a configuration change.
        if (BFADevice.isTablet(getActivity())) {
            int gridColCount = getResources().getInteger(R.integer.grid_num_cols);
            slide_shelf_books_list.setNumColumns(gridColCount);
        }

        // The pager is sized for the new row count and then reloaded, so its pages are rebuilt at
        // the new size.
        int rowCount = getResources().getInteger(R.integer.shelf_row_count);
        book_pager.setPager(rowCount, true);
        book_pager.setResize();
        book_pager.invalidate(); // page resize
        book_pager.reloadBookPagerAdapter();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The activity intent outlives this fragment, so the extra is removed before the viewer
        // opens; without that, every recreated view would open the same book again.
        Intent intent = getActivity().getIntent();

        if (intent.getParcelableExtra("Keph:Key:Web") != null) {
            BookItem item = intent.getParcelableExtra("Keph:Key:Web");
            intent.removeExtra("Keph:Key:Web");
            startViewer(item);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // isAdded guards refresh, which needs the activity for preferences and the database.
        // Because onCreateView has already removed the saved search, the first start after a new
        // view loads without a keyword, while a later onStart on the same view keeps the stored
        // one.
        if (isAdded())
            refresh();
    }

    /**
     * Reloads the shelf from saved preferences. Clearing through the adapter also empties
     * arrBooks. The last sort index (default 0) and the keyword then go to sortBy, which stores
     * the sort column and calls loadShelfBook. Nothing happens while detached.
     */
    public void refresh() {
        final Activity activity = getActivity();
        if (activity != null) {
            ((BookShelfListAdapter) slide_shelf_books_list.getAdapter()).clear();
            PreferenceManager pm = PreferenceManager.getInstance(activity);
            int lastSortItem = pm.getInt("Keph:Pref:BookShelfSortItem", 0);
            String search = pm.getString("Keph:Pref:BookShelfSearch", null);

            sortBy(lastSortItem, search);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(KEY_STATE_VIEW_MODE, viewMode);
        super.onSaveInstanceState(outState);
    }

    private void setListener() {

        slide_shelf_search_text.setOnEditorActionListener(new OnEditorActionListener() {

            // Search runs only for the search or done keys, but the keyboard is hidden after any
            // editor action. Returning false leaves the default handling in place.
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (EditorInfo.IME_ACTION_SEARCH == actionId ||
                        EditorInfo.IME_ACTION_DONE == actionId) {
                    String keyword = slide_shelf_search_text.getText().toString();

                    loadShelfBook(keyword);
                }
                hideSoftInputFromWindow();
                return false;
            }
        });

        tvSort.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // The popup is anchored under the sort label with no offset.
                mSortingPopup.showAsDropDown(v, 0, 0);
            }
        });

        book_pager.setOnItemClickListener(new BookPager.OnItemClickListener() {
            @Override
            public void onItemClick(BookPagerAdapter adapter, int position, int itemIndex) {
                BookItem item = (BookItem) adapter.getItem(position, itemIndex);
                // Items whose content sort is "109" go to processVod instead of the viewer or the
                // downloader.
                if ("109".equals(item.getContentSort())) {
                    processVod(item);
                } else {
                    // A non-empty download date marks a book that is already on the device; any
                    // other book starts downloading on the tapped cover.
                    if (item.getDownloadDate() != null && !item.getDownloadDate().equals("")) {
                        // A blank fragment id is set to "0" on first open and the new-book icon is
                        // toggled off, so the mark clears once the book is opened. getFragmentId
                        // must not return null here.
                        if (item.getFragmentId().trim().isEmpty()) {
                            item.setFragmentId("0");
                            book_pager.getListItemBookView(itemIndex).toggleNewBookIcon();
                        }
                        startViewer(item);
                    } else {
                        book_pager.getListItemBookView(itemIndex).startBookDownload();
                    }
                }
            }
        });
        book_pager.setOnItemLongClickListener(new BookPager.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(BookPagerAdapter adapter, int position, int itemIndex) {
                BookItem item = (BookItem) adapter.getItem(position, itemIndex);

                if (null != item) {
                    showBookActionPopup(itemIndex, item);
                }
            }
        });

        // Same routing as the pager click, but using the grid row's own views. The new flag is
        // hidden directly, and a download starts by clicking the row's download button, which acts
        // only when getView attached a listener to it.
        slide_shelf_books_list.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapter, View view, int position, long arg3) {
                BookItem item = (BookItem) adapter.getItemAtPosition(position);
                if ("109".equals(item.getContentSort())) {
                    processVod(item);
                } else {
                    if (item.getDownloadDate() != null && !item.getDownloadDate().equals("")) {
                        if (item.getFragmentId().trim().isEmpty()) {
                            item.setFragmentId("0");
                            view.findViewById(R.id.ivNewFlag).setVisibility(View.GONE);
                        }
                        startViewer(item);
                    } else {
                        view.findViewById(R.id.btn_download).performClick();
                    }
                }
            }
        });
        // Returning true consumes the long press, so no normal click follows it.
        slide_shelf_books_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> adapter, View view, int position, long id) {

                BookItem item = (BookItem) adapter.getItemAtPosition(position);

                if (null != item) {
                    showBookActionPopup(position, item);
                }

                return true;
            }
        });

        ivCancel.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                // Clearing the text and loading with null also stores a null search, so the next
                // refresh stays without a keyword.
                slide_shelf_search_text.setText("");
                loadShelfBook(null);
                hideCancelSearchButton();
            }
        });
    }

    /**
     * Builds the sort drop-down from the shelf_sort strings. The chosen position becomes the label
     * text, the label's tag and the sort index.
     */
    private PopupWindow createSortingPopup() {
        final PopupWindow popupWindow = new PopupWindow(getActivity());
        ListView listView = new ListView(getActivity());
        listView.setBackgroundResource(R.drawable.bg_popup_frame);
        // The transparent selector hides the list's default highlight.
        listView.setSelector(new ColorDrawable(android.R.color.transparent));

        final ArrayAdapter<String> adapter = new StoreFragment.TextDropDownArrayAdapter(getActivity(), R.layout.dropdown_text_item, getResources()
                .getStringArray(R.array.shelf_sort));
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                popupWindow.dismiss();

                tvSort.setText(adapter.getItem(position));
                tvSort.setTag(position);

                // The one-argument sortBy passes a null keyword, so picking a sort also clears the
                // search.
                sortBy(position);
            }
        });

        final int width = getResources().getDimensionPixelSize(R.dimen.shelf_dropdown_width);

        // Being focusable and outside-touchable with a background drawable lets a touch outside
        // the popup, or the back key, dismiss it.
        popupWindow.setFocusable(true);
        popupWindow.setWidth(width);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(listView);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));

        return popupWindow;
    }

    @SuppressWarnings("unused")
    public void startViewer(BookItem item) {

        String lib_id = item.getServerId();
        String internalId = item.getInternalId();
        String user_id = item.getUserid();

        Intent intent = ViewerActivity.newInstance(getActivity(), lib_id, internalId, user_id);
        startActivity(intent);
    }


    /**
     * Hides the keyboard opened for the search field; it calls getActivity directly, so the
     * fragment must be attached.
     */
    public void hideSoftInputFromWindow() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(slide_shelf_search_text.getWindowToken(), 0);
    }

    /**
     * A null keyword empties the search field; any other value, even an empty string, shows the
     * cancel button. Either way the keyword is saved under the search key, which setViewMode reads
     * to pick the empty-list message. The list is then refilled from getBookList and redrawn in
     * the current mode.
     */
    public void loadShelfBook(String search) {
        final Activity activity = getActivity();
        if (activity != null) {
            PreferenceManager pm = PreferenceManager.getInstance(activity);
            if (search == null) {
                slide_shelf_search_text.setText("");
            } else {
                showCancelSearchButton();
            }
            pm.putString("Keph:Pref:BookShelfSearch", search);

            arrBooks.clear();
            arrBooks.addAll(KephDatabaseAdapter.getInstance(activity).getBookList());

            setViewMode(viewMode);
        }
    }


    @SuppressWarnings("unused")
    private void sortBy(int sortItemIndex) {
        sortBy(sortItemIndex, null);
    }

    /**
     * @param sortIdx   : shelf_sort array의 position or tag
     * @param searchStr : 검색어가 있으면 검색
     */
    private void sortBy(int sortIdx, String searchStr) {
        // Indexes 0 to 3 map to stored column names. Any other index leaves the previous sort
        // string in place but is still saved as the sort item.
        PreferenceManager pm = PreferenceManager.getInstance(getActivity());
        switch (sortIdx) {
            case 0: //다운로드순
                pm.putString("Keph:Pref:BookShelfSort", "_download_date"); // sort
                break;
            case 1: //반납일순
                pm.putString("Keph:Pref:BookShelfSort", "_return_date"); // sort
                break;
            case 2: //제목순
                pm.putString("Keph:Pref:BookShelfSort", "_title"); // sort
                break;
            case 3: //저자순
                pm.putString("Keph:Pref:BookShelfSort", "_authors"); // sort
                break;
        }
        // The load runs before the index is saved, so the sort item key changes only after the
        // list has been rebuilt.
        loadShelfBook(searchStr); // load
        pm.putInt("Keph:Pref:BookShelfSortItem", sortIdx); // save
    }

    public int getViewMode() {
        return viewMode;
    }

    /**
     * Shows one of the two views for mode and refreshes it from arrBooks. The empty message
     * depends on the saved keyword: null or "" gives message_data_empty, while "abc" gives
     * message_search_result_empty.
     */
    public void setViewMode(int mode) {
        viewMode = mode;

        final Activity activity = getActivity();

        String searchStr = PreferenceManager.getInstance(activity).getString("Keph:Pref:BookShelfSearch", null);
        if (TextUtils.isEmpty(searchStr))
            emptyview.setText(R.string.message_data_empty);
        else
            emptyview.setText(R.string.message_search_result_empty);

        // The empty view is hidden first. In list mode the grid shows it by itself when the
        // adapter is empty; in pager mode it is shown below only for an empty list.
        emptyview.setVisibility(View.GONE);

        if (viewMode == 1) { // 뷰모드 : 리스트

            book_pager.setVisibility(View.GONE);

            slide_shelf_books_list.setVisibility(View.VISIBLE);

            ((BookShelfListAdapter) slide_shelf_books_list.getAdapter()).notifyDataSetChanged();
        } else {
            slide_shelf_books_list.setVisibility(View.GONE);

            // The pager receives arrBooks again on every call, so it picks up each reload.
            book_pager.setBookPagerAdapter(arrBooks);

            book_pager.setVisibility(View.VISIBLE);

            if (arrBooks.size() <= 0) {
                emptyview.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Grid adapter that binds each BookItem to a row and decides which actions that row offers,
     * based on the item's content sort and download state. It implements ViewFactory so the
     * progress TextSwitcher can build its text views.
     */
    private class BookShelfListAdapter extends ArrayAdapter<BookItem> implements ViewSwitcher.ViewFactory {

        private Context context;
        private int resource;

        /**
         * These initializers call the fragment's getResources, so the adapter can only be built
         * while the fragment is attached.
         */
        int w = getResources().getDimensionPixelSize(R.dimen.shelf_book_list_cover_width);
        int h = getResources().getDimensionPixelSize(R.dimen.shelf_book_list_cover_height);

        public BookShelfListAdapter(Context context, int resource, List<BookItem> datas) {
            super(context, resource, datas);
            this.context = context;
            this.resource = resource;
        }

        @Override
        public long getItemId(int position) {
            // Row ids are positions, so an id changes when the list is reloaded in a different
            // order.
            return position;

        }

        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;
            if (convertView == null) {
                // LayoutInflater 객체의 inflate를 이용하여
                // 어댑터가 관리할 아이템뷰를 객체화한다.
                LayoutInflater inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(resource, null);

                // ViewHolder패턴 적용.
                // 각각의 아이템뷰가 생성될 때 findViewById()메서드는 한번만 호출된다.
                holder = new ViewHolder();
                holder.book = (FrameLayout) convertView.findViewById(R.id.slide_shelf_books_item_book);
                holder.title = (TextView) convertView.findViewById(R.id.slide_shelf_books_item_title);
                holder.lib = (TextView) convertView.findViewById(R.id.slide_shelf_books_item_libname);
                holder.author = (TextView) convertView.findViewById(R.id.slide_shelf_books_item_author);
                holder.publisher = (TextView) convertView.findViewById(R.id.slide_shelf_books_item_publisher);
                holder.limited = (TextView) convertView.findViewById(R.id.slide_shelf_books_item_limited);
                holder.btnDownload = (TextView) convertView.findViewById(R.id.btn_download);
                holder.progress_layout = (RelativeLayout) convertView.findViewById(R.id.slide_shelf_books_item_progress_layout);
                holder.progress = (ProgressBar) convertView.findViewById(R.id.slide_shelf_books_item_progress);
                holder.progresstxt = (TextSwitcher) convertView.findViewById(R.id.slide_shelf_books_item_progresstxt);
                // setFactory must run before any setText on the switcher, which is why it is set
                // as soon as the row is inflated.
                holder.progresstxt.setFactory(this);

                holder.layout_action = (RelativeLayout) convertView.findViewById(R.id.layout_action);
                holder.btnReturn = (TextView) convertView.findViewById(R.id.btn_return);
                holder.btnExtend = (TextView) convertView.findViewById(R.id.btn_extend);
                holder.btnDelete = (TextView) convertView.findViewById(R.id.btn_delete);

                // The cover view is created in code at the list cover size and added to the row
                // frame, so it is kept in the holder rather than found by id.
                holder.bookimg = new BookView(context, w, h, false);
                holder.bookimg.setShowProgress(true);

                holder.book.addView(holder.bookimg, new FrameLayout.LayoutParams(w, h));

                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
                // A reused row resets its cover view before it is bound to another book.
                holder.bookimg.icInit();
            }

            final BookItem item = getItem(position);

            final String thumbnail = item.getThumbnailPath();
            final String title = item.getTitle();
            String authorText = getString(R.string.text_book_author);
            final String author = String.format(authorText, item.getAuthors());
            String publisherText = getString(R.string.text_book_publisher);
            final String publisher = String.format(publisherText, item.getPublisher());

            holder.item = item;
            holder.bookimg.setBookItem(item);
            holder.bookimg.setThumbnailImageURL(thumbnail);
            // For a downloaded book, the cover's progress is posted only when its value differs,
            // which avoids a repost on every bind.
            if (item.getDownloadDate() != null && !item.getDownloadDate().trim().isEmpty()) {
                if (holder.bookimg.getDownloadProgressBar().getProgress() != item.getProgress())
                    holder.bookimg.setProgressPost(item.getProgress());
                holder.bookimg.showProgress();
            } else {
                holder.bookimg.hideProgress();
            }
            holder.title.setText(title);
            holder.title.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            holder.title.setSelected(true);
            // The library name is looked up in the cached library data by the item's server id.
            final String libName = Keph.sharedKeph().getCachedIN3Library(context)
                    .getFindByLibraryId(item.getServerId()).get("lib_name");
            holder.lib.setText(libName);
            holder.author.setText(author);
            holder.publisher.setText(publisher);
            // Rows are recycled, so the action area, progress and button states are reset on each
            // bind; each branch below then shows what its case needs.
            holder.layout_action.setVisibility(View.GONE);
            // The return and extend buttons carry the row position as an Integer tag, which the
            // shared onClickListener reads back.
            holder.btnReturn.setTag(position);
            holder.btnExtend.setTag(position);

            holder.btnReturn.setOnClickListener(onClickListener);
            holder.btnExtend.setOnClickListener(onClickListener);

            holder.btnDownload.setVisibility(View.VISIBLE);
            // A recycled row must not keep the previous book's download listener; only the
            // not-started branch sets a new one.
            holder.btnDownload.setOnClickListener(null);
            holder.progress_layout.setVisibility(View.GONE);
            holder.progress.setVisibility(View.GONE);
            holder.progresstxt.setVisibility(View.GONE);
            holder.progress.setTag(position);
            holder.progress.setProgress(item.getmProgress());
            holder.progresstxt.setText(item.getmProgress() + "%");

            // The item keeps references to this row's views so download progress can be written
            // straight into them. After recycling, those views belong to whichever item bound them
            // last.
            item.setButton(holder.btnDownload);
            item.setProgress_layout(holder.progress_layout);
            item.setProgressBar(holder.progress);
            item.setProgressTxt(holder.progresstxt);

            BookItem bookItemDown = KephBookDownloader.getInstance(context).getBookItem();


            // The cases are checked in order. Content sort "109" shows the action area without
            // download or delete; the item the downloader is running shows progress; a not-started
            // item that can be downloaded gets a download button; everything else gets delete.
            if ("109".equals(item.getContentSort())) {
                holder.bookimg.setIsVod();
                holder.layout_action.setVisibility(View.VISIBLE);
                holder.layout_action.invalidate();
                holder.btnDownload.setVisibility(View.GONE);
                holder.btnDelete.setVisibility(View.GONE);
            } else if (BookItem.DownloadState.DOWNLOADING.equals((bookItemDown == null ? null : bookItemDown.getmDownloadState())) &&
                    item.equals(KephBookDownloader.getInstance(context).getBookItem())) {
                // The running item is matched by equals, not identity, because arrBooks is rebuilt
                // from the database on each load. The downloader is then pointed at this new item
                // object and at this fragment, so its progress reaches the current row.
                holder.progress_layout.setVisibility(View.VISIBLE);
                holder.progress.setVisibility(View.VISIBLE);
                holder.progresstxt.setVisibility(View.VISIBLE);
                item.setmDownloadState(KephBookDownloader.getInstance(context).getBookItem().getmDownloadState());
                item.setmProgress(KephBookDownloader.getInstance(context).getLastPercent());
                item.getProgressBar().setProgress(item.getmProgress());
                item.getProgressTxt().setText(item.getmProgress() + "%");


                KephBookDownloader.getInstance(context).setBookItem(item).setBookViewDownloadListener(ShelfFragment.this);
            } else if (item.getmDownloadState().equals(BookItem.DownloadState.NOT_STARTED) && holder.bookimg.isPossibleBookDownload()) {
                holder.layout_action.setVisibility(View.VISIBLE);
                holder.btnDelete.setVisibility(View.GONE);

                final ViewHolder holder1 = holder;

                holder.btnDownload.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The progress views are switched on only if startBookDownload reports
                        // that the download began; otherwise the download button stays.
                        if (holder1.bookimg.startBookDownload()) {
                            item.setmDownloadState(BookItem.DownloadState.QUEUED);
                            KephBookDownloader.getInstance(context).setBookItem(item).setBookViewDownloadListener(ShelfFragment.this);
                            holder1.layout_action.setVisibility(View.GONE);
                            holder1.layout_action.invalidate();
                            holder1.progress_layout.setVisibility(View.VISIBLE);
                            holder1.progress.setVisibility(View.VISIBLE);
                            holder1.progresstxt.setVisibility(View.VISIBLE);
                            holder1.progress_layout.invalidate();
                            holder1.progress.invalidate();
                            holder1.progresstxt.invalidate();
                        }
                    }

                });

            } else {
                holder.layout_action.setVisibility(View.VISIBLE);
                holder.layout_action.invalidate();
                holder.btnDownload.setVisibility(View.GONE);
                holder.btnDelete.setVisibility(View.VISIBLE);

                holder.btnDelete.setTag(Integer.valueOf(position));
                holder.btnDelete.setOnClickListener(onClickListener);

                // 오프라인이면 저장된 표지 파일을 사용
                if (!BFADevice.device(getActivity()).isNetworkAlived()) {
                    // Offline, the cover comes from the cover directory, where the file is named
                    // by the hash code of serverId_userid_fileName. Example: server "L1", user "u"
                    // and file "b.epub" give the key "L1_u_b.epub", and the file name is that
                    // string's hashCode in decimal. If no such file exists, the URL set earlier
                    // stays.
                    String thu = item.getServerId().concat("_").concat(item.getUserid()).concat("_").concat(item.getFileName());
                    File thumbFile = new File(FileManager.getCoverDirectory(context, false), String.valueOf(thu.hashCode()));
                    if (thumbFile.exists()) {
                        holder.bookimg.setThumbnailImageURL(thumbFile.getAbsolutePath());
                    }
                }
            }

            // Only the first ten characters of each date are shown, so both strings must be
            // non-null and at least ten characters long, or substring throws.
            String lentDate = item.getPurchaseDate().substring(0, 10);
            String returnDate = item.getReturnDate().substring(0, 10);
            holder.limited.setText(getString(R.string.text_book_lent_n_return_date, lentDate, returnDate));
            return convertView;
        }

        private android.view.View.OnClickListener onClickListener = new View.OnClickListener() {

            public void onClick(View v) {
                // Every view using this listener must have an Integer tag, or the cast fails; the
                // local BookInfo record is removed once the server has taken the return.
                int position = (Integer) v.getTag();
                if (R.id.btn_return == v.getId()) {
                    // Action type 3 comes from the return button and 4 from the extend button;
                    // doActioin and taskListener branch on the same numbers.
                    doActioin(getItem(position), position, 3);
                } else if (R.id.btn_extend == v.getId()) {
                    doActioin(getItem(position), position, 4);
                } else if (R.id.btn_delete == v.getId()) {
                    deleteBook(getItem(position));
                }
            }
        };

        @Override
        public View makeView() {
            // The text size is read in pixels and applied with COMPLEX_UNIT_PX, so it is not
            // scaled a second time.
            float size = context.getResources().getDimension(R.dimen.shelf_books_progresstxt_size);

            TextView t = new TextView(context);
            t.setGravity(Gravity.CENTER);
            t.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            return t;
        }
    }


    /**
     * Sends a return (3) or extend (4) request through MyActionTask, using the stored logon for
     * the book's library. Without network only an alert is shown. With network but no logon for
     * that library, nothing happens.
     */
    private void doActioin(BookItem item, int position, int actionType) {
        BFADevice device = new BFADevice(getActivity());
        if (device.isNetworkAlived()) {
            Keph keph = Keph.sharedKeph();
            KephLogon logon = keph.getLogonManage().getFindLogonByLibrary(getActivity(), item.getServerId());

            if (null != logon) {
                if (3 == actionType) {
                    // Only a return records the book, so the completion handler knows which record
                    // to delete; an extend leaves the last returned book in place.
                    returnedBook = item;
                }
                String internalId = item.getInternalId();
                // Task parameters, in order: row position, action type, goods id, the part of the
                // internal id after its last underscore, and the content sort. Example: internal
                // id "lib_u_777" gives "777"; with no underscore, lastIndexOf gives -1 and the
                // whole id is sent.
                new MyActionTask(getActivity(), item.getServerId(), item.getUserid(), logon.user_passwd, taskListener)
                        .execute(String.valueOf(position), String.valueOf(actionType), item.getGoodId(), internalId.substring(internalId.lastIndexOf("_") + 1), item.getContentSort());
            }
        } else if (3 == actionType) {
            BFAAlert.alert(getActivity(), getString(R.string.app_nofity), getString(R.string.message_network_return_fail))
                    .show();
        } else if (4 == actionType) {
            BFAAlert.alert(getActivity(), getString(R.string.app_nofity), getString(R.string.message_network_extend_fail))
                    .show();
        }
    }

    /**
     * Removes a book from the device: its BookInfo record if the database has one, then the book
     * file. It then asks widgets to update and reloads the shelf with null, which also clears any
     * search.
     */
    private void deleteBook(BookItem item) {
        DBHelper dbHelper = DBHelper.getInstance(getActivity());
        BookInfo bookInfo = dbHelper.selectBookInfo(CommonUtil.makeBookInfo(item));

        if (null != bookInfo) {
            cremaUtils.onDelete(bookInfo, dbHelper, getActivity(),false);
        }
        new KephService(getActivity()).deleteFileBook(item);
        getActivity().sendBroadcast(new Intent("android.appwidget.action.APPWIDGET_UPDATE"));
        loadShelfBook(null);
    }


    /**
     * Offline, only an alert is shown. A part count that is missing or not a number leaves partCnt
     * at 0, so such items take the single-part path, as a count of 1 does.
     */
    private void processVod(BookItem item) {
        int partCnt = 0;
        BFADevice device = new BFADevice(getActivity());
        boolean isAliveNetwork = device.isNetworkAlived();

        if (!isAliveNetwork) {
            BFAAlert.alert(getActivity(), getString(R.string.app_nofity), getString(R.string.message_network_connection_fail))
                    .show();
        } else {
            try {
                partCnt = Integer.parseInt(item.getPartCnt());
            } catch (Exception e) {
            }

            // With one part or fewer, the part list is fetched and taskListener plays its first
            // entry. With more than one part, the part list screen opens so the user can pick.
            if (partCnt <= 1)
                new VodPartListTask(getActivity(), item.getServerId(), item.getUserid(), taskListener).execute(item.getGoodId(), item.getLendingIdx());
            else
                startVodPartList(item);
        }
    }

    /**
     * Shows VodPartListFragment in place of the activity content. It reuses an instance already
     * found by tag, and that instance's argument bundle if it has one, so the four ids overwrite
     * any earlier values.
     */
    private void startVodPartList(BookItem item) {

        FragmentManager fragmentManager = getFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag(getString(R.string.fragment_vod_part_list));
        if (null == fragment)
            fragment = new VodPartListFragment();

        Bundle bundle = fragment.getArguments();
        if (null == bundle) {
            bundle = new Bundle();
            fragment.setArguments(bundle);
        }

        bundle.putString("lib_id", item.getServerId());
        bundle.putString("user_id", item.getUserid());
        bundle.putString("good_id", item.getGoodId());
        bundle.putString("lending_idx", item.getLendingIdx());

        FragmentTransaction ft = fragmentManager.beginTransaction();

        ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out,
                android.R.anim.fade_in, android.R.anim.fade_out);

        ft.replace(android.R.id.content, fragment, getString(R.string.fragment_vod_part_list));

        // The back stack entry lets the back key return to the shelf.
        ft.addToBackStack(null);

        ft.commit();
    }


    /**
     * Shared callback for MyActionTask, VodPartListTask and VodPlayUrlTask, told apart by their
     * IDENTIFIER. A loading indicator covers each task from start to completion.
     */
    private TaskListener taskListener = new TaskListener() {
        @Override
        public void onTaskStart() {
            showLoading();
        }

        @Override
        public void onTaskProgress(Integer... values) {
        }

        @Override
        public void onTaskComplete(int type, IN3Book result, String... params) {
            dismissLoading();

            if (MyActionTask.IDENTIFIER == type) {
                if (null != result) {
                    if ("Y".equalsIgnoreCase(result.getCode())) {
                        // params[0] and params[1] are read as the row position and the action
                        // type, the order in which doActioin hands them to execute.
                        int actionType = Integer.parseInt(params[1]);
                        if (3 == actionType) {
                            // The return succeeded, so the reading record of returnedBook is
                            // deleted and the shelf is reloaded.
                            DBHelper.getInstance(getActivity()).deleteBookInfo(CommonUtil.makeBookInfo(returnedBook));
                            loadShelfBook(null);
                        } else if (4 == actionType) {
                            // After an extend, only the in-memory item gets the new expiry date.
                            // The list adapter is notified when it is visible; the pager picks the
                            // change up on its next setViewMode.
                            int position = Integer.parseInt(params[0]);
                            String return_date = result.getValue("Lending_expired_date");
                            if (return_date != null && !return_date.trim().isEmpty()) {
                                BookItem book = arrBooks.get(position);
                                book.setReturnDate(return_date);
                                // 리스트뷰 갱신
                                if (slide_shelf_books_list.getVisibility() == View.VISIBLE) {
                                    BookShelfListAdapter adapter = (BookShelfListAdapter) slide_shelf_books_list.getAdapter();
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                        // Widgets are refreshed only for a "Y" code, but the server message is
                        // shown in either case.
                        getActivity().sendBroadcast(new Intent("android.appwidget.action.APPWIDGET_UPDATE"));
                    }
                    BFAAlert.alert(getActivity(), getString(R.string.app_nofity), result.getMessage()).show();
                } else {
                    BFAAlert.alert(getActivity(), getString(R.string.app_nofity), getString(R.string.message_action_error))
                            .show();
                }
            } else if (VodPartListTask.IDENTIFIER == type) {
                if (null != result) {
                    IN3Vod in3Vod = (IN3Vod) result;
                    // The first entry's "partid" is passed to VodPlayUrlTask. An empty part list
                    // ends the flow without a message.
                    if (in3Vod.getCount() > 0) {
                        new VodPlayUrlTask(getActivity(), params[0], params[1], taskListener).execute(params[2], params[3],
                                (String) ((HashMap) in3Vod.getBookList().get(0)).get("partid"));
                    }
                } else {
                    BFAAlert.alert(getActivity(), getString(R.string.app_nofity), getString(R.string.message_action_error))
                            .show();
                }

            } else if (VodPlayUrlTask.IDENTIFIER == type) {
                if (null != result) {
                    if ("Y".equalsIgnoreCase(result.getCode())) {
                        IN3Vod in3Vod = (IN3Vod) result;
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        Uri uri = Uri.parse(in3Vod.getPlayUrl());
                        i.setDataAndType(uri, "video/*");
                        startActivity(i);
                    }

                } else {
                    BFAAlert.alert(getActivity(), getString(R.string.app_nofity), getString(R.string.message_action_error))
                            .show();
                }
            }
        }
    };


    /**
     * Builds a choice dialog whose entries depend on whether the book can still be downloaded. The
     * title lists every entry except the first, joined by "/": for entries {A, B, C} the label is
     * "B/C".
     */
    private void showBookActionPopup(final int position, final BookItem book) {
        String[] items;
        String actionLabels = "";

        if (book.isPossibleBookDownload()) {
            items = getResources().getStringArray(R.array.book_action_popup);
        } else {
            items = getResources().getStringArray(R.array.book_action_popup_downloaded);
        }

        for (int i = 1; i < items.length; i++) {
            actionLabels += items[i];
            if (i < (items.length - 1))
                actionLabels += "/";
        }

        String msg = getString(R.string.message_shelf_return, book.getTitle(), actionLabels);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(msg);
        final String[] ss = items;
        // The tapped entry is matched by its text against string resources, so each array entry
        // must equal one of those strings exactly; an entry that matches none does nothing.
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String s = ss[which];

                if (getString(R.string.desc_cancel).equals(s)) {
                    dialog.dismiss();
                } else if (getString(R.string.desc_book_return).equals(s)) {
                    doActioin(book, position, 3);
                } else if (getString(R.string.desc_book_extend).equals(s)) {
                    doActioin(book, position, 4);
                } else if (getString(R.string.desc_delete).equals(s)) {
                    deleteBook(book);
                } else if (getString(R.string.desc_send).equals(s)) {
                    sendTitle(book);
                }
            }
        });

        builder.create().show();
    }

    private void showCancelSearchButton() {
        ivCancel.setVisibility(View.VISIBLE);
    }

    private void hideCancelSearchButton() {
        // INVISIBLE rather than GONE keeps the button's space, so the search field does not shift.
        ivCancel.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onStarted() {

    }

    @Override
    public void onProgressUpdated(int progress) {
        // Each progress tick redraws every visible grid row, and each row reads its progress from
        // its item again.
        slide_shelf_books_list.invalidateViews();
    }

    /**
     * Both outcomes reload the shelf. Only a finished download checks the flag set for a web
     * request, and the flag is removed before the viewer opens, so the book opens once.
     */
    @Override
    public void onCompleted(boolean finish, BookItem item) {
        if (finish) {
            loadShelfBook(null);

            // 웹에서 요청된 다운로드가 끝나면 해당 도서로 뷰어 열기
            if (null != getActivity() && getActivity().getIntent().getBooleanExtra("Keph:Key:WebIsDown", false)) {
                getActivity().getIntent().removeExtra("Keph:Key:WebIsDown");
                startViewer(item);
            }

        } else {
            loadShelfBook(null);
        }
    }

    /**
     * Handles both steps of the Bluetooth send. The ebook id reply triggers a contents request;
     * the contents reply is written to a private file, and then the data file and this file are
     * both sent through mChatService.
     */
    @Override
    public void connectionSuccess(JHHttpConnection.IDataSet result, String identifier) {
        if (IDENTIFIER_GET_CONTENTS_TEXT.equals(identifier)) {

            // The result is cast to CremaDataSet, the type passed with each request sent from
            // here.
            ResGetContentsText resGetContentsText = (ResGetContentsText) ((CremaDataSet) result).getData();

            if (resGetContentsText != null && resGetContentsText.isSuccess()) {

                FileOutputStream outputStream = null;
                try {
                    String fileNameContents = String.format("%s_contents.txt", blutoothSendBookItem.getGoodId());
                    String fileNameData = String.format("%s_data.txt", blutoothSendBookItem.getGoodId());
                    outputStream = getActivity().openFileOutput(fileNameContents, Context.MODE_PRIVATE);
                    // getBytes uses the platform default charset. Errors while writing or sending
                    // are only logged.
                    outputStream.write(resGetContentsText.fullText.getBytes());
                    mChatService.sendFiles(new String[]{fileNameData, fileNameContents});
                } catch (Exception e) {
                    Log.e("shelftest", e.toString());
                } finally {
                    if (outputStream != null) {
                        try {
                            outputStream.close();
                        } catch (Exception es) {
                        }
                    }
                }
            } else {
                Toast.makeText(getActivity(), "지원하지 않는 도서 입니다.", Toast.LENGTH_SHORT).show();
            }

        } else if (IDENTIFIER_EBOOKID_RETURN.equals(identifier)) {
            ResEbookReturn resEbookReturn = (ResEbookReturn) ((CremaDataSet) result).getData();

            // The ebook id must be present and is parsed as an int; the contents request is then
            // sent with it and the book's library id.
            if (resEbookReturn != null && !TextUtils.isEmpty(resEbookReturn.ebookid)) {
                ReqGetContentsText reqGetContentsText = new ReqGetContentsText();
                reqGetContentsText.storeId = "keph_yes24";
                reqGetContentsText.libId = blutoothSendBookItem.getServerId();
                reqGetContentsText.ebook.epubId = Integer.parseInt(resEbookReturn.ebookid);

                CremaRequest.send(getActivity(), this, Const.PRODUCT_URL + "GetContentsText", reqGetContentsText,
                        IDENTIFIER_GET_CONTENTS_TEXT, new CremaDataSet(ResGetContentsText.class));

            } else {
                Toast.makeText(getActivity(), "ebook ID not exists", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void connectionFailed(int errorCode, String errorMessage, String identifier) {
        // Any failed request shows its identifier and error message in a toast.
        Toast.makeText(getActivity(), String.format("identifier = %s, errorMessage = %s", identifier, errorMessage),
                Toast.LENGTH_SHORT).show();
    }

    @Override
    public void connectionProgress(int now, int total) {

    }


    /**
     * Starts the Bluetooth send of one book. The Bluetooth adapter must be enabled and
     * mChatService connected. The book is then stored for the later replies, its data file is
     * written at once, and the contents request starts; its reply sends both files.
     */
    private void sendTitle(BookItem bookItem) {
        if (!mBluetoothAdapter.isEnabled()) {
            Toast.makeText(getActivity(), "블루투스를 활성화 해 주세요", Toast.LENGTH_SHORT).show();
        } else {
            if (mChatService != null && mChatService.isConnected()) {
                blutoothSendBookItem = bookItem;
                saveTempBookData();
                saveTempBookContent();
            } else {
                Toast.makeText(getActivity(), "블루투스기기가 연결되어 있지 않습니다.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Copies the return date, author, publisher and title into the send item; the return date goes
     * into remainTime unchanged.
     */
    private BluetoothSendItem makeBluthoothData(BookItem bookItem) {
        BluetoothSendItem mBluetoothSendItem = new BluetoothSendItem();
        mBluetoothSendItem.remainTime = bookItem.getReturnDate();
        mBluetoothSendItem.author = bookItem.getAuthors();
        mBluetoothSendItem.purblish = bookItem.getPublisher();
        mBluetoothSendItem.title = bookItem.getTitle();

        return mBluetoothSendItem;
    }

    /**
     * Writes the send item's JSON to "<goodsId>_data.txt" in private storage, replacing any
     * earlier file; goods id "42" gives "42_data.txt". connectionSuccess later sends this file by
     * that name.
     */
    private void saveTempBookData() {
        FileOutputStream fos = null;
        try {
            String fileName = String.format("%s_data.txt", blutoothSendBookItem.getGoodId());
            fos = getActivity().openFileOutput(fileName, getActivity().MODE_PRIVATE);
            fos.write(makeBluthoothData(blutoothSendBookItem).toJson().getBytes());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Offline, a toast is shown and no contents file is sent, even though the data file has
     * already been written.
     */
    private void saveTempBookContent() {
        if (NetworkUtil.isNetworkStat(getActivity())) {
            CremaRequest.send(getActivity(), this, URL_EBOOKID_RETURN + blutoothSendBookItem.getGoodId(), (TableObject) null,
                    IDENTIFIER_EBOOKID_RETURN, new CremaDataSet(ResEbookReturn.class));
        } else {
            Toast.makeText(getActivity(), "네트워크 연결 필요", Toast.LENGTH_SHORT).show();
        }
    }

    private boolean isFileExists(String fineName) {
        boolean fineState = false;

        File files[] = getActivity().getFilesDir().listFiles();
        for (File file : files) {
            if (file.getName().equals(fineName)) {
                fineState = true;
                break;
            }
        }

        return fineState;

    }
}
