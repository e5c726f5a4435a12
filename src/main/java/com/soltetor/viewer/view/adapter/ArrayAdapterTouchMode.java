/*
 * Shows a list of touch-mode choices in which each row has a string resource, an image resource
 * and a check box, and keeps one checked position. Rows come from two parallel lists of resource
 * ids read by position. setChecked redraws every row, so only the row at checkedIndex shows as
 * checked. A tap on a row or on its check box records that position and passes it to the
 * registered listener.
 */
package com.soltetor.viewer.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltetor.viewer.R;

import java.util.Arrays;
import java.util.List;

/**
 * 뷰어 터치 모드 어답터
 */
public class ArrayAdapterTouchMode extends ArrayAdapter<Integer>
{
	private Context context;
	private List<Integer> items;
	private List<Integer> images;
	/**
	 * The value -1 means no row is checked, because no list position can equal it.
	 */
	private int checkedIndex = -1;
	private TouchModeClickListener listener;

	/**
	 * items and images are parallel lists: position i reads from both, so images needs at least as
	 * many entries as items. getCount follows items only.
	 */
	public ArrayAdapterTouchMode(Context context, List<Integer> items, List<Integer> images)
	{
		// The superclass gets no data, so its own list stays empty; this is why getCount is
		// overridden.
		super(context, R.layout.array_adapter_touchmode);
		this.context = context;
		this.items = items;
		this.images = images;
	}

	public ArrayAdapterTouchMode(Context context, Integer[] items, Integer[] images)
	{
		super(context, R.layout.array_adapter_touchmode);
		this.context = context;
		this.items = Arrays.asList(items);
		this.images = Arrays.asList(images);
	}
	
	public void setTouchModeClickListener(TouchModeClickListener listener)
	{
		this.listener = listener;
	}
	
	public void setChecked(int index)
	{
		this.checkedIndex = index;
		notifyDataSetChanged();
	}
	
	public int getCheckedIndex()
	{
		return this.checkedIndex;
	}

	/* (non-Javadoc)
	 * @see android.widget.BaseAdapter#getCount()
	 */
	@Override
	public int getCount()
	{
		return items.size();
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		View view = convertView;
		if(view==null)
		{
			// The context passed in must be an Activity, or this cast throws ClassCastException
			// when the first row is inflated.
			LayoutInflater inflater = ((Activity)context).getLayoutInflater();
			view = inflater.inflate(R.layout.array_adapter_touchmode, null);
		}
		
		// 체크박스
		final CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox);
		// The check box is cleared first because a recycled row keeps the checked state of the
		// position it showed before.
		checkBox.setChecked(false);
		if(position==checkedIndex) checkBox.setChecked(true);
		
		// 텍스트
		TextView textView = (TextView) view.findViewById(R.id.text);
		// The Integer values are resource ids, so the int cast picks the setText overload that
		// looks up a string resource.
		textView.setText((int)items.get(position));
		
		// 이미지
		ImageView imageView = (ImageView) view.findViewById(R.id.image);
		imageView.setImageResource((int)images.get(position));
		
		// 클릭 이벤트
		checkBox.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{
				// Both click handlers store this position in checkedIndex, so the next redraw
				// checks this row.
				checkBox.setChecked(true);
				checkedIndex = position;
				if(listener!=null) listener.onClick(position);
			}
		});
		view.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{
				checkBox.setChecked(true);
				checkedIndex = position;
				if(listener!=null) listener.onClick(position);
			}
		});
		
		return view;
	}
	
	public interface TouchModeClickListener
	{
		public void onClick(int index);
	}

}
