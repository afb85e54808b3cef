package com.bratavio.sdk.appaccess;

import android.content.Context;

import com.bratavio.lib.logging.LogHelper;

final class LockScreenRemover implements Runnable {
	final Context context;

	LockScreenRemover(Context context) {
		this.context = context;
	}

	@Override
	public void run() {
		// Takes the pending lock screen off the screen before dropping it, then unregisters the
		// intruder receiver.
		// Failures are logged, not thrown.
		try {
			if (AppAccessManager.pendingTask != null) {
				AppAccessManager.pendingTask.hideOverlay(false);
				AppAccessManager.pendingTask = null;
			}
			AppAccessManager.unregisterIntruderReceiver(context);
		} catch (Exception th) {
			LogHelper.logException("APP ACCESS", 5, "Error while removing lock screen", th);
		}
	}
}
