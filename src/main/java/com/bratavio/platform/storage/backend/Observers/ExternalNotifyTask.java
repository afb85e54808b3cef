/*
 * Timer task that sends ExternalStorageObserver's delayed storage notification once its 30-second
 * quiet period ends.
 */
package com.bratavio.platform.storage.backend.Observers;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;

import java.util.TimerTask;

class ExternalNotifyTask extends TimerTask {

    final ExternalStorageObserver owner;

    ExternalNotifyTask(ExternalStorageObserver owner) {
        this.owner = owner;
    }

    @Override
    public void run() {

        /* An event is notified after the timer timeouts. */
        LogHelper.log("GENERAL", 1, "ExternalPhotoContentObserver onChange ");
        // The path is read when the task runs, so it reports whichever path onEvent stored last.
        ApplicationManager.getInstance().notifyEvent(40, owner.lastPath, 32);
    }

}
