/*
 * Timer task that closes the renewal activity's wait dialog and shows the renewal-in-progress
 * error, unless that activity is already finishing.
 */
package com.bratavio.platform.license.ui.activities;

import java.util.TimerTask;

class RenewalPollTask extends TimerTask {
    final ScrPlaystoreRenewal activity;

    RenewalPollTask(ScrPlaystoreRenewal activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (!this.activity.isFinishing()) {
            this.activity.dismissWaitDialog();
            this.activity.showRenewErrorInProgress();
        }
    }
}
