/*
 * Closes the hosting activity when the registration progress dialog is cancelled. The null check
 * skips this when the fragment has no activity.
 */
package com.bratavio.platform.license.ui.registration;

import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.dialog.CancelListener;

class RegistrationDismissListener implements CancelListener {
    final RegistrationFragment fragment;

    RegistrationDismissListener(RegistrationFragment registrationfragment) {
        this.fragment = registrationfragment;
    }

    @Override
    public void onCancel(BaseDialogFragment baseDialogFragment) {
        if (this.fragment.getActivity() != null)
            this.fragment.getActivity().finish();
    }
}
