package com.soltetor.viewer.provider.item;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.soltetor.viewer.provider.ProviderItem;

import kr.co.pelbenex.ebook.engine.epub30.IBookmarkMarker;

/**
 * <code><pre>
 * CLASS
 *  BookmarkItem
 *  
 * DESCRIPTION
 *  북마크 정보를 Bundle 에 보관하는 항목
 * </pre></code>
 */
public class BookmarkItem extends ProviderItem implements Parcelable, IBookmarkMarker{
	
	/**
	 * Rebuilds a bookmark from the Bundle written by writeToParcel, so both sides must keep using
	 * a single Bundle.
	 */
	public static final Parcelable.Creator<BookmarkItem> CREATOR
	= new Parcelable.Creator<BookmarkItem>() {
	@Override
	public BookmarkItem createFromParcel(Parcel source) {
	    return new BookmarkItem(source);
	}
	
	@Override
	public BookmarkItem[] newArray(int size) {
	    return new BookmarkItem[size];
	}
	};
	
	public BookmarkItem() {}//end BookmarkItem()
	
	public BookmarkItem(Parcel source) {
		// Reads back the whole Bundle that writeToParcel wrote. Every field lives in that Bundle,
		// so adding a field needs no change here.
		super(source.readBundle());
	}//end BookmarkItem(Parcel source)
	
	/**
	 * Stores the fields under the same keys the cursor columns use, so parseBookmarkItem and the
	 * Bundle stay in step.
	 */
	private BookmarkItem(int markerIndex, int pageNum, String markerId, String fileName, String date) {
		setMarkerIndex(markerIndex);
		setMarkerId(markerId);
		setPageNum(pageNum);
        setFileName(fileName);
        setDate(date);
	}//end BookmarkItem()
	
	private BookmarkItem(int index, int markerIndex, int pageNum, String markerId, String fileName, String date) {
		this(markerIndex, pageNum, markerId, fileName, date);
        setBookId(index);
	}//end BookmarkItem()
	
	/**
	 * The book id is stored under "_book_id", yet parseBookmarkItem never reads that column. Items
	 * built from a cursor return -1 from getBookId.
	 */
	public BookmarkItem(int index, int markerIndex, int pageNum, String markerId, String fileName, String date, int mFileIndex, float mFileOffset) {
		this(index, markerIndex, pageNum, markerId, fileName, date);
		setFileIndex(mFileIndex);
        setFileOffset(mFileOffset);
	}//end BookmarkItem()
	
	public void setMarkerId(String markerId) {
		this.putString("_s_id", markerId);
	}//end setMarkerId()

	@Override
	public String getMarkerId() {
		// Returns an empty string when no marker id was stored.
		return this.getString("_s_id", "");
    }//end getMarkerId()
	
	public void setMarkerIndex(int markerIndex) {
		this.putInt("_start", markerIndex);
	}//end setMarkerIndex()
	
	@Override
	public int getMarkerIndex() {
		// Returns -1 when no start index was stored, so callers can tell a missing marker from
		// index 0.
		return this.getInt("_start", -1);
    }//end getMarkerIndex()
	
	/**
	 * 
	 * @param bookId
	 */
	public void setBookId(int bookId) {
		this.putInt("_book_id", bookId);
	}//end setBookId()
	
	/**
	 * Key값이 없거나 잘못 들어왔을경우 -1을 return한다.
	 * @return bookId
	 */
	public int getBookId() {
		return this.getInt("_book_id", -1);
    }//end getBookId()
	

	/**
	 * 
	 * @param fileName
	 */
	public void setFileName(String fileName) {
		this.putString("_file_name", fileName);
	}//end setFileName()
	
	/**
	 * Key값이 없거나 잘못 들어왔을경우 빈 문자열을 return한다.
	 * @return fileName
	 */
	public String getFileName() {
		return this.getString("_file_name", "");
    }//end getFileName()
	
	public void setDate(String date) {
		
		this.putString("_date", date);
	}//end setDate()
	
	/**
	 * 
	 * @return  날짜 및 시간
	 */
	public String getDate() {
		
		return this.getString("_date", "");
    }//end getDate()
	
	public void setFileIndex(int index){
		this.putInt("_file_index", index);
	}//end setFileIndex(int index)

	public int getFileIndex(){
		// Defaults to 0, unlike the other int getters here, so a missing file index reads as the
		// first file.
		return this.getInt("_file_index", 0);
	}//end getFileIndex()
	
	/**
	 * @param mFileOffset the mFileOffset to set
	 */
	public void setFileOffset(float mFileOffset) {
		this.putFloat("_file_offset", mFileOffset);
	}//end setFileOffset()

	/**
	 * @return the mFileOffset
	 */
	public float getFileOffset() {
		return this.getFloat("_file_offset", 0);
	}//end getFileOffset()
	
	
	/**
	 * @param pageNum the pageNum to set
	 */
	@Override
	public void setPageNum(int pageNum) {
		this.putInt("_page_num", pageNum);
	}

	@Override
	public int getPageNum() {
		// Returns -1 when no page number was stored.
		return this.getInt("_page_num", -1);
	}//end getPageNum()
	

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeBundle(this.getProviderItemData());
	}//end writeToParcel()
	
	/**
	 * Cursor 를 BookmarkItem로 파싱하는 작업
	 */
	public static final BookmarkItem parseBookmarkItem(Cursor c) {
				
		// getColumnIndexOrThrow throws IllegalArgumentException if any of these columns is missing
		// from the query projection.
		BookmarkItem item = new BookmarkItem(
				c.getInt(c.getColumnIndexOrThrow("_start")),
				c.getInt(c.getColumnIndexOrThrow("_page_num")),
				c.getString(c.getColumnIndexOrThrow("_s_id")),
				c.getString(c.getColumnIndexOrThrow("_file_name")),
				c.getString(c.getColumnIndexOrThrow("_date"))
				);
		
		// The row id, file index and offset are set after construction because the constructors do
		// not take them.
		item.setId(c.getInt(c.getColumnIndexOrThrow("_id")));
		item.setFileIndex(c.getInt(c.getColumnIndexOrThrow("_file_index")));
		item.setFileOffset(c.getFloat(c.getColumnIndexOrThrow("_file_offset")));
		
		return item;
	}//end parseBookmarkItem()

}//end BookmarkItem
