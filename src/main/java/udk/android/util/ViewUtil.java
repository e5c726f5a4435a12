/*
 * Helpers for Android views: replaying a touch event down a view tree, running work once after
 * layout, freeing an ImageView's bitmap, and setting alpha, vertical offset or a temporary
 * background color, with fallbacks for older API levels. The touch replay is posted to the root
 * and tries children before their parent, so the deepest, topmost view under the point gets the
 * event first.
 */
package udk.android.util;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

public class ViewUtil
{
	/**
	 * 모든계층구조에 접근하여 터치 이벤트를 발생시킨다.
	 * @param targetView
	 * @param motionEvent
	 * @return 이벤트가 처리되었으면 true
	 */
	private static boolean dispatchTouchEventTree(View targetView,MotionEvent motionEvent)
	{
		if(targetView instanceof ViewGroup)
		{
			ViewGroup viewGroup = (ViewGroup)targetView;
			// Children are tried from last to first, because later children are drawn on top, and
			// the walk stops at the first one that consumes the event; a group whose children all
			// decline is then tested itself.
			for(int seq=viewGroup.getChildCount()-1;seq>=0;seq--)
			{
				View childAt = viewGroup.getChildAt(seq);

				if(dispatchTouchEventTree(childAt,motionEvent))
				{
					return true;
				}
			}
		}

		int[] locationOnScreenArray = new int[2];
		targetView.getLocationOnScreen(locationOnScreenArray);

		// The event's X and Y are compared against the view's on-screen bounds, so the caller's
		// event must carry screen coordinates.
		RectF rectangle = new RectF(locationOnScreenArray[0],locationOnScreenArray[1],locationOnScreenArray[0]+targetView.getWidth(),locationOnScreenArray[1]+targetView.getHeight());

		if(rectangle.contains(motionEvent.getX(), motionEvent.getY()))
		{
			MotionEvent copiedMotionEvent = MotionEvent.obtain(motionEvent);
			// Shifts the copy into the view's own coordinates: a view at screen (100,200) that is
			// hit at (120,210) receives (20,10).
			copiedMotionEvent.offsetLocation(-locationOnScreenArray[0],-locationOnScreenArray[1]);
			return targetView.dispatchTouchEvent(copiedMotionEvent);
		}

		return false;
	}

	public static void executeAfterGlobalLayout(final View view,final Runnable runnable)
    {

        // The listener removes itself before running the runnable, so the runnable runs once, on
        // the first global layout after registration; the remover method was renamed at API 16,
        // hence the branch below.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @SuppressLint("NewApi") @Override
            public void onGlobalLayout()
            {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                {
                    view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                else
                {
                    @SuppressWarnings("deprecation")
                    ViewTreeObserver viewTreeObserver = view.getViewTreeObserver();
                    viewTreeObserver.removeGlobalOnLayoutListener(this);
                }

                runnable.run();

            }
        });

    }


	public static void recycleBitmap(ImageView iv){
	    Drawable d = iv.getDrawable();
	    if(d != null){
	        if(d instanceof BitmapDrawable){
	            Bitmap b = ((BitmapDrawable)d).getBitmap();
	            // A recycled bitmap cannot be drawn again, so this drawable must not be drawn
	            // after this call.
	            b.recycle();
	        }

	        d.setCallback(null);
	    }
	}


	public static void setAlpha(final View view,final float alpha)
	{
	    ThreadUtil.checkAndRunOnUiThread(new Runnable(){
            @SuppressLint("NewApi")
            @Override
            public void run() {

                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                {
                    view.setAlpha(alpha);
                }
                else
                {
                    // Below API 11 View.setAlpha does not exist, so a zero-duration animation with
                    // fill-after holds the view at the target alpha.
                    final AlphaAnimation animation = new AlphaAnimation(0,alpha);
                    animation.setDuration(0);
                    animation.setFillAfter(true);
                    view.startAnimation(animation);
                }
            }
        });
	}

	@SuppressLint("NewApi")
	public static void setTranslationY(final View view,final float translateY)
    {
	    // Up to and including API 11 the offset is applied by a zero-duration TranslateAnimation
	    // held with fill-after; unlike setAlpha, this method does not switch to the UI thread.
	    if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB)
        {
            TranslateAnimation translateYAnimation = new TranslateAnimation(0,0,translateY,translateY);
            translateYAnimation.setFillAfter(true);
            translateYAnimation.setDuration(0);
            view.startAnimation(translateYAnimation);
        }
        else
        {
            view.setTranslationY(translateY);
        }
    }

    public static void toggleViewBackgroundFor(final View v,int color,int toggleDuration){
        final Drawable d = v.getBackground();
        v.setBackgroundColor(color);
        // The background captured before the color change is put back toggleDuration milliseconds
        // later, on the view's thread.
        v.postDelayed(new Runnable(){
            @Override
            public void run() {
                v.setBackgroundDrawable(d);
            }
        }, toggleDuration);

    }


	 public static void uiSimulateMotionEvent(final View root,final MotionEvent motionEvent)
     {
             // Posting defers the dispatch to the UI thread's queue; whether any view consumed the
             // event is not reported back.
             root.post(new Runnable()
             {
                    @Override
                    public void run()
                     {
                             dispatchTouchEventTree(root,motionEvent);
                     }
             });
     }

}
