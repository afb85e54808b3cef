/*
 * Rebuilds ContactsListItem objects from a Parcel and allocates arrays of them for Android;
 * createFromParcel and newArray only delegate to createItem and newItemArray.
 */
package com.bratavio.platform.phone;

import android.os.Parcel;
import android.os.Parcelable;

final class ContactsListItemCreator implements Parcelable.Creator {

	@Override
	public ContactsListItem createFromParcel(Parcel in) {
		return createItem(in);
	}

	@Override
	public ContactsListItem[] newArray(int size) {
		return newItemArray(size);
	}

	public ContactsListItem createItem(Parcel in) {
		return new ContactsListItem(in);
	}

	public ContactsListItem[] newItemArray(int size) {
		return new ContactsListItem[size];
	}

}
