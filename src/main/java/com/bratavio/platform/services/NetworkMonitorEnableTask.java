/*
 * Runnable that enables network tracking for NetworkMonitorService. It sets the owner's enabled
 * flag only while TrackerHelper's onTrackerEnable call runs, then posts event 54 with TRUE and
 * shuts down the owner's executor.
 */
package com.bratavio.platform.services;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.networkmonitor.tracker.TrackerHelper;

class NetworkMonitorEnableTask implements Runnable {
    final NetworkMonitorService owner;

    NetworkMonitorEnableTask(NetworkMonitorService networkMonitorService) {
        owner = networkMonitorService;
    }

    @Override
    public void run() {
        owner.enabled = true;
        LogHelper.log("NETWORK_MONITOR", 3, "NetworkMonitorService: In EnableServiceThread.");
        TrackerHelper.getInstance().onTrackerEnable();
        owner.enabled = false;
        ApplicationManager.getInstance().notifyEvent(54, Boolean.TRUE, 109);
        owner.shutdownExecutor();
    }
}
