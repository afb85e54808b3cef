/*
 * Ends the renewal activity as soon as the dialog reports a cancel; it behaves the same as the
 * other cancel listener for this activity.
 */
package com.bratavio.platform.license.ui.activities;

import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.dialog.CancelListener;

class PlaystoreRenewalFinishListener implements CancelListener {
    final ScrPlaystoreRenewal activity;

    PlaystoreRenewalFinishListener(ScrPlaystoreRenewal activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(BaseDialogFragment dialog) {
        this.activity.finish();
    }
}
