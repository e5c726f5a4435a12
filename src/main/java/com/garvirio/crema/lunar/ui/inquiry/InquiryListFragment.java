/*
 * Shows the signed-in user's inquiry posts as a paged list. getMyQaList posts the current page
 * number and size with the stored bearer token, and connectionSuccess either installs the first
 * page into the adapter or appends later pages. The fields mQaList and qaListIndex are shared by
 * the adapter, the footer's more button and the refresh receiver, which resets both and reloads
 * page one. Tapping a row opens a detail fragment as a modal. The receiver is registered when the
 * view is created and unregistered when it is destroyed.
 */
package com.garvirio.crema.lunar.ui.inquiry;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garvirio.crema.lunar.common.CremaFragment;
import com.garvirio.crema.module.network.http.JHHttpConnection;
import com.garvirio.crema.module.network.http.dataset.GSONDataSet;
import com.quavolio.ebook.fourth.R;
import com.quavolio.ebook.fourth.Yes24PrefrenceManager;
import com.quavolio.ebook.fourth.response.ResEbook;
import com.quavolio.ebook.fourth.response.ResEbookMyQaList;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Description
 * : 문의하기 > 내 문의글
 */

public class InquiryListFragment extends CremaFragment implements AdapterView.OnItemClickListener, View.OnClickListener, JHHttpConnection.IConnListener {

    /**
     * Broadcast action that makes this list discard its rows and reload from page one; it is only
     * received while the fragment's view exists.
     */
    public static final String ACTION_INQUIRY_LIST_REFRESH = "ACTION_INQUIRY_LIST_REFRESH";

    private Context mContext;

    private TextView tvQaNotExist;
    private ListView lvInquiryQaList;
    private LinearLayout footer;

    /**
     * Null means no page has arrived yet; connectionSuccess uses this to choose between setting
     * the adapter and appending rows.
     */
    private ArrayList<ResEbookMyQaList.Qa> mQaList;
    /**
     * One-based page number sent as page; the more button increments it and the refresh receiver
     * resets it to 1.
     */
    private int qaListIndex = 1;
    private int qaListPageSize = 20;

    private BaseAdapter qaListAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            // Returning 0 while mQaList is null keeps the list empty before the first response.
            return mQaList == null ? 0 : mQaList.size();
        }

        @Override
        public Object getItem(int position) {
            return mQaList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Rows are recycled, so a holder is built only for a newly inflated view and is
            // otherwise read back from the view's tag.
            if (convertView == null) {
                convertView = ((Activity) mContext).getLayoutInflater().inflate(R.layout.list_item_qa_list, null);
                viewHolder = new ViewHolder();
                viewHolder.tvQaTitle = (TextView) convertView.findViewById(R.id.tv_qa_title);
                viewHolder.tvQaDate = (TextView) convertView.findViewById(R.id.tv_qa_date);
                viewHolder.tvQaState = (TextView) convertView.findViewById(R.id.tv_qa_state);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }


            // Every bound field, including the selected state below, is set on each call because a
            // recycled view still holds the previous row's values.
            ResEbookMyQaList.Qa qaData = (ResEbookMyQaList.Qa) getItem(position);
            viewHolder.tvQaTitle.setText(qaData.APL_TTL);
            viewHolder.tvQaDate.setText(qaData.getInquiryDate());
            viewHolder.tvQaState.setText(qaData.APL_PROC_NM);

            //완료
            viewHolder.tvQaState.setSelected("04".equals(qaData.APL_PROC));


            return convertView;
        }

        class ViewHolder {
            TextView tvQaState;
            TextView tvQaTitle;
            TextView tvQaDate;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        // Paired with unregisterReceiver in onDestroyView, so each created view registers the
        // receiver once.
        mContext.registerReceiver(inquiryRefreshReceiver, new IntentFilter(ACTION_INQUIRY_LIST_REFRESH));
        View rootView = inflater.inflate(R.layout.fragment_inquiry_list, container, false);

        tvQaNotExist = (TextView) rootView.findViewById(R.id.tv_qa_not_exist);
        lvInquiryQaList = (ListView) rootView.findViewById(R.id.lv_inquiry_qa_list);
        lvInquiryQaList.setOnItemClickListener(this);

        // The footer is added without data, so getItemAtPosition returns null for it and
        // onItemClick ignores taps there.
        footer = (LinearLayout) inflater.inflate(R.layout.list_footer_qa_more, null);
        footer.findViewById(R.id.btn_list_more).setOnClickListener(this);
        lvInquiryQaList.addFooterView(footer);
        lvInquiryQaList.setOnItemClickListener(this);
        // Clearing the list makes the next success reattach the adapter instead of appending to
        // rows from an earlier view.
        mQaList = null;
        getMyQaList();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mContext.unregisterReceiver(inquiryRefreshReceiver);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_list_more:
                // Requests the following page; its rows are appended in connectionSuccess.
                qaListIndex += 1;
                getMyQaList();
                break;
        }
    }

    /**
     * Sends a form-encoded POST with page, pageSize and a fixed aplGb value. The response arrives
     * asynchronously at connectionSuccess or connectionFailed, matched by the identifier string.
     */
    private void getMyQaList() {
        JHHttpConnection httpConnection = new JHHttpConnection();
        HashMap<String, String> requestBodies = new HashMap<>();
        requestBodies.put("page", "" + qaListIndex);
        requestBodies.put("pageSize", "" + qaListPageSize);
        requestBodies.put("aplGb", "46");

        httpConnection.setContentType("application/x-www-form-urlencoded");

        // The token is read from preferences and is replaced there whenever a response sets
        // modifyToken.
        httpConnection.addHeader("Authorization", String.format("Bearer %s", Yes24PrefrenceManager.getInstance(mContext).getString("KEY_EBOOK_AUTH_TOKEN")));
        httpConnection.post(mContext, this, "https://api.bookstore.example/digital/user/GetMyQaList", requestBodies, "IDENTIFIER_USER_GETMYQALIST", new GSONDataSet(ResEbookMyQaList.class), false);

    }

    @Override
    public void connectionSuccess(JHHttpConnection.IDataSet iDataSet, String identifier) {
        if ("IDENTIFIER_USER_GETMYQALIST".equals(identifier)) {
            ResEbookMyQaList res = (ResEbookMyQaList) ((GSONDataSet) iDataSet).getData();
            if (res != null) {
                if (res.success) {
                    // The first page becomes the backing list itself and the adapter is attached;
                    // later pages are appended to it and the adapter is notified.
                    if (mQaList == null) {
                        mQaList = res.QaList;
                        lvInquiryQaList.setAdapter(qaListAdapter);
                    } else {
                        mQaList.addAll(res.QaList);
                        qaListAdapter.notifyDataSetChanged();
                    }
                    // The empty-state text is only hidden here; nothing in this class shows it
                    // again.
                    if (mQaList.size() != 0) {
                        tvQaNotExist.setVisibility(View.GONE);
                    }
                    // Fewer rows than the page count times the page size means the last page was
                    // short, so no more exist. For example, page 2 holding 20 + 13 = 33 rows is
                    // below 40, and the footer is removed.
                    if (mQaList.size() < qaListIndex * qaListPageSize) {
                        //한페이지 사이즈보다 작을경우 없애기
                        lvInquiryQaList.removeFooterView(footer);
                    }


                }
            }
        }
        // 공통에러 체크
        if (((GSONDataSet) iDataSet).getData() instanceof ResEbook) {
            // This check runs for every response regardless of identifier. A failed result shows
            // the server's message, and a response flagged modifyToken stores the new token for
            // later requests.
            ResEbook resEbook = (ResEbook) ((GSONDataSet) iDataSet).getData();

            if (!resEbook.success) {
                Toast.makeText(mContext, resEbook.message, Toast.LENGTH_SHORT).show();
            }
            if (resEbook.modifyToken) {
                Yes24PrefrenceManager.getInstance(mContext).setString("KEY_EBOOK_AUTH_TOKEN", resEbook.Token);
            }
        }
    }

    @Override
    public void connectionFailed(int errorCode, String errorMessage, String identifier) {
        // A network failure only shows the error code and message; the list is left unchanged.
        Toast.makeText(mContext, String.format("errorCode = %s, errorMessage = %s", errorCode, errorMessage), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void connectionProgress(int now, int total) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ResEbookMyQaList.Qa qa = (ResEbookMyQaList.Qa) parent.getItemAtPosition(position);
        // Null here means the footer row was tapped.
        if (qa == null) {
            return;
        }
        Bundle args = new Bundle();
        args.putInt("KEY_BUNDLE_QA_DETAIL_NO", qa.APL_NO);
        InquiryDetailFragment inquiryDetailFragment = new InquiryDetailFragment();
        inquiryDetailFragment.setArguments(args);
        AddModalFragment(R.id.fragment_container, inquiryDetailFragment);
    }

    private BroadcastReceiver inquiryRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Resets to the first-page state so the reload replaces the whole list instead of
            // appending to it.
            mQaList = null;
            qaListIndex = 1;
            getMyQaList();
        }
    };

}
