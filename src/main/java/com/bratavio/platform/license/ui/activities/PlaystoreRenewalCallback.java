/*
 * Closes the renewal screen when its dialog is cancelled. The listener keeps the
 * ScrPlaystoreRenewal activity passed to its constructor and calls finish on it from onCancel.
 */
package com.bratavio.platform.license.ui.activities;

import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.dialog.CancelListener;

class PlaystoreRenewalCallback implements CancelListener {
    final ScrPlaystoreRenewal renewalActivity;

    PlaystoreRenewalCallback (ScrPlaystoreRenewal renewalActivity) {
        this.renewalActivity = renewalActivity;
    }

    @Override
    public void onCancel (BaseDialogFragment dialog) {
        renewalActivity.finish();
    }
}
