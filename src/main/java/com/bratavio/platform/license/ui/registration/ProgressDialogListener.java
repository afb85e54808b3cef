package com.bratavio.platform.license.ui.registration;

import android.os.AsyncTask;
import android.support.v4.app.DialogFragment;

import com.bratavio.platform.dialog.ButtonListener;
import com.bratavio.platform.utils.BackgroundHandler;

/**
 * Button listener for the PlayStoreActivationScreen progress dialog.
 */
class ProgressDialogListener implements ButtonListener {
	
	final PlayStoreActivationScreen owner;
	ProgressDialogListener(PlayStoreActivationScreen owner) {
		this.owner = owner;
	}

	@Override
	public boolean onPositiveClick(DialogFragment dialog) {
		// The storage lookup runs on every positive click, whatever the check task's status.
		owner.findWritableStoragePath();
		// Open the registration home only while the check task has not finished
		if (owner.checkTask.getStatus() != AsyncTask.Status.FINISHED) {
			owner.openRegistrationHome();
		}
		return true;
	}

	@Override
	public boolean onNegativeClick(DialogFragment dialog) {
		// Sharing the logs is posted as a runnable rather than done inside the click callback.
		BackgroundHandler.newLooper().post(new PlayStoreShareLogsRunnable(this));
		return true;
	}

}
