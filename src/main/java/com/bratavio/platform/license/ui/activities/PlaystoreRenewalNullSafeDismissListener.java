/*
 * On dialog cancel, finishes the renewal activity, but only when one was supplied; with a null
 * activity the callback does nothing.
 */
package com.bratavio.platform.license.ui.activities;

import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.dialog.CancelListener;

class PlaystoreRenewalNullSafeDismissListener implements CancelListener {
    final ScrPlaystoreRenewal activity;

    PlaystoreRenewalNullSafeDismissListener(ScrPlaystoreRenewal activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(BaseDialogFragment dialog) {
        if (this.activity != null) {
            this.activity.finish();
        }
    }
}
