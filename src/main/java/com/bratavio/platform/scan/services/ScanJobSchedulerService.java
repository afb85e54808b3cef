package com.bratavio.platform.scan.services;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;

/**
 * Runs the antivirus jobs 528-531 (AntiVirusController.getJobComponent) on Lollipop and later.
 */
@TargetApi(21)
public class ScanJobSchedulerService extends JobService {
    @Override
    public boolean onStartJob(JobParameters params) {
        new Thread(new ScanJobRunnable(params.getJobId())).start();
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
