/*
 * A single touch hook that sees each MotionEvent and returns a boolean.
 */
package udk.android.reader.view.pdf;

import android.view.MotionEvent;

/**
 * PDFViewのタッチ操作を先に受け取る。trueを返すとPDFViewはそのイベントを処理しない。
 */
public interface InteractionFilter {

	boolean onTouchEvent(MotionEvent motionEvent);
}
