package udk.android.reader.view.pdf.ui.navigation;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import udk.android.reader.view.pdf.PDFView;
import udk.android.reader.view.pdf.ui.PDFUIViewEnvironment;
import udk.android.util.AssignChecker;
import udk.android.util.LayoutUtil;

/**
 * ページのサムネイル(Page)を横に並べた列。セルのタグはページ番号。セルを押すとそのページへ行く。
 * サムネイルの絵はNavigationServiceのthumbnailTypeがTHUMBNAIL_TYPE_AUTOGENERATEのときだけ作る。
 */
public class NavigationThumbView extends HorizontalScrollView {

	private final LinearLayout cells;

	private NavigationService service;

	public NavigationThumbView(Context context) {
		super(context);
		cells = new LinearLayout(context);
		cells.setOrientation(LinearLayout.HORIZONTAL);
		addView(cells);
	}

	/** セルを作るときに使うナビゲーション */
	public void bind(NavigationService service) {
		this.service = service;
	}

	/** 開いている文書のページごとにセルを並べ直す */
	public void invalidateData() {
		cells.removeAllViews();
		// When unbound or with no open document, the row stays empty.
		if (service == null || service.pdfView.isOpened() == false) {
			invalidate();
			return;
		}
		final PDFView pdfView = service.pdfView;
		final int count = pdfView.getPageCount();
		// made[i - 1] holds the cell for page i, so the worker thread never reads cells itself.
		final View[] made = new View[count];
		// Pages are numbered from 1 to count.
		for (int i = 1; i <= count; i++) {
			final int page = i;
			Page cell = new Page(getContext());
			cell.setTag(page);
			String label = pdfView.getPageLabel(page);
			((TextView) cell.findViewById(PDFUIViewEnvironment.ID_NAV_PAGE_DESC)).setText(AssignChecker.isAssigned(label) ? label : "" + page);
			if (service.bookmarkService.isBookmarked(page)) {
				cell.findViewById(PDFUIViewEnvironment.ID_NAV_PAGE_BOOKMARK_RIBON).setVisibility(View.VISIBLE);
			}
			cell.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					service.gotoPage(page);
				}
			});
			cells.addView(cell);
			made[i - 1] = cell;
		}

		if (service.getThumbnailType() == NavigationService.THUMBNAIL_TYPE_AUTOGENERATE) {
			// 絵は別スレッドで1ページずつ作り、できたセルから出す
			final int width = (int) LayoutUtil.convertDpToPixel(getContext(), 40);
			Thread t = new Thread() {
				@Override
				public void run() {
					// Stops early once the document closes. The remaining cells keep no image.
					for (int i = 0; i < made.length && pdfView.isOpened(); i++) {
						final View cell = made[i];
						final Bitmap bitmap = pdfView.thumbnail(i + 1, width);
						if (bitmap != null) {
							// Posted so the ImageView is set on the UI thread. A null bitmap
							// leaves that cell blank.
							post(new Runnable() {
								@Override
								public void run() {
									((ImageView) cell.findViewById(PDFUIViewEnvironment.ID_NAV_PAGE_THUMBNAIL)).setImageBitmap(bitmap);
								}
							});
						}
					}
				}
			};
			t.setDaemon(true);
			t.start();
		}
		invalidate();
	}

	/** ページのセルが見えるようにスクロールする */
	public void focusItem(int page) {
		for (int i = 0; i < cells.getChildCount(); i++) {
			// The tag is an Integer, so it is compared with equals. When no cell matches, nothing
			// scrolls.
			if (Integer.valueOf(page).equals(cells.getChildAt(i).getTag())) {
				smoothScrollTo(cells.getChildAt(i).getLeft(), 0);
				return;
			}
		}
	}
}
