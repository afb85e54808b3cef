/*
 * Handles the buttons of a retry-or-share dialog raised from ActivationCheckTask. The positive
 * button reruns the check through the task's owning screen. The negative button posts a
 * log-sharing runnable to a background looper. Both handlers return true.
 */
package com.bratavio.platform.license.ui.registration;

import android.os.AsyncTask;

import com.bratavio.platform.dialog.ButtonListener;
import com.bratavio.platform.utils.BackgroundHandler;

class PlayStoreRetryListener implements ButtonListener {
    final ActivationCheckTask owner;

    PlayStoreRetryListener(ActivationCheckTask owner) {
        this.owner = owner;
    }

    @Override
    public boolean onPositiveClick(android.support.v4.app.DialogFragment fragment) {
        this.owner.owner.findWritableStoragePath();
        // As on first creation, the progress dialog reopens only while the new activationTask has
        // not finished.
        if (this.owner.owner.activationTask.getStatus() != AsyncTask.Status.FINISHED) {
            this.owner.owner.openRegistrationHome();
        }
        return true;
    }

    @Override
    public boolean onNegativeClick(android.support.v4.app.DialogFragment fragment) {
        // Sharing the logs is posted to the background looper instead of running inside the click.
        BackgroundHandler.newLooper().post(new FreeTrialShareLogsRunnable(this));
        return true;
    }
}
