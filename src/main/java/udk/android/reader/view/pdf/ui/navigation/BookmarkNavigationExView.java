package udk.android.reader.view.pdf.ui.navigation;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import udk.android.reader.view.pdf.ui.PDFUIViewEnvironment;

/**
 * ナビゲーションのbookmarkパネル。上の行にこのページのしおりを付ける(外す)ボタンと閉じるボタンを置き、
 * 下にページのサムネイル列を持つ。
 */
public class BookmarkNavigationExView extends LinearLayout {

	private final NavigationThumbView thumbView;

	public BookmarkNavigationExView(Context context) {
		super(context);
		setOrientation(VERTICAL);

		LinearLayout row = new LinearLayout(context);
		row.setOrientation(HORIZONTAL);
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.addView(PDFUIViewEnvironment.newLabel(context, 0, PDFUIViewEnvironment.LABEL_BOOKMARK));
		ImageView action = new ImageView(context);
		// The icon has no drawable set here, so the content description carries the label for
		// accessibility services.
		action.setId(PDFUIViewEnvironment.ID_NAV_BOOKMARK_ACTION);
		action.setContentDescription(PDFUIViewEnvironment.LABEL_BOOKMARK);
		row.addView(action, PDFUIViewEnvironment.newIconLayoutParams(context));
		// The close label carries ID_NAV_BOOKMARK_STOP so it can be found by id.
		row.addView(PDFUIViewEnvironment.newLabel(context, PDFUIViewEnvironment.ID_NAV_BOOKMARK_STOP, PDFUIViewEnvironment.LABEL_STOP));
		addView(row, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		// Unlike the page panel's row, this thumb row has no id. It is reached through
		// getThumbView.
		thumbView = new NavigationThumbView(context);
		addView(thumbView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public NavigationThumbView getThumbView() {
		return thumbView;
	}
}
