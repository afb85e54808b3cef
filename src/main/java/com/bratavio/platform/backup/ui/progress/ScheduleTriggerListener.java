/*
 * Dismiss callback that calls the owning BaseBackupFragment's onStartRequested with 0 each time
 * its dialog is dismissed.
 */
package com.bratavio.platform.backup.ui.progress;

import android.support.v4.app.DialogFragment;

import com.bratavio.platform.dialog.DismissListener;

class ScheduleTriggerListener implements DismissListener {

	final BaseBackupFragment owner;

	ScheduleTriggerListener(BaseBackupFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onDismiss2(DialogFragment dlg) {
		owner.onStartRequested(0);
	}

}
