package com.bratavio.platform.license.ui.registration;

/**
 * Posted by the negative button; runs checkStoragePermission(false) on the looper it was posted
 * to.
 */
class DelayedDismissRunnable implements Runnable {
	final ActivationDialogCallback activationDialogCallback;

	DelayedDismissRunnable(ActivationDialogCallback activationDialogCallback) {

		this.activationDialogCallback = activationDialogCallback;
	}

	@Override
	public void run() {
		activationDialogCallback.handler.activationFragment.checkStoragePermission(false);
	}
}
