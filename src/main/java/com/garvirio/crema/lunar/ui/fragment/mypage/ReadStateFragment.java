/*
 * Shows three rows of books, each filled by a read-state query on the database, and each has a
 * "more" row that opens the full shelf as a modal. The row width is 3 on phones and 4 on tablets.
 * It is set in onCreateView and passed both to the query and to setList as the column count.
 * refreshList reloads all three rows. It runs on resume, after a rotation rebuilds the views, and
 * whenever the book-download-complete broadcast arrives. The receiver is registered in
 * onCreateView and unregistered in onDestroyView, so each view lifetime holds one registration.
 */
package com.garvirio.crema.lunar.ui.fragment.mypage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.garvirio.crema.lunar.common.CremaFragment;
import com.garvirio.crema.lunar.ui.fragment.BookShelfListFragment;
import com.garvirio.crema.lunar.ui.fragment.SetBookShelfFragment;
import com.garvirio.crema.module.db.object.BookInfo;
import com.garvirio.crema.module.util.Utils;
import com.quavolio.ebook.fourth.FragmentRefreshInterface;
import com.quavolio.ebook.fourth.R;

import java.util.ArrayList;

public class ReadStateFragment extends CremaFragment implements View.OnClickListener, FragmentRefreshInterface {

    private FrameLayout rootView;
    private LinearLayout llStateNoMore, llStateDoneMore, llStateRecentMore;
    private FrameLayout flStateNoList, flStateDoneList, flStateRecentList;
    /**
     * Items per row. It is passed to every query and to setList, so a query and its row always use
     * the same count.
     */
    private int _hor_count = 3;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        boolean isTablet = Utils.isTablet(getActivity());
        if(isTablet) {
            _hor_count = 4;
        }else {
            _hor_count = 3;
        }

        // This registration is paired with the unregister in onDestroyView. The same receiver
        // instance is used for both calls, which is what unregisterReceiver needs to find it.
        getActivity().registerReceiver(bookDownloadSuccess, new IntentFilter("com.garvirio.crema.publicmodule.CREMA_BOOK_DOWN_OK"));
        // A plain container is built in code and returned as the fragment's view. This lets
        // onConfigurationChanged clear and re-inflate the layout inside it without replacing the
        // fragment's root.
        rootView = new FrameLayout(getActivity());
        initView(inflater, rootView);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        refreshList();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        //화면이 돌아가면 모든 view를 다시 만들어준다.
        rootView.removeAllViews();
        // Re-inflating rebinds all six view fields to the new views. The refreshList that follows
        // is needed because the new containers start empty.
        initView(LayoutInflater.from(getActivity()), rootView);
        refreshList();
    }

    /**
     * With a non-null root, inflate attaches the layout to rootView and returns rootView itself,
     * so the lookups search inside it. Each of the three "more" rows gets this fragment as its
     * click listener, and onClick routes by view id.
     */
    private void initView(LayoutInflater layoutInflater, ViewGroup rootView){
        View v = layoutInflater.inflate(R.layout.read_state_fragment, rootView);

        llStateRecentMore = (LinearLayout) v.findViewById(R.id.ll_state_recent_more);
        llStateRecentMore.setOnClickListener(this);
        flStateRecentList = (FrameLayout)v.findViewById(R.id.fl_state_recent_list);

        llStateNoMore = (LinearLayout) v.findViewById(R.id.ll_state_no_more);
        llStateNoMore.setOnClickListener(this);
        flStateNoList = (FrameLayout)v.findViewById(R.id.fl_state_no_list);

        llStateDoneMore = (LinearLayout) v.findViewById(R.id.ll_state_done_more);
        llStateDoneMore.setOnClickListener(this);
        flStateDoneList = (FrameLayout)v.findViewById(R.id.fl_state_done_list);
    }

    @Override
    public void onDestroyView(){
        getActivity().unregisterReceiver(bookDownloadSuccess);
        super.onDestroyView();
    }

    @Override
    public void refreshList() {

        ArrayList<BookInfo> bookInfos = null;
        // Each shelf uses a sort column and a selection type: 2 and lastReadDate here, then 1 and
        // downloadDate, then 3 and lastReadDate. These selection types must match what onClick
        // sends for the same shelf, so the full list covers the same books.
        bookInfos = getDBHelper().selectBookInfoReadstate(null, "lastReadDate", _hor_count, 2, false);
        setList(flStateRecentList, bookInfos, _hor_count);

        bookInfos = getDBHelper().selectBookInfoReadstate(null, "downloadDate", _hor_count, 1, false);
        setList(flStateNoList, bookInfos, _hor_count);

        bookInfos = getDBHelper().selectBookInfoReadstate(null, "lastReadDate", _hor_count, 3, false);
        setList(flStateDoneList, bookInfos, _hor_count);
    }

    @Override
    public void onClick(View v) {
        // Only the three "more" rows get this listener, so one branch matches. Any other id would
        // still open the shelf, but with an empty bundle.
        Bundle sendBundle = new Bundle();
        int id = v.getId();
        if (id == R.id.ll_state_recent_more) {
            sendBundle.putString("shelf_title", getString(R.string.title_state_recent));
            // The enum's ordinal is sent, so reordering ShelfType constants changes the number the
            // receiving fragment reads.
            sendBundle.putInt("shelf_type", BookShelfListFragment.ShelfType.READ_STATE.ordinal());
            sendBundle.putInt("selection_type", 2);
        } else if (id == R.id.ll_state_no_more) {
            sendBundle.putString("shelf_title", getString(R.string.title_state_no));
            sendBundle.putInt("shelf_type", BookShelfListFragment.ShelfType.READ_STATE.ordinal());
            sendBundle.putInt("selection_type", 1);
        } else if (id == R.id.ll_state_done_more) {
            sendBundle.putString("shelf_title", getString(R.string.title_state_done));
            sendBundle.putInt("shelf_type", BookShelfListFragment.ShelfType.READ_STATE.ordinal());
            sendBundle.putInt("selection_type", 3);
        }
        SetBookShelfFragment setBookShelfFragment = new SetBookShelfFragment();
        setBookShelfFragment.setArguments(sendBundle);
        AddModalFragment(R.id.fragment_container, setBookShelfFragment);
    }

    /**
     * The field is created with the fragment, so the same receiver object is registered and
     * unregistered across view recreations.
     */
    private final BroadcastReceiver bookDownloadSuccess = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshList();
        }
    };
}
