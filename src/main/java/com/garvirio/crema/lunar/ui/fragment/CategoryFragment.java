/*
 * Lists the categories that have at least one stored book, each with its count, and opens the
 * chosen one. onResume rebuilds _usedCategory from Const.CATEGORY_LIST and only then attaches the
 * adapter, since the adapter reads that list. Each row button's tag is its index into that list.
 * On a tablet this screen is a popup, so the close button and category taps close it first; on a
 * phone close finishes the activity and a category is pushed as a CategoryBookshelfFragment.
 */
package com.garvirio.crema.lunar.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.garvirio.crema.lunar.common.CremaFragment;
import com.garvirio.crema.lunar.ui.sidemenu.CategoryBookShelfActivity;
import com.garvirio.crema.module.common.Const;
import com.garvirio.crema.module.db.DBHelper;
import com.garvirio.crema.module.db.object.CategoryInfo;
import com.garvirio.crema.module.util.Utils;
import com.quavolio.ebook.fourth.R;

import java.util.ArrayList;

public class CategoryFragment extends CremaFragment implements View.OnClickListener {
	DBHelper _dbHelper;
	
	ListView _listCategory = null;
	ArrayList<CategoryInfo> _usedCategory;
	BaseAdapter _adapterCategory = new BaseAdapter() {
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) { // cell 생성
				convertView = getActivity().getLayoutInflater().inflate(R.layout.category_cell, null);
			}
			CategoryInfo categoryInfo = _usedCategory.get(position);
			// The count is queried from the database each time a row is drawn; it is not cached
			// from the filtering in onResume.
			int bookCount = _dbHelper.getCategoryBookInfoCount(categoryInfo.categoryNo, "");
			((TextView)convertView.findViewById(R.id.text_category_name)).setText(categoryInfo.categoryName);
			((TextView)convertView.findViewById(R.id.text_category_book_count)).setText(" (" + bookCount + ")");
			
			((Button)convertView.findViewById(R.id.button_category)).setTag(Integer.valueOf(position));
			((Button)convertView.findViewById(R.id.button_category)).setOnClickListener(CategoryFragment.this);
			
			return convertView;
		}
		
		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		@Override
		public Object getItem(int position) {
			return null;
		}
		
		@Override
		public int getCount() {
			return _usedCategory.size();
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.category_fragment, null);

		view.findViewById(R.id.button_close).setOnClickListener(this);
		
		_listCategory = (ListView)view.findViewById(R.id.list_category);
		
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		_dbHelper = getDBHelper();
		
		_usedCategory = new ArrayList<CategoryInfo>();
		// Categories with zero books are dropped, so list positions do not match
		// Const.CATEGORY_LIST indices.
		for (int i = 0; i < Const.CATEGORY_LIST.length; i++) {
			CategoryInfo categoryInfo = Const.CATEGORY_LIST[i];
			if (_dbHelper.getCategoryBookInfoCount(categoryInfo.categoryNo, "") != 0) {
				_usedCategory.add(categoryInfo);
			}
		}
		
		_listCategory.setAdapter(_adapterCategory);
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		
		if (id == R.id.button_close) {
			if (Utils.isTablet(getActivity())) {
				// popup 모드
				popupClose();
			} else  {
				// phone
				getActivity().finish();
			}
		} else if (id == R.id.button_category) {
			// The tag is a position in _usedCategory as it was built in the last onResume.
			int index = (Integer) v.getTag();
			CategoryInfo categoryInfo = _usedCategory.get(index);
			
			if (Utils.isTablet(getActivity())) {
				// 태블릿은 화면에 띄운다
				popupClose();
				
				// The tablet path passes only the category number. The phone path below also sets
				// "activity" to "N" and stays inside this activity's fragment container.
				Intent intent = new Intent(getActivity(), CategoryBookShelfActivity.class);
				intent.putExtra("categoryNo", categoryInfo.categoryNo);
				startActivity(intent);
			} else {
				// 휴대폰은 그냥 항목을 띄운다.
				Bundle arg = new Bundle();
				arg.putString("categoryNo", categoryInfo.categoryNo);
				arg.putString("activity", "N");
				CategoryBookshelfFragment categoryBookshelfFragment = new CategoryBookshelfFragment();
				categoryBookshelfFragment.setArguments(arg);
				pushFragment(R.id.category_fragment_container, categoryBookshelfFragment);
			}
		}
		
	}
}
