/*
 * Exposes the native book methods of the undrmclient library and carries the same book, address
 * and path settings as UnDrmAuthHelper. It adds a cloned decFileKey, a root content path and an
 * abort flag. callbackProcess turns progress values into a broadcast under BROADCAST_UNDRM_FILTER,
 * but only when a Context is set and mTimeUtil allows it. startDrmProcess2 and startDrmProcessEx2
 * reset mTimeUtil before starting the matching native run and return its result unchanged. The
 * abort flag is read and written under this instance's lock, so different threads can share it.
 */
package com.lanbevia;

import android.content.Context;
import android.content.Intent;

import com.garvirio.crema.module.network.downloader.PublishTimeUtil;

import java.io.File;

public class UnDrmHelper {
	private final String TAG = "BUILDBOOK";
	private final String CLASS = UnDrmHelper.class.getSimpleName();
	private final boolean D = false;
	
	/**
	 * Action of the intent sent by callbackProcess; receivers read the step type, current count
	 * and total from the extras keyed by the constants below.
	 */
	public static final String BROADCAST_UNDRM_FILTER = "BR_UNDRM_FILTER";

	public static final String BROADCAST_UNDRM_UNIQUE_ID = "BR_UNDRM_FILTER_UNIQUE_ID";
	public static final String BROADCAST_UNDRM_TYPE = "BR_UNDRM_TYPE";
    public static final String BROADCAST_UNDRM_CURRENT = "BR_UNDRM_FILTER_CURRENT";
    public static final String BROADCAST_UNDRM_TOTAL = "BR_UNDRM_FILTER_TOTAL";
    
    private boolean isAbortDownload = false;
    
    static {
	  try {
		  // System.loadLibrary ignores repeat loads of the same name, so loading it in both helper
		  // classes is allowed.
		  System.loadLibrary("undrmclient");
	  } catch (Exception e) {
		  e.printStackTrace();
	  }
	}
    
    /**
     * Native entry points whose long results are passed back unchanged by the wrappers further
     * down.
     */
    public native long initBook(String path, String password, boolean editable, boolean bShowProgress);

    public native long startDrmProcess();
    public native long startDrmProcessEx();
    public native long reNewAuthDRMProcess(String BaseInfo);
    public native long IsReadable(String DRMFileName, String BaseInfo, boolean bTemp);
    public native byte[] getFileContent(String filename);

	public native long unInitBook(String path, String password, boolean editable);
	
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
	 * Starts at 'N', whereas UnDrmAuthHelper starts at zero.
	 */
	private char PackagerType = 'N';

	public char getPackagerType() {
		return PackagerType;
	}

	public void setPackagerType(char packagerType) {
		PackagerType = packagerType;
	}

	private byte[] decFileKey = null;
	
	/**
	 * Data BookBasePath/UUID
	 */
	private String DownloadBookPath;
	
	
	private String DownloadPath;
	
	private String DownloadFilePath;
	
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

	public void setUUID(String uUID) {
		// Same derivation as in UnDrmAuthHelper, so BookBasePath must be set first or the path
		// begins with "null".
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

	public void setDownURL(String downURL) {
		
		
		DownURL = downURL;
		DownURL=DownURL.replace("&amp;", "&");;
		int nstart=DownURL.indexOf("http://");
		int npos=DownURL.indexOf('/',nstart + 7);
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
		AuthURLPort = 80; //기본 80 포트
		int nstart=AuthUrl.indexOf("http://");
		int npos=AuthUrl.indexOf('/',nstart + 7); 
		int nPortPos=AuthUrl.indexOf(':',nstart + 7); 
	    if(npos>0) {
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
	 * Returns the stored array itself, not a copy, so a caller that edits it changes the key held
	 * here.
	 */
	public byte[] getDecFileKey() {
		return decFileKey;
	}

	/**
	 * Stores a clone, so later edits to the caller's array do not reach this object; passing null
	 * leaves the key null.
	 */
	public void setDecFileKey(byte[] decFileKey) {
		if(this.decFileKey != null)
			this.decFileKey = null;
		
		if(decFileKey != null)
			this.decFileKey = decFileKey.clone();
	}
	
	public String getRootContentPath() {
		return RootContentPath;
	}

	public void setRootContentPath(String rootContentPath) {
		RootContentPath = rootContentPath;
	}

	/**
	 * Both accessors lock this instance, so a value written on one thread is seen by the next
	 * checkAbortProcess call on another. Nothing in this class clears the flag, so it stays set
	 * until setAbortDownload(false) is called.
	 */
	public synchronized void setAbortDownload(boolean val)
    {
    	isAbortDownload = val;
    }
    
    public synchronized boolean checkAbortProcess()
    {
		return isAbortDownload;
    }
    
	/**
	 * Clears only the decFileKey reference and leaves every other setting in place.
	 */
	public void close() {
		if(decFileKey != null)
			decFileKey = null;
		
	}
	/**
	 * Consulted by callbackProcess before each broadcast and reset at the start of each run begun
	 * through the wrappers below.
	 */
	PublishTimeUtil mTimeUtil = new PublishTimeUtil();
	
	/**
	 * Calling startDrmProcessEx directly skips this reset.
	 */
	public long startDrmProcessEx2()
	{
		mTimeUtil.reset();
		return startDrmProcessEx();
	}

	/**
	 * Calling startDrmProcess directly skips this reset.
	 */
	public long startDrmProcess2()
	{
		mTimeUtil.reset();
		return startDrmProcess();
	}
	
    /**
     * Nothing is sent without a Context or when mTimeUtil.isAvailablePublish(current, grant)
     * returns false. com goes out as the type and grant as the total: current 3, grant 10 and com
     * 1 send an intent with type 1, current 3 and total 10.
     */
    public void callbackProcess(int current, int grant, int com) {
    	if(context != null && mTimeUtil != null) {
    		if(mTimeUtil.isAvailablePublish(current, grant)) {
    			Intent broadcast = new Intent(BROADCAST_UNDRM_FILTER);
    	    	broadcast.putExtra(BROADCAST_UNDRM_TYPE, com);
    	    	broadcast.putExtra(BROADCAST_UNDRM_CURRENT, current);
    	    	broadcast.putExtra(BROADCAST_UNDRM_TOTAL, grant);
    	    	context.sendBroadcast(broadcast);
    		}
    	}
    }
}
