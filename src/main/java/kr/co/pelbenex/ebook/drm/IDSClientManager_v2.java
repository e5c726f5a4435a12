/*
 * Runs a device's session with an IDS DRM server and handles DRM-protected e-books on the device.
 * A singleton holds the handshake state (sessionId, keyInfo, isHandshake) and the user's profile
 * map. The handshake must succeed before the login, license-list, download-URI, download-info and
 * activation requests, since each one is encrypted with keyInfo and sent with sessionId. Login
 * writes an encrypted profile file to app-private storage, and the verify methods reload it
 * through loadProfile to get the key material that decryptCEK needs. Downloads fetch the book and
 * then its key and rights data, store these in the book's META-INF, and mark the license
 * activated; the verify methods check the XrML rights, decrypt the content key, and then decrypt
 * EPUB resources, a PDF body or a single CPUB entry.
 */
package kr.co.pelbenex.ebook.drm;

import com.soltetor.viewer.provider.item.LibraryItem;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import dorlato.drm.client.IDSDRMClient;
import dorlato.drm.client.XMLUtil;
import dorlato.drm.message.ReqMessage;
import dorlato.drm.message.RespMessage;
import dorlato.drm.util.SecurityHelper;
import dorlato.drm.util.TimeUtil;
import dorlato.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kr.co.beltevan.android.lib.utils.HeapHelper;
import kr.co.pelbenex.ebook.drm.file.FileManager;
import kr.co.pelbenex.ebook.drm.net.SocketManager;
import kr.co.pelbenex.ebook.drm.net.SocketResultSet;
import kr.co.pelbenex.utils.AndroidZipUtil4IDS;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * Single process-wide manager. Its mutable fields (profileInfo, keyInfo, sessionId, isHandshake)
 * are shared by every caller and are not guarded by any lock, so network and verify calls from
 * different threads see and overwrite the same session.
 */
public class IDSClientManager_v2 {
	public static final String TAG = "[KREADER:drm]"; 

	/**
	 * Written into the saved profile's ServiceName and compared with both the profile's
	 * ServiceName and the serviceName inside the XrML rights; a license or profile carrying any
	 * other name is rejected.
	 */
	protected static final String SERVICE_NAME = "IDS-demo";
	protected static final String SERVICE_VERSION = "1.5";
	
	/**
	 * Keys under which server values are kept in result sets and in profileInfo; the same strings
	 * name the request and response parameters exchanged with the DRM server.
	 */
	protected static final String IDS_SERVER_KID = "ids.server.sign-pub.kid";
	protected static final String IDS_USER_KEK_PUB = "ids.user.kek-pub";
	protected static final String IDS_USER_KEK_PRIV = "ids.user.kek-pbe-priv";
	protected static final String IDS_UNIQUE_ID = "ids.user.unique-id";
	public static final String IDS_EBOOK_ID = "ids.ebook.id";
	public static final String IDS_EBOOK_DOWNLOAD_URI = "ids.ebook.download-uri";
	public static final String IDS_EBOOK_FILE_NAME = "ids.ebook.filename";
	public static final String IDS_LICENSE_ID = "ids.license.id";
	
	/**
	 * Parameter names used only during the two-step handshake: the server certificate and nonce
	 * from handshake-init, and the finish value from handshake-kex.
	 */
	protected static final String IDS_DRM_HND_FINISH = "ids.hnd.finished";
	protected static final String IDS_DRM_NONCE = "ids.secure.nonce";
	protected static final String IDS_DRM_CERT = "ids.km.cert";
	
	/**
	 * Local-only keys in profileInfo. They hold the id the user typed, the effective IDS user id,
	 * the plain password used for automatic re-login, and the password MAC that decryptCEK needs.
	 */
	public static final String LOGIN_USER_INPUT_ID = "library.user.input.id";
	public static final String SESSION_USER_ID = "session.user.id";
	public static final String SESSION_USER_PASS = "session.user.pass";
	public static final String SESSION_USER_PASS_MAC = "session.user.pass.mac";
	
	/**
	 * Sent as the ids.license-cond.status value when the license list is fetched right after a
	 * successful login.
	 */
	public static final String CODE_STATUS = "STATUS in (2, 3, 4)"; 



    /**
     * Application context kept for the life of the singleton; it supplies the cache directory,
     * app-private file I/O, package info and the Android ID.
     */
    private Context mContext;
    /**
     * Current user's session and profile values. saveProfile replaces the whole map with the one
     * it is given, while loadProfile and processDownloadBook write into the existing map.
     */
    private Map<String, String> profileInfo = new HashMap<String, String>();
    /**
     * Session key returned by applyEnvelop during handshake-kex; every later request is encrypted
     * and every successful response decrypted with it, so it is only valid together with the
     * matching sessionId.
     */
    private byte[] keyInfo;
    /**
     * Session id captured from the socket during handshake-init and sent with every later POST,
     * including the handshake-kex step.
     */
    private String sessionId;
    /**
     * Set to false when a profile save or load starts and to true only when it finishes.
     */
    private boolean profileLoadState;
    /**
     * True only after both handshake steps returned "000". It is reset at the start of every
     * handshake, and userLogin_license uses it to skip a new handshake.
     */
    private boolean isHandshake;


    private static IDSClientManager_v2 instance; // singleton
    private static Object lock = new Object();


    private IDSClientManager_v2(Context context) {
        mContext = context;
    }
    public static IDSClientManager_v2 getInstance(){
    	// Works only after a context-taking call has created the instance; before that it throws
    	// IllegalArgumentException.
    	return getInstance(null);
    }
    /**
     * Double-checked creation: the context is required only on the first call, and later calls
     * return the existing instance and ignore whatever context they pass.
     */
    public static IDSClientManager_v2 getInstance(Context context){
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                	if(context == null){
                		throw new IllegalArgumentException("context-wrapper required");
                	}
                    instance = new IDSClientManager_v2(context);
                }
            }
        }
        return instance;
    }

    /**
     * IDS drm 라이브러리 로그인 
     *
     * @return 성공 true;
     * **/    
    public boolean userLogin(String LibraryId,String userId, String userPass, String drmUrl, boolean retry){
    	// True only when userLogin_license leaves its own code "0", which happens when the server
    	// accepted the login with "000" or "001" (possibly after one re-handshake retry); every
    	// other local code (1, 2, 3) gives false.
    	SocketResultSet resultSet =  userLogin_license(LibraryId,userId,userPass,drmUrl,retry);
    	if (resultSet.getResCode().equals("0")) return true;
    	else return false;
    }
    
    
    /**
     * Returns local codes rather than server codes: "0" for success with the license list
     * attached, "1" when the handshake failed, "2" when the login request threw, and "3" when the
     * server rejected the login. The code starts at "0" and the message at "error", and only the
     * failure branches overwrite them.
     */
    public SocketResultSet userLogin_license(String LibraryId,String userId, String userPass, String drmUrl, boolean retry){
    	SocketResultSet resultSet = new SocketResultSet();

    	resultSet.setResCode("0");
    	resultSet.setResMessage("error");
    	// Short-circuit: an existing handshake is reused, and a new one runs only when isHandshake
    	// is false.
    	if (isHandshake || handshake(drmUrl)) {
    	    Log.e(TAG, "userLogin_license >> isHandshake : " + isHandshake);
	    	SocketResultSet loginResult = null;
	    	try{
	    		loginResult = userLogin_v1_5(userId, userPass, drmUrl, LibraryId);
	    	}catch(Exception e){
	    		 Log.e(TAG, "[userLogin.00] user-login.. FAILED : " + e);
	    		e.printStackTrace();
	    		resultSet.setResCode("2");
	    		resultSet.setResMessage("ID/Password를 확인하시고 다시 접속하시기 바랍니다.");
	    		return resultSet;
	    	}
        
	        // Both "000" and "001" count as an accepted login; any other server code goes to the
	        // failure branch.
	        if (!loginResult.getResCode().equals("000") && !loginResult.getResCode().equals("001")) {
	             Log.e(TAG, "[userLogin.00] user-login.. FAILED :" +
                        " (err." + loginResult.getResCode() + ") "
                        + loginResult.getResMessage());
	      
	            // Server code "203" triggers one fresh handshake and a recursive login with
	            // retry=true, so the retry happens at most once; because of the short-circuit, the
	            // handshake runs only when retry is false and the code is "203".
	            if (!retry && loginResult.getResCode().equals("203") && handshake(drmUrl)) {
	                resultSet =  userLogin_license(LibraryId, userId, userPass, drmUrl, true);
	            }
	            else
	            {
	                resultSet.setResCode("3");
	                // Server code "290" is shown as the ID/password message; other rejections pass
	                // the server's own message through.
	                if(loginResult.getResCode().equals("290")){
	                	resultSet.setResMessage("ID/Password를 확인하시고 다시 접속하시기 바랍니다.");	
	                }else{
	                	resultSet.setResMessage(loginResult.getResMessage());	
	                }
	            }
	        }
	        else {
	            // IDS 인증서버 접속정보 처리 
	            //
	            String g_b64PubPri       = loginResult.getValue(IDS_USER_KEK_PUB);
	            String g_b64PriPri       = loginResult.getValue(IDS_USER_KEK_PRIV);
	            String g_b64SignPub      = loginResult.getValue(IDS_SERVER_KID);
	            String g_uniqueIdPri     = loginResult.getValue(IDS_UNIQUE_ID);
	            String g_passwd			 = userPass;
	    	    // The effective IDS user id is the server's unique-id when one was returned,
	    	    // otherwise the typed id. For example, typed "user01" with unique-id "U123" gives
	    	    // "U123", and the profile file becomes "<LibraryId>_U123.xml".
	    	    String g_idsUserId		 = (g_uniqueIdPri != null) ? g_uniqueIdPri : userId;
	            // The HMAC of the password is stored as SESSION_USER_PASS_MAC; the verify methods
	            // later pass it to decryptCEK together with the protected private KEK.
	            String g_b64PasswdMac	 = SecurityHelper.makeHMACPasswd(g_idsUserId, userPass);
	            // The file name must match what the verify methods rebuild from LibraryId and
	            // idsUserId, because loadProfile is called with that same LibraryId + "_" + id +
	            // ".xml" name.
	            String profilePath       = LibraryId + "_" + g_idsUserId + ".xml";
	    				
	    		// The key values from the login result (KEK pair, server key id, unique-id) are
	    		// extended with the local session keys; saveProfile then makes this map the
	    		// manager's profileInfo.
	    		Map<String, String> profileMap = loginResult.getValueSet();
	            profileMap.put(LOGIN_USER_INPUT_ID, userId);
	            profileMap.put(SESSION_USER_ID, g_idsUserId);
	            profileMap.put(SESSION_USER_PASS, g_passwd);
	            profileMap.put(SESSION_USER_PASS_MAC, g_b64PasswdMac);
	                	    
	            // 사용자 프로파일 저장
	            //
	            saveProfile(LibraryId,profilePath, profileMap);
	            
	            // 대출 도서 목록 조회
	            //
	            resultSet.setResMessage(loginResult.getResMessage());
	            // Fetches the current loans right after login. selectLicenseInfo returns null on
	            // any failure, so the license list in a successful result can be null.
	            resultSet.setLicenseList(selectLicenseInfo(profileMap, LibraryId, drmUrl, CODE_STATUS)); //현재 대출중 포함
	            
	        }
	            
    	}else {
    		// Handshake failure gives local code "1" with a connection-failed message.
    		resultSet.setResCode("1");
            resultSet.setResMessage("서버 연결에 실패하였습니다");
    	}
    	return resultSet;
}
    
    /**
     * 전자책 다운로드 및 등록
     *
     * @param  licenseId    라이선스 아이디
     * @return resultset     
     * @throws Exception 
     * **/
	public SocketResultSet processDownloadBook(LibraryItem library, SocketManager.DownloadCallBack callback, String licenseId, String mallId, boolean retry) throws Exception {
		
		// Returns "Y" with the file name under "Keph:Key:Name" only when download, info lookup and
		// activation all succeed. Exceptions from the download or a later step return code "1"; a
		// server rejection returns that server result as is, and exceptions from the download-URI
		// request propagate to the caller.
		Log.i(TAG, "[downloadEBook] get-download-uri.. : " + licenseId);
		// An empty SESSION_USER_ID means this instance has no logged-in session (for example a
		// freshly created singleton), so the requests below would lack a user id.
		String profileUserId = profileInfo.get(SESSION_USER_ID);
		SocketResultSet resultset = null;
		
		Log.i(TAG, "@@@ ==> profileInfo.get(SESSION_USER_ID) : " + profileInfo.get(SESSION_USER_ID));
		Log.i(TAG, "@@@ ==> library.getUserId() : "+ library.getUserId());
		
		// IDSClientManager가 reinstantiated 되었을 경우 profile 정보가 일치되지 않는다.
        //
        // 일단 여기서 다시 세팅해주고,
        // resultset.getResCode() 에서 203, 239, 255, 8138 에러가 출력되면 userLogin() 후에 한번만 재시도 하자.
		if (TextUtils.isEmpty(profileUserId)){
        	// 임의로 세팅해준다.
			profileInfo.put(LOGIN_USER_INPUT_ID, library.getUserId());
			// The session ids are seeded from the LibraryItem so that later requests have a user
			// id, and a local "8138" result is produced instead of a server call so that the retry
			// path below logs in again.
			profileInfo.put(SESSION_USER_ID, library.getUserId());
			profileInfo.put(SESSION_USER_PASS, library.getUserPass());
        	
			resultset = new SocketResultSet();
        	resultset.setResCode("8138");
        	resultset.setResMessage("idscMgr is reinstantiated");
        }
        else{
	        // Requires a completed handshake, since getDownloadUri encrypts with keyInfo and sends
	        // sessionId.
	        resultset = getDownloadUri(library.getDRMUrl(), licenseId);
        }
		
		String res_errCode = resultset.getResCode();
		
        if (!res_errCode.equals("000")) {
        	Log.e(TAG, "[downloadEBook] get-download-uri.. FAILED :" +
        		    " (err." + resultset.getResCode() + ") "
                    + resultset.getResMessage());

            // 203, 239, 255, 8138 에러가 출력되면 userLogin() 후에 한번만 재시도 하자.
            if (!retry && ( res_errCode.equals("203") || res_errCode.equals("239") || res_errCode.equals("255") || res_errCode.equals("8138"))) {
                if (handshake(library.getDRMUrl())) {
                
                	Log.i(TAG, "@@@ userLogin >> profileInfo.get(LOGIN_USER_INPUT_ID) : " + profileInfo.get(LOGIN_USER_INPUT_ID)+ " / profileInfo.get(SESSION_USER_ID) : "+profileInfo.get(SESSION_USER_ID));
                    
                	//retry
                	boolean loginResult = userLogin(library.getLibraryId(),library.getUserId() +"@"+ mallId,library.getUserPass(), library.getDRMUrl() ,true);
                	if(loginResult){
                		// Recursive call with retry=true; if the handshake or the login fails, the
                		// earlier failure result is returned unchanged.
                		resultset = processDownloadBook(library, callback, licenseId, mallId, true);
                	}
                }
            }
        }
        else {
           // Values copied from the download-URI response at index "0"; the file name becomes the
           // local file name and decides the PDF or EPUB handling below.
           String g_dwBookFileName = resultset.getValue(IDS_EBOOK_FILE_NAME);
           String g_dwUrl          = resultset.getValue(IDS_EBOOK_DOWNLOAD_URI);
           String g_bookId         = resultset.getValue(IDS_EBOOK_ID);
           String g_licenseId  = resultset.getValue(IDS_LICENSE_ID);
            

           java.io.File content;
            Log.i(TAG, "[downloadEBook] get-download-uri.. ok,\n"
                    + " -> filename     : " + g_dwBookFileName + "\n"
                    + " -> download-uri : " + g_dwUrl + "\n"
                    + " -> ebook-id     : " + g_bookId + "\n"
                    + " -> license-id   : " + g_licenseId + "\n");
            // 전자책 컨텐츠 디렉토리 경로
            //
            
            try {
                // The encrypted book is stored under the per-library, per-user books directory,
                // and the later repack and PDF steps look for it there by the same file name.
                File bookFolder = FileManager.getBooksDirectory(mContext, library.getLibraryId(), library.getUserId());
                content = new File(bookFolder, g_dwBookFileName);
                FileOutputStream fos = new FileOutputStream(content);
                // The whole book is downloaded into the file before its keys are requested; the
                // callback receives progress from SocketManager.
                downloadBook(g_dwUrl, fos, callback);
                fos.close();
            }
            catch (Exception e) {
                 e.printStackTrace();
            	return  new SocketResultSet("1", "도서 다운로드에 실패하였습니다.\n다시한번 시도해 주시기 바랍니다.");
            }
            
            // 전자책 다운로드 정보 조회
            //
            try {
            	// The key and rights data are requested with the caller's licenseId, not the
            	// license id echoed by the server.
            	resultset = getDownloadInfo(library.getDRMUrl(), licenseId);
            }
            catch (Exception e) {
                 e.printStackTrace();
            	return  new SocketResultSet("1", "도서 다운로드에 실패하였습니다.\n다시한번 시도해 주시기 바랍니다.");
            }
            
            // A non-"000" answer from download-info is returned to the caller as is, and
            // activation is not attempted.
            if (!resultset.getResCode().equals("000")) {
                 Log.e(TAG, "[downloadEBook] get-download-info.. FAILED : (err." + res_errCode + ") " + resultset.getResMessage());
            }
            else {
                // Both values arrive Base64-encoded; the key data is an XML element that is later
                // appended to encryption.xml, and the rights data becomes rights.xml.
                String b64_encKeyData = resultset.getValue("ids.ebook.enckey-data");
                String b64_rightsData = resultset.getValue("ids.ebook.rights-data");
                byte[] encKeyData     = Base64.decode(b64_encKeyData);
                byte[] rightsData     = Base64.decode(b64_rightsData);
                Log.e(TAG, "[downloadEBook] get-download-info.. ok,\n"
                        + " -> encKeyData : \n" + new String(encKeyData, "UTF-8") + "\n<-\n"
                        + " -> rightsData : \n" + new String(rightsData, "UTF-8") + "\n<-\n"); 
                
                
                try {
                	// The extension test ignores case, so "Book.PDF" also goes to pdfSave; any
                	// other extension is treated as a ZIP package and repacked.
                	if(  g_dwBookFileName.toLowerCase().endsWith(".pdf")){
                		pdfSave(library, g_dwBookFileName, encKeyData, rightsData, g_bookId);           //pdf type
                	}else{
		            // 전자책 패키징 최신화 
		            //
		                repackAndSave(library, g_dwBookFileName, encKeyData, rightsData, g_bookId);		// EPUB&CPUB type
                	}

                    Log.i(TAG, "[downloadEBook] repack and save.. ok : " + g_dwBookFileName);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "[downloadEBook] repack and save.. failed : " + g_dwBookFileName);
                }
                
                
                // 전자책 다운로드 성공시 라이센스 상태 갱신
                //
            try {
            		// Marks the license as activated on the server only after the file and its DRM
            		// metadata were written.
            		resultset = setLicenseAsActivated(library.getDRMUrl(), licenseId);
            }
            catch (Exception e) {
                Log.e(TAG, "[downloadEBook] set-license-as-activated.. FAILED : " + e);
                e.printStackTrace();
    	    	return  new SocketResultSet("1", "도서 다운로드에 실패하였습니다.\n다시한번 시도해 주시기 바랍니다.");
            }
                
                if (!resultset.getResCode().equals("000")) {
                     Log.e(TAG, "[downloadEBook] set-license-as-activated.. FAILED :" +
                    		 " (err." + res_errCode + ") "
                                + resultset.getResMessage());
                }
                else {
                	// "Y" is this method's success code, separate from the server's "000".
                	resultset = new SocketResultSet("Y", "다운로드가 완료되었습니다.");
                	resultset.putValue("Keph:Key:Name", g_dwBookFileName);	//파일 명 리턴
                	
                	Log.e(TAG, "[downloadEBook] set-license-as-activated.. ok : " + licenseId);
                }
            }
        }
		
		return resultset;
	}
	
	
	/**
	 * XrML verify, lincense validity check, 콘텐츠 복호화용 CEK 복호화 처리 
	 *
	 * @return 성공 0, 실패시 음수 코드
	 * **/
    public int verifyForCPUB(String LibraryId,String idsUserId, byte[] rightsXmlBytes, byte[] encXmlBytes){
    	int result = -1;
        Log.i(TAG, " ---------- [ DRM verifyAndDecrypt() start ] ---------- : " + idsUserId);
        
        IDSClientApiImpl idscApi = new IDSClientApiImpl();
        
        String profilePath = LibraryId + "_" + idsUserId + ".xml";

        // loadProfile (for cpub)
        // 파라미터로 넘어온 GUID와 profile의 GUID가 일치하는지 체크
        if (!loadProfile(LibraryId,idsUserId, profilePath)) {
            throw new IllegalArgumentException("user's profile required: " + idsUserId);
        }
        
        
        // verifyXRML
        //
        Map verifyInfo = idscApi.parseAndVerifyXRML(14, rightsXmlBytes, profileInfo.get(IDS_SERVER_KID));
        // The verifier reports failure through a "fail.code" entry in its result map; when that
        // entry is absent, the other ids-xrml-* entries are read.
        String failCode = (String)verifyInfo.get("fail.code");
        if (failCode != null) {
             String failMsg = (String)verifyInfo.get("fail.msg");
            Log.e(TAG, "verify XrML.. FAILED : (" + failCode + ") " + failMsg);
            result = -1;
        }
        else {
        // XrML의 validity 조사 
        //
        String curTime = null;
        String notBefore = (String)verifyInfo.get("ids-xrml-notBefore");
        String notAfter = (String)verifyInfo.get("ids-xrml-notAfter");
        // Both sides of each comparison are fixed literals, so this condition is always false and
        // the current time always comes from getTimeStamp_0900.
        if ("IDS-demo".equalsIgnoreCase("IDS-KT") || "IDS-demo".equalsIgnoreCase("IDS-IN3")) {
            curTime = TimeUtil.getTimeStamp_utc();
        }
        else {
            curTime = IDSClientApiImpl.getTimeStamp_0900();
        }
        
        // 라이센스 유효기간 체크
        if (!notAfter.equals("UNLIMITED") && curTime.compareTo(notAfter) > 0) {
            Log.e(TAG, "check validity.. FAILED : notAfter (" + notAfter + ")");
            result = -3;
        }else{
	        // eBookId (from rights) 와 eBookId (from ebook) 비교
	        //
	        String eBookId_from_rights = (String)verifyInfo.get("ids-xrml-eBookId");
	        // toString on a String returns that same string, so this comparison passes whenever
	        // the rights carry an eBookId.
	        String eBookId_from_ebook = eBookId_from_rights.toString();
	        
	        if (!eBookId_from_rights.equals(eBookId_from_ebook)) {
	        	result = -4;        	
	        } else{
		        // xrml userId와 현재 profile의 userId 비교
		        //
		        String keyName = (String)verifyInfo.get("ids-xrml-keyname");
		        // The user id is the part of keyname before the first ":". For example, "U123:k1"
		        // gives "U123"; a keyname without ":" makes indexOf return -1, and substring then
		        // throws StringIndexOutOfBoundsException.
		        String userId_from_rights = keyName.substring(0, keyName.indexOf(":"));
		        String userId_from_profile = idsUserId;
		        if (!userId_from_rights.equals(userId_from_profile)) {
		        	result = -5;
		        }else{
					// xrml serviceName과 clientMgr-profile의 serviceName 비교
					//
					String serviceName_from_rights = (String)verifyInfo.get("ids-xrml-serviceName");
					String serviceName_from_profile = SERVICE_NAME;   
					if (!serviceName_from_rights.equals(serviceName_from_profile)) {
					    Log.e(TAG, "invalid license's service-name: " + serviceName_from_rights
			                           + ", current service-name: " + serviceName_from_profile);
					   result = -6; 
					}else{
						// CEK 추출을 위한 encXml 파싱 과정
						//
						Document encXmlDoc  = XMLUtil.decodeDocument(encXmlBytes);
						Element encXmlElm   = encXmlDoc.getRootElement();
						Element encKeyElm   = encXmlElm.element("EncryptedKey");
						String b64EK = encKeyElm.element("CipherData").element("CipherValue").getText();
						
						// CEK 복호화
						//
						if (idscApi != null && idsUserId != null && idsUserId != "") {
			            	// Unwraps the content key with the password MAC and the
			            	// password-protected private KEK from the profile. A result of 0 means
			            	// success; in the shown code, decryptContent is called only on the
			            	// same instance and only after this call returned 0.
			            	int resCode = idscApi.decryptCEK(1,14, idsUserId,
				                       profileInfo.get(SESSION_USER_PASS_MAC),
				                       profileInfo.get("ids.user.kek-pbe-priv"),
				                       b64EK);
			            	
						     if (resCode != 0) {
						          Log.e(TAG, "decrypt cek.. FAILED : (" + resCode + ")");
						     	result = -8;
						     }else{
						    	 	//복호화 성공 
						     result =0;
						     }//if
					    }else{
					    	Log.e(TAG, "decrypt cek.. FAILED idsUserId : (" + idsUserId + ")");
					    	result = -7;
					    }//if//
				    }//if//
				}//if//
	        }//if
        }//if
        }//if
        return result;
    }

	
	/**
	 * CPUB 안드로이드 Viewer 전용
	 * **/
	public byte[] DecryptForCPUB(String LibraryId,String idsUserId, byte[] rightsXmlBytes, byte[] encXmlBytes,String  entryPath, byte[] encryptByte){
         byte[] decBytes = null;
         
         Log.i(TAG, " ---------- [ DRM verifyAndDecrypt() start ] ---------- : " + idsUserId);
         
         IDSClientApiImpl idscApi = new IDSClientApiImpl();
         
         String profilePath = LibraryId + "_" + idsUserId + ".xml";
         // Reloading the profile on each call makes sure profileInfo belongs to idsUserId before
         // its key material is used.
         if (!loadProfile(LibraryId,idsUserId, profilePath)) {
             throw new IllegalArgumentException("user's profile required: " + idsUserId);
         }
         
         
         // verifyXRML
         //
         Map verifyInfo = idscApi.parseAndVerifyXRML(14, rightsXmlBytes, profileInfo.get(IDS_SERVER_KID));
         String failCode = (String)verifyInfo.get("fail.code");
         if (failCode != null) {
              String failMsg = (String)verifyInfo.get("fail.msg");
             Log.e(TAG, "verify XrML.. FAILED : (" + failCode + ") " + failMsg);
         }
         else {
         // XrML의 validity 조사 
         //
         String curTime = null;
         String notBefore = (String)verifyInfo.get("ids-xrml-notBefore");
         String notAfter = (String)verifyInfo.get("ids-xrml-notAfter");
         if ("IDS-demo".equalsIgnoreCase("IDS-KT") || "IDS-demo".equalsIgnoreCase("IDS-IN3")) {
             curTime = TimeUtil.getTimeStamp_utc();
         }
         else {
             curTime = IDSClientApiImpl.getTimeStamp_0900();
         }
         
         // 라이센스 유효기간 체크
         if (!notAfter.equals("UNLIMITED") && curTime.compareTo(notAfter) > 0) {
             Log.e(TAG, "check validity.. FAILED : notAfter (" + notAfter + ")");
         }
         else {
	         // eBookId (from rights) 와 eBookId (from ebook) 비교
	         //
	         String eBookId_from_rights = (String)verifyInfo.get("ids-xrml-eBookId");
	         // Same self-comparison as in verifyForCPUB: the ebook-side id is the rights value
	         // itself.
	         String eBookId_from_ebook = eBookId_from_rights.toString();
	         
	         if (!eBookId_from_rights.equals(eBookId_from_ebook)) {
	         	// eBookId 불일치
	         }
	         else {
		         // xrml userId와 현재 profile의 userId 비교
		         //
		         String keyName = (String)verifyInfo.get("ids-xrml-keyname");
		         // The keyname must contain ":", otherwise substring throws
		         // StringIndexOutOfBoundsException.
		         String userId_from_rights = keyName.substring(0, keyName.indexOf(":"));
		         String userId_from_profile = idsUserId;
		         if (!userId_from_rights.equals(userId_from_profile)) {
		         	// userId 불일치
		         }
		         else {
						// xrml serviceName과 clientMgr-profile의 serviceName 비교
						//
						String serviceName_from_rights = (String)verifyInfo.get("ids-xrml-serviceName");
						String serviceName_from_profile = SERVICE_NAME;   
						if (!serviceName_from_rights.equals(serviceName_from_profile)) {
						    Log.e(TAG, "invalid license's service-name: " + serviceName_from_rights
				                           + ", current service-name: " + serviceName_from_profile);
						}
						else {
							// CEK 추출을 위한 encXml 파싱 과정
							//
							Document encXmlDoc  = XMLUtil.decodeDocument(encXmlBytes);
							Element encXmlElm   = encXmlDoc.getRootElement();
							Element encKeyElm   = encXmlElm.element("EncryptedKey");
							String b64EK = encKeyElm.element("CipherData").element("CipherValue").getText();
							
							// CEK 복호화
							//
							if (idscApi != null && idsUserId != null && idsUserId != "") {
				            	// Must return 0 before decryptContent is used on this same idscApi
				            	// instance.
				            	int resCode = idscApi.decryptCEK(1,14, idsUserId,
					                       profileInfo.get(SESSION_USER_PASS_MAC),
					                       profileInfo.get("ids.user.kek-pbe-priv"),
					                       b64EK);
				            	
							     if (resCode != 0) {
							          Log.e(TAG, "decrypt cek.. FAILED : (" + resCode + ")");
							     }else{
							    	 	//복호화 성공 
									  int aglaType = IDSClientApiImpl.getAlgorithmWithEntryPath(encXmlDoc, entryPath);	//Type 설정
									  if (aglaType == 0) {
				                            Log.i(TAG, "this resource is not encrypted : " + entryPath);
				                        }
				                        else {
				                            try {
				                                // Decryption failure is only printed, so the method
				                                // returns null.
				                                decBytes = idscApi.decryptContent(aglaType, encryptByte);	//복호화
				                            }
				                            catch (Exception e) {
				                            	//복호화 실패
				                                e.printStackTrace();
				                            }
				                        }
							}//if//
						    }else{
						    	Log.e(TAG, "decrypt cek.. FAILED idsUserId : (" + idsUserId + ")");
						    }//if//
						}//if//
			        }//if//
	            }//if//
             }//if//
         }//if//
		return decBytes;
	}


	/**
	 * EPUB 압축 해제 후 XrML 검증 및 콘텐츠 복호화
	 * 
	 * @return 복호화된 콘텐츠 디렉토리, 실패시 null
	 * **/
    public File verifyAndDecrypt(String LibraryId, String idsUserId, String idsInternalId, File file, boolean extractContent) {
        Log.i(TAG, " ---------- [ DRM verifyAndDecrypt() start ] ---------- : " + idsUserId + ", " + file.getPath());

        IDSClientApiImpl idscApi = new IDSClientApiImpl();

        String profilePath = LibraryId + "_" + idsUserId + ".xml";
        if (!loadProfile(LibraryId, idsUserId, profilePath)) {
            throw new IllegalArgumentException("user's profile required: " + idsUserId);
        }

        File appCacheFile = mContext.getCacheDir();
        // Each book has its own extraction folder, named by idsInternalId, under the shared
        // cache/epub root that removeEpubCacheDirectory deletes.
        File extractDir = new File(appCacheFile, "epub" + File.separator + idsInternalId);
        // A failed delete is only printed; if the directory is still there afterwards, mkdirs
        // returns false and the next step throws.
        if (extractDir.exists()) {
            try {
                FileManager.deleteFiles(extractDir);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (!extractDir.mkdirs()) {
            throw new RuntimeException("mkdir failed : " + extractDir.getPath());
        }

        // ZIP 해제 후 rights.xml, encryption.xml 읽기
        byte[] rightsXmlBytes;
        byte[] encXmlBytes;
        try {
            // rights.xml and encryption.xml are read from the unpacked META-INF, so the package
            // must have been through repackAndSave or already contain both files.
            AndroidZipUtil4IDS.decompressFile(file, extractDir);
            rightsXmlBytes = readFile(extractDir.getPath() + "/META-INF/rights.xml", false);
            encXmlBytes = readFile(extractDir.getPath() + "/META-INF/encryption.xml", false);
        } catch (IOException e) {
            throw new RuntimeException("unexpected exception occured: " + e, e);
        }

        // verifyXRML
        //
        Map verifyInfo = idscApi.parseAndVerifyXRML(14, rightsXmlBytes, profileInfo.get(IDS_SERVER_KID));
        String failCode = (String)verifyInfo.get("fail.code");
        if (failCode != null) {
            String failMsg = (String)verifyInfo.get("fail.msg");
            Log.e(TAG, "verify XrML.. FAILED : (" + failCode + ") " + failMsg);
            extractDir = null;
        }
        else {
            // XrML의 validity 조사 
            //
            String notBefore = (String)verifyInfo.get("ids-xrml-notBefore");
            String notAfter = (String)verifyInfo.get("ids-xrml-notAfter");
            String curTime;
            if ("IDS-demo".equalsIgnoreCase("IDS-KT") || "IDS-demo".equalsIgnoreCase("IDS-IN3")) {
                curTime = TimeUtil.getTimeStamp_utc();
            }
            else {
                curTime = IDSClientApiImpl.getTimeStamp_0900();
            }

            // 라이센스 유효기간 체크
            if (!notAfter.equals("UNLIMITED") && curTime.compareTo(notAfter) > 0) {
                Log.e(TAG, "check validity.. FAILED : notAfter (" + notAfter + ")");
                extractDir = null;
            }
            else {
                // eBookId (from rights) 와 eBookId (from ebook) 비교
                //
                String eBookId_from_rights = (String)verifyInfo.get("ids-xrml-eBookId");
                String eBookId_from_ebook = eBookId_from_rights.toString();
                if (!eBookId_from_rights.equals(eBookId_from_ebook)) {
                    extractDir = null;
                }
                else {
                    // xrml userId와 현재 profile의 userId 비교
                    //
                    String keyName = (String)verifyInfo.get("ids-xrml-keyname");
                    String userId_from_rights = keyName.substring(0, keyName.indexOf(":"));
                    String userId_from_profile = idsUserId;
                    if (!userId_from_rights.equals(userId_from_profile)) {
                        extractDir = null;
                    }
                    else {
                        // xrml serviceName과 clientMgr-profile의 serviceName 비교
                        //
                        String serviceName_from_rights = (String)verifyInfo.get("ids-xrml-serviceName");
                        String serviceName_from_profile = SERVICE_NAME;
                        if (!serviceName_from_rights.equals(serviceName_from_profile)) {
                            Log.e(TAG, "invalid license's service-name: " + serviceName_from_rights
                                    + ", current service-name: " + serviceName_from_profile);
                            extractDir = null;
                        }
                        else {
                            // CEK 추출을 위한 encXml 파싱 과정
                            //
                            Document encXmlDoc  = XMLUtil.decodeDocument(encXmlBytes);
                            Element encXmlElm   = encXmlDoc.getRootElement();
                            Element encKeyElm   = encXmlElm.element("EncryptedKey");
                            String b64EK = encKeyElm.element("CipherData").element("CipherValue").getText();

                            // CEK 복호화
                            //
                            if (idscApi != null && idsUserId != null && idsUserId != "") {
                                int resCode = idscApi.decryptCEK(1, 14, idsUserId,
                                        profileInfo.get(SESSION_USER_PASS_MAC),
                                        profileInfo.get("ids.user.kek-pbe-priv"),
                                        b64EK);
                                if (resCode == 0) {
                                    // 암호화된 리소스를 복호화하여 덮어쓴다
                                    Iterator it = encXmlElm.elements("EncryptedData").iterator();
                                    while (it.hasNext()) {
                                        Element encDataElm = (Element)it.next();
                                        String resourcePath = encDataElm.element("CipherData").element("CipherReference").attributeValue("URI");

                                        try {
                                            // Resolves the URI against the extraction directory
                                            // and skips any resource whose canonical path leaves
                                            // it; for example, "../../x" is logged and not
                                            // touched.
                                            if (!isInsideDirectory(extractDir, new File(extractDir, resourcePath))) {
                                                Log.e(TAG, "resource path is outside of the extract directory : " + resourcePath);
                                                continue;
                                            }
                                        } catch (IOException e) {
                                            throw new RuntimeException("unexpected io-exception occured: " + e, e);
                                        }

                                        byte[] encData;
                                        try {
                                            // Reads the whole encrypted resource into memory; a
                                            // missing file aborts the whole call with
                                            // RuntimeException.
                                            encData = readFile(extractDir.getPath() + "/" + resourcePath, false);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            throw new RuntimeException("unexpected io-exception occured: " + e, e);
                                        }

                                        // 0 means the resource is listed but not encrypted, so it
                                        // is left as unpacked.
                                        int ceAlg = IDSClientApiImpl.getAlgorithmWithEntryPath(encXmlDoc, resourcePath);
                                        if (ceAlg == 0) {
                                            Log.i(TAG, "this resource is not encrypted : " + resourcePath);
                                            continue;
                                        }

                                        byte[] decData;
                                        try {
                                            // A resource that fails to decrypt is skipped and
                                            // stays encrypted on disk, while the loop goes on with
                                            // the others.
                                            decData = idscApi.decryptContent(ceAlg, encData);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            continue;
                                        }

                                        try {
                                            // Overwrites the encrypted file with its plaintext, so
                                            // the returned directory holds readable content.
                                            writeFile(decData, extractDir.getPath() + "/" + resourcePath, false);
                                        } catch (IOException e) {
                                            throw new RuntimeException("unexpected io-exception occured: " + e, e);
                                        }
                                    }
                                    setPermission(extractDir, true, true, true, false);
                                    // Success returns from here; every path that reaches the end
                                    // of the method has set extractDir to null.
                                    return extractDir;
                                }
                                // Reached only when decryptCEK returned a non-zero code.
                                Log.e(TAG, "decrypt cek.. FAILED : (" + resCode + ")");
                                extractDir = null;
                            }
                            else {
                                Log.e(TAG, "decrypt cek.. FAILED idsUserId : (" + idsUserId + ")");
                                extractDir = null;
                            }
                        }
                    }
                }
            }
        }
        return extractDir;
    }


	/**
	 * NONE-DRM EPUB 압축 해제
	 * **/
    public File verifyAndDecryptNoneDrm(String LibraryId, String idsUserId, String idsInternalId, File file, boolean extractContent) {
        Log.i(TAG, " ---------- [ NONE-DRM verifyAndDecryptNonDrm() start ] ---------- : " + idsUserId + ", " + file.getPath());

        File appCacheFile = mContext.getCacheDir();
        File extractDir = new File(appCacheFile, "epub" + File.separator + idsInternalId);
        if (extractDir.exists()) {
            try {
                FileManager.deleteFiles(extractDir);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        boolean res = extractDir.mkdirs();
        if (!res) {
            throw new RuntimeException("mkdir failed : " + extractDir.getPath());
        }
        try {
            AndroidZipUtil4IDS.decompressFile(file, extractDir);
        } catch (IOException e) {
            throw new RuntimeException("unexpected exception occured: " + e, e);
        }
        setPermission(extractDir, true, true, true, false);
        return extractDir;
    }


	/**
	 * PDF XrML 검증 및 복호화 (cache/pdf/pdf.pdf 로 저장)
	 * 
	 * @return 복호화된 PDF 디렉토리, 실패시 null
	 * **/
    public File verifyAndDecryptForPDF(String LibraryId, String idsUserId, String ebookId, File file, boolean extractContent) {
        HeapHelper.logHeap(getClass(), "1");

        // With file ".../B1.pdf", eBookName becomes ".../B1.pdf/B1.pdf"; dcType is then "pdf", and
        // strFileName below becomes "B1.pdf".
        String eBookName = file.getAbsolutePath() + "/" + file.getName();
        int pos = eBookName.lastIndexOf(".");
        String dcType = eBookName.substring(pos + 1);
        Element contentElm = null;

        // 파일 명만 추출
        int idx = eBookName.lastIndexOf("/");
        String strFileName;
        if (idx >= 0) {
            strFileName = eBookName.substring(idx + 1);
        } else {
            strFileName = eBookName;
        }
        strFileName.substring(strFileName.lastIndexOf(".") + 1);

        IDSClientApiImpl idscApi = new IDSClientApiImpl();

        String profilePath = LibraryId + "_" + idsUserId + ".xml";
        if (!loadProfile(LibraryId, idsUserId, profilePath)) {
            throw new IllegalArgumentException("user's profile required: " + idsUserId);
        }

        File appCacheFile = mContext.getCacheDir();
        // All PDFs share one cache/pdf folder, so each call deletes the previously decrypted PDF.
        File extractDir = new File(appCacheFile, "pdf");
        if (extractDir.exists()) {
            try {
                FileManager.deleteFiles(extractDir);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (!extractDir.mkdirs()) {
            throw new RuntimeException("mkdir failed : " + extractDir.getPath());
        }

        // pdfSave() 에서 저장한 META-INF 경로
        String tempName = strFileName + "__tmp";
        // The folder name "B1.pdf__tmp" matches pdfSave's fileName + "__tmp" only when the local
        // file keeps the name it was downloaded under.
        File tempDir = new File(FileManager.getCacheDirectory(mContext), tempName);
        if (!tempDir.exists()) {
            tempDir.mkdirs();
        }

        try {
            HeapHelper.logHeap(getClass(), "2");
            // If pdfSave never ran for this file, these reads fail and the IOException is rethrown
            // as RuntimeException.
            byte[] rightsXmlBytes = readFile(tempDir + "/META-INF/rights.xml", false);
            byte[] encXmlBytes = readFile(tempDir + "/META-INF/encryption.xml", false);
            String strEncRights = new String(rightsXmlBytes);
            Log.d("INFO ", " [strEncRights.. : " + strEncRights);
            Log.d("INFO ", " [2-1] read eBook.. : " + eBookName);

            FileInputStream fis = new FileInputStream(file);
            // The IDS header is read only here; its length later tells how many bytes to skip
            // before the encrypted body.
            byte[] header = IDSDRMClient.readIDSHeader(fis);
            IDSDRMClient.extractIDSHeader(header);
            fis.close();
            HeapHelper.logHeap(getClass(), "3");

            // verifyXRML
            //
            Map verifyInfo = idscApi.parseAndVerifyXRML(14, rightsXmlBytes, profileInfo.get(IDS_SERVER_KID));
            String failCode = (String)verifyInfo.get("fail.code");
            if (failCode != null) {
                String failMsg = (String)verifyInfo.get("fail.msg");
                Log.e(TAG, "verify XrML.. FAILED : (" + failCode + ") " + failMsg);
                extractDir = null;
            }
            else {
                // XrML의 validity 조사 
                //
                String notBefore = (String)verifyInfo.get("ids-xrml-notBefore");
                String notAfter = (String)verifyInfo.get("ids-xrml-notAfter");
                String curTime;
                if ("IDS-demo".equalsIgnoreCase("IDS-KT") || "IDS-demo".equalsIgnoreCase("IDS-IN3")) {
                    curTime = TimeUtil.getTimeStamp_utc();
                }
                else {
                    curTime = IDSClientApiImpl.getTimeStamp_0900();
                }

                // 라이센스 유효기간 체크
                if (!notAfter.equals("UNLIMITED") && curTime.compareTo(notAfter) > 0) {
                    Log.e(TAG, "check validity.. FAILED : notAfter (" + notAfter + ")");
                    extractDir = null;
                }
                else {
                    // eBookId (from rights) 와 eBookId (from ebook) 비교
                    //
                    String eBookId_from_rights = (String)verifyInfo.get("ids-xrml-eBookId");
                    String eBookId_from_ebook = eBookId_from_rights.toString();
                    if (dcType.equalsIgnoreCase("DIR")) {
                        eBookId_from_ebook = contentElm.element("eBookId").getText();
                    }
                    if (!eBookId_from_rights.equals(eBookId_from_ebook)) {
                        extractDir = null;
                    }
                    else {
                        // xrml userId와 현재 profile의 userId 비교
                        //
                        String keyName = (String)verifyInfo.get("ids-xrml-keyname");
                        String userId_from_rights = keyName.substring(0, keyName.indexOf(":"));
                        String userId_from_profile = idsUserId;
                        if (!userId_from_rights.equals(userId_from_profile)) {
                            extractDir = null;
                        }
                        else {
                            // xrml serviceName과 clientMgr-profile의 serviceName 비교
                            //
                            String serviceName_from_rights = (String)verifyInfo.get("ids-xrml-serviceName");
                            String serviceName_from_profile = SERVICE_NAME;
                            if (!serviceName_from_rights.equals(serviceName_from_profile)) {
                                Log.e(TAG, "invalid license's service-name: " + serviceName_from_rights
                                        + ", current service-name: " + serviceName_from_profile);
                                extractDir = null;
                            }
                            else {
                                // CEK 추출을 위한 encXml 파싱 과정
                                //
                                Document encXmlDoc  = XMLUtil.decodeDocument(encXmlBytes);
                                Element encXmlElm   = encXmlDoc.getRootElement();
                                Element encKeyElm   = encXmlElm.element("EncryptedKey");
                                String b64EK = encKeyElm.element("CipherData").element("CipherValue").getText();

                                // CEK 복호화
                                //
                                int resCode = idscApi.decryptCEK(1, 14, idsUserId,
                                        profileInfo.get(SESSION_USER_PASS_MAC),
                                        profileInfo.get("ids.user.kek-pbe-priv"),
                                        b64EK);
                                if (resCode != 0) {
                                    Log.e(TAG, "decrypt cek.. FAILED : (" + resCode + ")");
                                    extractDir = null;
                                }
                                else {
                                    // Unlike the EPUB path, the algorithm is looked up with the
                                    // ebookId argument rather than with a resource path.
                                    int ceAlg = IDSClientApiImpl.getAlgorithmWithEntryPath(encXmlDoc, ebookId);
                                    Log.d("INFO ", " [5-2] content-encryption alg. : " + ceAlg);
                                    if (ceAlg != 0) {
                                        // IDS header 이후의 본문을 복호화하여 pdf.pdf 로 저장
                                        FileInputStream fin = null;
                                        FileOutputStream fout = null;
                                        try {
                                            fin = new FileInputStream(file);
                                            fout = new FileOutputStream(new File(extractDir.getAbsolutePath(), "pdf.pdf"));
                                            // Skips the header so that decryption starts at the
                                            // body; for example, a 1000-byte file with a 200-byte
                                            // header gives 800 bytes to decrypt. The (int) cast
                                            // limits this to files below 2 GB.
                                            fin.skip(header.length);
                                            idscApi.decryptContent(ceAlg, fin, (int)file.length() - header.length, fout);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            throw new RuntimeException("unexpected io-exception occured: " + e, e);
                                        } finally {
                                            if (fin != null) {
                                                try {
                                                    fin.close();
                                                } catch (Exception e) {}
                                            }
                                            if (fout != null) {
                                                try {
                                                    fout.close();
                                                } catch (Exception e) {}
                                            }
                                        }
                                    }
                                    else {
                                        // When the entry is listed as unencrypted, no pdf.pdf is
                                        // written, but the (empty) directory is still returned.
                                        Log.d("ERROR ", " [5-3] this resource is not encrypted !");
                                    }
                                    setPermission(extractDir, true, true, true, false);
                                }
                            }
                        }
                    }
                }
            }
            return extractDir;
        } catch (IOException e) {
            throw new RuntimeException("unexpected exception occured: " + e, e);
        } catch (Exception e) {
            throw new RuntimeException("unexpected exception occured: " + e, e);
        }
    }


	/**
	 * NONE-DRM PDF 압축 해제
	 * **/
    public File verifyAndDecryptNoneDrmForPDF(String LibraryId, String idsUserId, File file) {
        Log.i(TAG, " ---------- [ NONE-DRM verifyAndDecryptNoneDrmForPDF() start ] ---------- : " + idsUserId + ", " + file.getPath());

        File appCacheFile = mContext.getCacheDir();
        File extractDir = new File(appCacheFile, "pdf");
        if (extractDir.exists()) {
            try {
                FileManager.deleteFiles(extractDir);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        boolean res = extractDir.mkdirs();
        if (!res) {
            throw new RuntimeException("mkdir failed : " + extractDir.getPath());
        }
        try {
            AndroidZipUtil4IDS.decompressFile(file, extractDir);
        } catch (IOException e) {
            throw new RuntimeException("unexpected exception occured: " + e, e);
        }
        setPermission(extractDir, true, true, true, false);
        return extractDir;
    }


	/**
	 * 앱 캐시 디렉토리(epub, cpub, pdf) 삭제
	 * **/
    public static void removeAppCacheDirectory(Context context) {
        removeEpubCacheDirectory(context);
        removeCpubCacheDirectory(context);
        removePdfCacheDirectory(context);
    }

    /**
     * Deletes every extracted EPUB under cache/epub; a missing folder is skipped and delete errors
     * are only printed.
     */
    public static void removeEpubCacheDirectory(Context context) {
        File appCacheFile = context.getCacheDir();
        File epubDir = new File(appCacheFile, "epub");
        setPermission(epubDir, true, true, true, false);
        try {
            if (epubDir.exists()) {
                FileManager.deleteFiles(epubDir);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same cleanup for the cpub cache folder.
     */
    public static void removeCpubCacheDirectory(Context context) {
        File appCacheFile = context.getCacheDir();
        File cpubDir = new File(appCacheFile, "cpub");
        setPermission(cpubDir, true, true, true, false);
        try {
            if (cpubDir.exists()) {
                FileManager.deleteFiles(cpubDir);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same cleanup for the pdf cache folder, which holds the decrypted pdf.pdf.
     */
    public static void removePdfCacheDirectory(Context context) {
        File appCacheFile = context.getCacheDir();
        File pdfDir = new File(appCacheFile, "pdf");
        setPermission(pdfDir, true, true, true, false);
        try {
            if (pdfDir.exists()) {
                FileManager.deleteFiles(pdfDir);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


	/**
	 * 전자책 다운로드 URI 조회
	 * **/
	private SocketResultSet getDownloadUri(String drmUrl, String licenseId)
	throws Exception{
	    SocketResultSet resultset = new SocketResultSet();
	    List<String[]> param = new ArrayList<String[]>();
	
	    param.add(new String[]{IDS_LICENSE_ID,licenseId});
        String idsUserId = profileInfo.get(IDS_UNIQUE_ID);
        if (TextUtils.isEmpty(idsUserId)) {
            idsUserId = profileInfo.get(SESSION_USER_ID);
        }

        ReqMessage reqMsg = new ReqMessage(idsUserId, "get-download-uri-v1_5", param);
        
        // Encrypting with keyInfo ties this request to the current handshake; after a failed or
        // missing handshake the server answers with a session error such as those the caller
        // retries on.
        reqMsg.applyEncrypt(keyInfo);
        SocketManager sm = new SocketManager(drmUrl, "POST",sessionId);
        byte[] respContent = sm.send(reqMsg.encode());
        RespMessage respMsg = new RespMessage(respContent);
        
        resultset.setResCode(respMsg.getResultCode());
        resultset.setResMessage(respMsg.getResultMessage());

        if (resultset.getResCode().equals("000")) {
            // The parameters are decrypted only for a "000" response, and each value is read at
            // index "0".
            respMsg.applyDecrypt(keyInfo);
            resultset.putValue(IDS_EBOOK_FILE_NAME, respMsg.getParamValue(IDS_EBOOK_FILE_NAME, "0"));
            resultset.putValue(IDS_EBOOK_DOWNLOAD_URI, respMsg.getParamValue(IDS_EBOOK_DOWNLOAD_URI, "0"));
            resultset.putValue(IDS_EBOOK_ID, respMsg.getParamValue(IDS_EBOOK_ID, "0"));
            resultset.putValue(IDS_LICENSE_ID, respMsg.getParamValue(IDS_LICENSE_ID, "0"));
        }
        
	    return resultset;
	}
	    
	/**
	 * 전자책 파일 다운로드
	 * 
	 * @return content-length
	 * **/
	private int downloadBook(String url, OutputStream os, SocketManager.DownloadCallBack callback)
	throws Exception{
    	SocketManager sm = new SocketManager(url, "GET");
    	int contentLength = sm.sendNDownload(os, callback);
	    
        return contentLength;
	}
	
	    /**
	     * 전자책 다운로드 정보(enckey, rights) 조회
	     * **/
	private SocketResultSet getDownloadInfo(String drmUrl, String licenseId)
	throws Exception
	{
	    SocketResultSet resultset = new SocketResultSet();
	
        String userId = profileInfo.get(IDS_UNIQUE_ID);
        if (TextUtils.isEmpty(userId)) {
            userId = profileInfo.get(SESSION_USER_ID);
        }
        
	    List<String[]> params = new ArrayList<String[]>();
	    params.add(new String[]{IDS_LICENSE_ID,licenseId});
	    ReqMessage reqMsg = new ReqMessage(userId, "get-download-info", params);
	    reqMsg.applyEncrypt(keyInfo);
	    SocketManager sm = new SocketManager(drmUrl, "POST",sessionId);
	    byte[] respContent = sm.send(reqMsg.encode());
	              RespMessage respMsg = new RespMessage(respContent);
	
	    resultset.setResCode(respMsg.getResultCode());
	    resultset.setResMessage(respMsg.getResultMessage());
	
	    if (resultset.getResCode().equals("000")) {
	        respMsg.applyDecrypt(keyInfo);
	        // These values stay Base64-encoded here; processDownloadBook decodes them.
	        resultset.putValue("ids.ebook.enckey-data", respMsg.getParamValue("ids.ebook.enckey-data", "0"));
	        resultset.putValue("ids.ebook.rights-data", respMsg.getParamValue("ids.ebook.rights-data", "0"));
	        resultset.putValue(IDS_EBOOK_ID, respMsg.getParamValue(IDS_EBOOK_ID, "0"));
	        resultset.putValue(IDS_LICENSE_ID, respMsg.getParamValue(IDS_LICENSE_ID, "0"));
	}
	
    return resultset;
	}
	    
	    /**
	     * PDF 용 rights.xml, encryption.xml 을 캐시 디렉토리의 META-INF에 저장
	     * **/
	private void pdfSave(LibraryItem library, String fileName, byte[] encKeyData, byte[] rightsData, String coverId)
	throws Exception {
	    String extractName = fileName + "__tmp";
        File extractDir = new File(FileManager.getCacheDirectory(mContext), extractName);
        if (!extractDir.exists()) {
            boolean res = extractDir.mkdirs();
            if (!res) {
                throw new RuntimeException("mkdir failed : " + extractDir.getPath());
            }
        }

        File metaDir = new File(extractDir.getPath() + "/META-INF/");
        if (!metaDir.isDirectory()) {
            metaDir.mkdirs();
        }

        File r_file = new File(extractDir.getPath() + "/META-INF/rights.xml");
        File e_file = new File(extractDir.getPath() + "/META-INF/encryption.xml");
		// Creates empty placeholders; writeFile below replaces their contents anyway.
		if (!r_file.exists()) r_file.createNewFile();
		if (!e_file.exists()) e_file.createNewFile();
         
		// Reads the file that processDownloadBook just wrote to the books directory.
		File file = new File(FileManager.getBooksDirectory(mContext, library.getLibraryId(), library.getUserId()), fileName);
		
		// Sets a static trace flag on IDSDRMClient, which stays set for later header reads in the
		// process.
		IDSDRMClient.TRACE_LOG = true;
		FileInputStream fis = new FileInputStream(file);
		byte[] idsHeader = IDSDRMClient.readIDSHeader(fis);
		
		Map idsInfo = IDSDRMClient.extractIDSHeader(idsHeader);
		fis.close();
	
		 // IDS header 의 encryption.xml 에 EncryptedKey 추가
		 String strHeader = (String)idsInfo.get("ids.header.encryption-xml");
		 
		 byte[] enc_vs_data = strHeader.getBytes("UTF-8");
		  
		 Document enc_doc  = XMLUtil.decodeDocument(enc_vs_data);
         Element encKeyElm   = XMLUtil.decodeDocument(encKeyData).getRootElement();
         // Appending the EncryptedKey to the root puts the wrapped content key next to the
         // header's EncryptedData entries, where the verify step looks for the EncryptedKey child.
         enc_doc.getRootElement().add(encKeyElm);
         byte[] content = XMLUtil.encodeXmlObject(enc_doc);
         
		 writeFile( rightsData,extractDir.getPath()+"/META-INF/rights.xml", false);	//rights.xml
     	 writeFile( content,extractDir.getPath()+"/META-INF/encryption.xml", false);

	}
	

	    /**
	     * EPUB/CPUB 압축 해제 후 rights.xml, encryption.xml 갱신하여 재압축
	     * **/
	private void repackAndSave(LibraryItem library, String fileName, byte[] encKeyData, byte[] rightsData, String coverId)
	throws IOException {
	    String extractName = fileName + "__tmp";
        File extractDir = new File(FileManager.getCacheDirectory(mContext), extractName);
		
		 // An existing temporary folder is reused without clearing it, so leftover files from an
		 // earlier run end up in the repacked ZIP.
		 if (!extractDir.exists() && !extractDir.mkdirs()) {
            throw new RuntimeException("mkdir failed : " + extractDir.getPath());
        }
		
         File file = new File(FileManager.getBooksDirectory(mContext, library.getLibraryId(), library.getUserId()), fileName);
         
        // ZIP 해제
         AndroidZipUtil4IDS.decompressFile(file, extractDir);

        byte[] enc_vs_data = readFile(extractDir.getPath()+"/META-INF/encryption.xml", false);
         Document enc_doc  = XMLUtil.decodeDocument(enc_vs_data);
         Element encKeyElm   = XMLUtil.decodeDocument(encKeyData).getRootElement();
         
         // The package's existing encryption.xml must parse and must not already depend on a
         // different EncryptedKey, since the verify step reads the first EncryptedKey child of the
         // root.
         enc_doc.getRootElement().add(encKeyElm);
         byte[] content = XMLUtil.encodeXmlObject(enc_doc);
         
         writeFile( content,extractDir.getPath()+"/"+"META-INF/encryption.xml", false);
         writeFile( rightsData,extractDir.getPath()+"/"+"META-INF/rights.xml", false);
         
         IDSClientApiImpl idscApi = new IDSClientApiImpl();

         XMLUtil.decodeDocument(readFile(extractDir.getPath()+"/META-INF/encryption.xml", false));

       String idsUserId = profileInfo.get(IDS_UNIQUE_ID);
       if (TextUtils.isEmpty(idsUserId)) {
           idsUserId = profileInfo.get(SESSION_USER_ID);
       }
      String b64EK = encKeyElm.element("CipherData").element("CipherValue").getText();

       // This key decryption acts only as a check: its result is logged and does not stop the
       // repack.
       int resCode = idscApi.decryptCEK(1,14, idsUserId,
                                            profileInfo.get(SESSION_USER_PASS_MAC),
                                            profileInfo.get("ids.user.kek-pbe-priv"),
                                            b64EK);
       Log.d(TAG, "decryptCEK >> result : " + resCode);
          
        Log.w("__XPC2__", "try to scan .opf: " + extractDir.getPath() + " (" + coverId + ")");
    
         Map<String, String> params = new HashMap<String, String>();
         // Marks "/mimetype" to be stored uncompressed, as the EPUB container format requires for
         // its first entry.
         params.put("/mimetype", "METHOD.STORED");

       File outFile = new File(FileManager.getBooksDirectory(mContext, library.getLibraryId(), library.getUserId()), fileName);
       // Overwrites the original book file; this is possible because its contents were fully
       // unpacked above.
       AndroidZipUtil4IDS.compressFile(params, extractDir, new FileOutputStream(outFile));
        
       FileManager.deleteFiles(extractDir);
       
         System.gc();
    }
	
	
	/**
	 * File to byte[]
	 * **/
	private byte[] readFile(String filePath, boolean forcePrivate) throws IOException {
        FileInputStream fis;
        byte[] buffer;
        if (forcePrivate) {
       		fis = mContext.openFileInput(filePath);
            buffer = new byte[fis.available()];
        }
        else {
            File f = new File(filePath);
        	fis = new FileInputStream(f);
            buffer = new byte[(int)f.length()];
        }
        for (int idx = 0; idx < buffer.length;) {
            int len = fis.read(buffer, idx, buffer.length - idx);
            if (len < 0) {
                throw new EOFException("illegal eof reached in _readFile() : " + filePath );
            }
            idx += len;
        }
        fis.close();
        return buffer;
     }
    /**
     * Same read loop for a caller-supplied stream, sized by available(); the stream is closed
     * before returning.
     */
    private byte[] readFile(FileInputStream fis) throws IOException {
        
        byte[] buffer = new byte[fis.available()];
        for (int idx = 0; idx < buffer.length;) {
            int len = fis.read(buffer, idx, buffer.length - idx);
            if (len < 0) {
                throw new EOFException("illegal eof reached in _readFile() : " + fis );
            }
            idx += len;
        }
        fis.close();
        return buffer;
     }
    
	/**
	 * 확장자로 파일 검색(하위 디렉토리 포함)
	 * **/
	private static File scanFile(File dir, String lext, String indent) {
        int x;
        File[] f = dir.listFiles();
        for ( x=0; x < f.length; x++ ){
            if ( f[x].isDirectory() ) {
                File r = scanFile(f[x], lext, indent + "  ");
                if ( r != null )
                    return r;
            }
            else {
                if ( f[x].getName().toLowerCase().endsWith(lext) ) {
                    Log.d(TAG, indent + "  - sub-files[" + x + "]: '" + lext + "' has detected !");
                    return f[x];
                }
            }
        }

        if ( indent.length() == 0 )
            Log.d(TAG, indent + "+ dir: " + dir.getPath() + ", '" + lext + "' has not detected !!");
        return null;
    }
	
	/**
	 * byte[] to Document
	 * **/
    private Document getContentAsXMLOpf(byte[] contentBytes) throws IOException {
        if ( contentBytes == null )
            return null;

        try {
            ByteArrayInputStream bais = new ByteArrayInputStream(contentBytes);
            SAXReader xmlReader = new SAXReader();
            Document r = xmlReader.read(bais);
            return r;	
        }
        catch ( Exception e ) {
            throw new IllegalArgumentException("unexpected error occurs in xml decoding : " + e);
        }
    }

	
	
	/**
	 * 라이센스 상태를 activated 로 갱신
	 * 
	 * **/
	private SocketResultSet setLicenseAsActivated(String drmUrl, String linceseId) throws Exception {
		    String idsUserId = profileInfo.get(IDS_UNIQUE_ID);
		    if (TextUtils.isEmpty(idsUserId)) {
		        idsUserId = profileInfo.get(SESSION_USER_ID);
		    }
		    List<String[]> params = new ArrayList<String[]>();
		    params.add(new String[]{IDS_LICENSE_ID, linceseId});
		    ReqMessage reqMsg = new ReqMessage(idsUserId, "set-license-as-activated", params);
		    
		    reqMsg.applyEncrypt(keyInfo);
		    SocketManager sm = new SocketManager(drmUrl, "POST",sessionId);
		    byte[] respContent = sm.send(reqMsg.encode());
		    RespMessage respMsg = new RespMessage(respContent);
		    
		    return new SocketResultSet(respMsg.getResultCode(), respMsg.getResultMessage());
	}
	
	
	public Context getContext() {
	        return mContext;
	}
    /**
     * Returns the live map rather than a copy, so a caller's changes affect the next requests and
     * profile writes.
     */
    public Map<String, String> getProfileInfo() {
        return profileInfo;
    }


    /**
     * drm서버 인증
     * **/
    private boolean handshake (String drmUrl) {
    	String shimUrl = drmUrl;
    	boolean res = false;
        Log.d(TAG, "handshake >> drmUrl : " + shimUrl);
    	isHandshake = false;
    	
        try {
            SocketResultSet resultset;
        
            resultset = initHandshake(shimUrl);
            if (resultset.getResCode().equals("000")) {
            	resultset = handshakeKex(shimUrl, resultset);
	            if (resultset.getResCode().equals("000")) {
	            	Log.d(TAG, "[handshake] handshake-kex.. ok" + ", hnd-finished  : " + (String)resultset.getValue(IDS_DRM_HND_FINISH) + "\n");
                    isHandshake = true;
	            	res = true;
	            }
            }
        } catch (Exception e) { Log.e(TAG, "handshake : " + e.toString()); }
        return res;
    }

    
	/**
	 * drm서버 인증 handshakeInit
	 * **/
    private SocketResultSet initHandshake(String drmUrl)
    throws Exception {
        Log.d(TAG, "initHandshake >> drmUrl : " + drmUrl);
        
    	SocketResultSet resultset = new SocketResultSet();
        // The init request is not encrypted, because no session key exists yet.
        ReqMessage reqMsg = new ReqMessage(null, "handshake-init", null);
        SocketManager sm = new SocketManager(drmUrl, "POST");
        byte[] respContent = sm.send(reqMsg.encode());
        
        // The session id is taken even when the server rejects the request, replacing any earlier
        // session.
        sessionId = sm.getSessionId();

        RespMessage respMsg = new RespMessage(respContent);
        resultset.setResCode(respMsg.getResultCode());
        resultset.setResMessage(respMsg.getResultMessage());

        Log.d(TAG, "initHandshake >> result code : " + resultset.getResCode());
        if (resultset.getResCode().equals("000")) {
            // The server certificate and nonce are needed by handshakeKex and are passed along in
            // this same result set.
            resultset.putValue(IDS_DRM_CERT, respMsg.getParamValue(IDS_DRM_CERT));
            resultset.putValue(IDS_DRM_NONCE, respMsg.getParamValue(IDS_DRM_NONCE));
		}

    	return resultset;
	}

    
	/**
  	 * drm서버 인증 handshakeKex
  	 * **/
    private SocketResultSet handshakeKex(String drmUrl, SocketResultSet resultset)
    throws Exception {
        Log.d(TAG, "handshakeKex >> drmUrl : " + drmUrl);
    	
        List<String[]> params = new ArrayList<String[]>();
        params.add(new String[] { IDS_DRM_NONCE, resultset.getValue(IDS_DRM_NONCE)});
        ReqMessage reqMsg = new ReqMessage(null, "handshake-kex", params);
        
        // keyInfo is replaced before the server answers, so a rejected key exchange still leaves
        // the new key in place, with isHandshake false.
        this.keyInfo = reqMsg.applyEnvelop(resultset.getValue(IDS_DRM_CERT));
        SocketManager sm = new SocketManager(drmUrl, "POST", sessionId);
        byte[] respContent = sm.send(reqMsg.encode());
        RespMessage respMsg = new RespMessage(respContent);
        
        resultset.setResCode(respMsg.getResultCode());
        resultset.setResMessage(respMsg.getResultMessage());
        
        Log.d(TAG, "handshakeKex >> result code : " + resultset.getResCode());
		if (resultset.getResCode().equals("000")) {
		    // The finish value is readable only after decrypting with the new session key, which
		    // shows both sides now share it.
		    respMsg.applyDecrypt(keyInfo);
			resultset.putValue(IDS_DRM_HND_FINISH, respMsg.getParamValue(IDS_DRM_HND_FINISH));
		}

    	return resultset;
	}	

     
    /**
    *ID/Password를 이용해 DRM 서버에 접속(ver1.5)
    * **/
   private SocketResultSet userLogin_v1_5(String userId, String passwd, String drmUrl, String mallId)
 throws Exception
{
   SocketResultSet resultSet = new SocketResultSet();
   String Drm2013UserId = userId;	
   
   List<String[]> param = new ArrayList<String[]>();
   param.add(new String[] {"ids.user.id", Drm2013UserId});   
   param.add(new String[] {"ids.user.passwd-ext", passwd});
   param.add(new String[] {"ids.user.sys-type", String.valueOf(14)});
   param.add(new String[] {"ids.user.sys-info", getAndroidId()});
   
   PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
   // An empty version string is used when no package info is available.
   String version = (packageInfo==null)? "":packageInfo.versionName;
   param.add(new String[] {"ids.user.update-viewer", "true"});
   param.add(new String[] {"ids.user.sys-viewer", Build.MODEL + ";" + version});
   
   Log.e("userLogin_v1_5", "userLogin_v1_5");
   Log.e("userLogin_v1_5", "userLogin_v1_5 drmUrl : "+drmUrl);
   Log.e("userLogin_v1_5", "userLogin_v1_5 param ids.user.id : "+Drm2013UserId);   
   Log.e("userLogin_v1_5", "userLogin_v1_5 param ids.user.passwd-ext : ****");
   Log.e("userLogin_v1_5", "userLogin_v1_5 param ids.user.sys-type : "+ String.valueOf(14));
   Log.e("userLogin_v1_5", "userLogin_v1_5 param ids.user.sys-info : "+getAndroidId());
   Log.e("userLogin_v1_5", "userLogin_v1_5 param ids.user.update-viewer : true");
   Log.e("userLogin_v1_5", "userLogin_v1_5 param ids.user.sys-viewer : "+ Build.MODEL + ";" + version);
       
   ReqMessage reqMsg = new ReqMessage(Drm2013UserId, "user-login-v1_5", param);

   // Login parameters, including the password, are encrypted with the handshake's session key, so
   // handshake must have succeeded first.
   reqMsg.applyEncrypt(keyInfo);

   SocketManager sm = new SocketManager(drmUrl, "POST", sessionId);
   byte[] resContent = sm.send(reqMsg.encode());

   RespMessage respMsg = new RespMessage(resContent);

   resultSet.setResCode(respMsg.getResultCode());
   resultSet.setResMessage(respMsg.getResultMessage());

   Log.d(TAG, "userLogin_v1_5 >> result code : " + resultSet.getResCode());
   if (resultSet.getResCode().equals("000") || resultSet.getResCode().equals("001")) {
       respMsg.applyDecrypt(keyInfo);

       resultSet.putValue(IDS_USER_KEK_PUB, respMsg.getParamValue(IDS_USER_KEK_PUB));
       resultSet.putValue(IDS_USER_KEK_PRIV, respMsg.getParamValue(IDS_USER_KEK_PRIV));
       resultSet.putValue(IDS_SERVER_KID, respMsg.getParamValue(IDS_SERVER_KID));
       resultSet.putValue(IDS_UNIQUE_ID, respMsg.getParamValue(IDS_UNIQUE_ID));
   }

   return resultSet;
}
   
   
    /**
     *  사용자 Profile 저장 
     * **/
    private boolean saveProfile(String LibraryId,String profilePath, Map<String, String> profileInfo) {
        this.profileInfo = profileInfo;
        profileLoadState = false;

        Log.d(TAG, "[saveProfile] write profile.. : " + profilePath);
        
        String profileXml = 
            "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n\r\n" +
            "<ViewerProfile version=\"1.5\">\r\n" + 
            "  <ServiceName>" + SERVICE_NAME + "</ServiceName>\r\n" +
            "  <UserID>" + profileInfo.get(SESSION_USER_ID) + "</UserID>\r\n" +
            (profileInfo.get(LOGIN_USER_INPUT_ID) != null ? "  <LoginUserInputID>" + profileInfo.get(LOGIN_USER_INPUT_ID) + "</LoginUserInputID>\r\n" : "") +
            (profileInfo.get(IDS_UNIQUE_ID) != null      ? "  <UniqueID>"    + profileInfo.get(IDS_UNIQUE_ID)     + "</UniqueID>\r\n" : "") +
            "  <PasswdHash>"  + profileInfo.get(SESSION_USER_PASS_MAC) + "</PasswdHash>\r\n" +
            "  <SignPubKid>"  + profileInfo.get(IDS_SERVER_KID) + "</SignPubKid>\r\n" +
            "  <KekPub>"      + profileInfo.get(IDS_USER_KEK_PUB) + "</KekPub>\r\n" +
            "  <KekPriv>"     + profileInfo.get(IDS_USER_KEK_PRIV) + "</KekPriv>\r\n" +
            "</ViewerProfile>\r\n";

        
        try {
            byte[] profile = profileXml.getBytes("UTF-8");
            //
            // profile 암호화 처리 {
            
            String s1 = profileInfo.get(IDS_UNIQUE_ID) != null ? profileInfo.get(IDS_UNIQUE_ID) : profileInfo.get(SESSION_USER_ID);
            byte[] encProfileData = (new IDSClientApiImpl()).encryptProfile(1,14, s1, profile);
            
            // }
            
            writeFile(encProfileData, profilePath, true);
            Log.d(TAG, "[saveProfile] write profile.. ok : " + profilePath);
        }
        catch(Exception e) {
            e.printStackTrace();
            return false;
        }
        
        profileLoadState = true;
        return true;
    }
    


    /**
     * 저장된 사용자 Profile 로드
     * **/
    public boolean loadProfile(String LibraryId,String idsUserId, String profilePath) {
        profileLoadState = false;
        Log.i(TAG, "[loadProfile] read profile ..(" +idsUserId + ") : " + profilePath);
        
        byte[] encProfile = null;
        try {
            encProfile = readFile(profilePath, true);
            Log.i(TAG, "[loadProfile] read profile.. ok, " + encProfile.length + " bytes");
        }
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        
        
        // decrypt profile
        byte[] profileBytes = null;
        // Decryption uses the caller's idsUserId, so a profile saved under a different id fails
        // here with null.
        profileBytes = (new IDSClientApiImpl()).decryptProfile(1, 14, idsUserId, encProfile);
        
        if (profileBytes == null) {
            Log.e(TAG, "[loadProfile] decrypt profile.. FAILED");
            return false;
        }
        
        Log.i(TAG, "[loadProfile] decrypt profile.. ok, " + profileBytes.length + " bytes");
          
        // parse profile
        Document profileDoc = XMLUtil.decodeDocument(profileBytes);
        Element profileElm = profileDoc.getRootElement();
        String p_serviceName = profileElm.element("ServiceName").getText();
        String p_userId = profileElm.element("UserID").getText();
        String p_loginUserInputId = null;
        String p_uniqueId = null;
        String p_passwdHash = null, p_signPubKid = null, p_kekPub = null, p_kekPriv = null;
        
        Element loginUserInputIdElm = profileElm.element("LoginUserInputID");
        if (null != loginUserInputIdElm) {
        	p_loginUserInputId = loginUserInputIdElm.getText();
        }
        
        	Element uniqueIdElm = profileElm.element("UniqueID");
        	if (null != uniqueIdElm) {
            	p_uniqueId = uniqueIdElm.getText();	
            }
        
        p_passwdHash = profileElm.element("PasswdHash").getText();
        p_signPubKid = profileElm.element("SignPubKid").getText();
        p_kekPub     = profileElm.element("KekPub").getText();
        p_kekPriv    = profileElm.element("KekPriv").getText();
            
        // The profile's effective id is its UniqueID when present, otherwise its UserID, the same
        // choice that saveProfile used to pick the encryption id.
        String p_idsUserId = (p_uniqueId != null) ? p_uniqueId : p_userId;
        
        // 파라미터로 넘어온 GUID와 profile의 GUID가 일치하는지 체크
        if (p_idsUserId == null || !p_idsUserId.equals(idsUserId)) {
        	 Log.e(TAG, "[loadProfile] invalid profile's user-id: " + p_idsUserId
                    + ", current user-id: " + idsUserId);
        	return false;
        }

        // clientMgr-profile의 serviceName과 프로필의 서비스명 비교
        if (!p_serviceName.equals(SERVICE_NAME)) {
             Log.e(TAG, "[loadProfile] invalid profile's service-name: " + p_serviceName
                    + ", current service-name: " + p_serviceName);
            return false;
        }
        
        
        // SESSION_USER_PASS is not stored in the profile, so after a load it keeps whatever value
        // the map held before.
        profileInfo.put(SESSION_USER_ID, p_userId);
        profileInfo.put(SESSION_USER_PASS_MAC, p_passwdHash);
        profileInfo.put(IDS_USER_KEK_PUB, p_kekPub);
        profileInfo.put(IDS_USER_KEK_PRIV, p_kekPriv);
        profileInfo.put(IDS_SERVER_KID, p_signPubKid);
        profileInfo.put(IDS_UNIQUE_ID, p_uniqueId);
        profileInfo.put(LOGIN_USER_INPUT_ID, p_loginUserInputId);

        profileLoadState = true;
        Log.i(TAG, "[loadProfile] read profile.. ok (" +idsUserId + ") -> userId: " +p_userId);
        return true;
    }

    /**
     * 대상 파일이 기준 디렉토리 안에 있는지 확인
     * **/
    private static boolean isInsideDirectory(File baseDir, File target) throws IOException {
        String basePath = baseDir.getCanonicalPath() + File.separator;
        return target.getCanonicalPath().startsWith(basePath);
    }

    /**
     * 파일쓰기
     * **/
    private void writeFile(byte[] buffer, String filePath, boolean forcePrivate)	throws IOException {
        FileOutputStream fos;
        if (forcePrivate) {
            fos = mContext.openFileOutput(filePath, Context.MODE_PRIVATE);
        }
        else {
        	fos = new FileOutputStream(filePath);
        }
        fos.write(buffer);
        fos.close();
    }

    /**
     * 대출 라이센스 조회
     * **/
    public List<LicenseItem> selectLicenseInfo(String LibraryId, String drmUrl, String condStr) {
        return selectLicenseInfo(profileInfo, LibraryId, drmUrl, condStr);
    }
    
    
    private List<LicenseItem> selectLicenseInfo(Map<String, String> sessionInfo, String LibraryId, String drmUrl, String condStr) {
    	return selectLicenseInfo(sessionInfo, LibraryId, drmUrl, condStr, false);
    }
    
    
    /**
     * Returns the parsed license list, or null when the request throws or the server rejects it.
     * Codes 203, 239 and the local 8138 (no SESSION_USER_ID in the map) cause one re-handshake and
     * re-login with LOGIN_USER_INPUT_ID and SESSION_USER_PASS from sessionInfo, followed by one
     * recursive query with retry=true.
     */
    private List<LicenseItem> selectLicenseInfo(Map<String, String> sessionInfo, String LibraryId, String drmUrl, String condStr, boolean retry) {
        SocketResultSet resultset = new SocketResultSet();

        try {	
        	if(sessionInfo.get(SESSION_USER_ID) != null){
        		resultset = _selectLicenseInfo(sessionInfo, drmUrl, condStr);	
        	}else{
        		//IDSClientManager 새롭게 구성된 상태
        		//SESSION_USER_ID 없으므로 select-license 호출 불가능
        		
        		resultset.setResCode("8138");
            	resultset.setResMessage("idscMgr is reinstantiated");
        		
        	}

        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        
        if (!resultset.getResCode().equals("000")) {
        	Log.d(TAG, "[*] select-license-info.. FAILED :" +
        		" (err." + resultset.getResCode() + ") "
                + resultset.getResMessage());
            if ( !retry && (resultset.getResCode().equals("203") || resultset.getResCode().equals("239") || resultset.getResCode().equals("8138"))
                ) {
                if (handshake(drmUrl)) {
                	Log.i(TAG, "@@@ userLogin >> sessionInfo.get(LOGIN_USER_INPUT_ID) : " + sessionInfo.get(LOGIN_USER_INPUT_ID));
                	// A successful login makes a new map the manager's profileInfo, but the
                	// retried query still uses the sessionInfo map passed in here.
                	if (userLogin(LibraryId, sessionInfo.get(LOGIN_USER_INPUT_ID), sessionInfo.get(SESSION_USER_PASS) , drmUrl, true)) {
		                return selectLicenseInfo(sessionInfo, LibraryId, drmUrl, condStr, true);
	            	}
                }
            }
            return null;
        }
        return resultset.getLicenseList();
    }

    /**
     * 대출 라이센스 조회(for runtime)
     * **/
    private SocketResultSet _selectLicenseInfo(Map<String, String> sessionInfo, String drmUrl, String cond)
    	throws Exception {
        SocketResultSet resultSet = new SocketResultSet();
        
        
        // build request parameters
        List<String[]> params = new ArrayList<String[]>();
        
        if (cond == null) {
            params.add(new String[]{"ids.license-cond.status", "ALL"});
        }
        else {
            params.add(new String[]{"ids.license-cond.status", cond});
        }
        
        String unique_id = sessionInfo.get(IDS_UNIQUE_ID) != null ? sessionInfo.get(IDS_UNIQUE_ID) : sessionInfo.get(SESSION_USER_ID);
        Log.i(TAG, "@@@ _selectLicenseInfo >> unique_id : " + unique_id);
        Log.i(TAG, "@@@ _selectLicenseInfo >> sessionInfo.get(IDS_UNIQUE_ID) : " + sessionInfo.get(IDS_UNIQUE_ID)  );
        Log.i(TAG, "@@@ _selectLicenseInfo >> sessionInfo.get(SESSION_USER_ID) : "+ sessionInfo.get(SESSION_USER_ID) );
        Log.i(TAG, "@@@ _selectLicenseInfo >> sessionInfo.get(LOGIN_USER_INPUT_ID) : "+ sessionInfo.get(LOGIN_USER_INPUT_ID) );
        
        Log.d(TAG, "_selectLicenseInfo >> unique_id : " + unique_id);
        Log.d(TAG, "sessionInfo >> unique_id : " + sessionInfo.get(IDS_UNIQUE_ID) );
        Log.d(TAG, "sessionInfo >> user_id : " + sessionInfo.get(SESSION_USER_ID) );
        
        ReqMessage reqMsg = new ReqMessage(unique_id, "select-license-info", params);
        reqMsg.applyEncrypt(keyInfo);

        SocketManager sm = new SocketManager(drmUrl, "POST", sessionId);
        byte[] respContent = sm.send(reqMsg.encode());
        RespMessage respMsg = new RespMessage(respContent);
        
        resultSet.setResCode(respMsg.getResultCode());
        resultSet.setResMessage(respMsg.getResultMessage());
        
        if (resultSet.getResCode().equals("000")) {
            respMsg.applyDecrypt(keyInfo);
            
            // parse
            List<LicenseItem> licenseItemList = new ArrayList<LicenseItem>();
            for (int i = 0;; i++) {
                String licenseInfo_i = respMsg.getParamValue("ids.license.info", String.valueOf(i)); 	// return xml
                if (licenseInfo_i == null) {
                    break;
                }
                // Each value is license XML text turned into a LicenseItem; parse errors
                // propagate, and the caller then returns null.
                licenseItemList.add(LicenseItem.parserLicenseFromXmlText(licenseInfo_i));
            }
            
           resultSet.setLicenseList(licenseItemList);
        }
        return resultSet;
    }
    

    /**
     * 단말 Android ID 조회
     * **/
    public static String getAndroidId(){
    	String getValue = Settings.Secure.getString(getInstance().mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    	if(getValue==null){
    		getValue = "1111-TEST-ANDROID";	// 아이디 획득 실패시
    	}
    	
    	return getValue;
    }

    /**
     * 파일 권한 설정 (현재는 아무 작업도 하지 않음)
     * **/
    public static void setPermission(File file, boolean read, boolean write, boolean execute, boolean ownerOnly) {
    }

	/**
	 * 경로/PDF/{eBookId}/META-INF 폴더 생성
	 * 
	 * @return META-INF 경로, 실패시 ""
	 * **/
	public String FolderMaker(String strPath){
		 String metaPath = "";

		 try{
			 String path = "";
			 String strFullFileName = "";

			 // 파일 명만 추출(ex /a/b/c/xx.txt --> xx.txt)
			 int nPos = strPath.lastIndexOf("/");
			 // Without any "/" the folders are created relative to the process working directory,
			 // because path stays empty.
			 if( nPos >= 0 ){
				 strFullFileName = strPath.substring(nPos+1);
				 path = strPath.substring(0, nPos+1);
			 } else {
				 strFullFileName = strPath;
			 }

			 // 파일 명만 추출(ex xx.txt --> xx)
			 nPos = strFullFileName.lastIndexOf(".");
			 // A name without "." makes lastIndexOf return -1, substring then throws, and the
			 // catch below leaves the result "".
			 String strEBookID =  strFullFileName.substring(0, nPos);
			 
			 File f = new File(path,"PDF");
			 if(!f.exists()){
			 f.mkdirs();
			 }
			
			 f = new File(path+"PDF/",strEBookID);
			 if(!f.exists()){
			 f.mkdir();
			 }
			
			 f = new File(path+"PDF/"+strEBookID+"/","META-INF");
			 if(!f.exists()){
			 f.mkdir();
			 }
			 // The path is returned whether or not the mkdir calls succeeded; only an exception
			 // produces "".
			 metaPath = f.getPath();
	 	 }catch (Exception e) {
	 	 }
	 return metaPath;
	}

}
