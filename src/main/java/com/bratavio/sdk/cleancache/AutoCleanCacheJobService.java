package com.bratavio.sdk.cleancache;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;

/**
 * Job of the periodic automatic clean set by CleanCacheApi.scheduleAutoCleaning.
 */
@TargetApi(21)
public class AutoCleanCacheJobService extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        CleanCacheController.onJobStarted(getApplicationContext(), this, params);
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
