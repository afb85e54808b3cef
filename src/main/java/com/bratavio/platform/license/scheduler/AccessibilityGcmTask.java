/*
 * GCM task service for the accessibility notification cycle. onRunTask hands each run to
 * AccessibilityGcmThread, onInitializeTasks hands reinitialization to
 * AccessibilityGcmInitRunnable, and scheduleAlarm books the next run for Monday 09:00 through
 * JobSchedulerCompat. The worker threads increment a shared secure-prefs counter, and every path
 * stops rescheduling once it reaches 10.
 */
package com.bratavio.platform.license.scheduler;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.GcmTaskService;
import com.google.android.gms.gcm.TaskParams;
import com.bratavio.lib.version.DateTimeUtils;
import com.bratavio.lib.jobscheduler.JobRequest;
import com.bratavio.lib.jobscheduler.JobSchedulerCompat;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.renewal.LicenseHelper;

import java.util.Calendar;
import java.util.Date;

public class AccessibilityGcmTask extends GcmTaskService {
    /**
     * Same value as AccessibilityJobSchedulerTask.JOB_ID; both worker threads compare incoming ids
     * against these constants.
     */
    static int JOB_ID=10000;
    @Override
    public int onRunTask(TaskParams taskParams) {
        AccessibilityGcmThread accessibilityGcmThread = new AccessibilityGcmThread(this, taskParams);
        accessibilityGcmThread.start();
        // Success is reported at once, before the thread finishes, so failures inside the thread
        // are only logged.
        return GcmNetworkManager.RESULT_SUCCESS;
    }

    @Override
    public void onInitializeTasks() {
        super.onInitializeTasks();
        Thread accessibilityGcmInitRunnable = new Thread(new AccessibilityGcmInitRunnable(this));
        accessibilityGcmInitRunnable.start();
    }
    /**
     * Gets the delay until Monday 09:00:00 from DateTimeUtils and schedules job 10000 with that
     * delay.
     */
    public static void scheduleAlarm() {
        long elapsedTime;
        int targetHour = 9;
        int targetMinute = 00;
        elapsedTime = DateTimeUtils.triggerLatencyMillis(Calendar.MONDAY, targetHour, targetMinute, 0/*sec*/);

        long targetTime = DateTimeUtils.triggerTimeMillis(Calendar.MONDAY, targetHour, targetMinute, 0/*sec*/);

        Date t = new Date(targetTime);
        LogHelper.log("DASHBOARD", 1, "Accessibility Set alarm for : Time :" + t + ",schedule for " + elapsedTime);
        // If the latency helper returns zero or less, the delay is recomputed from the absolute
        // trigger time. If that is still non-positive, for example a target 1,000 ms in the past
        // giving -1,000, no job is scheduled.
        if (elapsedTime <= 0) {
            elapsedTime = targetTime - (Calendar.getInstance().getTimeInMillis());
            if (elapsedTime <= 0) {
                LogHelper.log("DASHBOARD", 1, "Accessibility RETURN Set alarm for : Time :" + t + ",schedule for " + elapsedTime);
                return;
            }
        }

        JobRequest request = new JobRequest(AccessibilityGcmTask.JOB_ID,LicenseHelper.getAccessibilityComponent(ApplicationManager.getAppContext()));
        request.setDelay(elapsedTime);
        request.setAutoRetry(true);
        request.setPriority(JobSchedulerCompat.platformJobType);
        request.setEnabled(false);
        request.setPersistent(false);
        // The deadline is five minutes (300,000 ms) after the delay, so a 3,600,000 ms delay gives
        // a 3,900,000 ms deadline.
        request.setDeadline(elapsedTime+ 5 * 60 * 1000L);
        JobSchedulerCompat.scheduleJob(ApplicationManager.getAppContext(), request);
    }
}
