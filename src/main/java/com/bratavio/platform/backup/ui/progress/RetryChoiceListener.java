/*
 * Forwards the two dialog buttons to the owning BaseBackupFragment's onStartRequested, positive
 * with -1 and negative with 0, and returns true from both.
 */
package com.bratavio.platform.backup.ui.progress;

import android.support.v4.app.DialogFragment;

import com.bratavio.platform.dialog.ButtonListener;

class RetryChoiceListener implements ButtonListener {
    final BaseBackupFragment owner;

    RetryChoiceListener(BaseBackupFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean onPositiveClick(DialogFragment dialog) {
        // Same -1/0 codes as AlertChoiceListener, but sent to onStartRequested instead of
        // onRetryRequested.
        this.owner.onStartRequested(-1);
        return true;
    }

    @Override
    public boolean onNegativeClick(DialogFragment dialog) {
        this.owner.onStartRequested(0);
        return true;
    }
}
