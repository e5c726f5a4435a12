/*
 * Frees bitmap memory held by views before they are discarded. recycleAllViews walks a view tree
 * depth-first, detaching the children of each non-adapter ViewGroup, and passes ImageViews to
 * recycleView, which recycles the bitmaps in their image and background and then unhooks those
 * drawables through clearImageView. A recycled bitmap cannot be drawn again, so these calls belong
 * only on views that will not be shown afterwards. logHeap stands apart and only writes native and
 * Java heap figures to the debug log.
 */
package kr.co.beltevan.android.lib.utils;

import android.annotation.SuppressLint;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Debug;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import java.text.DecimalFormat;

public class HeapHelper {
	/**
	 * Recycles the wrapped bitmap in place, so any other drawable or view sharing this bitmap can
	 * no longer draw it.
	 */
	private static void recyleBitmapDrawable(BitmapDrawable bitmapDrawable) {
		bitmapDrawable.getBitmap().recycle();
	}
	/**
	 * Precondition: the background is non-null, since both callers reach here only after an
	 * instanceof BitmapDrawable check. Clearing the callback first stops the drawable holding a
	 * reference back to the view.
	 */
	private static void clearViewGroup(ViewGroup view) {
		view.getBackground().setCallback(null);
		view.setBackgroundDrawable(null);
		view.getResources().flushLayoutCache();
		view.destroyDrawingCache();
	}
	private static void clearImageView(ImageView view) {
		// Both checks are needed because a view can arrive here after only its background, or only
		// its image, held a recycled bitmap.
		if (view.getDrawable() != null) {
			view.getDrawable().setCallback(null);
		}
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}

		view.setBackgroundDrawable(null);
		view.setImageDrawable(null);

		view.getResources().flushLayoutCache();
		view.destroyDrawingCache();
	}
	public static void recycleView(View view) {
		if (view == null) {
			return;
		}

		// Only the group's own background is handled; its children are left untouched, unlike in
		// recycleAllViews.
		if (view instanceof ViewGroup) {
			if (((ViewGroup) view).getBackground() instanceof BitmapDrawable) {
				recyleBitmapDrawable((BitmapDrawable)((ViewGroup) view).getBackground());
				clearViewGroup((ViewGroup) view);
			}
		} else if (view instanceof ImageView) {
			boolean isRecycle = false;
			// The image drawable is recycled only when the view sits at least two levels deep in a
			// hierarchy; a detached view keeps its image, though its background is still checked
			// below.
			if (((ImageView) view).getParent() != null
					&& ((ImageView) view).getParent().getParent() != null) {
				if (((ImageView) view).getDrawable() instanceof BitmapDrawable) {
					recyleBitmapDrawable((BitmapDrawable)((ImageView) view).getDrawable());
					isRecycle = true;
				} else if (((ImageView) view).getDrawable() instanceof AnimationDrawable) {
					AnimationDrawable anim = (AnimationDrawable) ((ImageView) view).getDrawable();
					anim.stop();
					int aniFrameCount = anim.getNumberOfFrames();
					for (int i = 0; i < aniFrameCount; i++) {
						// Only BitmapDrawable frames are recycled; frames of any other drawable
						// type are skipped.
						if (anim.getFrame(i) instanceof BitmapDrawable) {
							recyleBitmapDrawable((BitmapDrawable)anim.getFrame(i));
						}
					}
					isRecycle = true;
				} else if (((ImageView) view).getDrawable() instanceof StateListDrawable) {
					StateListDrawable selector = (StateListDrawable)((ImageView) view).getDrawable();
					int selectorCount = selector.getState().length;
					for (int i = 0; i < selectorCount; i++) {
					}
					isRecycle = true;
				}
			} 
			
			if (((ImageView) view).getBackground() instanceof BitmapDrawable) {
				recyleBitmapDrawable((BitmapDrawable)((ImageView) view).getBackground());
				isRecycle = true;
			}
			
			// A view in which nothing was marked keeps its drawables and callbacks.
			if (isRecycle) {
				clearImageView((ImageView) view);
			} 
		}
	}
	public static void recycleAllViews(View root) {
		if (root == null) {
			return;
		}

		if (root instanceof ViewGroup) {
			ViewGroup parentView = (ViewGroup)root;
			int children = parentView.getChildCount();

      // AdapterView does not support removeAllViews and its children come from its adapter, so
      // they are neither visited nor detached.
      if (!(parentView instanceof AdapterView)) {
      	for (int i = 0; i < children; i++) {
      		View toClear = parentView.getChildAt(i);
      		// Children are fetched by index before removeAllViews runs, so the count taken above
      		// stays valid throughout the loop.
      		recycleAllViews(toClear);
      	}
      	parentView.removeAllViews();
      }
			
			// Runs after the children are cleared, so the group's own background is handled last.
			if (parentView.getBackground() instanceof BitmapDrawable) {
				recyleBitmapDrawable((BitmapDrawable)parentView.getBackground());
				clearViewGroup(parentView);
			}
		} else if (root instanceof ImageView) {
			recycleView(root);
		}
	}
	
	@SuppressLint("UseValueOf")
	public static void logHeap(Class<?> clazz, String tag) {
		// 1048576 is 1024*1024 bytes per MB; e.g. 5242880 bytes allocated prints as 5.00.
		Double allocated = new Double(Debug.getNativeHeapAllocatedSize())/new Double((1048576));
		Double available = new Double(Debug.getNativeHeapSize())/1048576.0;
		Double free = new Double(Debug.getNativeHeapFreeSize())/1048576.0;
		DecimalFormat df = new DecimalFormat();
		df.setMaximumFractionDigits(2);
		df.setMinimumFractionDigits(2);

		Log.d("Memory", "debug.=====================" + tag + "=====================");
		// The class name is cut at its last dot and the dot is kept, so a class a.b.Foo shows as
		// .Foo.
		Log.d("Memory", "debug.heap native: allocated " + df.format(allocated) + "MB of " + df.format(available)
				+ "MB (" + df.format(free) + "MB free) in ["
				+ clazz.getName().substring(clazz.getName().lastIndexOf(".")) + "]");
		// These Runtime values are divided as longs before boxing, so they print as whole
		// megabytes, e.g. 12.00 for anything from 12 MB up to just under 13 MB.
		Log.d("Memory", "debug.memory: allocated: " + df.format(new Double(Runtime.getRuntime().totalMemory()/1048576)) + "MB of "
				+ df.format(new Double(Runtime.getRuntime().maxMemory()/1048576)) + "MB ("
				+ df.format(new Double(Runtime.getRuntime().freeMemory()/1048576))+"MB free)");
	}
}
