/*
 * Ties cache-cleaning work to the service lifecycle and the application event bus. onFinished
 * registers this instance for code 6. handle then sets all alarms on code 93 once the build info
 * reports server activation. On code 65 it resets the clean state when the build is not activated
 * on the server but is enabled. An app version update or an OS status change resets the auto-clean
 * settings. onStarted restores alarms, and onStop cancels notifications.
 */
package com.bratavio.platform.services;

import com.bratavio.java.StatusListener;
import com.bratavio.java.TransactionListener;
import com.bratavio.java.UpdateListener;
import com.bratavio.java.event.EventListener;
import com.bratavio.java.event.EventSource;
import com.bratavio.java.bus.Handler2;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.cleancache.scheduler.CleanCacheHelper;
import com.bratavio.sdk.cleancache.CleanCacheApi;

public class CleanCacheService implements TransactionListener, StatusListener, EventListener, Handler2, UpdateListener {

    @Override
    public void onFinished() {
        // Registers for code 6 with value 0. handle() removes the same registration, with matching
        // arguments, after code 93 finds the build activated.
        ApplicationManager.getInstance().addNotifier(6, this, 0);
    }

    @Override
    public void onFailed() {

    }

    /**
     * Status change called if there is difference in OS version of the
     * application install and current execution
     */
    @Override
    public void onStatusChanged(int oldStatus) {
        LogHelper.log("SCAN_CACHE", 3, "on OS upgrade called");
        CleanCacheHelper.resetAutoCleanSettings();
    }

    /**
     * Called on Successful upgrade.
     */
    @Override
    public void onUpdate(int oldVersion, int newVersion) {
        LogHelper.log("SCAN_CACHE", 3, "on upgrade called");
        CleanCacheHelper.resetAutoCleanSettings();
    }


    @Override
    public void onStarted() {
        LogHelper.log("SCAN_CACHE", 3, "executing onInitialize()");
        CleanCacheHelper.restoreAlarms();
    }

    @Override
    public void onStart() {
        LogHelper.log("SCAN_CACHE", 3, "Clean cache :start service");
    }

    @Override
    public void onStop() {
        LogHelper.log("SCAN_CACHE", 3, "Removing all notifications reason:Stopping service");
        CleanCacheHelper.cancelNotifications();
    }

    @Override
    public int handle(int eventCode, Object data) {
        LogHelper.log("SCAN_CACHE", 1, "in event notify");
        switch (eventCode) {

            case 93:
                // While the build is not activated, the registration stays, so a later code 93
                // tries again.
                if (ApplicationManager.getInstance().getBuildInfo().isActivatedOnServer()) {
                    CleanCacheHelper.setAllAlarms();
                    ApplicationManager.getInstance().removeNotifier(6, this, 0);
                }
                // Codes 93 and 65 return 2 whether or not any action ran; every other code returns
                // 3.
                return 2;

            case 65:

                EventSource eventSource1 = ApplicationManager.getInstance().getBuildInfo();
                LogHelper.log("SCAN_CACHE", 1, "LICENSE_INFO_MODIFIED... " + eventSource1.isActivatedOnServer() + " is pirated " + eventSource1.isEnabled());
                // The clean state is reset only when build info is non-null, not activated on the
                // server, and enabled.
                if (eventSource1 != null && !eventSource1.isActivatedOnServer() && eventSource1.isEnabled()) {
                    CleanCacheApi.resetCleanState(ApplicationManager.getAppContext());
                }

                return 2;
        }
        return 3;
    }
}
