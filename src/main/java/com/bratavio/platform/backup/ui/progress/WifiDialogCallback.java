/*
 * Button callbacks for a BackupOptionsFragment Wi-Fi dialog. Positive calls
 * dispatchOperation(false) only for operationType 2, 3, 4 or 6 and ignores other types. Negative
 * always closes the activity.
 */
package com.bratavio.platform.backup.ui.progress;

import android.support.v4.app.DialogFragment;

import com.bratavio.platform.dialog.ButtonListener;

class WifiDialogCallback implements ButtonListener {

	final BackupOptionsFragment owner;

	WifiDialogCallback(BackupOptionsFragment owner) {
		this.owner = owner;
	}

	@Override
	public boolean onPositiveClick(DialogFragment dlg) {
		if ((2 == owner.operationType)
				|| (4 == owner.operationType)
				|| (3 == owner.operationType)
				|| (6 == owner.operationType)) {
			owner.dispatchOperation(false);
		}

		return true;
	}

	@Override
	public boolean onNegativeClick(DialogFragment dlg) {
		owner.finishActivity();

		return true;
	}

}
