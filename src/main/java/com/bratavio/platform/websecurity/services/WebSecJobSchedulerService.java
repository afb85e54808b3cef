package com.bratavio.platform.websecurity.services;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;

@TargetApi(21)
public class WebSecJobSchedulerService extends JobService {

  @Override
  public boolean onStartJob(JobParameters params) {
    new Thread(new JobAlarmRunnable(this, params)).start();

    // True tells JobScheduler the job is still running on the worker thread until it reports
    // completion.
    return true;
  }

  @Override
  public boolean onStopJob(JobParameters params) {
    return false;
  }
}
