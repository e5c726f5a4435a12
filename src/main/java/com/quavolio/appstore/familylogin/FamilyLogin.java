package com.quavolio.appstore.familylogin;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Entry point for sign-in through the store app: requests go out as implicit intents and results
 * come back through onActivityResult, parsed by parseLoginIntent.
 */
public class FamilyLogin {
		
	
	/**
	 * Broadcast 수신에 사용할 패밀리 사용자 변경에 대한 인텐트 액션.
	 */
	public static final String ACTION_FAMILY_USER_CHANGED = "com.quavolio.appstore.FAMILY_ID_CHG";
	
	/**
	 * The store app's package, the only app that login and logout requests go to.
	 */
	private static final String STORE_PACKAGE = "com.quavolio.appstore";
	
	
	/**
	 * 로그인하기
	 * <pre>
	 * 패밀리 앱에 인증 요청. 앱이 설치되지 않았으면 다운로드 페이지로 이동.
	 * </pre>
	 * @param activity
	 * @param request_code
	 */
	public static void requestLogin(Activity activity, int request_code) {
		requestLogin(activity, request_code, false);
	}
	
	/**
	 * 로그인하기
	 * <pre>
	 * 패밀리 앱에 인증 요청. 앱이 설치되지 않았으면 다운로드 페이지로 이동.
	 * </pre>
	 * @param activity
	 * @param request_code
	 * @param create_if_need 사용자 없을 때 로그인 페이지로 이동시키기 위해 사용. true이면 로그인 페이지로 이동.
	 */
	public static void requestLogin(Activity activity, int request_code, boolean create_if_need) {
		// The public overloads only delegate, so both share one path, and a null activity is
		// silently ignored there.
		internal_requestLogin(activity, request_code, create_if_need);
	}
	
	/**
	 * 로그아웃 하기
	 * <pre>
	 * 패밀리 앱에 인증 요청. 앱이 설치되지 않았으면 다운로드 페이지로 이동.
	 * </pre>
	 * @param activity
	 * @param request_code
	 */
	public static void requestLogout(Activity activity, int request_code) {
		internal_requestLogout(activity, request_code);
	}
	
	/**
	 * 로그인 또는 로그아웃/로그인 변경 후 반환 값으로부터 사용자 파라메터 추출
	 * @param intent
	 * @return
	 */
	public static FamilyUser parseLoginIntent(Intent intent) {
		// A null intent yields null, the same as an intent missing any required extra.
		return intent == null ? null : _parseLoginIntent(intent);
	}

	
	
	
	
	// ==========================
	//        Internals
	// ==========================
	
	public static void internal_requestLogin(Activity activity, int request_code, boolean create_if_need) {
		if(activity != null) {
			// The action string comes from a resource; the intent goes only to the store app, so
			// no other app that declares the same action can answer.
			Intent intent = new Intent(activity.getString(R.string.action_login));
			intent.setPackage(STORE_PACKAGE);
			intent.putExtra("package_name", activity.getPackageName());
			intent.putExtra("create_if_need", create_if_need);
			// The flag stays false only when no activity of the store app resolves the action,
			// which sends the user to the store download page instead.
			boolean bCalled = false;
			try {
				activity.startActivityForResult(intent, request_code);
				bCalled = true;
			} catch (ActivityNotFoundException e) {	}
			if(!bCalled) {
				// If the download URL also has no handler, this startActivity call throws
				// ActivityNotFoundException, which is not caught here.
				Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.appstore_down_url)));
				activity.startActivity(viewIntent);
			}
		}
	}
	
	public static void internal_requestLogout(Activity activity, int request_code) {
		if(activity != null) {
			// Logout sends no create_if_need extra; otherwise it follows the same fallback as
			// login.
			Intent intent = new Intent(activity.getString(R.string.action_logout));
			intent.setPackage(STORE_PACKAGE);
			intent.putExtra("package_name", activity.getPackageName());
			boolean bCalled = false;
			try {
				activity.startActivityForResult(intent, request_code);
				bCalled = true;
			} catch (ActivityNotFoundException e) {	}
			if(!bCalled) {
				Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.appstore_down_url)));
				activity.startActivity(viewIntent);
			}
		}
	}
	
	/**
	 * All five extras must be non-empty; one empty or missing value makes the whole result null,
	 * never a partial user.
	 */
	private static FamilyUser _parseLoginIntent(Intent intent) {
		String user_id = intent.getStringExtra("id");
		if(!TextUtils.isEmpty(user_id)) {
			String device_id = intent.getStringExtra("device_id");
			if(!TextUtils.isEmpty(device_id)) {
				String user_number = intent.getStringExtra("user_number");
				if(!TextUtils.isEmpty(user_number)) {
					String access_token = intent.getStringExtra("access_token");
					if(!TextUtils.isEmpty(access_token)) {
						String cookies = intent.getStringExtra("cookies");
						if(!TextUtils.isEmpty(cookies)) {
							return new FamilyUser(user_id, device_id, user_number, access_token, cookies);
						}
					}
				}
			}
		}
		return null;
	}
}
