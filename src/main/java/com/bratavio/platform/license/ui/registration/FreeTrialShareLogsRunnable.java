package com.bratavio.platform.license.ui.registration;

class FreeTrialShareLogsRunnable implements Runnable {

	final PlayStoreRetryListener host;

	FreeTrialShareLogsRunnable(PlayStoreRetryListener host) {
		this.host = host;
	}

	@Override
	public void run() {
		// Calls checkStoragePermission(false) on the object reached through host.owner.owner.
		host.owner.owner.checkStoragePermission(false);
	}

}
