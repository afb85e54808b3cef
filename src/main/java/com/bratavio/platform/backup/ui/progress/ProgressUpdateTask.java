package com.bratavio.platform.backup.ui.progress;

import com.bratavio.sdk.backup.model.BackupResult;

/**
 * Holds one completion result (event 116) so onOperationComplete can be called later by whoever runs this.
 */
class ProgressUpdateTask implements Runnable {
	private final BackupOptionsFragment owner;
	private final BackupResult update;
	
	ProgressUpdateTask(final BackupOptionsFragment owner, final BackupResult update) {
		this.owner = owner;
		this.update = update;
	}
	
	@Override
	public void run() {
		owner.onOperationComplete(update);
	}
}
