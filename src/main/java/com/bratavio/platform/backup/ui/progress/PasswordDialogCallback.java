package com.bratavio.platform.backup.ui.progress;

import android.support.v4.app.DialogFragment;

import com.bratavio.platform.dialog.ButtonListener;

/**
 * Dialog buttons for the password prompt. Both buttons cancel and drop backupStateHelper.
 */
class PasswordDialogCallback implements ButtonListener {
	private final BackupOptionsFragment owner;
	
	PasswordDialogCallback(final BackupOptionsFragment owner) {
		this.owner = owner;
	}
	
	@Override
	public boolean onPositiveClick(final DialogFragment dialog) {
		// Runs the operation with true before the helper is cancelled and cleared.
		owner.runOperation(true);
        owner.backupStateHelper.dismissSafely();
        owner.backupStateHelper = null;
        return false;
	}
	
	@Override
	public boolean onNegativeClick(final DialogFragment dialog) {
		owner.backupStateHelper.dismissSafely();
		owner.backupStateHelper = null;
		
		return false;
	}
}
