package com.garvirio.crema.module.common;

import android.content.Context;

import com.garvirio.crema.module.db.object.CategoryInfo;
import com.garvirio.crema.module.util.Utils;
import com.garvirio.crema.module.util.preference.JHPreferenceManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Constants of app A: store server URLs (switched with setDomain), store codes, date formats and
 * the folders books, caches, thumbnails, fonts and EPUB settings are kept in (set with initPath).
 */
public class Const {

	/** true while the test server is chosen (SettingFragment's test box). */
	public static boolean debugFlag = false;

	/**
	 * %s takes SERVICE_HOST or SERVICE_HOST_TEST to make the base address.
	 */
	private static final String SERVICE_HOST_FORMAT = "https://%s.epub-service.example";
	private static final String SERVICE_HOST = "svc";
	private static final String SERVICE_HOST_TEST = "apptest";

	/**
	 * All five are rebuilt by every setDomain call, so read them at the time of use rather than
	 * keeping a copy.
	 */
	public static String AUTH_URL;
	public static String PRODUCT_URL;
	public static String SYNC_SERVICE_URL;
	public static String LICENSE_URL;
	public static String TYPING_ERROR_URL;

	static {
		// This runs on the first use of Const, so the URLs start out on the service server.
		setBaseUrl(String.format(SERVICE_HOST_FORMAT, SERVICE_HOST));
	}

	/**
	 * Index 1 is the dictionary tab and index 2 the encyclopedia tab of the viewers' search; index
	 * 0 (search in the book) has no web page.
	 */
	public static final String[] SEARCH_URL_MAINPAGE = { "", "https://dict.search.example/", "https://wiki.search.example/" };
	/**
	 * Same index as SEARCH_URL_MAINPAGE. %s takes the search word as given; nothing here encodes
	 * it.
	 */
	public static final String[] SEARCH_URL_FORMAT = { "", "https://dict.search.example/search?query=%s", "https://wiki.search.example/search?q=%s" };

	/** In the order of CremaCommon.STORE_NAMES; index 5 marks books the user added himself. */
	public static final String[] STORE_CODES = { "store0", "store1", "store2", "store3", "store4", "user" };

	/** Keys of DBHelper.getPurchaseItemsWithSetParent: all, bought, rented. */
	public static final int[] PURCHASE_SALE_TYPE = { 0, 1, 2 };

	/** Shelf categories, matched against BookInfo.categoryNo. */
	public static final CategoryInfo[] CATEGORY_LIST = {
			new CategoryInfo("017001001", "소설"),
			new CategoryInfo("017001002", "에세이/시"),
			new CategoryInfo("017001003", "인문/사회"),
			new CategoryInfo("017001004", "경제/경영"),
			new CategoryInfo("017001005", "자기계발"),
			new CategoryInfo("017001006", "과학/기술"),
			new CategoryInfo("017001007", "만화"),
			new CategoryInfo("017001016", "무료"),
	};

	/**
	 * Locale.US keeps the digits and names the same in any device language, so stored strings
	 * parse back.
	 */
	public static final SimpleDateFormat DATEFORMAT_DEFAULT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
	public static final SimpleDateFormat DATEFORMAT_DATE = new SimpleDateFormat("yyyy.MM.dd", Locale.US);
	public static final SimpleDateFormat DATEFORMAT_TIME = new SimpleDateFormat("HH:mm", Locale.US);

	/** Values of setBookPath; the "key_save_path" preference holds 0, 1 or 2 for them. */
	public static final String BOOK_PATH_INTERNAL = "internal";
	public static final String BOOK_PATH_EXTERNAL = "external";
	public static final String BOOK_PATH_SECANDARY = "secondary";

	public static final String EPUB_CONFIG_EXT = ".cfg";
	/** Folder of the per-book EPUB viewer settings (uniqueId + EPUB_CONFIG_EXT); set by initPath. */
	public static String EPUB_CONFIG_DIR;
	/** Folder the downloadable fonts are saved in, ending with "/"; set by initPath. */
	public static String FONT_PATH;

	private static final String BOOK_FOLDER = "books";

	private static String _bookBasePath;
	private static String _internalBookBasePath;
	private static String _cachePath;
	private static String _thumbnailPath;
	private static String _userFontsPath;

	/**
	 * Points every server URL at the given address, as typed on the server address screen:
	 * "127.0.0.1:8080" or "http://host:port" (no scheme means http).
	 */
	public static void setDomain(String address) {
		String base = address.trim();
		if (!base.contains("://")) {
			base = "http://" + base;
		}
		while (base.endsWith("/")) {
			base = base.substring(0, base.length() - 1);
		}
		setBaseUrl(base);
	}

	/** Switches between the test server and the service server. */
	public static void setDomain(boolean test) {
		// Only this overload changes debugFlag; the address overload leaves it as it was.
		debugFlag = test;
		setBaseUrl(String.format(SERVICE_HOST_FORMAT, test ? SERVICE_HOST_TEST : SERVICE_HOST));
	}

	private static void setBaseUrl(String base) {
		// All URLs are set from one base, so they never point at different servers.
		AUTH_URL = base + "/Service/AuthService/AuthService.svc/";
		PRODUCT_URL = base + "/Service/ProductService/ProductService.svc/";
		SYNC_SERVICE_URL = base + "/Service/SyncService/SyncService.svc/";
		LICENSE_URL = base + "/Service/LicenseService/LicenseService.svc/";
		TYPING_ERROR_URL = base + "/Service/CustomerService/TypingError/";
	}

	/**
	 * Sets every folder from the app's storage and the chosen save place. Returns 1 when the
	 * chosen card is not there (books then go to internal storage), else 0.
	 */
	public static int initPath(Context context) {
		context = context.getApplicationContext();
		File files = context.getFilesDir();

		_internalBookBasePath = new File(files, "internal").getPath();
		_cachePath = mkdirs(new File(context.getCacheDir(), "image")).getPath();
		_thumbnailPath = mkdirs(new File(files, "thumbnail")).getPath();
		EPUB_CONFIG_DIR = mkdirs(new File(files, "epubconfig")).getPath();
		FONT_PATH = mkdirs(new File(files, "fonts")).getPath() + "/";
		// The internal folder is made even when books go elsewhere, since decrypted copies are
		// always unpacked there.
		mkdirs(new File(_internalBookBasePath));

		// Any value other than 1 or 2, including an unset 0, chooses internal storage.
		int savePath = JHPreferenceManager.getInstance(context, "pref").getInt("key_save_path");
		String kind = savePath == 1 ? BOOK_PATH_EXTERNAL : savePath == 2 ? BOOK_PATH_SECANDARY : BOOK_PATH_INTERNAL;
		// On a missing card the internal path is used and 1 is returned; the stored preference is
		// not changed here.
		if (!setBookPath(context, kind)) {
			setBookPath(context, BOOK_PATH_INTERNAL);
			return 1;
		}
		return 0;
	}

	/**
	 * Chooses where downloaded books go: app storage (internal), the primary shared storage
	 * (external) or the removable card (secondary). Returns false, leaving the path as it was,
	 * when that storage is not there.
	 */
	public static boolean setBookPath(Context context, String kind) {
		File root;
		if (BOOK_PATH_EXTERNAL.equals(kind)) {
			root = context.getExternalFilesDir(null);
		} else if (BOOK_PATH_SECANDARY.equals(kind)) {
			// An empty string means no removable card is mounted.
			String card = StorageUtil.getMicroSDCardDirectory(context);
			root = card.length() == 0 ? null : new File(card);
		} else {
			root = context.getFilesDir();
		}
		if (root == null) {
			return false;
		}
		_bookBasePath = mkdirs(new File(root, BOOK_FOLDER)).getPath() + "/";
		return true;
	}

	/** Folder of the downloaded books, ending with "/"; null until initPath. */
	public static String getBookBasePath() {
		return _bookBasePath;
	}

	/** Folder in app storage where decrypted copies are unpacked; emptied before each opening. */
	public static String getInternalBookBasePath() {
		return _internalBookBasePath;
	}

	public static String getCachePath() {
		return _cachePath;
	}

	public static String getThumbnailPath() {
		return _thumbnailPath;
	}

	/** Folder where the user puts his own font files (.ttf, .otf) to use in the EPUB viewer. */
	public static void setUserFontsPath(Context context) {
		// getExternalFilesDir gives null when shared storage is unavailable; app storage is used
		// then.
		File dir = context.getExternalFilesDir("fonts");
		if (dir == null) {
			dir = new File(context.getFilesDir(), "userfonts");
		}
		_userFontsPath = mkdirs(dir).getPath();
	}

	public static String getUserFontsPath(Context context) {
		// The folder is made on first request, so callers need not call setUserFontsPath first.
		if (_userFontsPath == null) {
			setUserFontsPath(context);
		}
		return _userFontsPath;
	}

	/** Books per page of a category shelf: four rows of the shelf's columns (4 on a tablet, 3 else). */
	public static int getBookPerPage(Context context) {
		return Utils.isTablet(context) ? 16 : 12;
	}

	private static File mkdirs(File dir) {
		// The result of mkdirs is not looked at; the File is returned either way so calls can
		// chain.
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}
}
