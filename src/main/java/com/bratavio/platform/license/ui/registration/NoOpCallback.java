package com.bratavio.platform.license.ui.registration;

import android.support.v4.app.ii11jjljjiill1lli1ilj;

import com.bratavio.platform.dialog.DismissListener;

/**
 * DismissListener for InsuranceActivationFragment whose positive click has no effect.
 */
class NoOpCallback implements DismissListener {
    final InsuranceActivationFragment host;

    @Override
    public void onPositiveClick(ii11jjljjiill1lli1ilj dialogFragment) {

    }

    NoOpCallback(InsuranceActivationFragment insuranceActivationFragment) {
        host = insuranceActivationFragment;
    }
}
