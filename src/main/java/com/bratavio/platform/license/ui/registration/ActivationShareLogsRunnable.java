/*
 * Runs on the background looper that ActivationDialogCallback's negative button posts to, and asks
 * the fragment to check storage permission, passing false.
 */
package com.bratavio.platform.license.ui.registration;

class ActivationShareLogsRunnable implements Runnable {
	final ActivationDialogCallback activationDialogCallback;

	ActivationShareLogsRunnable(ActivationDialogCallback activationDialogCallback) {

		this.activationDialogCallback = activationDialogCallback;
	}

	@Override
	public void run() {
		activationDialogCallback.handler.activationFragment.checkStoragePermission(false);
	}
}
