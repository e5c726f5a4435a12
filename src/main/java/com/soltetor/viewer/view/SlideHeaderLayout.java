/*
 * A header bar view that inflates its own layout, shows or hides a home icon, a text title, a
 * title image and an option icon, and passes home and option taps to a registered
 * HeaderEventListener. Each image setter tags its view with 0, 1 or 2, so one shared onClick can
 * tell the views apart. The constructor posts a task that puts a composite touch delegate on the
 * home icon's parent. That delegate widens the tap areas of the home and option icons.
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

public class SlideHeaderLayout extends RelativeLayout implements IHeader, View.OnClickListener, ITouchDelegate {
	private HeaderEventListener headerListener;
	private ImageView ivHome;
	private TextView txtTitle;
	private ImageView ivTitle;
	private ImageView ivOption;
	private TouchDelegateComposite composite;

	private Context mContext;
	
	public SlideHeaderLayout(Context context) {
		this(context, null);
	}

	public SlideHeaderLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SlideHeaderLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext= context;
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.layout_slide_header, this, true);

		ivHome = (ImageView) findViewById(R.id.slide_header_home);
		txtTitle = (TextView) findViewById(R.id.slide_header_title);
		ivTitle = (ImageView) findViewById(R.id.slide_header_image);
		ivOption = (ImageView) findViewById(R.id.slide_header_option);

		// The delegate is installed through a posted task rather than here, because hit rects read
		// before layout are still empty.
		setTouchDelegate((View) ivHome.getParent());
	}
	
	public void setHome(int resId) {
		ImageView image = ivHome;
		// A zero or negative id hides the icon and detaches the click listener. The tag is set in
		// both branches, so the view always carries an Integer tag.
		if (resId > 0) {
			image.setImageResource(resId);
			image.setVisibility(View.VISIBLE);
			image.setTag(0);
			image.setOnClickListener(this);
		} else {
			image.setImageDrawable(null);
			image.setVisibility(View.GONE);
			image.setTag(0);
			image.setOnClickListener(null);
		}
		
	}
	@Override
	public void setTitle(CharSequence title) {
		TextView text = txtTitle;
		// Only null hides the title; an empty string leaves it visible but blank.
		if (title != null) {
			text.setText(title);
			text.setVisibility(View.VISIBLE);
		} else {
			text.setText("");
			text.setVisibility(View.GONE);
		}
		
	}
	@Override
	public void setTitle(int resId) {
		ImageView image = ivTitle;
		if (resId > 0) {
			image.setImageResource(resId);
			image.setVisibility(View.VISIBLE);
			// Tag 1 has no case in onClick, so taps on the title image reach no listener callback.
			image.setTag(1);
			image.setOnClickListener(this);
		} else {
			image.setImageDrawable(null);
			image.setVisibility(View.GONE);
			image.setTag(1);
			image.setOnClickListener(null);
		}

	}
	@Override
	public void setOption(int resId) {
		ImageView image = ivOption;
		if (resId > 0) {
			image.setImageResource(resId);
			image.setVisibility(View.VISIBLE);
			image.setTag(2);
			image.setOnClickListener(this);
		} else {
			image.setImageDrawable(null);
			image.setVisibility(View.GONE);
			image.setTag(2);
			image.setOnClickListener(null);
		}
	}
	
	public void onClick(View v) {
		// The unboxing cast expects the Integer tag set by one of the setters.
		int tag = (Integer)v.getTag();
		if( headerListener != null ){
			switch( tag ){
			case 0:
				headerListener.homeClicked();
				break;
			case 2:
				headerListener.optionClicked();
				break;
			}
		}
	}
	public void setHeaderEventListener(HeaderEventListener listener){
		headerListener = listener;
	}

	@Override
	public ImageView getHomeView() {
		return ivHome;
	}

	@Override
	public ImageView getOptionView() {
		return ivOption;
	}

	@Override
	public void setTouchDelegate(final View bigView) {
		bigView.post(new Runnable() {//hit area setting

			@Override
			public void run() {
				// The composite is reused on later calls. Clearing it first stops delegates from
				// stacking up when setTouchDelegate is called more than once.
				if(composite == null){
					composite = new TouchDelegateComposite(bigView);
				}else{
					composite.clear();
				}

				// This is a raw pixel count, not density-scaled.
				int expandPixels = 20;
				composite.addDelegate(getTouchDelegate(ivHome, expandPixels));
				composite.addDelegate(getTouchDelegate(ivOption, expandPixels));
				bigView.setTouchDelegate(composite);

			}
		});
	}

	@Override
	public TouchDelegate getTouchDelegate(View smallView, int extraPadding) {
		Rect r = new Rect();

		// getHitRect gives the view's bounds in its parent's coordinates, which is the space the
		// parent's touch delegate checks. For example, bounds (10,10,58,58) grow to
		// (-10,-10,78,78) with padding 20, and may then extend past the parent's edges.
		smallView.getHitRect(r);

		r.top -= extraPadding;
		r.left -= extraPadding;
		r.right += extraPadding;
		r.bottom += extraPadding;
		return new TouchDelegate(r, smallView);
	}

}
