/*
 * Runs scheduled work on Lollipop and later by passing the job id to
 * OptimizeController.processEvent.
 */
package com.bratavio.sdk.optimization;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.util.Log;

import com.bratavio.lib.logging.LogHelper;

@TargetApi(android.os.Build.VERSION_CODES.LOLLIPOP)
public class OptimizeJobSchedulerService extends JobService
{
    @Override
    public boolean onStartJob(JobParameters params)
    {
        LogHelper.log("OptimizationSdk", Log.DEBUG, "OptimizeJobSchedulerService: onStartJob");
        int jobId = params.getJobId();
        OptimizeController.processEvent(getApplicationContext(), jobId);
        // false tells the system the job is finished, since processEvent hands the work to its own
        // thread.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params)
    {
        // false asks the system not to reschedule a stopped job.
        return false;
    }
}
