/*
 * Forwards each received broadcast intent to the optimization service, but only while feature 14
 * is running. The service is fetched from the policy handler again on every broadcast. Any failure
 * in getting or calling it is logged instead of thrown out of onReceive.
 */
package com.bratavio.platform.optimization.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.services.OptimizationService;

/**
 * Class for receiving broadcasts and passing them to the optimization service.
 * 
 */
public class OptimizationBroadcastReceiver extends BroadcastReceiver {

  /*
   * (non-Javadoc)
   * 
   * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
   */
  @Override
  public void onReceive(Context context, Intent intent) {
 
    LogHelper.log( "OPTIMIZATION", 1,
        "OptimizationBroadcastReceiver: Received broadcast: " + intent);

    // 14 identifies the optimization feature
    if(!ApplicationManager.getInstance().isFeatureRunning(14)) {
      LogHelper.log( "OPTIMIZATION", 5,
          "OptimizationBroadcastReceiver: Optimization service is not running");
      // The broadcast is dropped here, not kept for later if the feature starts afterwards.
      return;
    }
    try {
      // The object stored for 14 is cast to OptimizationService, so any other type throws
      // ClassCastException, which the catch below logs.
      OptimizationService optimizationService = (OptimizationService) ApplicationManager.getInstance().getPolicyHandler().getFlag(14);
      optimizationService.handleAction(intent);
    } catch (Exception ex) {
      LogHelper.logException( "OPTIMIZATION", 5,
          "OptimizationBroadcastReceiver: Error getting optimization service", ex);          
    }
  } 
}
