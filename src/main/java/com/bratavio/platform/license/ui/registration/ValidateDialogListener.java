/*
 * Button listener for the try-again dialog that ValidateResultRunnable shows after a failed
 * validation. The positive button runs the insurance-key fragment's isFormValid again, and the
 * negative button finishes the fragment's activity if it still has one.
 */
package com.bratavio.platform.license.ui.registration;

import com.bratavio.platform.dialog.ButtonListener;

class ValidateDialogListener implements ButtonListener {

    final ValidateResultRunnable host;

    ValidateDialogListener(ValidateResultRunnable validateResultRunnable) {
        host = validateResultRunnable;
    }

    @Override
    public boolean onPositiveClick(android.support.v4.app.DialogFragment dialog) {
        host.host.isFormValid(); // validate form again to retry
        return true;
    }

    @Override
    public boolean onNegativeClick(android.support.v4.app.DialogFragment dialog) {
        if (host.host.getActivity() != null) {
            host.host.getActivity().finish();
        }
        return false;
    }
}
