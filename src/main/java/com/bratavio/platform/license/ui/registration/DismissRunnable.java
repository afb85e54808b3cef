package com.bratavio.platform.license.ui.registration;

/**
 * Clears the busy state of the fragment that started activation.
 */
class DismissRunnable implements Runnable {
	final ActivationDialogListener listener;

	DismissRunnable(ActivationDialogListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		listener.task.owner.checkStoragePermission(false);
	}
}
