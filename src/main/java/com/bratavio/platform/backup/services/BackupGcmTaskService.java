package com.bratavio.platform.backup.services;

import com.google.android.gms.gcm.GcmTaskService;
import com.google.android.gms.gcm.TaskParams;

public class BackupGcmTaskService extends GcmTaskService
{
    @Override
    public int onRunTask(TaskParams taskParams)
    {
        // The work runs on this worker thread, so this returns after processing finishes.
        new GcmTaskRunnable(this, taskParams).run();
        // 0 reports the task as successful
        return 0;
    }

    @Override
    public void onInitializeTasks()
    {
        super.onInitializeTasks();
        // Base initialisation runs first; rescheduling then runs off the calling thread.
        new Thread(new GcmInitRunnable(this)).start();
    }

}
