/*
 * Holds a job service and its parameters so that, when onReady fires, jobFinished is called for
 * those parameters with false.
 */
package com.bratavio.sdk.broadcastmessage;

import android.app.job.JobParameters;

class JobFinishCallback implements JobReadyListener {
    final JobSchedulerService mJobService;
    final JobParameters mParams;

    JobFinishCallback(JobSchedulerService service, JobParameters params) {
        mJobService = service;
        mParams = params;
    }

    @Override
    public void onReady() {
        mJobService.jobFinished(mParams, false);
    }

}
