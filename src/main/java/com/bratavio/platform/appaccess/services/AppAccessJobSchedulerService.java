package com.bratavio.platform.appaccess.services;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class AppAccessJobSchedulerService extends JobService {
    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        Thread thread = new Thread(new JobStartRunnable(this, jobParameters));
        thread.start();
        // Returning true tells JobScheduler the job is still running on the worker thread after
        // this method returns.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        //false if no more work is going and no need to retry the job, else true if retry
        return true;
    }
}
