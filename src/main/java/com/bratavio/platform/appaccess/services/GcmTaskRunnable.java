/*
 * Bridges a GCM task to AppAccessController by treating the task's tag as the numeric job id.
 */
package com.bratavio.platform.appaccess.services;

import com.google.android.gms.gcm.TaskParams;
import com.bratavio.platform.appaccess.AppAccessController;

class GcmTaskRunnable implements Runnable {

    final TaskParams taskParams;

    final AppAccessGcmTaskService service;

    GcmTaskRunnable(AppAccessGcmTaskService startService, TaskParams params) {
        this.service = startService;
        this.taskParams = params;
    }

    @Override
    public void run() {
        // A tag that is not a number makes parseInt throw NumberFormatException before processJob
        // runs.
        AppAccessController.getInstance().processJob(Integer.parseInt(taskParams.getTag()));
    }
}
