/*
 * Runnable that starts a NetworkMonitorService and then shuts down its executor.
 */
package com.bratavio.platform.services;

import com.bratavio.lib.logging.LogHelper;

class NetworkMonitorStarter
    implements Runnable {

    @Override
    public void run() {
        LogHelper.log("NETWORK_MONITOR", 3, "NetworkMonitorService: In StartServiceThread.");
        // startService completes before shutdownExecutor is called, both on the thread running
        // this.
        monitor.startService();
        monitor.shutdownExecutor();
    }

    final NetworkMonitorService monitor;

    NetworkMonitorStarter(NetworkMonitorService service) {
        monitor = service;
    }
}
