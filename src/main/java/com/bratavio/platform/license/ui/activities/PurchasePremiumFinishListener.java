/*
 * Closes the premium purchase activity when its dialog is cancelled, and skips the call if the
 * listener was built with a null activity.
 */
package com.bratavio.platform.license.ui.activities;

import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.dialog.CancelListener;

class PurchasePremiumFinishListener implements CancelListener {
    final ScrPurchasePremium activity;

    PurchasePremiumFinishListener(ScrPurchasePremium activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(BaseDialogFragment dialog) {
        if (this.activity != null) {
            this.activity.finish();
        }
    }
}
