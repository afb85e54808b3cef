/*
 * Finishes the ScrRegistrationHome activity passed to the constructor when the dialog it is
 * attached to reports a dismissal through onDismiss2.
 */
package com.bratavio.platform.license.ui.activities;

import com.bratavio.platform.dialog.DismissListener;

class RegistrationHomeCallback implements DismissListener {
    final ScrRegistrationHome home;

    RegistrationHomeCallback (ScrRegistrationHome home) {
        this.home = home;
    }

    @Override
    public void onDismiss2 (android.support.v4.app.DialogFragment dialog) {
        home.finish();
    }
}
