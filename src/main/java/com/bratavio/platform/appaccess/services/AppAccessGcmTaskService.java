package com.bratavio.platform.appaccess.services;

import com.google.android.gms.gcm.GcmTaskService;
import com.google.android.gms.gcm.TaskParams;

public class AppAccessGcmTaskService extends GcmTaskService {
    @Override
    public int onRunTask(TaskParams taskParams) {
        // The task runs on this worker thread, so success is reported after the work finishes.
        new GcmTaskRunnable(this, taskParams).run();
        // success
        return 0;
    }

    @Override
    public void onInitializeTasks() {
        super.onInitializeTasks();
        Thread thread = new Thread(new GcmInitRunnable(this));
        thread.start();
    }
}
