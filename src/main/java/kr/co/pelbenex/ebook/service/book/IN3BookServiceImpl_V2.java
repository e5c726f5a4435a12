/*
 * Fetches book lists, book details and library actions from a CMS with HTTP GET requests and
 * parses the XML replies into IN3Book objects. Each list kind has three layers. A Stream method
 * builds the query and opens the response. An IN3Book method turns a 1-based page number into a
 * 0-based one, checks the inherited cache and, on a miss, parses the stream and stores the result.
 * A Map method returns only the parsed book list. Reserve, lent and return lists reuse the
 * my-library calls with a fixed mode, the single-book actions reuse getBookAction, and category
 * calls pass through to the category service set in the constructor.
 */
package kr.co.pelbenex.ebook.service.book;

import android.content.Context;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kr.co.beltevan.android.lib.http.BFAHttpConnection;
import kr.co.pelbenex.ebook.xpphandler.CMSBookXPPHandler;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The ctx, http and categoryService fields are inherited, and every request in this class goes
 * through the http connection or the category service.
 */
public class IN3BookServiceImpl_V2 extends IN3BookServiceImpl {
	/**
	 * Leaves the cache flag false; what that flag changes is decided by the superclass.
	 */
	public IN3BookServiceImpl_V2(Context ctx){
		this(ctx, false);
	}
	
	public IN3BookServiceImpl_V2(Context ctx, boolean in3Cache){
		super(ctx, in3Cache);

		// These assignments run after super(...) returns, so this instance always uses this
		// connection and the V2 category service, whatever the superclass assigned.
		this.ctx = ctx;
		http = new BFAHttpConnection(ctx);
		categoryService = new IN3BookCategoryServiceImpl_V2(ctx, in3Cache);
	}
	
	@Override
	public InputStream getBooksForStream(String cmsURL, String userId, String mode, String disp) throws Exception {
		// The 0 here goes straight into the offset, so this default asks for rows starting at 0,
		// the first page. The IN3Book and Map defaults pass 1 through the 1-based conversion
		// and also start at row 0.
		return getBooksForStream(cmsURL, userId, mode, disp, 0, 20);
	}

	@Override
	public InputStream getBooksForStream(String cmsURL, String userId, String mode, String disp, int currentPage, int viewCount) throws Exception{
		// At this layer currentPage is already 0-based. For example, currentPage 2 with viewCount
		// 20 sends currentPage=40 and viewResultCount=20 to xml.php, so a caller that passes a
		// 1-based number here skips a page.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("user_id", userId));
		params.add(new BasicNameValuePair("currentPage", String.valueOf(currentPage * viewCount)));		// sent as a row offset
		params.add(new BasicNameValuePair("viewResultCount", String.valueOf(viewCount)));
		params.add(new BasicNameValuePair("mode", mode));
		params.add(new BasicNameValuePair("display", disp));
		
		String url = cmsURL + "/xml.php";
		return http.getHttpGetStream(url, params);
	}
	
	@Override
	public IN3Book getBooksForIN3Book(String cmsURL, String userId, String mode, String disp) throws Exception{
		return getBooksForIN3Book(cmsURL, userId, mode, disp, 1, 20);
	}

	@Override
	public IN3Book getBooksForIN3Book(String cmsURL, String userId, String mode, String disp, int currentPage, int viewCount) throws Exception{
		// Converts the 1-based page to 0-based: 1 becomes 0, 3 becomes 2, and 0 or any negative
		// value is clamped to 0. Because of this, requests for page 0 and page 1 reach getIN3Cache
		// with identical arguments and share one entry.
		int page = 0;
		if(currentPage > 0) page = currentPage - 1;
		
		IN3Book book = (IN3Book) getIN3Cache(cmsURL, userId, mode, disp, page, viewCount);
		
		// Only a cache miss costs a network call. The freshly parsed book is stored under the same
		// converted page and count that were used for the lookup.
		if(book == null){
			InputStream is = getBooksForStream(cmsURL, userId, mode, disp, page, viewCount);
			
			CMSBookXPPHandler xpp = new CMSBookXPPHandler(is);
			book = xpp.getIN3Book();
			
			setIN3Cache(book, cmsURL, userId, mode, disp, page, viewCount);
		}
		
		return book;
	}
	
	@Override
	public List<HashMap<String,String>> getBooksForMap(String cmsURL, String userId, String mode, String disp) throws Exception{
		return getBooksForMap(cmsURL, userId, mode, disp, 1, 20);
	}
	
	@Override
	public List<HashMap<String,String>> getBooksForMap(String cmsURL, String userId, String mode, String disp, int currentPage, int viewCount) throws Exception{
		// Paging and caching are both handled by getBooksForIN3Book; this method returns only the
		// list part of the parsed result.
		IN3Book book = getBooksForIN3Book(cmsURL, userId, mode, disp, currentPage, viewCount);
		
		return book.getBookList();
	}
	
	@Override
	public IN3Book getBookAction(String cmsURL, String userId, String bookId, String mode, String actionDevice, String contentSort) throws Exception{
		// Actions are never cached, so each call reaches xml_action.php. The mode value selects
		// the action, and the reserve, cancel, lent, extension and return helpers below differ
		// only in the mode they pass.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("user_id", userId));
		params.add(new BasicNameValuePair("goods_id", bookId));
		params.add(new BasicNameValuePair("mode", mode));
		params.add(new BasicNameValuePair("device", actionDevice));
		
		String url = cmsURL + "/xml_action.php";
		InputStream is = http.getHttpGetStream(url, params);
		
		CMSBookXPPHandler xpp = new CMSBookXPPHandler(is);
		return xpp.getIN3Book();
	}
	
	/* Book Store */
	@Override
	public InputStream getBookStoreListForStream(String cmsURL, 
			String userId,
			String mode, 
			String sortType, 
			String strSearch, 
			String categoryId,
			String contentSort, 
			String deviceType) throws Exception{
		// Passes 0 straight to the offset calculation, so this requests rows from 0, the same
		// first page that the IN3Book and Map defaults reach with 1.
		return getBookStoreListForStream(cmsURL, userId,
				mode, sortType, strSearch, categoryId, contentSort, deviceType, 0, 20);
	}
	
	@Override
	public InputStream getBookStoreListForStream(String cmsURL, 
			String userId,
			String mode, 
			String sortType, 
			String strSearch, 
			String categoryId,
			String contentSort, 
			String deviceType,
			int currentPage,
			int viewCount) throws Exception{
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("user_id", userId));
		params.add(new BasicNameValuePair("currentPage", String.valueOf(currentPage * viewCount)));	// sent as a row offset
		params.add(new BasicNameValuePair("viewResultCount", String.valueOf(viewCount)));
		params.add(new BasicNameValuePair("mode", mode));
		// The display value is fixed to list here, unlike getBooksForStream, which passes the
		// caller's value through.
		params.add(new BasicNameValuePair("display", "list"));
		params.add(new BasicNameValuePair("sortType", sortType));
		params.add(new BasicNameValuePair("strSearch", strSearch));
		params.add(new BasicNameValuePair("category_id", categoryId));
		params.add(new BasicNameValuePair("deviceType", deviceType));
		
		String url = cmsURL + "/xml.php";
		// This is the only request in the class that uses the three-argument call with euc-kr as
		// the charset; every other endpoint uses the two-argument form.
		return http.getHttpGetStream(url, params, "euc-kr");
	}
	
	@Override
	public IN3Book getBookStoreListForIN3Book(String cmsURL, 
			String userId,
			String mode, 
			String sortType, 
			String strSearch, 
			String categoryId,
			String contentSort, 
			String deviceType) throws Exception{
		return getBookStoreListForIN3Book(cmsURL, userId,
				mode, sortType, strSearch, categoryId, contentSort, deviceType, 1, 20);
	}
	
	@Override
	public IN3Book getBookStoreListForIN3Book(String cmsURL, 
			String userId,
			String mode, 
			String sortType, 
			String strSearch, 
			String categoryId,
			String contentSort, 
			String deviceType,
			int currentPage, 
			int viewCount) throws Exception{
		// Same conversion as the other list methods: 1 or lower maps to page 0. The cache lookup
		// receives every filter argument along with the converted page, so a change in the search
		// text, sort or category results in a separate lookup.
		int page = 0;
		if(currentPage > 0) page = currentPage - 1;
		
		IN3Book book = (IN3Book) getIN3Cache(cmsURL, userId, mode, sortType, strSearch,
				categoryId, contentSort, deviceType, page, viewCount);
		
		if(book == null){
			InputStream is = getBookStoreListForStream(cmsURL, userId,
					mode, sortType, strSearch, categoryId, contentSort, deviceType, page, viewCount);
			
			CMSBookXPPHandler xpp = new CMSBookXPPHandler(is);
			book = xpp.getIN3Book();
			
			setIN3Cache(book, cmsURL, userId, mode, sortType, strSearch,
					categoryId, contentSort, deviceType, page, viewCount);
		}
		
		return book;
	}
	
	@Override
	public List<HashMap<String,String>> getBookStoreListForMap(String cmsURL, 
			String userId,
			String mode, 
			String sortType, 
			String strSearch, 
			String categoryId,
			String contentSort, 
			String deviceType) throws Exception{
		return getBookStoreListForMap(cmsURL, userId,
				mode, sortType, strSearch, categoryId, contentSort, deviceType, 1, 20);
	}
	
	@Override
	public List<HashMap<String,String>> getBookStoreListForMap(String cmsURL, 
			String userId,
			String mode, 
			String sortType, 
			String strSearch, 
			String categoryId,
			String contentSort, 
			String deviceType,
			int currentPage,
			int viewCount) throws Exception{
		// Converts and caches through getBookStoreListForIN3Book, then returns only the book list.
		IN3Book book = getBookStoreListForIN3Book(cmsURL, userId,
				mode, sortType, strSearch, categoryId, contentSort, deviceType, currentPage, viewCount);
		
		return book.getBookList();
	}
	/* Book Store End */
	
	/* My Book List */
	@Override
	public InputStream getMyBookListForStream(String cmsURL, 
			String userId,
			String mode, 
			String disp) throws Exception{
		// Passes 0 as a raw 0-based page, giving offset 0 with 20 rows.
		return getMyBookListForStream(cmsURL, userId, mode, disp, 0, 20);
	}

	@Override
	public InputStream getMyBookListForStream(String cmsURL, 
			String userId,
			String mode, 
			String disp,
			int currentPage,
			int viewCount) throws Exception{
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("user_id", userId));
		// This endpoint receives both the row offset and the raw 0-based page. For example, page 2
		// with viewCount 20 sends startCount=40 and currentPage=2.
		params.add(new BasicNameValuePair("startCount", String.valueOf(currentPage * viewCount)));
		params.add(new BasicNameValuePair("currentPage", String.valueOf(currentPage)));
		params.add(new BasicNameValuePair("viewResultCount", String.valueOf(viewCount)));
		params.add(new BasicNameValuePair("mode", mode));
		params.add(new BasicNameValuePair("display", disp));

		String url = cmsURL + "/xml_mylibrary.php";
		return http.getHttpGetStream(url, params);
	}

	@Override
	public IN3Book getMyBookListForIN3Book(String cmsURL, String userId, String mode, String disp)
			throws Exception {
		return getMyBookListForIN3Book(cmsURL, userId, mode, disp, 1, 20);
	}

	@Override
	public IN3Book getMyBookListForIN3Book(String cmsURL, String userId, String mode, String disp,
			int currentPage, int viewCount) throws Exception {
		// The 1-based page becomes 0-based here, before the cache lookup and the request, so
		// getMyBookListForStream always receives a page of 0 or more.
		int page = 0;
		if(currentPage > 0) page = currentPage - 1;
		
		IN3Book book = (IN3Book) getIN3Cache(cmsURL, userId, mode, disp, page, viewCount);
		
		if(book == null){
			InputStream is = getMyBookListForStream(cmsURL, userId, mode, disp, page, viewCount);
			
			CMSBookXPPHandler xpp = new CMSBookXPPHandler(is);
			book = xpp.getIN3Book();
			
			setIN3Cache(book, cmsURL, userId, mode, disp, page, viewCount);
		}
		
		return book;
	}

	@Override
	public List<HashMap<String, String>> getMyBookListForMap(String cmsURL,
			String userId, String mode, String disp) throws Exception {
		return getMyBookListForMap(cmsURL, userId, mode, disp, 1, 20);
	}

	@Override
	public List<HashMap<String, String>> getMyBookListForMap(String cmsURL,
			String userId, String mode, String disp, int currentPage, int viewCount) throws Exception {
		IN3Book book = getMyBookListForIN3Book(cmsURL, userId, mode, disp, currentPage, viewCount);
		
		return book.getBookList();
	}
	/* My Book List End */
	
	/* Book Reserve List */
	@Override
	public InputStream getBookReservesForStream(String cmsURL, String userId,
			String disp) throws Exception {
		return getBookReservesForStream(cmsURL, userId, disp, 0, 20);
	}

	@Override
	public InputStream getBookReservesForStream(String cmsURL, String userId,
			String disp, int currentPage, int viewCount) throws Exception {
		// Reserve, lent and return lists all share the xml_mylibrary.php request and differ only
		// in the mode string. The page passed here is still 0-based.
		return getMyBookListForStream(cmsURL, userId, "reserve", disp, currentPage, viewCount);
	}

	@Override
	public IN3Book getBookReservesForIN3Book(String cmsURL, String userId,
			String disp) throws Exception {
		return getBookReservesForIN3Book(cmsURL, userId, disp, 1, 20);
	}

	@Override
	public IN3Book getBookReservesForIN3Book(String cmsURL, String userId,
			String disp, int currentPage, int viewCount) throws Exception {
		// getMyBookListForIN3Book turns the 1-based page into a 0-based one
		return getMyBookListForIN3Book(cmsURL, userId, "reserve", disp, currentPage, viewCount);
	}

	@Override
	public List<HashMap<String, String>> getBookReservesForMap(String cmsURL,
			String userId, String disp) throws Exception {
		return getBookReservesForMap(cmsURL, userId, disp, 1, 20);
	}

	@Override
	public List<HashMap<String, String>> getBookReservesForMap(String cmsURL,
			String userId, String disp, int currentPage, int viewCount) throws Exception {
		return getMyBookListForMap(cmsURL, userId, "reserve", disp, currentPage, viewCount);
	}
	
	@Override
	public IN3Book getBookReserveAction(String cmsURL,
			String userId, String bookId, String actionDevice, String contentSort) throws Exception {
		// Uses mode reserve on xml_action.php.
		return getBookAction(cmsURL, userId, bookId, "reserve", actionDevice, contentSort);
	}

	@Override
	public IN3Book getBookReserveCancelAction(String cmsURL,
			String userId, String bookId, String actionDevice, String contentSort) throws Exception {
		// Uses mode cancel; the book and device parameters are the same as for reserving.
		return getBookAction(cmsURL, userId, bookId, "cancel", actionDevice, contentSort);
	}
	
	@Override
	public IN3Book getBookReserveState(String cmsURL, String bookId)
			throws Exception {
		// Sends only goods_id, with no user id and no cache, so every call fetches the current
		// state from xml_reserve.php.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("goods_id", bookId));
		
		String url = cmsURL + "/xml_reserve.php";
		InputStream is = http.getHttpGetStream(url, params);
		
		CMSBookXPPHandler xpp = new CMSBookXPPHandler(is);
		return xpp.getIN3Book();
	}
	/* Book Reserve List End */
	
	/* Book Lent List */
	@Override
	public InputStream getBookLentsForStream(String cmsURL, String userId,
			String disp) throws Exception {
		return getBookLentsForStream(cmsURL, userId, disp, 0, 20);
	}

	@Override
	public InputStream getBookLentsForStream(String cmsURL, String userId,
			String disp, int currentPage, int viewCount) throws Exception {
		// Uses mode lent on the my-library endpoint, with a 0-based page.
		return getMyBookListForStream(cmsURL, userId, "lent", disp, currentPage, viewCount);
	}

	@Override
	public IN3Book getBookLentsForIN3Book(String cmsURL, String userId,
			String disp) throws Exception {
		return getBookLentsForIN3Book(cmsURL, userId, disp, 1, 20);
	}

	@Override
	public IN3Book getBookLentsForIN3Book(String cmsURL, String userId,
			String disp, int currentPage, int viewCount) throws Exception {
		return getMyBookListForIN3Book(cmsURL, userId, "lent", disp, currentPage, viewCount);
	}
	
	@Override
	public IN3Book getBookLentsAllForIN3Book(String cmsURL, String userId) throws Exception {
		// Page 0 is clamped to 0, so this makes one request at offset 0 for up to 1000 rows with
		// display main. It is cached like any other page, keyed by that count of 1000.
		return getMyBookListForIN3Book(cmsURL, userId, "lent", "main", 0, 1000);
	}

	@Override
	public List<HashMap<String, String>> getBookLentsForMap(String cmsURL,
			String userId, String disp) throws Exception {
		return getBookLentsForMap(cmsURL, userId, disp, 1, 20);
	}

	@Override
	public List<HashMap<String, String>> getBookLentsForMap(String cmsURL,
			String userId, String disp, int currentPage, int viewCount) throws Exception {
		return getMyBookListForMap(cmsURL, userId, "lent", disp, currentPage, viewCount);
	}
	
	@Override
	public IN3Book getBookLentAction(String cmsURL, String userId,
			String bookId, String actionDevice, String contentSort)
			throws Exception {
		// Uses mode lent on xml_action.php.
		return getBookAction(cmsURL, userId, bookId, "lent", actionDevice, contentSort);
	}
	
	@Override
	public IN3Book getBookExtendAction(String cmsURL, String userId,
			String bookId, String actionDevice, String contentSort)
			throws Exception {
		// The extend action is sent as mode extension.
		return getBookAction(cmsURL, userId, bookId, "extension", actionDevice, contentSort);
	}
	/* Book Lent List End */
	
	/* Book Return List */
	@Override
	public InputStream getBookReturnsForStream(String cmsURL, String userId,
			String disp) throws Exception {
		return getBookReturnsForStream(cmsURL, userId, disp, 0, 20);
	}

	@Override
	public InputStream getBookReturnsForStream(String cmsURL, String userId,
			String disp, int currentPage, int viewCount) throws Exception {
		// Uses mode return on the my-library endpoint, with a 0-based page.
		return getMyBookListForStream(cmsURL, userId, "return", disp, currentPage, viewCount);
	}

	@Override
	public IN3Book getBookReturnsForIN3Book(String cmsURL, String userId,
			String disp) throws Exception {
		return getBookReturnsForIN3Book(cmsURL, userId, disp, 1, 20);
	}

	@Override
	public IN3Book getBookReturnsForIN3Book(String cmsURL, String userId,
			String disp, int currentPage, int viewCount) throws Exception {
		return getMyBookListForIN3Book(cmsURL, userId, "return", disp, currentPage, viewCount);
	}

	@Override
	public List<HashMap<String, String>> getBookReturnsForMap(String cmsURL,
			String userId, String disp) throws Exception {
		return getBookReturnsForMap(cmsURL, userId, disp, 1, 20);
	}

	@Override
	public List<HashMap<String, String>> getBookReturnsForMap(String cmsURL,
			String userId, String disp, int currentPage, int viewCount) throws Exception {
		return getMyBookListForMap(cmsURL, userId, "return", disp, currentPage, viewCount);
	}
	
	@Override
	public IN3Book getBookReturnAction(String cmsURL, String userId,
			String bookId, String actionDevice, String contentSort)
			throws Exception {
		// Uses mode return on xml_action.php.
		return getBookAction(cmsURL, userId, bookId, "return", actionDevice, contentSort);
	}
	/* Book Return List End */
	
	/* Recommended Book List */
	@Override
	public InputStream getBookRecommendTop10ForStream(String cmsURL,
			String userId, String disp) throws Exception {
		// The 0 goes straight into the offset, so this sends offset 0. The IN3Book and Map
		// versions also start at row 0.
		return getBooksForStream(cmsURL, userId, "recommend", disp, 0, 10);
	}

	@Override
	public IN3Book getBookRecommendTop10ForIN3Book(String cmsURL,
			String userId, String disp) throws Exception {
		// Page 1 becomes page 0, so this is offset 0 with 10 rows in mode recommend, cached like
		// any other list page.
		return getBooksForIN3Book(cmsURL, userId, "recommend", disp, 1, 10);
	}
	
	@Override
	public List<HashMap<String, String>> getBookRecommendTop10ForMap(
			String cmsURL, String userId, String disp) throws Exception {
		// Goes through getBooksForMap, so it shares the cache entry with the IN3Book version
		// above.
		return getBooksForMap(cmsURL, userId, "recommend", disp, 1, 10);
	}
	/* Recommended Book List End */
	
	/* New Book List */
	@Override
	public InputStream getBookNewTop50ForStream(String cmsURL, String userId) throws Exception {
		// The 0 goes straight into the offset, so this sends offset 0.
		return getBooksForStream(cmsURL, userId, "new", "main", 0, 50);
	}

	@Override
	public IN3Book getBookNewTop50ForIN3Book(String cmsURL, String userId) throws Exception {
		// Page 1 becomes page 0, giving offset 0 with 50 rows and display main.
		return getBooksForIN3Book(cmsURL, userId, "new", "main", 1, 50);
	}
	
	@Override
	public IN3Book getBookNewTop50ForIN3Book(String cmsURL, String userId, int pageNo, int rowCount) throws Exception {
		// Unlike the fixed version above, pageNo here is 1-based and display is list. For example,
		// pageNo 2 with rowCount 30 becomes page 1 and sends offset 30.
		return getBooksForIN3Book(cmsURL, userId, "new", "list", pageNo, rowCount);
	}

	@Override
	public List<HashMap<String, String>> getBookNewTop50ForMap(String cmsURL, String userId) throws Exception {
		// Shares the cache entry with getBookNewTop50ForIN3Book(cmsURL, userId), because both pass
		// the same arguments to getBooksForIN3Book.
		return getBooksForMap(cmsURL, userId, "new", "main", 1, 50);
	}
	/* New Book List End */
	
	/* Book Detail */
	@Override
	public InputStream getBookDetailForStream(String cmsURL, String userId,
			String bookId) throws Exception {
		// A detail request has no paging; it sends only the user and book ids to xml_detail.php.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("user_id", userId));
		params.add(new BasicNameValuePair("goods_id", bookId));
		
		String url = cmsURL + "/xml_detail.php";
		return http.getHttpGetStream(url, params);
	}

	@Override
	public IN3Book getBookDetailForIN3Book(String cmsURL, String userId,
			String bookId) throws Exception {
		// The cache lookup receives only the CMS URL, user id and book id, so repeated detail
		// views of the same book for the same user find an entry after the first fetch.
		IN3Book book = (IN3Book) getIN3Cache(cmsURL, userId, bookId);
		
		if(book == null){
			InputStream is = getBookDetailForStream(cmsURL, userId, bookId);
			
			CMSBookXPPHandler xpp = new CMSBookXPPHandler(is);
			book = xpp.getIN3Book();
			
			setIN3Cache(book, cmsURL, userId, bookId);
		}
		
		return book;
	}
	
	@Override
	public List<HashMap<String,String>> getBookDetailForMap(String cmsURL, String userId, String bookId) throws Exception{
		// Returns only the list part of the cached or freshly parsed detail.
		IN3Book book = getBookDetailForIN3Book(cmsURL, userId, bookId);
		
		return book.getBookList();
	}
	/* Book Detail End */
	
	/* Book Category */
	@Override
	public InputStream getBookCategoriesForStream(String cmsURL, String userId,
			String deviceType) throws Exception {
		// All six category methods delegate to categoryService without changing any argument.
		return categoryService.getBookCategoriesForStream(cmsURL, userId, deviceType);
	}
	
	@Override
	public InputStream getBookCategoriesForStream(String cmsURL, String userId, String mode, String categoryId,
			String contentSort, String deviceType) throws Exception{
		return categoryService.getBookCategoriesForStream(cmsURL, userId, mode, categoryId, 
				contentSort, deviceType);
	}

	@Override
	public IN3BookCategory getBookCategoriesForIN3BookCategory(
			String cmsURL, String userId, String deviceType) throws Exception {
		return categoryService.getBookCategoriesForIN3BookCategory(cmsURL, userId, deviceType);
	}

	@Override
	public IN3BookCategory getBookCategoriesForIN3BookCategory(
			String cmsURL, String userId, String mode, String categoryId,
			String contentSort, String deviceType) throws Exception {
		return categoryService.getBookCategoriesForIN3BookCategory(cmsURL, userId, mode, categoryId, 
				contentSort, deviceType);
	}
	
	@Override
	public List<HashMap<String, String>> getBookCategoriesForMap(String cmsURL,
			String userId, String deviceType) throws Exception {
		return categoryService.getBookCategoriesForMap(cmsURL, userId, deviceType);
	}
	
	@Override
	public List<HashMap<String, String>> getBookCategoriesForMap(
			String cmsURL, String userId, String mode, String categoryId,
			String contentSort, String deviceType) throws Exception {
		return categoryService.getBookCategoriesForMap(cmsURL, userId, mode, categoryId, 
				contentSort, deviceType);
	}
	/* Book Category End */
}
