/*
 * Splits on the job id in the same way as the GCM task service: job 678 adds the block-number card
 * when feature 5 is unsupported, and any other id runs the spam SMS deletion schedule. All of the
 * work runs synchronously inside onStartJob.
 */
package com.bratavio.platform.services;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Build;

import com.bratavio.lib.storage.SecurePrefs;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.callblockui.ui.CallBlockManager;
import com.bratavio.platform.callblockui.ui.cards.BlockNumberCardFragment;
import com.bratavio.platform.dashboard.cards.DashboardCardManager;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class SpamSmsJobService extends JobService {


    @Override
    public boolean onStartJob(JobParameters jobParams) {
        // The job id plays the role that the task tag plays in the GCM path.
        if (jobParams.getJobId() == 678) {
            LogHelper.log("CALL_BLOCKER", 1, "Call block dashboard card started on its time.");
            boolean isPremiumUser = ApplicationManager.getInstance().isFeatureSupported(5);
            if (!isPremiumUser) {
                DashboardCardManager.getInstance().addCard(BlockNumberCardFragment.class, 87);
                SecurePrefs.putBoolean2(ApplicationManager.getAppContext(), "Mobsec", "PREF_BN_CARD_ADDED", true);
            }
        } else {
            LogHelper.log("CALL_BLOCKER", 1, "Delete Spam card started on its time.");
            CallBlockManager.onJobStarted();
            CallBlockManager.processDeleteSpamSchedule();
        }

        // The work is already done when this line runs, so jobFinished with false reports
        // completion without a reschedule, and the false return says no background work is
        // pending.
        jobFinished(jobParams, false);
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParams) {
        // false means a job stopped by the system is not rescheduled.
        return false;
    }

}
