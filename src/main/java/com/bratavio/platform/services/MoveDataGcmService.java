package com.bratavio.platform.services;

import com.google.android.gms.gcm.GcmNetworkManager;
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
        // The work runs on this worker thread, so the result is reported after it finishes.
        try {
            new GcmMoveDataTask(this,taskParams).run();
        } catch (RuntimeException e) {
            return GcmNetworkManager.RESULT_RESCHEDULE;
        }
        return GcmNetworkManager.RESULT_SUCCESS;
    }

}
