/*
 * Shows a paged grid of books from the hope service and lets the user search it, check books and
 * send requests for them. HopeListTask loads pages of the full list or of a search; each page it
 * loads goes into defaultList or searchList and also into bookList, which is the list the grid
 * adapter shows. defaultList is kept, so cancelling a search restores the full list without a new
 * request. Every load goes through resultStoreBookList, which clears state for a new list, checks
 * the network and calls bookSearch, and bookSearch sets searchEnabled before the task reads it.
 * HopeActionTask sends requests for one book or for the checked books, and taskListener writes the
 * returned hopecnt values back into the shown rows, as does the result from the detail screen.
 */
package com.soltetor.viewer.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.soltetor.viewer.R;
import com.soltetor.viewer.activity.BaseFragment;
import com.soltetor.viewer.activity.BookDetailFragmentActivity;
import com.soltetor.viewer.task.HopeActionTask;
import com.soltetor.viewer.task.TaskListener;
import com.soltetor.viewer.view.BookView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kr.co.beltevan.android.BFADevice;
import kr.co.beltevan.android.view.dialog.BFAAlert;
import kr.co.pelbenex.ebook.service.book.IN3Book;
import kr.co.pelbenex.ebook.service.hope.IN3HopeService;
import kr.co.pelbenex.ebook.service.hope.IN3HopeServiceImpl;

/**
 * Handles clicks on the cancel icon, the search-mode label and the request button through onClick;
 * the grid, scroll and editor events use anonymous listeners set in setEventListener.
 */
public class HopeFragment extends BaseFragment implements View.OnClickListener
{
    private GridView gvList;
    private HopeListAdapter hopeListAdapter;
    private TextView emptyView;
    private EditText etSearch;
    private ImageView ivCancel;
    private TextView tvSearch;
    private TextView btnReq;
    /**
     * Built once in onCreateView and reused; picking an entry changes searchMode and reloads the
     * list.
     */
    private PopupWindow searchPopup;

    /**
     * The grid adapter is built over this same list, so code changes it in place and then calls
     * notifyDataSetChanged instead of replacing it.
     */
    protected List<HashMap<String, String>> bookList = new ArrayList<HashMap<String, String>>();
    /**
     * Every page of the full list loaded so far; it is copied back into bookList when a search is
     * cancelled.
     */
    protected List<HashMap<String, String>> defaultList = new ArrayList<HashMap<String, String>>();
    /**
     * Every page of the current search loaded so far.
     */
    protected List<HashMap<String, String>> searchList = new ArrayList<HashMap<String, String>>();
    /**
     * Chooses which list, page counter and total HopeListTask and the scroll handler use;
     * bookSearch sets it before each task starts.
     */
    protected boolean searchEnabled = false;
    /**
     * Keyword of the last search, reused when the next search page loads; null means the full
     * list.
     */
    protected String searchText = null;
    /**
     * One of title, author or publisher, picked in the search popup and sent with every list
     * request.
     */
    protected String searchMode = "title";

    /**
     * 1-based page of the full list last requested; the scroll handler raises it and a failed load
     * lowers it again.
     */
    private int currentPage = 1;
    /**
     * Rows asked for per page; the tablet branch sets the same value.
     */
    private int pageRowCnt = 20;
    /**
     * Server total for the full list; paging stops once the grid holds this many items. For
     * example, a total of 45 gives 20, 40 and then 45 items, after which 45 > 45 is false.
     */
    private int totalCnt = 0;

    /**
     * Same as currentPage and totalCnt, but for the search list; reset to page 1 for each new
     * search.
     */
    private int currentPageSearch = 1;
    private int totalCntSearch = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.fragment_hope, null);
        gvList = (GridView) layout.findViewById(R.id.gvList);
        etSearch = (EditText) layout.findViewById(R.id.etSearch);
        ivCancel = (ImageView) layout.findViewById(R.id.ivCancel);
        tvSearch = (TextView) layout.findViewById(R.id.tvSearch);
        btnReq = (TextView) layout.findViewById(R.id.btnReq);
        // The request button gets a different text colour only when the package name contains a
        // certain marker.
        if(this.getContext().getPackageName().toLowerCase().contains("kbinsure")){
        	btnReq.setTextColor( this.getResources().getColor(R.color.bt_reservation_normal_text));
        }
        emptyView = (TextView) layout.findViewById(android.R.id.empty);
        emptyView.setText(R.string.message_data_empty);
        // The grid shows emptyView while the adapter has no rows; HopeListTask switches its text
        // between loading, empty, no search result and error.
        gvList.setEmptyView(emptyView);

        // Tablets take the column count from resources, while phones keep the count set in the
        // layout.
        if (BFADevice.isTablet(getActivity()))
        {
            int nums = getResources().getInteger(R.integer.grid_num_cols);
            gvList.setNumColumns(nums);
            pageRowCnt = 20;
        }

        hopeListAdapter = new HopeListAdapter(getActivity(), R.layout.slide_store_books_item, bookList);
        gvList.setAdapter(hopeListAdapter);

        searchPopup = createSearchPopupWindow();
        // Listeners are attached only after every view and the adapter exist, because they use
        // them.
        setEventListener();

        return layout;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        // Re-reads the column count, which resources may define per configuration, and applies it
        // to the existing grid.
        if (BFADevice.isTablet(getActivity()))
        {
            int gridColCount = getResources().getInteger(R.integer.grid_num_cols);
            gvList.setNumColumns(gridColCount);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // First load: clears every list and asks for page 1 of the full list.
        resultStoreBookList(true, null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Request code 6 is the one the item click uses when it opens the detail screen.
        if (requestCode == 6)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                // The returned flag string is stored as the row's hopecnt, so it must parse as an
                // integer when getView binds the row.
                String actionFlag = data.getStringExtra("keph:key_action_flag");
                int position = data.getIntExtra("KEPH:KEY_POSITION", -1);

                // Nothing changes when the flag is missing or blank, or when no position came back
                // (read as -1).
                if (actionFlag != null && !actionFlag.trim().isEmpty() && position >= 0)
                {
                    updateList(position, actionFlag);
                }
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        // Cancel drops the search: the cached full list replaces the results without a new
        // request. Checked books are unchecked because checks are stored as positions, which would
        // no longer point at the same rows.
        if (R.id.ivCancel == v.getId())
        {
            etSearch.setText("");
            hideCancelSearchButton();
            searchEnabled = false;
            bookList.clear();
            hopeListAdapter.clearSelectedList();
            bookList.addAll(defaultList);
            hopeListAdapter.notifyDataSetChanged();
        }
        else if (R.id.tvSearch == v.getId())
        {
            // Opens the search-mode popup below the tapped label.
            searchPopup.showAsDropDown(v, 0, 0);
        }
        else if (R.id.btnReq == v.getId())
        {
            BFADevice device = new BFADevice(getActivity());

            if (device.isNetworkAlived())
            {
                // Goods ids of the checked rows joined with dashes; empty when nothing is checked.
                String selectedIds = hopeListAdapter.getSelectedList();
                if (selectedIds.isEmpty())
                {
                    BFAAlert.alert(getActivity(), getString(R.string.app_nofity), getString(R.string.message_hopt_not_selected)).show();
                }
                else
                {
                	// Sends one request for all checked books; taskListener handles the result and
                	// unchecks each book it matches.
                	new HopeActionTask(getActivity(), getArguments().getString("lib_id"),
    						getArguments().getString("user_id"), taskListener).execute(selectedIds, String.valueOf(HopeActionTask.REQ_TYPE_MULTIPLE));
                }
            }
            else
            {
                BFAAlert.alert(getActivity(), getString(R.string.app_nofity),  getString(R.string.message_network_hope_req_fail)).show();
            }
        }
    }

    private void setEventListener()
    {
        gvList.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                switch (scrollState)
                {
                    case SCROLL_STATE_IDLE:

                        // Load the next page once the last item is visible
                        if (gvList.getLastVisiblePosition() + 1 == gvList.getCount() && !isShowLoading())
                        {
                            // More pages exist only while the server total is above the number of
                            // rows shown.
                            if (searchEnabled && totalCntSearch > gvList.getCount())
                            {
                                // The page is raised before the load because HopeListTask reads
                                // the counter. It is lowered again if resultStoreBookList refuses
                                // because there is no network.
                                ++currentPageSearch;

                                if (!resultStoreBookList(false, searchText))
                                {
                                    --currentPageSearch;
                                }
                            }
                            else if (!searchEnabled && totalCnt > gvList.getCount())
                            {
                                // Same for the full list; newList is false and the keyword null,
                                // so nothing is cleared and the page is appended.
                                ++currentPage;

                                if (!resultStoreBookList())
                                {
                                    --currentPage;
                                }
                            }
                        }
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
            }
        });

        gvList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Rows are the adapter's maps, and goods_id identifies the book for the detail
                // screen.
                @SuppressWarnings("unchecked")
				String goods_id =  ((HashMap<String, String>)parent.getItemAtPosition(position)).get("goods_id");
                
                Intent intent = BookDetailFragmentActivity.newInstance(getActivity(), goods_id);
                // The position and request code 6 let onActivityResult update this same row when
                // the detail screen returns.
                intent.putExtra("KEPH:KEY_POSITION", position);
                intent.putExtra("keph:key_action_flag", 5);
                intent.putExtra("keph:key_user_id", getArguments().getString("user_id"));
                intent.putExtra("keph:key_mall_id", getArguments().getString("lib_id"));
                startActivityForResult(intent, 6);
            }
        });

        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // With a key event, only Enter or the search key runs a search; a null event comes
                // from an editor action and always searches.
                if (event != null)
                {
                    if (KeyEvent.KEYCODE_ENTER == event.getKeyCode() || KeyEvent.KEYCODE_SEARCH == event.getKeyCode())
                    {
                        // The text is used as typed, so empty text searches with an empty keyword
                        // in search mode, while the popup turns empty text into the full list.
                        searchText = etSearch.getText().toString();
                        resultStoreBookList(true, searchText);
                    }
                }
                else
                {
                    searchText = etSearch.getText().toString();
                    resultStoreBookList(true, searchText);
                }

                // The keyboard is hidden and true is returned for every action, so the event is
                // always consumed.
                hideSoftInputFromWindow();
                return true;
            }
        });

        ivCancel.setOnClickListener(this);
        tvSearch.setOnClickListener(this);
        btnReq.setOnClickListener(this);
    }
    
    /**
     * Writes count into the hopecnt of the row at position and redraws; position is a grid
     * position, which indexes both the adapter and bookList.
     */
    public void updateList(int position, String count)
    {
        hopeListAdapter.getItem(position).put("hopecnt", count);
        hopeListAdapter.notifyDataSetChanged();
    }

    /**
     * Receives the outcome of every HopeActionTask started here, for a single or a multiple
     * request.
     */
    private TaskListener taskListener = new TaskListener()
    {
        @Override
        public void onTaskStart()
        {
            showLoading();
        }

        @Override
        public void onTaskProgress(Integer... values)
        {
        }

        @Override
        public void onTaskComplete(int type, IN3Book result, String... params)
        {
            dismissLoading();

            if (result != null)
            {
                // Code Y means the request succeeded; each returned book's new hopecnt is copied
                // onto the matching shown row.
                if (result.getCode().equals("Y"))
                {
                    List<HashMap<String, String>> list = result.getBookList();

                    for (HashMap<String, String> item:list)
                    {
                        String goodId = item.get("goods_id");
                        String hopeCnt = item.get("hopecnt");

                        // While rows are checked, getItem(String) looks only at checked rows and
                        // unchecks each match, so the books of a successful multiple request end
                        // up unchecked.
                        HashMap<String, String> map = hopeListAdapter.getItem(goodId);

                        // Books that are not found among the rows searched are skipped.
                        if (map != null)
                        {
                            map.put("hopecnt", hopeCnt);
                        }
                    }

                    hopeListAdapter.notifyDataSetChanged();
                }

                // The server's message is shown whether or not the code was Y.
                BFAAlert.alert(getActivity(), result.getMessage()).show();
            }
            else
            {
                // A null result gets a generic error alert.
                BFAAlert.alert(getActivity(), getString(R.string.message_action_error)).show();
            }
        }
    };

    /**
     * Sets searchEnabled before starting the task, because the task reads it to choose the mode,
     * the page counter and the target list. The keyword reaches the task as its first parameter.
     */
    private void bookSearch(String keyword)
    {
        // The cancel icon shows only for a non-empty keyword; an empty string still runs a search
        // below.
        if (TextUtils.isEmpty(keyword))
        {
            hideCancelSearchButton();
        }
        else
        {
            showCancelSearchButton();
        }

        // Only null means the full list; searchList is cleared so that no stale search results
        // remain.
        if (keyword == null)
        {
            searchEnabled = false;
            searchList.clear();
            new HopeListTask().execute();
        }
        else
        {
            searchEnabled = true;
            new HopeListTask().execute(keyword);
        }
    }

    private void showCancelSearchButton()
    {
        ivCancel.setVisibility(View.VISIBLE);
    }

    private void hideCancelSearchButton()
    {
        ivCancel.setVisibility(View.INVISIBLE);
    }

    /**
     * Loads the next page of the full list without clearing anything.
     */
    public boolean resultStoreBookList()
    {
        return resultStoreBookList(false, null);
    }


    /**
     * When newList is true, both the shown list and the search results are emptied before loading,
     * and with a null keyword the full list too, which then loads again from its first page.
     * Returns false only when there is no network; in that case no task starts and any clearing
     * already done stays.
     */
    public boolean resultStoreBookList(boolean newList, String keyword)
    {
        // Checks are cleared together with the list because they are stored as positions.
        if (newList && bookList != null)
        {
            bookList.clear();
            hopeListAdapter.clearSelectedList();
            searchList.clear();
            currentPageSearch = 1;
            // A new search keeps defaultList and currentPage, so cancelling can restore the full
            // list as far as it had loaded.
            if (keyword == null)
            {
                defaultList.clear();
                currentPage = 1;
            }
        }

        BFADevice device = new BFADevice(getActivity());

        if (device.isNetworkAlived())
        {
            bookSearch(keyword);
            return true;
        }
        else
        {
            BFAAlert.alert(getActivity(), getString(R.string.app_nofity), getString(R.string.message_network_connection_fail)).show();
            return false;
        }
    }

    private PopupWindow createSearchPopupWindow()
    {
        PopupWindow popupWindow = new PopupWindow(getActivity());

        ListView listView = new ListView(getActivity());
        listView.setBackgroundResource(R.drawable.bg_popup_frame);
        listView.setSelector(new ColorDrawable(android.R.color.transparent));

        // Entries come from the hope_title array, and their order must match the positions in the
        // switch below.
        final ArrayAdapter<String> adspin = new StoreFragment.TextDropDownArrayAdapter(getActivity(), R.layout.dropdown_text_item, getResources().getStringArray(R.array.hope_title));
        listView.setAdapter(adspin);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long id)
            {
                popupWindow.dismiss();

                tvSearch.setText(adspin.getItem(position));

                String sort = "title";

                // Positions 0, 1 and 2 map to title, author and publisher; any other position
                // keeps title.
                switch (position)
                {
                    case 0:
                        sort = "title";
                        break;
                    case 1:
                        sort = "author";
                        break;
                    case 2:
                        sort = "publisher";
                        break;
                }
                searchMode = sort;
                searchText = etSearch.getText().toString();
                // With empty text, the mode change reloads the full list from page 1; otherwise
                // the current keyword is searched again under the new mode.
                if (searchText.isEmpty())
                {
                    searchEnabled = false;
                    searchText = null;
                }
                resultStoreBookList(true, searchText);
            }
        });

        int width = getResources().getDimensionPixelSize(R.dimen.store_dropdown_width);

        // Focusable so that it takes touches; together with outside touch and the background set
        // below, a touch outside the popup dismisses it.
        popupWindow.setFocusable(true);
        popupWindow.setWidth(width);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(listView);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));

        return popupWindow;
    }

    @Override
    public void hideSoftInputFromWindow()
    {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The search field's window token identifies the window whose keyboard is hidden.
        imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
    }

    /**
     * Binds book rows and keeps track of checked rows; it works on the same maps as bookList, so a
     * hopecnt changed here shows on the next rebind.
     */
    private class HopeListAdapter extends ArrayAdapter<HashMap<String, String>>
    {
        private Context mContext;
        private int resource;
        /**
         * Holds row positions, not goods ids; the remove calls cast to Integer so they remove that
         * value and not the element at that index.
         */
        private List<Integer> selectedGoodIdList = new ArrayList<Integer>();
        /**
         * Cover size, read once when the adapter is made and used for every BookView.
         */
        int w = getResources().getDimensionPixelSize(R.dimen.store_book_list_cover_width);
        int h = getResources().getDimensionPixelSize(R.dimen.store_book_list_cover_height);

        public HopeListAdapter(Context context, int resource, List<HashMap<String, String>> datas)
        {
            super(context, resource, datas);
            mContext = context;
            this.resource = resource;
        }

        /**
         * Cached views of one row. position is reset on each bind, so the shared click listeners,
         * which get the holder from the view tag, act on the row currently shown.
         */
        public class ViewHolder
        {
            FrameLayout book;
            BookView bookimg;
            TextView title;
            TextView info;
            TextView count;
            TextView button;
            View checkbox;
            int position;
        }

        @Override
        public long getItemId(int position)
        {
            // Ids are plain positions, which matches how checks are kept.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder;

            // A new row view gets its holder and one BookView of w by h added to the cover frame;
            // recycled rows reuse both.
            if(convertView == null)
            {
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(resource, null);

                holder = new ViewHolder();
                holder.checkbox = convertView.findViewById(android.R.id.checkbox);
                holder.book = (FrameLayout) convertView.findViewById(R.id.slide_store_books_item_book);
                holder.title = (TextView) convertView.findViewById(R.id.slide_store_books_item_title);
                holder.info = (TextView) convertView.findViewById(R.id.slide_store_books_item_info);
                holder.count = (TextView) convertView.findViewById(R.id.slide_store_books_item_count);
                holder.button = (TextView) convertView.findViewById(R.id.slide_store_books_item_button);
                holder.bookimg = new BookView(mContext, w, h);

                holder.book.addView(holder.bookimg, new FrameLayout.LayoutParams(w, h));
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }

            HashMap<String, String> item = getItem(position);
            String thumbnail = item.get("thumbnail");
            String goodsId = item.get("goods_id");
            String title = item.get("pdName");
            String infoText = getString(R.string.text_store_book_info);
            String info = String.format(infoText, item.get("author"), item.get("publisher"));
            String countText = getString(R.string.text_hope_book_count_with_req_count);
            // ordercnt and hopecnt must be integer strings; parseInt throws on a missing or
            // non-numeric value.
            int orderCnt = Integer.parseInt(item.get("ordercnt"));
            int hopeCnt = Integer.parseInt(item.get("hopecnt"));
            String count = String.format(countText, orderCnt, hopeCnt);

            // The checkbox is reset and then set from the check list on every bind, because a
            // recycled view may still show another row's state.
            holder.checkbox.setTag(holder);
            holder.checkbox.setVisibility(View.VISIBLE);
            holder.checkbox.setSelected(false);

            if (selectedGoodIdList.contains(position))
            {
                holder.checkbox.setSelected(true);
            }

            holder.checkbox.setOnClickListener(checkListener);

            holder.bookimg.setThumbnailImageURL(thumbnail);
            holder.title.setText(title);
            holder.info.setText(info);
            holder.count.setText(count);
            holder.button.setVisibility(View.VISIBLE);
            holder.button.setText(R.string.desc_book_req);
            holder.button.setBackgroundResource(R.drawable.selector_bt_purple);
            holder.position = position;
            holder.button.setTag(holder);
            // Each row's button sends a single request for that row only.
            holder.button.setOnClickListener(hopeClick);

            return convertView;
        }

        /**
         * Looks up a row by goods id and returns null for a null, blank or unknown id. With no
         * checked rows it scans every row in order and the first match wins.
         */
        public HashMap<String, String> getItem(String goodsid)
        {
            if (goodsid != null && !goodsid.trim().isEmpty())
            {
                if (selectedGoodIdList.isEmpty())
                {
                    for(int i=0; i<this.getCount(); i++)
                    {
                        // Each row must carry a goods_id, because equals is called on the stored
                        // value.
                        if (getItem(i).get("goods_id").equals(goodsid))
                        {
                            return getItem(i);
                        }
                    }
                }
                else
                {
                    // Only selected items are searched; a match is deselected
                    for(int position:selectedGoodIdList)
                    {
                        if (getItem(position).get("goods_id").equals(goodsid))
                        {
                            // Returning right after the removal ends the loop, so the list is not
                            // iterated again after it changed.
                            selectedGoodIdList.remove((Integer)position);
                            return getItem(position);
                        }
                    }
                }
            }

            return null;
        }

        public void clearSelectedList()
        {
            selectedGoodIdList.clear();
        }

        /**
         * Joins the goods ids of checked rows with dashes, in the order they were checked. For
         * example, checking positions 2 then 0 with ids 77 and 12 gives 77-12; nothing checked
         * gives an empty string.
         */
        public String getSelectedList()
        {
            StringBuilder sb = new StringBuilder();

            for(int position:selectedGoodIdList)
            {
                sb.append(getItem(position).get("goods_id"));
                sb.append("-");
            }

            // Drops the dash left after the last id.
            if (selectedGoodIdList.size() >= 1)
            {
                sb.deleteCharAt(sb.length() - 1);
            }

            return sb.toString();
        }

        /**
         * Toggles a row's check; the tag is the holder, whose position was set by the last bind.
         */
        private View.OnClickListener checkListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            	ViewHolder holder = (ViewHolder)v.getTag();
                  
            	if (selectedGoodIdList.contains(holder.position))
            	{
                   selectedGoodIdList.remove((Integer)holder.position);
                   v.setSelected(false);
            	}
                else
                {
                   selectedGoodIdList.add(holder.position);
                   v.setSelected(true);
                }
            }
        };
        
        
        private View.OnClickListener hopeClick = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            	ViewHolder holder = (ViewHolder)v.getTag();
                
                BFADevice device = new BFADevice(getActivity());
                
                if (device.isNetworkAlived())
                {
                	// The row is looked up again through the holder's current position.
                	String goods_id =  hopeListAdapter.getItem(holder.position).get("goods_id");
                	
                	new HopeActionTask(getActivity(), getArguments().getString("lib_id"),
        						getArguments().getString("user_id"), taskListener).execute(goods_id, String.valueOf(HopeActionTask.REQ_TYPE_SINGLE));
                }
                else
                {
                    BFAAlert.alert(getActivity(), getString(R.string.app_nofity),  getString(R.string.message_network_hope_req_fail)).show();
                }
            }
        };
    }

    /**
     * Loads one page of the full or the search list. The mode and page are read from the
     * fragment's fields when doInBackground runs, so they must be set before execute.
     */
    public class HopeListTask extends AsyncTask<String, Integer, IN3Book>
    {
        /**
         * Fixed when the task object is created and sent with the request as Pad or Phone.
         */
        private String deviceType = BFADevice.isTablet(getActivity()) ? "Pad" : "Phone";

        @Override
        protected void onPreExecute()
        {
            // While loading, the empty view says so instead of saying the list is empty.
            emptyView.setText(R.string.message_data_loading);
            showLoading();
        }

        @Override
        protected IN3Book doInBackground(String... params)
        {
            IN3Book in3Book = null;
            String url = "https://hope.library.example";
            IN3HopeService hopeService = new IN3HopeServiceImpl(getActivity());

            try
            {
                String mode = null;
                // This local page hides the field of the same name; the field is reached through
                // HopeFragment.this.
                int currentPage = 0;
                String search = null;

                if (searchEnabled)
                {
                    mode = "search";
                    currentPage = currentPageSearch;
                    // Search mode needs the keyword passed to execute; total mode sends no
                    // keyword.
                    search = params[0];
                }
                else
                {
                    mode = "total";
                    currentPage = HopeFragment.this.currentPage;
                }

                // Each request carries the user and library ids from the fragment arguments, the
                // search field mode, the page and the rows per page.
                in3Book = hopeService.getHopeListForIN3Book(url,
                        getArguments().getString("user_id"),
                        getArguments().getString("lib_id"),
                        mode,
                        searchMode,
                        search,
                        deviceType,
                        currentPage,
                        pageRowCnt);
            }
            catch (Exception e)
            {
                // On any exception null is returned, and onPostExecute then leaves the lists
                // unchanged, says the list could not be loaded and puts the page counter back.
                e.printStackTrace();
            }

            return in3Book;
        }

        @Override
        protected void onProgressUpdate(Integer... values)
        {
        }

        @Override
        protected void onPostExecute(IN3Book result)
        {
            dismissLoading();

            if (result != null)
            {
                // The server total is stored for the scroll check, and the page is appended both
                // to the mode's own list and to the shown list.
                if (searchEnabled)
                {
                    emptyView.setText(R.string.message_search_result_empty);
                    HopeFragment.this.totalCntSearch = result.getCount();
                    searchList.addAll(result.getBookList());
                }
                else
                {
                    emptyView.setText(R.string.message_data_empty);
                    HopeFragment.this.totalCnt = result.getCount();
                    defaultList.addAll(result.getBookList());
                }

                bookList.addAll(result.getBookList());
                hopeListAdapter.notifyDataSetChanged();
            }
            else
            {
                // The page that failed is counted back, so the next scroll asks for it again.
                if (searchEnabled)
                {
                    // Page 1 is never lowered, so the counter stays at least 1.
                    if (currentPageSearch > 1)
                    {
                        --currentPageSearch;
                    }
                }
                else if (currentPage > 1)
                {
                    --currentPage;
                }

                emptyView.setText(R.string.message_action_error);
                // The alert is shown only while the fragment is still attached to an activity.
                if (getActivity() != null)
                {
                    BFAAlert.alert(getActivity(), getString(R.string.message_action_error)).show();
                }
            }
        }
    }
}
