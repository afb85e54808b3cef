package com.bratavio.sdk.contactsvault;

class CallLogSyncTask implements Runnable
{
    final CVCallLogSchedulerService service;

    CallLogSyncTask(CVCallLogSchedulerService service)
    {
        this.service = service;
    }

    @Override
    public void run()
    {
        ContactsVaultController.processCallLogChange();
        ContactsVaultController.unscheduleCallLogObserver();
    }
}
