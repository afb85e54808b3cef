/*
 * A Runnable that logs the intruder view's package and label. It then passes them to
 * GalleryIntruderUtil.setData as the base and backup paths.
 */
package com.bratavio.sdk.appaccess;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.sdk.intruder.GalleryIntruderUtil;
import com.bratavio.sdk.intruder.GalleryPaths;

class IntruderCaptureTask implements Runnable {
	final LockScreenView intruder;

	IntruderCaptureTask(LockScreenView intruder) {
		this.intruder = intruder;
	}

	@Override
	public void run() {
		LogHelper.log("APP ACCESS", 1, "Capturing intruder image view shown : " + System.currentTimeMillis() + " : " + intruder.packageName + " : " + intruder.appLabel);

		GalleryPaths paths = new GalleryPaths();
		paths.setBasePath(intruder.appLabel);
		paths.setBackupPath(intruder.packageName);
		// Uses the view's application context, so the call does not keep the LockScreenView itself
		// as its context.
		GalleryIntruderUtil.setData(intruder.getApplicationContext(), "com.bratavio.platform.ACTION_APP_ACCESS_INTRUDER", ".App Access", null, paths);
	}
}
