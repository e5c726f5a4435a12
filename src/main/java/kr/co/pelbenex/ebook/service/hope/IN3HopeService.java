package kr.co.pelbenex.ebook.service.hope;

import java.io.InputStream;

import kr.co.pelbenex.ebook.service.book.IN3Book;

/**
 * Constants and contract for the hope-book list, registration and detail requests. Each path is
 * appended to the caller's server URL.
 */
public interface IN3HopeService {
	public static final String LIST_URL = "/xml_hope_list.asp"; // 희망도서 목록 조회
	public static final String ACTION_URL = "/xml_hope_action.asp"; // 희망도서등록
	public static final String DETAIL_URL = "/xml_hope_detail.asp";	//도서 상세정보 조회
	
	/**
	 * The two defaults below are the page and row count used by the list overloads that take no
	 * paging arguments.
	 */
	public static final int DEFAILE_PAGE = 1; // 페이지 기본값
	public static final int DEFAILE_PAGE_ROW = 20; // 페이지당 row 기본값
	
	/**
	 * Only MODE_SEARCH makes the list request carry SearchOptioin and strSearch. Any other mode
	 * sends neither.
	 */
	public static final String MODE_TOTAL = "total"; // 전체조회
	public static final String MODE_SEARCH = "search";	// 검색

	/**
	 * Values meant for the SearchOptioin argument of the list calls in search mode.
	 */
	public static final String SEARCH_TITLE = "title";
	public static final String SEARCH_AUTHOR = "author";
	public static final String SEARCH_PUBLISHER = "publisher";
	
	/**
	 * 타사 서버 희망도서 전체 목록조회<br/>
	 * 
	 * @param serverUrl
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
	public IN3Book getHopeListForIN3Book(String serverUrl, String user_id, String mallid, 
			String mode, String SearchOptioin, String strSearch, String deviceType) throws Exception;

	/**
	 * 타사 서버 희망도서 전체 목록조회<br/>
	 * 
	 * @param serverUrl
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
	public IN3Book getHopeListForIN3Book(String serverUrl, String user_id, String mallid, 
			String mode, String SearchOptioin, String strSearch, String deviceType,
			int currentPage, int viewResultCount) throws Exception;
	
	/**
	 * 타사 서버 희망도서 전체 목록조회<br/>
	 * 
	 * @param serverUrl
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
	public InputStream getHopeListForStream(String serverUrl, String user_id, String mallid, 
			String mode, String SearchOptioin, String strSearch, String deviceType) throws Exception;

	/**
	 * 타사 서버 희망도서 전체 목록조회<br/>
	 * 
	 * @param serverUrl 서버 URL
	 * @param user_id 고객식별코드
	 * @param mallid 쇼핑몰 코드
	 * @param mode MODE_TOTAL : 전체 MODE_SEARCH : 검색
	 * @param deviceType 장비타입
	 * @param currentPage 현재 페이지 번호
	 * @param viewResultCount 한 페이지내에 총 글수
	 * @return xml stream
	 * @throws Exception
	 */
	public InputStream getHopeListForStream(String serverUrl, String user_id, String mallid, 
			String mode, String SearchOptioin, String strSearch, String deviceType
			,int currentPage, int viewResultCount) throws Exception;	
	
	/**
	 * 희망도서 등록 처리<br/>
	 * 
	 * @param serverURL
	 *            서버 URL
	 * @param user_id
	 *            고객식별코드
	 * @param goods_id
	 *            등록할 도서목록
	 * @param mallid
	 *            쇼핑몰 식별 코드
	 * @return XPP객체
	 * @throws Exception
	 */
	public IN3Book getAction(String serverURL, String user_id, String goods_id,
			String mallid) throws Exception;

	/**
	 * 타사 서버 도서 상세정보 조회<br/>
	 * 
	 * @param serverUrl 서버 URL
	 * @param user_id 고객식별코드
	 * @param goods_id 조회할 도서목록
	 * @param mallid 쇼핑몰 식별 코드
	 * @return xml stream
	 * @throws Exception
	 */
	public InputStream getBookDetailForStream(String serverUrl, String user_id, String goods_id,
			String mallid) throws Exception;	
	
	/**
	 * 타사 서버 도서 상세정보 조회<br/>
	 * 
	 * @param serverUrl 서버 URL
	 * @param user_id 고객식별코드
	 * @param goods_id 조회할 도서목록
	 * @param mallid 쇼핑몰 식별 코드
	 * @return XPP객체
	 * @throws Exception
	 * */
	public IN3Book getBookDetailForIN3Book(String serverUrl, String user_id, String goods_id,
			String mallid) throws Exception;
}
