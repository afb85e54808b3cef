/*
 * Resumes a premium purchase that a stored preference flag marks as pending, and does nothing when
 * that flag is unset or false.
 */
package com.bratavio.platform.renewal;

import com.bratavio.java.license.LicenseManager2;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.storage.SecurePrefs;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.license.StringResources;
import com.bratavio.platform.license.backend.LicenseManager;
import com.bratavio.platform.license.ui.activation.LicenseCardManager;
import com.bratavio.platform.utils.ResourceUtils;

final class PremiumRestartTask implements Runnable {
    @Override
    public void run() {
        // The flag defaults to false, so a missing preference skips all work.
        if (SecurePrefs.getBoolean2(ApplicationManager.getAppContext(), "Mobsec", "PREF_PREMIUM_PURCHASE_PENDING", false)) {
            boolean isPending = LicenseManager.getInstance().isPremiumPurchasePending();
            LogHelper.log("PREMIUM_PURCHASE", 1, "restart premium purchase :" + isPending);
            // A false answer from the license manager leaves the flag set and schedules another
            // purchase check, so the same path can run again later.
            if (!isPending) {
                LicenseHelper.schedulePurchaseCheck();
            } else {
                // Otherwise the flag is cleared first; then the registration is cleared and a
                // success notification naming the app is shown.
                SecurePrefs.putBoolean2(ApplicationManager.getAppContext(), "Mobsec", "PREF_PREMIUM_PURCHASE_PENDING", false);
                LicenseManager2.getInstance().clearRegistration();
                String message = ResourceUtils.getFormattedString(StringResources.msg_success_premium, new Object[]{ResourceUtils.getAppName()});
                LicenseCardManager.displayNotification(14014, StringResources.app_name, -1, message, LicenseCardManager.getLaunchPendingIntent());
            }
        }
    }
}
