/*
 * Fetches a library list by HTTP POST of storeID and deviceType to a caller-given URL, and returns
 * it as raw text, a stream, a parsed IN3Library, a list of string maps, or objects of a
 * caller-chosen class filled through setters. The map and object forms build on the IN3Library
 * form, which first asks the inherited cache using the same three arguments and only on a miss
 * requests, parses and hands the result to setIN3Cache.
 */
package kr.co.pelbenex.ebook.service.library;

import android.annotation.SuppressLint;
import android.content.Context;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kr.co.beltevan.android.lib.http.BFAHttpConnection;
import kr.co.pelbenex.ebook.service.IN3;
import kr.co.pelbenex.ebook.service.IN3ServiceCache;
import kr.co.pelbenex.ebook.xpphandler.LibraryXPPHandler;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class IN3LibraryServiceImpl extends IN3ServiceCache implements
		IN3LibraryService {

	private BFAHttpConnection http;
	private Context ctx;
	
	public IN3LibraryServiceImpl(Context context) {
		this(context, false);
	}
	
	/**
	 * The connection is built from the stored context, so ctx has to be assigned before it.
	 */
	public IN3LibraryServiceImpl(Context context, boolean cache) {
		super(cache);
		this.ctx = context;
		this.http = new BFAHttpConnection(this.ctx);
	}
	
	@Override
	public String getPostLibrariesForString(String serviceUrl, String storeID, String deviceType) throws Exception {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("storeID", storeID));
		params.add(new BasicNameValuePair("deviceType", deviceType));
		return this.http.getHttpPost(serviceUrl, params);
	}

	@Override
	public InputStream getPostLibrariesForStream(String serviceUrl,
			String storeID, String deviceType) throws Exception {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("storeID", storeID));
		params.add(new BasicNameValuePair("deviceType", deviceType));
		return this.http.getHttpPostStream(serviceUrl, params);
	}
	
	@Override
	public IN3Library getPostLibrariesForIN3Library(String serviceUrl, String storeID, String deviceType) throws Exception {
		IN3Library in3 = null;
		// A non-null hit is returned as is; otherwise the posted stream is parsed by
		// LibraryXPPHandler and the parsed object is passed to setIN3Cache under the same three
		// arguments.
		IN3 in3Cache = getIN3Cache(serviceUrl, storeID, deviceType);
		if(in3Cache != null) {
			in3 = (IN3Library)in3Cache;
		} else {
			InputStream is = getPostLibrariesForStream(serviceUrl, storeID, deviceType);
			in3 = IN3LibraryServiceImpl.getParsingForIN3Library(is);
			setIN3Cache(in3, serviceUrl, storeID, deviceType);
		}
		return in3;
	}

	@Override
	public List<HashMap<String, String>> getPostLibrariesForMap(String serviceUrl,
			String storeID, String deviceType) throws Exception {
		IN3Library library = getPostLibrariesForIN3Library(serviceUrl, storeID, deviceType);
		// Returns the list held by the IN3Library itself, which may be the instance kept in the
		// cache.
		return library.getLibraryList();
	}	

	/**
	 * 파싱해주는 메소드
	 * 
	 * @param is
	 *            - 소스 InputStream
	 * @return IN3Library
	 * @throws Exception
	 */
	public static IN3Library getParsingForIN3Library(InputStream is) throws Exception {
		LibraryXPPHandler xppHandler = new LibraryXPPHandler(is);
		return xppHandler.getIN3Library();
	}

	@SuppressLint("DefaultLocale")
	@Override
	public List<?> getPostLibrariesForObject(Class<?> _class, String serviceUrl,
			String storeID, String deviceType) throws Exception {
		// 맵 데이터 얻기
		List<HashMap<String, String>> maps = new ArrayList<HashMap<String, String>>(getPostLibrariesForMap(serviceUrl, storeID, deviceType));
		List<Object> objectList = new ArrayList<Object>(maps.size()); // 반환할 객체 생성
		Class<?> _c = Class.forName(_class.getName()); // 리플렉션을 위한 클래스 구성
		
		// maps is a new list holding the same map objects, so clearing it at the end empties only
		// this copy, not the IN3Library's list.
		for(HashMap<String, String> map : maps) {
			// Needs an accessible no-argument constructor on the class; otherwise newInstance
			// throws.
			Object object = _c.newInstance(); // 맵의 갯수 만큼 객체 생성
			Set<Map.Entry<String, String>> entrySet = map.entrySet();
			for(Iterator<Map.Entry<String, String>> iter = entrySet.iterator(); iter.hasNext();) {
				Map.Entry<String, String> entry = iter.next();
				String key = entry.getKey(); // 맵의 key : setter 이름으로 변환
				String value = entry.getValue(); // 맵의 value : setter 인자
				// Each key becomes a setter name by upper-casing its first letter, so "lib_id"
				// calls setLib_id(String); the setter must be declared on the class itself with a
				// single String parameter, or getDeclaredMethod throws NoSuchMethodException.
				String methodName = key.substring(0, 1).toUpperCase() + key.substring(1);
				Method method = _c.getDeclaredMethod("set" + methodName, String.class);
				method.invoke(object, value);
			}
			objectList.add(object);
		}
		
		// Empties the local copy of the map list after all objects are built. Only
		// objectList is returned.
		maps.clear(); // 초기화
		
		return objectList;
	}
}
