package com.bratavio.platform.backup.ui.progress;

import com.bratavio.sdk.backup.model.BackupResult;

/**
 * Posts a backup result to the owner's showOperationResult when run.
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
		owner.showOperationResult(result);
	}

}
