/*
 * Declares the login operations: CMS and DRM logins that return a filled IN3Auth, boolean forms
 * that reduce that result to whether its code equals LOGIN_OK, and two lower-level calls that
 * fetch the raw CMS login response as a stream or as a parsed IN3.
 */
package kr.co.pelbenex.ebook.service.auth;

import java.io.InputStream;

import kr.co.pelbenex.ebook.service.IN3;

public interface IN3AuthService {

	boolean isIn3Login(String lib_id, String cmsURL, String drmURL, String id, String pwd);
	
	// 실제 로그인 요청을 하는 메서드(DRM 로그인)
	IN3Auth in3Login(String lib_id, String cmsURL, String drmURL, String id, String pwd);
					
	// CMS 로그인 후 DRM 로그인
	IN3Auth in3Login_v2(String lib_id, String cmsURL, String drmURL, String id, String pwd, String mall_id);

	boolean isIn3Login_v2(String lib_id, String cmsURL, String drmURL, String id, String pwd, String mall_id);
	
	boolean isLoginToCMS(String cmsURL, String id, String pwd);
					
	IN3Auth loginToCMS(String cmsURL, String id, String pwd);
	
	boolean isLoginToDRM(String lib_id, String drmURL, String id, String pwd);

	IN3Auth loginToDRM(String lib_id, String drmURL, String id, String pwd);

	IN3 getIN3ForLogin(String loginURL, String id, String pwd) throws Exception;
	
	InputStream getIN3ForStream(String loginURL, String id, String pwd) throws Exception;

}
