/*
 * Handles JobScheduler callbacks on API 21 and later by passing the job id straight to the
 * optimization service as a job event, as long as feature 14 is running. The work runs
 * synchronously inside onStartJob, so no job stays active after it returns.
 */
package com.bratavio.platform.optimization.services;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.services.OptimizationService;

/**
 * JobService class for handling JobScheduler events
 */
@TargetApi(21)
public class OptimizationJobSchedulerService extends JobService {
  
  /*
   * (non-Javadoc)
   * 
   * @see android.app.job.JobService#onStartJob(android.app.job.JobParameters)
   */
  @Override
  public boolean onStartJob(JobParameters params) {
    LogHelper.log( "OPTIMIZATION",
        1,
        "OptimizationJobSchedulerService: Received job event with id : " + params.getJobId());
    
    // 14 identifies the optimization feature
    if(!ApplicationManager.getInstance().isFeatureRunning(14)) {
      LogHelper.log( "OPTIMIZATION", 5,
          "OptimizationJobSchedulerService: Optimization service is not running");
      return false;
    }
    
    try{
      OptimizationService optimizationService = (OptimizationService) ApplicationManager.getInstance().getPolicyHandler().getFlag(14);      
      optimizationService.handleJobEvent(params.getJobId());
    } catch(Exception ex) {
      LogHelper.logException( "OPTIMIZATION", 5,
          "OptimizationJobSchedulerService: Error getting optimization service", ex);
    }
    // Returning false tells JobScheduler the job is already done, so any work still pending after
    // handleJobEvent returns is not covered by the job.
    return false;
  }

  /*
   * (non-Javadoc)
   * 
   * @see android.app.job.JobService#onStopJob(android.app.job.JobParameters)
   */
  @Override
  public boolean onStopJob(JobParameters params) {
    // Returning false asks JobScheduler not to reschedule a job that was stopped early.
    return false;
  } 
}
