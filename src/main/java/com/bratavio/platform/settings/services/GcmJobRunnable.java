/*
 * Runs the work for one scheduled job id: id 626 makes UninstallProtectionHelper show its promo
 * card, and any other id does nothing.
 */
package com.bratavio.platform.settings.services;

import com.bratavio.platform.settings.backend.UninstallProtectionHelper;

class GcmJobRunnable implements Runnable {

    final GlobalSettingsGcmTaskService service;
    final int jobId;

    GcmJobRunnable(GlobalSettingsGcmTaskService service, int jobId) {
        this.service = service;
        this.jobId = jobId;
    }

    @Override
    public void run() {
        if (626 == jobId) {
            UninstallProtectionHelper.showPromoCard();
        }
    }
}
