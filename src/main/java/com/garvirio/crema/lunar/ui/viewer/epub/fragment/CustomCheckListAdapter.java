/*
 * Supplies a font picker list. Each row shows a font's name drawn in that font's own typeface,
 * plus a check icon on the row at `mIndex`. Rows are recycled through a `ViewHolder` stored in the
 * view's tag.
 */
package com.garvirio.crema.lunar.ui.viewer.epub.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvirio.crema.module.db.object.FontInfo;
import com.quavolio.ebook.fourth.R;

import java.util.ArrayList;

public class CustomCheckListAdapter extends BaseAdapter{

	private Context mContext;
	/**
	 * -1 matches no position, so no row is checked. The two-argument constructor leaves this value
	 * unchanged.
	 */
	private int mIndex = -1;
	ArrayList<FontInfo> mFontInfos;
	
	public CustomCheckListAdapter(Context cont, int iIndex, ArrayList<FontInfo> fonts){
		mContext=cont;
		mIndex = iIndex;
		mFontInfos = fonts;
	}
	
	public CustomCheckListAdapter(Context cont, ArrayList<FontInfo> fonts){
		mContext = cont;
		mFontInfos = fonts; 
	}
	
	/**
	 * Only changes the stored index; the check icon moves when rows are next drawn.
	 */
	public void setIndex(int iIndex){
		mIndex = iIndex;
	}
	
 
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder mHolder;
		
		if(convertView==null){
			mHolder = new ViewHolder();
			// `mContext` must be an `Activity`, because its layout inflater is used here.
			convertView =((Activity)mContext).getLayoutInflater().inflate(R.layout.custom_check_list_item, null);
			mHolder.mTextViewName = (TextView)convertView.findViewById(R.id.myTextView);
			mHolder.mCheck = (ImageView) convertView.findViewById(R.id.imageView);
			convertView.setTag(mHolder);
		}else{
			mHolder = (ViewHolder)convertView.getTag();
		}
		
		final int pos = position;
		
		FontInfo fi = (FontInfo)getItem(pos);
		mHolder.mTextViewName.setText(fi.fontName);
		
		// If the font file cannot be loaded, the error is logged and a recycled row keeps whatever
		// typeface it had before.
		try {
			mHolder.mTextViewName.setTypeface(Typeface.createFromFile(fi.path));
		} catch (Exception e) {
			Log.e("yes24", "settypeface error font = "+fi.fontName);
		}
		
		if(pos == mIndex){
            mHolder.mCheck.setVisibility(View.VISIBLE);
        } else {
            mHolder.mCheck.setVisibility(View.GONE);
        }
		
		return convertView;
	}
	
	@Override
	public long getItemId(int position) {

		return position;
	}
	
	@Override
	public Object getItem(int position) {

		return mFontInfos.get(position);
	}
	
	@Override
	public int getCount() {

		return mFontInfos.size();
	}
	
	class ViewHolder{
		TextView mTextViewName;
		ImageView mCheck;
	}
}
