package com.bratavio.platform.storage.backend.Observers;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Build;

/**
 * {@link JobService} that receives the jobs scheduled by {@link PhotoContentObserver} and hands them to {@link StorageJobDispatcher}.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class StorageJobSchedulerService extends JobService {

    /**
     * Hands each job to StorageJobDispatcher by ID, so one service can serve several jobs.
     */
    @Override
    public boolean onStartJob(JobParameters params) {
        int jobId = params.getJobId();

        StorageJobDispatcher.dispatchJob(jobId);

        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
            // Returning false means a job stopped early is not rescheduled.
            return false;
    }


}
