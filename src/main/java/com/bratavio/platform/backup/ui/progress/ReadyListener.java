/*
 * When the dialog is cancelled, finishes the owning fragment's activity without checking the
 * operation type.
 */
package com.bratavio.platform.backup.ui.progress;

import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.dialog.CancelListener;

class ReadyListener implements CancelListener {
	private final BackupOptionsFragment owner;
	
	ReadyListener(final BackupOptionsFragment owner) {
		this.owner = owner;
	}
	
	@Override
	public void onCancel(final BaseDialogFragment dialog) {
		owner.finishActivity();
	}
}
