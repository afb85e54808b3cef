/*
 * Finishes the restore dialog's hosting activity when the dialog is dismissed, so that activity
 * closes along with the dialog it was started to show.
 */
package com.bratavio.platform.vault.ui.activities;

import android.support.v4.app.DialogFragment;

import com.bratavio.platform.dialog.DismissListener;

class RestoreDialogDismissListener implements DismissListener{
	final ScrVaultRestorePrivateDataDialog dialog;
	
	RestoreDialogDismissListener(ScrVaultRestorePrivateDataDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onDismiss2(DialogFragment fragment) {
		dialog.finish();	
	}
	
}
