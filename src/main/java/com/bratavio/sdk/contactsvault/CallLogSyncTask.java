package com.bratavio.sdk.contactsvault;

import android.app.job.JobParameters;

class CallLogSyncTask implements Runnable
{
    final CVCallLogSchedulerService service;
    final JobParameters params;

    CallLogSyncTask(CVCallLogSchedulerService service, JobParameters params)
    {
        this.service = service;
        this.params = params;
    }

    @Override
    public void run()
    {
        try
        {
            ContactsVaultController.processCallLogChange();
            ContactsVaultController.unscheduleCallLogObserver();
        }
        finally
        {
            service.jobFinished(params, false);
        }
    }
}
