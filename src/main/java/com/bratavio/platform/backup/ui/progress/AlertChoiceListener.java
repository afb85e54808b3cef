/*
 * Routes the two buttons of a dialog to the owning BaseBackupFragment's onRetryRequested. Positive
 * passes -1 and negative passes 0. Both handlers return true.
 */
package com.bratavio.platform.backup.ui.progress;

import android.support.v4.app.DialogFragment;

import com.bratavio.platform.dialog.ButtonListener;

/**
 * Holds no state except the fragment that the clicks are forwarded to.
 */
class AlertChoiceListener implements ButtonListener {
    final BaseBackupFragment owner;

    AlertChoiceListener(BaseBackupFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean onPositiveClick(DialogFragment dialog) {
        // The -1 and 0 codes are read by onRetryRequested; keep them in step with that method.
        this.owner.onRetryRequested(-1);
        return true;
    }

    @Override
    public boolean onNegativeClick(DialogFragment dialog) {
        this.owner.onRetryRequested(0);
        return true;
    }
}
