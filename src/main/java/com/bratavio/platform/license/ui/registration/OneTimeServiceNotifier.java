/*
 * Runnable that logs a notice and sends event 6 with argument 93 through the application manager;
 * the renewal fragment starts it on its own thread after a successful renewal.
 */
package com.bratavio.platform.license.ui.registration;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;

class OneTimeServiceNotifier implements Runnable {
    final RenewalKeyActivationFragment outer;

    OneTimeServiceNotifier(RenewalKeyActivationFragment fragment) {
        this.outer = fragment;
    }

    @Override
    public void run() {
        LogHelper.log("LICENSE_MANAGER", 1, "Notifying one time services for: ");
        ApplicationManager.getInstance().notifyEvent(6, null, 93);
    }
}
