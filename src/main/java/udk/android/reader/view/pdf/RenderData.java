/*
 * Mutable record of one rendered bitmap with its page, zoom, pixel offset and size.
 */
package udk.android.reader.view.pdf;

import android.graphics.Bitmap;

/**
 * 1枚分のレンダリング結果（Basicならページ全体、Tileならページ内の一部）
 */
public class RenderData {
	public int page;
	public float zoom;
	public int x;
	public int y;
	public int width;
	public int height;
	public Bitmap bitmap;
}
