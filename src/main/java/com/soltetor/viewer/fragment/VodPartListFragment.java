/*
 * Shows the parts of one VOD item as a scrolling list and plays a chosen part in an external video
 * player. After the activity is created, the fragment reads lib_id, user_id, good_id and
 * lending_idx from its arguments and starts VodPartListTask. The shared taskListener copies the
 * returned part maps into arrBooks, which backs the grid adapter. Tapping a part whose contentsort
 * is "109" starts VodPlayUrlTask with the same arguments plus the part id, and the same listener
 * then opens the returned URL with an ACTION_VIEW intent. The arguments must hold all four keys
 * before onActivityCreated runs.
 */
package com.soltetor.viewer.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soltetor.viewer.R;
import com.soltetor.viewer.activity.BaseFragment;
import com.soltetor.viewer.activity.SlideFrameActivity;
import com.soltetor.viewer.task.TaskListener;
import com.soltetor.viewer.task.VodPartListTask;
import com.soltetor.viewer.task.VodPlayUrlTask;
import com.soltetor.viewer.view.BookPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.beltevan.android.BFADevice;
import kr.co.beltevan.android.view.dialog.BFAAlert;
import kr.co.pelbenex.ebook.service.book.IN3Book;
import kr.co.pelbenex.ebook.service.vod.IN3Vod;

/**
 * VOD 파트 리스트 화면
 */
public class VodPartListFragment extends BaseFragment
{

    /**
     * Configured and given a click listener, but hidden after creation; the grid below is the list
     * the user actually sees.
     */
    private BookPager bookPager;
    private GridView slide_shelf_books_list;
    private TextView emptyview;
    
    private TextView tvClose;

    /**
     * Backing list shared by reference with BookShelfListAdapter: the task listener rewrites this
     * list in place and then notifies the adapter, so it must not be swapped for a new list
     * object.
     */
    private List<HashMap<String, String>> arrBooks = new ArrayList<HashMap<String, String>>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Reuses the shelf layout; its search, cancel and sort controls are hidden because this
        // screen only lists parts.
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.slide_shelf, null);

        layout.findViewById(R.id.slide_shelf_search_text).setVisibility(View.GONE);
        layout.findViewById(R.id.ivCancel).setVisibility(View.GONE);
        layout.findViewById(R.id.tvSort).setVisibility(View.GONE);

        // The grid and its empty view both start hidden and the grid is shown again below; once
        // setEmptyView is called, the grid itself toggles the empty view according to the adapter
        // count.
        layout.findViewById(R.id.slide_shelf_books_list).setVisibility(View.GONE);
        layout.findViewById(android.R.id.empty).setVisibility(View.GONE);

        bookPager = (BookPager) layout.findViewById(R.id.book_pager);
        // Row count and cover size come from resources so they can vary with the device
        // configuration; onConfigurationChanged reapplies the row count.
        bookPager.setPager(getResources().getInteger(R.integer.shelf_row_count), true);
        bookPager.setBookSize(getResources().getDimensionPixelSize(R.dimen.shelf_book_pager_cover_width), getResources().getDimensionPixelSize(R.dimen.shelf_book_pager_cover_height));

        slide_shelf_books_list = (GridView) layout.findViewById(R.id.slide_shelf_books_list);

        emptyview = (TextView) layout.findViewById(android.R.id.empty);
        emptyview.setText(R.string.message_data_empty);
        slide_shelf_books_list.setEmptyView(emptyview);

        // simple_list_item_1 has a TextView as its root view, and getView relies on this when it
        // casts the row view.
        BookShelfListAdapter adapter = new BookShelfListAdapter(getActivity(), android.R.layout.simple_list_item_1, arrBooks);
        slide_shelf_books_list.setAdapter(adapter);

        bookPager.setVisibility(View.GONE);
        slide_shelf_books_list.setVisibility(View.VISIBLE);
        
        layout.findViewById(R.id.tvClose).setVisibility(View.VISIBLE);
        tvClose = (TextView) layout.findViewById(R.id.tvClose);
        
        setListener();

        // Returning true consumes touches that reach the root layout, so taps on blank space are
        // not handed to views underneath or to the parent.
        layout.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                return true;
            }
        });

        ((SlideFrameActivity) getActivity()).setOptionResource(0);

        return layout;
    }

    /**
     * Grid columns are refreshed only on tablets, where grid_num_cols is read again so an
     * orientation-qualified resource takes effect; the pager is rebuilt on every device even
     * though it is hidden.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        if (BFADevice.isTablet(getActivity()))
        {
            int gridColCount = getResources().getInteger(R.integer.grid_num_cols);
            slide_shelf_books_list.setNumColumns(gridColCount);
        }

        int rowCount = getResources().getInteger(R.integer.shelf_row_count);
        bookPager.setPager(rowCount, true);
        bookPager.setResize();
        bookPager.invalidate();
        bookPager.reloadBookPagerAdapter();
    }

    /**
     * The part list is requested here rather than in onCreateView so that the task receives an
     * attached activity; a new request is sent each time this callback runs.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        retrivePartList();
    }

    /**
     * Both click paths apply the same rule: only an item whose contentsort equals "109" starts
     * VodPlayUrlTask, and any other item is ignored silently. The task receives good_id,
     * lending_idx and the item's partid as execute parameters.
     */
    private void setListener()
    {
        bookPager.setOnItemClickListener(new BookPager.OnItemClickListener()
        {
            @Override
            public void onItemClick(BookPager.BookPagerAdapter adapter, int page, int position)
            {
                @SuppressWarnings("unchecked")
                Map<String, String> info_item = (Map<String, String>) adapter.getItem(page, position);

                if( "109".equals(info_item.get("contentsort")) )
                {
                    new VodPlayUrlTask(getActivity(), getArguments().getString("lib_id"), getArguments().getString("user_id"), taskListener).execute(getArguments().getString("good_id"),
                            getArguments().getString("lending_idx"), info_item.get("partid"));
                }
            }
        });

        slide_shelf_books_list.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The position indexes arrBooks directly; this is valid because the adapter counts
                // and reads the same list.
                HashMap<String, String> info_item = arrBooks.get(position);

                if( "109".equals(info_item.get("contentsort")) )
                {
                    new VodPlayUrlTask(getActivity(), getArguments().getString("lib_id"), getArguments().getString("user_id"), taskListener).execute(getArguments().getString("good_id"),
                            getArguments().getString("lending_idx"), info_item.get("partid"));
                }

            }
        });

        tvClose.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Closing goes through the activity's back handling instead of removing the
                // fragment here.
                getActivity().onBackPressed();
            }
        });
    }
    
    
    

    /**
     * One listener serves both tasks, so onTaskComplete tells them apart by identifier; for any
     * other identifier it only dismisses the loading indicator.
     */
    private TaskListener taskListener = new TaskListener()
    {
        @Override
        public void onTaskStart()
        {
            showLoading();
        }

        @Override
        public void onTaskProgress(Integer... progress)
        {
        }

        @Override
        public void onTaskComplete(int identifier, IN3Book result, String... param)
        {
            dismissLoading();

            if( VodPartListTask.IDENTIFIER == identifier )
            {
                int count = 0;
                if( result != null && result.getBookList() != null )
                    count = result.getBookList().size();

                // A null or empty part list leaves arrBooks untouched, so on the first load it
                // stays empty and the grid shows the no-data message. A non-empty result replaces
                // the whole list.
                if( count > 0 )
                {
                    arrBooks.clear();
                    arrBooks.addAll(result.getBookList());
                    BookShelfListAdapter adapter = (BookShelfListAdapter) slide_shelf_books_list.getAdapter();
                    adapter.notifyDataSetChanged();
                }
            }
            else if( VodPlayUrlTask.IDENTIFIER == identifier )
            {
                // A null result is reported as a network failure. A result whose code is not "Y"
                // is reported as an action error; case is ignored, so "y" also passes.
                if( result != null )
                {
                    if( "Y".equalsIgnoreCase(result.getCode()) )
                    {
                        // For this identifier the result is cast to IN3Vod to reach the play URL.
                        IN3Vod vod = (IN3Vod) result;
                        
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        Uri uri = Uri.parse(vod.getPlayUrl());
                        // The video wildcard MIME type lets the system offer any installed app
                        // that plays video for this URI.
                        i.setDataAndType(uri, "video/*");
                        startActivity(i);
                    }
                    else
                    {
                        BFAAlert.alert(getActivity(), getString(R.string.app_nofity), getString(R.string.message_action_error)).show();
                    }
                }
                else
                {
                    BFAAlert.alert(getActivity(), getString(R.string.app_nofity), getString(R.string.message_network_connection_fail)).show();
                }
            }
        }
    };
    
    
    /**
     * Each value is read by its literal key; getString returns null for a missing key, and that
     * null is passed on to the task unchanged.
     */
    private void retrivePartList()
    {
        String libId = getArguments().getString("lib_id");
        String userId = getArguments().getString("user_id");
        String goodId = getArguments().getString("good_id");
        String lendingIdx = getArguments().getString("lending_idx");
        
        new VodPartListTask(getActivity(), libId, userId, taskListener).execute(goodId, lendingIdx);
    }
    
    
    /**
     * Keeps a reference to the list it is given rather than a copy, and counts and indexes that
     * list directly, so its rows follow every change made to arrBooks.
     */
    private class BookShelfListAdapter extends ArrayAdapter<HashMap<String, String>>
    {
        private Context context;
        private int resource;
        private List<HashMap<String, String>> datas;
        private ColorStateList textColor;

        public BookShelfListAdapter(Context context, int resource, List<HashMap<String, String>> datas)
        {
            super(context, resource, datas);
            // A single color state list is loaded per adapter and shared by every row it creates.
            this.textColor = getResources().getColorStateList(R.drawable.selector_default_text);;
            this.context = context;
            this.resource = resource;
            this.datas = datas;
        }

        @Override
        public int getCount()
        {
            return datas.size();
        }

        @Override
        public HashMap<String, String> getItem(int position)
        {
            return datas.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            // The row position serves as the id, so an id names a different part after the list is
            // replaced.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder;
            if( convertView == null )
            {
                // A row is inflated only when no recycled view is offered; recycled rows keep the
                // background, text color and holder set here.
                convertView = LayoutInflater.from(context).inflate(resource, null);
                convertView.setBackgroundResource(R.drawable.grid_item_selector);

                holder = new ViewHolder();

                // The inflated root is itself the TextView, so the holder stores it directly.
                holder.title = (TextView) convertView;
                holder.title.setTextColor(textColor);

                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }

            // The title comes from the part map's "partname" entry; a missing entry passes null,
            // which TextView shows as empty text.
            String title = getItem(position).get("partname");

            holder.title.setText(title);
            holder.title.setEllipsize(TextUtils.TruncateAt.MARQUEE); // marquee TextView
            // Marquee scrolling only runs while the TextView is selected, so selecting it lets
            // long part names scroll.
            holder.title.setSelected(true);

            return convertView;
        }
    }

    /**
     * Cached in each row's tag so recycled rows skip the cast and the restyling.
     */
    public static class ViewHolder
    {
        int position;
        TextView title;
    }

}
