/*
 * Passes one BackupResult to the owner's handleInitializationEvent when run, so the caller chooses
 * the thread and moment it is delivered.
 */
package com.bratavio.platform.backup.ui.progress;

import com.bratavio.sdk.backup.model.BackupResult;

class ModeSelectTask implements Runnable {
	private final BaseBackupFragment owner;
	private final BackupResult mode;
	
	ModeSelectTask(final BaseBackupFragment owner, final BackupResult mode) {
		this.owner = owner;
		this.mode = mode;
	}
	
	@Override
	public void run() {
		owner.handleInitializationEvent(mode);
	}
}
