/*
 * Cancel listener that closes the host activity of the product-key fragment when the dialog is
 * cancelled.
 */
package com.bratavio.platform.license.ui.registration;

import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.dialog.CancelListener;

class FinishOnDismissListener2 implements CancelListener {
    final ProductKeyFragment owner;

    FinishOnDismissListener2(ProductKeyFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onCancel(BaseDialogFragment baseDialogFragment) {
        // A detached fragment has no activity, so cancelling then does nothing.
        if (owner.getActivity() != null) {
            owner.getActivity().finish();
        }
    }
}
