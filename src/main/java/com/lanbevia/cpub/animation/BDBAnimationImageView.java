/*
 * A custom View that shows page bitmaps from a bitmap manager and, while a page turn runs, hands
 * drawing to a curl or slide animation provider chosen by the animation type. Each onDraw asks the
 * provider whether it is in progress; if so it advances and draws one frame and, in auto modes,
 * posts another invalidate so frames keep coming. When a forward scroll ends, the bitmap manager
 * is shifted toward the target page and the static middle bitmap is drawn. Width and height come
 * only from setViewWidth and setViewHeight, not from layout, so they must be set before any scroll
 * starts. The start and scroll methods call the provider directly, so a curl or slide type must be
 * set first.
 */
package com.lanbevia.cpub.animation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.lanbevia.common.BDBPaintContext;
import com.lanbevia.common.ELog;
import com.lanbevia.cpub.controller.BDBBitmapManager;

public class BDBAnimationImageView
		extends View implements BDBAnimationView {
	
	/**
	 * none(普通动画).<br/>
	 * curl(卷角动画).<br/>
	 * slide(滑动动画).<br/>
	*/
	public static enum AnimationType {
		none, curl, slide
	}
	
	/**
	 * leftToRight(从左到右).<br/>
	 * rightToLeft(从右到左).<br/>
	 * up(从上到下).<br/>
	 * down(从下到上).<br/>
	*/
	public static enum Direction {
		/**
		 * Only the horizontal directions carry true, so IsHorizontal tells left/right moves apart
		 * from up/down moves.
		 */
		leftToRight(true),
		rightToLeft(true),	
		up(false), 
		down(false);

		private Direction(boolean horizontal) {
			IsHorizontal = horizontal;
		}

		public final boolean IsHorizontal;
	}

	/**
	 * previous(上页).<br/>
	 * current(当前页).<br/>
	 * next(下页).<br/>
	*/
	public static enum PageIndex {
		previous,
		current,
		next;

		/**
		 * Steps one page forward: previous gives current and current gives next, while next has
		 * nothing after it and gives null.
		 */
		public PageIndex getNext() {
			switch (this) {
				case current:
					return next;
				case previous:
					return current;
				default:
					return null;
			}
		}

		/**
		 * Mirror of getNext: next gives current, current gives previous, and previous gives null.
		 */
		public PageIndex getPrevious() {
			switch (this) {
				case next:
					return current;
				case current:
					return previous;
				default:
					return null;
			}
		}
	}

	//视图名，方便调试时观察用
	private String ViewName = null;
	
	/**
	 * Changed only by the setters; onSizeChanged does not touch them, so they stay 0 until a
	 * caller sets them.
	 */
	private int mWidth, mHeight;

	private final Paint myPaint = new Paint();

	//动画类型
	private AnimationType mAnimationType;
	
	//滑动方向
	private Direction direction;
	
	//当前动画监听接口
	private BDBAnimationProvider.onAnimationEndListener mListener;
	
	//动画提供者，按动画类型延迟创建
	private BDBAnimationProvider mAnimationProvider;

	private final BDBBitmapManager mBitmapManager = new BDBBitmapManager(this);
	
	public BDBAnimationImageView(Context context) {
		super(context);
		init();
	}

	public BDBAnimationImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public BDBAnimationImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// Lets the view take focus on touch, and turns off the drawing cache because each frame is
		// drawn directly in onDraw.
		setFocusableInTouchMode(true);
		setDrawingCacheEnabled(false);
	}

	public BDBBitmapManager getBitmapManager() {
		return mBitmapManager;
	}
	
	//-------------------------------------------工具函数：-------------------------------------------
	
	//设置滑动方向
	public void setDirection(Direction direction) {
		this.direction = direction;
	}

	//设置View宽度
	public void setViewWidth(int mWidth) {
		this.mWidth = mWidth;
	}

	//获取View宽度
	public int getViewWidth() {
		return mWidth;
	}

	//获得滑动方向（滑动开始的方向）
	public Direction getDirection() {
		return this.direction;
	}
	
	//设置动画类型
	public void setAnimationType(AnimationType mAnimationType) {
		this.mAnimationType = mAnimationType;
	}

	//获取当前动画类型
	public AnimationType getAnimationType() {
		return this.mAnimationType;
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {//当view大小发生变化的时候调用方法
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		BDBAnimationProvider provider = getAnimationProvider();
		// With type none, or no type set, the provider is null and only the static page is drawn.
		if (provider != null && provider.inProgress()) {
			onDrawInScrolling(canvas);
		} else {
			onDrawStatic(canvas);
		}
	}
	
	/**
	 * curl(卷角效果).<br/>
	 * slide(滑动效果).<br/>
	 *
	 * @return  返回动画provider
	 */
	private BDBAnimationProvider getAnimationProvider() {
		// The provider is created once and cached, so later calls to setAnimationType or
		// setAnimationListener do not affect it. For none, or before a type is set, no provider is
		// created and null is returned.
		if (mAnimationProvider == null && mAnimationType != null) {
			switch (mAnimationType) {
				case curl:
					mAnimationProvider = new BDBCurlAnimationProvider(mBitmapManager,mListener);
					break;
				case slide:
					mAnimationProvider = new BDBSlideAnimationProvider(mBitmapManager,mListener);
					break;
				default:
					break;
			}
		}
		return mAnimationProvider;
	}

	/**
	 * 根据模式绘制动画及静态图片
	 * 
	 * @param canvas 画布
	 */
	private void onDrawInScrolling(Canvas canvas) {
		BDBAnimationProvider animation = getAnimationProvider();
		// The mode is read before doStep, because the step may end the animation and the switch
		// below still needs to know which kind of scroll was running.
		BDBAnimationProvider.Mode oldMode = animation.getMode();//获得动画的模式
		animation.doStep();//重新计算绘制坐标位置
		if (animation.inProgress()) {
			animation.draw(canvas);//如果还没执行完，就接着画图
			// Auto modes keep redrawing themselves here; in manual scrolling a new frame comes
			// only when scrollManuallyTo posts an invalidate.
			if (animation.getMode().Auto) {//如果模式是自动，则重绘画面
				postInvalidate();
			}
		} else {
			switch (oldMode) {
				case AnimatedScrollingForward: {
					// shift(true) runs when the target is next and shift(false) when it is
					// previous, so the manager's pages move the way the page turned.
					PageIndex index = animation.getPageToScrollTo();
					mBitmapManager.shift(index == PageIndex.next);
					onScrollingFinished(0);
					break;
				}
				// A backward scroll returns to the page already shown, so the bitmaps are not
				// shifted.
				case AnimatedScrollingBackward:
					onScrollingFinished(1);
					break;
				default:
					break;
            }
			// The finished state is drawn in the same frame, so the screen is not left empty once
			// the animation stops.
			onDrawStatic(canvas);
		}
	}

	@Override
	public void reset() {
		mBitmapManager.reset();
	}

	@Override
	public void repaint() {
		postInvalidate();
	}

	/**
	 * 准备执行手动动画
	 * 
	 * @param x x坐标
	 * @param y y坐标
	 * @param direction 手动动画方向
	 */
	@Override
	public void startManualScrolling(int x, int y, Direction direction) {
		BDBAnimationProvider animator = getAnimationProvider();
		// The provider is set up again on every start, using the stored width and height rather
		// than the measured size.
		animator.setup(direction, getViewWidth(), getViewHeight());
		animator.startManualScrolling(x, y);
		ELog.i(this,ViewName + ", startManualScrolling [" + x + ", " + y + "]");
	}

	/**
	 * 手动滑动到指定位置
	 * 
	 * @param x x坐标
	 * @param y y坐标
	 */
	@Override
	public void scrollManuallyTo(int x, int y) {
		BDBAnimationProvider animator = getAnimationProvider();
		animator.scrollTo(x, y);
		postInvalidate();
	}

	@Override
	public void startAnimatedScrolling(
		PageIndex index, int x, int y, Direction direction, int speed) {
		// A request for the current page starts nothing, because there is no page to move to.
		if (index != PageIndex.current) {
			BDBAnimationProvider animator = getAnimationProvider();
			animator.setup(direction, getViewWidth(), getViewHeight());
			animator.startAnimatedScrolling(index, x, y, speed);
			if (animator.getMode().Auto) {
				postInvalidate();
			}
			ELog.i(this,ViewName + ", startAnimatedScrolling [" + x + ", " + y + "]");
		}
	}

	/**
	 * 从默认位置开始自动动画
	 * 
	 * @param index 页数
	 * @param direction 方向
	 * @param speed 速度
	 */
	@Override
	public void startAnimatedScrolling(
			PageIndex index, Direction direction, int speed) {
		if (index != PageIndex.current) {
			BDBAnimationProvider animator = getAnimationProvider();
			animator.setup(direction, getViewWidth(), getViewHeight());
			// Null coordinates mean no touch point is given, so the provider starts from its own
			// default position.
			animator.startAnimatedScrolling(index, null, null, speed);
			if (animator.getMode().Auto) {
				postInvalidate();
			}
		}
	}

	/**
	 * 从指定位置继续自动动画
	 * 
	 * @param x x坐标
	 * @param y y坐标
	 * @param speed 速度
	 */
	@Override
	public void startAnimatedScrolling(int x, int y, int speed) {
		// No setup call here: the direction and size from the last setup are reused, and an
		// invalidate is posted whether or not the mode is auto.
		BDBAnimationProvider animator = getAnimationProvider();
		animator.startAnimatedScrolling(x, y, speed);
		postInvalidate();
		ELog.i(this,ViewName + ", startAnimatedScrolling [" + x + ", " + y + "]");
	}

	/**
	 * 绘制位图
	 * 
	 * @param bitmap
	 *            位图
	 * @param pageindex
	 *            则选择要绘的页
	 */
	public void drawOnBitmap(Bitmap bitmap, int pageindex) {
		// The bitmap is wrapped in a Canvas and painted at the stored view size, not the bitmap's
		// own size.
		BDBPaintContext context = new BDBPaintContext(new Canvas(bitmap), getViewWidth(), getViewHeight(), 0);

		paint(context, pageindex);
	}

	/**
	 * 绘制静态图片
	 * 
	 * @param canvas 画布
	 */
	private void onDrawStatic(Canvas canvas) {
		// The size is passed on every static draw, so the manager always matches the stored width
		// and height.
		mBitmapManager.setSize(getViewWidth(), getViewHeight());//设置位图管理器的宽度、高度
		canvas.drawBitmap(mBitmapManager.getBitmap(1), 0, 0, myPaint);//这里的参数1指图片的作用：中间图片
		
	}

	@Override
	public boolean onTrackballEvent(MotionEvent event) {
		// Every trackball event is consumed and never handed on.
		return true;
	}

	/**
	 * Press position, overwritten on each ACTION_DOWN and compared with later moves against the
	 * touch slop.
	 */
	private int mPressedX = 0;
	private int mPressedY = 0;
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {//响应触屏事件应重写该方法   
		int x = (int)event.getX();//返回相对于控件事件的x坐标   
		int y = (int)event.getY();//返回相对于控件事件的y坐标   

		switch (event.getAction()) {//判断相应事件，并作出相应   
		case MotionEvent.ACTION_DOWN:   
			mPressedX = x;//记录下来点击时的点（x，y）   
			mPressedY = y;
			break;   
		case MotionEvent.ACTION_MOVE:
            int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();//这个方法获取可以区别为拖动的最小距离
                
            // A move counts as a drag only when it goes past the slop on at least one axis; for
            // example, with a slop of 8, a move of 10 pixels on x counts.
            if (Math.abs(mPressedX - x) > slop || Math.abs(mPressedY - y) > slop) {//判断是否为拖动  
                break;
			}

			break;   
        }
		
		// Returning true for every action, ACTION_DOWN included, keeps the rest of the gesture
		// coming to this view.
		return true;   
	}
	
	/**
	 * 当滚动动画完成之后的操作
	 * 
	 * @param pageIndex 页号
	 */
	private synchronized void onScrollingFinished(int pageIndex) {
		
	}

	/**
	 * 绘制
	 * 
	 * @param context
	 *            绘制上下文
	 * @param pageindex
	 *            绘制的页
	 */
	public synchronized void paint(BDBPaintContext context, int pageindex) {
		
	}
	
	//设置视图高度
	public void setViewHeight(int mHeight) {
		this.mHeight = mHeight;
	}

	//获取当前视图高度
	public int getViewHeight() {
		return mHeight;
	}

	//设置当前视图名称
	public void setViewName(String ViewName) {
		this.ViewName = ViewName;
	}

	//获得当前视图名字
	public String getViewName() {
		return this.ViewName;
	}
	
	//设置动画监听接口
	public void setAnimationListener(BDBAnimationProvider.onAnimationEndListener mListener) {
		this.mListener = mListener;
	}
	
	//获取当前的监听对象
	public BDBAnimationProvider.onAnimationEndListener getAnimationListener() {
		return this.mListener;
	}
}
