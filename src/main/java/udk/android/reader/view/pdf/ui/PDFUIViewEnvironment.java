/*
 * Holds editable labels, a quick-bar switch and fixed view ids for the navigation UI, and builds
 * that UI in code. startNavigation stacks an optional quick bar, a row of history, bookmark and
 * info items, and the page, search and bookmark panels into one vertical layout, then adds it to
 * the container. It then creates a NavigationService over that layout, binds it to each panel's
 * thumbnail view, and registers it on the PDFView before returning it. The ids let code find these
 * views with findViewById, as the bookmark click does, so they must stay distinct.
 */
package udk.android.reader.view.pdf.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import udk.android.reader.view.pdf.PDFView;
import udk.android.reader.view.pdf.ui.navigation.BookmarkNavigationExView;
import udk.android.reader.view.pdf.ui.navigation.NavigationQuickBar;
import udk.android.reader.view.pdf.ui.navigation.NavigationService;
import udk.android.reader.view.pdf.ui.navigation.PageNavigationExView;
import udk.android.reader.view.pdf.ui.navigation.SearchNavigationExView;
import udk.android.util.LayoutUtil;

/**
 * PDFの画面(ナビゲーション)を組み立てるViewのID(コードでsetIdするもの)と表示の設定。
 * startNavigationがナビゲーションの画面を組み立て、NavigationServiceを始める。
 */
public class PDFUIViewEnvironment {

	/** ナビゲーションにクイックバー(ページ移動のシークバー)を使う */
	public static boolean USE_NAVIGATION_QUICKBAR = true;

	/** 検索を始める前の案内 */
	public static String LABEL_SEARCH_READY = "Enter a word to search";

	/**
	 * The history and bookmark labels are read when startNavigation builds the menu, so a change
	 * affects only later calls.
	 */
	public static String LABEL_GOTO = "Go to";
	public static String LABEL_ZOOM = "Zoom";
	public static String LABEL_STOP = "Close";
	public static String LABEL_BOOKMARK = "Bookmark";
	public static String LABEL_HISTORY_BACKWARD = "Back";
	public static String LABEL_HISTORY_FORWARD = "Forward";

	/**
	 * The ids form one consecutive block; each view given an id here receives a different value.
	 */
	public static final int ID_NAV_BOOKMARK = 0x00FD0001;
	public static final int ID_NAV_BOOKMARK_ACTION = 0x00FD0002;
	public static final int ID_NAV_BOOKMARK_STOP = 0x00FD0003;
	public static final int ID_NAV_DISP_CURRENT_PAGE = 0x00FD0004;
	public static final int ID_NAV_DISP_TOTAL_PAGE = 0x00FD0005;
	public static final int ID_NAV_DISP_ZOOM = 0x00FD0006;
	public static final int ID_NAV_GOTO = 0x00FD0007;
	public static final int ID_NAV_MENU_BOOKMARK = 0x00FD0008;
	public static final int ID_NAV_MENU_BOOKMARK_INFO = 0x00FD0009;
	public static final int ID_NAV_MENU_HISTORY_BACKWARD = 0x00FD000A;
	public static final int ID_NAV_MENU_HISTORY_BACKWARD_HIT = 0x00FD000B;
	public static final int ID_NAV_MENU_HISTORY_FORWARD = 0x00FD000C;
	public static final int ID_NAV_MENU_HISTORY_FORWARD_HIT = 0x00FD000D;
	public static final int ID_NAV_MENU_TOC_INFO = 0x00FD000E;
	public static final int ID_NAV_PAGE = 0x00FD000F;
	public static final int ID_NAV_PAGEMODE = 0x00FD0010;
	public static final int ID_NAV_PAGE_BOOKMARK_RIBON = 0x00FD0011;
	public static final int ID_NAV_PAGE_DESC = 0x00FD0012;
	public static final int ID_NAV_PAGE_THUMBNAIL = 0x00FD0013;
	public static final int ID_NAV_QUICKBAR = 0x00FD0014;
	public static final int ID_NAV_SEARCH = 0x00FD0015;
	public static final int ID_NAV_SEARCH_STATE = 0x00FD0016;
	public static final int ID_NAV_SEARCH_STATE_DETAIL = 0x00FD0017;
	public static final int ID_NAV_SEARCH_STOP = 0x00FD0018;
	public static final int ID_NAV_SUBMODE_THUMB = 0x00FD0019;
	public static final int ID_NAV_SUBMODE_ZOOM = 0x00FD001A;
	public static final int ID_NAV_ZOOM = 0x00FD001B;
	public static final int ID_NAV_ZOOM_PROGRESS = 0x00FD001C;

	/**
	 * ナビゲーションの画面をcontainerの中に組み立て(クイックバー、履歴としおりと目次の行、page/search/bookmark
	 * パネル)、pdfViewのNavigationServiceとして始める。pdfViewは開く、閉じる、ページ、ズーム、表示モードの変化を渡す。
	 */
	public static NavigationService startNavigation(ViewGroup container, final PDFView pdfView, int thumbnailType) {
		Context context = container.getContext();
		LinearLayout ui = new LinearLayout(context);
		ui.setOrientation(LinearLayout.VERTICAL);

		// The flag is read on each call, so changing it affects only navigation built afterward.
		if (USE_NAVIGATION_QUICKBAR) {
			NavigationQuickBar quickBar = new NavigationQuickBar(context);
			quickBar.setId(ID_NAV_QUICKBAR);
			// 30 dp tall, which is 90 px at density 3.0.
			ui.addView(quickBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) LayoutUtil.convertDpToPixel(context, 30)));
		}

		LinearLayout menu = new LinearLayout(context);
		menu.setOrientation(LinearLayout.HORIZONTAL);
		menu.setGravity(Gravity.CENTER_VERTICAL);
		// Each history item gets separate ids for its tappable row and for its icon.
		menu.addView(newIconWithLabel(context, ID_NAV_MENU_HISTORY_BACKWARD_HIT, ID_NAV_MENU_HISTORY_BACKWARD, LABEL_HISTORY_BACKWARD));
		menu.addView(newIconWithLabel(context, ID_NAV_MENU_HISTORY_FORWARD_HIT, ID_NAV_MENU_HISTORY_FORWARD, LABEL_HISTORY_FORWARD));
		// A hit id of 0 leaves the row without an id. Its click checks whether the icon inside is
		// enabled before activating the bookmark service.
		View bookmarkMenu = newIconWithLabel(context, 0, ID_NAV_MENU_BOOKMARK, LABEL_BOOKMARK);
		bookmarkMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// findViewById searches the clicked row itself, so it finds the icon created with
				// ID_NAV_MENU_BOOKMARK.
				if (v.findViewById(ID_NAV_MENU_BOOKMARK).isEnabled()) pdfView.getBookmarkService().activate();
			}
		});
		menu.addView(bookmarkMenu);
		// The info labels start empty but carry ids, so they can be looked up later.
		menu.addView(newLabel(context, ID_NAV_MENU_BOOKMARK_INFO, null));
		menu.addView(newLabel(context, ID_NAV_MENU_TOC_INFO, null));
		ui.addView(menu, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		PageNavigationExView pageNavView = new PageNavigationExView(context);
		pageNavView.setId(ID_NAV_PAGE);
		ui.addView(pageNavView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		SearchNavigationExView searchNavView = new SearchNavigationExView(context);
		searchNavView.setId(ID_NAV_SEARCH);
		// The search and bookmark panels start hidden, so only the page panel shows at first.
		searchNavView.setVisibility(View.GONE);
		ui.addView(searchNavView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		BookmarkNavigationExView bookmarkNavView = new BookmarkNavigationExView(context);
		bookmarkNavView.setId(ID_NAV_BOOKMARK);
		bookmarkNavView.setVisibility(View.GONE);
		ui.addView(bookmarkNavView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		container.addView(ui, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		NavigationService navigationService = new NavigationService();
		// Initialised with the assembled layout after that layout has been attached to the
		// container.
		navigationService.clearInit(ui, pdfView, thumbnailType);
		pageNavView.getThumbView().bind(navigationService);
		searchNavView.getThumbView().bind(navigationService);
		bookmarkNavView.getThumbView().bind(navigationService);
		pdfView.setNavigationService(navigationService);
		return navigationService;
	}

	/** ナビゲーションの文字(ボタンなら押せる文字)。idが0ならidを付けない */
	public static TextView newLabel(Context context, int id, String text) {
		TextView label = new TextView(context);
		// An id of 0 leaves the view's id unset.
		if (id != 0) label.setId(id);
		// 5 dp of padding on every side, which is 10 px at density 2.0.
		int padding = (int) LayoutUtil.convertDpToPixel(context, 5);
		label.setPadding(padding, padding, padding, padding);
		if (text != null) label.setText(text);
		return label;
	}

	public static LinearLayout.LayoutParams newIconLayoutParams(Context context) {
		// A 32 dp square, for example 64 px at density 2.0; the size is truncated to whole pixels.
		int size = (int) LayoutUtil.convertDpToPixel(context, 32);
		return new LinearLayout.LayoutParams(size, size);
	}

	/** 押せる所(hitId)にアイコン(iconId)とその名前を並べる */
	private static View newIconWithLabel(Context context, int hitId, int iconId, String text) {
		LinearLayout hit = new LinearLayout(context);
		hit.setOrientation(LinearLayout.HORIZONTAL);
		hit.setGravity(Gravity.CENTER_VERTICAL);
		if (hitId != 0) hit.setId(hitId);
		ImageView icon = new ImageView(context);
		// The icon always gets iconId, even when hitId is 0.
		icon.setId(iconId);
		hit.addView(icon, newIconLayoutParams(context));
		// The label has no id of its own.
		hit.addView(newLabel(context, 0, text));
		return hit;
	}
}
