/*
 * Starts each job by handing it to a MoveDataJobRunnable on a new thread, because JobService
 * callbacks arrive on the main thread and the work must not block it.
 */
package com.bratavio.platform.services;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class MoveDataJobService extends JobService {
    @Override
    public boolean onStartJob(JobParameters params) {
        Thread t = new Thread(new MoveDataJobRunnable(this,params));
        t.start();
        // Returning true tells the system the job is still running after this method returns, and
        // true from onStopJob asks the system to reschedule an interrupted job.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return true;
    }
}
