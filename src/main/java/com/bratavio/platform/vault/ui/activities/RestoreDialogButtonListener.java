package com.bratavio.platform.vault.ui.activities;

import android.support.v4.app.ii11jjljjiill1lli1ilj;

import com.bratavio.platform.dialog.ButtonListener;

/**
 * OK closes the host activity. The dialog sets no negative button, so onNegativeClick only returns
 * false.
 */
class RestoreDialogButtonListener implements ButtonListener{
	final ScrVaultRestorePrivateDataDialog dialog;
	
	RestoreDialogButtonListener(ScrVaultRestorePrivateDataDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public boolean onPositiveClick(ii11jjljjiill1lli1ilj fragment) {
		
		dialog.finish();
		return true;
	}

	@Override
	public boolean onNegativeClick(ii11jjljjiill1lli1ilj fragment) {		
		return false;
	}
	
}
