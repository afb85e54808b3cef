/*
 * Holds a phone number, contact name, timestamp string and missed and incoming flags, and lets
 * Android carry them between components in a Parcel. writeToParcel writes the three strings and
 * then both flags. The Parcel constructor, reached through CREATOR, reads them back in that same
 * order, so the two methods must always change together. Only the flags have setters; the strings
 * stay as they were built.
 */
package com.bratavio.platform.phone;

import android.os.Parcel;
import android.os.Parcelable;

public class CallNSmsLogListItem implements Parcelable {
	private String phoneNumber;
	private String contactName;
	private boolean isMissed = false;
	private boolean isIncoming = false;
	private String timestamp;

	public static final Creator<CallNSmsLogListItem> CREATOR = new CallNSmsLogListItemCreator();

	/**
	 * Reads the strings as number, name and timestamp, then a two-element array with isMissed at
	 * index 0 and isIncoming at index 1.
	 */
	public CallNSmsLogListItem(Parcel in) {
		phoneNumber = in.readString();
		contactName = in.readString();
		timestamp = in.readString();
		boolean[] temp = new boolean[2];
		in.readBooleanArray(temp);
		isMissed = temp[0];
		isIncoming = temp[1];
	}

	public CallNSmsLogListItem(String phoneNumber, String contactName,
			boolean isMissed, boolean isIncoming, String timestamp) {
		this.phoneNumber = phoneNumber;
		this.contactName = contactName;
		this.isMissed = isMissed;
		this.isIncoming = isIncoming;
		this.timestamp = timestamp;
	}

	public boolean isMissed() {
		return isMissed;
	}

	public boolean isIncoming() {
		return isIncoming;
	}

	public void setMissed(boolean isMissed) {
		this.isMissed = isMissed;
	}

	public void setIncoming(boolean isIncoming) {
		this.isIncoming = isIncoming;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public String getContactName() {
		return contactName;
	}

	public String getTimestamp() {
		return timestamp;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(phoneNumber);
		dest.writeString(contactName);
		dest.writeString(timestamp);
		// both flags go into one array, as the Parcel constructor reads them
		boolean[] temp = new boolean[2];
		temp[0] = isMissed;
		temp[1] = isIncoming;
		dest.writeBooleanArray(temp);
	}

}
