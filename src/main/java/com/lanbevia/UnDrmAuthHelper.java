/*
 * Holds the settings for a DRM authorization run and exposes the native methods of the undrmclient
 * library. The static block loads that library once, when the class is first used, before any
 * native method can be called. The download and auth address setters each split their string into
 * host, page and, for auth, port fields. setUUID derives the book folder from the base path, so
 * setBookBasePath must run before it. The remaining members are plain accessors that store values
 * without checks.
 */
package com.lanbevia;

import android.content.Context;
import android.util.Log;

import java.io.File;

public class UnDrmAuthHelper {
	private final String TAG = "BUILDBOOK";
	private final String CLASS = UnDrmAuthHelper.class.getSimpleName();
	private final boolean D = false;

	static {
	  try {
		  System.loadLibrary("undrmclient");
	  } catch (Exception e) {
		  e.printStackTrace();
	  }
	}

	/**
	 * The native results are long values whose meaning is set by the native code.
	 */
	public native long initDRMProcess();

	public native long setDRMDownloadfilepath(String DownloadPath);

	public native long startAuthDRMProcess(String BaseInfo, boolean bTemp);
	
	public native long reNewAuthDRMProcess(String BaseInfo);

	
	private Context context;
	/**
	 * 다운받을 UUID
	 */
	private String UUID;
	
	
	/**
	 * 파일포맷타입
	 */
	private String FileType;
	
	/**
	 * 다운받을 서버 URL
	 */
	private String DownURL;
	private String DownURLHost;
	private String DownURLPage;
	
	/**
	 * 주문번호
	 */
	private String OrderCD;
	
	/**
	 * Auth파라미터 현재는 URL로 사용됨
	 */
	private String AuthUrl;
	private String AuthURLHost;
	private int    AuthURLPort;
	private String AuthURLPage;
	
	/**
	 * Data Path 절대경로
	 */
	private String BookBasePath;
	
	private String RootContentPath;
	
	/**
	 * Left at the char default of zero until set; UnDrmHelper starts the same field at 'N'.
	 */
	private char PackagerType;

	public char getPackagerType() {
		return PackagerType;
	}

	public void setPackagerType(char packagerType) {
		// Logs each new value under the "devlog" tag before storing it.
		Log.i("devlog", "setPackagerType["+packagerType);
		PackagerType = packagerType;
	}

	private byte[] decFileKey = null;
	
	/**
	 * Data BookBasePath/UUID
	 */
	private String DownloadBookPath;
	
	
	private String DownloadPath;
	
	private String DownloadFilePath;
	
	/**
	 * Defaults to 8192, and the setter stores any value, including zero or negatives.
	 */
	private int DownloadBufferSize = 8192;
	
	private String BaseInfo;
	
	private String DeviceID;
	
	private String ErrorMessage;
	
	private String Version;
	
	
	public void setDownloadBufferSize(int buffersize)
	{
		DownloadBufferSize = buffersize;
	}
	
	public int getDownloadBufferSize()
	{
		return DownloadBufferSize;
	}

	
	public String getErrorMessage() {
		return ErrorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		ErrorMessage = errorMessage;
	}
	
	
	public String getVersion() {
		return Version;
	}

	public void setVersion(String version) {
		Version = version;
	}

	public String getUUID() {
		return UUID;
	}

	/**
	 * Also rebuilds DownloadBookPath from the current BookBasePath, e.g. base "/data/books" and
	 * UUID "abc" give "/data/books/abc". If BookBasePath is still null, the result starts with
	 * "null", and a later setBookBasePath does not update it.
	 */
	public void setUUID(String uUID) {
		UUID = uUID;
		DownloadBookPath = BookBasePath + File.separator + uUID;
	}

	public String getFileType() {
		return FileType;
	}

	public void setFileType(String fileType) {
		FileType = fileType;
	}

	public String getDownURL() {
		return DownURL;
	}

	/**
	 * Splits the address into host and page once "&amp;" entities are turned back into "&".
	 */
	public void setDownURL(String downURL) {
		DownURL = downURL;
		// A null argument throws NullPointerException here.
		DownURL=DownURL.replace("&amp;", "&");;
		int nstart=DownURL.indexOf("http://");
		int npos=DownURL.indexOf('/',nstart + 7);
		// When no slash follows the host, DownURLHost and DownURLPage keep their earlier values.
		if(npos>0) {
			DownURLHost=DownURL.substring(nstart+=7,npos);
			DownURLPage=DownURL.substring(npos);
		}	
		
	}

	public String getOrderCD() {
		return OrderCD;
	}

	public void setOrderCD(String orderCD) {
		OrderCD = orderCD;
	}

	public String getAuthUrl() {
		return AuthUrl;
	}

	public void setAuthUrl(String authUrl) {
		AuthUrl = authUrl;
		AuthUrl=AuthUrl.replace("&amp;", "&");
		// Reset before parsing, so the port is 80 even when no slash is found and host and page
		// keep their old values.
		AuthURLPort = 80; //기본 80 포트
		int nstart=AuthUrl.indexOf("http://");
		int npos=AuthUrl.indexOf('/',nstart + 7); 
		int nPortPos=AuthUrl.indexOf(':',nstart + 7); 
	    if(npos>0) {
	    	// A colon counts as a port marker only when it comes before the first slash, so a
	    	// colon in the page leaves the port at 80. A non-numeric port makes Integer.parseInt
	    	// throw NumberFormatException after AuthUrl and port 80 are already stored.
	    	if( (nPortPos > 0) && (npos > nPortPos) ) {
	    		AuthURLHost=AuthUrl.substring(nstart+7,nPortPos);
	    		AuthURLPort= Integer.parseInt(AuthUrl.substring(nPortPos+1,npos));
	    	}
	    	else {
	    		AuthURLHost=AuthUrl.substring(nstart+7,npos);
	    		AuthURLPort=80; //기본 80 포트
	    	}
	         
	         AuthURLPage=AuthUrl.substring(npos);
		}	
		
	}

	public String getBaseInfo() {
		return BaseInfo;
	}

	public void setBaseInfo(String baseInfo) {
		BaseInfo = baseInfo;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public String getDownURLHost() {
		return DownURLHost;
	}

	public void setDownURLHost(String downURLHost) {
		DownURLHost = downURLHost;
	}


	public String getDownURLPage() {
		return DownURLPage;
	}


	public void setDownURLPage(String downURLPage) {
		DownURLPage = downURLPage;
	}


	public String getDownloadBookPath() {
		return DownloadBookPath;
	}


	public void setDownloadBookPath(String downloadBooktPath) {
		DownloadBookPath = downloadBooktPath;
	}


	public String getDownloadPath() {
		return DownloadPath;
	}


	public void setDownloadPath(String downloadPath) {
		DownloadPath = downloadPath;
	}


	public String getBookBasePath() {
		return BookBasePath;
	}


	public void setBookBasePath(String bookBasePath) {
		BookBasePath = bookBasePath;
	}


	public String getDownloadFilePath() {
		return DownloadFilePath;
	}


	public void setDownloadFilePath(String downloadFilePath) {
		DownloadFilePath = downloadFilePath;
	}


	public String getAuthURLHost() {
		return AuthURLHost;
	}


	public void setAuthURLHost(String authURLHost) {
		AuthURLHost = authURLHost;
	}


	public int getAuthURLPort() {
		return AuthURLPort;
	}


	public void setAuthURLPort(int authURLPort) {
		AuthURLPort = authURLPort;
	}


	public String getAuthURLPage() {
		return AuthURLPage;
	}


	public void setAuthURLPage(String authURLPage) {
		AuthURLPage = authURLPage;
	}

	public String getDeviceID() {
		return DeviceID;
	}

	public void setDeviceID(String deviceID) {
		DeviceID = deviceID;
	}
	
	/**
	 * Only the key reference is dropped; every other setting stays in place.
	 */
	public void close() {
		if(decFileKey != null)
			decFileKey = null;
	}
	
    public void callbackProcess(int current, int grant, int com) {
    }
}
