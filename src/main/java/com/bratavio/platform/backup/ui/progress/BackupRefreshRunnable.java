package com.bratavio.platform.backup.ui.progress;

import com.bratavio.sdk.backup.model.BackupResult;

/**
 * Passes a backup result to the owner's refreshItems when run.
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
		owner.refreshItems(result);
	}

}
