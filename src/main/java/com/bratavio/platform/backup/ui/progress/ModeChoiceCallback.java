package com.bratavio.platform.backup.ui.progress;

import android.support.v4.app.ii11jjljjiill1lli1ilj;

import com.bratavio.platform.dialog.ButtonListener;

/**
 * Turns the two dialog buttons into a numeric choice for the owner.
 */
class ModeChoiceCallback implements ButtonListener {
	private final BaseBackupFragment owner;
	
	ModeChoiceCallback(final BaseBackupFragment owner) {
		this.owner = owner;
	}
	
	@Override
	public boolean onPositiveClick(final ii11jjljjiill1lli1ilj dialog) {
		// Positive reports -1 and negative reports 0.
		owner.onRetryDialogResult(-1);
		
		return true;
	}
	
	@Override
	public boolean onNegativeClick(final ii11jjljjiill1lli1ilj dialog) {
		owner.onRetryDialogResult(0);
		
		return true;
	}
}
