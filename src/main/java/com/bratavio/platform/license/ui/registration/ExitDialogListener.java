package com.bratavio.platform.license.ui.registration;

import android.support.v4.app.ii11jjljjiill1lli1ilj;

import com.bratavio.platform.FeatureFlags;
import com.bratavio.platform.dialog.ButtonListener;

/**
 * Button handler for the exit dialog shown by ActivationPreCheckActivity.
 */
class ExitDialogListener implements ButtonListener {

	final ActivationPreCheckActivity host;

	ExitDialogListener(ActivationPreCheckActivity host) {
		this.host = host;

	}

	@Override
	public boolean onPositiveClick(ii11jjljjiill1lli1ilj dialog) {
		// Free, basic and advance feature builds continue through navigateFlowStep; all other
		// builds go to navigateToNext.
		if (FeatureFlags.isFreeOrBasicFdn()	|| FeatureFlags.isAdvanceFdn())
			host.navigateFlowStep();
		else
			host.navigateToNext();

		return true;
	}

	@Override
	public boolean onNegativeClick(ii11jjljjiill1lli1ilj dialog) {
		host.licenseManager.setLicenseStatus(false);
		host.licenseManager.setLicenseStatus(null);
		host.getActivity().finish();
		return true;
	}

}
