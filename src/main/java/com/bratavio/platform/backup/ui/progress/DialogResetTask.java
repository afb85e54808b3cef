package com.bratavio.platform.backup.ui.progress;

import com.bratavio.sdk.backup.model.BackupResult;

/**
 * Holds a result so showOperationResult can be called later by whoever runs this.
 */
class DialogResetTask implements Runnable {
	private final BackupOptionsFragment owner;
	private final BackupResult result;
	
	DialogResetTask(final BackupOptionsFragment owner, final BackupResult result) {
		this.owner = owner;
		this.result = result;
	}
	
	@Override
	public void run() {
		owner.showOperationResult(result);
	}
}
