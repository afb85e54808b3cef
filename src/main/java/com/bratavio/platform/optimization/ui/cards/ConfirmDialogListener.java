/*
 * Button handler for the fragment's dialog: a positive click uninstalls the first selected app and
 * returns true, while a negative click does nothing and returns false.
 */
package com.bratavio.platform.optimization.ui.cards;

import android.support.v4.app.DialogFragment;

import com.bratavio.platform.dialog.ButtonListener;

class ConfirmDialogListener implements ButtonListener {
	final InstalledAppsFragment outer;

	ConfirmDialogListener(InstalledAppsFragment out) {
		this.outer = out;
	}


	@Override
	public boolean onPositiveClick(DialogFragment dialog) {
		outer.uninstallFirstSelected();
		return true;
	}

	@Override
	public boolean onNegativeClick(DialogFragment dialog) {
		return false;
	}
}
