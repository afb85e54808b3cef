package com.bratavio.platform.license.services;

import com.bratavio.platform.renewal.LicenseHelper;

/**
 * The number verified for another module is sent to the licence server (UpdateMobileNumberTask,
 * which reports the outcome on event 50 with code 56).
 */
class BackendStartTask implements Runnable {
    final StartEvents owner;

    BackendStartTask(final StartEvents owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        LicenseHelper.submitMobileNumber(null, owner.countryCode, owner.mobileNumber);
    }
}
