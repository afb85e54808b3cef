package com.bratavio.platform.cleancache.services;

import com.google.android.gms.gcm.GcmTaskService;
import com.google.android.gms.gcm.TaskParams;

public class CleanCacheGCMTaskService extends GcmTaskService {

    @Override
    public int onRunTask(TaskParams params) {

        // Cleaning runs on this worker thread. The 0 returned is GcmNetworkManager's success
        // result, reported after that work completes.
        new GcmTaskRunner(this, params).run();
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
