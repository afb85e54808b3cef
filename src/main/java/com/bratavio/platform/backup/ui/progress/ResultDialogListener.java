/*
 * Button callbacks for a BackupOptionsFragment dialog: positive asks to become the default SMS app
 * with request code 1, negative does nothing.
 */
package com.bratavio.platform.backup.ui.progress;

import android.support.v4.app.DialogFragment;

import com.bratavio.platform.dialog.ButtonListener;

class ResultDialogListener implements ButtonListener {

	final BackupOptionsFragment owner;

	ResultDialogListener(BackupOptionsFragment owner) {
		this.owner = owner;
	}

	@Override
	public boolean onPositiveClick(DialogFragment dlg) {
		// With no checker the positive click does nothing but still returns true.
		if (null != owner.defaultSmsAppChecker) {
			owner.defaultSmsAppChecker
			.requestDefaultSmsApp(owner, 1);
		}

		return true;
	}

	@Override
	public boolean onNegativeClick(DialogFragment dlg) {
		return true;
	}

}
