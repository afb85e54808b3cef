/*
 * Cancel listener for the renewal progress dialog that finishes the hosting activity when the
 * dialog is cancelled.
 */
package com.bratavio.platform.license.ui.registration;

import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.dialog.CancelListener;

class RenewalDismissListener implements CancelListener{
    final RenewalKeyActivationFragment outer;

    RenewalDismissListener(RenewalKeyActivationFragment fragment) {
        this.outer = fragment;
    }

    @Override
    public void onCancel(BaseDialogFragment dialog) {
        // getActivity returns null once the fragment is detached, so the finish call is skipped in
        // that case.
        if(this.outer.getActivity() != null) {
            this.outer.getActivity().finish();
        }

    }
}
