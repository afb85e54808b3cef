/*
 * Runs on its own thread, started from AntitheftGcmTaskService.onInitializeTasks. It drops that
 * thread to background priority, logs, and then re-checks pending alarm events through
 * AntitheftHelper.
 */
package com.bratavio.platform.antitheft.services;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.antitheft.backend.AntitheftHelper;

class GcmInitRunnable implements Runnable{

	final AntitheftGcmTaskService service;


	GcmInitRunnable(AntitheftGcmTaskService gcmTaskService) {
		this.service=gcmTaskService;
	}


	@Override
	public void run() {
		android.os.Process
		.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

		LogHelper.log("AT", 3,
				"AntitheftGcmTaskService  :Processing GCM onInitializeTasks()");
		AntitheftHelper.checkPendingAlarmEvents();
	}

}
