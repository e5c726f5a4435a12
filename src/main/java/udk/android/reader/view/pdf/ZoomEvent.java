/*
 * Mutable start and end zoom and bounds of a zoom, its focus point, and a scroll-lock flag.
 */
package udk.android.reader.view.pdf;

import android.graphics.PointF;
import android.graphics.RectF;

/**
 * ズームの開始、終了状態
 */
public class ZoomEvent {
	public float startZoom;
	public RectF startBounds;
	public float endZoom;
	public RectF endBounds;
	public PointF focus;
	public boolean dontChangeScrollLockState;
}
