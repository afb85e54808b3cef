package com.bratavio.sdk.contactsvault;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Build;
import com.bratavio.lib.logging.LogHelper;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class CVCallLogSchedulerService extends JobService
{
    @Override
    public boolean onStartJob(JobParameters intent)
    {
        LogHelper.log("ContactsVaultSdk", 3, "CallLogSchedulerService");

        switch (intent.getJobId())
        {
            case 476:
                LogHelper.log("ContactsVaultSdk", 1, "CallLogSchedulerService: CallLog Changed");

                // process the call log change on a background thread, which finishes the job
                // once its work is done
                new Thread(new CallLogSyncTask(this, intent)).start();
                break;

            default:
                break;
        }
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters intent)
    {
        return false;
    }
}
