package udk.android.reader.view.pdf.ui.navigation;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import udk.android.reader.view.pdf.ui.PDFUIViewEnvironment;

/**
 * ナビゲーションのpageパネル。上の行に移動、今のページ/全ページ、ズーム、表示モードを置き、下にサブモード
 * (ページのサムネイル列か、ズームのシークバー)を持つ。
 */
public class PageNavigationExView extends LinearLayout {

	private final NavigationThumbView thumbView;

	public PageNavigationExView(Context context) {
		super(context);
		setOrientation(VERTICAL);

		LinearLayout row = new LinearLayout(context);
		row.setOrientation(HORIZONTAL);
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.addView(PDFUIViewEnvironment.newLabel(context, PDFUIViewEnvironment.ID_NAV_GOTO, PDFUIViewEnvironment.LABEL_GOTO));
		// The page and zoom display labels start with no text.
		row.addView(PDFUIViewEnvironment.newLabel(context, PDFUIViewEnvironment.ID_NAV_DISP_CURRENT_PAGE, null));
		row.addView(PDFUIViewEnvironment.newLabel(context, PDFUIViewEnvironment.ID_NAV_DISP_TOTAL_PAGE, null));
		row.addView(PDFUIViewEnvironment.newLabel(context, PDFUIViewEnvironment.ID_NAV_ZOOM, PDFUIViewEnvironment.LABEL_ZOOM));
		row.addView(PDFUIViewEnvironment.newLabel(context, PDFUIViewEnvironment.ID_NAV_DISP_ZOOM, null));
		row.addView(PDFUIViewEnvironment.newLabel(context, PDFUIViewEnvironment.ID_NAV_PAGEMODE, null));
		addView(row, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		thumbView = new NavigationThumbView(context);
		// At first the thumb row is visible and the zoom sub mode is GONE. Both carry ids so they
		// can be found.
		thumbView.setId(PDFUIViewEnvironment.ID_NAV_SUBMODE_THUMB);
		addView(thumbView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		LinearLayout zoomSubMode = new LinearLayout(context);
		zoomSubMode.setId(PDFUIViewEnvironment.ID_NAV_SUBMODE_ZOOM);
		zoomSubMode.setVisibility(View.GONE);
		SeekBar zoomSeekBar = new SeekBar(context);
		zoomSeekBar.setId(PDFUIViewEnvironment.ID_NAV_ZOOM_PROGRESS);
		// The seek bar runs from 0 to 100.
		zoomSeekBar.setMax(100);
		zoomSubMode.addView(zoomSeekBar, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(zoomSubMode, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public NavigationThumbView getThumbView() {
		return thumbView;
	}

	/** ページのサムネイルを見える位置に出す */
	public void focusItem(int page) {
		thumbView.focusItem(page);
	}
}
