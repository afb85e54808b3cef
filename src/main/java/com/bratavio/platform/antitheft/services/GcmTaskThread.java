/*
 * Dispatches a GCM Network Manager task by its tag. The tag is parsed as an integer job id, and
 * each known id runs one anti-theft or call-log action. AntitheftGcmTaskService calls run directly
 * rather than start, so the work ends on the service's worker thread before success is reported.
 */
package com.bratavio.platform.antitheft.services;

import com.google.android.gms.gcm.TaskParams;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.antitheft.AntitheftConfig;
import com.bratavio.platform.antitheft.backend.AntitheftController;
import com.bratavio.platform.antitheft.backend.CallLogManager;

class GcmTaskThread extends Thread {

	final TaskParams taskParams;
	final AntitheftGcmTaskService service;

	GcmTaskThread(AntitheftGcmTaskService service,
			TaskParams taskParams) {
		this.service = service;
		this.taskParams = taskParams;
	}

	public void run() {
		try {
			if (taskParams != null) {
				// A tag that isn't a decimal integer throws NumberFormatException here, and the
				// catch below logs it, so no action runs.
				int jobId = Integer.parseInt(taskParams.getTag());

				LogHelper.log("AT", 1, "AntitheftGcmTaskService : onRunTask() : JobId "
						+ jobId);

				// The ids are distinct, so at most one branch runs, and an unknown id or null
				// params does nothing. Id 28 does the same work as 27 and then also marks the
				// algorithm started.
				if (jobId == 26) {
					AntitheftController atCont = new AntitheftController();
					atCont.addAntitheftCard(AntitheftConfig.retryLimit);
				} else if (jobId == 27) {
					AntitheftController atCont = new AntitheftController();
					atCont.processPhoneTrackerCard();
				}

				if (jobId == 28) {
					AntitheftController atCont = new AntitheftController();
					atCont.processPhoneTrackerCard();

					// start algo once the job is available
					ApplicationManager.getInstance().setPtAlgoStarted(true);
				}

				if (jobId == 29) {
					CallLogManager.onStartJob2();
				}
			}
		} catch (Exception e) {

			// Every exception ends here, so onRunTask still returns RESULT_SUCCESS and the task is
			// not retried.
			LogHelper.log("AT", 1, "AntitheftGcmTaskService : onRunTask() ex " + e);

		}

	}

}
