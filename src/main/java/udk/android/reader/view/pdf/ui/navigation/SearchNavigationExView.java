package udk.android.reader.view.pdf.ui.navigation;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;

import udk.android.reader.view.pdf.ui.PDFUIViewEnvironment;

/**
 * ナビゲーションのsearchパネル。上の行に検索の状態、進み具合、検索をやめるボタンを置き、下にページのサムネイル列を持つ。
 */
public class SearchNavigationExView extends LinearLayout {

	/**
	 * Kept so callers can fill the thumbnail row; this view only builds the layout.
	 */
	private final NavigationThumbView thumbView;

	public SearchNavigationExView(Context context) {
		super(context);
		setOrientation(VERTICAL);

		LinearLayout row = new LinearLayout(context);
		row.setOrientation(HORIZONTAL);
		row.setGravity(Gravity.CENTER_VERTICAL);
		// The two state labels start with no text; only the stop label gets one here.
		row.addView(PDFUIViewEnvironment.newLabel(context, PDFUIViewEnvironment.ID_NAV_SEARCH_STATE, null));
		row.addView(PDFUIViewEnvironment.newLabel(context, PDFUIViewEnvironment.ID_NAV_SEARCH_STATE_DETAIL, null));
		row.addView(PDFUIViewEnvironment.newLabel(context, PDFUIViewEnvironment.ID_NAV_SEARCH_STOP, PDFUIViewEnvironment.LABEL_STOP));
		// The status row spans the full width and takes only the height its labels need.
		addView(row, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		thumbView = new NavigationThumbView(context);
		addView(thumbView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public NavigationThumbView getThumbView() {
		return thumbView;
	}
}
