package com.bratavio.platform.cleancache.services;

import com.google.android.gms.gcm.GcmTaskService;
import com.google.android.gms.gcm.TaskParams;

public class CleanCacheGCMTaskService extends GcmTaskService {

    @Override
    public int onRunTask(TaskParams params) {

        // Cleaning runs on its own thread. The 0 returned is GcmNetworkManager's success result,
        // reported before that work completes.
        new Thread(new GcmTaskRunner(this, params)).start();
        return 0;

    }

    @Override
    public void onInitializeTasks() {
        super.onInitializeTasks();
        // Alarms are restored off the calling thread, after the superclass has initialised its
        // tasks.
        new Thread(new GcmInitTaskRunner(this)).start();
    }
}
