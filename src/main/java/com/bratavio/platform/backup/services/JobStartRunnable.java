/*
 * Processes one JobScheduler job by its id on the thread created by BackupJobSchedulerService.
 */
package com.bratavio.platform.backup.services;

import android.app.job.JobParameters;

import com.bratavio.platform.backup.BackupController;

class JobStartRunnable implements Runnable
{
    final BackupJobSchedulerService service;

    final JobParameters parameters;

    JobStartRunnable(BackupJobSchedulerService _service, JobParameters _parameters)
    {
        service = _service;
        parameters = _parameters;
    }

    @Override
    public void run()
    {
        try
        {
            BackupController.processJob(parameters.getJobId());
        }
        finally
        {
            // This runs even when processJob throws, so the system is told the job ended; false
            // declines a reschedule.
            service.jobFinished(parameters, false);
        }
    }
}
