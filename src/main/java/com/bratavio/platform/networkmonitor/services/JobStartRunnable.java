/*
 * Runs one scheduled job on the thread that NetworkMonitorJobService starts, dispatching by job id
 * to the same helper calls as GcmJobRunnable. Because onStartJob returned true, this runnable is
 * responsible for reporting completion.
 */
package com.bratavio.platform.networkmonitor.services;

import android.app.job.JobParameters;
import android.util.Log;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.networkmonitor.tracker.DataPlanHelper;
import com.bratavio.platform.networkmonitor.tracker.TrackerHelper;

/**
 * Runnable for when job is started. It checks the job parameters and performs the appropriate action.
 */

class JobStartRunnable implements Runnable {
    final NetworkMonitorJobService jobService;
    final JobParameters            params;

    JobStartRunnable(NetworkMonitorJobService jobService, JobParameters params) {
        this.jobService = jobService;
        this.params      = params;
    }

    @Override
    public void run() {
        LogHelper.log("NETWORK_MONITOR", Log.DEBUG, "NetworkMonitorJobService::onStartJob:run(). Job Id: " + params.getJobId());
        // The finally block reports completion even when a helper call throws or the id is
        // unknown, so the system is not left waiting on the job.
        try {
            if(326 == params.getJobId()) {
                TrackerHelper tracker = TrackerHelper.getInstance();
                tracker.recordActivationAttempt();
            } else if(328 == params.getJobId()) {
                DataPlanHelper dataPlanHelper  = DataPlanHelper.getInstance();
                dataPlanHelper.resetDataPlan("NETWORK_MOBILE");
            } else if(327 == params.getJobId()) {
                DataPlanHelper dataPlanHelper  = DataPlanHelper.getInstance();
                dataPlanHelper.onPlanStopped("NETWORK_MOBILE");
            }
        } finally {
            // Passing false asks JobScheduler not to reschedule this run.
            jobService.jobFinished(params, false);
        }
    }
}
