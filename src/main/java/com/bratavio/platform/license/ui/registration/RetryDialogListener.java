/*
 * Handles the buttons of a retry dialog raised from ActivationCheckTask: the positive button
 * restarts the check and reopens the progress dialog, and the negative button finishes the host
 * activity if one is attached.
 */
package com.bratavio.platform.license.ui.registration;

import android.os.AsyncTask;

import com.bratavio.platform.dialog.ButtonListener;

class RetryDialogListener implements ButtonListener {
    final ActivationCheckTask owner;

    RetryDialogListener(ActivationCheckTask owner) {
        this.owner = owner;
    }

    @Override
    public boolean onPositiveClick(android.support.v4.app.DialogFragment fragment) {
        this.owner.owner.findWritableStoragePath();
        // The progress dialog is reopened only while the restarted task has not reached FINISHED.
        if (this.owner.owner.activationTask.getStatus() != AsyncTask.Status.FINISHED) {
            this.owner.owner.openRegistrationHome();
        }
        return true;
    }

    @Override
    public boolean onNegativeClick(android.support.v4.app.DialogFragment fragment) {
        if (this.owner.owner.getActivity() != null) {
            this.owner.owner.getActivity().finish();
        }
        return false;
    }
}
