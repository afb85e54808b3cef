/*
 * Button listener for the owner's error dialog. Both buttons dismiss that dialog and clear the
 * owner's reference to it before acting, so the owner never keeps a dismissed dialog.
 */
package com.bratavio.platform.license.ui.registration;

import android.support.v4.app.DialogFragment;

import com.bratavio.platform.dialog.ButtonListener;

class DialogResultCallback implements ButtonListener {
    final InvoiceCaptureFragment owner;
    final int requestCode;

    DialogResultCallback(InvoiceCaptureFragment owner, int requestCode) {
        this.owner = owner;
        this.requestCode = requestCode;
    }

    @Override
    public boolean onPositiveClick(DialogFragment e) {
        owner.errorDialog.dismissSafely();
        owner.errorDialog = null;
        // The positive button always retries with 101 and then moves to the next screen, whatever
        // request code this callback was built with.
        owner.showRetryDialog(101);
        owner.navigateToNext();
        return false;
    }

    @Override
    public boolean onNegativeClick(DialogFragment e) {
        owner.errorDialog.dismissSafely();
        owner.errorDialog = null;
        // Request code 101 also starts the capture, retries with 101 and drops the upload task. Any
        // other code retries with 0.
        if (requestCode == 101) {
            owner.startCapture();
            owner.showRetryDialog(requestCode);
            owner.uploadTask = null;
        } else {
            owner.showRetryDialog(0);
        }
        return false;
    }
}
