package kr.co.pelbenex.ebook.service.library;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

/**
 * Library list service. Each variant posts storeID and deviceType to serviceUrl and returns the
 * answer in a different form.
 */
public interface IN3LibraryService {
	
	/**
	 * 대표도서관코드 전체목록 조회 (대표도서관명 순)<br/>
	 * @param serviceUrl : CP사 제공 서비스  URL
	 * @param deviceType : 장비타입
	 * @param storeID : APP구분 코드
	 * @return IN3Library 도서관 리스트
	 * @throws Exception
	 */
	public IN3Library getPostLibrariesForIN3Library(String serviceUrl, String storeID, String deviceType) throws Exception;
	
	public String getPostLibrariesForString(String serviceUrl, String storeID, String deviceType) throws Exception;
	
	public InputStream getPostLibrariesForStream(String serviceUrl, String storeID, String deviceType) throws Exception;
	
	/**
	 * Returns the list inside the IN3Library result, so it can come from the cache.
	 */
	public List<HashMap<String,String>> getPostLibrariesForMap(String serviceUrl, String storeID, String deviceType) throws Exception;
	
	/**
	 * Builds one instance of _class per library and fills it through set methods named after the
	 * map keys.
	 */
	public List<?> getPostLibrariesForObject(Class<?> _class, String serviceUrl, String storeID, String deviceType) throws Exception;
}
