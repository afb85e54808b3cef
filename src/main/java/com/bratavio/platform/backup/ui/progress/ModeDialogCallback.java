/*
 * Routes a dialog's buttons by the owner's current operationType. Positive resumes for types 2 or
 * 6, starts for type 3, and does nothing for any other type; negative finishes the activity
 * whatever the type.
 */
package com.bratavio.platform.backup.ui.progress;

import android.support.v4.app.DialogFragment;

import com.bratavio.platform.dialog.ButtonListener;

class ModeDialogCallback implements ButtonListener {
	private final BackupOptionsFragment owner;
	
	ModeDialogCallback(final BackupOptionsFragment owner) {
		this.owner = owner;
	}
	
	@Override
	public boolean onPositiveClick(final DialogFragment dialog) {
		if((2 == owner.operationType)
				|| (6 == owner.operationType)) {
			owner.resumeOperation();
		} else if(3 == owner.operationType) {
			owner.startOperation();
		}
		
		return true;
	}
	
	@Override
	public boolean onNegativeClick(final DialogFragment dialog) {
		owner.finishActivity();
		
		return true;
	}
}
