/*
 * Shows one sub-category row: the constructor inflates its layout into this LinearLayout and keeps
 * its views, and setItem puts the entry's "middle_cate_name" value into the label.
 */
package com.soltetor.viewer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soltetor.viewer.R;

import java.util.HashMap;

public class CategorySubView extends LinearLayout {

	private Context mContext;
					
	private RelativeLayout category_depth1;
	private TextView category_depth1_text;
	private TextView category_depth1_select;
	
	private HashMap<String, String> item;
					
	public CategorySubView(Context context) {
		this(context, null);
	}
		
	public CategorySubView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		this.mContext = context;
		init();		
	}
		
	/**
	 * Called once from the constructor; a second call would inflate the layout again and add
	 * another set of children.
	 */
	public void init() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.category_sub_view, this, true);
		
		category_depth1 = (RelativeLayout) findViewById(R.id.category_depth1);
		category_depth1_text = (TextView) findViewById(R.id.category_depth1_text);		
		category_depth1_select = (TextView) findViewById(R.id.category_depth1_select);
	}

	/**
	 * The whole map is kept in item, but only the "middle_cate_name" entry is read here.
	 */
	public void setItem(HashMap<String, String> item) {
		this.item = item;
		setText(item.get("middle_cate_name"));
	}

	public void setText(String text) {
		category_depth1_text.setText(text);
	}
	
}
