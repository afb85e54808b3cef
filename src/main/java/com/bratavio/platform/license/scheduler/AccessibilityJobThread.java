/*
 * Worker thread for one JobScheduler run of the accessibility task, with the same steps as
 * AccessibilityGcmThread. For job 10000 with the notification flag set, it increments the shared
 * count in secure prefs. It re-arms the Monday alarm through AccessibilityGcmTask.scheduleAlarm
 * while the count stays below 10.
 */
package com.bratavio.platform.license.scheduler;

import android.app.job.JobParameters;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.storage.SecurePrefs;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.renewal.LicenseHelper;

class AccessibilityJobThread extends Thread {

    final AccessibilityJobSchedulerTask task;
    final JobParameters jobParameters;

    AccessibilityJobThread(AccessibilityJobSchedulerTask job, JobParameters jobParameters) {
        this.task = job;
        this.jobParameters = jobParameters;
    }

    @Override
    public void run() {

        if (jobParameters != null) {
            try{
                int jobId = jobParameters.getJobId();
                LogHelper.log("DASHBOARD", 1, "AccessibilityJobSchedulerTask : onStartJob() : JobId " + jobId);
                if (jobId == AccessibilityJobSchedulerTask.JOB_ID) {
                    boolean isAdded = SecurePrefs.getBoolean2(ApplicationManager.getAppContext(), "Mobsec", "PREF_ACCESS_NOTFN", false);
                    // A count that was never stored defaults to 10 and becomes 11, which ends the
                    // cycle.
                    int count = SecurePrefs.getInt2(ApplicationManager.getAppContext(), "Mobsec", "PREF_ACCESS_NOTFN_COUNT",10);
                    LogHelper.log("DASHBOARD", 1, "AccessibilityJobSchedulerTask : onStartJob() : " + isAdded + ":" + count);
                    if (isAdded) {
                        count = count + 1;
                        SecurePrefs.putInt2(ApplicationManager.getAppContext(),"Mobsec","PREF_ACCESS_NOTFN_COUNT", count);
                        LicenseHelper.doNothing();
                        // Tested after the increment, so a stored 9 becomes 10 and stops, while a
                        // stored 8 becomes 9 and re-arms.
                        if (count < 10) {
                            AccessibilityGcmTask.scheduleAlarm();
                        }
                    }
                }
            }catch (Exception ex) {
                LogHelper.log("AT", 1, "AccessibilityJobSchedulerTask : onStartJob() ex " + ex);
            } finally {
                // Placed in finally so jobFinished is reported even after an exception or a
                // non-matching id; false requests no reschedule.
                task.jobFinished(jobParameters, false);
            }
        }
    }
}
