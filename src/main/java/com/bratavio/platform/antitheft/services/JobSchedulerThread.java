/*
 * Runs a JobScheduler job off the main thread. It picks the action from the job id with the same
 * mapping as GcmTaskThread, and it always reports the job finished at the end.
 */
package com.bratavio.platform.antitheft.services;

import android.app.job.JobParameters;

import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.antitheft.AntitheftConfig;
import com.bratavio.platform.antitheft.backend.AntitheftController;
import com.bratavio.platform.antitheft.backend.CallLogManager;

class JobSchedulerThread extends Thread {

	final JobParameters jobParameters;
	final AntitheftJobSchedulerService service;

	JobSchedulerThread(AntitheftJobSchedulerService service,
			JobParameters jobParameters) {
		this.service = service;
		this.jobParameters = jobParameters;
	}

	public void run() {
		try {
			if (jobParameters != null) {
				// Only one of the ids 26 to 29 can match. Any other id runs nothing but still
				// reaches jobFinished.
				int jobId = jobParameters.getJobId();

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
		} finally {
			// This is in finally, so the job is released even when an action throws. The false
			// argument asks the system not to reschedule it.
			service.jobFinished(jobParameters, false);
		}
	}

}
