/*
 * Maps the positive dialog button to an action that depends on the BackupOptionsFragment's
 * operationType, while the negative button always finishes the activity.
 */
package com.bratavio.platform.backup.ui.progress;

import android.support.v4.app.DialogFragment;

import com.bratavio.platform.dialog.ButtonListener;

class PurchaseStateListener implements ButtonListener {
    final BackupOptionsFragment owner;

    PurchaseStateListener(BackupOptionsFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean onPositiveClick(DialogFragment dialog) {
        // Types 2 and 6 open settings, 3 starts a restore and 4 starts a delete, both with false.
        // Any other type does nothing.
        if (2 == this.owner.operationType || 6 == this.owner.operationType) {
            this.owner.openSettingsFragment();
        } else if (3 == this.owner.operationType) {
            this.owner.startRestore(false);
        } else if (4 == this.owner.operationType) {
            this.owner.startDelete(false);
        }
        return true;
    }

    @Override
    public boolean onNegativeClick(DialogFragment dialog) {
        this.owner.finishActivity();
        return true;
    }
}
