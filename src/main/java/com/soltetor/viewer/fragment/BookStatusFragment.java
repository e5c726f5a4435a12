/*
 * Shows the signed-in user's reserved, returned and lent books in a paged grid, one nested
 * fragment per list. The base onCreateView inflates the shared layout, sets the column count on
 * tablets, then either calls the subclass's dataExcute or shows an alert that closes the host
 * activity when the network is down. Each dataExcute starts an AsyncTask that fetches page
 * CURRENT_PAGE of PAGE_ROW rows for the logged-in library, appends the rows to bookList and
 * refreshes the count text. An idle scroll at the last row requests the next page. Row buttons run
 * MyActionTask, whose listener reloads from page 1 or patches a row in place.
 */
package com.soltetor.viewer.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soltetor.viewer.Keph;
import com.soltetor.viewer.KephLogon;
import com.soltetor.viewer.R;
import com.soltetor.viewer.activity.BaseFragment;
import com.soltetor.viewer.activity.BookDetailFragmentActivity;
import com.soltetor.viewer.service.KephIN3BookService;
import com.soltetor.viewer.task.MyActionTask;
import com.soltetor.viewer.task.TaskListener;
import com.soltetor.viewer.view.BookView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.beltevan.android.BFADevice;
import kr.co.beltevan.android.view.dialog.BFAAlert;
import kr.co.pelbenex.ebook.service.book.IN3Book;
import kr.co.pelbenex.ebook.service.book.IN3BookService;

/**
 * Subclasses share the paging state below and must implement dataExcute. The base onCreateView
 * calls dataExcute before the subclass creates its adapter. This still works because
 * AsyncTask.onPostExecute runs on the main thread after onCreateView returns.
 */
public abstract class BookStatusFragment extends BaseFragment {
	protected GridView book_status_common_list;
	protected TextView book_status_count_text;
	
	/**
	 * One-based page number sent to the server. The scroll listeners increment it, pageFailed
	 * steps it back, and a successful cancel or return resets it to 1.
	 */
	int CURRENT_PAGE = 1;
	/**
	 * Rows requested per page, passed with CURRENT_PAGE to every list request.
	 */
	int PAGE_ROW = 20;
	/**
	 * Total row count reported by the latest page result. The scroll listeners stop requesting
	 * pages once the grid already holds this many rows.
	 */
	int TOTAL_COUNT = 0;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// The layout is inflated without a parent, so the returned LinearLayout becomes the
		// fragment's root view as is.
		LinearLayout slide_layout = (LinearLayout) inflater.inflate(R.layout.book_status_common, null);
		book_status_count_text = (TextView) slide_layout.findViewById(R.id.book_status_count_text);
		book_status_common_list = (GridView) slide_layout.findViewById(R.id.book_status_common_list);
	
		// Only tablets take the column count from the grid_num_cols resource. Phones keep whatever
		// the layout declares.
		if(BFADevice.isTablet(getActivity()))
		{
			int nums = getResources().getInteger(R.integer.grid_num_cols);
			
			book_status_common_list.setNumColumns(nums);
			PAGE_ROW = 20;
		}
		
		// The connectivity check runs before any request, so an offline start never reaches
		// dataExcute or the server.
		BFADevice device = new BFADevice(getActivity());
		
		if(device.isNetworkAlived())
			dataExcute();
		else
		{
			
			BFAAlert alert = BFAAlert.alert(getActivity(), getString(R.string.app_nofity), getString(R.string.message_network_connection_fail));
		
			// Any button on the offline alert finishes the host activity, because the screen has
			// nothing to show without data.
			alert.setOnAlertClickListener(new BFAAlert.OnAlertClickListener() {
				
				@Override
				public void onClick(BFAAlert.ButtonType arg0) {
					getActivity().finish();
					
				}
			});
			
			alert.show();
		}
		
		return slide_layout;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	public abstract void dataExcute();
	
	/** The failed page is requested again on the next scroll. */
	void pageFailed() {
		if(CURRENT_PAGE > 1)
			CURRENT_PAGE--;
		
		if(getActivity() != null)
			BFAAlert.alert(getActivity(), getString(R.string.message_action_error)).show();
	}
	
	// =========================================================================
	// Activity Method
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// 6 is the request code MyReturn uses when it opens the book detail screen. Any other code
		// is passed to the superclass.
		if(requestCode == 6)			// 상세 화면 결과
		{
			if(resultCode == RESULT_OK)
			{
				boolean goShelf = data.getBooleanExtra("keph:key_is_go_shelf", false);
				
				// When the detail screen reports success with keph:key_is_go_shelf set, its intent
				// is forwarded as this activity's result and the activity finishes. The choice to
				// go to the shelf is passed one level further up.
				if(goShelf)
				{
					getActivity().setResult(RESULT_OK, data);
					getActivity().finish();
				}
				
			}
		}
		else
			super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		if(BFADevice.isTablet(getActivity()))
		{
			// getResources reflects the new configuration here, so the column count is read again
			// in case the resource differs by orientation.
			int nums = getResources().getInteger(R.integer.grid_num_cols);
			
			book_status_common_list.setNumColumns(nums);
			switch (newConfig.orientation) {
	            case Configuration.ORIENTATION_LANDSCAPE:
	            	PAGE_ROW = 20;
	                break;
	            default:
	            	PAGE_ROW = 20;
	                break;
	        }
		}
	}
	
	/**
	 * Lists reservations. Each row has a cancel button that removes the reservation on the server
	 * and then reloads the list.
	 */
	public static class MyReserve extends BookStatusFragment{
		private MyReserveListAdapter myReserveListAdapter;
		/**
		 * Created up front and handed to the adapter, so rows appended here appear after
		 * notifyDataSetChanged without giving the adapter a new list.
		 */
		protected List<HashMap<String, String>> bookList = new ArrayList<HashMap<String,String>>();
		
		/**
		 * Receives MyActionTask callbacks for the cancel button. params carry the strings given to
		 * execute, so params[0] is the row position.
		 */
		TaskListener taskListener = new TaskListener() {
			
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
				
				if(result != null)
				{
					// Only code "Y" counts as success. The server's message is shown either way,
					// so a refused cancel still tells the user why.
					if(result.getCode().equals("Y"))
					{
						int position = Integer.parseInt(params[0]);
						
						bookList.remove(position);
						// Server pages shift after a cancel, so the rows are reloaded from the first page.
						bookList.clear();
						CURRENT_PAGE = 1;
						myReserveListAdapter.notifyDataSetChanged();
						
						// The count text drops by one at once, and the reload started next
						// replaces TOTAL_COUNT with the server's figure.
						String count = String.format(getString(R.string.text_store_book_status_reserve), --TOTAL_COUNT);
						book_status_count_text.setText(count);
						dataExcute();
					}
					
					BFAAlert.alert(getActivity(), result.getMessage()).show();
					
				}
				else
					BFAAlert.alert(getActivity(), getString(R.string.message_action_error)).show();
			}
		};
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			
			View view = super.onCreateView(inflater, container, savedInstanceState);
			
			myReserveListAdapter = new MyReserveListAdapter(getActivity(), R.layout.book_status_reserves_item, bookList);
			book_status_common_list.setAdapter(myReserveListAdapter);
			// Requests the next page only when scrolling stops with the last row visible. For
			// example, with 20 rows loaded and TOTAL_COUNT 45, last position 19 gives 19+1 == 20
			// and 45 > 20, so page 2 loads. At 45 rows, 45 > 45 fails and paging stops. The
			// isShowLoading check keeps a second page from being requested while one is in flight.
			book_status_common_list.setOnScrollListener(new AbsListView.OnScrollListener() {
				
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					
					switch(scrollState)
					{
						case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
							
							if (book_status_common_list.getLastVisiblePosition() + 1 == book_status_common_list.getCount() 
									&& TOTAL_COUNT > book_status_common_list.getCount() 
									&& !isShowLoading()) {
								
								CURRENT_PAGE++;
								dataExcute();
							}
							break;
						default:
							break;
					}
				}
				
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					
				}
			});
			
			return view;
		}

		@Override
		public void dataExcute() {
			// Every call creates a new task, because an AsyncTask instance can be executed only
			// once.
			new MyReserveListTask().execute();
		}

		// =========================================================================
		// Inner classes
		
		public class MyReserveListTask extends AsyncTask<String, Integer, IN3Book> {

			@Override
			protected void onPreExecute() {
				showLoading();
			};
			
			@Override
			protected IN3Book doInBackground(String... params) {
				IN3Book in3book = null;
				
				// With no logon the method returns null, and onPostExecute handles that like any
				// other failure.
				KephLogon logon = Keph.sharedKeph().getLogonInfo();
				
				if(logon != null)
				{
					// AsyncTask.cancel marks the task cancelled, so onPostExecute is skipped once
					// this method returns.
					if(getActivity() == null)
						cancel(true);
					
					// The server address is the lib_url entry of the cached library record for the
					// user's library id.
					String cmsURL = Keph.sharedKeph().getCachedIN3Library(getActivity()).getFindByLibraryId(logon.lib_id).get("lib_url");

					String unique_id = logon.user_id;
					
					// The server identifier is the logon's unique_id when it has non-blank text.
					// Otherwise it is the user_id.
					if(logon.unique_id == null || logon.unique_id.trim().isEmpty() == true)
					{
						unique_id = logon.user_id;
					}
					else
					{
						unique_id = logon.unique_id;
					}
					
					if(getActivity() == null)
						cancel(true);
					
					// The device type string is "apad" on tablets and "aphone" otherwise.
					boolean isTablet = BFADevice.isTablet(getActivity());
					String device = "aphone";
					
					if(isTablet)
						device = "apad";
					
					IN3BookService un3book = KephIN3BookService.newIN3BookService(getActivity(), false);
					
					try {
						// Requests page CURRENT_PAGE with PAGE_ROW rows; any exception yields
						// null, and onPostExecute then rolls CURRENT_PAGE back.
						in3book = un3book.getBookReservesForIN3Book(cmsURL, unique_id, device, CURRENT_PAGE, PAGE_ROW);
					} catch (Exception e) {
						e.printStackTrace();
						in3book = null;
					}
				}
					
				return in3book;
			}

			@Override
			protected void onProgressUpdate(Integer... values) {
				super.onProgressUpdate(values);
			}

			@Override
			protected void onPostExecute(IN3Book result) {
				// The loading indicator is dismissed first, so isShowLoading is false again before
				// any later scroll check.
				dismissLoading();
				
				if(result != null)
				{
					// TOTAL_COUNT is overwritten on every page rather than summed, so it always
					// follows the server's latest total.
					TOTAL_COUNT = result.getCount();
					
					// The new page's rows are appended to the rows already shown. Pages accumulate
					// in bookList in request order.
					if(bookList == null)
						bookList = result.getBookList();
					else
						bookList.addAll(result.getBookList());
					
					myReserveListAdapter.notifyDataSetChanged();
					
					// After the fragment is detached, getString has no context, so only the count
					// text update is skipped.
					if(getActivity() != null)
					{
						String count = String.format(getString(R.string.text_store_book_status_reserve), TOTAL_COUNT);
						book_status_count_text.setText(count);
					}
				}
				else
				{
					pageFailed();
				}
			}
		}
		
		/**
		 * Binds each reservation row, reading the same list object as the fragment's bookList.
		 */
		private class MyReserveListAdapter extends ArrayAdapter<HashMap<String, String>> {
			
			private Context ctx;
			private int redId;
			/**
			 * Pixel size of the cover thumbnail, read once per adapter and given to every BookView
			 * it creates.
			 */
			int w = getResources().getDimensionPixelSize(R.dimen.status_books_list_width), h = getResources().getDimensionPixelSize(R.dimen.status_books_list_height);
			
			public MyReserveListAdapter(Context context, int resource,
					List<HashMap<String, String>> datas) {
				super(context, resource, datas);
		        
				ctx = context;
				redId = resource;			
			}
			
			/**
			 * The id is just the row position. Rows have no stable key, and positions change after
			 * a reload.
			 */
			@Override
			public long getItemId(int position) {
				
				return position;
			}	
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View v = convertView;
		        ViewHolder holder;
		        // A new row view gets a ViewHolder and one BookView added to its book container.
		        // Recycled rows reuse both through the tag.
		        if(convertView == null)
		        {
		            LayoutInflater vi = ((Activity) ctx).getLayoutInflater();
		            v = vi.inflate(redId, null);
		            
		            holder = new ViewHolder();
		            holder.book = (LinearLayout) v.findViewById(R.id.book_status_item_book);
		            holder.title = (TextView) v.findViewById(R.id.book_status_item_title);
		            holder.author = (TextView) v.findViewById(R.id.book_status_item_author);
		            holder.publisher = (TextView) v.findViewById(R.id.book_status_item_publisher);
		            holder.reg_date = (TextView) v.findViewById(R.id.book_status_item_reg_date);
		            holder.lending_due_date = (TextView) v.findViewById(R.id.book_status_item_lending_due_date);
		            holder.cancel_button = (TextView) v.findViewById(R.id.book_status_item_cancel);
		        	
		            holder.bookimg = new BookView(ctx, w, h);
			        
			        holder.book.addView(holder.bookimg);
		            v.setTag(holder);           
		        }
		        else{
		             holder = (ViewHolder) v.getTag();
		        }
		        
		        Map<String, String> map = getItem(position);
		        
		        String smallThumnailURL, title, author, publisher, fuzzyReturnAutoDate, status, contentsort;
		        
		        smallThumnailURL = map.get("thumbnail");
		        title = map.get("pdName");
		        			        
		        // Each label is a format string from resources. The row's value fills its
		        // placeholder, so a missing key is formatted as the text "null".
		        String goods_name = getString(R.string.text_book_author);
		        author = String.format(goods_name, map.get("author"));
		        
		        goods_name = getString(R.string.text_book_publisher);
		        publisher = String.format(goods_name, map.get("publisher"));
		        
		        goods_name = getString(R.string.text_book_reg_date);
		        fuzzyReturnAutoDate = String.format(goods_name, map.get("reg_date"));
		        
		        goods_name = getString(R.string.text_book_lending_due_date);
		        status = String.format(goods_name, map.get("lending_due_date"));
		        
		        contentsort = map.get("contentsort");
		        
		        holder.bookimg.toggleNewBookIcon();
		        if(contentsort != null && "109".equals(contentsort))
		        	holder.bookimg.toggleVodIcon();
		        
		        holder.bookimg.setThumbnailImageURL(smallThumnailURL);
		        holder.title.setText(title);
		        holder.author.setText(author);
		        holder.publisher.setText(publisher);
		        holder.reg_date.setText(fuzzyReturnAutoDate);
		        holder.lending_due_date.setText(status);
		        // One shared listener serves every row. It finds the row through the holder stored
		        // as the button's tag.
		        holder.cancel_button.setOnClickListener(buttonClick);
		        // The position is refreshed on every bind, so a recycled view's button acts on the
		        // row it shows now.
		        holder.position = position;
		        
		        holder.cancel_button.setTag(holder);

		        return v;
			}
			
			/**
			 * 예약 취소 클릭
			 */
			public View.OnClickListener buttonClick = new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The tag was set to the ViewHolder in getView, so holder.position is the
					// current row.
					ViewHolder holder = (ViewHolder) v.getTag();
					
					BFADevice device = new BFADevice(getActivity());
					
					if(device.isNetworkAlived())
					{
						KephLogon logon = Keph.sharedKeph().getLogonInfo();
						
						if(logon != null)
						{	
							MyActionTask task = new MyActionTask(getActivity(), logon.lib_id, logon.user_id, taskListener);
							// The argument order matters: taskListener parses the first argument
							// as the row position. The rest are the action code, then goods_id,
							// epubID and contentsort from the row.
							task.execute(String.valueOf(holder.position), String.valueOf(2), getItem(holder.position).get("goods_id"),
									getItem(holder.position).get("epubID"), getItem(holder.position).get("contentsort"));		// 2:대출신청취소
						}
					}
					else
					{
						// When offline, the cancel is not attempted. Only the cancel-failed
						// message is shown.
						BFAAlert.alert(getActivity(), getString(R.string.app_nofity), getString(R.string.message_network_cancel_fail)).show();
					}

				}
			};
			
			/**
			 * Caches a row's child views and its current position, so getView and the click
			 * listener skip findViewById.
			 */
			public class ViewHolder {
				LinearLayout book;
				BookView bookimg;
		        TextView title, author, publisher, reg_date, lending_due_date, cancel_button;
		        int position;
		    }
		}
	}
	
	/**
	 * Lists returned books. Tapping a row opens the book's detail screen, and the result comes
	 * back through the base onActivityResult.
	 */
	public static class MyReturn extends BookStatusFragment{
		
		/**
		 * Starts as null. The first successful page assigns the server's list here, and later
		 * pages are appended to it.
		 */
		protected List<HashMap<String, String>> bookList;
		private MyReturnListAdapter myReturnListAdapter;
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			
			View view = super.onCreateView(inflater, container, savedInstanceState);
			
			// The adapter starts empty. onPostExecute gives it bookList through setDatas after
			// each page.
			myReturnListAdapter = new MyReturnListAdapter(getActivity(), R.layout.book_status_returns_item, null);
			book_status_common_list.setAdapter(myReturnListAdapter);
			book_status_common_list.setOnScrollListener(new AbsListView.OnScrollListener() {
				
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					
					switch(scrollState)
					{
						case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
							
							// Same paging rule as the reserve list: load the next page when idle
							// at the last row and the total has not been reached.
							if (book_status_common_list.getLastVisiblePosition() + 1 == book_status_common_list.getCount() 
									&& TOTAL_COUNT > book_status_common_list.getCount() 
									&& !isShowLoading()) {
								
								CURRENT_PAGE++;
								dataExcute();
							}
							break;
						default:
							break;
					}
				}
				
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					
				}
			});
			
			book_status_common_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> adapter, View view, int position,
						long arg3) {
					
					// Each grid item is the row's map, and its goods_id picks the book for the
					// detail screen.
					HashMap<String, String> map = (HashMap<String, String>) adapter.getItemAtPosition(position);
					String goods_id = map.get("goods_id");
					
					Intent intent = BookDetailFragmentActivity.newInstance(getActivity(), goods_id);
					// The detail screen is opened with action flag 3 and request code 6. Code 6 is
					// the one onActivityResult handles.
					intent.putExtra("keph:key_action_flag", 3);
					
					startActivityForResult(intent, 6);
				}
			});
			
			return view;
		}

		@Override
		public void dataExcute() {
			// A new task per call, as each AsyncTask runs once.
			new MyReturnListTask().execute();
		}

		// =========================================================================
		// Inner classes
		public class MyReturnListTask extends AsyncTask<String, Integer, IN3Book> {

			@Override
			protected void onPreExecute() {
				showLoading();
			};
			
			@Override
			protected IN3Book doInBackground(String... params) {
				IN3Book in3book = null;
				
				KephLogon logon = Keph.sharedKeph().getLogonInfo();
				
				if(logon != null)
				{
					if(getActivity() == null)
						cancel(true);
					
					// Looks up the library URL and picks unique_id or user_id in the same way as
					// the reserve list.
					String cmsURL = Keph.sharedKeph().getCachedIN3Library(getActivity()).getFindByLibraryId(logon.lib_id).get("lib_url");

					String unique_id = logon.user_id;
					
					if(logon.unique_id == null || logon.unique_id.trim().isEmpty() == true)
					{
						unique_id = logon.user_id;
					}
					else
					{
						unique_id = logon.unique_id;
					}
					
					if(getActivity() == null)
						cancel(true);
					
					boolean isTablet = BFADevice.isTablet(getActivity());
					String device = "aphone";
					
					if(isTablet)
						device = "apad";
					
					IN3BookService un3book = KephIN3BookService.newIN3BookService(getActivity(), false);
					
					try {
						// Any exception becomes null, and onPostExecute then calls pageFailed.
						in3book = un3book.getBookReturnsForIN3Book(cmsURL, unique_id, device, CURRENT_PAGE, PAGE_ROW);
					} catch (Exception e) {
						e.printStackTrace();
						in3book = null;
					}
				}
					
				return in3book;
			}

			@Override
			protected void onProgressUpdate(Integer... values) {
				super.onProgressUpdate(values);
			}

			@Override
			protected void onPostExecute(IN3Book result) {
				dismissLoading();
				
				if(result != null)
				{
					TOTAL_COUNT = result.getCount();
					
					// On the first page bookList takes the server's list itself. On later pages
					// rows are appended to it.
					if(bookList == null)
						bookList = result.getBookList();
					else
						bookList.addAll(result.getBookList());
					
					// setDatas runs on every page because the first assignment above replaces the
					// list reference the adapter must read.
					myReturnListAdapter.setDatas(bookList);
					myReturnListAdapter.notifyDataSetChanged();
					
					if(getActivity() != null)
					{
						String count = String.format(getString(R.string.text_store_book_status_return), TOTAL_COUNT);
						book_status_count_text.setText(count);
					}
				}
				else
				{
					pageFailed();
				}
			}
		}
		
		/**
		 * Keeps its own datas reference and overrides getCount and getItem to read it. The list
		 * can then be swapped through setDatas, and a null list shows as empty.
		 */
		private class MyReturnListAdapter extends ArrayAdapter<HashMap<String, String>> {
			
			private Context ctx;
			private int redId;
			private List<HashMap<String, String>> datas;
			int w = getResources().getDimensionPixelSize(R.dimen.status_books_list_width), h = getResources().getDimensionPixelSize(R.dimen.status_books_list_height);

			public MyReturnListAdapter(Context context, int resource,
					List<HashMap<String, String>> datas) {
		        super(context, resource, datas);
		        
				ctx = context;
				redId = resource;
				this.datas = datas;
			}
			
			public void setDatas(List<HashMap<String, String>> datas) {
				this.datas = datas;
			}
			
			@Override
			public int getCount() {
				// A null list counts as zero rows, so the grid draws nothing before the first page
				// arrives.
				return datas == null ? 0 : datas.size();
			}

			@Override
			public HashMap<String, String> getItem(int position) {
				return datas == null ? null : datas.get(position);
			}

			@Override
			public long getItemId(int position) {
				
				return position;
			}
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View v = convertView;
		        ViewHolder holder;
		        // Builds a ViewHolder and BookView for a new row view, or reuses them from a
		        // recycled one.
		        if(convertView == null)
		        {
		            LayoutInflater vi = ((Activity) ctx).getLayoutInflater();
		            v = vi.inflate(redId, null);
		            
		            holder = new ViewHolder();
		            holder.book = (LinearLayout) v.findViewById(R.id.book_status_item_book);
		            holder.title = (TextView) v.findViewById(R.id.book_status_item_title);
		            holder.author = (TextView) v.findViewById(R.id.book_status_item_author);
		            holder.publisher = (TextView) v.findViewById(R.id.book_status_item_publisher);
		            holder.lending_date = (TextView) v.findViewById(R.id.book_status_item_lending_date);
		            holder.returned_date = (TextView) v.findViewById(R.id.book_status_item_returned_date);
		        	
		            holder.bookimg = new BookView(ctx, w, h);
			        
			        holder.book.addView(holder.bookimg);
			        v.setTag(holder);           
		        }
		        else{
		             holder = (ViewHolder) v.getTag();
		        }
		        
		        Map<String, String> map = getItem(position);
		        
		        String smallThumnailURL, title, author, publisher, fuzzyReturnAutoDate, status, contentsort;
		        
		        smallThumnailURL = map.get("thumbnail");
		        title = map.get("pdName");
		        
		        String goods_name = getString(R.string.text_book_author);
		        author = String.format(goods_name, map.get("author"));
		        
		        goods_name = getString(R.string.text_book_publisher);
		        publisher = String.format(goods_name, map.get("publisher"));
		        
		        // This row shows the lending and returned dates, formatted through their resource
		        // labels.
		        goods_name = getString(R.string.text_book_lending_date);
		        fuzzyReturnAutoDate = String.format(goods_name, map.get("lending_date"));
		        
		        goods_name = getString(R.string.text_book_returned_date);
		        status = String.format(goods_name, map.get("returned_date"));
		        
		        contentsort = map.get("contentsort");
		        
		        holder.bookimg.toggleNewBookIcon();
		        if(contentsort != null && "109".equals(contentsort))
		        	holder.bookimg.toggleVodIcon();
		        
		        holder.bookimg.setThumbnailImageURL(smallThumnailURL);
		        holder.title.setText(title);
		        holder.author.setText(author);
		        holder.publisher.setText(publisher);
		        holder.lending_date.setText(fuzzyReturnAutoDate);
		        holder.returned_date.setText(status);
		        holder.position = position;
		        
		        return v;
			}
			
			/**
			 * Holds a returned-book row's views and position.
			 */
			public class ViewHolder {
				LinearLayout book;
				BookView bookimg;
		        TextView title, author, publisher, lending_date, returned_date;
		        int position;
		    }
		}
	}
	
	/**
	 * Lists books on loan. Return and extend buttons appear only when the user's library allows
	 * them.
	 */
	public static class MyLent extends BookStatusFragment{
		private MyLentListAdapter myLentListAdapter;
		protected List<HashMap<String, String>> bookList = new ArrayList<HashMap<String,String>>();
		
		/**
		 * Handles MyActionTask results for both row buttons. params[0] is the row position and
		 * params[1] the action flag, as passed by buttonClick.
		 */
		TaskListener taskListener = new TaskListener() {
			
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
				
				if(result != null)
				{
					int position = Integer.parseInt(params[0]);
					int flag = Integer.parseInt(params[1]);
					
					// A successful return (flag 3, code "Y") empties the list, resets to page 1,
					// lowers the count by one and reloads.
					if(3 == flag && "Y".equals(result.getCode()))			// 반납
					{
						bookList.remove(position);
						// Server pages shift after a return, so the rows are reloaded from the first page.
						bookList.clear();
						CURRENT_PAGE = 1;
						myLentListAdapter.notifyDataSetChanged();
						
						String count = String.format(getString(R.string.text_store_book_status_lent), --TOTAL_COUNT);
						book_status_count_text.setText(count);
						dataExcute();
					}
					else if(4 == flag) // 연장
					{
						String return_date = result.getValue("Lending_expired_date");
						
						// A null or blank date leaves the row unchanged. The server message below
						// is still shown.
						if(return_date != null && !return_date.trim().isEmpty())
						{
							bookList.get(position).put("lending_expired_date", return_date);
							myLentListAdapter.notifyDataSetChanged();
						}
					}
					
					BFAAlert.alert(getActivity(), result.getMessage()).show();
				}
				else
					BFAAlert.alert(getActivity(), getActivity().getString(R.string.message_action_error)).show();
			}
		};
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			
			View view = super.onCreateView(inflater, container, savedInstanceState);
			
			myLentListAdapter = new MyLentListAdapter(getActivity(), R.layout.book_status_lents_item, bookList);
			book_status_common_list.setAdapter(myLentListAdapter);
			// Same rule as the other lists: the next page loads when scrolling stops at the last
			// row and TOTAL_COUNT is larger than the rows shown.
			book_status_common_list.setOnScrollListener(new AbsListView.OnScrollListener() {
				
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					
					switch(scrollState)
					{
						case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
							
							if (book_status_common_list.getLastVisiblePosition() + 1 == book_status_common_list.getCount() 
									&& TOTAL_COUNT > book_status_common_list.getCount() 
									&& !isShowLoading()) {
								
								CURRENT_PAGE++;
								dataExcute();
							}
							break;
						default:
							break;
					}
				}
				
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					
				}
			});
			
			return view;
		}

		@Override
		public void dataExcute() {
			// Each call starts a fresh task for the current CURRENT_PAGE.
			new MyLentListTask().execute();
		}
		
		// =========================================================================
		// Inner classes
		
		public class MyLentListTask extends AsyncTask<String, Integer, IN3Book> {

			@Override
			protected void onPreExecute() {
				showLoading();
			};
			
			@Override
			protected IN3Book doInBackground(String... params) {
				IN3Book in3book = null;
				
				KephLogon logon = Keph.sharedKeph().getLogonInfo();
				
				if(logon != null)
				{
					if(getActivity() == null)
						cancel(true);
					
					// Resolves the library URL and the user identifier exactly as the other list
					// tasks do.
					String cmsURL = Keph.sharedKeph().getCachedIN3Library(getActivity()).getFindByLibraryId(logon.lib_id).get("lib_url");

					String unique_id = logon.user_id;
					
					if(logon.unique_id == null || logon.unique_id.trim().isEmpty() == true)
					{
						unique_id = logon.user_id;
					}
					else
					{
						unique_id = logon.unique_id;
					}
					
					if(getActivity() == null)
						cancel(true);
					
					boolean isTablet = BFADevice.isTablet(getActivity());
					String device = "aphone";
					
					if(isTablet)
						device = "apad";
					
					IN3BookService un3book = KephIN3BookService.newIN3BookService(getActivity(), false);
					
					try {
						// Fetches page CURRENT_PAGE of lent books. An exception becomes null,
						// which leads to pageFailed.
						in3book = un3book.getBookLentsForIN3Book(cmsURL, unique_id, device, CURRENT_PAGE, PAGE_ROW);
					} catch (Exception e) {
						e.printStackTrace();
						in3book = null;
					}
				}
					
				return in3book;
			}

			@Override
			protected void onProgressUpdate(Integer... values) {
				super.onProgressUpdate(values);
			}

			@Override
			protected void onPostExecute(IN3Book result) {
				dismissLoading();
				
				if(result != null)
				{
					// The server total replaces TOTAL_COUNT, and the page's rows are appended to
					// bookList before the adapter is notified.
					TOTAL_COUNT = result.getCount();
					
					if(bookList == null)
						bookList = result.getBookList();
					else
						bookList.addAll(result.getBookList());
					
					myLentListAdapter.notifyDataSetChanged();
					
					if(getActivity() != null)
					{
						String count = String.format(getString(R.string.text_store_book_status_lent), TOTAL_COUNT);
						book_status_count_text.setText(count);
					}
				}
				else
				{
					pageFailed();
				}
			}
		}
		
		/**
		 * Binds each lent-book row. It decides once, in the constructor, whether the return and
		 * extend buttons are offered.
		 */
		private class MyLentListAdapter extends ArrayAdapter<HashMap<String, String>> {
			
			private Context ctx;
			private int redId;
			int w = getResources().getDimensionPixelSize(R.dimen.status_books_list_width), h = getResources().getDimensionPixelSize(R.dimen.status_books_list_height);
			/**
			 * Stays false without a logon. It becomes true only when the library's lib_isRent
			 * value is exactly "1".
			 */
			boolean isRent = false;
			
			public MyLentListAdapter(Context context, int resource,
					List<HashMap<String, String>> datas) {
				super(context, resource, datas);
		        
				ctx = context;
				redId = resource;
				
				KephLogon logon = Keph.sharedKeph().getLogonInfo();
				if(logon != null)
				{
					String lib_id = logon.lib_id;
					// The rent flag comes from the same cached library record that supplies
					// lib_url to the list tasks.
					String flag_rent = (String) Keph.sharedKeph().getCachedIN3Library(getActivity()).getFindByLibraryId(lib_id).get("lib_isRent");

					if(flag_rent != null && flag_rent.equals("1"))
						isRent = true;
					else
						isRent = false;
				}
			}
			
			@Override
			public long getItemId(int position) {
				
				return position;
			}
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View v = convertView;
		        ViewHolder holder;
		        if(convertView == null)
		        {
		            LayoutInflater vi = ((Activity) ctx).getLayoutInflater();
		            v = vi.inflate(redId, null);
		            
		            holder = new ViewHolder();
		            holder.book = (LinearLayout) v.findViewById(R.id.book_status_item_book);
		            holder.title = (TextView) v.findViewById(R.id.book_status_item_title);
		            holder.author = (TextView) v.findViewById(R.id.book_status_item_author);
		            holder.publisher = (TextView) v.findViewById(R.id.book_status_item_publisher);
		            holder.lending_date = (TextView) v.findViewById(R.id.book_status_item_lending_date);
		            holder.expried_date = (TextView) v.findViewById(R.id.book_status_item_expried_date);
		            
		            holder.delay_button = (TextView) v.findViewById(R.id.book_status_item_delay);
		            holder.return_button = (TextView) v.findViewById(R.id.book_status_item_return);
		        	
		            holder.bookimg = new BookView(ctx, w, h);
			        
			        holder.book.addView(holder.bookimg);
		            v.setTag(holder);           
		        }
		        else{
		             holder = (ViewHolder) v.getTag();
		        }
		        
		        HashMap<String, String> map = getItem(position);
		        
		        String smallThumnailURL, title, author, publisher, fuzzyReturnAutoDate, status, contentsort;
		        
		        smallThumnailURL = map.get("thumbnail");
		        title = map.get("pdName");
		        
		        String goods_name = getString(R.string.text_book_author);
		        author = String.format(goods_name, map.get("author"));
		        
		        goods_name = getString(R.string.text_book_publisher);
		        publisher = String.format(goods_name, map.get("publisher"));
		        
		        goods_name = getString(R.string.text_book_lending_date);
		        // substring keeps only the first ten characters of each date. A longer stored
		        // value shows just its leading part.
		        fuzzyReturnAutoDate = String.format(goods_name, map.get("lending_date").substring(0, 10));
		        
		        goods_name = getString(R.string.text_book_expried_date);
		        status = String.format(goods_name, map.get("lending_expired_date").substring(0, 10));
		        
		        contentsort = map.get("contentsort");
		        
		        holder.bookimg.toggleNewBookIcon();
		        if(contentsort != null && "109".equals(contentsort))
		        	holder.bookimg.toggleVodIcon();
		        
		        holder.bookimg.setThumbnailImageURL(smallThumnailURL);
		        holder.title.setText(title);
		        holder.author.setText(author);
		        holder.publisher.setText(publisher);
		        holder.lending_date.setText(fuzzyReturnAutoDate);
		        holder.expried_date.setText(status);
		        holder.position = position;
		        
		        // With renting enabled, both buttons are shown and wired to the shared listener
		        // through the holder tag. Otherwise they are removed from the layout with GONE.
		        if(isRent)
		        {
		        	holder.delay_button.setVisibility(View.VISIBLE);
		        	holder.return_button.setVisibility(View.VISIBLE);
		        	
		        	holder.delay_button.setOnClickListener(buttonClick);
			        holder.return_button.setOnClickListener(buttonClick);
			        
			        // The tag gives buttonClick the holder, and so the row's current position.
			        holder.delay_button.setTag(holder);
			        holder.return_button.setTag(holder);
		        }
		        else
		        {
		        	holder.delay_button.setVisibility(View.GONE);
		        	holder.return_button.setVisibility(View.GONE);
		        }
		        
		        return v;
			}
			
			/**
			 * 반납 및 연장 클릭
			 */
			public View.OnClickListener buttonClick = new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ViewHolder holder = (ViewHolder) v.getTag();
					// The flag follows the clicked button's id: 4 for the delay button, 3 for the
					// return button. Any other id keeps -1 and the generic connection message.
					int flag = -1;
					String location = getString(R.string.message_network_connection_fail);
					
					if(R.id.book_status_item_delay == v.getId())
					{
						flag = 4;
						location = getString(R.string.message_network_extend_fail);
					}
					else if(R.id.book_status_item_return == v.getId())
					{
						flag = 3;
						location = getString(R.string.message_network_return_fail);
					}
					
					BFADevice device = new BFADevice(getActivity());
					
					// When offline, the message matches the action tried: an extend failure, a
					// return failure or the generic one.
					if(device.isNetworkAlived())
					{
						KephLogon logon = Keph.sharedKeph().getLogonInfo();
						
						if(logon != null)
						{	
							// Unlike the reserve list, this task also receives the logon password.
							// The arguments start with the position and flag that taskListener
							// parses.
							MyActionTask task = new MyActionTask(getActivity(), logon.lib_id, logon.user_id, logon.user_passwd, taskListener);
							task.execute(String.valueOf(holder.position), String.valueOf(flag), getItem(holder.position).get("goods_id"),
									getItem(holder.position).get("epubID"), getItem(holder.position).get("contentsort"));
						}
					}
					else
					{
						BFAAlert.alert(getActivity(), getString(R.string.app_nofity), location).show();
					}				
				}
			};
			
			/**
			 * Holds a lent row's views, both action buttons and the position the buttons act on.
			 */
			public class ViewHolder {
				LinearLayout book;
				BookView bookimg;
		        TextView title, author, publisher, lending_date, expried_date;
		        TextView delay_button, return_button;
		        int position;
		    }
		}
	}
	
	
}
