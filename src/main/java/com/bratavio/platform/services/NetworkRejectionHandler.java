package com.bratavio.platform.services;

import com.bratavio.lib.logging.LogHelper;

import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

class NetworkRejectionHandler implements RejectedExecutionHandler {

    /**
     * The service reference is kept, but rejectedExecution does not use it.
     */
    final NetworkMonitorService data;

    NetworkRejectionHandler(NetworkMonitorService data) {
        this.data = data;
    }


    @Override
    public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {

        LogHelper.log("NETWORK_MONITOR", 1, "NetworkMonitorService: addTaskForExecutionInQueue::rejectedExecution.");

        // Instead of being dropped, a rejected task is run on the calling thread while the
        // executor is still running.
        if (!executor.isShutdown()) {
            r.run();
        }
    }
}
