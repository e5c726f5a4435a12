/*
 * Declares the contract for a client that fetches book listings, book details and categories, and
 * performs lending actions against a remote library service. Most queries come in three forms: a
 * raw InputStream, a List of HashMap<String, String> rows, and an IN3Book (IN3BookCategory for
 * categories). Many of them also have an overload that adds a page number and row limit. The
 * constants hold sort codes, mode words, content-type codes, display modes, paging defaults and
 * two parallel sets of endpoint paths. One setter, setDeviceInfo, is the only member that takes a
 * list of Apache HttpClient NameValuePair entries instead of query arguments.
 */
package kr.co.pelbenex.ebook.service.book;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Every field below is implicitly public static final because it is declared in an interface, so
 * implementing and calling classes share the same values.
 */
public interface IN3BookService {
	
	/**
	 * Sort orders are numeric codes kept as strings, "1" through "5", so callers pass them
	 * unchanged as the sort argument of the list and category methods.
	 */
	public static final String SORT_BEST_LENT 		= "1";
	public static final String SORT_BEST_RESERVE 	= "2";
	public static final String SORT_TITLE 			= "3";
	public static final String SORT_RELEASE 		= "4";
	public static final String SORT_POSSIBLE_LENT 	= "5";
	
	/**
	 * Mode words; the action words (lent, reserve, cancel, return, extension) line up with the
	 * dedicated action methods and with the generic getBookAction mode argument.
	 */
	public static final String MODE_NEW 		= "new";
	public static final String MODE_BEST 		= "best";
	public static final String MODE_RECOMMEND 	= "recommend";
	public static final String MODE_ALL 		= "all";
	public static final String MODE_LENT 		= "lent";
	public static final String MODE_RESERVE 	= "reserve";
	public static final String MODE_CANCEL 		= "cancel";
	public static final String MODE_SEARCH 		= "search";
	public static final String MODE_RETURN 		= "return";
	public static final String MODE_CATEGORY 	= "category";
	public static final String MODE_EXTEND 		= "extension";
	
	/**
	 * Holds the same value as MODE_LENT, "lent", so code comparing strings cannot tell the two
	 * constants apart.
	 */
	public static final String MODE_POSSIBLE_LENT 	= "lent";
	/**
	 * Content-type codes stay strings so the leading zero in "017" survives; as an int it would
	 * become 17.
	 */
	public static final String CONTENTSORT_EPUB    	= "017";
	public static final String CONTENTSORT_VOD		= "109";
	
	/**
	 * Display modes accepted as the dispMode argument of the store-list methods.
	 */
	public static final String DISP_MAIN 	= "main";
	public static final String DISP_MIDDLE 	= "middle";
	public static final String DISP_LIST 	= "list";

	/**
	 * Defaults for paging: page number 1 with 20 rows, and 20 rows for the tab variant as well.
	 */
	public static final int DEFAILE_PAGE 		= 1;
	public static final int DEFAILE_PAGE_ROW 	= 20;
	public static final int DEFAILE_PAGE_TAB_ROW 	= 20;


	/**
	 * Endpoint paths for the first variant; each begins with "/" and ends in ".asp".
	 */
	public static final String LAST_URL 	 	  = "/xml.asp";
	public static final String CATEGORY_URL  	  = "/xml_category.asp";
	public static final String DETAIL_URL 	 	  = "/xml_detail.asp";
	public static final String ACTION_URL 	 	  = "/xml_action.asp";
	public static final String RESERVE_URL 	 	  = "/xml_reserve.asp";
	public static final String MY_LIBRARY_URL 	  = "/xml_mylibrary.asp";

	/**
	 * Same endpoints in a ".php" variant; this set also includes a login path that has no ".asp"
	 * counterpart.
	 */
	public static final String LAST_URL_V2        = "/xml.php";
	public static final String CATEGORY_URL_V2    = "/xml_category.php";
	public static final String DETAIL_URL_V2      = "/xml_detail.php";
	public static final String ACTION_URL_V2      = "/xml_action.php";
	public static final String RESERVE_URL_V2     = "/xml_reserve.php";
	public static final String MY_LIBRARY_URL_V2  = "/xml_mylibrary.php";
	public static final String LOGIN_URL_V2       = "/xml_loginl.php";

	/**
	 * The three return forms of one query: the raw stream, rows as string maps, or a parsed
	 * IN3Book.
	 */
	public InputStream getBookNewTop50ForStream(String libUrl, String libCode) throws Exception;
	public List<HashMap<String, String>> getBookNewTop50ForMap(String libUrl, String libCode) throws Exception;
	public IN3Book getBookNewTop50ForIN3Book(String libUrl, String libCode) throws Exception;
	
	/**
	 * Paged overload; the unpaged forms take no pageNo or limit, so only these let the caller pick
	 * a page.
	 */
	public IN3Book getBookNewTop50ForIN3Book(String libUrl, String libCode, int pageNo, int limit) throws Exception;
	
	/**
	 * Recommendations are keyed by an ISBN in addition to the library address and code.
	 */
	public InputStream getBookRecommendTop10ForStream(String libUrl, String libCode, String isbn) throws Exception;
	public List<HashMap<String, String>> getBookRecommendTop10ForMap(String libUrl, String libCode, String isbn) throws Exception;
	public IN3Book getBookRecommendTop10ForIN3Book(String libUrl, String libCode, String isbn) throws Exception;
	
	/**
	 * Date bounds are plain strings; their format is not fixed by this contract, so callers must
	 * match what the implementation sends.
	 */
	public InputStream getBooksForStream(String libUrl, String libCode, String fromDate, String toDate) throws Exception;
	public InputStream getBooksForStream(String libUrl, String libCode, String fromDate, String toDate, int pageNo, int limit) throws Exception;

	public List<HashMap<String, String>> getBooksForMap(String libUrl, String libCode, String fromDate, String toDate) throws Exception;
	public List<HashMap<String, String>> getBooksForMap(String libUrl, String libCode, String fromDate, String toDate, int pageNo, int limit) throws Exception;
	public IN3Book getBooksForIN3Book(String libUrl, String libCode, String fromDate, String toDate) throws Exception;

	public IN3Book getBooksForIN3Book(String libUrl, String libCode, String fromDate, String toDate, int pageNo, int limit) throws Exception;

	/**
	 * Takes no libUrl or libCode. Its eight String parameters are positional, so swapping for
	 * example key and cate still compiles; pass them in declared order.
	 */
	public InputStream getBookStoreListForStream(String dispMode, String id, String cate, String key, String fromDate, String toDate, String sort, String contentSort) throws Exception;
	public InputStream getBookStoreListForStream(String dispMode, String id, String cate, String key, String fromDate, String toDate, String sort, String contentSort, int pageNo, int limit) throws Exception;
	public List<HashMap<String, String>> getBookStoreListForMap(String dispMode, String id, String cate, String key, String fromDate, String toDate, String sort, String contentSort) throws Exception;
	public List<HashMap<String, String>> getBookStoreListForMap(String dispMode, String id, String cate, String key, String fromDate, String toDate, String sort, String contentSort, int pageNo, int limit) throws Exception;
	public IN3Book getBookStoreListForIN3Book(String dispMode, String id, String cate, String key, String fromDate, String toDate, String sort, String contentSort) throws Exception;
	public IN3Book getBookStoreListForIN3Book(String dispMode, String id, String cate, String key, String fromDate, String toDate, String sort, String contentSort, int pageNo, int limit) throws Exception;

	/**
	 * Detail lookup takes a bookId, an ISBN and a doubleFl flag, all as strings, and also comes in
	 * the three return forms.
	 */
	public InputStream getBookDetailForStream(String bookId, String isbn, String doubleFl) throws Exception;
	public List<HashMap<String, String>> getBookDetailForMap(String bookId, String isbn, String doubleFl) throws Exception;
	public IN3Book getBookDetailForIN3Book(String bookId, String isbn, String doubleFl) throws Exception;
	
	/**
	 * Unlike the other paged overloads, the category methods take pageNo and limit as Strings
	 * rather than ints.
	 */
	public InputStream getBookCategoriesForStream(String mode, String id, String sort) throws Exception;
	public InputStream getBookCategoriesForStream(String mode, String id, String sort, String key, String pageNo, String limit) throws Exception;

	public List<HashMap<String, String>> getBookCategoriesForMap(String mode, String id, String sort) throws Exception;
	public List<HashMap<String, String>> getBookCategoriesForMap(String mode, String id, String sort, String key, String pageNo, String limit) throws Exception;

	public IN3BookCategory getBookCategoriesForIN3BookCategory(String mode, String id, String sort) throws Exception;
	public IN3BookCategory getBookCategoriesForIN3BookCategory(String mode, String id, String sort, String key, String pageNo, String limit) throws Exception;
	
	/**
	 * Action methods take user credentials plus an ISBN and loanId and return the result as an
	 * IN3Book rather than a stream or map list.
	 */
	public IN3Book getBookExtendAction(String libUrl, String userId, String userPassword, String isbn, String loanId) throws Exception;
	public IN3Book getBookLentAction(String libUrl, String userId, String userPassword, String isbn, String loanId) throws Exception;

	public IN3Book getBookReserveAction(String libUrl, String userId, String userPassword, String isbn, String loanId) throws Exception;
	public IN3Book getBookReserveCancelAction(String libUrl, String userId, String userPassword, String isbn, String loanId) throws Exception;
	/**
	 * Reservation state takes only credentials, with no libUrl, unlike the action methods around
	 * it.
	 */
	public IN3Book getBookReserveState(String userId, String userPassword) throws Exception;
	
	public IN3Book getBookReturnAction(String libUrl, String userId, String userPassword, String isbn, String loanId) throws Exception;
	/**
	 * Generic form of the actions: the mode argument carries the action word that the dedicated
	 * methods above name in their method names.
	 */
	public IN3Book getBookAction(String libUrl, String userId, String userPassword, String mode, String isbn, String loanId) throws Exception;

	/**
	 * Lists all lent books from credentials alone, with no libUrl and no paging.
	 */
	public IN3Book getBookLentsAllForIN3Book(String userId, String userPassword) throws Exception;
	/**
	 * Lent, reserved and returned listings each follow the same pattern: stream, map list and
	 * IN3Book, each with and without paging.
	 */
	public InputStream getBookLentsForStream(String libUrl, String userId, String userPassword) throws Exception;
	public InputStream getBookLentsForStream(String libUrl, String userId, String userPassword, int pageNo, int limit) throws Exception;

	public List<HashMap<String, String>> getBookLentsForMap(String libUrl, String userId, String userPassword) throws Exception;
	public List<HashMap<String, String>> getBookLentsForMap(String libUrl, String userId, String userPassword, int pageNo, int limit) throws Exception;

	public IN3Book getBookLentsForIN3Book(String libUrl, String userId, String userPassword) throws Exception;
	public IN3Book getBookLentsForIN3Book(String libUrl, String userId, String userPassword, int pageNo, int limit) throws Exception;
	
	public InputStream getBookReservesForStream(String libUrl, String userId, String userPassword) throws Exception;
	public InputStream getBookReservesForStream(String libUrl, String userId, String userPassword, int pageNo, int limit) throws Exception;

	public List<HashMap<String, String>> getBookReservesForMap(String libUrl, String userId, String userPassword) throws Exception;
	public List<HashMap<String, String>> getBookReservesForMap(String libUrl, String userId, String userPassword, int pageNo, int limit) throws Exception;

	public IN3Book getBookReservesForIN3Book(String libUrl, String userId, String userPassword) throws Exception;
	public IN3Book getBookReservesForIN3Book(String libUrl, String userId, String userPassword, int pageNo, int limit) throws Exception;
	
	public InputStream getBookReturnsForStream(String libUrl, String userId, String userPassword) throws Exception;
	public InputStream getBookReturnsForStream(String libUrl, String userId, String userPassword, int pageNo, int limit) throws Exception;

	public List<HashMap<String, String>> getBookReturnsForMap(String libUrl, String userId, String userPassword) throws Exception;
	public List<HashMap<String, String>> getBookReturnsForMap(String libUrl, String userId, String userPassword, int pageNo, int limit) throws Exception;

	public IN3Book getBookReturnsForIN3Book(String libUrl, String userId, String userPassword) throws Exception;
	public IN3Book getBookReturnsForIN3Book(String libUrl, String userId, String userPassword, int pageNo, int limit) throws Exception;

	/**
	 * Personal list filtered by a kind string; the accepted kind values are not defined by the
	 * constants here.
	 */
	public InputStream getMyBookListForStream(String libUrl, String userid, String userpwd, String kind) throws Exception;
	public InputStream getMyBookListForStream(String libUrl, String userid, String userpwd, String kind, int pageNo, int limit) throws Exception;

	public List<HashMap<String, String>> getMyBookListForMap(String libUrl, String userid, String userpwd, String kind) throws Exception;
	public List<HashMap<String, String>> getMyBookListForMap(String libUrl, String userid, String userpwd, String kind, int pageNo, int limit) throws Exception;

	public IN3Book getMyBookListForIN3Book(String libUrl, String userid, String userpwd, String kind) throws Exception;
	public IN3Book getMyBookListForIN3Book(String libUrl, String userid, String userpwd, String kind, int pageNo, int limit) throws Exception;

	/**
	 * Returns nothing and performs no query, so it configures the implementing instance; the
	 * device entries are HttpClient NameValuePair pairs.
	 */
	public void setDeviceInfo(List<NameValuePair> deviceInfo);
}
