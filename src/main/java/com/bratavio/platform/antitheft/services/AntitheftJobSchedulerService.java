/*
 * Hands each scheduled job to a JobSchedulerThread and returns at once. Returning true from
 * onStartJob tells the system the job keeps running until the thread calls jobFinished, and
 * onStopJob returning false asks for no rescheduling.
 */
package com.bratavio.platform.antitheft.services;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Build;

import com.bratavio.lib.logging.LogHelper;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class AntitheftJobSchedulerService extends JobService
{
    @Override
    public boolean onStartJob(JobParameters jobParameters)
    {
    	LogHelper.log("SCANNER", 1, "AntitheftJobSchedulerService : onStartJob()");

    	// The thread reports the job finished once its work is done.
    	new JobSchedulerThread(AntitheftJobSchedulerService.this, jobParameters).start();
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters)
    {
        return false;
    }
}
