/*
 * Entry point for GCM Network Manager: onRunTask turns the task tag into a job id and runs
 * GcmJobRunnable inline, while onInitializeTasks starts GcmInitRunnable on its own thread.
 */
package com.bratavio.platform.networkmonitor.services;

import android.util.Log;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.GcmTaskService;
import com.google.android.gms.gcm.TaskParams;
import com.bratavio.lib.logging.LogHelper;

public class NetworkMonitorGcmTaskService extends GcmTaskService {

    @Override
    public int onRunTask(TaskParams taskParams) {
        // The tag must be a decimal integer such as "328"; otherwise parseInt throws
        // NumberFormatException.
        int jobId = Integer.parseInt(taskParams.getTag());
        LogHelper.log("NETWORK_MONITOR", Log.DEBUG, "NetworkMonitorGcmTaskService::onRunTask(). Job Id: " + jobId);
        // An id outside 326 to 328 does nothing, yet success is still returned.
        new GcmJobRunnable(this, jobId).run();
        // Success is returned once the job has run on this worker thread.
        return GcmNetworkManager.RESULT_SUCCESS;
    }

    @Override
    public void onInitializeTasks() {
        super.onInitializeTasks();
        LogHelper.log("NETWORK_MONITOR", Log.DEBUG, "NetworkMonitorGcmTaskService::onInitializeTasks().");
        Thread t = new Thread(new GcmInitRunnable(this));
        t.start();
    }
}
