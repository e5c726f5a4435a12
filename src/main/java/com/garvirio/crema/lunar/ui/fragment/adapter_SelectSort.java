/*
 * Fills rows of R.layout.item_sortname from a fixed array of labels, showing each label's
 * toString. The check image is visible only on the row whose position equals the sort index given
 * to the constructor. The index never changes after that, and a value outside 0 to length minus 1
 * leaves every row unchecked.
 */
package com.garvirio.crema.lunar.ui.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavolio.ebook.fourth.R;

/**
 * 정렬 항목 선택 목록 어댑터. 선택된 항목에 체크 표시를 한다.
 */

public class adapter_SelectSort extends BaseAdapter {

	private Context mContext;
	private int mSortId = -1;
	/**
	 * The labels; getCount is their length, and each row's text is its label's toString.
	 */
	private CharSequence[] purchase_st;

	public adapter_SelectSort(Context context,int SortId,CharSequence[] charList){
		mContext =context;
		mSortId = SortId;
		purchase_st = charList;
	}
	
    /**
     * Caches the two child views so that recycled rows skip findViewById.
     */
    class ViewHolder {
		TextView mTextViewName;
		ImageView mCheck;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewHolder mHolder;
        if(v == null) {
            mHolder = new ViewHolder();
            LayoutInflater mInflater = (LayoutInflater)mContext.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
            v = mInflater.inflate(R.layout.item_sortname, null);

            mHolder.mTextViewName = (TextView) v.findViewById(R.id.myTextView);
            mHolder.mCheck = (ImageView) v.findViewById(R.id.imageView);
            v.setTag(mHolder);
        }else{
            mHolder = (ViewHolder)v.getTag();
        }
        mHolder.mTextViewName.setText( getItem(position).toString() );
		if(position == mSortId) {
			mHolder.mCheck.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE keeps the image's space, so checked and unchecked rows stay aligned.
			mHolder.mCheck.setVisibility(View.INVISIBLE);
		}
		
        return v;
    }
    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so callers must go by position, not id.
        return 0;
    }
    @Override
    public Object getItem(int position) {
        return purchase_st[position];
    }
    @Override
    public int getCount() {
        return purchase_st.length;
    }
}
