/*
 * Implements login against two servers: a CMS reached by an HTTP GET whose XML reply is parsed
 * into an IN3, and a DRM server reached through an IDSClientHandler manager. loginToCMS and
 * loginToDRM each build a new IN3Auth from their server's reply. in3Login uses only the DRM step,
 * while in3Login_v2 runs the CMS step first and goes on to the mall-aware DRM step only if the CMS
 * step succeeded. Each is... method just compares the resulting code with LOGIN_OK. The Context
 * given at construction is passed to the HTTP connection and to the DRM manager.
 */
package kr.co.pelbenex.ebook.service.auth;

import android.content.Context;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import kr.co.beltevan.android.lib.http.BFAHttpConnection;
import kr.co.pelbenex.ebook.drm.IDSClientHandler;
import kr.co.pelbenex.ebook.drm.IDSClientManager;
import kr.co.pelbenex.ebook.drm.net.SocketResultSet;
import kr.co.pelbenex.ebook.service.IN3;
import kr.co.pelbenex.ebook.xpphandler.CMSLoginXPPHandler;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class IN3AuthServiceImpl implements IN3AuthService{
	
	private Context ctx;
	
	public IN3AuthServiceImpl(Context ctx) {
		this.ctx = ctx;
	}
	
	//DRM 로그인 (실제 로그인하는 메서드)
	@Override
	public IN3Auth in3Login(String lib_id, String cmsURL, String drmURL, String id, String pwd){
		
			// cmsURL is not used; the result is exactly what loginToDRM returns.
			IN3Auth drmAuth = loginToDRM(lib_id, drmURL, id, pwd);
			return drmAuth;
		
	}
	
	//DRM 로그인 (성공여부)
	@Override
	public boolean isIn3Login(String lib_id, String cmsURL, String drmURL, String id, String pwd) {
		
		IN3Auth auth = in3Login(lib_id, cmsURL, drmURL, id, pwd);
		
		if(auth.getCode() == IN3Auth.LOGIN_OK){
			return true;
		} else {
			return false;
		}
	}
	
	//CMS 로그인 성공 시 DRM 로그인
		@Override
		public IN3Auth in3Login_v2(String lib_id, String cmsURL, String drmURL, String id, String pwd, String mall_id){
			IN3Auth cmsAuth = loginToCMS(cmsURL, id, pwd);
			// On CMS failure the CMS result is returned as is, so the caller gets LOGIN_FAIL with
			// the CMS message and no DRM attempt is made.
			if(cmsAuth.getCode() == IN3Auth.LOGIN_OK){
			IN3Auth drmAuth = loginToDRM_v2(lib_id, drmURL, id, pwd, mall_id);
			return drmAuth;
			}
			
			else {
			return cmsAuth;
			}
		}
		
		@Override
		public boolean isIn3Login_v2(String lib_id, String cmsURL, String drmURL, String id, String pwd, String mall_id) {
			
			IN3Auth auth = in3Login_v2(lib_id, cmsURL, drmURL, id, pwd, mall_id);
			
			if(auth.getCode() == IN3Auth.LOGIN_OK){
				return true;
			} else {
				return false;
			}
		}
	
	//CMS 로그인 (성공여부)
	@Override
	public boolean isLoginToCMS(String cmsURL, String id, String pwd) {
		
		IN3Auth cmsAuth = loginToCMS(cmsURL, id, pwd);
		
		if(cmsAuth.getCode() == IN3Auth.LOGIN_OK) {
			return true;
		}
		
		else {
			return false;
		}
	}
	
	//CMS 개별로그인
	@Override
	public IN3Auth loginToCMS(String cmsURL, String id, String pwd) {
		
		String loginURL = "";
		
		String baseURL = cmsURL;
		// Drops one trailing slash so the path is not doubled: "base/" and "base" both give
		// "base/xml_loginl.php". cmsURL must be non-null.
		if(baseURL.endsWith("/")) {
			baseURL = baseURL.substring(0, baseURL.length()-1);
		}
		
		loginURL = baseURL + "/xml_loginl.php";
		
		IN3 in3 = null;
		
		// Any network or parse exception is only printed; in3 stays null and is reported below as
		// a failed login.
		try {
			in3 = getIN3ForLogin(loginURL, id, pwd);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		IN3Auth auth = new IN3Auth(); //로그인정보
		
		if(in3 == null) { //응답을 받지 못한 경우
			
			auth.setCode(IN3Auth.LOGIN_FAIL);
			auth.setLogonID(id);
			auth.setLogonPassword(pwd);
			auth.setCmsURL(cmsURL);
			auth.setMessage("\ub85c\uadf8\uc778\uc5d0 \uc2e4\ud328\ud588\uc2b5\ub2c8\ub2e4.\n\uc7a0\uc2dc \ud6c4 \ub2e4\uc2dc \uc2dc\ub3c4\ud574\uc8fc\uc138\uc694.");
			
		}
		
		else if("N".equalsIgnoreCase(in3.getCode())) { //로그인 실패 응답
			
			auth.setCode(IN3Auth.LOGIN_FAIL); //Ex)failed = -1
			auth.setLogonID(id);
			auth.setLogonPassword(pwd);
			auth.setCmsURL(cmsURL);
			auth.setMessage(in3.getMessage());
			
		}
		
		// CMS로그인에 성공이라면
		else {
			auth.setCode(IN3Auth.LOGIN_OK);
			auth.setLogonID(id);
			auth.setLogonPassword(pwd);
			auth.setCmsURL(cmsURL);
		}
		
		return auth;
	}
	
	//DRM 개별 로그인
	@Override
	public IN3Auth loginToDRM(String lib_id, String drmURL, String id, String pwd) {
		
		// drmURL is replaced by the helper's result, and that value, not the caller's, is the one
		// stored in the result object.
		drmURL = IDSClientHandler.drmUrl_v2(drmURL);
		
		SocketResultSet resultSet = IDSClientHandler.getManager("0").userLogin_license(ctx, lib_id, id, pwd, drmURL, false, null);
		
		IN3Auth auth = new IN3Auth();
		
		//resultSet code=0(성공), code=1(서버에러), code=2(로그인오류), code=3(세션체크실패)
		if(resultSet.getResCode().equals("0")){
			
			//DRM로그인에 성공
			auth.setCode(IN3Auth.LOGIN_OK);
			auth.setMsgCode(resultSet.getResCode());
			auth.setMessage(resultSet.getResMessage());
			auth.setLogonID(id);
			auth.setLogonPassword(pwd);
			auth.setDrmURL(drmURL);
			auth.setLicenseList(resultSet.getLicenseList());
			// The unique id is read from the DRM manager's profile after login, under the key
			// "session.user.id"; loginToDRM_v2 does not set it.
			auth.setUniqueId((String)IDSClientManager.getInstance(ctx).getProfileInfo().get("session.user.id"));
			
		} else {
			
			// Maps DRM result codes: "1" goes to DRM_SERVER_FAIL, both "2" and "3" go to
			// DRM_LOGIN_FAIL, and anything else goes to LOGIN_FAIL. On failure only code, msgCode
			// and message are filled, so the ID, URL and license list stay null.
			if(resultSet.getResCode().equals("1")) {
				auth.setCode(IN3Auth.DRM_SERVER_FAIL);
			}else if(resultSet.getResCode().equals("2")) {
				auth.setCode(IN3Auth.DRM_LOGIN_FAIL);
			} else if(resultSet.getResCode().equals("3")) {
				auth.setCode(IN3Auth.DRM_LOGIN_FAIL);
			} else {
				auth.setCode(IN3Auth.LOGIN_FAIL);
			}
			
			auth.setMsgCode(resultSet.getResCode());
			auth.setMessage(resultSet.getResMessage());
			
		}
		
		return auth;
	}

	//DRM 개별로그인 (성공여부)
	@Override
	public boolean isLoginToDRM(String lib_id, String drmURL, String id, String pwd) {
		
		IN3Auth auth = loginToDRM(lib_id, drmURL, id, pwd);
		
		if(auth.getCode() == IN3Auth.LOGIN_OK){
			return true;
		} else {
			return false;
		}
	}
	
	//mall_id를 함께 보내는 DRM 로그인
	public IN3Auth loginToDRM_v2(String lib_id, String drmURL, String id, String pwd, String mall_id){
		drmURL = IDSClientHandler.drmUrl_v2(drmURL);
		
		// Same flow as loginToDRM, but through manager "1" with mall_id passed instead of null,
		// and without reading the unique id afterwards.
		SocketResultSet resultSet = IDSClientHandler.getManager("1").userLogin_license(ctx, lib_id, id, pwd, drmURL, false, mall_id);
		
		IN3Auth auth = new IN3Auth();
		
		//resultSet code=0(성공), code=1(서버에러), code=2(로그인오류), code=3(세션체크실패)
		if(resultSet.getResCode().equals("0")){
			
			//DRM로그인에 성공
			auth.setCode(IN3Auth.LOGIN_OK);
			auth.setMsgCode(resultSet.getResCode());
			auth.setMessage(resultSet.getResMessage());
			auth.setLogonID(id);
			auth.setLogonPassword(pwd);
			auth.setDrmURL(drmURL);
			auth.setLicenseList(resultSet.getLicenseList());
			
		} else { 
			
			if(resultSet.getResCode().equals("1")) {
				auth.setCode(IN3Auth.DRM_SERVER_FAIL);
			}else if(resultSet.getResCode().equals("2")) {
				auth.setCode(IN3Auth.DRM_LOGIN_FAIL);
			} else if(resultSet.getResCode().equals("3")) {
				auth.setCode(IN3Auth.DRM_LOGIN_FAIL);
			} else {
				auth.setCode(IN3Auth.LOGIN_FAIL);
			}
			
			auth.setMsgCode(resultSet.getResCode());
			auth.setMessage(resultSet.getResMessage());
			
		}
		
		return auth;
	}
	
	public boolean isLoginToDRM_v2(String lib_id, String drmURL, String id, String pwd) {
		
		// Reports the result of loginToDRM, which uses manager "0" and no mall id.
		IN3Auth auth = loginToDRM(lib_id, drmURL, id, pwd);
		
		if(auth.getCode() == IN3Auth.LOGIN_OK){
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	public InputStream getIN3ForStream(String loginURL, String id, String pwd) throws Exception {
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		params.add(new BasicNameValuePair("user_id", id));
		params.add(new BasicNameValuePair("user_pw", pwd));
		
		String url = loginURL;
		
		// Builds a new connection for each call from the stored Context; the credentials go out as
		// the user_id and user_pw query parameters of a GET.
		BFAHttpConnection http = new BFAHttpConnection(ctx);
		
		return http.getHttpGetStream(url, params);
	}
	
	@Override
	public IN3 getIN3ForLogin(String loginURL, String id, String pwd) throws Exception {
	
		InputStream is = getIN3ForStream(loginURL, id, pwd);
		
		// Parses the XML response into an IN3; exceptions from the request or the parser propagate
		// to the caller.
		CMSLoginXPPHandler xppHandler = new CMSLoginXPPHandler(is);
		
		IN3 in3 = xppHandler.getIN3();
		
		return in3;
	}
}
