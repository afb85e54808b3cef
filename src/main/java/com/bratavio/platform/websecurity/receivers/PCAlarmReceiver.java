/*
 * Handles an alarm broadcast: every delivery, whatever the intent holds, is logged and then runs
 * the controller's browsing protection algorithm on the thread calling onReceive.
 */
package com.bratavio.platform.websecurity.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.websecurity.controller.WebSecurityController;

public class PCAlarmReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    LogHelper.log("WEB SECURITY", 1,
        "PCAlarmReceiver : 15 Days alarm action received");
    WebSecurityController.runBrowsingProtectionAlgorithm();
  }
}
