/*
 * Rebuilds CallNSmsLogListItem objects from a Parcel and allocates arrays of them for Android's
 * Parcelable handling; both interface methods only delegate to createItem and newItemArray.
 */
package com.bratavio.platform.phone;

import android.os.Parcel;
import android.os.Parcelable;

final class CallNSmsLogListItemCreator implements Parcelable.Creator {

	@Override
	public CallNSmsLogListItem createFromParcel(Parcel in) {
		return createItem(in);
	}

	@Override
	public CallNSmsLogListItem[] newArray(int size) {
		return newItemArray(size);
	}

	public CallNSmsLogListItem createItem(Parcel in) {
		return new CallNSmsLogListItem(in);
	}

	public CallNSmsLogListItem[] newItemArray(int size) {
		return new CallNSmsLogListItem[size];
	}

}
