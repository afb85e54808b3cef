package com.bratavio.platform.services;

import com.google.android.gms.gcm.GcmTaskService;
import com.google.android.gms.gcm.TaskParams;

public class MoveDataGcmService extends GcmTaskService {

    @Override
    public void onInitializeTasks() {
        super.onInitializeTasks();
        Thread t = new Thread(new GcmInitTask(this));
        t.start();

    }

    @Override
    public int onRunTask(TaskParams taskParams) {
        // The work runs on its own thread, and returning 0 reports success before it finishes.
        Thread t = new Thread(new GcmMoveDataTask(this,taskParams));
        t.start();
        return 0;
    }

}
