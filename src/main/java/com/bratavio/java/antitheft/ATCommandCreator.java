package com.bratavio.java.antitheft;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds ATCommand objects from a Parcel, as ATCommand.writeToParcel wrote them.
 */
final class ATCommandCreator implements Parcelable.Creator<ATCommand> {

	@Override
	public ATCommand createFromParcel(Parcel source) {
		return new ATCommand(source);
	}

	@Override
	public ATCommand[] newArray(int size) {
		return new ATCommand[size];
	}
}
