package com.bratavio.platform.rdm.services;

import android.app.job.JobParameters;

import com.bratavio.platform.rdm.push.PushHelper;

/**
 *
 *	Runs the RDM card algorithm when the scheduled job is the RDM job (id 751).
 *
 */
class PushJobSchedulerThread extends Thread
{
	final PushJobSchedulerService		jobService;
	final JobParameters 				jobParameters;

	PushJobSchedulerThread(	PushJobSchedulerService service,
							JobParameters params)

	{
		jobService		= service;
		jobParameters	= params;
	}

	public void run()
	{
		try
		{
			// Null parameters or any job id other than 751 end the thread with no work done.
			if (null == jobParameters || 751 != jobParameters.getJobId())
				return;

			PushHelper.executeRdmCardAlgorithm();
		}
		finally
		{
			jobService.jobFinished(jobParameters, false);
		}
    }
}
