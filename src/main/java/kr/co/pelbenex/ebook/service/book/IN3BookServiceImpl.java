/*
 * Builds query parameters for the CMS book endpoints, sends them as HTTP GET requests, and returns
 * each book list in three forms: the raw XML stream, a parsed IN3Book, and that result's book list
 * as maps. Stream methods make the request. IN3Book methods first ask the inherited cache; on a
 * miss they fetch the stream, parse it with CMSBookXPPHandler and store the result. Map methods
 * only unwrap the IN3Book form. Reserve, lent and return lists reuse the personal library request
 * with a fixed mode, while action calls go through getBookAction, skip the cache and append the
 * pairs given to setDeviceInfo. Category queries are forwarded unchanged to a separate category
 * service built with the same context and cache flag.
 */
package kr.co.pelbenex.ebook.service.book;

import android.content.Context;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kr.co.beltevan.android.lib.http.BFAHttpConnection;
import kr.co.pelbenex.ebook.service.IN3;
import kr.co.pelbenex.ebook.service.IN3ServiceCache;
import kr.co.pelbenex.ebook.xpphandler.CMSBookXPPHandler;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Extends the cache base, so every getIN3Cache and setIN3Cache call below works on inherited
 * state. The in3Cache flag given to the constructor goes straight to that base.
 */
public class IN3BookServiceImpl extends IN3ServiceCache implements IN3BookService {
	
	/**
	 * Connection used for every GET request in this class. The instance kept is the one built
	 * after ctx has been assigned in the constructor.
	 */
	protected BFAHttpConnection http;
	/**
	 * Pairs appended only to action requests in getBookAction. The list is empty until
	 * setDeviceInfo fills it, and the list object is never replaced, only cleared and refilled.
	 */
	private List<NameValuePair> deviceInfo;
	
	protected Context ctx;
	/**
	 * Receives every category query. This class adds no parameters or caching of its own on that
	 * path.
	 */
	protected IN3BookCategoryService categoryService;
	
	/**
	 * Order matters here: super must run first, the context must be stored before the connection
	 * that uses it is built, and the category service is created last with the same arguments.
	 */
	public IN3BookServiceImpl(Context ctx, boolean in3Cache) {
		super(in3Cache);
		http = new BFAHttpConnection(this.ctx);
		
		// Starting empty means action requests carry no device pairs until setDeviceInfo is
		// called.
		deviceInfo = new ArrayList<NameValuePair>();
		
		this.ctx = ctx;
		// Builds the connection from the stored caller context. This replaces the instance made
		// earlier in the constructor, so all later requests use this one.
		http = new BFAHttpConnection(this.ctx);
		
		// The category service gets the same context and the same in3Cache flag as this object.
		this.categoryService = new IN3BookCategoryServiceImpl(ctx, in3Cache);
	}
	
	/**
	 * Convenience constructor that passes in3Cache as false.
	 */
	public IN3BookServiceImpl(Context ctx) {
		this(ctx, false);
	}
	
	/**********************************************************
	 * 디바이스 정보 입력
	 *********************************************************/
	@Override
	public void setDeviceInfo(List<NameValuePair> nvp) {
		// Clearing first makes each call replace the earlier pairs instead of adding to them. A
		// null argument makes addAll throw NullPointerException after the old pairs are already
		// gone, so actions then carry no device pairs.
		this.deviceInfo.clear();
		this.deviceInfo.addAll(nvp);
	}
	
	/**********************************************************
	 * 책 리스트 조회 (XML Stream)
	 * @throws Exception 
	 *********************************************************/
	@Override
	public InputStream getBooksForStream(String cmsURL, String userId, String mode, String display) throws Exception {
		// Default paging is page 1 with 20 rows, which gives startCount 0.
		return this.getBooksForStream(cmsURL, userId, mode, display, 1, 20);
	}
	
	/**********************************************************
	 * 책 리스트 조회 (XML Stream)
	 * @throws Exception 
	 *********************************************************/
	@Override
	public InputStream getBooksForStream(String cmsURL, String userId, String mode, String display, int currentPage, int rowCount) throws Exception {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("user_id", userId));
		// startCount is the zero-based offset of the first row. For currentPage 3 and rowCount 20
		// it is (3 - 1) * 20 = 40. Pages are 1-based, so page 1 always starts at offset 0.
		params.add(new BasicNameValuePair("startCount", String.valueOf((currentPage - 1) * rowCount)));
		params.add(new BasicNameValuePair("currentPage", String.valueOf(currentPage)));
		params.add(new BasicNameValuePair("viewResultCount", String.valueOf(rowCount)));
		params.add(new BasicNameValuePair("mode", mode));
		params.add(new BasicNameValuePair("display", display));
		
		// Plain book lists and store searches both use xml.asp. Only their parameters differ.
		String url = cmsURL + "/xml.asp";
		
		// The response stream is returned as it is, with no parsing and no caching.
		return http.getHttpGetStream(url ,params);
	}

	/**********************************************************
	 * 책 리스트 조회 (IN3Book)
	 * @throws Exception 
	 *********************************************************/
	@Override
	public IN3Book getBooksForIN3Book(String cmsURL, String userId, String mode, String display) throws Exception {
		// Default paging is page 1 with 20 rows, and the call goes through the cached path below.
		return this.getBooksForIN3Book(cmsURL, userId, mode, display, 1, 20);
	}

	/**********************************************************
	 * 책 리스트 조회 (IN3Book)
	 * @throws Exception 
	 *********************************************************/
	@Override
	public IN3Book getBooksForIN3Book(String cmsURL, String userId, String mode, String display, int currentPage, int rowCount) throws Exception {
		// The lookup takes the same six arguments, in the same order, that setIN3Cache receives
		// below. If either argument list changes, the other must change with it.
		IN3 r = this.getIN3Cache(cmsURL, userId, mode, display, currentPage, rowCount);
		
		if(r != null) {
			// The cast expects the cached object to be an IN3Book; any other IN3 type stored under
			// the same arguments would raise ClassCastException here.
			return (IN3Book)r;
		} else {
			// On a miss the request is built by the stream method, so the paging arithmetic exists
			// in one place only.
			InputStream is = this.getBooksForStream(cmsURL, userId, mode, display, currentPage, rowCount);
			CMSBookXPPHandler xppHandler = new CMSBookXPPHandler(is);
			r = xppHandler.getIN3Book();

			// The result is stored only after the request and the parse both succeed. If either
			// one throws, nothing is cached and the exception reaches the caller.
			this.setIN3Cache(r, cmsURL, userId, mode, display, currentPage, rowCount);
			
			return (IN3Book)r;
		}
	}


	/**********************************************************
	 * 책 리스트 조회 (HashMap)
	 * @throws Exception 
	 *********************************************************/
	@Override
	public List<HashMap<String, String>> getBooksForMap(String cmsURL, String userId, String mode, String display) throws Exception {
		// Default paging is page 1 with 20 rows.
		return this.getBooksForMap(cmsURL, userId, mode, display, 1, 20);
	}

	/**********************************************************
	 * 책 리스트 조회 (HashMap)
	 * @throws Exception 
	 *********************************************************/
	@Override
	public List<HashMap<String, String>> getBooksForMap(String cmsURL, String userId, String mode, String display, int currentPage, int rowCount) throws Exception {
		// Goes through the IN3Book form, so this map call uses the same cache lookup instead of
		// sending its own request.
		IN3Book book = this.getBooksForIN3Book(cmsURL, userId, mode, display, currentPage, rowCount); 
		return book.getBookList();
	}
	
	/**********************************************************
	 * 책 액션 조회
	 * @throws Exception 
	 *********************************************************/
	@Override
	public IN3Book getBookAction(String cmsURL, String userId, String goodsId, String mode, String actionDevice, String content_sort) throws Exception {
		// Action requests neither read nor write the cache. Each call sends a new request and
		// parses the reply.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("user_id", userId));
		params.add(new BasicNameValuePair("goods_id", goodsId));
		params.add(new BasicNameValuePair("mode", mode));
		params.add(new BasicNameValuePair("device", actionDevice));
		
		// content_sort is sent only when it holds non-blank text. Null, "" and "   " all leave the
		// parameter out.
		if(content_sort != null && !content_sort.trim().isEmpty()) {
			params.add(new BasicNameValuePair("content_sort", content_sort));
		}
		
		// Device pairs follow the fixed action parameters. With none set, the request carries only
		// the action fields.
		if(!this.deviceInfo.isEmpty()) {
			params.addAll(this.deviceInfo);
		}
		
		String url = cmsURL + "/xml_action.asp";
		InputStream is = http.getHttpGetStream(url ,params);
		
		CMSBookXPPHandler xppHandler = new CMSBookXPPHandler(is);
		// The parsed action reply goes straight back to the caller without being cached.
		return xppHandler.getIN3Book();
	}
	
	/**********************************************************
	 * 책 검색 조회 (XML Stream)
	 * @throws Exception 
	 *********************************************************/
	@Override
	public InputStream getBookStoreListForStream(String cmsURL, String userId, String mode, String sort, String search, String cateId, String content_sort, String deviceType) throws Exception {
		// Default paging is page 1 with 20 rows.
		return this.getBookStoreListForStream(cmsURL, userId, mode, sort, search, cateId, content_sort, deviceType, 1, 20);
	}
	
	/**********************************************************
	 * 책 검색 조회 (XML Stream)
	 * @throws Exception 
	 *********************************************************/
	@Override
	public InputStream getBookStoreListForStream(String cmsURL, String userId, String mode, String sort, String search, String cateId, String content_sort, String deviceType, int currentPage, int rowCount) throws Exception {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("user_id", userId));
		// Same offset rule as the book list: page 2 of 20 rows gives startCount 20.
		params.add(new BasicNameValuePair("startCount", String.valueOf((currentPage - 1) * rowCount)));
		params.add(new BasicNameValuePair("currentPage", String.valueOf(currentPage)));
		params.add(new BasicNameValuePair("viewResultCount", String.valueOf(rowCount)));
		params.add(new BasicNameValuePair("mode", mode));
		// display is fixed to list here, whatever the caller passes elsewhere. Sort, search,
		// category and device type are always added, with none of the emptiness check used for
		// content_sort.
		params.add(new BasicNameValuePair("display", "list"));
		params.add(new BasicNameValuePair("sortType", sort));
		params.add(new BasicNameValuePair("strSearch", search));
		params.add(new BasicNameValuePair("category_id", cateId));
		params.add(new BasicNameValuePair("deviceType", deviceType));
		
		// content_sort is considered only in category mode, and only when it is non-blank.
		// "category".equals(mode) returns false for a null mode instead of throwing.
		if ("category".equals(mode)) {
			if (content_sort != null && !content_sort.trim().isEmpty()) {
				params.add(new BasicNameValuePair("content_sort", content_sort));
			}
		}
		
		String url = cmsURL + "/xml.asp";
		
		return http.getHttpGetStream(url ,params);
	}

	/**********************************************************
	 * 책 검색 조회 (IN3Book)
	 * @throws Exception 
	 *********************************************************/
	@Override
	public IN3Book getBookStoreListForIN3Book(String cmsURL, String userId, String mode, String sort, String search, String cateId, String content_sort, String deviceType) throws Exception {
		// Default paging is page 1 with 20 rows.
		return this.getBookStoreListForIN3Book(cmsURL, userId, mode, sort, search, cateId, content_sort, deviceType, 1, 20);
	}

	/**********************************************************
	 * 책 검색 조회 (IN3Book)
	 * @throws Exception 
	 *********************************************************/
	@Override
	public IN3Book getBookStoreListForIN3Book(String cmsURL, String userId, String mode, String sort, String search, String cateId, String content_sort, String deviceType, int currentPage, int rowCount) throws Exception {
		// All ten arguments go to the lookup, including content_sort, even though the request
		// itself drops content_sort outside category mode.
		IN3 r = this.getIN3Cache(cmsURL, userId, mode, sort, search, cateId, content_sort, deviceType, currentPage, rowCount);
		
		if(r != null) {
			return (IN3Book)r;
		} else {
			InputStream is = this.getBookStoreListForStream(cmsURL, userId, mode, sort, search, cateId, content_sort, deviceType, currentPage, rowCount);
			CMSBookXPPHandler xppHandler = new CMSBookXPPHandler(is);
			r = xppHandler.getIN3Book();
			
			// Stored with the same ten arguments, in the same order, that the lookup above used.
			this.setIN3Cache(r, cmsURL, userId, mode, sort, search, cateId, content_sort, deviceType, currentPage, rowCount);
			return (IN3Book)r;
		}		
	}
	
	/**********************************************************
	 * 책 검색 조회 (HashMap)
	 * @throws Exception 
	 *********************************************************/
	@Override
	public List<HashMap<String, String>> getBookStoreListForMap(String cmsURL, String userId, String mode, String sort, String search, String cateId, String content_sort, String deviceType) throws Exception {
		// Default paging is page 1 with 20 rows.
		return this.getBookStoreListForMap(cmsURL, userId, mode, sort, search, cateId, content_sort, deviceType, 1, 20);
	}

	/**********************************************************
	 * 책 검색 조회 (HashMap)
	 * @throws Exception 
	 *********************************************************/
	@Override
	public List<HashMap<String, String>> getBookStoreListForMap(String cmsURL, String userId, String mode, String sort, String search, String cateId, String content_sort, String deviceType, int currentPage, int rowCount) throws Exception {
		// Takes the book list from the cached store-search result.
		IN3Book book = this.getBookStoreListForIN3Book(cmsURL, userId, mode, sort, search, cateId, content_sort, deviceType, currentPage, rowCount); 
		return book.getBookList();
	}


	/**********************************************************
	 * 내 책 리스트 조회 (XML Stream)
	 * @throws Exception 
	 *********************************************************/
	@Override
	public InputStream getMyBookListForStream(String cmsURL, String userId, String mode, String display) throws Exception {
		// Default paging is page 1 with 20 rows.
		return this.getMyBookListForStream(cmsURL, userId, mode, display, 1, 20);
	}
	
	/**********************************************************
	 * 내 책 리스트 조회 (XML Stream)
	 * @throws Exception 
	 *********************************************************/
	@Override
	public InputStream getMyBookListForStream(String cmsURL, String userId, String mode, String display, int currentPage, int rowCount) throws Exception {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("user_id", userId));
		// Same zero-based offset rule: currentPage 1 gives 0, and currentPage 4 with 10 rows gives
		// 30.
		params.add(new BasicNameValuePair("startCount", String.valueOf((currentPage - 1) * rowCount)));
		params.add(new BasicNameValuePair("currentPage", String.valueOf(currentPage)));
		params.add(new BasicNameValuePair("viewResultCount", String.valueOf(rowCount)));
		params.add(new BasicNameValuePair("mode", mode));
		params.add(new BasicNameValuePair("display", display));
		
		// This personal library endpoint also serves the reserve, lent and return lists, which
		// pass their own fixed mode through this method.
		String url = cmsURL + "/xml_mylibrary.asp";
		
		return http.getHttpGetStream(url ,params);
	}

	/**********************************************************
	 * 내 책 리스트 조회 (IN3Book)
	 * @throws Exception 
	 *********************************************************/
	@Override
	public IN3Book getMyBookListForIN3Book(String cmsURL, String userId, String mode, String display) throws Exception {
		return this.getMyBookListForIN3Book(cmsURL, userId, mode, display, 1, 20);
	}

	/**********************************************************
	 * 내 책 리스트 조회 (IN3Book)
	 * @throws Exception 
	 *********************************************************/
	@Override
	public IN3Book getMyBookListForIN3Book(String cmsURL, String userId, String mode, String display, int currentPage, int rowCount) throws Exception {
		// The lookup gets the same six-argument shape as getBooksForIN3Book, and the endpoint is
		// not one of the arguments.
		IN3 r = this.getIN3Cache(cmsURL, userId, mode, display, currentPage, rowCount);
		
		if(r != null) {
			return (IN3Book)r;
		} else {
			InputStream is = this.getMyBookListForStream(cmsURL, userId, mode, display, currentPage, rowCount);
			CMSBookXPPHandler xppHandler = new CMSBookXPPHandler(is);
			r = xppHandler.getIN3Book();
			
			// Stored only after a successful parse, with the same arguments the lookup used.
			this.setIN3Cache(r, cmsURL, userId, mode, display, currentPage, rowCount);
			return (IN3Book)r;
		}
	}


	/**********************************************************
	 * 내 책 리스트 조회 (HashMap)
	 * @throws Exception 
	 *********************************************************/
	@Override
	public List<HashMap<String, String>> getMyBookListForMap(String cmsURL, String userId, String mode, String display) throws Exception {
		// Default paging is page 1 with 20 rows.
		return this.getMyBookListForMap(cmsURL, userId, mode, display, 1, 20);
	}

	/**********************************************************
	 * 내 책 리스트 조회 (HashMap)
	 * @throws Exception 
	 *********************************************************/
	@Override
	public List<HashMap<String, String>> getMyBookListForMap(String cmsURL, String userId, String mode, String display, int currentPage, int rowCount) throws Exception {
		// Takes the book list from the cached personal library result.
		IN3Book book = this.getMyBookListForIN3Book(cmsURL, userId, mode, display, currentPage, rowCount); 
		return book.getBookList();
	}

	/**********************************************************
	 * 예약된 책 리스트 조회 (XML Stream)
	 * @throws Exception 
	 *********************************************************/
	@Override
	public InputStream getBookReservesForStream(String cmsURL, String userId, String display) throws Exception {
		// Default paging is page 1 with 20 rows.
		return this.getBookReservesForStream(cmsURL, userId, display, 1, 20);
	}
	
	/**********************************************************
	 * 예약된 책 리스트 조회 (XML Stream)
	 * @throws Exception 
	 *********************************************************/
	@Override
	public InputStream getBookReservesForStream(String cmsURL, String userId, String display, int currentPage, int rowCount) throws Exception {
		// Reserved books are the personal library list with mode reserve.
		return this.getMyBookListForStream(cmsURL, userId, "reserve", display, currentPage, rowCount);
	}

	/**********************************************************
	 * 예약된 책 리스트 조회 (IN3Book)
	 * @throws Exception 
	 *********************************************************/
	@Override
	public IN3Book getBookReservesForIN3Book(String cmsURL, String userId, String display) throws Exception {
		// Default paging is page 1 with 20 rows.
		return this.getBookReservesForIN3Book(cmsURL, userId, display, 1, 20);
	}

	/**********************************************************
	 * 예약된 책 리스트 조회 (IN3Book)
	 * @throws Exception 
	 *********************************************************/
	@Override
	public IN3Book getBookReservesForIN3Book(String cmsURL, String userId, String display, int currentPage, int rowCount) throws Exception {
		// Goes through the cached personal library path with mode reserve.
		return this.getMyBookListForIN3Book(cmsURL, userId, "reserve", display, currentPage, rowCount);
	}


	/**********************************************************
	 * 예약된 책 리스트 조회 (HashMap)
	 * @throws Exception 
	 *********************************************************/
	@Override
	public List<HashMap<String, String>> getBookReservesForMap(String cmsURL, String userId, String display) throws Exception {
		// Default paging is page 1 with 20 rows.
		return this.getBookReservesForMap(cmsURL, userId, display, 1, 20);
	}

	/**********************************************************
	 * 예약된 책 리스트 조회 (HashMap)
	 * @throws Exception 
	 *********************************************************/
	@Override
	public List<HashMap<String, String>> getBookReservesForMap(String cmsURL, String userId, String display, int currentPage, int rowCount) throws Exception {
		// Map form of the reserve list, built from the cached IN3Book result.
		return this.getMyBookListForMap(cmsURL, userId, "reserve", display, currentPage, rowCount);
	}
	
	/**********************************************************
	 * 예약 액션
	 * @throws Exception 
	 *********************************************************/
	@Override
	public IN3Book getBookReserveAction(String cmsURL, String userId, String goodsId, String actionDevice, String content_sort) throws Exception {
		// Reserving is an action call with mode reserve. The content_sort and device pair rules of
		// getBookAction apply.
		return this.getBookAction(cmsURL, userId, goodsId, "reserve", actionDevice, content_sort);
	}
	
	
	/**********************************************************
	 * 예약 취소 액션
	 * @throws Exception 
	 *********************************************************/
	@Override
	public IN3Book getBookReserveCancelAction(String cmsURL, String userId, String goodsId, String actionDevice, String content_sort) throws Exception {
		// Cancelling a reservation is an action call with mode cancel.
		return this.getBookAction(cmsURL, userId, goodsId, "cancel", actionDevice, content_sort);
	}
	
	/**********************************************************
	 * 예약 상태 액션
	 * @throws Exception 
	 *********************************************************/
	@Override
	public IN3Book getBookReserveState(String cmsURL, String goodsId) throws Exception {
		// The state query sends only goods_id: no user, no paging and no device pairs.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("goods_id", goodsId));
		
		String url = cmsURL + "/xml_reserve.asp";
		// The reservation state has its own endpoint, separate from the list and action pages.
		InputStream is = http.getHttpGetStream(url ,params);
		
		CMSBookXPPHandler xppHandler = new CMSBookXPPHandler(is);
		// Not cached, so each call fetches the current state again.
		return xppHandler.getIN3Book();
	}
	
	/**********************************************************
	 * 대출된 책 리스트 조회 (XML Stream)
	 * @throws Exception 
	 *********************************************************/
	@Override
	public InputStream getBookLentsForStream(String cmsURL, String userId, String display) throws Exception {
		// Default paging is page 1 with 20 rows.
		return this.getBookLentsForStream(cmsURL, userId, display, 1, 20);
	}
	
	/**********************************************************
	 * 대출된 책 리스트 조회 (XML Stream)
	 * @throws Exception 
	 *********************************************************/
	@Override
	public InputStream getBookLentsForStream(String cmsURL, String userId, String display, int currentPage, int rowCount) throws Exception {
		// Lent books are the personal library list with mode lent.
		return this.getMyBookListForStream(cmsURL, userId, "lent", display, currentPage, rowCount);
	}

	/**********************************************************
	 * 대출된 책 리스트 조회 (IN3Book)
	 * @throws Exception 
	 *********************************************************/
	@Override
	public IN3Book getBookLentsForIN3Book(String cmsURL, String userId, String display) throws Exception {
		// Default paging is page 1 with 20 rows.
		return this.getBookLentsForIN3Book(cmsURL, userId, display, 1, 20);
	}

	/**********************************************************
	 * 대출된 책 리스트 조회 (IN3Book)
	 * @throws Exception 
	 *********************************************************/
	@Override
	public IN3Book getBookLentsForIN3Book(String cmsURL, String userId, String display, int currentPage, int rowCount) throws Exception {
		// Goes through the cached personal library path with mode lent.
		return this.getMyBookListForIN3Book(cmsURL, userId, "lent", display, currentPage, rowCount);
	}
	
	/**********************************************************
	 * 대출된 모든책 리스트 조회 (IN3Book)
	 * @throws Exception 
	 *********************************************************/
	@Override
	public IN3Book getBookLentsAllForIN3Book(String cmsURL, String userId) throws Exception {
		// Asks for up to 1000 lent books in one request: page 1 gives startCount 0 and
		// viewResultCount 1000, and display is fixed to main. Like the other personal library
		// calls, it checks the cache first.
		return this.getMyBookListForIN3Book(cmsURL, userId, "lent", "main", 1, 1000);
	}


	/**********************************************************
	 * 대출된 책 리스트 조회 (HashMap)
	 * @throws Exception 
	 *********************************************************/
	@Override
	public List<HashMap<String, String>> getBookLentsForMap(String cmsURL, String userId, String display) throws Exception {
		// Default paging is page 1 with 20 rows.
		return this.getBookLentsForMap(cmsURL, userId, display, 1, 20);
	}

	/**********************************************************
	 * 대출된 책 리스트 조회 (HashMap)
	 * @throws Exception 
	 *********************************************************/
	@Override
	public List<HashMap<String, String>> getBookLentsForMap(String cmsURL, String userId, String display, int currentPage, int rowCount) throws Exception {
		// Map form of the lent list, built from the cached IN3Book result.
		return this.getMyBookListForMap(cmsURL, userId, "lent", display, currentPage, rowCount);
	}
	
	/**********************************************************
	 * 대출 액션
	 * @throws Exception 
	 *********************************************************/
	@Override
	public IN3Book getBookLentAction(String cmsURL, String userId, String goodsId, String actionDevice, String content_sort) throws Exception {
		// Lending is an action call with mode lent.
		return this.getBookAction(cmsURL, userId, goodsId, "lent", actionDevice, content_sort);
	}
	
	/**********************************************************
	 * 대출 연장 액션
	 * @throws Exception 
	 *********************************************************/
	@Override
	public IN3Book getBookExtendAction(String cmsURL, String userId, String goodsId, String actionDevice, String content_sort) throws Exception {
		// Extending a loan is an action call with mode extension.
		return this.getBookAction(cmsURL, userId, goodsId, "extension", actionDevice, content_sort);
	}
	
	
	/**********************************************************
	 * 리턴된 책 리스트 조회 (XML Stream)
	 * @throws Exception 
	 *********************************************************/
	@Override
	public InputStream getBookReturnsForStream(String cmsURL, String userId, String display) throws Exception {
		// Default paging is page 1 with 20 rows.
		return this.getBookReturnsForStream(cmsURL, userId, display, 1, 20);
	}
	
	/**********************************************************
	 * 리턴된 책 리스트 조회 (XML Stream)
	 * @throws Exception 
	 *********************************************************/
	@Override
	public InputStream getBookReturnsForStream(String cmsURL, String userId, String display, int currentPage, int rowCount) throws Exception {
		// Returned books are the personal library list with mode return.
		return this.getMyBookListForStream(cmsURL, userId, "return", display, currentPage, rowCount);
	}

	/**********************************************************
	 * 리턴된 책 리스트 조회 (IN3Book)
	 * @throws Exception 
	 *********************************************************/
	@Override
	public IN3Book getBookReturnsForIN3Book(String cmsURL, String userId, String display) throws Exception {
		// Default paging is page 1 with 20 rows.
		return this.getBookReturnsForIN3Book(cmsURL, userId, display, 1, 20);
	}

	/**********************************************************
	 * 리턴된 책 리스트 조회 (IN3Book)
	 * @throws Exception 
	 *********************************************************/
	@Override
	public IN3Book getBookReturnsForIN3Book(String cmsURL, String userId, String display, int currentPage, int rowCount) throws Exception {
		// Goes through the cached personal library path with mode return.
		return this.getMyBookListForIN3Book(cmsURL, userId, "return", display, currentPage, rowCount);
	}


	/**********************************************************
	 * 리턴된 책 리스트 조회 (HashMap)
	 * @throws Exception 
	 *********************************************************/
	@Override
	public List<HashMap<String, String>> getBookReturnsForMap(String cmsURL, String userId, String display) throws Exception {
		// Default paging is page 1 with 20 rows.
		return this.getBookReturnsForMap(cmsURL, userId, display, 1, 20);
	}

	/**********************************************************
	 * 리턴된 책 리스트 조회 (HashMap)
	 * @throws Exception 
	 *********************************************************/
	@Override
	public List<HashMap<String, String>> getBookReturnsForMap(String cmsURL, String userId, String display, int currentPage, int rowCount) throws Exception {
		// Map form of the return list, built from the cached IN3Book result.
		return this.getMyBookListForMap(cmsURL, userId, "return", display, currentPage, rowCount);
	}
	
	/**********************************************************
	 * 반납 액션
	 * @throws Exception 
	 *********************************************************/
	@Override
	public IN3Book getBookReturnAction(String cmsURL, String userId, String goodsId, String actionDevice, String content_sort) throws Exception {
		// Returning a book is an action call with mode return. The same mode string also selects
		// the returned-books list above, but here it goes to the action endpoint.
		return this.getBookAction(cmsURL, userId, goodsId, "return", actionDevice, content_sort);
	}
	
	/**
	 * Top ten recommended books: the plain book list with mode recommend, page 1 and 10 rows, so
	 * startCount is 0.
	 */
	@Override
	public InputStream getBookRecommendTop10ForStream(String cmsURL, String userId, String display) throws Exception {
		return this.getBooksForStream(cmsURL, userId, "recommend", display, 1, 10);
	}

	/**
	 * Uses the cached book list path. Its arguments differ from the 20-row default only in the row
	 * count.
	 */
	@Override
	public IN3Book getBookRecommendTop10ForIN3Book(String cmsURL, String userId, String display) throws Exception {
		return this.getBooksForIN3Book(cmsURL, userId, "recommend", display, 1, 10);
	}

	/**
	 * Map form of the top ten, built from the cached IN3Book result.
	 */
	@Override
	public List<HashMap<String, String>> getBookRecommendTop10ForMap(String cmsURL, String userId, String display) throws Exception {
		return this.getBooksForMap(cmsURL, userId, "recommend", display, 1, 10);
	}
	
	/**
	 * Newest books: mode new, display main, page 1 and 50 rows. The stream is returned without
	 * caching.
	 */
	@Override
	public InputStream getBookNewTop50ForStream(String cmsURL, String userId) throws Exception {
		return this.getBooksForStream(cmsURL, userId, "new", "main", 1, 50);
	}

	@Override
	public IN3Book getBookNewTop50ForIN3Book(String cmsURL, String userId) throws Exception {
		// This overload asks for 50 rows, so it shares its cache entry with the 50-row map form below.
		return this.getBooksForIN3Book(cmsURL, userId, "new", "main", 1, 50);
	}

	/**
	 * Despite the name, the page and row count come from the caller. Only mode new and display
	 * main stay fixed.
	 */
	@Override
	public IN3Book getBookNewTop50ForIN3Book(String cmsURL, String userId, int pageNo, int rowCount) throws Exception {
		return this.getBooksForIN3Book(cmsURL, userId, "new", "main", pageNo, rowCount);
	}
	
	/**
	 * Map form of the newest 50, built from the cached IN3Book result.
	 */
	@Override
	public List<HashMap<String, String>> getBookNewTop50ForMap(String cmsURL, String userId) throws Exception {
		return this.getBooksForMap(cmsURL, userId, "new", "main", 1, 50);
	}
	
	@Override
	public InputStream getBookDetailForStream(String cmsURL, String userId, String goodsId) throws Exception {
		// The detail request needs only the user and the goods id. No paging or device pairs are
		// sent.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("user_id", userId));
		params.add(new BasicNameValuePair("goods_id", goodsId));
		
		String url = cmsURL + "/xml_detail.asp";
		
		return http.getHttpGetStream(url ,params);
	}
	
	@Override
	public IN3Book getBookDetailForIN3Book(String cmsURL, String userId, String goodsId) throws Exception {
		// 캐시에 값이 있으면 캐시 값을 반환
		IN3 r = this.getIN3Cache(cmsURL, userId, goodsId);
		
		// The three request arguments go to both cache calls, so each combination of URL, user and
		// goods id is looked up separately.
		if(r != null) {
			return (IN3Book)r;
		} else {
			InputStream is = this.getBookDetailForStream(cmsURL, userId, goodsId);
			CMSBookXPPHandler xppHandler = new CMSBookXPPHandler(is);
			r = xppHandler.getIN3Book();

			// Stored only after a successful parse. A failed request or parse leaves the cache
			// untouched.
			this.setIN3Cache(r, cmsURL, userId, goodsId);
			return (IN3Book)r;
		}
	}
	
	@Override
	public List<HashMap<String, String>> getBookDetailForMap(String cmsURL, String userId, String goodsId) throws Exception {
		// Detail results come back in the same book list form as the list queries.
		IN3Book book = this.getBookDetailForIN3Book(cmsURL, userId, goodsId);
		return book.getBookList();
	}

	/**********************************************************
	 * 책 카테고리 조회 (XML Stream)
	 *********************************************************/
	@Override
	public InputStream getBookCategoriesForStream(String cmsURL, String userId, String deviceType) throws Exception {
		// Forwards unchanged to the category service, which decides for itself whether to cache.
		return this.categoryService.getBookCategoriesForStream(cmsURL, userId, deviceType);
	}

	/**********************************************************
	 * 책 카테고리 조회 (XML Stream)
	 *********************************************************/
	@Override
	public InputStream getBookCategoriesForStream(String cmsURL, String userId, String mode, String cate_id, String content_sort, String deviceType) throws Exception {
		// Extended category query, forwarded with mode, category id and content_sort as given.
		return this.categoryService.getBookCategoriesForStream(cmsURL, userId, mode, cate_id, content_sort, deviceType);
	}

	/**********************************************************
	 * 책 카테고리 조회 (IN3BookCategory)
	 *********************************************************/
	@Override
	public IN3BookCategory getBookCategoriesForIN3BookCategory(String cmsURL, String userId, String deviceType) throws Exception {
		// Parsed category result, obtained entirely from the category service.
		return this.categoryService.getBookCategoriesForIN3BookCategory(cmsURL, userId, deviceType);
	}

	/**********************************************************
	 * 책 카테고리 조회 (IN3BookCategory)
	 *********************************************************/
	@Override
	public IN3BookCategory getBookCategoriesForIN3BookCategory(String cmsURL, String userId, String mode, String cate_id, String content_sort, String deviceType) throws Exception {
		// Parsed extended category result, obtained from the category service.
		return this.categoryService.getBookCategoriesForIN3BookCategory(cmsURL, userId, mode, cate_id, content_sort, deviceType);
	}

	/**********************************************************
	 * 책 카테고리 조회 (HashMap)
	 *********************************************************/
	@Override
	public List<HashMap<String, String>> getBookCategoriesForMap(String cmsURL, String userId, String deviceType) throws Exception {
		// Map form of the categories, taken as the category service returns it.
		return this.categoryService.getBookCategoriesForMap(cmsURL, userId, deviceType);
	}

	/**********************************************************
	 * 책 카테고리 조회 (HashMap)
	 *********************************************************/
	@Override
	public List<HashMap<String, String>> getBookCategoriesForMap(String cmsURL, String userId, String mode, String cate_id, String content_sort, String deviceType) throws Exception {
		// Map form of the extended category query, forwarded unchanged.
		return this.categoryService.getBookCategoriesForMap(cmsURL, userId, mode, cate_id, content_sort, deviceType);
	}

}
