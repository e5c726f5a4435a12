/*
 * Plain mutable holder of the press-start and current coordinates for up to two fingers, plus a
 * pointer count.
 */
package udk.android.reader.view.pdf;

/**
 * タッチ操作の状態。(fx, fy)は押し始めの位置、(x, y)は現在の位置。1本目と2本目の指。
 */
public class InteractionState {
	public float fx1;
	public float fy1;
	public float fx2;
	public float fy2;
	public float x1;
	public float y1;
	public float x2;
	public float y2;

	/** 押している指の数 */
	public int pointerCount;
}
