/*
 * Worker body for JobScheduler runs: job id 401 triggers the browsing protection algorithm, and
 * every run, whatever its id, reports completion.
 */
package com.bratavio.platform.websecurity.services;

import android.app.job.JobParameters;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.websecurity.controller.WebSecurityController;

class JobAlarmRunnable implements Runnable {
  final WebSecJobSchedulerService service;
  final JobParameters params;

  JobAlarmRunnable(WebSecJobSchedulerService service, JobParameters params) {
    this.service = service;
    this.params = params;
  }

  @Override
  public void run() {
    try {
      if (401 == params.getJobId()) {
        LogHelper.log("WEB SECURITY", 1,
            "WebSecJobSchedulerService : 15 Days alarm action received");
        WebSecurityController.runBrowsingProtectionAlgorithm();
      }
    } finally {
      // Sits in finally so the job is released even if the algorithm throws; false asks
      // JobScheduler not to reschedule it.
      service.jobFinished(params, false);
    }
  }
}
