/*
 * Holds a display name, phone number, email and selected flag, and moves them through a Parcel for
 * Android. writeToParcel and the Parcel constructor share one order: name, number, email, then the
 * flag in a one-element boolean array. That order differs from the other constructor's argument
 * order. Only the flag can change after construction.
 */
package com.bratavio.platform.phone;

import android.os.Parcel;
import android.os.Parcelable;

public class ContactsListItem implements Parcelable {

	private String displayName;
	private String phoneNumber;
	private boolean selected;
	private String email;

	public static final Creator<ContactsListItem> CREATOR = new ContactsListItemCreator();
	
	public ContactsListItem(String displayName, String phoneNumber, boolean selected, String email) {
		this.displayName = displayName;
		this.phoneNumber = phoneNumber;
		this.selected = selected;
		this.email = email;
	}
	
	/**
	 * Field order here must match writeToParcel exactly, or strings land in the wrong fields.
	 */
	public ContactsListItem(Parcel in) {
		displayName = in.readString();
		phoneNumber = in.readString();
		email = in.readString();
		boolean[] temp1 = new boolean[1];
		in.readBooleanArray(temp1);
		selected = temp1[0];
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public String getEmail() {
		return email;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(displayName);
		dest.writeString(phoneNumber);
		dest.writeString(email);
		boolean[] temp1 = new boolean[1];
		temp1[0] = selected;
		dest.writeBooleanArray(temp1);
	}

}
