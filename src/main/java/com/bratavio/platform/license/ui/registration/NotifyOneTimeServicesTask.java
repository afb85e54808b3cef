/*
 * Runnable that logs a line and then sends event 6, with a null payload and the value 93, through
 * the ApplicationManager singleton.
 */
package com.bratavio.platform.license.ui.registration;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;

class NotifyOneTimeServicesTask implements Runnable {
    final InsuranceActivationFragment owner;

    NotifyOneTimeServicesTask(InsuranceActivationFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        LogHelper.log("LICENSE_MANAGER", 1, "Notifying one time services for: ");
        ApplicationManager.getInstance().notifyEvent(6, null, 93);
    }
}
