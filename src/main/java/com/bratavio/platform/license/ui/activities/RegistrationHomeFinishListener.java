/*
 * Finishes the registration home activity when its dialog is cancelled, so cancelling the dialog
 * also leaves that screen instead of returning to it.
 */
package com.bratavio.platform.license.ui.activities;

import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.dialog.CancelListener;

/**
 * Closes the registration home screen from its dialog.
 *
 */
class RegistrationHomeFinishListener implements CancelListener {
    final ScrRegistrationHome home;

    RegistrationHomeFinishListener(ScrRegistrationHome home) {
        this.home = home;
    }

    @Override
    public void onCancel(BaseDialogFragment dialog) {
        home.finish();
    }
}
