/*
 * Button callbacks for the restore dialog; pressing OK finishes the activity that hosts it.
 */
package com.bratavio.platform.vault.ui.activities;

import android.support.v4.app.DialogFragment;

import com.bratavio.platform.dialog.ButtonListener;

class RestoreDialogButtonListener implements ButtonListener{
	final ScrVaultRestorePrivateDataDialog dialog;
	
	RestoreDialogButtonListener(ScrVaultRestorePrivateDataDialog dialog) {
		this.dialog = dialog;
	}

	/**
	 * The hosting activity sets only a positive button on this dialog, so this is how the user
	 * leaves it.
	 */
	@Override
	public boolean onPositiveClick(DialogFragment fragment) {
		
		dialog.finish();
		return true;
	}

	@Override
	public boolean onNegativeClick(DialogFragment fragment) {		
		return false;
	}
	
}
