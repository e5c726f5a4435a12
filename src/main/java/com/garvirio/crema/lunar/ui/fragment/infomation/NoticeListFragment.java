/*
 * Lists notice or FAQ articles, chosen by the list_type argument (1 for notice, 2 for FAQ),
 * showing locally stored rows first and then refreshing them from the server. Each onResume
 * reloads the list from the database and then requests the article list. A non-empty response
 * replaces the stored rows for that type, and the list is reloaded again. Tapping a row opens a
 * modal content fragment that gets the article's title and body.
 */
package com.garvirio.crema.lunar.ui.fragment.infomation;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garvirio.crema.lunar.common.CremaFragment;
import com.garvirio.crema.lunar.sync.connection.response.ResBlogArtList;
import com.garvirio.crema.lunar.ui.fragment.NoticeContentFragment;
import com.garvirio.crema.module.db.object.BlogArt;
import com.garvirio.crema.module.network.http.JHHttpConnection;
import com.garvirio.crema.module.network.http.dataset.GSONDataSet;
import com.quavolio.ebook.fourth.R;

import java.util.ArrayList;

/**
 * <p>공지사항, 자주묻는질문 리스트 프래그먼트</p>
 *
 */
public class NoticeListFragment extends CremaFragment implements View.OnClickListener, JHHttpConnection.IConnListener {

    /**
     * Bundle key for the list type; onCreateView falls back to 1 when the key is absent.
     */
    public static final String KYE_LIST_TYPE = "list_type";

    /**
     * Also the category key, as a decimal string, under which articles are stored and queried.
     */
    private int type;

    private ArrayList<BlogArt> listData;

    // Main Layout
    View rootView;

    /**
     * 이전
     */
    TextView tvPrev;
    /**
     * 페이지 Title
     */
    TextView tvTitleName;
    /**
     * ListView
     */
    ListView lvNotice;

    BaseAdapter listAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return listData.size();
        }

        @Override
        public Object getItem(int position) {
            return listData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {

            BlogArt blogArt = listData.get(position);
            // A new row is inflated on each call, and the row's position goes into its tag so
            // onClick can find the article.
            view = getActivity().getLayoutInflater().inflate(R.layout.list_item_notice, null);

            TextView tvNoticeTitle = (TextView) view.findViewById(R.id.tv_notice_title);
            tvNoticeTitle.setText(blogArt.artTitle);

            TextView tvNoticeDate = (TextView) view.findViewById(R.id.tv_notice_date);
            tvNoticeDate.setText(blogArt.artReagDate);

            view.setTag(position);
            // Rows send their clicks to the fragment's onClick, which handles them only when the
            // row's root view has the id ll_list_item.
            view.setOnClickListener(NoticeListFragment.this);

            return view;
        }
    };


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // getArguments() must not be null here, so the fragment has to be created with a Bundle.
        type = getArguments().getInt(KYE_LIST_TYPE, 1);

        // Starts empty so the adapter attached below reports zero rows before the first database
        // read.
        listData = new ArrayList<>();

        rootView = inflater.inflate(R.layout.notice_list_fragment, null);

        /**
         * 이전
         */
        tvPrev = (TextView) rootView.findViewById(R.id.tv_prev);
        tvPrev.setOnClickListener(this);
        /**
         * 페이지 Title
         */
        tvTitleName = (TextView) rootView.findViewById(R.id.tv_title_name);
        // Any type other than 1 or 2 leaves the title as it is in the layout.
        switch (type) {
            case 1:
                tvTitleName.setText(R.string.text_button_notice);
                break;

            case 2:
                tvTitleName.setText(R.string.text_button_faq);
                break;

            default:

                break;
        }

        lvNotice = (ListView) rootView.findViewById(R.id.lv_notice);
        lvNotice.setAdapter(listAdapter);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Cached rows appear at once, before the network answer arrives.
        refreshList();

        String url = "https://api.bookstore.example/MobileAPI3/EbookApp.svc/GetEbookBlogArtList?type=" + type;

        // Both connectionSuccess and connectionFailed close this loading dialog.
        showLoadingDialog();

        JHHttpConnection conn = new JHHttpConnection();
        conn.get(getActivity(), this, url, "IDENTIFIER_GETDATA", new GSONDataSet(ResBlogArtList.class), false, 10000);

    }

    private void refreshList() {
        // Replaces the list reference instead of its contents, and the adapter picks up the new
        // list because it reads the field.
        listData = getDBHelper().selectBlogArt(Integer.toString(type));
        listAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_prev) {
            getActivity().onBackPressed();
        } else if (id == R.id.ll_list_item) {

            // The position stored as the tag in getView.
            int position = (int) view.getTag();
            BlogArt blogArt = listData.get(position);

            NoticeContentFragment fragment = new NoticeContentFragment();

            Bundle bundle = new Bundle();
            bundle .putString(NoticeContentFragment.KEY_WEBVIEW_CONTENT, blogArt.artContent);
            bundle.putString(NoticeContentFragment.KEY_WEBVIEW_TITLE, blogArt.artTitle);

            fragment.setArguments(bundle);
            AddModalFragment(R.id.fragment_container, fragment);
        }

    }

    @Override
    public void connectionSuccess(JHHttpConnection.IDataSet result, String identifier) {

        ResBlogArtList data = (ResBlogArtList) ((GSONDataSet) result).getData();
        // Stored rows are deleted and rewritten only when the response has at least one item, so a
        // null or empty response keeps the cached articles.
        if (data != null && data.Items.size() > 0) {

            getDBHelper().deleteAllBlogArt(Integer.toString(type));

            //DB에 추가
            for (ResBlogArtList.BlogArt blogArt : data.Items) {
                // Each response item becomes a BlogArt tagged with the current type string.
                getDBHelper().insertBlogArt(new BlogArt(Integer.toString(type), blogArt));
            }
        }

        // Reloads from the database in every case, so the list shows what is stored.
        refreshList();

        dismissLoadingDialog();
    }

    @Override
    public void connectionFailed(int errorCode, String errorMessage, String identifier) {
        dismissLoadingDialog();

        // After a failure, the cached list loaded in onResume stays on screen.
        Toast.makeText(getActivity(), R.string.body_data_receive_faile, Toast.LENGTH_SHORT).show();

    }

    @Override
    public void connectionProgress(int now, int total) {

    }
}
