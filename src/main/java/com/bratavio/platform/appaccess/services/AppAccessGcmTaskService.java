package com.bratavio.platform.appaccess.services;

import com.google.android.gms.gcm.GcmTaskService;
import com.google.android.gms.gcm.TaskParams;

public class AppAccessGcmTaskService extends GcmTaskService {
    @Override
    public int onRunTask(TaskParams taskParams) {
        // The task runs on its own thread, so success is reported before the work actually
        // finishes.
        Thread thread = new Thread(new GcmTaskRunnable(this, taskParams));
        thread.start();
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
