package com.bratavio.platform.backup.ui.progress;

import com.bratavio.sdk.backup.model.BackupResult;

/**
 * Passes an in-progress result (event 114) to the owner's logProcessingEvent when run.
 */
class BackupRefreshRunnable implements Runnable {

	final BackupOptionsFragment owner;
	final BackupResult result;

	BackupRefreshRunnable(BackupOptionsFragment owner, BackupResult result) {
		this.owner = owner;
		this.result = result;
	}

	@Override
	public void run() {
		owner.logProcessingEvent(result);
	}

}
