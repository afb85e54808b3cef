package com.bratavio.platform.rdm.services;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.GcmTaskService;
import com.google.android.gms.gcm.TaskParams;
import com.bratavio.lib.logging.LogHelper;

/**
 *
 *	GCM task service that hands its work over to separate threads
 *	instead of doing it in the callbacks themselves.
 *
 */
public class PushGcmTaskService extends GcmTaskService
{

	/**
	 * The task reports success as soon as the work thread starts, whatever that thread later does
	 * or throws.
	 */
	@Override
	public int onRunTask(TaskParams taskParams)
	{
		LogHelper.log("PUSH NOTIFICATION", 1, "PushGcmTaskService : onRunTask()");
		(new PushGcmTaskThread(PushGcmTaskService.this,taskParams)).start();

		return GcmNetworkManager.RESULT_SUCCESS;
	}

	@Override
	public void onInitializeTasks()
	{
		// Base initialisation finishes before the background init thread is started.
		super.onInitializeTasks();

		/* Initialisation work runs on its own thread */
		(new Thread(new PushGcmInitRunnable(PushGcmTaskService.this))).start();
	}
}
