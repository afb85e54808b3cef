package com.bratavio.platform.license.backend;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.DeadObjectException;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;

import com.android.vending.licensing.ILicenseResultListener;
import com.android.vending.licensing.ILicensingService;
import com.bratavio.platform.ServiceNames;
import com.bratavio.platform.errors.BaseException;

public class LicensingServiceClient {

	Object lock = new Object();
	private Context context;
	ILicensingService service;

	private ServiceConnection connection = new LicenseServiceConnection(this);

	public LicensingServiceClient(Context context) throws BaseException,
			InterruptedException {
		// Construction blocks in lock.wait() until the connection callback notifies, and Android
		// delivers that callback on the main thread, so calling from it would deadlock.
		if (Looper.getMainLooper().getThread()
				.equals(Thread.currentThread())) {
			throw new BaseException("LicensingService cannot be created from main thread");
		}
		this.context = context;

		synchronized (lock) {
			boolean connected = false;
			// Above KitKat the intent is given an explicit package, since newer Android versions
			// reject implicit service intents.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
				Intent intent = new Intent(new String(Base64.decode("Y29tLmFuZHJvaWQudmVuZGluZy5saWNlbnNpbmcuSUxpY2Vuc2luZ1NlcnZpY2U=", Base64.DEFAULT)));
				intent.setPackage("com.android.vending");
				connected = context.bindService(intent, connection,
						Context.BIND_AUTO_CREATE);
			} else {
				Intent intent = new Intent(ServiceNames.encodedServiceName);
				connected = context.bindService(intent, connection,
						Context.BIND_AUTO_CREATE);
			}
			// A false return means no connection callback will arrive, so throwing here avoids
			// waiting forever.
			if (!connected) {
				throw new BaseException("Could not connect to licensing service");
			}
			// released by the service connection once the service is bound
			lock.wait();
		}
	}

	public void unbind() {
		synchronized (lock) {
			// The service is unbound only if one was received, but context is cleared either way,
			// so the client cannot be reused after unbind.
			if (service != null) {
				service = null;
				context.unbindService(connection);
			}
			context = null;
		}
	}

	public ILicensingService getService() throws BaseException {
		synchronized (lock) {
			if (service == null) {
				throw new BaseException("Not connected to licensing service");
			}
			return service;
		}
	}

	public void checkLicense2(long nonce, String packageName, ILicenseResultListener listener) throws BaseException {
		try {
			getService().checkLicense(nonce, packageName, listener);
		} catch (DeadObjectException x) {
			throw new BaseException("Not connected to licensing service");
		} catch (RemoteException x) {
			throw new BaseException(x);
		}
	}
			
}
