package com.soltetor.viewer.provider.item;

import android.database.Cursor;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import com.soltetor.viewer.provider.ProviderItem;

/**
 * <code><pre>
 * CLASS
 *  SettingItem
 *  
 * DESCRIPTION
 *  뷰어 환경설정을 Bundle 에 보관하는 항목
 * </pre></code>
 */
public class SettingItem extends ProviderItem implements Parcelable {

	/**
	 * Restores a setting item from the Bundle written by writeToParcel.
	 */
	public static final Parcelable.Creator<SettingItem> CREATOR
	= new Parcelable.Creator<SettingItem>() {
	@Override
	public SettingItem createFromParcel(Parcel source) {
	    return new SettingItem(source);
	}
	
	@Override
	public SettingItem[] newArray(int size) {
	    return new SettingItem[size];
	}
	};
	
	public SettingItem() {}//end SettingItem()
	
	public SettingItem(Parcel source) {
		super(source.readBundle());
	}//end SettingItem(Parcel source)
	
	public void setLibId(String sId) {
		this.putString("_s_id", sId);
	}//end setLibId()
	
	public String getLibId() {
		return this.getString("_s_id", "");
	}//end getLibId() 
	

	/**
	 * @param bookId
	 */
	public void setBookId(String bookId) {
		this.putString("_book_id", bookId);
	}//end setBookId()
	
	public String getBookId() {
		return this.getString("_book_id", "");
	}//end getBookId() 
	
	/**
	 * @param brightness the brightness to set
	 */
	public void setBrightness(float brightness) {
		this.putFloat("_brightness", brightness);
	}//end setBrightness()

	/**
	 * @return the brightness
	 */
	public float getBrightness() {
		// Brightness falls back to 0.5f when unset. This is presumably a fraction, but the code
		// does not check its range.
		return this.getFloat("_brightness", 0.5f);
	}//end getBrightness()

	/**
	 * @param isScreenLock the isScreenLock to set
	 */
	public void setScreenLock(int isScreenLock) {
		this.putInt("_screen_lock", isScreenLock);
	}//end setScreenLock()

	/**
	 * @return the isScreenLock
	 */
	public int isScreenLock() {
		return this.getInt("_screen_lock", 0);
	}//end isScreenLock()

	/**
	 * @param color the highlight color to set
	 */
	public void setHighlightColor(int color) {
		this.putInt("_highlight_color", color);
	}//end setHighlightColor()

	/**
	 * @return the highlight color
	 */
	public int getHighlightColor() {
		// With no stored color, the highlight and memo colors both fall back to the same opaque
		// gray, parsed on each call.
		return this.getInt("_highlight_color", Color.parseColor("#cccccc"));
	}//end getHighlightColor()
	
	/**
	 * set memo color
	 */
	public void setMemoColor(int color) {
		this.putInt("_memo_color", color);
	}//end setMemoColor()

	/**
	 * @return the memo color
	 */
	public int getMemoColor() {
		return this.getInt("_memo_color", Color.parseColor("#cccccc"));
	}//end getMemoColor()
	
	/**
	 * @param isBookmakrMemo
	 */
	public void setBookmarkMemo(int isBookmakrMemo) {
		this.putInt("_bookmark_memo", isBookmakrMemo);
	}//end setBookmarkMemo()

	/**
	 * @return the isBookmarkMemo
	 */
	public int isBookmarkMemo() {
		return this.getInt("_bookmark_memo", 0);
	}//end isBookmarkMemo()
	
	/**
	 * @param visibleNo 페이지번호 보이기 유무
	 */
	public void setVisiblePageNo(int visibleNo) {
		this.putInt("_visible_page_no", visibleNo);
	}//end setVisiblePageNo()

	/**
	 * @return 페이지번호 보이기 유무
	 */
	public int isVisiblePageNo() {
		return this.getInt("_visible_page_no", 0);
	}//end isVisiblePageNo()
	
	/**
	 * @param setPageFlip 슬라이드 방식
	 */
	public void setPageFlip(int setPageFlip) {
		// Unlike every other key here, this one has no leading underscore. The cursor column in
		// parseSettingItem must match it exactly.
		this.putInt("page_flip", setPageFlip);
	}//end setPageFlip()

	/**
	 * @return the setPageFlip
	 */
	public int getPageFlip() {
		// Page flip defaults to 2 when unset, and the other int flags in this class default to 0.
		return this.getInt("page_flip", 2);
	}//end getPageFlip()

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeBundle(this.getProviderItemData());
	}//end writeToParcel()
	
	/**
	 * Cursor 를 SettingItem로 파싱하는 작업
	 */
	public static final SettingItem parseSettingItem(Cursor c) {
				
		SettingItem item = new SettingItem();
										
		// Each read uses getColumnIndexOrThrow, so a query missing any of these columns fails with
		// an exception instead of using defaults.
		item.setId(c.getInt(c.getColumnIndexOrThrow("_id")));
		item.setLibId(c.getString(c.getColumnIndexOrThrow("_s_id")));
		item.setBookId(c.getString(c.getColumnIndexOrThrow("_book_id")));
		item.setBrightness(c.getFloat(c.getColumnIndexOrThrow("_brightness")));
		item.setScreenLock(c.getInt(c.getColumnIndexOrThrow("_screen_lock")));
		item.setHighlightColor(c.getInt(c.getColumnIndexOrThrow("_highlight_color")));
		item.setMemoColor(c.getInt(c.getColumnIndexOrThrow("_memo_color")));
		item.setBookmarkMemo(c.getInt(c.getColumnIndexOrThrow("_bookmark_memo")));
		item.setVisiblePageNo(c.getInt(c.getColumnIndexOrThrow("_visible_page_no")));
		item.setPageFlip(c.getInt(c.getColumnIndexOrThrow("page_flip")));
		
		return item;
	}//end parseSettingItem()

}//end SettingItem
