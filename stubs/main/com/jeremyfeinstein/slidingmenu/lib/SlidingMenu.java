/*
 * Stand-in for the SlidingMenu library (com.jeremyfeinstein.slidingmenu.lib), which no registry
 * serves: app B's side menu. A frame holding the menu behind the content; showing the menu slides
 * the content aside, leaving the behind offset of it in view. Only the members app B calls.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The shadow width and drawable are only stored and never drawn, unlike the library, which paints
 * the shadow along the content's edge.
 */
public class SlidingMenu extends FrameLayout {

	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;

	public interface OnOpenListener {
		void onOpen();
	}

	public interface OnCloseListener {
		void onClose();
	}

	private final FrameLayout behind;
	private final FrameLayout above;
	private boolean menuShowing;
	private int behindOffset;
	private int shadowWidth;
	private Drawable shadowDrawable;
	private float fadeDegree;
	private int touchModeAbove = TOUCHMODE_MARGIN;
	private OnOpenListener openListener;
	private OnCloseListener closeListener;

	public SlidingMenu(Context context) {
		super(context);
		behind = new FrameLayout(context);
		above = new FrameLayout(context);
		addView(behind, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		addView(above, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		behind.setVisibility(View.INVISIBLE);
	}

	public void setContent(View view) {
		above.removeAllViews();
		above.addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public View getContent() {
		return above.getChildCount() > 0 ? above.getChildAt(0) : null;
	}

	public void setMenu(View view) {
		behind.removeAllViews();
		LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		lp.rightMargin = behindOffset;
		behind.addView(view, lp);
	}

	public View getMenu() {
		return behind.getChildCount() > 0 ? behind.getChildAt(0) : null;
	}

	public void setBehindOffset(int offset) {
		behindOffset = offset;
		View menu = getMenu();
		if (menu != null) {
			((LayoutParams) menu.getLayoutParams()).rightMargin = offset;
			menu.requestLayout();
		}
		place();
	}

	public void setBehindOffsetRes(int resId) {
		setBehindOffset(getContext().getResources().getDimensionPixelSize(resId));
	}

	public void setShadowWidthRes(int resId) {
		shadowWidth = getContext().getResources().getDimensionPixelSize(resId);
	}

	public void setShadowDrawable(int resId) {
		shadowDrawable = getContext().getResources().getDrawable(resId, null);
	}

	public void setFadeDegree(float degree) {
		if (degree < 0 || degree > 1) {
			throw new IllegalStateException("The BehindFadeDegree must be between 0.0f and 1.0f");
		}
		fadeDegree = degree;
	}

	/**
	 * The mode is only stored: there is no touch handling, so the menu never opens by dragging,
	 * unlike the library, where this mode sets where a swipe on the content can start it.
	 */
	public void setTouchModeAbove(int mode) {
		if (mode != TOUCHMODE_FULLSCREEN && mode != TOUCHMODE_MARGIN && mode != TOUCHMODE_NONE) {
			throw new IllegalStateException("TouchMode must be set to either TOUCHMODE_FULLSCREEN or TOUCHMODE_MARGIN or TOUCHMODE_NONE.");
		}
		touchModeAbove = mode;
	}

	public void setOnOpenListener(OnOpenListener listener) {
		openListener = listener;
	}

	public void setOnCloseListener(OnCloseListener listener) {
		closeListener = listener;
	}

	/**
	 * The content jumps aside at once, with no slide animation as in the library.
	 */
	public void showMenu() {
		if (!menuShowing) {
			menuShowing = true;
			place();
			if (openListener != null) {
				openListener.onOpen();
			}
		}
	}

	public void showContent() {
		if (menuShowing) {
			menuShowing = false;
			place();
			if (closeListener != null) {
				closeListener.onClose();
			}
		}
	}

	public void toggle() {
		if (menuShowing) {
			showContent();
		} else {
			showMenu();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		place();
	}

	private void place() {
		behind.setVisibility(menuShowing ? View.VISIBLE : View.INVISIBLE);
		behind.setAlpha(menuShowing ? 1f : 1f - fadeDegree);
		above.setTranslationX(menuShowing ? Math.max(0, getWidth() - behindOffset) : 0);
	}
}
