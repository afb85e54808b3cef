package com.bratavio.platform.vault.services;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Build;

import com.bratavio.lib.logging.LogHelper;

/**
 * Job service that runs the Vault card trigger on Lollipop and above.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class VaultJobService extends JobService {

    @Override
    public boolean onStartJob(final JobParameters params) {
        LogHelper.log("VAULT", 3, "VaultJobService::onStartJob().");
        // The work runs on its own thread. jobFinished is called right after it starts, not when
        // the work ends, and false asks the system not to reschedule.
        new Thread(new VaultJobRunnable(this, params)).start();
        // indicate that the job has been finished
        jobFinished(params, false);
        // true if your service needs to process the work (on a separate thread)
        // false if there's no more work to be done for this job.
        return true;
    }

    /**
     * Returning false drops a stopped job instead of retrying it.
     */
    @Override
    public boolean onStopJob(JobParameters params) {
        // do not reschedule the job
        return false;
    }
}
