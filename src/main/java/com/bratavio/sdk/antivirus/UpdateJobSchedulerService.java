package com.bratavio.sdk.antivirus;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;

/**
 * Runs the scheduled signature update (job 527) that UpdateManager.startAutoUpdate2 schedules on
 * Lollipop and later.
 */
@TargetApi(21)
public class UpdateJobSchedulerService extends JobService {
    @Override
    public boolean onStartJob(JobParameters params) {
        new Thread(new UpdateRunnable(null)).start();
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
