/*
 * Plain holder of the page, zoom and native-tile-clear flag for a swap render.
 */
package udk.android.reader.view.pdf;

/**
 * ページ切り替え時の再レンダリング要求
 */
public class PageSwapRenderRequest {
	public int page;
	public float zoom;
	public boolean clearNativeManagedTile;
}
