package udk.android.reader.view.pdf.ui;

/**
 * PDFの画面(ナビゲーション)を組み立てるViewのID(コードでsetIdするもの)と表示の設定
 */
public class PDFUIViewEnvironment {

	/** ナビゲーションにクイックバー(ページ移動のシークバー)を使う */
	public static boolean USE_NAVIGATION_QUICKBAR = true;

	/** 検索を始める前の案内 */
	public static String LABEL_SEARCH_READY = "Enter a word to search";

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
}
