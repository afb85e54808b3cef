/*
 * Listens for a dialog being cancelled and then finishes the insurance activation fragment's host
 * activity; it does nothing if the fragment is no longer attached.
 */
package com.bratavio.platform.license.ui.registration;

import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.dialog.CancelListener;

class ActivityFinishListener2 implements CancelListener {
    final InsuranceActivationFragment owner;

    ActivityFinishListener2(InsuranceActivationFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onCancel(BaseDialogFragment fragment) {
        if (this.owner.getActivity() != null) {
            this.owner.getActivity().finish();
        }
    }
}
