package udk.android.reader.view;

import android.view.View;

/**
 * A banner shown as a page of its own before the first or after the last page: the view and the
 * height it takes for a page width (its width-to-height ratio).
 */
public class BannerView {

	private View bannerView;
	private float heightPerWidth;

	public BannerView(View bannerView, float heightPerWidth) {
		this.bannerView = bannerView;
		this.heightPerWidth = heightPerWidth;
	}

	public View getBannerView() {
		return bannerView;
	}

	/** The height of the banner drawn over the page width. */
	public int getBannerViewHeight(int pageWidth) {
		// For example, a page width of 1080 and heightPerWidth of 0.5 give 540.
		return Math.round(pageWidth * heightPerWidth);
	}

	/** Whether there is a banner to show (in the page view given, when one is). */
	public boolean isUseBannerView(View pageView) {
		// With no page view given, only the banner's presence counts. Otherwise the banner must be
		// that view or its direct child.
		return bannerView != null && (pageView == null || pageView == bannerView || bannerView.getParent() == pageView);
	}
}
