package com.bratavio.platform.backup.ui.progress;

import android.support.v4.app.DialogFragment;

import com.bratavio.platform.dialog.ButtonListener;

/**
 * Buttons of the delete confirmation. Both buttons cancel and drop backupStateHelper.
 */
class PasswordDialogCallback implements ButtonListener {
	private final BackupOptionsFragment owner;
	
	PasswordDialogCallback(final BackupOptionsFragment owner) {
		this.owner = owner;
	}
	
	@Override
	public boolean onPositiveClick(final DialogFragment dialog) {
		// The delete confirmation's OK starts the delete (battery gate with its dialog) before the
		// helper is cancelled and cleared.
		owner.startDelete(true);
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
