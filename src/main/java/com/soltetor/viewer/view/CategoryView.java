/*
 * Shows one main category row that expands into a list of its middle categories, which are fetched
 * from the library server. setItem binds the row to a map holding the main category's name, count
 * and ids. The first tap on the header starts a CategoryTask, whose result fills the sub-list and
 * opens it; later taps only toggle it. Opening and closing are reported to the
 * OnCategoryClickListener with null ids and "true" or "false", while a tap on a sub row reports
 * the main id, the middle id, its sort and a combined name.
 */
package com.soltetor.viewer.view;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soltetor.viewer.Keph;
import com.soltetor.viewer.KephLogon;
import com.soltetor.viewer.R;
import com.soltetor.viewer.service.KephIN3BookService;

import java.util.HashMap;
import java.util.List;

import kr.co.beltevan.android.BFADevice;
import kr.co.pelbenex.ebook.service.book.IN3BookCategory;
import kr.co.pelbenex.ebook.service.book.IN3BookService;

/**
 * 카테고리 뷰<br>
 * 
 */
public class CategoryView extends LinearLayout implements View.OnClickListener {

	/**
	 * Header row; its clicks drive both loading and toggling.
	 */
	private RelativeLayout category_depth1;
	/**
	 * Holds one CategorySubView per middle category; its visibility is the open state that isOpen
	 * reads.
	 */
	private LinearLayout category_depth2;

	private TextView category_depth1_text;
	private ImageView category_depth1_arr;
	private TextView category_depth1_count;

	private Context mContext;

	public CategoryView(Context context) {
		this(context, null);
	}

	public CategoryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		init();
	}


	private HashMap<String,String>  item;
	/**
	 * Middle categories from the last successful load; null means nothing is loaded yet, so the
	 * next header tap starts a request instead of toggling.
	 */
	private List<HashMap<String,String>>  categoryList;
	/**
	 * Row index reported to the listener; it stays -1 until setPosition is called.
	 */
	private int position = -1;
	/**
	 * The request in flight, or null; at most one runs at a time for each row.
	 */
	private CategoryTask categoryTask;

	/**
	 * 초기화
	 */
	public void init() {

		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.category_view, this,true);


		category_depth1 = (RelativeLayout) findViewById(R.id.category_depth1);
		category_depth2 = (LinearLayout) findViewById(R.id.category_depth2);

		category_depth2.setVisibility(View.GONE);

		category_depth1_text = (TextView) findViewById(R.id.category_depth1_text);
		category_depth1_arr = (ImageView) findViewById(R.id.category_depth1_arr);
		category_depth1_count = (TextView) findViewById(R.id.category_depth1_count);

		//초기화
		category_depth1_arr.setVisibility(View.GONE);

		category_depth1.setOnClickListener(this);
		
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public void setItem(HashMap<String, String> item) {
		// The maps are compared by reference, so rebinding the same map only refreshes the text
		// and keeps the loaded sub-list and its open state.
		if (this.item != item) {
			// a reused row drops the sub-list it loaded for its previous category
			if (categoryTask != null) {
				// The cancelled task's result is never applied, because it is no longer the
				// current task when onPostExecute checks.
				categoryTask.cancel(false);
				categoryTask = null;
			}
			categoryList = null;
			category_depth2.removeAllViews();
			closeSubList();
		}
		this.item = item;
		setText(item.get("main_cate_name"));
		setCount(item.get("category_cnt"));
	}

	/**
	 * 텍스트 설정
	 * @param text
	 */
	public void setText(String text) {
		category_depth1_text.setText(text);
	}

	/**
	 * 카운트 설정
	 * @param count
	 */
	public void setCount(String count) {
		category_depth1_count.setText(count);
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// A null list means either no load yet or a failed one, so tapping again retries; the
		// inner check keeps repeated taps during a load from starting a second task.
		if(categoryList == null){
			if (categoryTask == null) {
				categoryTask = new CategoryTask();
				categoryTask.execute();
			}
		} else {
			toggle();
		}
	}

	public void toggle(){
		if(isOpen()){
			closeSubList();
			// The open state is sent in the middleCateId slot as the string "true" or "false",
			// with cateId, sort and name all null.
			categoryClickListener.onCategoryClick(null, position, "false", null, null);
		} else {
			//열때 하위 카테고리를 오픈한다.
			category_depth1_arr.setVisibility(View.VISIBLE);
			category_depth2.setVisibility(View.VISIBLE);
			categoryClickListener.onCategoryClick(null, position, "true", null, null);
		}
	}

	public boolean isOpen(){
		return category_depth2.getVisibility() == View.VISIBLE;
	}

	public void closeSubList(){
		category_depth1_arr.setVisibility(View.GONE);
		category_depth2.setVisibility(View.GONE);
	}



	public class CategoryTask extends AsyncTask<String, Integer, IN3BookCategory>{

		/**
		 * Captured when the task is constructed, so a later setItem on the same row does not
		 * change which category this request asks for.
		 */
		private final HashMap<String,String> taskItem = item;

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected IN3BookCategory doInBackground(String... params){

			KephLogon logon = Keph.sharedKeph().getLogonInfo();
			IN3BookCategory in3Book = null;

			if(logon != null){

				// The library URL is looked up in the cached library list by the logged-on user's
				// library id.
				String lib_url = Keph.sharedKeph().getCachedIN3Library(mContext).getFindByLibraryId(logon.lib_id).get("lib_url");

				boolean isTablet = BFADevice.isTablet(mContext);
				// Device type sent with the request: "apad" on tablets, otherwise "aphone".
				String device = "aphone";
				if(isTablet){
					device = "apad";
				}

				IN3BookService in3books = KephIN3BookService.newIN3BookService(mContext, true);
				try {
					// Asks for the "middle" level under this main category; any failure is printed
					// and leaves the result null.
					in3Book = in3books.getBookCategoriesForIN3BookCategory(lib_url, logon.user_id, "middle",taskItem.get("main_cate_id") ,taskItem.get("contentsort"),device);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Null when no one is logged on or when the call failed.
			return in3Book;
		}


		@Override
		protected void onProgressUpdate(Integer... values) {

		}

		@Override
		protected void onPostExecute(IN3BookCategory result){
			
			// Drops the result of a task that setItem has since replaced or cancelled, so a reused
			// row never shows another category's children.
			if (categoryTask != this) {
				return;
			}
			// Cleared before the result is checked, so a failed load lets the next tap start a new
			// task.
			categoryTask = null;
			if (result != null) {

				categoryList = result.getCategoryList();

				//카테고리를 세팅 한다.
				for (int i = 0; i < categoryList.size(); i++) {
					HashMap<String,String> subItem = categoryList.get(i);
					CategorySubView subView = new CategorySubView(mContext);
					subView.setItem(subItem);

					category_depth2.addView(subView);

					// Each sub row carries its map and index in a ViewHolder tag for
					// subCategoryClick to read back; the third middle category gets position 2.
					ViewHolder holder = new ViewHolder();
					holder.item = subItem;
					holder.position = i;

					subView.setTag(holder);
					subView.setOnClickListener(subCategoryClick);
				}

				// The sub-list is still hidden at this point, so toggle opens it and reports
				// "true".
				toggle();
			}
		}
	}

	public class ViewHolder{
		HashMap<String,String> item;
		int position;
	}

	/**
	 * OnCategoryClickListener
	 *
	 */
	public interface OnCategoryClickListener{

		/**
		 * 카테고리  클릭
		 * @param cateId
		 * @param itemPosition 전체 리스트에서의 위치(카테고리들 중에서)
		 * @param middleCateId
		 * @param contentSort
		 */
		public void onCategoryClick(String cateId, int itemPosition, String middleCateId, String contentSort, String name);
	}

	private OnCategoryClickListener categoryClickListener;

	/**
	 * OnCategoryClickListener 설정
	 * @param listener
	 */
	public void setOnCategoryClickListener(OnCategoryClickListener listener){
		this.categoryClickListener = listener;
	}

	public View.OnClickListener subCategoryClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if(categoryClickListener != null){
				ViewHolder holder = (ViewHolder) v.getTag();
				// The main id comes from the row's current item; setItem removes the sub rows
				// whenever item changes to a different map, so the two stay in step.
				String cateId = item.get("main_cate_id");
				// The display name joins the main and middle names with ">", so main "A" and
				// middle "B" give "A>B".
				String curName = item.get("main_cate_name") + ">" + holder.item.get("middle_cate_name");
				categoryClickListener.onCategoryClick(cateId, holder.position, holder.item.get("middle_cate_id"), holder.item.get("contentsort"), curName);
			}
		}

	};
}
