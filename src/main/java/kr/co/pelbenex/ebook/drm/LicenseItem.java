/*
 * Holds license fields as string pairs in a Bundle and moves them between Android components as a
 * Parcelable, where the Parcel constructor and writeToParcel copy the whole bundle in one step.
 * parserLicenseFromXmlText fills an item by plain text search for known tags rather than by an XML
 * parser.
 */
package kr.co.pelbenex.ebook.drm;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class LicenseItem implements Parcelable {
	public static final String LICENSE_ID = "licenseId";
	public static final String BOOK_ID = "eBookId";
	public static final String BOOK_NAME = "eBookName";
	public static final String PRODUCT_ID = "productId";
	public static final String BOOK_TITLE = "eBookTitle";
	public static final String BOOK_CREATOR = "eBookCreator";
	public static final String ORDER_DATE = "orderDate";
	public static final String STATUS = "status";
	public static final String STATUS_INFO = "statusInfo";
	public static final String INSTALL_INFO = "installInfo";
	public static final String INSTALL_INFO2 = "installInfo2";
	public static final String COPY_INFO = "copyInfo";
	public static final String AVAILABLE_PERIOD = "availablePeriod";
	public static final String NOT_BEFORE = "notBefore";
	public static final String NOT_AFTER = "notAfter";
	public static final String DC_TYPE = "dcType";
	public static final String USER_ID = "userId";
	public static final String ORDER_ID = "orderId";
	public static final String PUBLISHER = "publisher";
	public static final String THUMBNAILURL = "thumbnailUrl";
	public static final String VALIDITY_INTERVAL = "validityInterval";
	public static final String DOWNLOAD_DATE = "download_date";

	public static final Parcelable.Creator<LicenseItem> CREATOR = new Parcelable.Creator<LicenseItem>() {
		@Override
		public LicenseItem createFromParcel(Parcel source) {
			return new LicenseItem(source);
		}

		@Override
		public LicenseItem[] newArray(int size) {
			return new LicenseItem[size];
		}
	};
	private Bundle mData = new Bundle();

	public LicenseItem() {

	}

	public LicenseItem(Parcel in) {
		mData = in.readBundle();
	}

	public void putValue(String key, String value) {
		mData.putString(key, value);
	}

	public String getValue(String key) {
		// An absent key gives an empty string rather than null, but a key stored with a null value
		// still returns null.
		if (mData.containsKey(key)) {
			return mData.getString(key);
		}
		return "";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeBundle(mData);
	}

	public static LicenseItem parserLicenseFromXmlText(String xmlText) {
		LicenseItem item = new LicenseItem();

		// Only these 18 keys are parsed; publisher, thumbnailUrl, validityInterval and
		// download_date can be set only through putValue.
		String[] keys = { LICENSE_ID, BOOK_ID, BOOK_NAME, PRODUCT_ID,
				BOOK_TITLE, BOOK_CREATOR, ORDER_DATE, STATUS, STATUS_INFO,
				INSTALL_INFO, INSTALL_INFO2, COPY_INFO, AVAILABLE_PERIOD,
				NOT_BEFORE, NOT_AFTER, DC_TYPE, USER_ID, ORDER_ID };

		for (String key : keys) {
			String startkey = "<" + key + ">";
			String endkey = "</" + key + ">";
			// Matches the first exact <key> and </key> text, so a tag carrying attributes is not
			// found and the field is left unset; e.g. <status>Y</status> stores Y under status.
			int startindex = xmlText.indexOf(startkey);
			int endindex = xmlText.indexOf(endkey);

			if (startindex == -1 || endindex == -1) {
				continue;
			}

			String value = xmlText.substring(
					startindex + startkey.length(), xmlText.indexOf(endkey));
			item.putValue(key, value);
		}
		return item;
	}
}
