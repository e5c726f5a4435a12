/*
 * Displays an image-based book page by page. LoadDataTask opens the book, through the DRM module
 * when drmType is "1", builds a BDBImageController over the book folder and loads bookmarks.
 * Swipes, keys, the seek bar, thumbnails and bookmark picks then move pages through movePage or
 * goPage, each ending in showPage. Bookmarks live in the DB and are mirrored in mHashBookmark.
 * Pausing or the sync button writes the current page to mBookInfo and the DB and may start a sync.
 * onDestroy releases the task, the controller and the DRM book in that order.
 */
package com.garvirio.crema.lunar.ui.viewer.cpub.fragment;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garvirio.crema.lunar.common.CremaFragment;
import com.garvirio.crema.lunar.manager.CremaBookSyncManager;
import com.garvirio.crema.lunar.ui.MainActivity;
import com.garvirio.crema.lunar.ui.fragment.setting.SettingFragment;
import com.garvirio.crema.lunar.ui.viewer.ViewerRunner;
import com.garvirio.crema.lunar.ui.viewer.cpub.adapter.BookGridAdapter;
import com.garvirio.crema.module.common.Const;
import com.garvirio.crema.module.db.object.BookAnnotation;
import com.garvirio.crema.module.db.object.BookInfo;
import com.garvirio.crema.module.network.util.NetworkUtil;
import com.garvirio.crema.module.util.DeviceUUID;
import com.garvirio.crema.module.util.Log;
import com.garvirio.crema.module.util.Utils;
import com.lanbevia.UnDrmHelper;
import com.lanbevia.cpub.view.BDBImageView;
import com.quavolio.bdb.cpub.controller.BDBImageController;
import com.quavolio.bdb.cpub.controller.IBDBCPubDrmHelper;
import com.quavolio.ebook.fourth.R;
import com.quavolio.ebook.fourth.Yes24PrefrenceManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * App A's image book (CPUB, comic and user zip) page viewer: pages from the book's folder through
 * BDBImageController, the toolbar with page navigator, thumbnails, bookmarks and settings.
 */
public class CremaCPUBMainFragment extends CremaFragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener,
        CremaCPUBBookmarkFragment.BookmarkEventListener, CremaBookSyncManager.CremaSyncListener {

    private static final String Tag = "cpubviewer";

    /**
     * Set only by newInstance, and onCreateView reads its title right away, so the fragment has to
     * be created through that factory.
     */
    private BookInfo mBookInfo;
    /** back from the viewer goes to the bookshelf screen instead of the screen that opened it */
    private boolean bGoHome;

    View mToolbarView;
    private View mNavigatorView;
    private TextView mTitle;
    private TextView mPageInfo;
    private SeekBar mSeekBarNavigator;
    private Button mBtnBookmark;
    private Button mBtnInverse;
    private View mProgress;
    private GridView mThumbGrid;
    private BDBImageView mImageView;

    /**
     * Null until LoadDataTask has opened the book, and again after onDestroy. Page and bookmark
     * actions check it first, except showPage, which its callers reach only with a controller.
     */
    private BDBImageController controller;
    /**
     * Kept so onDestroy can cancel a load that is still running.
     */
    private LoadDataTask pTask;
    /**
     * Set only for DRM type "1" books, and reset to null when initBook fails, so getFileContent
     * and onDestroy skip it.
     */
    private UnDrmHelper unDrmHelper;
    /**
     * Bookmarks of this book, keyed by their 1-based page number as text, for example "3" for page
     * index 2. loadBookmark rebuilds it from the DB.
     */
    private HashMap<String, BookAnnotation> mHashBookmark = new HashMap<String, BookAnnotation>();

    private IBDBCPubDrmHelper cpubDrmHelper = new IBDBCPubDrmHelper() {
        @Override
        public boolean isDrm() {
            // DRM type "1" marks an encrypted book; any other value makes getFileContent return
            // null.
            return mBookInfo.drmType.equals("1");
        }

        @Override
        public byte[] getFileContent(String fn) {
            // Returns null when the book is not DRM or when the DRM module failed to open it.
            return isDrm() && unDrmHelper != null ? unDrmHelper.getFileContent(fn) : null;
        }
    };

    private BDBImageView.onPageEventListener pageListener = new BDBImageView.onPageEventListener() {
        @Override
        public void onRightToLeft() {
            // A right-to-left swipe asks for the next page and a left-to-right swipe for the
            // previous one; movePage applies the inverse setting.
            movePage(false);
        }

        @Override
        public void onLeftToRight() {
            movePage(true);
        }

        @Override
        public void onOverlay() {
            // A tap on the page shows the toolbar and navigator if they are hidden, and hides them
            // if they are shown.
            toggleMenu(mToolbarView.getVisibility() != View.VISIBLE);
        }
    };

    /**
     * @param bookInfo the book to show; its chapterNo is the 0-based page to open
     * @param goHome back leaves for the bookshelf screen
     */
    public static CremaCPUBMainFragment newInstance(BookInfo bookInfo, boolean goHome) {
        CremaCPUBMainFragment fragment = new CremaCPUBMainFragment();
        fragment.mBookInfo = bookInfo;
        fragment.bGoHome = goHome;
        return fragment;
    }

    /** 0-based page of a bookmark (its chapterNo holds the 1-based page), -1 when it has none */
    public static int getPageIndex(BookAnnotation annotation) {
        // Rejects null, empty, signed or non-digit chapterNo values such as "-1" or "3a", while
        // "3" gives 2.
        if (annotation == null || annotation.chapterNo == null || !Pattern.matches("^[0-9]+$", annotation.chapterNo)) {
            return -1;
        }
        return Integer.parseInt(annotation.chapterNo) - 1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.cpub_viewer_main_fragment, container, false);

        mImageView = (BDBImageView) rootView.findViewById(R.id.imageView);
        mImageView.SetPageEventListener(pageListener);
        mToolbarView = rootView.findViewById(R.id.layout_toolbar);
        mNavigatorView = rootView.findViewById(R.id.layout_navigator_info);
        mTitle = (TextView) rootView.findViewById(R.id.text_title);
        mPageInfo = (TextView) rootView.findViewById(R.id.textview_page_info);
        mSeekBarNavigator = (SeekBar) rootView.findViewById(R.id.seekbar_navigator);
        mSeekBarNavigator.setOnSeekBarChangeListener(this);
        mProgress = rootView.findViewById(R.id.layout_loading);
        mThumbGrid = (GridView) rootView.findViewById(R.id.gv_thumbnail);
        mThumbGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mThumbGrid.setVisibility(View.GONE);
                goPage(position);
            }
        });

        rootView.findViewById(R.id.button_move_bookshelf).setOnClickListener(this);
        rootView.findViewById(R.id.button_thumbnail).setOnClickListener(this);
        rootView.findViewById(R.id.button_bookmark_list).setOnClickListener(this);
        rootView.findViewById(R.id.button_setting).setOnClickListener(this);
        rootView.findViewById(R.id.button_sync).setOnClickListener(this);
        mBtnBookmark = (Button) rootView.findViewById(R.id.button_bookmark);
        mBtnBookmark.setOnClickListener(this);
        mBtnInverse = (Button) rootView.findViewById(R.id.button_inverse);
        mBtnInverse.setOnClickListener(this);

        mTitle.setText(mBookInfo.title);
        // The toolbar and navigator start hidden until the page is tapped.
        toggleMenu(false);
        // the rotation lock kept in the settings pins the orientation the viewer opens in
        if (Yes24PrefrenceManager.getInstance(getActivity()).getBoolean("KEY_COMIC_SCREEN_LOCK")) {
            getActivity().setRequestedOrientation(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                    ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // a retained fragment keeps its controller across configuration changes
        if (controller == null) {
            pTask = new LoadDataTask();
            pTask.execute();
        } else {
            mImageView.setController(controller);
            showPage();
        }
    }

    @Override
    public void onDestroy() {
        if (pTask != null) {
            // cancel(true) interrupts a load in progress, and a cancelled AsyncTask does not run
            // onPostExecute on the destroyed fragment.
            pTask.cancel(true);
            pTask = null;
        }
        if (controller != null) {
            // The controller is dismissed before the DRM book is closed, because its page reads go
            // through cpubDrmHelper to unDrmHelper.
            controller.dismiss();
            controller = null;
        }
        if (unDrmHelper != null && getActivity() != null) {
            // unInitBook needs the activity for the network state, hence the getActivity() check.
            unDrmHelper.unInitBook(unDrmHelper.getRootContentPath(), "CPUB", NetworkUtil.isNetworkStat(getActivity()));
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saving the page first lets the sync started next carry the current position in
        // mBookInfo.
        setLastPageInfo();
        // The sync result goes to ViewerRunner's shared instance here, not to this fragment as
        // with the sync button.
        syncBookData(ViewerRunner.getInstance());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.button_move_bookshelf) {
            getActivity().onBackPressed();
        } else if (id == R.id.button_bookmark) {
            toggleBookmark();
        } else if (id == R.id.button_thumbnail) {
            if (controller != null) {
                // A new adapter each time gives the grid the current page list and bookmark map.
                // The same button then shows or hides the grid.
                mThumbGrid.setAdapter(new BookGridAdapter(getActivity(), controller.mSortFileList, controller, mHashBookmark));
                mThumbGrid.setVisibility(mThumbGrid.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        } else if (id == R.id.button_bookmark_list) {
            // The bookmark list gets this fragment as its listener, so picks and changes come back
            // through onBookmarkSelect and onChangedBookmark.
            AddModalFragment(R.id.fragment_container, CremaCPUBBookmarkFragment.newInstance(this, mBookInfo, controller));
        } else if (id == R.id.button_setting) {
            AddModalFragment(R.id.fragment_container, new CremaCPUBSettingFragment());
        } else if (id == R.id.button_inverse) {
            mBtnInverse.setSelected(!mBtnInverse.isSelected());
            if (controller != null) {
                // Selected means LEFT_TO_RIGHT page order and unselected means RIGHT_TO_LEFT; the
                // current display mode is kept.
                controller.SetOption(controller.getDisplayMode(), mBtnInverse.isSelected()
                        ? BDBImageController.ORIENTATION_MODE.LEFT_TO_RIGHT : BDBImageController.ORIENTATION_MODE.RIGHT_TO_LEFT);
            }
            // A toast appears only when the inverse is switched on.
            if (mBtnInverse.isSelected()) {
                Toast.makeText(getActivity(), R.string.cpub_button_inverse_on, Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.button_sync) {
            setLastPageInfo();
            // Passing this as the listener makes a successful sync reload bookmarks through
            // syncBookInfoSuccess.
            syncBookData(this);
        }
    }

    /** previous (true) or next page; refused on the first and the last page */
    private void movePage(boolean bPrevious) {
        if (controller == null) return;
        int idx = controller.getCurrentIndex();
        // With inverse unselected, previous is refused at index 0 and next once idx + 1 reaches
        // the total, for example index 9 of 10. With inverse selected the two limits swap:
        // previous is refused at the last index and next at index 0.
        if (bPrevious != mBtnInverse.isSelected() ? idx == 0 : idx + 1 >= controller.getTotal()) return;
        if (bPrevious) {
            controller.setDecreaseIndex();
        } else {
            controller.setIncreaseIndex();
        }
        // The flag tells loadBitmap which way the move went; showPage then redraws the image and
        // the page info.
        controller.loadBitmap(bPrevious);
        showPage();
    }

    /** goes to a 0-based page */
    private void goPage(int pageIndex) {
        // Negative indexes are ignored, such as -1 from a seek bar at progress 0.
        if (controller == null || pageIndex < 0) return;
        controller.setIndex(pageIndex);
        controller.loadBitmap(false);
        showPage();
    }

    private void showPage() {
        mImageView.showCurrentPage();
        mImageView.invalidate();

        // The navigator and label are 1-based. Index 2 of 10 shows "3/10" with progress 3 of max
        // 10, and the bookmark button is selected when mHashBookmark has the key "3".
        int idx = controller.getCurrentIndex() + 1;
        int total = controller.getTotal();
        mSeekBarNavigator.setMax(total);
        mSeekBarNavigator.setProgress(idx);
        mPageInfo.setText(String.format("%d/%d", idx, total));
        mBtnBookmark.setSelected(mHashBookmark.get(String.valueOf(idx)) != null);
    }

    private void loadBookmark() {
        mHashBookmark.clear();
        // The query takes the book ids, the "1" filter and the old-bookmark setting. Rows without
        // a numeric chapterNo are dropped below.
        ArrayList<BookAnnotation> array = getDBHelper().selectBookAnnotationList(mBookInfo.ebookId, mBookInfo.storeId,
                "1", false, SettingFragment.isOldBookmark(getActivity()));
        for (BookAnnotation annotation : array) {
            int pageIndex = getPageIndex(annotation);
            if (pageIndex >= 0) {
                // getPageIndex gives a 0-based index, so the key stores page + 1 to match
                // showPage.
                mHashBookmark.put(String.valueOf(pageIndex + 1), annotation);
            }
        }
    }

    /** sets or clears the bookmark of the current page, in the DB as the other viewers keep them */
    private void toggleBookmark() {
        if (controller == null) return;
        String page = String.valueOf(controller.getCurrentIndex() + 1);
        // A page already in the map is deleted by ebookId and page text.
        if (mHashBookmark.get(page) != null) {
            getDBHelper().deleteBookAnnotationBookmark(mBookInfo.ebookId, page);
        } else if (getDBHelper().selectBookAnnotationBookmark(mBookInfo.ebookId, mBookInfo.storeId, page, false).size() == 0) {
            BookAnnotation annotation = new BookAnnotation();
            annotation.annotationId = UUID.randomUUID().toString();
            annotation.chapterNo = page;
            // Integer percent of the page reached: page 5 of 8 gives 500 / 8 = 62.
            annotation.pagePercent = Integer.toString((controller.getCurrentIndex() + 1) * 100 / controller.getTotal());
            annotation.ebookId = mBookInfo.ebookId;
            annotation.ebookSeq = mBookInfo.ebookSeq;
            annotation.lastUpdateDate = annotation.regDt = Const.DATEFORMAT_DEFAULT.format(new Date());
            annotation.statusCd = "C";
            annotation.storeId = mBookInfo.storeId;
            annotation.syncTypeCd = "1";
            getDBHelper().insertBookAnnotation(annotation);
        }
        // The map is rebuilt from the DB instead of being edited, so the button follows what was
        // actually stored.
        loadBookmark();
        showPage();
    }

    @Override
    public void onBookmarkSelect(int pageIndex) {
        goPage(pageIndex);
    }

    @Override
    public void onChangedBookmark() {
        loadBookmark();
        if (controller != null) showPage();
    }

    private void setLastPageInfo() {
        // Returns when there is no controller or no pages, which also keeps the percent below from
        // dividing by zero.
        if (controller == null || controller.getTotal() == 0) return;
        int idx = controller.getCurrentIndex() + 1;
        mBookInfo.chapterNo = Integer.toString(idx);
        // Page 3 of 12 stores chapterNo "3" and lastReadPercent "25". The status code "U" is set
        // with them before the DB update.
        mBookInfo.lastReadPercent = Integer.toString(idx * 100 / controller.getTotal());
        mBookInfo.lastPageSyncStatusCd = "U";
        getDBHelper().updateBookInfo(mBookInfo);
    }

    private void syncBookData(CremaBookSyncManager.CremaSyncListener _listener) {
        // A sync runs only with an attached activity, a network, auto sync turned on in settings,
        // and a book that isUserOrFreeBook does not match.
        if (getActivity() != null && NetworkUtil.isNetworkStat(getActivity())
                && !isUserOrFreeBook(mBookInfo)
                && SettingFragment.useAutoSync(getActivity())) {
            CremaBookSyncManager syncBookManager = new CremaBookSyncManager();
            syncBookManager.setContxt(getActivity());
            syncBookManager.setDBHelper(getDBHelper());
            syncBookManager.setsyncdBookInfo(mBookInfo);
            syncBookManager.setBookSyncListener(_listener);
            syncBookManager.syncAll("KEY_SYNC_ALL");
        }
    }

    @Override
    public void syncBookInfoSuccess(String identifier, BookInfo syncBookInfo) {
        // Only the KEY_SYNC_ALL request that syncBookData starts reloads bookmarks and the page
        // state.
        if (identifier.equals("KEY_SYNC_ALL")) {
            onChangedBookmark();
        }
    }

    @Override
    public void syncBookInfoFailed(int errorCode, String errorMessage, String identifier, BookInfo _syncBookinfo) {
        // A failed sync is only logged, and the viewer carries on.
        Log.w(Tag, String.format("syncBookinfoFailed!! errorCode-%d, errorMessage-%s, identifier-%s", errorCode, errorMessage, identifier));
    }

    public void toggleMenu(boolean show) {
        mToolbarView.setVisibility(show ? View.VISIBLE : View.GONE);
        mNavigatorView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setViewFullScreen() {
        // Does nothing before onCreateView has set the image view.
        if (mImageView != null) {
            mImageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumed keys return true; any other key returns false for the caller to handle.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_PAGE_DOWN:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                movePage(false);
                return true;
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_PAGE_UP:
            case KeyEvent.KEYCODE_DPAD_LEFT:
                movePage(true);
                return true;
            default:
                return false;
        }
    }

    /** Back: the book counts as read in its last page, then the viewer closes */
    public void onBackPressed(DialogCallbackListener _listener) {
        // Reaching the last page marks the book read: index 9 of 10 gives 10 >= 10. An empty book
        // never counts.
        if (controller != null && controller.getTotal() > 0 && controller.getCurrentIndex() + 1 >= controller.getTotal()) {
            mBookInfo.finishRead = Integer.toString(1);
            mBookInfo.finishReadDate = Utils.getCurrentTimeStamp();
        }
        if (_listener != null) {
            // When a listener is given, it gets the click, and this method neither opens the
            // bookshelf nor finishes the activity.
            _listener.onPostClick(null);
        } else {
            if (bGoHome) {
                Intent intent = new Intent(getActivity(), MainActivity.class);
                // CLEAR_TOP brings back an existing bookshelf screen and drops the screens above
                // it before this activity finishes.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
            getActivity().finish();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // the navigator shows the 1-based page, the controller counts from 0
        goPage(seekBar.getProgress() - 1);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (controller != null) {
            // Portrait uses TWO_PAGE and landscape JOIN_PAGE, as in LoadDataTask. The page order
            // is kept and the current page is reloaded for the new mode.
            controller.SetOption(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT
                    ? BDBImageController.DISPLAY_MODE.TWO_PAGE : BDBImageController.DISPLAY_MODE.JOIN_PAGE, controller.getOrientMode());
            goPage(controller.getCurrentIndex());
        }
    }

    /** opens the book (DRM type 1 through the DRM module) and reads its page list */
    private class LoadDataTask extends AsyncTask<Void, Void, Long> {
        @Override
        protected void onPreExecute() {
            // The loading view stays until onPostExecute, on success or error.
            mProgress.setVisibility(View.VISIBLE);
        }

        @Override
        protected Long doInBackground(Void... params) {
            String bookPath = mBookInfo.savePath;
            if (mBookInfo.drmType.equals("1")) {
                unDrmHelper = new UnDrmHelper();
                unDrmHelper.setContext(getActivity());
                unDrmHelper.setDownloadPath(Const.getCachePath());
                unDrmHelper.setBookBasePath(Const.getBookBasePath());
                unDrmHelper.setDeviceID(DeviceUUID.getDeviceId());
                // A result of 0 continues; any other value is the error code handed to
                // onPostExecute.
                long result = unDrmHelper.initBook(bookPath, "CPUB", NetworkUtil.isNetworkStat(getActivity()), false);
                if (result != 0) {
                    // Clearing the helper keeps getFileContent and onDestroy from using a book
                    // that did not open.
                    unDrmHelper = null;
                    return result;
                }
            }
            // A chapterNo of "4" gives a start index of 5; an empty or null chapterNo gives 1.
            int nStartIndex = !TextUtils.isEmpty(mBookInfo.chapterNo) ? Integer.parseInt(mBookInfo.chapterNo) + 1 : 1;
            int orientation = getActivity().getResources().getConfiguration().orientation;
            // Orientation picks the display mode as in onConfigurationChanged. The controller
            // reads the book folder as a DIRECTORY source, with cpubDrmHelper for DRM content.
            controller = new BDBImageController(getActivity(), bookPath, "", BDBImageController.SUPPORT_MODE.DIRECTORY,
                    orientation == Configuration.ORIENTATION_PORTRAIT ? BDBImageController.DISPLAY_MODE.TWO_PAGE : BDBImageController.DISPLAY_MODE.JOIN_PAGE,
                    nStartIndex, cpubDrmHelper, mImageView);
            mImageView.setController(controller);
            controller.loadBitmap(false);
            // Bookmarks load here, before showPage in onPostExecute uses them.
            loadBookmark();
            return 0L;
        }

        @Override
        protected void onPostExecute(Long result) {
            mProgress.setVisibility(View.GONE);
            // If the fragment was detached during the load, it shows nothing and finishes nothing.
            if (getActivity() == null) return;
            if (result != 0) {
                // The long code is narrowed to int and turned into hex text for the message
                // lookup, and then the viewer closes.
                String errMsg = Utils.getUndrmErrormessage(getActivity(), Integer.toHexString((int) (long) result));
                Toast.makeText(getActivity(), errMsg, Toast.LENGTH_LONG).show();
                getActivity().finish();
                return;
            }
            showPage();
        }
    }
}
