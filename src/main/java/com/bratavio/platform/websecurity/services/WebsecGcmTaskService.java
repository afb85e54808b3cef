/*
 * Hands each GCM Network Manager task, and the re-initialization callback, to its own new thread
 * so the callbacks return without waiting.
 */
package com.bratavio.platform.websecurity.services;

import com.google.android.gms.gcm.TaskParams;

public class WebsecGcmTaskService
    extends com.google.android.gms.gcm.GcmTaskService {
  @Override
  public int onRunTask(TaskParams params) {

    new Thread(new GcmAlarmRunnable(this, params)).start();

    return 0;
  }

  @Override
  public void onInitializeTasks() {
    super.onInitializeTasks();
    new Thread(new GcmInitTasksRunnable(this)).start();
  }
}
