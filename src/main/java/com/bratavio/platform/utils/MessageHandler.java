/*
 * Handler whose looper comes from a new LooperThread for each instance, so each handler processes
 * its messages on its own background thread. handleMessage dispatches on msg.what: 6000 changes a
 * component's enabled setting, 2000 shows msg.obj as a long toast only when
 * UnsupportedFeatureCheck reports unsupported, 5000 runs a StringResources task bound to this
 * handler, and other codes do nothing.
 */
package com.bratavio.platform.utils;

import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.alerts.UnsupportedFeatureCheck;

public class MessageHandler extends Handler {
	public MessageHandler() {
		super(newLooper());
	}

	public MessageHandler(String name) {
		super(newNamedLooper(name));
	}

	public MessageHandler(Handler.Callback callback) {
		super(newLooper(), callback);
	}

	/**
	 * When the handler is finalized, quits its looper if the looper thread is still alive, which
	 * ends that thread's loop.
	 */
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		Looper looper = this.getLooper();
		if (looper.getThread().isAlive()) {
			looper.quit();
		}
	}

	private static final Looper newLooper() {
		LooperThread local = new LooperThread();
		return local.getLooper();
	}

	private static final Looper newNamedLooper(String name) {
		LooperThread local = new LooperThread(name);
		return local.getLooper();
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 6000:
			PackageManager pm = ApplicationManager.getInstance().getContext()
					.getPackageManager();
			pm.setComponentEnabledSetting(null,
					PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
					0);
			break;
		case 2000:
			if (UnsupportedFeatureCheck.isUnsupported()) {
				Toast.makeText(ApplicationManager.getInstance().getContext(),
						"" + msg.obj, Toast.LENGTH_LONG).show();
			}
			break;
			
		case 5000:{
			StringResources stringResource = new StringResources(this);
			stringResource.execute();
		}break;

		default:
			break;
		}
	}
}
