/*
 * Finishes the renewal activity when the dialog it is attached to is cancelled; the dialog
 * argument is not consulted.
 */
package com.bratavio.platform.license.ui.activities;

import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.dialog.CancelListener;

class PlaystoreRenewalDismissListener implements CancelListener {
    final ScrPlaystoreRenewal activity;

    PlaystoreRenewalDismissListener(ScrPlaystoreRenewal activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(BaseDialogFragment dialog) {
        this.activity.finish();
    }
}
