package kr.co.pelbenex.ebook.service.hope;

import android.content.Context;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import kr.co.beltevan.android.lib.http.BFAHttpConnection;
import kr.co.pelbenex.ebook.service.IN3;
import kr.co.pelbenex.ebook.service.IN3ServiceCache;
import kr.co.pelbenex.ebook.service.book.IN3Book;
import kr.co.pelbenex.ebook.xpphandler.CMSHopeXPPHandler;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Hope-book client. List and detail results may be served from IN3ServiceCache, while registration
 * always goes to the server.
 */
public class IN3HopeServiceImpl extends IN3ServiceCache implements IN3HopeService {

	protected Context ctx;
	protected BFAHttpConnection http;
	
	public IN3HopeServiceImpl(Context context) {
		this(context, false);
	}
	
	/**
	 * The cache flag is passed to IN3ServiceCache and decides whether the cached lookups below can
	 * return a stored result.
	 */
	public IN3HopeServiceImpl(Context context, boolean cache) {
		super(cache);
		http = new BFAHttpConnection(ctx);
		ctx = context;
		http = new BFAHttpConnection(ctx);
	}
	
	/**
	 * 타사 서버 희망도서 전체 목록조회<br/>
	 * 
	 * @param strUrl
	 *            서버 URL
	 * @param user_id
	 *            고객식별코드
	 * @param mallid
	 *            쇼핑몰 코드
	 * @param mode
	 *            MODE_TOTAL : 전체 MODE_SEARCH : 검색
	 * @param deviceType
	 *            장비타입
	 * @return XPP객체
	 * @throws Exception
	 * */
	@Override
	public IN3Book getHopeListForIN3Book(String strUrl, String user_id, String mallid, String mode,
			String SearchOptioin, String strSearch, String deviceType) throws Exception {
		// Uses page DEFAILE_PAGE with DEFAILE_PAGE_ROW rows, so this equals calling the paged
		// overload with 1 and 20.
		return getHopeListForIN3Book(strUrl, user_id, mallid, mode, SearchOptioin,
				strSearch, deviceType, DEFAILE_PAGE, DEFAILE_PAGE_ROW);
	}
	
	/**
	 * 타사 서버 희망도서 전체 목록조회<br/>
	 * 
	 * @param strUrl
	 *            서버 URL
	 * @param user_id
	 *            고객식별코드
	 * @param mallid
	 *            쇼핑몰 코드
	 * @param mode
	 *            MODE_TOTAL : 전체 MODE_SEARCH : 검색
	 * @param deviceType
	 *            장비타입
	 * @param currentPage
	 *            현재 페이지 번호
	 * @param viewResultCount
	 *            한 페이지내에 총 글수
	 * @return XPP객체
	 * @throws Exception
	 * */
	@Override
	public IN3Book getHopeListForIN3Book(String strUrl, String user_id,
			String mallid, String mode, String SearchOptioin, String strSearch,
			String deviceType, int currentPage, int viewResultCount)
			throws Exception {
		
		// The cache key is every argument in this order. A different page or search term is
		// therefore a separate entry.
		IN3Book in3Book = null;
		IN3 in3 = getIN3Cache(strUrl, user_id, mallid, mode, SearchOptioin,
				strSearch, deviceType, currentPage, viewResultCount);
		if (in3 != null) {
			in3Book = (IN3Book) in3;
		} else {
			InputStream is = getHopeListForStream(strUrl, user_id, mallid, mode,
					SearchOptioin, strSearch, deviceType, currentPage, viewResultCount);
			// The stream is parsed before it is cached, so the cache holds the parsed IN3Book, not
			// the stream.
			CMSHopeXPPHandler xppHandler = new CMSHopeXPPHandler(is);
			in3Book = xppHandler.getIN3Book();
			// The parsed result is stored under the same argument list used for the lookup above,
			// so the next identical call can hit it.
			setIN3Cache(in3Book, strUrl, user_id, mallid, mode,
					SearchOptioin, strSearch, deviceType, currentPage, viewResultCount);
		}
		return in3Book;
	}
	
	/**
	 * 타사 서버 희망도서 전체 목록조회<br/>
	 * 
	 * @param strUrl
	 *            서버 URL
	 * @param user_id
	 *            고객식별코드
	 * @param mallid
	 *            쇼핑몰 코드
	 * @param mode
	 *            MODE_TOTAL : 전체 MODE_SEARCH : 검색
	 * @param deviceType
	 *            장비타입
	 * @return xml stream
	 * @throws Exception
	 * */
	@Override
	public InputStream getHopeListForStream(String strUrl, String user_id,
			String mallid, String mode, String SearchOptioin, String strSearch,
			String deviceType) throws Exception {
		return getHopeListForStream(strUrl, user_id, mallid, mode,
				SearchOptioin, strSearch, deviceType,
				DEFAILE_PAGE, DEFAILE_PAGE_ROW);
	}
	
	/**
	 * 타사 서버 희망도서 전체 목록조회<br/>
	 * 
	 * @param strUrl 서버 URL
	 * @param user_id 고객식별코드
	 * @param mallid 쇼핑몰 코드
	 * @param mode MODE_TOTAL : 전체 MODE_SEARCH : 검색
	 * @param deviceType 장비타입
	 * @param currentPage 현재 페이지 번호
	 * @param viewResultCount 한 페이지내에 총 글수
	 * @return xml stream
	 * @throws Exception
	 */
	@Override
	public InputStream getHopeListForStream(String strUrl, String user_id,
			String mallid, String mode, String SearchOptioin, String strSearch,
			String deviceType, int currentPage, int viewResultCount)
			throws Exception {
		InputStream is = null;

		List<NameValuePair> sParamsPost = new ArrayList<NameValuePair>();
		// Paging values are sent as decimal strings, for example page 2 with 20 rows sends "2" and
		// "20".
		sParamsPost.add(new BasicNameValuePair("currentPage", String
				.valueOf(currentPage)));
		sParamsPost.add(new BasicNameValuePair("viewResultCount", String
				.valueOf(viewResultCount)));
		sParamsPost.add(new BasicNameValuePair("mode", mode));
		sParamsPost.add(new BasicNameValuePair("user_id", user_id));
		sParamsPost.add(new BasicNameValuePair("mallid", mallid));
		sParamsPost.add(new BasicNameValuePair("deviceType", deviceType));

		// The search fields are only added in search mode. In total mode a stale search term is
		// never sent.
		if (MODE_SEARCH.equals(mode)) {
			sParamsPost.add(new BasicNameValuePair("SearchOptioin",
					SearchOptioin));
			sParamsPost.add(new BasicNameValuePair("strSearch", strSearch));
		}

		// Sent as GET with the pairs as query data. The caller owns the returned stream.
		String url = strUrl + LIST_URL;
		is = http.getHttpGetStream(url, sParamsPost);
		return is;
	}
	
	/**
	 * 희망도서 등록 처리<br/>
	 * 
	 * @param strUrl
	 *            서버 URL
	 * @param user_id
	 *            고객식별코드
	 * @param goods_id
	 *            등록할 도서목록
	 * @param mallid
	 *            쇼핑몰 식별 코드
	 * @return XPP객체
	 * @throws Exception
	 * */
	@Override
	public IN3Book getAction(String strUrl, String user_id, String goods_id,
			String mallid) throws Exception {
		// Registration is sent as POST and never reads or writes the cache, because it changes
		// server state.
		IN3Book in3Book = null;
		InputStream is = null;

		List<NameValuePair> sParamsPost = new ArrayList<NameValuePair>();
		sParamsPost.add(new BasicNameValuePair("user_id", user_id));
		sParamsPost.add(new BasicNameValuePair("goods_id", goods_id));
		sParamsPost.add(new BasicNameValuePair("mallid", mallid));

		String url = strUrl + ACTION_URL;
		is = http.getHttpPostStream(url, sParamsPost);

		CMSHopeXPPHandler xppHandler = new CMSHopeXPPHandler(is);
		in3Book = xppHandler.getIN3Book();
		return in3Book;
	}
	
	/**
	 * 타사 서버 도서 상세정보 조회<br/>
	 * 
	 * @param strUrl 서버 URL
	 * @param user_id 고객식별코드
	 * @param goods_id 조회할 도서목록
	 * @param mallid 쇼핑몰 식별 코드
	 * @return xml stream
	 * @throws Exception
	 */
	@Override
	public InputStream getBookDetailForStream(String strUrl, String user_id,
			String goods_id, String mallid) throws Exception {
		InputStream is = null;

		List<NameValuePair> sParamsPost = new ArrayList<NameValuePair>();
		sParamsPost.add(new BasicNameValuePair("user_id", user_id));
		sParamsPost.add(new BasicNameValuePair("goods_id", goods_id));
		sParamsPost.add(new BasicNameValuePair("mallid", mallid));

		// Detail lookup uses GET, unlike registration, and returns the raw stream for the caller
		// to parse or close.
		String url = strUrl + DETAIL_URL;
		is = http.getHttpGetStream(url, sParamsPost);
		return is;
	}
	
	/**
	 * 타사 서버 도서 상세정보 조회<br/>
	 * 
	 * @param strUrl 서버 URL
	 * @param user_id 고객식별코드
	 * @param goods_id 조회할 도서목록
	 * @param mallid 쇼핑몰 식별 코드
	 * @return XPP객체
	 * @throws Exception
	 * */
	@Override
	public IN3Book getBookDetailForIN3Book(String strUrl, String user_id,
			String goods_id, String mallid) throws Exception {
		IN3Book in3Book = null;
		// The detail cache key is (url, user_id, goods_id, mallid). The key order differs from the
		// parameter order of this method.
		IN3 in3 = getIN3Cache(strUrl, user_id, goods_id, mallid);
		if (in3 != null) {
			in3Book = (IN3Book) in3;
		} else {
		InputStream is = getBookDetailForStream(strUrl, user_id, goods_id, mallid);
		CMSHopeXPPHandler xppHandler = new CMSHopeXPPHandler(is);
		in3Book = xppHandler.getIN3Book();
		setIN3Cache(in3Book, strUrl, user_id, goods_id, mallid);
		}
		return in3Book;
	}
}
