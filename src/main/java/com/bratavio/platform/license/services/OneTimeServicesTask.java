package com.bratavio.platform.license.services;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;

/**
 * Background work of LicenseOneTimeService after an activation: the modules that start once per
 * activation are notified (event 6, as the restore flow does), then the service stops.
 */
class OneTimeServicesTask implements Runnable {
    final LicenseOneTimeService service;

    OneTimeServicesTask(final LicenseOneTimeService service) {
        this.service = service;
    }

    @Override
    public void run() {
        android.os.Process.setThreadPriority(10);
        LogHelper.log("LICENSE_MANAGER", 1, "Notifying one time services for: " + service.regType
                + ", fresh activation: " + service.freshActivation);
        ApplicationManager.getInstance().notifyEvent(6, null, 93);
        service.stopSelf();
    }
}
