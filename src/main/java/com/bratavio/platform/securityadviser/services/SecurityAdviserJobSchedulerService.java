/*
 * Job scheduler entry point that hands each started job to a JobRunnerThread, which adds the card
 * matching the job id.
 */
package com.bratavio.platform.securityadviser.services;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Build;

import com.bratavio.lib.logging.LogHelper;

/**
 * A {@link JobService} which listens to job scheduler and display Security
 * Adviser card on UI
 *
 *
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class SecurityAdviserJobSchedulerService extends JobService {

    @Override
    public boolean onStartJob(JobParameters jobParameters) {

        LogHelper.log("SCANNER", 1,"SecurityAdviserJobSchedulerService : onStartJob()");
        final JobRunnerThread runner = new JobRunnerThread(this,jobParameters);
        runner.start();
        // The job is marked finished right after the thread starts, with needsReschedule false, so
        // the scheduler neither waits for the card work nor retries the job.
        jobFinished(jobParameters, false);
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        return false;
    }


}
