/*
 * Callbacks for the start, move and end of a drag, each given the raw MotionEvent and returning a
 * boolean.
 */
package udk.android.reader.view.pdf;

import android.view.MotionEvent;

/**
 * ドラッグ操作をページ移動の代わりに受け取る
 */
public interface InteractionDragListener {

	boolean onDragStart(MotionEvent event);

	boolean onDragMove(MotionEvent event);

	boolean onDragEnd(MotionEvent event);
}
