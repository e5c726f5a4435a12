/*
 * Describes one reader annotation over a text range of a book, storing each field under an
 * underscore key in the inherited Bundle so makeContentValues can save it. Items come from a
 * Cursor row through parseAnnotationInfo, from the constructors, or from a Parcel whose Bundle is
 * rebuilt by the ProviderItem constructor. The static comparator orders a list with non-memo
 * annotations before memos and sorts each group by row id.
 */
package com.soltetor.viewer.provider.item;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.soltetor.viewer.provider.ProviderItem;

import java.util.Comparator;

import kr.co.pelbenex.ebook.engine.epub30.IAnnotationMarker;

public class AnnotationItem extends ProviderItem implements Parcelable, IAnnotationMarker {

	/**
	 * Every string getter in this class returns this empty string when its key is absent or null,
	 * not only the color getter.
	 */
	public static final String BG_COLOR_NONE = "";
	
	public AnnotationItem() { }
	
	public AnnotationItem(Parcel source) {
    	super(source.readBundle());
    }
	
	/**
	 * Shared by the public constructor and by parseAnnotationInfo. It leaves the file index and
	 * file offset unset, so they read as 0 until something sets them.
	 */
	private AnnotationItem(int bookId, int startPos, int endPos, int pageNum
			, String mark_serialize_id, String fileName, String color, String keyword
			, String noteStr, String date, boolean isMemo) {
		setBookId(bookId);
		setStartIndex(startPos);
		setEndIndex(endPos);
		setPageNum(pageNum);
		setMarkerId(mark_serialize_id);
		setFileName(fileName);
		setBgColor(color);
		setKey(keyword);
		setMemo(noteStr);
		setDate(date);
		setIsMemo(isMemo);
	}
	
	/**
	 * Stores chapterIndex and fileProgress as the file index and file offset after the common
	 * fields are set.
	 */
	public AnnotationItem(int bookId, int startPos, int endPos, int pageNum
			, String mark_serialize_id, String fileName, String color, String keyword
			, String noteStr, String date, boolean isMemo, int chapterIndex, float fileProgress) {
		this(bookId, startPos, endPos, pageNum, mark_serialize_id, fileName, color, keyword, noteStr, date, isMemo);
		setFileIndex(chapterIndex);
		setFileOffset(fileProgress);
	}

	public void setMarkerId(String mark_serialize_id) {
		putString("_s_id", mark_serialize_id);
	}
	
	/**
	 * Falls back to the empty string when no marker id was stored.
	 */
	@Override
	public String getMarkerId() {
		return getString("_s_id", BG_COLOR_NONE);
	}
	
	public void setBookId(int bookId) {
		putInt("_book_id", bookId);
	}
	
	public int getBookId() {
		return getInt("_book_id", ProviderItem.INVALID_ID);
	}
	
	public void setFileName(String fileName) {
		putString("_file_name", fileName);
	}
	
	public String getFileName() {
		return getString("_file_name", BG_COLOR_NONE);
	}
	
	public void setStartIndex(int start) {
		putInt("_start", start);
	}
	
	/**
	 * Returns -1 when the start bound was never set; getEndIndex and getPageNum use the same
	 * default.
	 */
	@Override
	public int getStartIndex() {
		return getInt("_start", -1);
	}
	
	public void setEndIndex(int end) {
		putInt("_end", end);
	}
	
	@Override
	public int getEndIndex() {
		return getInt("_end", -1);
	}
	
	public void setKey(String key) {
		putString("_key", key);
	}
	
	public String getKey() {
		return getString("_key", BG_COLOR_NONE);
	}
	
	public void setBgColor(String color) {
		putString("_bg_color", color);
	}
	
	@Override
	public String getBgColor() {
		return getString("_bg_color", BG_COLOR_NONE);
	}
	
	public void setIsMemo(boolean isMemo) {
		putBoolean("_is_memo", isMemo);
	}
	
	/**
	 * Returns false unless _is_memo was stored as true.
	 */
	@Override
	public boolean isMemo() {
		return getBoolean("_is_memo", false);
	}
	
	public void setMemo(String noteStr) {
		putString("_memo", noteStr);
	}

	public String getMemo() {
		return getString("_memo", BG_COLOR_NONE);
	}
	
	public void setDate(String date) {
		putString("_date", date);
	}
	
	public String getDate() {
		return getString("_date", BG_COLOR_NONE);
	}
	
	public void setFileIndex(int fileIndex) {
		putInt("_file_index", fileIndex);
	}
	
	public int getFileIndex() {
		return getInt("_file_index", 0);
	}

	public void setFileOffset(float fileOffset) {
		putFloat("_file_offset", fileOffset);
	}
	
	public float getFileOffset() {
		return getFloat("_file_offset", 0f);
	}

	@Override
	public void setPageNum(int pageNum) {
		putInt("_page_num", pageNum);
	}
	
	@Override
	public int getPageNum() {
		return getInt("_page_num",-1);
	}
	
	public int describeContents() {
    	return 0;
    }

	/**
	 * Writes only the Bundle. The receiving side rebuilds the item with the ProviderItem(Bundle)
	 * constructor, which keeps only the four supported value types.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeBundle(getProviderItemData());
    }

	public static final Parcelable.Creator<AnnotationItem> CREATOR = new Parcelable.Creator<AnnotationItem>() {
		public AnnotationItem createFromParcel(Parcel source) {
    		return new AnnotationItem(source);
    	}
    
		public AnnotationItem[] newArray(int size) {
    		return new AnnotationItem[size];
    	}
    };
    
    /**
     * Reads the row at the cursor's current position. getColumnIndexOrThrow throws
     * IllegalArgumentException if any listed column is absent. The _is_memo column counts as true
     * only when it holds 1.
     */
    public static final AnnotationItem parseAnnotationInfo(Cursor cursor) {
    	AnnotationItem item = new AnnotationItem(cursor.getInt(cursor.getColumnIndexOrThrow("_book_id"))
        		, cursor.getInt(cursor.getColumnIndexOrThrow("_start"))
        		, cursor.getInt(cursor.getColumnIndexOrThrow("_end"))
        		, cursor.getInt(cursor.getColumnIndexOrThrow("_page_num"))
        		, cursor.getString(cursor.getColumnIndexOrThrow("_s_id"))
        		, cursor.getString(cursor.getColumnIndexOrThrow("_file_name"))
        		, cursor.getString(cursor.getColumnIndexOrThrow("_bg_color"))
        		, cursor.getString(cursor.getColumnIndexOrThrow("_key"))
        		, cursor.getString(cursor.getColumnIndexOrThrow("_memo"))
        		, cursor.getString(cursor.getColumnIndexOrThrow("_date"))
        		, (cursor.getInt(cursor.getColumnIndexOrThrow("_is_memo")) == 1));
    	// Sets the row id, file index and file offset after construction because the private
    	// constructor takes none of them.
    	item.setId(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
    	item.setFileIndex(cursor.getInt(cursor.getColumnIndexOrThrow("_file_index")));
    	item.setFileOffset(cursor.getFloat(cursor.getColumnIndexOrThrow("_file_offset")));
		
    	return item;
    }
    
    //get comparator
	public static Comparator<AnnotationItem> getAnnotationComparator() {
		final Comparator<AnnotationItem> comparator = new Comparator<AnnotationItem>() {
			// A non-memo always sorts before a memo; otherwise the lower id comes first. For
			// example, with two non-memos of ids 7 and 2, compare returns 1, so id 2 goes first.
			public int compare(AnnotationItem t1, AnnotationItem t2) {
				int result = -1;
				if(!t1.isMemo() && t2.isMemo()) {
					result = -1;
				}else if(t1.isMemo() && !t2.isMemo()) {
					result = 1;
				}else {
					result = (t1.getId() >= t2.getId()) ? 1 : -1;
				}
				
				return result;
			}
		};
		return comparator;
	}
}
