/*
 * Dismiss listener that ignores the dismiss event and only keeps the InsuranceActivationFragment
 * passed to its constructor.
 */
package com.bratavio.platform.license.ui.registration;

import android.support.v4.app.DialogFragment;

import com.bratavio.platform.dialog.DismissListener;

class NoOpCallback implements DismissListener {
    final InsuranceActivationFragment host;

    @Override
    public void onDismiss2(DialogFragment dialogFragment) {

    }

    NoOpCallback(InsuranceActivationFragment insuranceActivationFragment) {
        host = insuranceActivationFragment;
    }
}
