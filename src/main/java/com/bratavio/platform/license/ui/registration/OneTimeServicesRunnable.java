/*
 * When run, writes a license-manager log entry and sends event 6, with a null payload and the
 * value 93, through the application-wide manager.
 */
package com.bratavio.platform.license.ui.registration;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;

class OneTimeServicesRunnable implements Runnable {
    final RestoreKeyFragment owner;

    OneTimeServicesRunnable(RestoreKeyFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        LogHelper.log("LICENSE_MANAGER", 1, "Notifying one time services for: ");
        ApplicationManager.getInstance().notifyEvent(6, null, 93);
    }
}
