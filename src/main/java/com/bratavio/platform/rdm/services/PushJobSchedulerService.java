package com.bratavio.platform.rdm.services;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;

import com.bratavio.lib.logging.LogHelper;

/**
 *
 *	Job Scheduler service, available on API level 21 and up.
 *
 *	The job's work is handed over to a separate thread.
 *
 */
@TargetApi(android.os.Build.VERSION_CODES.LOLLIPOP)
public class PushJobSchedulerService extends JobService
{

	@Override
	public boolean onStartJob(JobParameters params)
	{
		LogHelper.log("SCANNER", 1, "PushJobSchedulerService : onStartJob()");
		// The thread marks the job finished without a reschedule once its work is done.
		(new PushJobSchedulerThread(PushJobSchedulerService.this, params)).start();
		return true;
	}

	@Override
	public boolean onStopJob(JobParameters params) {
		// Returning false means a stopped job is not rescheduled.
		return false;
	}
}
