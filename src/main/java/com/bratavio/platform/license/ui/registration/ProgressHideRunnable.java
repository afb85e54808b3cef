package com.bratavio.platform.license.ui.registration;

class ProgressHideRunnable implements Runnable {

	final PlayStoreRetryListener host;

	ProgressHideRunnable(PlayStoreRetryListener host) {
		this.host = host;
	}

	@Override
	public void run() {
		// Calls checkStoragePermission(false) on the object reached through host.owner.host.
		host.owner.owner.checkStoragePermission(false);
	}

}
