/*
 * Inflates a title bar with a back icon, a text title, an optional title image and an option icon,
 * and passes icon taps on to a HeaderEventListener. Each setter shows its view for a positive
 * resource id or non-null text and hides it otherwise. Each icon also gets a fixed number tag that
 * onClick maps to an event. After layout, a composite touch delegate on the back icon's parent
 * enlarges the back and option tap areas by 20 pixels on every side.
 */
package com.soltetor.viewer.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soltetor.viewer.R;
import com.soltetor.viewer.listener.HeaderEventListener;
import com.soltetor.viewer.util.TouchDelegateComposite;

/**
 * 
 * <pre>
 * 액티비티 해더로 사용할 레이아웃
 * </pre>
 * 
 */
public class HeaderLayout extends RelativeLayout implements IHeader, View.OnClickListener, ITouchDelegate {

	/**
	 * Receives back and option taps; taps are dropped while it is null.
	 */
	private HeaderEventListener headerListener;

	/** 홈 화면 */
	private ImageView ivHome;

	/** 제목 화면 */
	private TextView tvTitle;
	
	/** 타이틀 이미지 */
	private ImageView ivTitle;

	/** 설정 화면 */
	private ImageView ivOption;

	public HeaderLayout(Context context) {
		this(context, null);

	}

	public HeaderLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);

	}

	public HeaderLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.layout_activity_header, this, true);

		ivHome = (ImageView)findViewById(R.id.slide_header_back);
		tvTitle = (TextView)findViewById(R.id.slide_header_title);
		ivTitle = (ImageView)findViewById(R.id.slide_header_image);
		ivOption = (ImageView)findViewById(R.id.slide_header_option);

		//default
		setBack(R.drawable.selector_bt_back);

		// The back icon's parent is the view that hosts the enlarged hit areas for both the back
		// and the option icons.
		setTouchDelegate((View)ivHome.getParent());

	}

	/** 해더 영역의 배경색 설정 */
	@Override
	public void setBackgroundColor(int color) {
		// Colors the inner slide_header view rather than this layout itself.
		View v = findViewById(R.id.slide_header);
		v.setBackgroundColor(color);
	}

	/** 뒤로가기 아이콘 설정 */
	public void setBack(int back) {
		ImageView image = ivHome;
		// Zero or a negative id hides the icon and removes its listener, so a hidden back icon
		// cannot fire backClicked.
		if ( back > 0 ) {
			image.setImageResource(back);
			image.setVisibility(VISIBLE);
			// Tag 0 marks the back icon for onClick; the title image uses 1 and the option icon
			// uses 2.
			image.setTag(Integer.valueOf(0));
			image.setOnClickListener(this);
		} else {
			image.setImageDrawable(null);
			image.setVisibility(GONE);
			image.setTag(Integer.valueOf(0));
			image.setOnClickListener(null);
		}
	}

	/** @see IHeader#setTitle(CharSequence)*/
	@Override
	public void setTitle(CharSequence title) {
		TextView text = tvTitle;
		if ( title != null ) {
			text.setText(title);
			text.setVisibility(VISIBLE);
		} else {
			text.setText("");
			text.setVisibility(GONE);
		}
	}

	/** @see IHeader#setTitle(int)*/
	@Override
	public void setTitle(int title_iconid) {
		ImageView image = ivTitle;
		if ( title_iconid > 0 ) {
			image.setImageResource(title_iconid);
			image.setVisibility(VISIBLE);
			image.setTag(Integer.valueOf(1));
			image.setOnClickListener(this);
		} else {
			image.setImageDrawable(null);
			image.setVisibility(GONE);
			image.setTag(Integer.valueOf(1));
			image.setOnClickListener(null);
		}
	}

	/** @see IHeader#setOption(int)*/
	@Override
	public void setOption(int option) {
		ImageView image = ivOption;
		if ( option > 0 ) {
			image.setImageResource(option);
			image.setVisibility(VISIBLE);
			image.setTag(Integer.valueOf(2));
			image.setOnClickListener(this);
		} else {
			image.setImageDrawable(null);
			image.setVisibility(GONE);
			image.setTag(Integer.valueOf(2));
			image.setOnClickListener(null);
		}
	}
	
	/**
	 * 아이콘의 크기를 따로 셋팅.
	 * @param option
	 * @param width
	 * @param height
	 */
	public void setOption(int option, int width, int height) {
		ImageView image = ivOption;
		if ( option > 0 ) {
			// Edits the existing layout params in place before the image is set, so the new size
			// applies together with the new icon.
			LayoutParams lp = (LayoutParams)image.getLayoutParams();
			lp.width = width;
			lp.height = height;
			
			image.setImageResource(option);
			image.setVisibility(VISIBLE);
			image.setTag(Integer.valueOf(2));
			image.setOnClickListener(this);
		} else {
			image.setImageDrawable(null);
			image.setVisibility(GONE);
			image.setTag(Integer.valueOf(2));
			image.setOnClickListener(null);
		}		
	}

	/**
	 * 해더 레이아웃 클릭 이벤트 전달
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// Every icon with a listener was tagged by its setter, so the cast reads 0, 1 or 2.
		int type = ((Integer)v.getTag()).intValue();
		if ( headerListener != null ) {
			switch ( type ) {
			// Taps on the title image are accepted but produce no event.
			case 1: {
				break;
			}
			case 0: {
				headerListener.backClicked();
				break;
			}
			case 2: {
				headerListener.optionClicked();
				break;
			}
			}
		}
	}

	/** @see IHeader#setHeaderEventListener(HeaderEventListener)*/
	@Override
	public void setHeaderEventListener(HeaderEventListener listener) {
		this.headerListener = listener;

	}

	/** @see IHeader#getHomeView()*/
	@Override
	public ImageView getHomeView() {
		return ivHome;
	}

	/** @see IHeader#getOptionView()*/
	@Override
	public ImageView getOptionView() {
		return ivOption;
	}

	private TouchDelegateComposite composite;

	/**
	 * 터치 체크용 영역 확장.
	 * @param bigView
	 */
	@Override
	public void setTouchDelegate(final View bigView){
		//포스트 안에서 해야함. 아니면 0,0의 크기임
		bigView.post(new Runnable() {
			public void run() {

				// Reusing and clearing the composite keeps repeated calls from stacking rectangles
				// measured at earlier sizes.
				if(composite == null){
					composite = new TouchDelegateComposite(bigView);
				} else {
					composite.clear();
				}
				composite.addDelegate(getTouchDelegate(ivHome, 20));
				composite.addDelegate(getTouchDelegate(ivOption, 20));
				// With the composite installed on the parent, touches inside either enlarged
				// rectangle are forwarded to the matching icon.
				bigView.setTouchDelegate(composite);
			}
		});
	}

	/**
	 * 영역 확장 터치 딜리게이터 반환
	 */
	@Override
	public TouchDelegate getTouchDelegate(View smallView, int pixel){
		Rect r = new Rect();
		smallView.getHitRect(r);
		// Grows the hit rectangle by pixel on each side, in parent coordinates; a 40×40 icon at
		// (10,10) with pixel 20 becomes (-10,-10)-(70,70), which is 80×80.
		r.top += -pixel;
		r.left += -pixel;
		r.right += pixel;
		r.bottom += pixel;
		return new TouchDelegate(r, smallView);
	}


}
