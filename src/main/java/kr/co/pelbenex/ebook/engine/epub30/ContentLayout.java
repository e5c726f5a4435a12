/*
 * A FrameLayout that hosts the WebViews showing EPUB pages and sizes them in one of two modes. In
 * reflowable mode each child fills the area left inside the margins, header and footer. In
 * pre-paginated mode children are scaled to the viewport's aspect ratio, and in spread mode two
 * pages sit side by side. The engine supplies viewing and background WebView lists through setters
 * that swap the children, then calls setIndex to show the current page and hide the others. While
 * loading, only the background colour is drawn.
 */
package kr.co.pelbenex.ebook.engine.epub30;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import java.util.List;

import kr.co.pelbenex.utils.IN3Log;

class ContentLayout extends FrameLayout {
	private static final String TAG = "ContentLayout";

	private static final boolean LOG_DEBUG = false;
	private static final boolean SPREAD_WHEN_REFLOWABLE = true;
	private static final boolean SPREAD_WHEN_PRE_PAGINATED = false;

	private static final int DEFAULT_GUTTER_WIDTH			= 40;
	private static final int DEFAULT_LEFT_MARGIN			= 30;
	private static final int DEFAULT_RIGHT_MARGIN			= 30;
	private static final int DEFAULT_HEADER_HEIGHT			= 40;
	private static final int DEFAULT_FOOTER_HEIGHT			= 40;

	private boolean mReflowable;
	private boolean mSpread;
	private int mGutterWidth;
	private int mLeftMargin;
	private int mRightMargin;
	private int mHeaderHeight;
	private int mFooterHeight;
	private IncubeEPubEngine.ViewportMeta mViewport;
	/**
	 * When true, dispatchDraw paints only the background colour and skips the children.
	 */
	private boolean mIsLoading;

	/**
	 * Stays null until setViewingWebViews is called; onLayout does nothing while it is null.
	 */
	private List<IncubeWebView> mViewingViews;
	private List<IncubeWebView> mBackgroundViews;
	
	private int mFontColor = Color.BLACK;
	private int mBackgroundColor = Color.WHITE;
	
	private int mCurrIndex;
	
	
	public ContentLayout(Context context) {
		this(context, null);
	}


	public ContentLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}


	public ContentLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initiate();
	}
	
	
	/**
	 * Starts in reflowable mode with spread on and the default margins.
	 */
	private void initiate() {
		mReflowable = true;
		mSpread = ContentLayout.SPREAD_WHEN_REFLOWABLE;

		mGutterWidth = DEFAULT_GUTTER_WIDTH;
		mLeftMargin = DEFAULT_LEFT_MARGIN;
		mRightMargin = DEFAULT_RIGHT_MARGIN;
		mHeaderHeight = DEFAULT_HEADER_HEIGHT;
		mFooterHeight = DEFAULT_FOOTER_HEIGHT;
	}
	
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {	    
		final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		final int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		
		// A zero size on either axis, such as before the parent has been measured, falls back to
		// plain FrameLayout measuring.
		if (widthSize == 0 || heightSize == 0) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}

		if (mReflowable) {
			final int childWidthMeasureSpec;
			final int childHeightMeasureSpec;

			// With the defaults, a 1080x1920 layout gives each child 1020x1840.
			childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(widthSize-mLeftMargin-mRightMargin, MeasureSpec.EXACTLY);
			childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(heightSize-mHeaderHeight-mFooterHeight, MeasureSpec.EXACTLY);

			this.measureChildren(childWidthMeasureSpec, childHeightMeasureSpec);

			// The layout itself keeps the full size, and the margins remain as an empty border
			// that onLayout leaves around the children.
			this.setMeasuredDimension(widthSize, heightSize);
		} else {
			// -1 marks missing viewport data, which sends measuring to the FrameLayout fallback.
			int parentWidth = -1;
			int parentHeight = -1;

			if (mViewport != null) {
				parentWidth = mViewport.width;
				parentHeight = mViewport.height;
			}

			if (parentWidth >= 0 && parentHeight >= 0) {
				final int width;
				final int height;

				// in spread mode each child gets half of the width
				if (mSpread) {
					width = Math.round(((float)widthSize)/2);
				} else {
					width = widthSize;
				}

				// Height is scaled by the same factor as width to keep the viewport's aspect
				// ratio. For example, a width of 1600 in spread mode gives 800; with a 600x800
				// viewport the ratio is 1.333 and the height is 1067.
				float ratio = ((float)width) / parentWidth;
				height = Math.round(parentHeight * ratio);

				final int childWidthMeasureSpec;
				final int childHeightMeasureSpec;

				childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
				childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);

				this.measureChildren(childWidthMeasureSpec, childHeightMeasureSpec);

				// The measured height is the scaled page height, not the height offered by the
				// parent.
				this.setMeasuredDimension(widthSize, height);
			} else {
				IN3Log.i(TAG, "onMeasure] no viewport data.");

			    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			}
		}
	}
	
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}
	
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
	    if (mViewingViews == null) {
	    	return;
	    }

		if (mReflowable) {
			for (WebView view : mViewingViews) {
				// This is the same inset rectangle that onMeasure sized the children for.
				view.layout(l+mLeftMargin, t+mHeaderHeight, r-mRightMargin, b-mFooterHeight);
			}

			for (WebView view : mBackgroundViews) {
				view.layout(l+mLeftMargin, t+mHeaderHeight, r-mRightMargin, b-mFooterHeight);
			}
		} else {
			if (mSpread) {
				// The halves are floored, so a width of 1081 gives pages spanning 0–540 and
				// 540–1080.
				final int width = (int) Math.floor(((float)(r-l))/2);
				final int height = b-t;

				// Even indexes go on the left half and odd indexes on the right.
				for (int i=0; i<mViewingViews.size(); i+=2) {
					mViewingViews.get(i).layout(0, 0, width, height);

					// Spread layout places pages in pairs; the last page of an odd list has no
					// right-hand partner.
					if (i+1 < mViewingViews.size()) {
						mViewingViews.get(i+1).layout(width, 0, width+width, height);
					}
				}

				// Background views take only the left-half slot.
				for (WebView view : mBackgroundViews) {
					view.layout(0, 0, width, height);
				}
			} else {
				final int width = r-l;
				final int height = b-t;

				for (WebView view : mViewingViews) {
					view.layout(0, 0, width, height);
				}

				for (WebView view : mBackgroundViews) {
					view.layout(0, 0, width, height);
				}
			}
		}
	}
	
	
	/**
	 * Walks every viewing view, showing the one at index and hiding the rest. In pre-paginated
	 * landscape spread it also shows the partner page: index 2 shows 2 and 3, and index 3 shows 3
	 * and re-shows 2, which was hidden earlier in the loop. An out-of-range index hides every view
	 * and leaves mCurrIndex unchanged.
	 */
	void setIndex(int index) {
		if (!(mViewingViews == null)) {
			for (int i=0; i<mViewingViews.size(); i++) {
				if (i == index) {
					mCurrIndex = i;

					mViewingViews.get(i).setVisibility(View.VISIBLE);

					IN3Log.i(TAG, "setIndex] viewing WebView index: #"+i);

					if (!mReflowable && !isPortrait() && mSpread) {
						int subIndex;
						if ((index % 2) == 0) {
							// skip the sibling page so it is not hidden by the next iteration
							i++;
							subIndex = i;
						} else {
							subIndex = i - 1;
						}

						// An even last page in an odd-length list has no partner to show.
						if (subIndex < mViewingViews.size()) {
							mViewingViews.get(subIndex).setVisibility(View.VISIBLE);

							IN3Log.i(TAG, "setIndex] viewing WebView index (sibling page): #"+subIndex);
						}
					}
				} else {
					mViewingViews.get(i).setVisibility(View.INVISIBLE);
				}
			}
		}
	}
	
	
	/**
	 * Detaches the current views and clears the list previously passed in, then adds the new views
	 * as children in list order. Pass a fresh list each time, because the old list object is
	 * emptied. null leaves no viewing views.
	 */
	void setViewingWebViews(List<IncubeWebView> webviews) {
		if (mViewingViews != null) {
			for (WebView view : mViewingViews) {
				this.removeView(view);
			}

			mViewingViews.clear();
		}

		mViewingViews = webviews;

		if (mViewingViews != null) {
			for (WebView view : mViewingViews) {
				this.addView(view);
			}
		}
	}
	
	
	/**
	 * Works like setViewingWebViews, for the background views.
	 */
	void setBackgroundWebViews(List<IncubeWebView> webviews) {
		if (mBackgroundViews != null) {
			for (WebView view : mBackgroundViews) {
				this.removeView(view);
			}

			mBackgroundViews.clear();
		}

		mBackgroundViews = webviews;

		if (mBackgroundViews != null) {
			for (WebView view : mBackgroundViews) {
				this.addView(view);
			}
		}
	}
	
	
	/**
	 * invalidate forces dispatchDraw to run again with the new flag.
	 */
	void startLoading() {
		mIsLoading = true;
		// give to the draw event
		this.invalidate();
	}
	
	
	void finishLoading() {
		mIsLoading = false;
		// give to the draw event
		this.invalidate();
	}
	
	
	private boolean isPortrait() {
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}
	
	
	boolean isReflowable() {
		return mReflowable;
	}
	
	
	/**
	 * The new mode takes effect on the next measure and layout pass; this setter does not request
	 * one.
	 */
	void setReflowable(boolean reflowable) {
		mReflowable = reflowable;
	}
	
	
	boolean isSpread() {
		return mSpread;
	}
	
	
	void setSpread(boolean spread) {
		mSpread = spread;
	}
	
	
	IncubeEPubEngine.ViewportMeta getViewportMeta() {
		return mViewport;
	}
	
	
	/**
	 * The viewport is read only when measuring in pre-paginated mode; without it, the FrameLayout
	 * fallback is used.
	 */
	void setViewportMeta(IncubeEPubEngine.ViewportMeta viewport) {
		mViewport = viewport;
	}
	
	
	int getGutterWidth() {
		return mGutterWidth;
	}
	
	
	void setGutterWidth(int width) {
		mGutterWidth = width;
	}
	
	
	int getLeftMargin() {
		return mLeftMargin;
	}
	
	
	void setLeftMargin(int margin) {
		mLeftMargin = margin;
	}
	
	
	int getRightMargin() {
		return mRightMargin;
	}
	
	
	void setRightMargin(int margin) {
		mRightMargin = margin;
	}


	int getHeaderHeight() {
		return mHeaderHeight;
	}


	void setHeaderHeight(int height) {
		mHeaderHeight = height;
	}


	int getFooterHeight() {
		return mFooterHeight;
	}


	void setFooterHeight(int height) {
		mFooterHeight = height;
	}
	
	
	/**
	 * While loading, the canvas is filled with the background colour, so children are not drawn.
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		if (mIsLoading) {
			canvas.drawColor(mBackgroundColor);
		} else {
			super.dispatchDraw(canvas);
		}
	}
	
	
	/**
	 * The background colour is used both as the view background and as the fill while loading.
	 */
	void setColors(int fontColor, int backgroundColor) {
		mFontColor = fontColor;
		mBackgroundColor = backgroundColor;

		this.setBackgroundColor(backgroundColor);
	}
	
	
}
