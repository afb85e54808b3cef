/*
 * Maps a dialog's two buttons to the owner's onRetryDialogResult: positive passes -1 and negative
 * passes 0. Both return true from the listener.
 */
package com.bratavio.platform.backup.ui.progress;

import android.support.v4.app.DialogFragment;

import com.bratavio.platform.dialog.ButtonListener;

class ModeChoiceCallback implements ButtonListener {
	private final BaseBackupFragment owner;
	
	ModeChoiceCallback(final BaseBackupFragment owner) {
		this.owner = owner;
	}
	
	@Override
	public boolean onPositiveClick(final DialogFragment dialog) {
		owner.onRetryDialogResult(-1);
		
		return true;
	}
	
	@Override
	public boolean onNegativeClick(final DialogFragment dialog) {
		owner.onRetryDialogResult(0);
		
		return true;
	}
}
