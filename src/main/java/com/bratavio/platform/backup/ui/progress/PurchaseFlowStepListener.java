/*
 * Dismiss handler for a BackupOptionsFragment dialog: it finishes the activity when the dialog
 * closes, but only if operationType is 2 or 6.
 */
package com.bratavio.platform.backup.ui.progress;

import android.support.v4.app.DialogFragment;

import com.bratavio.platform.dialog.DismissListener;

class PurchaseFlowStepListener implements DismissListener {
    final BackupOptionsFragment owner;

    PurchaseFlowStepListener(BackupOptionsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onDismiss2(DialogFragment dialog) {
        // Fires on any dismissal, so a type 2 or 6 dialog ends the activity even after a button
        // handler has already acted.
        if (2 == this.owner.operationType || 6 == this.owner.operationType) {
            this.owner.finishActivity();
        }
    }
}
