/*
 * Cancel listener that finishes the host activity of a PurchasePremiumFragment when a dialog is
 * cancelled, and does nothing once the fragment has no activity.
 */
package com.bratavio.platform.license.ui.registration;

import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.dialog.CancelListener;

class FinishActivityListener implements CancelListener {
    final PurchasePremiumFragment outerActivity;

    FinishActivityListener(PurchasePremiumFragment act) {
        this.outerActivity = act;
    }

    @Override
    public void onCancel(BaseDialogFragment dialog) {
        if (this.outerActivity.getActivity() != null) {
            this.outerActivity.getActivity().finish();
        }
    }
}
