package com.bratavio.platform.antitheft.services;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.GcmTaskService;
import com.google.android.gms.gcm.TaskParams;
import com.bratavio.lib.logging.LogHelper;

public class AntitheftGcmTaskService extends GcmTaskService
{
    @Override
    public int onRunTask(TaskParams taskParams)
    {
    	LogHelper.log("AT", 1, "AntitheftGcmTaskService : onRunTask()");

    	GcmTaskThread jobThread=new GcmTaskThread(this, taskParams);
    	// Runs on this worker thread, so success is reported after the work, as in the other task
    	// services.
    	jobThread.run();

        return GcmNetworkManager.RESULT_SUCCESS;
    }

    @Override
	public void onInitializeTasks() {
		super.onInitializeTasks();

		Thread initThread=new Thread(new GcmInitRunnable(AntitheftGcmTaskService.this));
		initThread.start();
	}
}
