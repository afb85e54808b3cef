/*
 * Passes a JobScheduler job's id to AppAccessController.processJob, then tells the owning service
 * that the job is finished.
 */
package com.bratavio.platform.appaccess.services;

import android.app.job.JobParameters;

import com.bratavio.platform.appaccess.AppAccessController;

class JobStartRunnable implements Runnable {

    final JobParameters jobParameters;

    final AppAccessJobSchedulerService service;

    JobStartRunnable(AppAccessJobSchedulerService startService, JobParameters parameters) {
        this.service = startService;
        this.jobParameters = parameters;
    }

    @Override
    public void run() {
        try {
            AppAccessController.getInstance().processJob(jobParameters.getJobId());
        } finally {
            service.jobFinished(jobParameters, false);
        }
    }
}
