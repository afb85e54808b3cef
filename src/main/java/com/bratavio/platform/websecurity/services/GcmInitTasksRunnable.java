/*
 * Worker body started from the GCM task service's onInitializeTasks; it lowers its own thread to
 * background priority, then resets the controller's card timer.
 */
package com.bratavio.platform.websecurity.services;

import android.os.Process;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.websecurity.controller.WebSecurityController;

class GcmInitTasksRunnable implements Runnable {
  final WebsecGcmTaskService service;

  GcmInitTasksRunnable(WebsecGcmTaskService svc) {
    this.service = svc;
  }

  @Override
  public void run() {
    // Changes the priority of this worker thread only.
    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
    LogHelper.log("WEB SECURITY", 1,
        "WebSecJobSchedulerService : Processing GCM onInitializeTasks()");
    WebSecurityController.resetCardTimer2();
  }
}
