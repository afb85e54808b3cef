/*
 * Stand-in for com.android.vending.licensing.ILicenseResultListener (the Google Play licensing AIDL
 * interface, LVL), which no registry serves: the callback that receives the licence server's answer.
 */
package com.android.vending.licensing;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ILicenseResultListener extends IInterface {

    void verifyLicense(int responseCode, String signedData, String signature) throws RemoteException;

    abstract class Stub extends Binder implements ILicenseResultListener {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
