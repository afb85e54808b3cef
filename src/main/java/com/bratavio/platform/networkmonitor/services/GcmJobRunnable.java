/*
 * Runs one GCM task synchronously on the caller's thread, choosing a DataPlanHelper or
 * TrackerHelper call by job id; it makes the same calls as JobStartRunnable but has no completion
 * callback to make.
 */
package com.bratavio.platform.networkmonitor.services;

import com.bratavio.platform.networkmonitor.tracker.DataPlanHelper;
import com.bratavio.platform.networkmonitor.tracker.TrackerHelper;

/**
 * Runnable for when GCM task is started. It checks the job id and performs the appropriate action.
 */
class GcmJobRunnable implements Runnable {
    final NetworkMonitorGcmTaskService gcmService;
    final int jobId;

    GcmJobRunnable(NetworkMonitorGcmTaskService gcmService, int jobId) {
        this.gcmService = gcmService;
        this.jobId      = jobId;
    }

    @Override
    public void run() {
        // For example, a task tagged "327" arrives here as 327 and stops the mobile plan; ids
        // other than 326, 327 and 328 do nothing.
        if(326 == jobId) {
            TrackerHelper tracker = TrackerHelper.getInstance();
            tracker.recordActivationAttempt();
        } else if(328 == jobId) {
            DataPlanHelper dataPlanHelper = DataPlanHelper.getInstance();
            dataPlanHelper.resetDataPlan("NETWORK_MOBILE");
        } else if(327 == jobId) {
            DataPlanHelper dataPlanHelper = DataPlanHelper.getInstance();
            dataPlanHelper.onPlanStopped("NETWORK_MOBILE");
        }
    }
}
