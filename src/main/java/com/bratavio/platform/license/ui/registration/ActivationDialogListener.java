/*
 * Handles the two buttons of the try-again/share dialog built by ActivationRunnable: the positive
 * button calls the owning fragment's isFormValid, and the negative button posts a
 * ProductKeyShareLogsRunnable to a background looper.
 */
package com.bratavio.platform.license.ui.registration;

import android.support.v4.app.DialogFragment;

import com.bratavio.platform.dialog.ButtonListener;
import com.bratavio.platform.utils.BackgroundHandler;

class ActivationDialogListener implements ButtonListener {
	final ActivationRunnable task;

	ActivationDialogListener(ActivationRunnable task) {
		this.task = task;
	}

	@Override
	public boolean onPositiveClick(DialogFragment dialog) {
		task.owner.isFormValid();
		return true;
	}

	@Override
	public boolean onNegativeClick(DialogFragment dialog) {
		// Sharing the logs is posted to the background handler instead of running inline.
		BackgroundHandler.newLooper().post(new ProductKeyShareLogsRunnable(this));
		return true;
	}

}
