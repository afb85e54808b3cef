/*
 * Passes one BackupResult to the owner's handleProgressEvent when run, so whoever posts this
 * Runnable decides when and on which thread it is handled.
 */
package com.bratavio.platform.backup.ui.progress;

import com.bratavio.sdk.backup.model.BackupResult;

class ChoiceSelectTask implements Runnable {
	private final BaseBackupFragment owner;
	private final BackupResult choice;
	
	ChoiceSelectTask(final BaseBackupFragment owner, final BackupResult choice) {
		this.owner = owner;
		this.choice = choice;
	}
	
	@Override
	public void run() {
		owner.handleProgressEvent(choice);
	}
}
