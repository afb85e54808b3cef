package com.bratavio.platform.license.ui.activities;

import android.support.v4.app.DialogFragment;
import com.bratavio.platform.dialog.DismissListener;

/**
 * Closes the registration home screen from its dialog.
 *
 */
class RegistrationHomeFinishListener implements DismissListener {
    final ScrRegistrationHome home;

    RegistrationHomeFinishListener(ScrRegistrationHome home) {
        this.home = home;
    }

    /**
     * The dialog's only button closes the registration home screen and does nothing else.
     */
    @Override
    public void onPositiveClick(DialogFragment dialog) {
        home.finish();
    }
}
