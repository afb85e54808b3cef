/*
 * Receives job starts from the platform JobScheduler, hands each job to a JobStartRunnable on a
 * new thread, and reports the job finished right away.
 */
package com.bratavio.platform.settings.services;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Build;

import com.bratavio.lib.logging.LogHelper;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class GlobalSettingsJobService extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        LogHelper.log("SETTINGS", 3, "GlobalSettingsJobService::onStartJob(). Job Id: " + params.getJobId());

        Thread jobRunnerThread = new Thread(new JobStartRunnable(this, params));
        jobRunnerThread.start();

        // Passing false to jobFinished asks the scheduler not to reschedule this job.
        jobFinished(params, false);

        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
