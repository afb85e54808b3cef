package com.bratavio.sdk.cleancache;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;

import com.bratavio.lib.logging.LogHelper;

/**
 * Schedules the periodic automatic clean through JobScheduler (AutoCleanCacheJobService).
 */
class CleanCacheAlarmManager {

    static final int JOB_ID_AUTO_CLEAN = 203;

    /** One week in milliseconds, the default interval. */
    static final long DEFAULT_INTERVAL = 604800000L;

    void scheduleWeeklyClean(Context context) {
        long interval = CleanCacheController.getAutoCleanConfiguration(context, DEFAULT_INTERVAL);
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (scheduler == null) {
            return;
        }
        JobInfo job = new JobInfo.Builder(JOB_ID_AUTO_CLEAN,
                new ComponentName(context, AutoCleanCacheJobService.class))
                .setPeriodic(interval)
                .build();
        scheduler.schedule(job);
        LogHelper.log("CLEAN_CACHE_JAR", 1, "CleanCacheAlarmManager: auto clean scheduled every " + interval + " ms");
    }

    static void cancelAlarm(Context context) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (scheduler != null) {
            scheduler.cancel(JOB_ID_AUTO_CLEAN);
        }
    }
}
