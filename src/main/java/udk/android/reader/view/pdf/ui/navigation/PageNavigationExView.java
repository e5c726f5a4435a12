package udk.android.reader.view.pdf.ui.navigation;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * ナビゲーションのpageパネル。下にページのサムネイル列を持つ。
 */
public class PageNavigationExView extends LinearLayout {

	private final NavigationThumbView thumbView;

	public PageNavigationExView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		thumbView = new NavigationThumbView(context);
		addView(thumbView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public NavigationThumbView getThumbView() {
		return thumbView;
	}

	/** ページのサムネイルを見える位置に出す */
	public void focusItem(int page) {
		thumbView.focusItem(page);
	}
}
