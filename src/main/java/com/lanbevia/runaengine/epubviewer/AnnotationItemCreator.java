/*
 * Rebuilds annotation items from a Parcel for Android's Parcelable mechanism and allocates typed
 * arrays of them on request.
 */
package com.lanbevia.runaengine.epubviewer;

import android.os.Parcel;
import android.os.Parcelable;

final class AnnotationItemCreator implements Parcelable.Creator<BDBePubAnnotationItem> {
	@Override
	public final BDBePubAnnotationItem createFromParcel(final Parcel in) {
		return new BDBePubAnnotationItem(in, (byte) 0);
	}

	@Override
	public final BDBePubAnnotationItem[] newArray(final int size) {
		return new BDBePubAnnotationItem[size];
	}
}
