/*
 * Rebuilds BroadcastMessageInfo objects from a Parcel through its Parcel constructor and makes
 * typed arrays for them.
 */
package com.bratavio.sdk.broadcastmessage;

import android.os.Parcel;
import android.os.Parcelable;

final class BroadcastMessageInfoCreator implements Parcelable.Creator<BroadcastMessageInfo> {

    @Override
    public BroadcastMessageInfo createFromParcel(Parcel in) {
        return createInfo(in);
    }

    @Override
    public BroadcastMessageInfo[] newArray(int size) {
        return createInfoArray(size);
    }

    public BroadcastMessageInfo createInfo(Parcel in) {
        return new BroadcastMessageInfo(in);
    }

    public BroadcastMessageInfo[] createInfoArray(int size) {
        // The array holds size null entries.
        return new BroadcastMessageInfo[size];
    }
}
