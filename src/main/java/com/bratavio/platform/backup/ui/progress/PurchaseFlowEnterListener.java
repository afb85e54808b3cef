/*
 * Handles the buttons of a BackupOptionsFragment dialog by branching on the fragment's
 * operationType. Positive finishes the activity for types 2, 3, 4 and 6. Negative starts the
 * service only for type 2. Any other type leaves both buttons as no-ops that still return true.
 */
package com.bratavio.platform.backup.ui.progress;

import android.support.v4.app.DialogFragment;

import com.bratavio.platform.dialog.ButtonListener;

class PurchaseFlowEnterListener implements ButtonListener {
    final BackupOptionsFragment owner;

    PurchaseFlowEnterListener(BackupOptionsFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean onPositiveClick(DialogFragment dialog) {
        // Example: type 3 gets finishActivity on positive, but its negative click does nothing.
        if (2 == this.owner.operationType || 4 == this.owner.operationType || 3 == this.owner.operationType || 6 == this.owner.operationType) {
            this.owner.finishActivity();
        }
        return true;
    }

    @Override
    public boolean onNegativeClick(DialogFragment dialog) {
        if (2 == this.owner.operationType) {
            this.owner.requestStartService();
        }
        return true;
    }
}
