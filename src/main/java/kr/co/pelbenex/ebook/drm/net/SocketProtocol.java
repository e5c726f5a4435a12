package kr.co.pelbenex.ebook.drm.net;

/**
 *
 * 키프 웹서버 <-- HTTP Socket 통신에 필요한 상수값 정의
 */
public interface SocketProtocol {

	/* 프로토콜 변수 */	
	public static final String TYPE_APPLICATION = "application/x-www-form-urlencoded";
	/**
	 * Parameter names and fixed values sent with requests. TYPE_APPLICATION matches the
	 * name=value&... body built from added params.
	 */
	public static final String PARAM_DEVICE_TYPE = "deviceType";
	public static final String VALUE_DEVICE_TYPE = "2";
	public static final String PARAM_STORE_ID = "storeID";
	public static final String VALUE_STORE_ID = "keph_yes24";
}
