package com.bratavio.platform.backup.ui.progress;

import com.bratavio.sdk.backup.model.BackupResult;

/**
 * Holds a per-type status result (event 115) so updateItemView can be called later by whoever runs this.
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
		owner.updateItemView(result);
	}
}
