/*
 * A translucent bar that draws a progress fill with a caption and turns horizontal touches into
 * target values on a 0-to-max scale. A transparent full-size child view on top captures touches
 * and stores the x position in the shared touchX field. It then redraws the ProgressView beneath
 * it, whose onDraw reads touchX, progress and max from the outer bar. Down and move events report
 * onUserInteracting and release reports onUserInteractionEnd to the optional listener.
 */
package udk.android.reader.view.pdf.ui.navigation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import udk.android.util.LayoutUtil;

public class NavigationQuickBar extends RelativeLayout {
	
	private int max;
	
	private int progress;
	
	/**
	 * Last touch x in pixels, or -1 after release; onDraw draws the highlight only while it is
	 * above 0, so a touch at exactly x=0 shows none.
	 */
	private float touchX;
	
	private View touchView;
	
	private TextView textView;
	
	private ProgressView progressView;
	
	private NavigationQuickBarListener listener;
	
	public NavigationQuickBar(Context context) {
		super(context);
		
		final int PADDING = (int) LayoutUtil.convertDpToPixel(context, 5);
		
		max = 100;
		progress = 50;
		
		setBackgroundColor(0x88000000);
		
		final GestureDetector detector = new GestureDetector(context, new GestureListener());
		
		// Progress
		progressView = new ProgressView(context);
		addView(progressView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		
		// Text
		textView = new TextView(context);
		textView.setSingleLine();
		textView.setTextColor(Color.WHITE);
		textView.setPadding(PADDING, 0, PADDING, 0);
		textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		
		RelativeLayout.LayoutParams textViewLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		textViewLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		addView(textView, textViewLayoutParams);
		
		// Touch capturer
		touchView = new View(context) {
			@Override
			public final boolean onTouchEvent(final MotionEvent event) {
				switch (event.getAction()) {
				
					case MotionEvent.ACTION_DOWN:
					case MotionEvent.ACTION_MOVE:
					
						touchX = event.getX();
						progressView.invalidate();
						
						if (listener != null) {
							// Target is max * x / width truncated, e.g. max 100, width 400, touch
							// at 150 gives 37; a drag past either edge can give values below 0 or
							// above max.
							listener.onUserInteracting((int) (max * touchX / getWidth()));
						}
						
						break;
						
					case MotionEvent.ACTION_UP:
						
						// The end target is read from the event because touchX has just been
						// cleared to hide the highlight.
						touchX = -1;
						progressView.invalidate();
						
						if (listener != null) {
							listener.onUserInteractionEnd((int) (max * event.getX() / getWidth()));
						}
						
						break;
						
					default:
						break;
				}
				
				// GestureListener.onDown returns true, so the down event is consumed and this view
				// keeps receiving the move and up events of the gesture.
				return detector.onTouchEvent(event);
			}
		};
		addView(touchView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
	}
	
	public CharSequence getText() {
		return textView.getText();
	}
	
	public void setListener(NavigationQuickBarListener listener) {
		this.listener = listener;
	}
	
	public void setProgress(final int progress, final int max) {
		this.progress = progress;
		this.max = max;
		// postInvalidate lets setters be called off the UI thread; the redraw itself runs on the
		// UI thread.
		progressView.postInvalidate();
	}
	
	public void setProgressCurrent(final int progress) {
		this.progress = progress;
		progressView.postInvalidate();
	}
	
	public void setProgressMax(final int max) {
		this.max = max;
		progressView.postInvalidate();
	}
	
	public void setText(final CharSequence text) {
		this.textView.setText(text);
	}
	
	/**
	 * Every callback returning true consumes the gesture; onDown is the one that keeps events
	 * flowing to the touch view.
	 */
	final class GestureListener implements GestureDetector.OnGestureListener {
		private NavigationQuickBar quickBar;
		
		public GestureListener() {
			quickBar = NavigationQuickBar.this;
		}
		
		@Override
		public final boolean onDown(final MotionEvent event) {
			return true;
		}
		
		@Override
		public final boolean onFling(final MotionEvent event1, final MotionEvent event2, float velocityX, float velocityY) {
			return true;
		}
		
		@Override
		public final void onLongPress(final MotionEvent event) {}
		
		@Override
		public final boolean onScroll(MotionEvent event1, MotionEvent event2, float distanceX, float distanceY) {
			return true;
		}
		
		@Override
		public final void onShowPress(final MotionEvent event) {}
		
		@Override
		public final boolean onSingleTapUp(final MotionEvent event) {
			return true;
		}
	}
	
	final class ProgressView extends View {
		private Paint linePaint;
		
		private int lineY;
		
		private NavigationQuickBar quickBar;
		
		private int progressColor;
		
		private Paint progressPaint;
		
		private RectF progressRect;
		
		private int touchColor;
		
		private Paint touchPaint;
		
		private RectF touchRect;
		
		public ProgressView(final Context context) {
			super(context);
			
			progressColor = 0x44FFFFFF;
			touchColor = 0xFFDA6108;
			quickBar = NavigationQuickBar.this;
			
			// The 3dp band height splits the bar top: the progress fill spans 0 to lineY and the
			// touch highlight spans lineY to twice lineY, both from the left edge.
			lineY = (int) LayoutUtil.convertDpToPixel(context, 3);
			progressRect = new RectF(0, 0, 0, lineY);
			touchRect = new RectF(0, lineY, 0, lineY * 2);
			
			progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			progressPaint.setColor(progressColor);
			
			touchPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			touchPaint.setColor(touchColor);
			
			linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			linePaint.setColor(0x22FFFFFF);
		}
		
		@Override
		protected final void onDraw(final Canvas canvas) {
			canvas.drawLine(0, lineY, getWidth(), lineY, linePaint);
			
			if (quickBar.touchX > 0) {
				touchRect.right = quickBar.touchX;
				canvas.drawRect(touchRect, touchPaint);
			}
			
			// Integer arithmetic, e.g. progress 50, width 400, max 100 gives 200 px; max must be
			// nonzero or the division throws.
			progressRect.right = quickBar.progress * getWidth() / quickBar.max;
			canvas.drawRect(progressRect, progressPaint);
		}
	}
	
	/**
	 * Receives targets already scaled to the bar's max, first repeatedly while the finger moves,
	 * then once on release.
	 */
	public interface NavigationQuickBarListener {
		void onUserInteracting(int target);
		
		void onUserInteractionEnd(int target);
	}
}
