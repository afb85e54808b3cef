/*
 * Wraps a BackupResult so that the fragment's completion handling can be deferred: the result is
 * captured now and handed to handleCompleteEvent on whichever thread or queue later runs this
 * Runnable.
 */
package com.bratavio.platform.backup.ui.progress;

import com.bratavio.sdk.backup.model.BackupResult;

class DeferredRunnable implements Runnable {
    final BaseBackupFragment owner;
    final BackupResult result;

    DeferredRunnable(BaseBackupFragment owner, BackupResult backupResult) {
        this.owner = owner;
        this.result = backupResult;
    }

    @Override
    public void run() {
        // Runs once per run() call, so posting the same instance twice delivers the same result
        // twice.
        this.owner.handleCompleteEvent(this.result);
    }
}
