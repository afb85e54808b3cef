/*
 * Handles the two buttons of a dialog owned by ActivationPreCheckActivity: positive continues the
 * registration flow, and negative clears the same-trial-day flag and email on the license manager
 * and closes the activity.
 */
package com.bratavio.platform.license.ui.registration;

import android.support.v4.app.DialogFragment;

import com.bratavio.platform.FeatureFlags;
import com.bratavio.platform.dialog.ButtonListener;

class ExitDialogListener implements ButtonListener {

	final ActivationPreCheckActivity host;

	ExitDialogListener(ActivationPreCheckActivity host) {
		this.host = host;

	}

	@Override
	public boolean onPositiveClick(DialogFragment dialog) {
		// Builds where either feature flag holds take navigateFlowStep; all others take
		// navigateToNext.
		if (FeatureFlags.isFreeOrBasicFdn()	|| FeatureFlags.isAdvanceFdn())
			host.navigateFlowStep();
		else
			host.navigateToNext();

		return true;
	}

	@Override
	public boolean onNegativeClick(DialogFragment dialog) {
		host.licenseManager.setSameTrialDay(false);
		host.licenseManager.setEmail(null);
		host.getActivity().finish();
		return true;
	}

}
