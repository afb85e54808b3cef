package com.bratavio.platform.scan.ui.engineupdate;

import android.os.AsyncTask;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.sdk.antivirus.AntivirusSdk;

/**
 * Starts the signature update behind the update dialog, off the main thread, unless one is
 * already running; the dialog, registered as the update callback, gets the result.
 */
class UpdateCheckTask extends AsyncTask<Void, Void, Void> {
    private final UpdateDialog dialog;

    UpdateCheckTask(UpdateDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    protected Void doInBackground(Void... params) {
        if (AntivirusSdk.isUpdateRunning()) {
            LogHelper.log("UPDATE", 1, "UpdateCheckTask : update already running");
        } else {
            AntivirusSdk.startUpdate();
        }
        return null;
    }
}
