/*
 * Handles the buttons of a dialog shown over a PurchasePremiumFragment: both buttons close the
 * hosting activity, and the positive one also launches the home intent from LicenseHelper when one
 * is returned.
 */
package com.bratavio.platform.license.ui.registration;

import android.content.Intent;
import android.support.v4.app.DialogFragment;

import com.bratavio.platform.dialog.ButtonListener;
import com.bratavio.platform.renewal.LicenseHelper;

class ActivationDialogListener2 implements ButtonListener {

	final PurchasePremiumFragment host;

	ActivationDialogListener2(PurchasePremiumFragment host) {
		this.host = host;
	}

	@Override
	public boolean onPositiveClick(DialogFragment dialog) {
		// getActivity() is null once the fragment is detached, and then the click does nothing.
		if (host.getActivity() != null) {
			host.getActivity().finish();
			Intent intent = LicenseHelper.createHomeIntent(host.getContext());
			if (intent != null) {
				host.getActivity().startActivity(intent);
			}

		}
		return false;
	}

	@Override
	public boolean onNegativeClick(DialogFragment dialog) {
		if (host.getActivity() != null) {
			host.getActivity().finish();
		}
		return false;
	}

}
