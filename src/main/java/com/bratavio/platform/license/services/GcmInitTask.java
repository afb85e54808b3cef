/*
 * Runnable that RegistrationGcmService starts on a new thread from onInitializeTasks; at
 * background priority it logs the call and asks LicenseCardManager to schedule any pending
 * promotion.
 */
package com.bratavio.platform.license.services;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.license.ui.activation.LicenseCardManager;

class GcmInitTask implements Runnable {
     final RegistrationGcmService service;

     GcmInitTask(final  RegistrationGcmService listener) {
        this.service = listener;
    }

    @Override
    public void run() {
        android.os.Process.setThreadPriority(10);
        LogHelper.log("CAT_MOVE_DATA", 1, "Processing GCM onInitializeTasks()");
        LicenseCardManager.schedulePromoIfPending();
    }
}
