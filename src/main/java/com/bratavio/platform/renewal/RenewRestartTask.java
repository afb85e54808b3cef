/*
 * Resumes a license renewal flagged as pending in secure preferences, either scheduling a retry or
 * clearing the flag and showing a success notification.
 */
package com.bratavio.platform.renewal;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.storage.SecurePrefs;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.license.StringResources;
import com.bratavio.platform.license.backend.LicenseManager;
import com.bratavio.platform.license.ui.activation.LicenseCardManager;
import com.bratavio.platform.utils.ResourceUtils;

final class RenewRestartTask implements Runnable {
    @Override
    public void run() {
        // A missing preference reads as false, so nothing runs.
        if (SecurePrefs.getBoolean2(ApplicationManager.getAppContext(), "Mobsec", "PREF_IS_RENEW_PENDING", false)) {
            boolean isPending = LicenseManager.getInstance().isRenewPending();
            LogHelper.log("RENEW", 1, "restart renewal :" + isPending);
            // When the license manager reports false, the flag stays set so that a later run
            // repeats this check.
            if (!isPending) {
                LicenseHelper.scheduleRetry();
            } else {
                // Clearing the flag before notifying means later runs skip the outer check.
                SecurePrefs.putBoolean2(ApplicationManager.getAppContext(), "Mobsec", "PREF_IS_RENEW_PENDING", false);
                String message = ResourceUtils.getFormattedString(StringResources.msg_success_renewal, new Object[]{ResourceUtils.getAppName()});
                LicenseCardManager.displayNotification(14013, StringResources.app_name, -1, message, LicenseCardManager.getLaunchPendingIntent());
            }
        }
    }
}
