package com.bratavio.platform.services;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.networkmonitor.dataplan.NetworkMonitorHelper;
import com.bratavio.platform.networkmonitor.tracker.TrackerHelper;

class DisableServiceRunnable implements Runnable {
    final NetworkMonitorService owner;

    DisableServiceRunnable(NetworkMonitorService owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.enabled = true;
        LogHelper.log("NETWORK_MONITOR", 3, "NetworkMonitorService: In DisableServiceThread.");
        TrackerHelper.getInstance().onTrackerDisable();
        owner.enabled = false;
        ApplicationManager.getInstance().notifyEvent(54, Boolean.valueOf(false), 109);
        NetworkMonitorHelper.unloadSettings2();
        owner.shutdownExecutor();
    }
}
