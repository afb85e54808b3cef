/*
 * Bridges Google Play services GCM task callbacks to the optimization service. Each run task's tag
 * is parsed as an integer job event id and handed on. Task re-initialization makes the service
 * schedule all of its alarms again. Both callbacks only log when feature 14 is not running, and
 * they log any exception instead of rethrowing it.
 */
package com.bratavio.platform.optimization.services;

import com.google.android.gms.gcm.GcmTaskService;
import com.google.android.gms.gcm.TaskParams;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.services.OptimizationService;

/**
 * GcmTaskService for handling GCM job events
 */
public class OptimizationGcmTaskService extends GcmTaskService {
  
  /*
   * (non-Javadoc)
   * 
   * @see com.google.android.gms.gcm.GcmTaskService#onRunTask(com.google.android.gms.gcm.TaskParams)
   */
  @Override
  public int onRunTask(TaskParams taskParams) {
    try {
      LogHelper.log( "OPTIMIZATION",
          1,
          "OptimizationGcmTaskService: Received job event with id : " + taskParams.getTag());
      
      // 14 identifies the optimization feature
      if(!ApplicationManager.getInstance().isFeatureRunning(14)) {
        LogHelper.log( "OPTIMIZATION", 5,
            "OptimizationGcmTaskService: Optimization service is not running");
        return 0;
      }
      
      String jobId = taskParams.getTag();
      // The tag must be a decimal int string, for example "7" gives event 7. A non-numeric tag
      // throws NumberFormatException, which is logged below.
      int jobEventId = Integer.parseInt(jobId);
      OptimizationService optimizationService = (OptimizationService) ApplicationManager.getInstance().getPolicyHandler().getFlag(14);      
      optimizationService.handleJobEvent(jobEventId);
    } catch (Exception ex) {
      LogHelper.logException( "OPTIMIZATION", 5,
          "OptimizationGcmTaskService: Error onRunTask", ex);
    }
    // 0 is GcmNetworkManager.RESULT_SUCCESS, so the task is reported as successful even when it
    // was skipped or failed, and no retry is requested.
    return 0;
  }

  /* (non-Javadoc)
   * @see com.google.android.gms.gcm.GcmTaskService#onInitializeTasks()
   */
  @Override
  public void onInitializeTasks() {
    try {
      LogHelper.log( "OPTIMIZATION",
          1,
          "OptimizationGcmTaskService: onInitializeTasks");
      
      if(!ApplicationManager.getInstance().isFeatureRunning(14)) {
        LogHelper.log( "OPTIMIZATION", 5,
            "OptimizationGcmTaskService: Optimization service is not running");
        return;
      } 
                   
      OptimizationService optimizationService = (OptimizationService) ApplicationManager.getInstance().getPolicyHandler().getFlag(14);      
      // Alarms are rebuilt here because this callback runs when previously scheduled tasks may
      // have been dropped.
      optimizationService.scheduleAllAlarms();
    } catch(Exception ex)
    {
      LogHelper.logException( "OPTIMIZATION", 5,
          "OptimizationGcmTaskService: Error in onInitializeTasks", ex);
    }
  }
}
