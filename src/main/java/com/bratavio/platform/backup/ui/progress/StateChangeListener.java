/*
 * On dialog dismissal, finishes the owner's activity only when operationType is 2, 3, 4 or 6. For
 * any other type the screen stays open.
 */
package com.bratavio.platform.backup.ui.progress;

import android.support.v4.app.DialogFragment;

import com.bratavio.platform.dialog.DismissListener;

class StateChangeListener implements DismissListener {
	private final BackupOptionsFragment owner;
	
	StateChangeListener(final BackupOptionsFragment owner) {
		this.owner = owner;
	}
	
	@Override
	public void onDismiss2(final DialogFragment dialog) {
		if((2 == owner.operationType)
                || (4 == owner.operationType)
                || (3 == owner.operationType)
                || (6 == owner.operationType)) {
			owner.finishActivity();
		}
	}
}
