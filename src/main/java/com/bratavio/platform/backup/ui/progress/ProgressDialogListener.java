/*
 * Button callbacks for a dialog owned by CardMovePhotoFragment: positive starts cloud backup,
 * negative calls ensureBackupService, and both return true.
 */
package com.bratavio.platform.backup.ui.progress;

import android.support.v4.app.DialogFragment;

import com.bratavio.platform.dialog.ButtonListener;

class ProgressDialogListener implements ButtonListener {

	final CardMovePhotoFragment owner;

	ProgressDialogListener(CardMovePhotoFragment owner) {
		this.owner = owner;
	}

	@Override
	public boolean onPositiveClick(DialogFragment dlg) {
		// Passes true only when owner.photoBytes is positive; zero or a negative value passes
		// false.
		owner.startCloudBackup(0 < owner.photoBytes);

		return true;
	}

	@Override
	public boolean onNegativeClick(DialogFragment dlg) {
		owner.ensureBackupService();

		return true;
	}

}
