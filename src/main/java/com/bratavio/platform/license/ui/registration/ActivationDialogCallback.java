/*
 * Handles the buttons of the try-again dialog that ActivationHandler shows for status codes 5 and
 * 6. The positive button shows the progress dialog again and restarts activation without
 * verification, using the stored license values. The negative button posts log sharing to a
 * background looper.
 */
package com.bratavio.platform.license.ui.registration;

import android.support.v4.app.DialogFragment;

import com.bratavio.platform.dialog.ButtonListener;
import com.bratavio.platform.license.backend.RegistrationManager;
import com.bratavio.platform.utils.BackgroundHandler;

class ActivationDialogCallback implements ButtonListener {
	final ActivationHandler handler;

	ActivationDialogCallback(ActivationHandler activationHandler) {
		this.handler = activationHandler;
	}

	@Override
	public boolean onPositiveClick(DialogFragment dialog) {

		handler.activationFragment.showSuccessDialog();

		RegistrationManager mgr = RegistrationManager.getInstance();
		mgr.setActivationParams(handler.activationFragment.licenseInfo.getPhoneNumber(),
				handler.activationFragment.licenseInfo.getDeviceKey(),
				handler.activationFragment.licenseInfo.getMode());
		// The retry always takes the unverified path, whatever isNotificationsEnabled returns.
		mgr.startWithoutVerification();

		return true;

	}

	@Override
	public boolean onNegativeClick(DialogFragment dialog) {

		BackgroundHandler.newLooper().post(new ActivationShareLogsRunnable(this));

		return true;
	}

}
