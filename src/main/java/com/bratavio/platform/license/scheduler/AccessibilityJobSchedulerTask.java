/*
 * JobService counterpart of AccessibilityGcmTask for the platform job scheduler; each started job
 * is handed to an AccessibilityJobThread.
 */
package com.bratavio.platform.license.scheduler;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class AccessibilityJobSchedulerTask extends JobService {
    static int JOB_ID = 10000;

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        AccessibilityJobThread accessibilityJobThread = new AccessibilityJobThread(this, jobParameters);
        accessibilityJobThread.start();
        // Returning true tells the system the work continues on another thread;
        // AccessibilityJobThread later calls jobFinished.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        // Returning false asks the system not to reschedule a job stopped early.
        return false;
    }
}
