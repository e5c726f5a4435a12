/*
 * Shows book categories as a list whose rows each hold several category cells. Each cell shows the
 * category's count, its name and up to six book thumbnails. refreshList runs on every resume and
 * reloads categoryList from the database at depth 3. When the category counts do not add up to the
 * total book count, it appends an extra "기타" entry for the difference. The adapter and onClick
 * both read categoryList by absolute index, so a cell's tag points into the list as it stood at
 * the last refresh. Tapping a cell opens a modal SetBookShelfFragment for that category.
 */
package com.garvirio.crema.lunar.ui.fragment.mypage;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvirio.crema.lunar.common.CremaFragment;
import com.garvirio.crema.lunar.ui.fragment.BookShelfListFragment;
import com.garvirio.crema.lunar.ui.fragment.SetBookShelfFragment;
import com.garvirio.crema.module.db.object.BookInfo;
import com.garvirio.crema.module.db.object.PurchaseCategory;
import com.garvirio.crema.module.ui.AsyncImageView;
import com.garvirio.crema.module.util.Utils;
import com.quavolio.ebook.fourth.FragmentRefreshInterface;
import com.quavolio.ebook.fourth.R;

import java.util.ArrayList;
import java.util.Collections;

public class CategoryFragment extends CremaFragment implements View.OnClickListener, FragmentRefreshInterface {
	/**
	 * The same depth is passed to selectCategoryList and to selectBookInfoByCategory, so the
	 * category rows and their thumbnail lookups use one level.
	 */
	private int depth = 3;
	private ArrayList<PurchaseCategory> categoryList;
	
	private ListView lvCategoryList;
	private TextView tvListEmptyMsg;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The list is created empty before the adapter is attached, so getCount sees size 0 until
		// the first refresh in onResume.
		categoryList = new ArrayList<PurchaseCategory>();
		View rootview = inflater.inflate(R.layout.fragment_category, container, false);
		lvCategoryList = (ListView)rootview.findViewById(R.id.lv_category_list);
		lvCategoryList.setAdapter(listAdapter);
		tvListEmptyMsg = (TextView)rootview.findViewById(R.id.tv_list_empty_msg);
		return rootview;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		refreshList();
	}
	
	public void refreshList() {
		// refreshList is public and part of FragmentRefreshInterface, so the view may not exist
		// yet when it is called.
		if(tvListEmptyMsg != null) {
			tvListEmptyMsg.setVisibility(View.GONE);
		}
		
		// This is the total book count with both filter arguments null; it is compared below with
		// the sum of the per-category counts.
		int totalDownbookCount = getDBHelper().getBookTotalCount(null, null);
		categoryList = getDBHelper().selectCategoryList(this.depth, true, null, "BookInfo", false, null);
		
		// category count total
		int categoryCountSum = 0;
		for(PurchaseCategory purchaseCategory : categoryList) {
			// cnt is held as a string; Integer.parseInt throws NumberFormatException if it is not
			// numeric.
			categoryCountSum += Integer.parseInt(purchaseCategory.cnt);
		}
		
		// etc category count
		int etcCount = totalDownbookCount - categoryCountSum;
		// Any nonzero difference adds the entry. When the sums match, the list is left in its
		// query order with no re-sort.
		if(etcCount != 0) {
			categoryList.add(new PurchaseCategory("0", Integer.toString(etcCount), "기타"));
			Collections.sort(categoryList, new TotalFragment.cntCompare());
		}
		
		// The empty message is shown only when there are no category rows and no extra entry.
		if(categoryList.size() == 0) {
			tvListEmptyMsg.setVisibility(View.VISIBLE);
		}
		listAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onClick(View v) {
		// The tag is the absolute categoryList index set in getView, not the row position.
		int index = (int)v.getTag();
		PurchaseCategory category = categoryList.get(index);

		Bundle bundle = new Bundle();
		bundle.putString("shelf_title", category.dispNm);
		// The shelf type travels as an enum ordinal, so the receiver has to map it back with the
		// same enum order.
		bundle.putInt("shelf_type", BookShelfListFragment.ShelfType.CATEGORY.ordinal());
		bundle.putString("category_no", category.dispNo);
		SetBookShelfFragment setBookShelfFragment = new SetBookShelfFragment();
		setBookShelfFragment.setArguments(bundle);
		AddModalFragment(R.id.fragment_container, setBookShelfFragment);
	}
	
	private BaseAdapter listAdapter = new BaseAdapter() {
		@Override
		public int getCount() {
			// Column count comes from inflating the row layout and counting its child cells.
			// Example: 7 categories in 3 columns give ceil(7/3) = 3 rows.
			int columnCount = ((LinearLayout)getActivity().getLayoutInflater().inflate(R.layout.category_list_item, null)).getChildCount();
			return (int)Math.ceil((double)categoryList.size() / (double)columnCount);
		}
		
		@Override
		public Object getItem(int position) {
			return null;
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView is ignored, so a fresh row is inflated on every call.
			View view = getActivity().getLayoutInflater().inflate(R.layout.category_list_item, null);
			
			int columnCount = ((LinearLayout)view).getChildCount();
			
			for(int i = 0; i < columnCount; i++) {
				// Example: row 2 with 3 columns gives indices 6, 7 and 8 for i = 0, 1 and 2.
				int index = position * columnCount + i;
				
				// Cells past the end of the list are left exactly as the layout inflates them.
				if(index < categoryList.size()) {
					PurchaseCategory category = categoryList.get(index);
					
					RelativeLayout cell = (RelativeLayout)((LinearLayout)view).getChildAt(i);
					
					// category count set
					TextView tvCategoryCount = (TextView)cell.findViewById(R.id.tv_category_count);
					tvCategoryCount.setText(category.cnt);
					
					// category name set
					TextView tvCategoryName = (TextView)cell.findViewById(R.id.tv_category_name);
					tvCategoryName.setText(category.dispNm);
					
					cell.setTag(index);
					cell.setOnClickListener(CategoryFragment.this);
					cell.setVisibility(View.VISIBLE);
					
					// category image set
					ArrayList<BookInfo> bookInfoListt = getDBHelper().selectBookInfoByCategory(category.dispNo, depth, null, null, false);
					int maxThumbnail = 0;
					// At most six thumbnails are shown, filling views named iv_category_img_0
					// through iv_category_img_5, which are resolved by name below.
					if(bookInfoListt.size() > 6) { // thumbnails in category 
						maxThumbnail = 6;
					} else {
						maxThumbnail = bookInfoListt.size();
					}
					for(int j = 0; j < maxThumbnail; j++) {
						AsyncImageView ivCategoryImg = (AsyncImageView)cell.findViewById(getResources().getIdentifier("iv_category_img_" + j, "id", getActivity().getPackageName()));
						View vCategoryDisable = cell.findViewById(getResources().getIdentifier("v_category_disable_" + j, "id", getActivity().getPackageName()));
						// A book with a non-empty lockPW shows the secret icon instead of its
						// thumbnail, and its disable overlay is not touched.
						if(!TextUtils.isEmpty(bookInfoListt.get(j).lockPW)) { // if book is secret
							ivCategoryImg.setImageResource(R.color.transparent);
							ivCategoryImg.setBackgroundResource(R.drawable.icon_secret);
						} else {
							// The in-memory bitmap cache is checked first; only on a miss is the
							// image loaded asynchronously from thumbnailUrl.
							Bitmap bitmap = AsyncImageView.getHardCache(bookInfoListt.get(j).thumbnailUrl);
							if(bitmap == null) {
								ivCategoryImg.setIsAsyncFileLoad(true);
								ivCategoryImg.loadImage(bookInfoListt.get(j).thumbnailUrl, false);
							} else {
								ivCategoryImg.setImageBitmap(bitmap);
							}
							
							// The overlay marks rent-type books whose rental is no longer
							// available.
							if(Utils.isRentType(bookInfoListt.get(j)) && !Utils.isAvailableRent(bookInfoListt.get(j))) {
								vCategoryDisable.setVisibility(View.VISIBLE);
							} else {
								vCategoryDisable.setVisibility(View.GONE);
							}
						}
					}
				}
			}
			
			return view;
		}
	};
}
