/*
 * Follows up on an engine update on a worker thread. Status 1 counts as a taken database update.
 * Any status then recomputes the update state flags and uploads malware statistics through the
 * owning service.
 */
package com.bratavio.platform.services;

import com.bratavio.lib.network.NetworkUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.renewal.LicenseHelper;

class UpdateStatusTask implements Runnable {
    final UpdateStatusReceiver receiver;
    final int updateStatus;

    UpdateStatusTask(UpdateStatusReceiver receiver, int updateStatus) {
        this.receiver = receiver;
        this.updateStatus = updateStatus;
    }

    @Override
    public void run() {
        // Only status 1 posts event 15, records the network type in analytics and starts a license
        // check; -1 and other values skip all three.
        if (this.updateStatus == 1) {
            ApplicationManager.getInstance().notifyEvent(15, null, 0x24);
            AnalyticsTracker obj = AnalyticsTracker.getInstance();
            obj.sendEvent("Anti Virus", "Functionality", "Virus DB Update Taken on " + NetworkUtils.getNetworkTypeString(ApplicationManager.getAppContext()), null);
            LicenseHelper.startLicenseCheck();
        }
        // Runs for every status, so a failed update still refreshes the flags and the stats
        // upload.
        UpdateService.updateApplicationState();
        receiver.service.uploadStats2();
    }
}
