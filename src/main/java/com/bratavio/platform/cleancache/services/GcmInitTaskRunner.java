/*
 * Restores the cleaning alarms when GcmNetworkManager reinitialises tasks, running on the separate
 * thread the GCM service starts.
 */
package com.bratavio.platform.cleancache.services;

import android.os.Process;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.cleancache.scheduler.CleanCacheHelper;

class GcmInitTaskRunner implements Runnable {

    final CleanCacheGCMTaskService service;

    GcmInitTaskRunner(CleanCacheGCMTaskService service) {
        this.service = service;
    }

    @Override

    public void run() {
        // The lowered priority keeps the alarm restore from competing with foreground work.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        LogHelper.log("SCAN_CACHE", 1, "Processing GCM onInitializeTasks()");
        CleanCacheHelper.restoreAlarms();
    }
}
