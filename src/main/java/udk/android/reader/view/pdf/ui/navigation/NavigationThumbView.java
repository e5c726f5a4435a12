package udk.android.reader.view.pdf.ui.navigation;

import android.content.Context;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * ページのサムネイル(Page)を横に並べた列。セルのIDはページ番号。
 */
public class NavigationThumbView extends HorizontalScrollView {

	private final LinearLayout cells;

	public NavigationThumbView(Context context) {
		super(context);
		cells = new LinearLayout(context);
		cells.setOrientation(LinearLayout.HORIZONTAL);
		addView(cells);
	}

	/** 並べたセルを描き直す */
	public void invalidateData() {
		for (int i = 0; i < cells.getChildCount(); i++) {
			cells.getChildAt(i).invalidate();
		}
		invalidate();
	}

	/** ページのセルが見えるようにスクロールする */
	public void focusItem(int page) {
		for (int i = 0; i < cells.getChildCount(); i++) {
			if (Integer.valueOf(page).equals(cells.getChildAt(i).getTag())) {
				smoothScrollTo(cells.getChildAt(i).getLeft(), 0);
				return;
			}
		}
	}
}
