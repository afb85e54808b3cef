/*
 * Hands each JobScheduler job to the shared cleaning helper, passing the service and its
 * parameters.
 */
package com.bratavio.platform.cleancache.services;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Build;

import com.bratavio.platform.cleancache.scheduler.CleanCacheHelper;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class CleanCacheJobService extends JobService {


    @Override
    public boolean onStartJob(JobParameters params) {
        CleanCacheHelper.onJobStarted(this, params);
        // Returning false tells JobScheduler the job is finished once this method returns, so no
        // work stays pending.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
