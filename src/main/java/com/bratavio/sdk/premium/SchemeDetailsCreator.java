/*
 * Rebuilds SchemeDetails from a Parcel through its Parcel constructor and makes SchemeDetails
 * arrays.
 */
package com.bratavio.sdk.premium;

import android.os.Parcel;
import android.os.Parcelable;

final class SchemeDetailsCreator implements Parcelable.Creator {

    /**
     * The raw Creator interface's untyped methods forward to the typed helpers below.
     */
    @Override
    public Object createFromParcel(Parcel parcel) {
        return createDetails(parcel);
    }

    @Override
    public Object[] newArray(int i) {
        return newDetailsArray(i);
    }

    public SchemeDetails createDetails(Parcel parcel) {
        return new SchemeDetails(parcel);
    }

    public SchemeDetails[] newDetailsArray(int i) {
        // A new array of i null slots.
        return (new SchemeDetails[i]);
    }

    SchemeDetailsCreator() {
    }
}
