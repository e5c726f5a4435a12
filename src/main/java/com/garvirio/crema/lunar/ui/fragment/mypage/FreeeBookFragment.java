/*
 * Shows the purchase list of one free account, chosen by the "index" argument, and lets the user
 * download or open its books. onCreateView registers a download listener and a broadcast receiver,
 * then requests the account's purchase list from the server. On success, connectionSuccess
 * rewrites that account's rows in the local database on a background thread and then calls
 * refreshList. refreshList queries the database using the shared static sort key, the shared
 * static order flag and the instance's search text, and the adapter builds each row from that
 * result. Clicks switch the pager tab, queue or cancel a download, or open a book. Download
 * callbacks find the row's progress frame by its PurchaseInfo tag and update only that frame.
 */
package com.garvirio.crema.lunar.ui.fragment.mypage;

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
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garvirio.crema.lunar.common.CremaCommon;
import com.garvirio.crema.lunar.common.CremaFragment;
import com.garvirio.crema.lunar.manager.CremaBookDownloadManager;
import com.garvirio.crema.lunar.sync.connection.dataset.CremaDataSet;
import com.garvirio.crema.lunar.sync.connection.request.ReqGetLoginPurchaseList;
import com.garvirio.crema.lunar.sync.connection.response.ResGetPurchaseList;
import com.garvirio.crema.lunar.ui.MainActivity;
import com.garvirio.crema.lunar.ui.fragment.PurchaseFragment;
import com.garvirio.crema.module.common.Const;
import com.garvirio.crema.module.common.CremaRequest;
import com.garvirio.crema.module.db.object.BookInfo;
import com.garvirio.crema.module.db.object.PurchaseInfo;
import com.garvirio.crema.module.network.http.JHHttpConnection;
import com.garvirio.crema.module.network.util.NetworkUtil;
import com.garvirio.crema.module.ui.AsyncImageView;
import com.garvirio.crema.module.util.Utils;
import com.quavolio.ebook.fourth.FragmentRefreshInterface;
import com.quavolio.ebook.fourth.R;
import com.quavolio.ebook.fourth.Yes24PrefrenceManager;
import com.quavolio.ebook.fourth.Yes24Util;

import java.util.ArrayList;

public class FreeeBookFragment extends CremaFragment implements View.OnClickListener, JHHttpConnection.IConnListener, CremaBookDownloadManager.IAddBookListener, FragmentRefreshInterface, View.OnLongClickListener {
    /**
     * Static, so every instance of this fragment shares it; it is set through setOrdering and read
     * only in refreshList, so a change shows on the next refresh. It starts as false.
     */
    private static boolean orderFlag;
    /**
     * Static sort column for the purchase query, shared by all instances; it starts as "orderDate"
     * and is replaced through setSortIndex.
     */
    private static String bookInfoSortId = "orderDate";
    /**
     * Argument key for a one-based position: onCreateView subtracts 1 to pick the free account,
     * and onResume subtracts 2 to pick the tab child. For example, index 3 gives account entry 2
     * and tab child 1, so the argument must be at least 2.
     */
    public static final String KEY_INDEX = "index";
    /**
     * Used as the query filter in refreshList and as the bold highlight in row titles; the empty
     * default means neither is applied.
     */
    private String searchText = "";

    private View rootView;
    private ListView lvFreeeBookList;
    private LinearLayout llFreeTab, llFreeExp, llFree1st, llFreeOnly, llFreeNew;
    private ViewPager vpMypage;
    /**
     * Replaced as a whole by each refreshList, and read by every adapter method; it starts empty,
     * so the list shows no rows until the first refresh.
     */
    private ArrayList<PurchaseInfo> purchaseList;
    /**
     * Zero-based index into MainActivity.Yes24FreeIDs, fixed at view creation. Its ID goes into
     * the server request and its No goes into the database query.
     */
    private int freeIDIndex;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        purchaseList = new ArrayList<>();

        // Removed again in onDestroyView; while registered, the addBook callbacks below update
        // visible rows.
        CremaBookDownloadManager.getInstance(getActivity()).addDownloadListener(this);
        // The receiver is registered here and unregistered in onDestroyView, so the two calls stay
        // paired with the view lifecycle, as does the download listener added just above.
        getActivity().registerReceiver(bookDownloadSuccess, new IntentFilter("com.garvirio.crema.publicmodule.CREMA_BOOK_DOWN_OK"));

        rootView =  inflater.inflate(R.layout.free_ebook_fragment, null);

        llFreeTab = (LinearLayout) rootView.findViewById(R.id.ll_free_tab);
        llFreeExp = (LinearLayout) rootView.findViewById(R.id.ll_free_exp);
        llFreeExp.setOnClickListener(this);
        llFree1st = (LinearLayout) rootView.findViewById(R.id.ll_free_1st);
        llFree1st.setOnClickListener(this);
        llFreeOnly = (LinearLayout) rootView.findViewById(R.id.ll_free_only);
        llFreeOnly.setOnClickListener(this);
        llFreeNew = (LinearLayout) rootView.findViewById(R.id.ll_free_new);
        llFreeNew.setOnClickListener(this);
        lvFreeeBookList = (ListView) rootView.findViewById(R.id.lv_free_ebook_list);
        lvFreeeBookList.setAdapter(listAdapter);
        lvFreeeBookList.setDividerHeight(0);

        // Looked up in the activity rather than in this fragment's view, so the hosting layout
        // must contain vp_mypage for the tab clicks in onClick to work.
        vpMypage = (ViewPager) getActivity().findViewById(R.id.vp_mypage);

        // The dialog stays up until connectionSuccess or connectionFailed dismisses it;
        // connectionSuccess shows it again for the database rewrite.
        showLoadingDialog();
        // getArguments() must be present and hold KEY_INDEX. An index of 0, or one past the number
        // of entries, makes values()[freeIDIndex] throw ArrayIndexOutOfBoundsException.
        freeIDIndex = getArguments().getInt(KEY_INDEX) - 1;
        ReqGetLoginPurchaseList req = new ReqGetLoginPurchaseList();
        req.addUserInfo(Const.STORE_CODES[0],
                MainActivity.Yes24FreeIDs.values()[freeIDIndex].ID,
                "FREE_ACCOUNT_PASSWORD");
        req.version = "3";
        // The identifier string is echoed back to connectionSuccess, which ignores any result
        // whose identifier differs.
        CremaRequest.send(getActivity(), this, Const.PRODUCT_URL, req, "IDENTIFIER_GETDATA", new CremaDataSet(ResGetPurchaseList.class));
        return rootView;
    }

    @Override
    public void onResume() {
        // getChildAt returns null for an out-of-range child, so an index below 2 or beyond the tab
        // count fails here. The refreshList that follows re-reads the database, so sort, order or
        // search changes made while paused show on return.
        llFreeTab.getChildAt(getArguments().getInt(KEY_INDEX) - 2).setSelected(true);
        refreshList();
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // Must stay paired with the registration in onCreateView; unregistering a receiver that
        // was never registered throws IllegalArgumentException.
        getActivity().unregisterReceiver(bookDownloadSuccess);
        CremaBookDownloadManager.getInstance(getActivity()).removeListener(this);
        super.onDestroyView();
    }

    @Override
    public void refreshList() {
        // The account's No scopes the rows to this free account, and the static sort key and order
        // flag apply to the search text filter. The adapter is then notified to re-render from the
        // new list.
        purchaseList = getDBHelper().selectPurchaseInfo(MainActivity.Yes24FreeIDs.values()[freeIDIndex].No, bookInfoSortId, searchText, false, orderFlag);
        listAdapter.notifyDataSetChanged();
    }

    /**
     * Maps an index into the sortKeyPurchase array, so an out-of-range index throws. It only
     * stores the key; the list changes on the next refreshList of any instance.
     */
    public static void setSortIndex(int sortIndex) {
        bookInfoSortId = sortKeyPurchase[sortIndex];
    }

    /**
     * Only stores the flag; nothing is re-queried until refreshList runs.
     */
    public static void setOrdering(boolean _orderFlag) {
        orderFlag = _orderFlag;
    }

    /**
     * Only stores the text; the caller must call refreshList for the filter and highlight to
     * apply.
     */
    public void setSearchText(String serchText) {
        this.searchText = serchText;
    }

    /**
     * Row adapter over purchaseList; each row's state comes from the purchase record, the local
     * BookInfo if any, and the download manager's queue.
     */
    private BaseAdapter listAdapter = new BaseAdapter() {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A new row is inflated once and its child views are cached in a ViewHolder set as the
            // row's default tag; recycled rows reuse that holder.
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.purchaselist_mode_cell, null);

                viewHolder = new ViewHolder();
                viewHolder.aivBuylistThumbnail = (AsyncImageView) convertView.findViewById(R.id.aiv_buylist_thumbnail);
                viewHolder.imageThumbnailSecret = convertView.findViewById(R.id.image_thumbnail_secret);
                viewHolder.ivBookType = (ImageView) convertView.findViewById(R.id.iv_book_type);
                viewHolder.ivBookNew = (ImageView) convertView.findViewById(R.id.iv_book_new);
                viewHolder.vPurchaseDisable = convertView.findViewById(R.id.v_purchase_disable);
                viewHolder.tvBuylistTitle = (TextView) convertView.findViewById(R.id.tv_buylist_title);
                viewHolder.tvBuylistAuthor = (TextView) convertView.findViewById(R.id.tv_buylist_author);
                viewHolder.tvBuylistPublisher = (TextView) convertView.findViewById(R.id.tv_buylist_publisher);
                viewHolder.tvBuylistPurchaseDate = (TextView) convertView.findViewById(R.id.tv_buylist_purchases_date);
                viewHolder.tvBuylistSize = (TextView) convertView.findViewById(R.id.tv_buylist_size);
                viewHolder.tvBuylistCategory = (TextView) convertView.findViewById(R.id.tv_buylist_category);
                viewHolder.flDownloadProgress = (FrameLayout) convertView.findViewById(R.id.fl_download_progress);
                viewHolder.pbPercent = (ProgressBar) convertView.findViewById(R.id.pb_percent);
                viewHolder.tvDownloadProgress = (TextView) convertView.findViewById(R.id.tv_download_progress);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Rows are recycled, and the branches below hide or disable only what they need. Every
            // flag is reset to its default here first; without the reset, a row could keep a
            // previous book's locked, hidden or disabled state.
            PurchaseInfo info = purchaseList.get(position);
            viewHolder.aivBuylistThumbnail.setVisibility(View.VISIBLE);
            viewHolder.imageThumbnailSecret.setVisibility(View.GONE);
            viewHolder.ivBookType.setVisibility(View.VISIBLE);
            viewHolder.ivBookNew.setVisibility(View.GONE);
            viewHolder.vPurchaseDisable.setVisibility(View.GONE);
            viewHolder.tvBuylistPurchaseDate.setVisibility(View.VISIBLE);
            viewHolder.tvBuylistSize.setVisibility(View.VISIBLE);
            viewHolder.flDownloadProgress.setVisibility(View.VISIBLE);
            viewHolder.flDownloadProgress.setEnabled(true);
            viewHolder.tvDownloadProgress.setEnabled(true);

            viewHolder.tvBuylistTitle.setText(info.title);
            viewHolder.tvBuylistAuthor.setText(info.authorName);
            viewHolder.tvBuylistPublisher.setText(info.publishingName);
            // Overrides the VISIBLE set just above, so the purchase date is never shown in this
            // list.
            viewHolder.tvBuylistPurchaseDate.setVisibility(View.GONE);
            viewHolder.tvBuylistSize.setText(getString(R.string.book_file_size) + info.getFileSizeString());

            // A null or empty category name falls back to a fixed label.
            String category = TextUtils.isEmpty(getCategoryName(info.categoryNo)) ? "기타" : getCategoryName(info.categoryNo);
            viewHolder.tvBuylistCategory.setText(category);

            // A hard-cache hit is shown at once; a miss shows the no-image placeholder until the
            // asynchronous load replaces it.
            Bitmap preloadBitmap = AsyncImageView.getHardCache(info.thumbnailUrl);
            if(preloadBitmap == null)
            {
                viewHolder.aivBuylistThumbnail.setImageResource(R.drawable.icon_noimage);
                viewHolder.aivBuylistThumbnail.setIsAsyncFileLoad(true);
                viewHolder.aivBuylistThumbnail.loadImage(info.thumbnailUrl, false);
            }
            else
                viewHolder.aivBuylistThumbnail.setImageBitmap(preloadBitmap);

            //이북 타입
            if (Integer.toString(1).equals(info.productType) && TextUtils.isEmpty(info.parentCode)) {
                // A type "1" product with no parentCode gets book type icon 3 and no size or
                // download control. INVISIBLE keeps the control's space in the layout, and
                // clicking such a row in onClick opens a PurchaseFragment for it instead.
                viewHolder.ivBookType.setImageResource(CremaCommon.BOOK_SHELF_LIST_BOOK_TYPE[3]);
                viewHolder.tvBuylistSize.setVisibility(View.GONE);
                viewHolder.flDownloadProgress.setVisibility(View.INVISIBLE);
            } else if (Integer.toString(2).equals(info.productType)) {
                // A type "2" product likewise shows icon 4 and no size or download control,
                // whether or not it has a parent code.
                viewHolder.ivBookType.setImageResource(CremaCommon.BOOK_SHELF_LIST_BOOK_TYPE[4]);
                viewHolder.tvBuylistSize.setVisibility(View.GONE);
                viewHolder.flDownloadProgress.setVisibility(View.INVISIBLE);
            } else {
                // The contents type picks the icon, and for EPUB and PDF certain sub types replace
                // it with icon 6 or 7.
                if ("EPUB".equals(info.contentsType) || "EPUB_KPC".equals(info.contentsType) || "EPUB_LWD".equals(info.contentsType)) {
                    viewHolder.ivBookType.setImageResource(CremaCommon.BOOK_SHELF_LIST_BOOK_TYPE[0]);
                    if("2".equals(info.contentsSubType) || "3".equals(info.contentsSubType))
                        viewHolder.ivBookType.setImageResource(CremaCommon.BOOK_SHELF_LIST_BOOK_TYPE[6]);
                } else if ("EPUB_COMIC".equals(info.contentsType) || "COMIC".equals(info.contentsType)) {
                    viewHolder.ivBookType.setImageResource(CremaCommon.BOOK_SHELF_LIST_BOOK_TYPE[1]);
                } else if ("PDF".equals(info.contentsType)) {
                    viewHolder.ivBookType.setImageResource(CremaCommon.BOOK_SHELF_LIST_BOOK_TYPE[2]);
                    if("2".equals(info.contentsSubType))
                        viewHolder.ivBookType.setImageResource(CremaCommon.BOOK_SHELF_LIST_BOOK_TYPE[7]);
                } else if ("USER_ZIP".equals(info.contentsType)) {
                    viewHolder.ivBookType.setImageResource(CremaCommon.BOOK_SHELF_LIST_BOOK_TYPE[5]);
                } else if ("PDF_EDU".equals(info.contentsType)) {
                    viewHolder.ivBookType.setImageResource(CremaCommon.BOOK_SHELF_LIST_BOOK_TYPE[7]);
                }

                // No BookInfo means the book is not stored locally, so the label comes from the
                // download manager and the purchase flags. The order of checks matters: a queued
                // book that is not the current one shows "waiting" before any status test.
                BookInfo bookInfo = getDBHelper().selectBookInfo(info);
                if (bookInfo == null) {
                    if(CremaBookDownloadManager.getInstance(getActivity()).hasPurchase(info) && !CremaBookDownloadManager.getInstance(getActivity()).isCurrentDownloadingItem(info)) {
                        viewHolder.tvDownloadProgress.setText(R.string.download_stay);
                        viewHolder.tvDownloadProgress.setSelected(false);
                        viewHolder.pbPercent.setProgress(0);
                    } else if (CremaBookDownloadManager.getInstance(getActivity()).isCurrentDownloadingItem(info) && CremaBookDownloadManager.getInstance(getActivity()).getDownloadStatus() == CremaBookDownloadManager.DOWNNLOAD) {
                        viewHolder.tvDownloadProgress.setText(R.string.purchase_download_ing);
                        viewHolder.tvDownloadProgress.setSelected(false);
                    } else if (CremaBookDownloadManager.getInstance(getActivity()).isCurrentDownloadingItem(info) && (CremaBookDownloadManager.getInstance(getActivity()).getDownloadStatus() == CremaBookDownloadManager.REGISTER)) {
                        viewHolder.tvDownloadProgress.setText(R.string.registering);
                        viewHolder.tvDownloadProgress.setSelected(false);
                        viewHolder.pbPercent.setProgress(0);
                    } else if ("0".equals(info.isCdnUpload)) {
                        viewHolder.tvDownloadProgress.setText(R.string.ready);
                        viewHolder.tvDownloadProgress.setEnabled(false);
                        viewHolder.pbPercent.setProgress(0);
                        viewHolder.flDownloadProgress.setEnabled(false);
                    } else if (Utils.isRentType(info)) {
                        // For rentals, an empty download flag or "2" allows a download regardless
                        // of the rental period; otherwise an expired rental shows the expiry label
                        // and is disabled.
                        if (TextUtils.isEmpty(info.download) || "2".equals(info.download)) {
                            viewHolder.tvDownloadProgress.setText(R.string.download);
                            viewHolder.tvDownloadProgress.setSelected(false);
                            viewHolder.pbPercent.setProgress(0);
                            viewHolder.flDownloadProgress.setEnabled(true);
                        }
                        else {
                            if (!Utils.isAvailableRent(info)) {
                                viewHolder.tvDownloadProgress.setText(R.string.remain_date_over);
                                viewHolder.tvDownloadProgress.setEnabled(false);
                                viewHolder.pbPercent.setProgress(0);
                                viewHolder.flDownloadProgress.setEnabled(false);
                            } else {
                                viewHolder.tvDownloadProgress.setText(R.string.download);
                                viewHolder.tvDownloadProgress.setSelected(false);
                                viewHolder.pbPercent.setProgress(0);
                                viewHolder.flDownloadProgress.setEnabled(true);
                            }
                        }
                    } else {
                        viewHolder.tvDownloadProgress.setText(R.string.download);
                        viewHolder.tvDownloadProgress.setSelected(false);
                        viewHolder.pbPercent.setProgress(0);
                        viewHolder.flDownloadProgress.setEnabled(true);
                    }

                    //아직 내려받지 않은 도서는 "NEW" 아이콘 표시
                    viewHolder.ivBookNew.setVisibility(View.VISIBLE);
                } else {
                    // For a stored book, an available update takes precedence. A selected label is
                    // the state onClick reads to open the viewer directly, so only the "open"
                    // branches set it to true.
                    if(Utils.isUpdateContents(bookInfo, info)) {
                        viewHolder.tvDownloadProgress.setText(R.string.update);
                        viewHolder.tvDownloadProgress.setSelected(false);
                    } else if (Utils.isRentType(info)) {
                        if (!Utils.isAvailableRent(info)) {
                            // An expired rental can still be opened when its stored BookInfo
                            // carries an extended rental date.
                            if (Utils.isExtendRentDate(bookInfo, info)) {
                                viewHolder.tvDownloadProgress.setText(R.string.open);
                                viewHolder.tvDownloadProgress.setSelected(true);
                            } else {
                                viewHolder.tvDownloadProgress.setText(R.string.remain_date_over);
                                viewHolder.tvDownloadProgress.setEnabled(false);
                                viewHolder.pbPercent.setProgress(0);
                                viewHolder.flDownloadProgress.setEnabled(false);
                            }
                        } else {
                            viewHolder.tvDownloadProgress.setText(R.string.open);
                            viewHolder.tvDownloadProgress.setSelected(true);
                            viewHolder.ivBookNew.setVisibility(View.GONE);
                        }
                    } else {
                        viewHolder.tvDownloadProgress.setText(R.string.open);
                        viewHolder.tvDownloadProgress.setSelected(true);
                        viewHolder.ivBookNew.setVisibility(View.GONE);
                    }

                    // A book with a lock password hides its thumbnail, icons and author, and shows
                    // only the first two characters of its title. For example, "Moonlight" becomes
                    // "Mo...", while a title of two characters or fewer is shown unchanged.
                    if (!TextUtils.isEmpty(bookInfo.lockPW)) {
                        viewHolder.aivBuylistThumbnail.setVisibility(View.GONE);
                        viewHolder.imageThumbnailSecret.setVisibility(View.VISIBLE);
                        viewHolder.ivBookNew.setVisibility(View.GONE);
                        viewHolder.ivBookType.setVisibility(View.GONE);
                        viewHolder.tvBuylistTitle.setText(bookInfo.title.length() > 2 ? bookInfo.title.substring(0, 2) + "..." : bookInfo.title);
                        viewHolder.tvBuylistAuthor.setVisibility(View.GONE);
                    }
                }
            }

            // Only the first occurrence of the search text is bolded, and the matching is
            // case-sensitive.
            if(!TextUtils.isEmpty(searchText) && info.title.indexOf(searchText) > -1) {
                SpannableStringBuilder builder = new SpannableStringBuilder(info.title);
                builder.setSpan(new StyleSpan(Typeface.BOLD), info.title.indexOf(searchText), info.title.indexOf(searchText) + searchText.length(), 33);
                viewHolder.tvBuylistTitle.setText(builder);
            }

            // The default tag lets the addBook callbacks find this frame with findViewWithTag,
            // which compares tags with equals. The row root's default tag is the ViewHolder, so an
            // equal PurchaseInfo matches the frame and not the row.
            viewHolder.flDownloadProgress.setTag(info);
            viewHolder.flDownloadProgress.setTag(R.id.position, info);
            viewHolder.flDownloadProgress.setOnClickListener(FreeeBookFragment.this);
            // onClick reads this tag in the ll_list_book case, which a row click reaches only when
            // the row root has that id.
            convertView.setTag(R.id.position, info);
            convertView.setOnClickListener(FreeeBookFragment.this);

            return convertView;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            return purchaseList.get(position);
        }

        @Override
        public int getCount() {
            return purchaseList.size();
        }

        class ViewHolder {
            AsyncImageView aivBuylistThumbnail;
            View imageThumbnailSecret;
            ImageView ivBookType;
            ImageView ivBookNew;
            View vPurchaseDisable;
            TextView tvBuylistTitle;
            TextView tvBuylistAuthor;
            TextView tvBuylistPublisher;
            TextView tvBuylistPurchaseDate;
            TextView tvBuylistSize;
            TextView tvBuylistCategory;
            FrameLayout flDownloadProgress;
            ProgressBar pbPercent;
            TextView tvDownloadProgress;
        }

    };

    /**
     * Re-queries the database whenever a book download completes, which also refreshes rows that
     * were off screen when addBookSuccess ran.
     */
    private final BroadcastReceiver bookDownloadSuccess = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            refreshList();
        }
    };

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.ll_free_exp:
                break;

            case R.id.ll_free_1st:
                // The three tab buttons move the activity's pager to pages 3, 4 and 5.
                vpMypage.setCurrentItem(3);
                break;

            case R.id.ll_free_only:
                vpMypage.setCurrentItem(4);
                break;

            case R.id.ll_free_new:
                vpMypage.setCurrentItem(5);
                break;

            case R.id.fl_download_progress:
                final PurchaseInfo purchaseInfo = (PurchaseInfo) v.getTag(R.id.position);
                BookInfo bookInfo = getDBHelper().selectBookInfo(purchaseInfo);
                TextView tvDownloadProgress = (TextView) v.findViewById(R.id.tv_download_progress);
                ProgressBar pbPercent = (ProgressBar)v.findViewById(R.id.pb_percent);

                // A selected label marks a book that can be opened, as set in getView or
                // addBookSuccess, so it opens the viewer without a network check.
                if (tvDownloadProgress.isSelected()) {
                    //이전에 다운로드 완료된 도서 있으면 바로 오픈
                    runBookViewer(bookInfo);
                } else {
                    // Every download or cancel path first needs a network connection; without one,
                    // a dialog is shown and nothing changes.
                    if(!NetworkUtil.isNetworkStat(getActivity())) {
                        showNetworkDialog(getActivity());
                        return;
                    }

                    checkAndShowDownloadPathAlertDialog();
                    // A click on the book currently downloading cancels that transfer, a click on
                    // a queued book removes it from the queue, and only a book in neither state is
                    // added to the queue. Both cancel paths reset the row to "download"
                    // immediately.
                    if(CremaBookDownloadManager.getInstance(getActivity()).isCurrentDownloadingItem(purchaseInfo)) {
                        tvDownloadProgress.setSelected(false);
                        tvDownloadProgress.setText(R.string.download);
                        pbPercent.setProgress(0);
                        CremaBookDownloadManager.getInstance(getActivity()).cancelDownloadingBook(purchaseInfo);
                    } else if (CremaBookDownloadManager.getInstance(getActivity()).hasPurchase(purchaseInfo)) {
                        tvDownloadProgress.setSelected(false);
                        tvDownloadProgress.setText(R.string.download);
                        pbPercent.setProgress(0);
                        CremaBookDownloadManager.getInstance(getActivity()).cancelDownloadBook(purchaseInfo);
                    } else {
                        // When the stored preference is on and Yes24Util.isUseData reports true,
                        // the user confirms first. Cancel dismisses the dialog without queuing
                        // anything.
                        if (Yes24PrefrenceManager.getInstance(getActivity()).getBoolean("KEY_DATA_POPUP") && Yes24Util.isUseData(getActivity())) {
                            new AlertDialog.Builder(getActivity())
                                    .setMessage(R.string.msg_use_data)
                                    .setNegativeButton(R.string.cancel, null)
                                    .setPositiveButton(R.string.download, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            CremaBookDownloadManager.getInstance(getActivity()).addDownloadBook(purchaseInfo);
                                            // Re-rendering makes the row show its new queued or
                                            // downloading label from the manager's state.
                                            listAdapter.notifyDataSetChanged();
                                        }
                                    })
                                    .show();
                        } else {
                            CremaBookDownloadManager.getInstance(getActivity()).addDownloadBook(purchaseInfo);
                            listAdapter.notifyDataSetChanged();
                        }
                    }
                }
                break;

            case R.id.ll_list_book:
                PurchaseInfo info = (PurchaseInfo)v.getTag(R.id.position);
                // Only a type "1" product with no parent code opens a modal PurchaseFragment. The
                // bundle's array order is fixed, with indices 0 to 5 as marked and the current
                // search text at 6.
                if (info.productType.equals(Integer.toString(1)) && TextUtils.isEmpty(info.parentCode)) {
                    Bundle bundle = new Bundle();
                    String[] bundleInfo = new String[] {
                            info.title,         //0
                            info.productType,   //1
                            info.userNo,        //2
                            info.productCode,   //3
                            info.sellerOrderCd, //4
                            info.seriesCode,    //5
                            searchText
                    };
                    bundle.putStringArray("KEY_PARENT_BOOK_KEY", bundleInfo);
                    PurchaseFragment fragment = new PurchaseFragment();
                    fragment.setArguments(bundle);
                    AddModalFragment(R.id.fragment_container, fragment);
                }
                break;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        return true;
    }

    @Override
    public void connectionSuccess(JHHttpConnection.IDataSet result, String identifier) {
        Log.i("yes24test", "freebook dismissloading 1");
        if("IDENTIFIER_GETDATA".equals(identifier)) {
            // The result is expected to be a CremaDataSet wrapping a ResGetPurchaseList, matching
            // the data set passed to CremaRequest.send.
            ResGetPurchaseList res = (ResGetPurchaseList) ((CremaDataSet)result).getData();
            // When the server result is not a success, the loading dialog from onCreateView is
            // dismissed and a toast appears.
            if(res.isSuccess()) {
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        showLoadingDialog();
                    }

                    @Override
                    protected Void doInBackground(Void... params) {
                        // For each account in the response, its old rows are deleted by storeId
                        // and userNo, then its ebooks and series metadata are inserted, and then
                        // series parent data is updated.
                        for (ResGetPurchaseList.PurchaseInfo purchaseInfo : res.purchaseList) {
                            getDBHelper().deletePurchaseInfo(purchaseInfo.storeId, purchaseInfo.userNo);

                                try {
                                    // One compiled statement is reused for every ebook row. A
                                    // failing row is logged and skipped, so the rest still go in;
                                    // an exception outside the loop skips
                                    // setTransactionSuccessful, while endTransaction still runs in
                                    // finally.
                                    SQLiteStatement statement = getDBHelper().setCompileStateMent(getDBHelper().getInsertPurchaseInfoQuery());
                                    for(ResGetPurchaseList.EbookInfo ebookInfo : purchaseInfo.ebookList) {
                                        try {
                                            insertPurchaseInfo(statement, ebookInfo, purchaseInfo.storeId, purchaseInfo.userNo, "");
                                        } catch (Exception e) {
                                            Log.e("yes24", e.toString());
                                        }
                                    }
                                    statement.close();
                                    getDBHelper().setTransactionSuccessful();
                                } catch(Exception e) {
                                    Log.e("yes24", e.toString());
                                } finally {
                                    getDBHelper().endTransaction();
                                }

                                try {
                                    // The series metadata goes through the same insert query in a
                                    // separate block, so a failure here does not undo the ebook
                                    // block above.
                                    SQLiteStatement statement = getDBHelper().setCompileStateMent(getDBHelper().getInsertPurchaseInfoQuery());
                                    for(ResGetPurchaseList.SeriesMeta seriesMeta : purchaseInfo.seriesMetaList) {
                                        try {
                                            insertPurchaseInfoSeriesMetaList(statement, seriesMeta, purchaseInfo.storeId, purchaseInfo.userNo);
                                        } catch (Exception e) {
                                            Log.e("yes24test", e.toString());
                                        }
                                    }
                                    statement.close();
                                    getDBHelper().setTransactionSuccessful();
                                } catch(Exception e) {
                                    Log.e("yes24test", e.toString());
                                } finally {
                                    getDBHelper().endTransaction();
                                }

                                // Runs after both insert blocks for the account, so it sees that
                                // account's ebook and series rows.
                                getDBHelper().updateSeriesParentDataByPurchaseList();
                        }

                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);
                        dismissLoadingDialog();
                        refreshList();
                    }
                }.execute();
            } else {
                Log.w("yes24", String.format("bookShelfFragment connection \n resCode = %s, resMsg = %s", res.resultCode, res.resultMessage));
                dismissLoadingDialog();
                Toast.makeText(getActivity(), "무료 계정 구매목록 동기화 오류", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void connectionFailed(int errorCode, String errorMessage, String identifier) {
        Log.i("yes24test", "freebook dismissloading 2");
        dismissLoadingDialog();
    }

    @Override
    public void connectionProgress(int now, int total) {

    }

    /**
     * The view may already be gone when the manager calls back. A row that is scrolled off has no
     * matching frame, so nothing is updated; the completion broadcast refreshes the whole list
     * instead.
     */
    @Override
    public void addBookSuccess(PurchaseInfo purchaseInfo) { //해당 도서 칸의 진행 표시만 "열기"로 변경
        if (getView() == null)
            return;

        FrameLayout layout = (FrameLayout) getView().findViewWithTag(purchaseInfo);
        // The id check ensures the tag match is a download frame before its children are looked
        // up.
        if(layout == null || layout.getId() != R.id.fl_download_progress)
            return;

        TextView tvDownloadProgress = (TextView) layout.findViewById(R.id.tv_download_progress);
        ProgressBar pbPercent = (ProgressBar)layout.findViewById(R.id.pb_percent);
        tvDownloadProgress.setSelected(true);
        tvDownloadProgress.setText(R.string.open);
        pbPercent.setProgress(0);
    }

    @Override
    public void addBookFailed(PurchaseInfo purchaseInfo, long errorcode) { //해당 도서 칸의 진행 표시만 다시 "다운받기"로 변경
        if (getView() != null) {
            FrameLayout layout = (FrameLayout) getView().findViewWithTag(purchaseInfo);
            if(layout != null && layout.getId() == R.id.fl_download_progress) {
                TextView tvDownloadProgress = (TextView) layout.findViewById(R.id.tv_download_progress);
                ProgressBar pbPercent = (ProgressBar)layout.findViewById(R.id.pb_percent);
                tvDownloadProgress.setSelected(false);
                tvDownloadProgress.setText(R.string.download);
                pbPercent.setProgress(0);
            }
        }

        // The error message is shown even when the fragment has no view or the book's row is not
        // visible.
        showDownloadBookErrorMsg(errorcode);
    }

    @Override
    public void addBookProgress(PurchaseInfo purchaseInfo, int now, int total) { //해당 도서 칸의 진행 표시만 "다운로드 중"으로 변경
        if (getView() == null)
            return;

        FrameLayout layout = (FrameLayout) getView().findViewWithTag(purchaseInfo);
        if(layout == null || layout.getId() != R.id.fl_download_progress)
            return;

        TextView tvDownloadProgress = (TextView) layout.findViewById(R.id.tv_download_progress);
        ProgressBar pbPercent = (ProgressBar)layout.findViewById(R.id.pb_percent);
        tvDownloadProgress.setSelected(false);
        tvDownloadProgress.setText(R.string.purchase_download_ing);
        // The percentage is rounded up. For example, now 3 and total 7 give 42.86, which becomes
        // 43. When now equals total the result is 100, so the label switches to "registering" and
        // the bar resets. A total of 0 with now 0 gives NaN, which the cast turns into 0.
        int percent = (int) Math.ceil(((double) now / (double) total) * 100);
        pbPercent.setProgress(percent);

        if(percent >= 100) {
            tvDownloadProgress.setText(R.string.registering);
            pbPercent.setProgress(0);
        }
    }

    @Override
    public void onBookDownloading() {
    }

    @Override
    public void onBookDownloadClear() {
    }
}
