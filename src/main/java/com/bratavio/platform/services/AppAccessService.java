/*
 * Links the app-locking controller to platform events so that the locked app follows the current
 * foreground package. onStarted registers the controller listener and notifiers 6 and 23, and
 * resets the promo timer. onStart adds notifier 4, starts foreground polling when apps are locked,
 * and registers with the scheduler. onStop undoes these steps. handle and onProgress turn call,
 * screen and other event codes into updateLockedApp calls. scheduleCheck and cancelCheck start and
 * stop the polling, and the class itself keeps no state.
 */
package com.bratavio.platform.services;

import android.os.Build;

import com.bratavio.java.TransactionListener;
import com.bratavio.java.UpdateListener;
import com.bratavio.java.event.EventListener;
import com.bratavio.java.bus.Handler2;
import com.bratavio.java.bus.SchedulerHolder;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.util.text.StringUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.appaccess.AppAccessController;
import com.bratavio.platform.appaccess.AppAccessListener;
import com.bratavio.platform.appaccess.AppAccessPrefs;
import com.bratavio.platform.runningapp.RunningAppManager;
import com.bratavio.platform.alerts.PermissionUtil;

/**
 * A service to serve the application access requests
 *
 */
public class AppAccessService
        implements //
        TransactionListener, //
        EventListener, //
        Handler2, //
        UpdateListener, //
        AppAccessListener {
    /**
     * Left empty; start-up work is in onStarted and onStart.
     */
    @Override
    public void onFinished() {}

    /**
     * Invoked when the service is initialized
     */
    @Override
    public void onStarted() {
        LogHelper.log("APP ACCESS", 3, "Service : Initializing service");

        // Register App access listener
        AppAccessController.getInstance().registerListener();

        // Events 6 and 23 go to addNotifier here with delay 0; onStop passes the same codes to
        // removeNotifier.
        ApplicationManager.getInstance()
                .addNotifier(6, this, 0);
        ApplicationManager.getInstance()
                .addNotifier(23, this, 0);

        AppAccessController.resetPromoTimer();
    }

    /**
     * Invoked when the service is deinitialized
     */
    @Override
    public void onFailed() {
        // Clears the controller's app access state with the application context; removing the
        // notifiers is left to onStop.
        AppAccessController.getInstance().resetAppAccess(ApplicationManager.getAppContext());
    }

    /**
     * Invoked when the service gets the event
     *
     * @param event This event that is notified to the component
     * @param obj   This object that is required to process this event
     * @return the return code back to sender
     */
    @Override
    public int handle(int event, Object obj) {
        // Unknown codes keep 3, and so do 38 and 28, which never reassign it; every other handled
        // case returns 2.
        int retVal = 3;

        LogHelper.log("APP ACCESS", 3, "Service got event : " + event);

        switch (event) {
            case 22: {
                if (obj instanceof Integer) {
                    Integer itemCount = (Integer) obj;

                    // Only a count of exactly 124 refreshes the state; any other Integer, or a
                    // non-Integer object, skips the refresh but still returns 2.
                    if (124 == itemCount.intValue()) {
                        AppAccessController.getInstance().refreshAppAccessState(ApplicationManager.getAppContext());
                    }
                }
                retVal = 2;
            }
            break;
            case 121:
                // A non-String object leaves the locked app unchanged, yet the event is still
                // reported handled with 2.
                if (obj instanceof String) {
                    String packageName = (String) obj;
                    AppAccessController.getInstance().updateLockedApp(ApplicationManager.getAppContext(), packageName);
                }
                retVal = 2;
                break;
            case 4:
                LogHelper.log("APP ACCESS", 1, "Processing event : CALL_OUTGOING");
                // The running-app listener is removed before the locked app is cleared to "", so
                // no polling runs during the call until case 6 or a screen-on event registers it
                // again.
                RunningAppManager.getInstance().unregisterListener(this);
                AppAccessController.getInstance()
                        .updateLockedApp(ApplicationManager.getAppContext(), "");
                retVal = 2;
                break;

            case 3:
                LogHelper.log("APP ACCESS", 1, "Processing event : CALL_INCOMING");
                RunningAppManager.getInstance().unregisterListener(this);
                // An incoming call sets this fixed name as the locked app in place of a queried
                // foreground package.
                AppAccessController.getInstance()
                        .updateLockedApp(ApplicationManager.getAppContext(), "com.qh.incoming.call");
                retVal = 2;
                break;

            case 6:
                LogHelper.log("APP ACCESS", 1, "Processing event : CALL_ENDED");
                // The locked app is cleared before the wait, so it stays empty for at least the
                // 2000 ms below.
                AppAccessController.getInstance()
                        .updateLockedApp(ApplicationManager.getAppContext(), "");

                // Wait before querying the foreground package
                try {
                    // Blocks the thread that delivered the event for two seconds; an interrupt
                    // only ends the wait early and is otherwise ignored.
                    Thread.sleep(2000L);
                } catch (InterruptedException e) {
                }
                // Use QUERY OR REGISTERED LISTENER PACKAGE
                String pkg = RunningAppManager.getInstance()
                        .queryForegroundPackage(false);

                // If the query returns blank, the listener's last known package is used; that
                // value is passed on even if it is blank too.
                if (StringUtils.isBlank(pkg)) {
                    pkg = RunningAppManager.getInstance()
                            .getForegroundPackage();
                }

                AppAccessController.getInstance()
                        .updateLockedApp(ApplicationManager.getAppContext(), pkg);

                // Polling restarts with the same 200 ms value used by scheduleCheck, whatever the
                // locked app count is.
                RunningAppManager.getInstance().registerListener(this, 200L);
                retVal = 2;
                break;

            case 38:
                LogHelper.log("APP ACCESS", 1, "Processing event : SHUT_DOWN");
                // Shutdown only stops polling; the return value stays 3.
                RunningAppManager.getInstance().unregisterListener(this);
                break;

            case 65:
                // The null check must come first because getBuildInfo is called again in the next
                // two conditions.
                if (ApplicationManager.getInstance().getBuildInfo() != null
                        && ApplicationManager.getInstance().getBuildInfo().isActivatedOnServer()
                        && ApplicationManager.getInstance().isFeatureRunning(34)) {
                    // The add-to-lock-list dialog flag is cleared only when all three conditions
                    // hold; the event returns 2 either way.
                    AppAccessPrefs.setShowAddToLockListDialog(ApplicationManager.getAppContext(), false);
                }
                retVal = 2;
                break;
            case 93:
                LogHelper.log("APP ACCESS", 1, "Registration event received so setting promo alarm");
                // The promo card is shown now and then scheduled again.
                AppAccessController.showPromoCard();
                AppAccessController.schedulePromoCard();
                retVal = 2;
                break;
            case 28:

                // Reschedules the analytics timer, as onStart does, but returns 3.
                AppAccessController.getInstance().scheduleAnalyticsTimer();
                break;
            default:
                break;
        }

        return retVal;
    }

    /**
     * Schedules a timer
     */
    private void scheduleCheck() {
        // Polling uses the 200 ms value; below API 21 notifier 35 is also added with 1000, and
        // cancelCheck must pass the same code and value to undo it.
        RunningAppManager.getInstance().registerListener(this, 200L);

        // Only needed for API < LOLLIPOP
        if (Build.VERSION_CODES.LOLLIPOP > android.os.Build.VERSION.SDK_INT) {
            ApplicationManager.getInstance()
                    .addNotifier(35, this, 1000);
        }
    }

    /**
     * Cancels a timer
     */
    private void cancelCheck() {
        // Mirrors scheduleCheck with the same API check and arguments, so the two stay paired.
        RunningAppManager.getInstance().unregisterListener(this);

        // Only needed for API < LOLLIPOP
        if (Build.VERSION_CODES.LOLLIPOP > android.os.Build.VERSION.SDK_INT) {
            ApplicationManager.getInstance()
                    .removeNotifier(35, this,
                            1000);
        }
    }

    @Override
    public void onStart() {
        // The calls here are undone in onStop, which sends the same event codes with
        // removeNotifier.
        LogHelper.log("APP ACCESS", 3, "Starting Service");

        ApplicationManager.getInstance().addNotifier(4, this, 0);

        // Schedule check now
        if (0 < AppAccessController.getInstance().getLockedAppCount()) {
            // With zero locked apps no polling starts here; it starts later through
            // resumeMonitoring.
            scheduleCheck();
        }

        // Start scheduler

        SchedulerHolder.getInstance().register(this, 0);

        AppAccessController.getInstance().scheduleAnalyticsTimer();
        // onStop clears this through setCallback(null).
        AppAccessController.getInstance().setListener(this);
    }

    @Override
    public void onStop() {
        LogHelper.log("APP ACCESS", 3, "Stopping service ");
        // If one step throws, the remaining teardown steps are skipped and the exception is only
        // logged at level 5.
        try {

            ApplicationManager.getInstance().removeNotifier(6, this, 0);
            ApplicationManager.getInstance()
                    .removeNotifier(4, this, 0);
            ApplicationManager.getInstance()
                    .removeNotifier(23, this, 0);

            // Runs even when onStart never called scheduleCheck because no apps were locked.
            cancelCheck();

            SchedulerHolder.getInstance().unregister(this, 0);
            AppAccessController.getInstance().cancelAnalyticsTimer();
            AppAccessController.getInstance().setCallback(null);
        } catch (Exception e) {
            LogHelper.logException("APP ACCESS", 5, "Stopping service", e);
        }
    }

    /**
     * Invoked when an upgrade is triggered
     *
     * @param lastVersion The version upgraded from
     * @param newVersion  The version upgraded to
     */
    @Override
    public void onUpdate(int lastVersion, int newVersion) {
        // Register App access listener.
        AppAccessController.getInstance().registerListener();

        // Invoke upgrader.
        AppAccessController.getInstance().handleUpgrade(lastVersion, newVersion);
    }

    @Override
    public void onProgress(int event) {
        switch (event) {
            case 42: {
                LogHelper.log("APP ACCESS", 1, "Processing event : SCREEN_ON");
                // The listener is registered before the one-off query, so polling resumes even if
                // the query finds nothing.
                RunningAppManager.getInstance().registerListener(this, 200L);

                String pkgName = RunningAppManager.getInstance().queryForegroundPackage(false);
                // Same fallback as the call-ended case: if the query returns blank, the listener's
                // stored package is used.
                if (StringUtils.isBlank(pkgName)) {
                    pkgName = RunningAppManager.getInstance().getForegroundPackage();
                }
                AppAccessController.getInstance().updateLockedApp(ApplicationManager.getAppContext(), pkgName);
            }
            break;
            case 43: {
                LogHelper.log("APP ACCESS", 1, "Processing event : SCREEN_OFF");
                RunningAppManager.getInstance().unregisterListener(this);

                // The locked app is cleared on screen off only while usage-stats access is
                // granted; without it the previous value stays.
                if (PermissionUtil.hasAllPermissions(new String[]{"android.permission.PACKAGE_USAGE_STATS"})) {
                    AppAccessController.getInstance()
                            .updateLockedApp(ApplicationManager.getAppContext(), "");
                }
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void resumeMonitoring() {
        // An AppAccessListener callback that starts the same polling that onStart starts when
        // locked apps exist.
        scheduleCheck();
    }

    @Override
    public void pauseMonitoring() {
        // Stops polling through cancelCheck, including the API-dependent notifier 35.
        cancelCheck();
    }

}
