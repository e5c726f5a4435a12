/*
 * Carries the longer descriptive fields of one book, including its description, author description
 * and table-of-contents text, together with its server id and goods id. It is filled from a Cursor
 * row by parseBookItemFromCursor or rebuilt from a Parcel. Each getter returns an empty string
 * when its field is missing or null.
 */
package com.soltetor.viewer.provider.item;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.soltetor.viewer.provider.ProviderItem;

public class BookDetailItem extends ProviderItem implements Parcelable{

	public BookDetailItem() { }
	
	/**
	 * Restores only the Bundle fields; values of unsupported types are dropped by the ProviderItem
	 * constructor.
	 */
	public BookDetailItem(Parcel source) {
    	super(source.readBundle());
    }
	
	public void setServerId(String serverId) {
		putString("_serverid", serverId);
	}
	
	public String getServerId() {
		return getString("_serverid", "");
	}
	
	public void setGoodId(String goodId) {
		putString("_good_id", goodId);
	}
	
	public String getGoodId() {
		return getString("_good_id", "");
	}
	
	public void setDescription(String description) {
		putString("_description", description);
	}
	
	public String getDescription() {
		return getString("_description", "");
	}

	public void setAuthorDescription(String description) {
		putString("_author_description", description);
	}

	public String getAuthorDescription() {
		return getString("_author_description", "");
	}
	
	public void setTocInfo(String info) {
		putString("_index_info", info);
	}
	
	public String getTocInfo() {
		return getString("_index_info", "");
	}
	
	public int describeContents() {
    	return 0;
    }

	/**
	 * Writes only the Bundle; the Parcel constructor reads it back.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeBundle(getProviderItemData());
    }
    

	public static final Parcelable.Creator<BookDetailItem> CREATOR = new Parcelable.Creator<BookDetailItem>() {
		public BookDetailItem createFromParcel(Parcel in) {
    		return new BookDetailItem(in);
    	}
    
    	
		public BookDetailItem[] newArray(int size) {
    		return new BookDetailItem[size];
    	}
    };
    
    //parsing book item
    public static BookDetailItem parseBookItemFromCursor(Cursor cursor) {
        // getColumnIndexOrThrow throws IllegalArgumentException if any of the six columns is
        // missing. NULL text columns are stored as null and read back as empty strings.
        BookDetailItem item = new BookDetailItem();
        item.setId(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
        item.setGoodId(cursor.getString(cursor.getColumnIndexOrThrow("_good_id")));
        item.setServerId(cursor.getString(cursor.getColumnIndexOrThrow("_serverid")));
        item.setDescription(cursor.getString(cursor.getColumnIndexOrThrow("_description")));
        item.setAuthorDescription(cursor.getString(cursor.getColumnIndexOrThrow("_author_description")));
        item.setTocInfo(cursor.getString(cursor.getColumnIndexOrThrow("_index_info")));
    	return item;
    }

}
