package com.bratavio.platform.networkmonitor.services;

import android.os.Process;
import android.util.Log;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.networkmonitor.dataplan.NetworkMonitorHelper;
import com.bratavio.platform.networkmonitor.tracker.DataPlanHelper;
import com.bratavio.platform.networkmonitor.tracker.TrackerHelper;
import com.bratavio.platform.networkmonitor.dataplan2.DataPlanSettings;

/**
 * Runnable for network monitor initialization. It retries activation if the product is not
 * activated. Otherwise, alarms and receivers for the selected data plan are set up.
 */
class GcmInitRunnable implements Runnable {
    final NetworkMonitorGcmTaskService gcmService;

    GcmInitRunnable(NetworkMonitorGcmTaskService gcmService) {
        this.gcmService = gcmService;
    }

    @Override
    public void run() {
        // This thread's priority is lowered so the alarm and receiver setup does not compete with
        // foreground work.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        LogHelper.log("NETWORK_MONITOR", Log.DEBUG, "NetworkMonitorGcmTaskService::onInitializeTasks:run().");
        TrackerHelper trackerHelper = TrackerHelper.getInstance();
        // Retry activation if not activated yet
        if(!DataPlanHelper.getInstance().isProductActivated()) {
            // Until the product is activated, no data plan alarms or receivers are set up.
            trackerHelper.handleActivationRetry();
        } else {
            // Only the values 2 and 1 lead to any setup. Any other value leaves alarms and
            // receivers untouched.
            int autoDpFlag = DataPlanSettings.getInstance().getPlanType("NETWORK_MOBILE");
            // Schedule alarms and register receivers required for data plan monitoring
            if(2 == autoDpFlag) { // custom data plan selected
                if(NetworkMonitorHelper.hasDataPlanStartTime("NETWORK_MOBILE")) {
                    // When a start time is stored, only the custom plan alarm is scheduled here
                    // and the four steps below are skipped.
                    NetworkMonitorHelper.scheduleCustomDataPlanAlarm("NETWORK_MOBILE");
                } else {
                    // With no start time, the custom plan gets the same four steps as the actual
                    // plan branch, so change both branches together.
                    DataPlanHelper.getInstance().postPlanStartAlarm("NETWORK_MOBILE");
                    DataPlanHelper.getInstance().postDailyUsageAlarm("NETWORK_MOBILE");
                    NetworkMonitorHelper.registerDataPlanReceivers("NETWORK_MOBILE");
                    NetworkMonitorHelper.scheduleDailyLimitAlarm("NETWORK_MOBILE");
                }
            } else if(1 == autoDpFlag) { // actual data plan selected
                DataPlanHelper.getInstance().postPlanStartAlarm("NETWORK_MOBILE");
                DataPlanHelper.getInstance().postDailyUsageAlarm("NETWORK_MOBILE");
                NetworkMonitorHelper.registerDataPlanReceivers("NETWORK_MOBILE");
                NetworkMonitorHelper.scheduleDailyLimitAlarm("NETWORK_MOBILE");
            }
        }
    }
}
