/*
 * Worker thread for one GCM run of the accessibility task. When the task tag is job 10000 and the
 * notification flag is set, it increments the stored run count and re-arms the Monday alarm while
 * the count stays below 10.
 */
package com.bratavio.platform.license.scheduler;

import com.google.android.gms.gcm.TaskParams;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.storage.SecurePrefs;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.renewal.LicenseHelper;

class AccessibilityGcmThread extends Thread {

    final AccessibilityGcmTask task;
    final TaskParams gcmTaskParams;

    AccessibilityGcmThread(AccessibilityGcmTask job, TaskParams params) {
        this.task = job;
        this.gcmTaskParams = params;
    }

    @Override
    public void run() {

        if (gcmTaskParams != null) {
            try {
                // The tag must parse as an integer; a null or non-numeric tag throws
                // NumberFormatException, which the catch only logs.
                int jobId = Integer.parseInt(gcmTaskParams.getTag());
                LogHelper.log("DASHBOARD", 1, "AccessibilityGcmTaskService : onRunTask() : JobId " + jobId);
                if (jobId == AccessibilityGcmTask.JOB_ID) {
                    boolean isAdded = SecurePrefs.getBoolean2(ApplicationManager.getAppContext(), "Mobsec", "PREF_ACCESS_NOTFN", false);
                    // A missing count defaults to 10, which becomes 11 after the increment, so
                    // nothing is scheduled.
                    int count = SecurePrefs.getInt2(ApplicationManager.getAppContext(), "Mobsec", "PREF_ACCESS_NOTFN_COUNT",10);
                    LogHelper.log("DASHBOARD", 1, "AccessibilityGcmTaskService : onRunTask() : " + isAdded + ":" + count);
                    if (isAdded) {
                        count = count + 1;
                        SecurePrefs.putInt2(ApplicationManager.getAppContext(), "Mobsec", "PREF_ACCESS_NOTFN_COUNT", count);
                        LicenseHelper.doNothing();
                        // Checked after the increment: a stored 8 becomes 9 and re-arms, while a
                        // stored 9 becomes 10 and ends the cycle.
                        if (count < 10) {
                            AccessibilityGcmTask.scheduleAlarm();
                        }
                    }
                }
            }catch (Exception ex) {
                LogHelper.log("AT", 1, "AccessibilityGcmTaskService : onRunTask() ex " + ex);
            }
        }
    }
}
