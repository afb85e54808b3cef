/*
 * Button handler for the premium dialog. Both buttons dismiss it first. The positive button then
 * opens the premium intent, unless UiUtils.checkNetworkAndWarn returns true.
 */
package com.bratavio.platform.utils;

import android.support.v4.app.DialogFragment;

import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.dialog.ButtonListener;

public class PremiumDialogListener implements ButtonListener {

	@Override
	public boolean onPositiveClick(DialogFragment dialog) {
		((BaseDialogFragment) dialog).dismissSafely();
		if (UiUtils.checkNetworkAndWarn()) {
			return false;
		}
		// Started from the application context rather than from the dialog's activity.
		ApplicationManager.getInstance().getContext()
				.startActivity(PremiumDialogHelper.premiumIntent());
		return false;
	}

	@Override
	public boolean onNegativeClick(DialogFragment dialog) {
		((BaseDialogFragment) dialog).dismissSafely();
		return false;
	}
}
