/*
 * Cancel handler that reports a result of 0 to the owning BaseBackupFragment's
 * onRetryDialogResult, so backing out of the dialog counts as that result.
 */
package com.bratavio.platform.backup.ui.progress;

import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.dialog.CancelListener;

class ResultDispatchCallback implements CancelListener {
    final BaseBackupFragment owner;

    ResultDispatchCallback(BaseBackupFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onCancel(BaseDialogFragment dialog) {
        // Cancelling is not a button click, so this path is separate from the button listeners'
        // onRetryRequested calls.
        this.owner.onRetryDialogResult(0);
    }
}
