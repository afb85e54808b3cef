/*
 * Stand-in for android.app.IActivityWatcher, a hidden framework AIDL interface (old ActivityManager
 * activity-watcher callback) that android-all 15 does not carry. Only its shape: the callbacks a watcher
 * receives and an abstract Stub binder. Nothing registers it here; the app's ActivityWatcher falls back
 * to "unsupported" when the platform refuses it.
 */
package android.app;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IActivityWatcher extends IInterface {

    void activityResuming(int activityId) throws RemoteException;

    void closingSystemDialogs(String reason) throws RemoteException;

    abstract class Stub extends Binder implements IActivityWatcher {
        public Stub() {
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
