/*
 * Drives antivirus database updates through the SDK and maps the update's age onto application
 * state flags. onStart brings last-update time in line with the engine, listens for local
 * engine-updated broadcasts, and schedules auto update once the build is activated on the server.
 * It then starts an update check. The broadcast reaches UpdateStatusReceiver, whose
 * UpdateStatusTask calls back into updateApplicationState and uploadStats2 on a worker thread. The
 * static started flag ties onStart/onStop to how updateApplicationState classifies the update's
 * age.
 */
package com.bratavio.platform.services;

import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;

import com.bratavio.java.StateUpdater;
import com.bratavio.java.TransactionListener;
import com.bratavio.java.bus.Handler2;
import com.bratavio.java.event.EventListener;
import com.bratavio.java.event.EventSource;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.scan.antivirus.notification.AntivirusNotificationHelper;
import com.bratavio.platform.utils.ServerUrls;
import com.bratavio.sdk.antivirus.AntivirusSdk;
import com.bratavio.sdk.antivirus.EngineInfo;
import com.bratavio.sdk.upload.MalwareReporter;

/**
 * onStart starts update handling by registering the engine-update receiver and checking for
 * updates. onStop stops it again. The log text in each callback names a different step than its
 * method.
 */
public class UpdateService implements TransactionListener, EventListener, Handler2 {
    /**
     * Static, so the value survives across instances, and updateApplicationState can read it from
     * the receiver's worker thread without an instance.
     */
    private static boolean started = false;

    // Receiver registered in onStart(), kept so onStop() can unregister the same instance
    private UpdateStatusReceiver updateStatusReceiver;

    @Override
    public void onFinished() {
        LogHelper.log("UPDATE", 3, "UpdateService: onFirstRun()");
    }

    @Override
    public void onStarted() {
        LogHelper.log("UPDATE", 3, "UpdateService: onInitialize()");
        try {
            // A failure to set the update URLs is logged and swallowed, so the callback never
            // throws to its caller.
            AntivirusSdk.setUpdateUrls(ServerUrls.getUpdateUrls());
        } catch (Exception exp) {
            LogHelper.logException("UPDATE", 5, "UpdateService: onInitialize()", exp);
        }
    }

    @Override
    public void onStart() {
        LogHelper.log("UPDATE", 3, "UpdateService: start()");
        started = true;

        // Runs before the check below, so the stored last-update time is already no older than the
        // engine's database date.
        verifyLastUpdate();
        IntentFilter updateStatusFilter = new IntentFilter();
        updateStatusFilter.addAction("com.bratavio.sdk.antivirus.ACTION_ENGINE_UPDATED");

        // The instance is kept in the field because unregistering needs the same object.
        updateStatusReceiver = new UpdateStatusReceiver(this);
        LocalBroadcastManager.getInstance(ApplicationManager.getAppContext()).registerReceiver(updateStatusReceiver, updateStatusFilter);

        EventSource buildInfo = ApplicationManager.getInstance().getBuildInfo();
        if (buildInfo != null && buildInfo.isActivatedOnServer()) {
            try {
                // DAY_IN_MILLIS / 2 is 86,400,000 / 2 = 43,200,000 ms, an auto-update interval of
                // twelve hours.
                AntivirusSdk.scheduleAutoUpdate(DateUtils.DAY_IN_MILLIS / 2);
            } catch (Exception exp) {
                LogHelper.logException("UPDATE", 5, "UpdateService: Exception while setting auto update", exp);
            }

            // Registers this object for events on channel 23, which reach handle(); onStop removes
            // the same registration.
            ApplicationManager.getInstance().addNotifier(23, this, 0x00);
        }
        checkForUpdate();
    }

    @Override
    public int handle(int action, Object pData) {
        // The default result is 3. Only action 22 with an Integer payload of 1 or 2 starts an
        // update check and returns 2; a null payload, a non-Integer payload or any other value
        // leaves 3.
        int result = 3;
        LogHelper.log("UPDATE", 3, "UpdateService: eventNotify()");
        switch (action) {
            case 22:
                LogHelper.log("UPDATE", 1, "UpdateService: onEvent() : REGISTRATION_CHANGED");
                if (pData != null && pData instanceof Integer) {
                    int type = (int)pData;
                    if(type == 2 || type == 1) {
                        LogHelper.log("UPDATE", 3, "UpdateService: onEvent() : REGISTRATION_TYPE_RENEWAL");
                        checkForUpdate();
                        result = 2;
                    }
                }
                break;
            default:
                result = 3;
                break;
        }
        return result;
    }

    @Override
    public void onStop() {
        LogHelper.log("UPDATE", 3, "UpdateService: stop()");
        // Cleared before updateApplicationState runs, so that call always takes its first branch.
        started = false;
        AntivirusSdk.deinitUpdate();
        ApplicationManager.getInstance().removeNotifier(23, this, 0x00);
        if (updateStatusReceiver != null) {
            LocalBroadcastManager.getInstance(ApplicationManager.getAppContext()).unregisterReceiver(updateStatusReceiver);
            updateStatusReceiver = null;
        }
        // With started now false, an activated build clears flags 32 and 64 and removes
        // notification 29009 on every stop, whatever the update's age.
        updateApplicationState();
    }

    @Override
    public void onFailed() {
        LogHelper.log("UPDATE", 3, "UpdateService: onDeinitialize()");
    }

    /**
     * Only moves the stored last-update time forward. For example, a stored time of 1000 and a
     * database date of 2000 sets it to 2000, while a database date of 500 leaves 1000 in place.
     * SDK errors are logged and skipped.
     */
    private static void verifyLastUpdate() {
        LogHelper.log("UPDATE", 3, "UpdateService: doVerifyLastUpdate()");
        try {
            long switchLastUpdateTime = AntivirusSdk.getLastUpdateTime();
            EngineInfo scanInfo = AntivirusSdk.getEngineInfo();
            if (scanInfo != null) {
                long currentVirusDBDate = scanInfo.virusDatabaseDate;
                LogHelper.log("UPDATE", 1, "UpdateService: doVerifyLastUpdate() : last update: " + switchLastUpdateTime + " Current VDB date: " + currentVirusDBDate);
                if (currentVirusDBDate > switchLastUpdateTime) {
                    AntivirusSdk.setLastUpdateTime(currentVirusDBDate);
                }
            }
        } catch (Exception exp) {
            LogHelper.logException("UPDATE", 5, "UpdateService: doVerifyLastUpdate()", exp);
        }
    }

    public static void checkForUpdate() {
        LogHelper.log("UPDATE", 1, "UpdateService: doUpdateCheck()");
        // Flag 1024 suppresses the update check entirely.
        if (!StateUpdater.isFlagSet(1024L)) {
            try {
                AntivirusSdk.startUpdate();
            } catch (Exception exp) {
                LogHelper.logException("UPDATE", 5, "UpdateService: doUpdateCheck()", exp);
            }
        }
    }


    static void updateApplicationState() {
        LogHelper.log("UPDATE", 3, "UpdateService: doUpdateApplicationState()");
        EventSource buildInfo = ApplicationManager.getInstance().getBuildInfo();
        if (buildInfo != null && buildInfo.isActivatedOnServer()) {
            // Integer division truncates to whole days: 6.9 days since the last update gives 6.
            long delta = System.currentTimeMillis() - AntivirusSdk.getLastUpdateTime();
            int days = (int) (delta / DateUtils.DAY_IN_MILLIS);

            // After each pass at most one of flags 32 and 64 is set. For example, 3 days clears
            // both, 10 days sets 32, and 20 days sets 64.
            if (!started || StateUpdater.isFlagSet(4L) || days < 7) {
                StateUpdater.clearFlags(32L);
                StateUpdater.clearFlags(64L);
                AntivirusNotificationHelper.removeNotification(29009);
            } else if (days < 15) {
                StateUpdater.setFlags(32L);
                StateUpdater.clearFlags(64L);
                AntivirusNotificationHelper.removeNotification(29009);
            } else {
                StateUpdater.clearFlags(32L);
                StateUpdater.setFlags(64L);
                AntivirusNotificationHelper.handleAction(29009);
            }
            // Runs after the flags are settled, and only for activated builds.
            StateUpdater.startUpdater();
        }
    }

    /**
     * Called from UpdateStatusTask after each engine-update broadcast. Any exception, including
     * one from the build info lookup, is logged and not rethrown.
     */
    final void uploadStats2() {
        try {
            LogHelper.log("UPDATE", 3, "UpdateService: uploadStats()");
            EventSource buildInfo = ApplicationManager.getInstance().getBuildInfo();
            if (buildInfo.isActivatedOnServer()) {
                String url = ServerUrls.getUploadContactsUrl();
                MalwareReporter.uploadMalwareStat(ApplicationManager.getAppContext(), url, ApplicationManager.getInstance().getBuildNumber());
            }
        } catch (Exception exp) {
            LogHelper.logException("UPDATE", 5, "UpdateService: uploadStats()", exp);
        }
    }

}
