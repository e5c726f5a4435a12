package udk.android.reader.view.pdf.ui.navigation;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * ナビゲーションのbookmarkパネル。下にページのサムネイル列を持つ。
 */
public class BookmarkNavigationExView extends LinearLayout {

	private final NavigationThumbView thumbView;

	public BookmarkNavigationExView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		thumbView = new NavigationThumbView(context);
		addView(thumbView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public NavigationThumbView getThumbView() {
		return thumbView;
	}
}
