/*
 * Stand-in for com.android.vending.licensing.ILicensingService (the Google Play licensing AIDL interface,
 * LVL), which no registry serves. There is no Play licence server here and the stand-in always refuses:
 * Stub.asInterface gives a service whose checkLicense answers the listener NOT_LICENSED (0x1), with no
 * signed data.
 */
package com.android.vending.licensing;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ILicensingService extends IInterface {
    int NOT_LICENSED = 0x1;

    void checkLicense(long nonce, String packageName, ILicenseResultListener listener) throws RemoteException;

    abstract class Stub extends Binder implements ILicensingService {
        public static ILicensingService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            if (binder instanceof ILicensingService) {
                return (ILicensingService) binder;
            }
            return new RefusingService(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    final class RefusingService implements ILicensingService {
        private final IBinder remote;

        RefusingService(IBinder remote) {
            this.remote = remote;
        }

        @Override
        public void checkLicense(long nonce, String packageName, ILicenseResultListener listener) throws RemoteException {
            listener.verifyLicense(NOT_LICENSED, null, null);
        }

        @Override
        public IBinder asBinder() {
            return remote;
        }
    }
}
