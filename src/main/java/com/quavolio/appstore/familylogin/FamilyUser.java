package com.quavolio.appstore.familylogin;

import android.text.TextUtils;
import android.webkit.CookieManager;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 패밀리 사용자 정보
 *
 */
public class FamilyUser {
	
	/**
	 * The doc comments sit after each field, so Javadoc attaches them to the next field, not this
	 * one.
	 */
	private String mUserId;		/** 사용자 id */
	private String mDeviceId;	/** 디바이스 id */
	private String mUserNumber;	/** 사용자 번호 */
	private String mAuthToken;	/** 인증 토큰 */
	private String mCookies;	/** 쿠키 정보 */
	
	protected FamilyUser(String userid, String deviceid, String usernumber, String authtoken, String cookies) {
		this.mUserId = userid;
		this.mDeviceId = deviceid;
		this.mUserNumber = usernumber;
		this.mAuthToken = authtoken;
		this.mCookies = cookies;
	}
	
	@Override
	public String toString() {
		return String.format("FamilyUser(%s,%s,...)", mUserId, mDeviceId);
	}
	
	/**
	 * Only the user id is compared, so the same user on another device or with a new token is
	 * equal. hashCode is not overridden to match.
	 */
	@Override
	public boolean equals(Object o) {
		if(o != null && o instanceof FamilyUser) {
			FamilyUser user = (FamilyUser)o;
			// mUserId is non-empty when built through parseLoginIntent, but a direct constructor
			// call with a null id makes this throw.
			return this.mUserId.equals(user.mUserId);
		}
		return false;
	}

	/**
	 * 사용자 id
	 * @return
	 */
	public String getId() {
		return mUserId;
	}
	
	/**
	 * 디바이스 id
	 * @return
	 */
	public String getDeviceId() {
		return mDeviceId;
	}
	
	
	/**
	 * 패밀리 사용자 번호 
	 * @return
	 */
	public String getUserNumber() {
		return mUserNumber;
	}

	/**
	 * 패밀리 인증 토큰.
	 * @return
	 */
	public String getAuthToken() {
		return mAuthToken;
	}
	
	/**
	 * 쿠키 정보
	 * <pre>
	 * json 텍스트(array of string line)
	 * </pre>
	 * @return
	 */
	public String getCookies() {
		return mCookies;
	}

	/**
	 * CookieManager 등록
	 * <pre>
	 * WebView에 적용할 CookieManager를 등록.
	 * </pre>
	 * @param domain 등록할 쿠키의 도메인의 호스트 주소 ( not null or empty )
	 */
	public boolean addCookieManager(String domain) {
		// An empty cookie string returns false. After that, a JSON parse failure still returns
		// true with nothing set.
		if(TextUtils.isEmpty(mCookies)) {
			return false;
		}
		else {
			// 파싱 -> JSONArray of String
			JSONArray cache = null;
			try {
				cache = new JSONArray(mCookies);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if(cache != null) {
				final int count = cache.length();
				final CookieManager cman = CookieManager.getInstance();
				for(int i=0; i<count; ++i) {
					// optString turns non-string entries into text, and empty lines are skipped,
					// so a bad element never stops the loop.
					String line = cache.optString(i);
					if(!TextUtils.isEmpty(line)) {
						// setCookie is called once per JSON entry, and each entry is used as one
						// whole Set-Cookie line for the domain.
						cman.setCookie(domain, line);
					}
				}
			}
			return true;
		}
	}
}
