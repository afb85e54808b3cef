/*
 * Dialog button handler for BackupOptionsFragment: positive requests the service start when
 * operationType is 2 or 6, and negative only returns true.
 */
package com.bratavio.platform.backup.ui.progress;

import android.support.v4.app.DialogFragment;

import com.bratavio.platform.dialog.ButtonListener;

class PurchaseFlowExitListener implements ButtonListener {
    final BackupOptionsFragment owner;

    PurchaseFlowExitListener(BackupOptionsFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean onPositiveClick(DialogFragment dialog) {
        // For types 3 and 4 the positive button does nothing, unlike PurchaseFlowEnterListener,
        // which finishes the activity for them.
        if (2 == this.owner.operationType || 6 == this.owner.operationType) {
            this.owner.requestStartService();
        }
        return true;
    }

    @Override
    public boolean onNegativeClick(DialogFragment dialog) {
        return true;
    }
}
