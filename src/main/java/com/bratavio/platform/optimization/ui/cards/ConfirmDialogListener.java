package com.bratavio.platform.optimization.ui.cards;

import android.support.v4.app.ii11jjljjiill1lli1ilj;

import com.bratavio.platform.dialog.ButtonListener;

class ConfirmDialogListener implements ButtonListener {
	final InstalledAppsFragment outer;

	ConfirmDialogListener(InstalledAppsFragment out) {
		this.outer = out;
	}


	@Override
	public boolean onPositiveClick(ii11jjljjiill1lli1ilj dialog) {
		outer.uninstallFirstSelected();
		return true;
	}

	@Override
	public boolean onNegativeClick(ii11jjljjiill1lli1ilj dialog) {
		return false;
	}
}
