package com.bratavio.platform.license.ui.registration;

/**
 * Runs checkStoragePermission(false), which shares the logs, for the fragment that started
 * activation.
 */
class ProductKeyShareLogsRunnable implements Runnable {
	final ActivationDialogListener listener;

	ProductKeyShareLogsRunnable(ActivationDialogListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		listener.task.owner.checkStoragePermission(false);
	}
}
