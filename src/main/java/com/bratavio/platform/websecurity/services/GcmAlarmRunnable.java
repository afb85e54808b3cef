/*
 * Worker body the GCM task service starts for each run; it runs the browsing protection algorithm
 * only when the task tag parses to 401.
 */
package com.bratavio.platform.websecurity.services;

import com.google.android.gms.gcm.TaskParams;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.websecurity.controller.WebSecurityController;

class GcmAlarmRunnable implements Runnable {
  final WebsecGcmTaskService service;
  final TaskParams params;

  GcmAlarmRunnable(WebsecGcmTaskService service, TaskParams params) {
    this.service = service;
    this.params = params;
  }

  @Override
  public void run() {
    // A tag that is not a decimal integer makes parseInt throw NumberFormatException here.
    if (401 == Integer
        .parseInt(params.getTag())) {
      LogHelper.log("WEB SECURITY", 1,
          "WebSecJobSchedulerService : 15 Days alarm action received");
      WebSecurityController.runBrowsingProtectionAlgorithm();
    }
  }
}
