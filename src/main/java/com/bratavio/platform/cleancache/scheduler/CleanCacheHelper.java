/*
 * Schedules, restores and triggers cache-cleaning work through static methods. setAllAlarms and
 * restoreAlarms create an AlarmScheduler and choose which of its four schedules to set.
 * restoreAlarms bases that choice on timestamps in the "Mobsec" SecurePrefs store, the device's
 * restricted status and whether a clean is due. onJobStarted and onGcmTaskRun start a
 * CleanCacheThread for the incoming id only when the build info is activated on the server and not
 * enabled. The alerts-package class is written fully qualified because this class has the same
 * simple name.
 */
package com.bratavio.platform.cleancache.scheduler;

import android.annotation.TargetApi;
import android.app.job.JobParameters;

import com.bratavio.java.event.EventSource;
import com.bratavio.lib.apps.util.DeviceInfo;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.storage.SecurePrefs;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.alerts.NotificationHelper;
import com.bratavio.platform.cleancache.scheduler.alarm.AlarmScheduler;
import com.bratavio.platform.cleancache.services.CleanCacheJobService;
import com.bratavio.sdk.cleancache.CleanCacheApi;

public class CleanCacheHelper {
    /**
     * Starts a CleanCacheThread with id 7, then sets the daily, two-day, weekly and monthly
     * schedules in that order, without checking stored times or device restrictions.
     */
    public static void setAllAlarms() {
        new CleanCacheThread(7).start();
        AlarmScheduler alarmScheduler = new AlarmScheduler();
        if (alarmScheduler != null) {
            LogHelper.log("SCAN_CACHE", 1, "setting all alarms after first launch");
            alarmScheduler.scheduleDailyCard();
            alarmScheduler.scheduleTwoDayCard();
            alarmScheduler.scheduleWeeklyCard();
            alarmScheduler.scheduleMonthlyClean();
        }
    }

    /**
     * Does nothing unless the device is restricted; there it calls reconfigureAutoClean(false)
     * first and then setAutoCleanEnabled(false).
     */
    public static void resetAutoCleanSettings() {
        if (DeviceInfo.isRestrictedDevice()) {
            LogHelper.log("SCAN_CACHE", 1, "resetting auto clean cache settings...");
            com.bratavio.platform.alerts.CleanCacheHelper.reconfigureAutoClean(false);
            com.bratavio.platform.alerts.CleanCacheHelper.setAutoCleanEnabled(false);
        }
    }

    public static void restoreAlarms() {
        // Each read defaults to 0, so a key never written counts the same as a stored 0 and leaves
        // its schedule unset below.
        long lastIntervalTimeDaily = SecurePrefs.getLong2(ApplicationManager.getAppContext(),
                "Mobsec", "sys_time_for_clean_cache_card_daily", Long.valueOf(0L));
        long lastIntervalTime = SecurePrefs.getLong2(ApplicationManager.getAppContext(),
                "Mobsec", "sys_time_for_auto_clean_cache_card", Long.valueOf(0L));
        long lastIntervalTimeWeekly = SecurePrefs.getLong2(ApplicationManager.getAppContext(),
                "Mobsec", "sys_time_for_clean_cache_card_weekly", Long.valueOf(0L));
        long lastIntervalTimeMonthly = SecurePrefs.getLong2(ApplicationManager.getAppContext(),
                "Mobsec", "sys_time_for_clean_cache_monthly", Long.valueOf(0L));
        long lastIntervalTimeAutoWeekly = SecurePrefs.getLong2(ApplicationManager.getAppContext(),
                "Mobsec", "sys_time_for_auto_clean_cache_weekly", Long.valueOf(0L));
        AlarmScheduler alarmScheduler = new AlarmScheduler();
        if (0 != lastIntervalTimeDaily) {
            alarmScheduler.scheduleDailyCard();
        }
        // Two-day and monthly also need an unrestricted device and no clean due; weekly needs only
        // no clean due, and daily needs nothing more.
        if (0 != lastIntervalTime) {
            if (!DeviceInfo.isRestrictedDevice() && !com.bratavio.platform.alerts.CleanCacheHelper.isCleanCacheDue()) {
                alarmScheduler.scheduleTwoDayCard();
            }
        }
        if (0 != lastIntervalTimeWeekly) {
            if (!com.bratavio.platform.alerts.CleanCacheHelper.isCleanCacheDue()) {
                alarmScheduler.scheduleWeeklyCard();
            }
        }
        if (0 != lastIntervalTimeMonthly) {
            if (!DeviceInfo.isRestrictedDevice() && !com.bratavio.platform.alerts.CleanCacheHelper.isCleanCacheDue()) {
                alarmScheduler.scheduleMonthlyClean();
            }
        }

        // 604800000L is seven days in milliseconds (7 × 24 × 3600 × 1000); it is passed only when
        // the auto-weekly time exists and a clean is already due.
        if (0 != lastIntervalTimeAutoWeekly && com.bratavio.platform.alerts.CleanCacheHelper.isCleanCacheDue()) {
            CleanCacheApi.setLastCleanTime(ApplicationManager.getAppContext(), 604800000L);
        }
    }

    public static void cancelNotifications() {
        NotificationHelper.cancelNotification(ApplicationManager.getInstance().getContext(), 13001);
        NotificationHelper.cancelNotification(ApplicationManager.getInstance().getContext(), 13002);
        NotificationHelper.cancelNotification(ApplicationManager.getInstance().getContext(), 13000);
    }

    @TargetApi(21)
    public static void onJobStarted(CleanCacheJobService cleanCacheJobService, final JobParameters params) {
        EventSource buildinfo = ApplicationManager.getInstance().getBuildInfo();
        LogHelper.log("SCAN_CACHE", 1, "OnjobStarted... " + params.getJobId());
        if (null != params) {
            if (buildinfo != null && buildinfo.isActivatedOnServer() && !buildinfo.isEnabled()) {
                final int jobId = params.getJobId();
                // A job id of -1 starts nothing. Otherwise jobFinished is called right after the
                // thread starts, not when the thread ends; false asks JobScheduler not to
                // reschedule.
                if (-1 != jobId) {
                    new CleanCacheThread(jobId).start();
                    cleanCacheJobService.jobFinished(params, false);
                }
            }
        }
    }

    public static void onGcmTaskRun(final int taskId) {
        EventSource buildinfo = ApplicationManager.getInstance().getBuildInfo();
        LogHelper.log("SCAN_CACHE", 1, "onGCMTaskRun... " + taskId);
        if (buildinfo != null && buildinfo.isActivatedOnServer() && !buildinfo.isEnabled()) {
            // Same gate as onJobStarted, but with no job to finish this method only starts the
            // thread.
            if (-1 != taskId) {
                new CleanCacheThread(taskId).start();
            }
        }
    }
}
