/*
 * Runs scheduled backup jobs off the main thread by handing each start to JobStartRunnable, which
 * reports completion itself.
 */
package com.bratavio.platform.backup.services;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class BackupJobSchedulerService extends JobService
{
    @Override
    public boolean onStartJob(JobParameters params)
    {
        Thread jobThread = new Thread(new JobStartRunnable(this, params));
        jobThread.start();
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params)
    {
        // Returning true asks the system to reschedule a job it stops early.
        return true;
    }
}
