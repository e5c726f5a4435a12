/*
 * Routes DRM calls to one of two managers by a version string held in a static field: only the
 * exact value "1" selects IDSClientManager_v2, and any other value, including null, selects
 * IDSClientManager. Depending on the call, the version "1" paths first adapt arguments, joining
 * user id and mall id as user@mall or rewriting the DRM address through drmUrl_v2. Because version
 * is static, getManager, the constructor and getAndroidId all share it, and the last value set
 * decides routing for every caller.
 */
package kr.co.pelbenex.ebook.drm;

import com.soltetor.viewer.provider.item.LibraryItem;
import android.content.Context;

import java.io.File;
import java.util.List;

import kr.co.pelbenex.ebook.drm.net.SocketManager;
import kr.co.pelbenex.ebook.drm.net.SocketResultSet;

/**
 * 버전 값에 따라 IDSClientManager 또는 IDSClientManager_v2 로 요청을 전달한다.
 */
public class IDSClientHandler {

	static IDSClientHandler client = null;
	private static String version;

	/**
	 * Creates the shared handler on the first call; later calls keep that instance and only
	 * overwrite the static version, so passing another ver switches routing for all existing
	 * holders.
	 */
	public static IDSClientHandler getManager(String ver){
		if(client == null){
			client = new IDSClientHandler(ver);
		}else{
			version = ver;
			
		}
		return client;
	}
	public IDSClientHandler(String ver) {
		version = ver;
	}

	/**
	 * Appends license/service.jsp unless the address already ends in jsp, adding a slash only when
	 * missing: base and base/ both become base/license/service.jsp, and null is returned
	 * unchanged.
	 */
	public static String drmUrl_v2(String drmURL){
		String url = "";
		if(drmURL !=null && !drmURL.endsWith("jsp")){
			if(drmURL.endsWith("/")){
				url = drmURL+"license/service.jsp";
			}else{
				url = drmURL+"/license/service.jsp";
			}
		}else{
			url = drmURL;
		}
		return url;
		
	}
	
	public  SocketResultSet userLogin_license(
			Context appContext,
			String libId, 
			String userId, 
			String passWD, 
			String drmUrl,
			boolean isVerify, String mall_id){

		// For version "1", user kim with mall m1 is sent as kim@m1 and the DRM address is
		// rewritten; the legacy path gets both unchanged and ignores mall_id.
		if(version !=null && version.equals("1")){
			userId = userId +"@"+mall_id;
			drmUrl = drmUrl_v2(drmUrl);
			return IDSClientManager_v2.getInstance(appContext).userLogin_license(
					libId, userId, passWD, drmUrl, isVerify);
		}else{
			return IDSClientManager.getInstance(appContext).userLogin_license(
					libId, userId, passWD, drmUrl, isVerify);
		}
	}
	
	/**
	 * 라이센스 리스트를 가져온다.
	 * */
	public List<LicenseItem> selectLicenseInfo(Context appContext,
			String libId, 
			String drmUrl, String eBookId, String mall_id) {
		
		// Only the address is rewritten here; mall_id is not used on either path.
		if(version !=null && version.equals("1")){
			drmUrl = drmUrl_v2(drmUrl);
			return IDSClientManager_v2.getInstance(appContext).selectLicenseInfo(
					libId, drmUrl, eBookId);
		}else{
			return IDSClientManager.getInstance(appContext).selectLicenseInfo(
					libId, drmUrl, eBookId);
		}
	} 
	
	
	
	public SocketResultSet processDownloadBook(Context appContext,
			LibraryItem libItem, 
			SocketManager.DownloadCallBack callback, 
			String ids_user_id,String mall_id, boolean isVerify) throws Exception{
		
		// The v2 manager takes mall_id as its own argument instead of a joined user id; the legacy
		// manager never sees it.
		if(version !=null && version.equals("1")){
			return IDSClientManager_v2.getInstance(appContext).processDownloadBook(
					libItem, callback, ids_user_id,mall_id, isVerify);
		}else{
			return IDSClientManager.getInstance(appContext).processDownloadBook(
					libItem, callback, ids_user_id, isVerify);
		}
		
		
	} 
	
	/**
	 * 암호화 해제 함수 
	 * */
	public File verifyAndDecrypt(
			Context appContext,
			String library_id,
			String ids_user_id,
			String ids_internal_id,
			File encData, 
			boolean removeEncData, String mall_id){
		
		if(version !=null && version.equals("1")){
			ids_user_id = ids_user_id +"@"+mall_id;
			return IDSClientManager_v2.getInstance(appContext).verifyAndDecrypt(
					library_id, ids_user_id, ids_internal_id, encData, removeEncData);
		}else{
			return IDSClientManager.getInstance(appContext).verifyAndDecrypt(
					library_id, ids_user_id, ids_internal_id, encData, removeEncData);
		}
	}
	
	
	/**
	 * 암호화 해제 함수 
	 * */
	public File verifyAndDecryptNoneDrm(
			Context appContext,
			String library_id,
			String ids_user_id,
			String ids_internal_id,
			File encData, 
			boolean removeEncData, String mall_id){
		
		if(version !=null && version.equals("1")){
			ids_user_id = ids_user_id +"@"+mall_id;
			return IDSClientManager_v2.getInstance(appContext).verifyAndDecryptNoneDrm(
					library_id, ids_user_id, ids_internal_id, encData, removeEncData);
		}else{
			return IDSClientManager.getInstance(appContext).verifyAndDecryptNoneDrm(
					library_id, ids_user_id, ids_internal_id, encData, removeEncData);
		}
	}
	
	
	
	
	public File verifyAndDecryptForPDF(
			Context appContext,
			String library_id, 
			String ids_user_id, 
			String book_key,
			File encData,
			boolean removeEncData,String mall_id){
		
		if(version !=null && version.equals("1")){
			ids_user_id = ids_user_id +"@"+mall_id;
			return IDSClientManager_v2.getInstance(appContext).verifyAndDecryptForPDF(
					library_id, ids_user_id, book_key, encData, removeEncData);
		}else{
			return IDSClientManager.getInstance(appContext).verifyAndDecryptForPDF(
					library_id, ids_user_id, book_key, encData, removeEncData);
		}
	}

	public static String  getAndroidId(){
		// Reads the static version, so before any handler exists it is null and the legacy manager
		// answers.
		if(version !=null && version.equals("1")){
			return IDSClientManager_v2.getAndroidId();
		}else{
			return IDSClientManager.getAndroidId();
		}
	}
	
	
}
