/*
 * Dismiss listener attached to the renewal progress dialog; its callback body is empty, so
 * dismissing that dialog triggers nothing further here.
 */
package com.bratavio.platform.license.ui.registration;

import com.bratavio.platform.dialog.DismissListener;

class RenewalDialogListener implements DismissListener{
    final RenewalKeyActivationFragment outer;

    RenewalDialogListener(RenewalKeyActivationFragment fragment) {
        this.outer = fragment;
    }

    @Override
    public void onDismiss2(android.support.v4.app.DialogFragment dialog) {
    }
}
