/*
 * Dialog button handler for BackupProgressController: the positive button asks the controller's
 * defaultSmsHelper to request the default SMS app role, and the negative button does nothing but
 * return true.
 */
package com.bratavio.platform.backup.ui.progress;

import android.support.v4.app.DialogFragment;

import com.bratavio.platform.dialog.ButtonListener;

class ProgressNotifyListener implements ButtonListener {
    final BackupProgressController owner;

    ProgressNotifyListener(BackupProgressController owner) {
        this.owner = owner;
    }

    @Override
    public boolean onPositiveClick(DialogFragment dialog) {
        // The helper field is read straight off the controller and may be null, in which case the
        // click is consumed without any request.
        if (this.owner.defaultSmsHelper != null) {
            // Passes the controller itself and the code 1, so whatever answers the request can be
            // matched back to this call.
            this.owner.defaultSmsHelper.requestDefaultSmsApp(this.owner, 1);
        }
        return true;
    }

    @Override
    public boolean onNegativeClick(DialogFragment dialog) {
        return true;
    }
}
