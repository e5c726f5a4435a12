package com.soltetor.viewer.provider.item;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.soltetor.viewer.app.ViewerSettings;
import com.soltetor.viewer.provider.ProviderItem;

/**
 * <code><pre>
 * CLASS
 *  FontItem
 *  
 * DESCRIPTION
 *  글꼴 및 본문 표시 설정을 Bundle 에 보관하는 항목
 * </pre></code>
 */
public class FontItem extends ProviderItem implements Parcelable {

	/**
	 * Restores a font item from the Bundle written by writeToParcel.
	 */
	public static final Parcelable.Creator<FontItem> CREATOR
	= new Parcelable.Creator<FontItem>() {
	@Override
	public FontItem createFromParcel(Parcel source) {
	    return new FontItem(source);
	}
	
	@Override
	public FontItem[] newArray(int size) {
	    return new FontItem[size];
	}
	};
	
	public FontItem() {}//end FontItem()
	
	public FontItem(Parcel source) {
		super(source.readBundle());
	}//end FontItem(Parcel source)
	
	public void setLibId(String sId) {
		// Shares the "_s_id" key with the other items, and here it holds the library id.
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
		// Book id is a String here, while BookmarkItem stores it as an int under the same key.
		return this.getString("_book_id", "");
	}//end getBookId() 
	
	public void setKeep(int isKeep) {
		this.putInt("_is_keep", isKeep);
	}//end setKeep()
	
	public int isKeep() {
		// Stored as an int flag rather than a boolean, and 0 when absent.
		return this.getInt("_is_keep", 0);
	}//end isKeep()
	
	/**
	 * @param fontSize the fontSize to set
	 */
	public void setFontSize(int fontSize) {
		this.putInt("_font_size", fontSize);
	}

	/**
	 * @return the fontSize
	 */
	public int getFontSize() {
		// When nothing is stored, each getter falls back to the ViewerSettings default, so an
		// empty item still renders with the standard layout.
		return this.getInt("_font_size", ViewerSettings.FontSize.getDefault().getPercent());
	}

	/**
	 * @param font the font to set
	 */
	public void setFontFace(int font) {
		this.putInt("_font_face", font);
	}//end setFontFace()

	/**
	 * @return the font
	 */
	public int getFontFace() {
		return this.getInt("_font_face", ViewerSettings.FontFace.DEFAULT.getIndex());
	}//end getFontFace()

	/**
	 * 줄간격 형식으로 저장된다.
	 * @param lineHeight
	 */
	public void setLineHeight(int lineHeight) {
		this.putInt("_line_height", lineHeight);
	}//end setLineHeight()

	/**
	 * 줄간격 형식으로 리턴된다.
	 */
	public int getLineHeight() {
		// The default line height is the HEIGHT_1_0 entry, not a getDefault() call like the font
		// size and align.
		return this.getInt("_line_height", ViewerSettings.LineHeight.HEIGHT_1_0.getHeight());
	}//end getLineHeight()

	/**
	 * @param hMgNum 여백
	 */
	public void setMargin(int hMgNum) {
		this.putInt("_blank_margin", hMgNum);
	}//end setMargin()

	/**
	 * @return 여백
	 */
	public int getMargin() {
		return this.getInt("_blank_margin", ViewerSettings.Margin.MARGIN_1_0.getMargin());
	}//end getMargin()
	

	/**
	 * @param align 정렬 방식
	 */
	public void setAlign(int align) {
		this.putInt("_align", align);
	}//end setAlign()

	/**
	 * @return 정렬 방식
	 */
	public int getAlign() {
		return this.getInt("_align", ViewerSettings.Align.getDefault().getIndex());
	}//end getAlign()
	
	public void setTouchMode(int mode) {
		this.putInt("_touch_mode", mode);
	}//end setTouchMode()
	
	 public int getTouchMode(){
		return this.getInt("_touch_mode", ViewerSettings.TouchMode.DEFAULT.getIndex());
	}//end getTouchMode()

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flag) {
		dest.writeBundle(this.getProviderItemData());
	}//end writeToParcel()
	
	/**
	 * Cursor 를 FontItem로 파싱하는 작업
	 */
	public static final FontItem parseFontItem(Cursor c) {
				
		// Every column must be present in the cursor, because each read uses
		// getColumnIndexOrThrow.
		FontItem item = new FontItem();
										
		item.setId(c.getInt(c.getColumnIndexOrThrow("_id")));
		item.setLibId(c.getString(c.getColumnIndexOrThrow("_s_id")));
		item.setBookId(c.getString(c.getColumnIndexOrThrow("_book_id")));
		item.setKeep(c.getInt(c.getColumnIndexOrThrow("_is_keep")));
		item.setFontSize(c.getInt(c.getColumnIndexOrThrow("_font_size")));
		item.setFontFace(c.getInt(c.getColumnIndexOrThrow("_font_face")));
		item.setLineHeight(c.getInt(c.getColumnIndexOrThrow("_line_height")));
		item.setMargin(c.getInt(c.getColumnIndexOrThrow("_blank_margin")));
		item.setAlign(c.getInt(c.getColumnIndexOrThrow("_align")));
		item.setTouchMode(c.getInt(c.getColumnIndexOrThrow("_touch_mode")));
		
		return item;
	}//end parseFontItem()

}//end FontItem
