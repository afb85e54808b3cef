package com.bratavio.platform.networkmonitor.services;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Build;
import android.util.Log;

import com.bratavio.lib.logging.LogHelper;

/**
 * Service that runs the scheduled network monitor jobs.
 */

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class NetworkMonitorJobService extends JobService {
    @Override
    public boolean onStartJob(JobParameters params) {
        LogHelper.log("NETWORK_MONITOR", Log.DEBUG, "NetworkMonitorJobService::onStartJob().");
        // onStartJob is called on the main thread, so the work is handed to a new thread, which
        // reports the job finished once its work is done.
        Thread t = new Thread(new JobStartRunnable(this, params));
        t.start();
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning false tells the scheduler not to reschedule a job that is stopped early.
        return false;
    }
}
