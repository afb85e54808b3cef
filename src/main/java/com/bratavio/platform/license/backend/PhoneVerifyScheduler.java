/*
 * Reminds the user to verify their phone number. scheduleDailyCheck registers this singleton with
 * the delayed event scheduler, and each delivered event 10 checks the build, server activation and
 * stored verification state before posting a notification. Once the notification is posted the
 * registration is cancelled, so it is not shown again until scheduleDailyCheck is called again.
 */
package com.bratavio.platform.license.backend;

import com.bratavio.java.bus.DelayedEventScheduler;
import com.bratavio.java.bus.Handler2;
import com.bratavio.lib.storage.SecurePrefs;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.license.StringResources;
import com.bratavio.platform.license.ui.activation.LicenseCardManager;

public class PhoneVerifyScheduler implements Handler2 {

    static PhoneVerifyScheduler instance;

    private PhoneVerifyScheduler() {

    }

    public static PhoneVerifyScheduler getInstance() {
        if (instance == null) {
            instance = new PhoneVerifyScheduler();
        }
        return instance;
    }

    public void scheduleDailyCheck() {
        // 86,400,000 ms is 24 hours.
        DelayedEventScheduler.getInstance()
                .registerWithDelay(this, 0,
                        86400000L);
    }

    public void cancelDailyCheck() {
        // Uses the same event id and delay as the registration made in scheduleDailyCheck.
        DelayedEventScheduler.getInstance()
                .unregisterWithDelay(this, 0,
                        86400000L);
    }

    @Override
    public int handle(int eventId, Object payload) {

        // Counts as verified only when the stored status is exactly 3; the default -1 covers a
        // status that was never written.
        boolean isVerified = (SecurePrefs.getInt2(ApplicationManager.getAppContext(),"Mobsec", "PREF_MOB_VER_STATUS", -1) == 3);
        if (eventId == 10) {
            // All three must hold: the build is enabled, it is not activated on the server, and
            // the number is unverified. Otherwise the event is ignored and the registration stays
            // in place.
            if(ApplicationManager.getInstance().getBuildInfo().isEnabled() && !ApplicationManager.getInstance().getBuildInfo().isActivatedOnServer() && !isVerified) {
                showVerifyNumberNotification();
                cancelDailyCheck();
            }
        }
        return 0;
    }

    public void showVerifyNumberNotification() {
        LicenseCardManager.displayNotification(
                14011,
                StringResources.phone_msg_reg_notify_verify_number_title,
                StringResources.phone_msg_reg_notify_verify_number_subtitle, null,
                LicenseCardManager.getSettingsPendingIntent());
    }
}
