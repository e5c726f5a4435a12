/*
 * Shows a bar of four text menu items and one of two arrow images, and reports which item was
 * tapped to a QuickBarClickListener. Each item is tagged 1 to 4 in init, and that tag is passed on
 * as the index. The Mode chooses whether the normal or the reversed arrow is shown.
 */
package com.soltetor.viewer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soltetor.viewer.R;

/**
 * 퀵바 뷰
 * 
 */
public class QuickBar extends LinearLayout {

	/**
	 * Only one of array and array_reverse is visible at a time.
	 */
	private ImageView array;
	private ImageView array_reverse;

	enum Mode
	{
		NORMAL, REVERSE
	}

	/**
	 * 
	 * QuickBarClickListener <br>
	 *
	 */
	public interface QuickBarClickListener
	{

		/**
		 * quickBar 버튼 클릭
		 * @param index
		 */
		public void onClick(int index);
	}

	public QuickBar(Context context)
	{
		this(context, null);
	}

	public QuickBar(Context context, AttributeSet attrs)
	{

		super(context, attrs);
		init();
	}

	private void init()
	{


		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.layout_quickbar, this, true);

		array = (ImageView)findViewById(R.id.bg_array);
		array_reverse = (ImageView)findViewById(R.id.bg_array_reverse);

		final TextView menu01 = (TextView)findViewById(R.id.quickbar_menu01);
		final TextView menu02 = (TextView)findViewById(R.id.quickbar_menu02);
		final TextView menu03 = (TextView)findViewById(R.id.quickbar_menu03);
		final TextView menu04 = (TextView)findViewById(R.id.quickbar_menu04);

		menu01.setTag(Integer.valueOf(1));
		menu02.setTag(Integer.valueOf(2));
		menu03.setTag(Integer.valueOf(3));
		menu04.setTag(Integer.valueOf(4));

		menu01.setOnClickListener(menuClick);
		menu02.setOnClickListener(menuClick);
		menu03.setOnClickListener(menuClick);
		menu04.setOnClickListener(menuClick);

		// The bar starts with the normal arrow showing.
		qucikBarMode(Mode.NORMAL);

	}




	/**
	 * 퀵바의 화살표 모드 설정
	 * @param mode
	 */
	public void qucikBarMode(Mode mode)
	{

		if (mode == Mode.REVERSE) {
			array_reverse.setVisibility(View.VISIBLE);
			array.setVisibility(View.GONE);
		}else{
			array_reverse.setVisibility(View.GONE);
			array.setVisibility(View.VISIBLE);
		}
	}

	private QuickBarClickListener listener;

	public void setQuickBarClickListener(QuickBarClickListener l)
	{
		this.listener = l;
	}

	/**
	 * 화살표 정렬과 마진 설정
	 * @param align gravity
	 * @param array 왼쪽 마진
	 * @param reverse 오른쪽 마진
	 */
	public void setArrayMargin(int align, int array, int reverse){
		// Copies the arrow's current size into new params, then applies the gravity and the left
		// and right margins.
		LayoutParams lp = new LayoutParams(this.array.getLayoutParams());
		lp.gravity = align;
		lp.setMargins(array, 0, reverse, 0);

		this.array.setLayoutParams(lp);
		// Both arrows share one params object, so they keep the same position whichever one is
		// visible.
		array_reverse.setLayoutParams(lp);
	}

	private OnClickListener menuClick = new OnClickListener() {

		@Override
		public void onClick(View v) {

			// The tags set in init give 1 for the first menu item through 4 for the fourth.
			int index = ((Integer)v.getTag());
			
			listener.onClick(index);

		}
	};
	
}
