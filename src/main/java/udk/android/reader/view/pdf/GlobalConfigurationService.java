/*
 * Writes the application's choices straight into LibConfiguration's static fields, through one
 * shared instance. Nothing is checked or kept here, so each value takes effect wherever its field
 * is next read. A setting changed after a view has already read it may not reach that view.
 */
package udk.android.reader.view.pdf;

import udk.android.reader.env.LibConfiguration;

/**
 * アプリがPDFViewを開く前に全体の設定(LibConfiguration)を変える窓口
 */
public class GlobalConfigurationService {

	private static GlobalConfigurationService instance;

	public static synchronized GlobalConfigurationService getInstance() {
		if (instance == null) {
			instance = new GlobalConfigurationService();
		}
		return instance;
	}

	private GlobalConfigurationService() {
	}

	/** ページの外の背景色 (0xRRGGBB) */
	public void setDefaultBackgroundColor24(int rgb) {
		// Splits 0xRRGGBB into its three channels: for example, 0x336699 gives R 0x33 (51), G 0x66
		// (102) and B 0x99 (153). The masks drop any alpha byte above bit 24.
		LibConfiguration.DEFAULT_BACKGROUND_COLOR_R = (rgb >> 16) & 0xFF;
		LibConfiguration.DEFAULT_BACKGROUND_COLOR_G = (rgb >> 8) & 0xFF;
		LibConfiguration.DEFAULT_BACKGROUND_COLOR_B = rgb & 0xFF;
	}

	public void setEbookMode(boolean ebookMode) {
		LibConfiguration.USE_EBOOK_MODE = ebookMode;
	}

	public void setZoomMax(float zoomMax) {
		LibConfiguration.ZOOM_MAX = zoomMax;
	}

	public void setZoomSensitivityForPinchEvent(float sensitivity) {
		LibConfiguration.ZOOM_SENSITIVITY = sensitivity;
	}

	/** 1: 連続スクロールなし, 2: 縦, 3: 横 */
	public void setContinuousScrollMode(int type) {
		LibConfiguration.CONTINUOUS_SCROLL_TYPE = type;
	}

	/** ページ間の間隔を画面に合わせて決める */
	public void setContinuousScrollAutoPageInterval(boolean auto) {
		LibConfiguration.CONTINUOUS_SCROLL_PAGE_TERM_AUTO = auto;
	}

	public void setSmartNavigation(boolean use) {
		LibConfiguration.USE_SMART_NAVIGATION = use;
	}

	/** falseなら開くときにファイルキャッシュを使わない */
	public void setCacheEnabled(boolean enabled) {
		// Stored inverted: enabling the cache clears OPEN_METHOD_NO_CACHING.
		LibConfiguration.OPEN_METHOD_NO_CACHING = !enabled;
	}

	/** 最小ズームの合わせ方 (LibConfiguration.ZOOM_MIN_DEFAULT_METHOD_*) */
	public void setFittingMode(int method) {
		LibConfiguration.ZOOM_MIN_DEFAULT_METHOD = method;
	}
}
