package com.soltetor.viewer.provider.item;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.soltetor.viewer.provider.ProviderItem;

/**
 * <code><pre>
 * CLASS
 *  LibraryItem
 *  
 * DESCRIPTION
 *  전자도서관 정보를 Bundle 에 보관하는 항목
 * </pre></code>
 */
public class LibraryItem extends ProviderItem implements Parcelable {

	/**
	 * Restores a library item from the Bundle written by writeToParcel.
	 */
	public static final Parcelable.Creator<LibraryItem> CREATOR
	= new Parcelable.Creator<LibraryItem>() {
	@Override
	public LibraryItem createFromParcel(Parcel source) {
	    return new LibraryItem(source);
	}
	
	@Override
	public LibraryItem[] newArray(int size) {
	    return new LibraryItem[size];
	}
	};
	
	public LibraryItem() {}//end LibraryItem()
	
	public LibraryItem(Parcel source) {
		super(source.readBundle());
	}//end LibraryItem(Parcel source)
	
	
	/**
	 * @param sId 도서관아이디 
	 */
	public void setLibraryId(String sId) {	
		this.putString("_s_id", sId);
	}//end setLibraryId()

	/**
	 * @return 도서관아이디
	 */
	public String getLibraryId() {
		return this.getString("_s_id", "");
	}//end getLibraryId()
	
	
	/**
	 * @param name 도서관이름
	 */
	public void setName(String name) {
		this.putString("_name", name);
	}//end setName()

	/**
	 * @return 전자도서관 이름
	 */
	public String getName() {
		return this.getString("_name", "");
	}//end getName()
	
	/**
	 * @param isRent 상태
	 */
	public void setIsRent(String isRent) {
		this.putString("_is_rent", isRent);
	}//end setIsRent()

	/**
	 * @return 상태
	 */
	public String getIsRent() {
		return this.getString("_is_rent", "");
	}//end getIsRent()

	/**
	 * @param url 도서관url
	 */
	public void setUrl(String url) {
		this.putString("_url", url);
	}//end setUrl()

	/**
	 * @return 도서관 URL
	 */
	public String getUrl() {
		return this.getString("_url", "");
	}//end getUrl()
	
	public void setDRMUrl(String drmurl) {
		this.putString("_drm_url", drmurl);
	}//end setDRMUrl()

	/**
	 * @return DRM URL
	 */
	public String getDRMUrl() {
		return this.getString("_drm_url", "");
	}//end getDRMUrl()
	
	/**
	 * @param logoUrl 도서관로고 url
	 */
	public void setLogoUrl(String logoUrl) {
		this.putString("_logo_url", logoUrl);
	}//end setLogoUrl()

	/**
	 * @return 도서관로고 URL
	 */
	public String getLogoUrl() {
		return this.getString("_logo_url", "");
	}//end getLogoUrl()

	/**
	 * @param isFavorites
	 */
	public void setIsFavorites(boolean isFavorites) {
		this.putBoolean("_is_favorites", isFavorites);
	}//end setIsFavorites()
	
	/**
	 * @param isFavorites
	 */
	public void setIsFavorites(int isFavorites) {
		// Takes the integer form stored in the database and converts it with parseBoolean from
		// ProviderItem, so cursor values and Java booleans share one key.
		this.putBoolean("_is_favorites", parseBoolean(isFavorites));
	}//end setIsFavorites()

	/**
	 * @return the isFavorites
	 */
	public boolean isFavorites() {
		return this.getBoolean("_is_favorites", false);
	}//end isFavorites()
	
	/**
	 * @param isAutoLogin
	 */
	public void setAutoLogin(boolean isAutoLogin) {
		this.putBoolean("_auto_login", isAutoLogin);
	}//end setAutoLogin()
	
	/**
	 * @param isAutoLogin
	 */
	public void setAutoLogin(int isAutoLogin) {
		this.putBoolean("_auto_login", parseBoolean(isAutoLogin));
	}//end setAutoLogin()

	/**
	 * @return the isAutoLogin
	 */
	public boolean getAutoLogin() {
		// Auto login is on by default when the key is absent. This differs from isFavorites, which
		// defaults to false.
		return this.getBoolean("_auto_login", true);
	}//end getAutoLogin()
	
	/**
	 * @param isAutoReturn
	 */
	public void setAutoReturn(boolean isAutoReturn) {
		this.putBoolean("_auto_return", isAutoReturn);
	}//end setAutoReturn()
	
	/**
	 * @param isAutoReturn
	 */
	public void setAutoReturn(int isAutoReturn) {
		this.putBoolean("_auto_return", parseBoolean(isAutoReturn));
	}//end setAutoReturn()

	/**
	 * @return the isAutoReturn
	 */
	public boolean getAutoReturn() {
		// Auto return is also on by default when the key is absent.
		return this.getBoolean("_auto_return", true);
	}//end getAutoReturn()
	
	/**
	 * @param userId 수동 로그인 아이디
	 */
	public void setUserId(String userId) {
		this.putString("_user_id", userId);
	}//end setUserId()

	/**
	 * @return userId 수동 로그인 아이디
	 */
	public String getUserId() {
		return this.getString("_user_id", "");
	}//end getUserId()
	
	/**
	 * @param userPass 수동 로그인 비밀번호
	 */
	public void setUserPass(String userPass) {
		// The password is kept as a plain string in the Bundle, and that Bundle is copied whole
		// when the item is parceled.
		this.putString("_user_pass", userPass);
	}//end setUserPass()

	/**
	 * @return userPass 수동 로그인 비밀번호
	 */
	public String getUserPass() {
		return this.getString("_user_pass", "");
	}//end getUserPass()

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeBundle(this.getProviderItemData());
	}//end writeToParcel()
	
	/**
	 * Cursor 를 LibraryItem 파싱하는 작업
	 */
	public static final LibraryItem parseLibraryItem(Cursor c) {
				
		// Boolean columns are read as ints and go through the int setters, so the stored values
		// must be integers.
		LibraryItem item = new LibraryItem();
		
		item.setId(c.getInt(c.getColumnIndexOrThrow("_id")));
		item.setLibraryId(c.getString(c.getColumnIndexOrThrow("_s_id")));
		item.setName(c.getString(c.getColumnIndexOrThrow("_name")));
		item.setIsFavorites(c.getInt(c.getColumnIndexOrThrow("_is_favorites")));
		item.setUrl(c.getString(c.getColumnIndexOrThrow("_url")));
		item.setDRMUrl(c.getString(c.getColumnIndexOrThrow("_drm_url")));
		item.setLogoUrl(c.getString(c.getColumnIndexOrThrow("_logo_url")));
		// "_is_rent" is read as a string, not a flag, so getIsRent returns the raw column text.
		item.setIsRent(c.getString(c.getColumnIndexOrThrow("_is_rent")));
		item.setAutoLogin(c.getInt(c.getColumnIndexOrThrow("_auto_login")));
		item.setAutoReturn(c.getInt(c.getColumnIndexOrThrow("_auto_return")));
		item.setUserId(c.getString(c.getColumnIndexOrThrow("_user_id")));
		item.setUserPass(c.getString(c.getColumnIndexOrThrow("_user_pass")));
		
		return item;
	}//end parseLibraryItem()
	
}//end LibraryItem
