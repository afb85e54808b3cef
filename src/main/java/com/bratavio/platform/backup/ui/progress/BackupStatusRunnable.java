package com.bratavio.platform.backup.ui.progress;

import com.bratavio.sdk.backup.model.BackupResult;

/**
 * Posts an initialization result (event 113) to the owner's handleInitEvent when run.
 */
class BackupStatusRunnable implements Runnable {

	final BackupOptionsFragment owner;
	final BackupResult result;

	BackupStatusRunnable(BackupOptionsFragment owner, BackupResult result) {
		this.owner = owner;
		this.result = result;
	}

	@Override
	public void run() {
		owner.handleInitEvent(result);
	}

}
