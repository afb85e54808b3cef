package com.bratavio.platform.cleancache.scheduler.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.storage.SecurePrefs;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.cleancache.receivers.CleanCacheAlarmReceiver;

/**
 * Sets the alarms of the clean-cache cards. Each alarm reaches CleanCacheAlarmReceiver with its
 * type in the "TYPE" extra, and its time is kept under a "sys_time_for_..." key in "Mobsec" so
 * that CleanCacheHelper.restoreAlarms can set it again.
 */
public class AlarmScheduler {

    /** Daily clean-cache card. */
    public static final int TYPE_DAILY_CARD = 178;
    /** Auto-clean promo card, two days after the first run. */
    public static final int TYPE_TWO_DAY_CARD = 176;
    /** Weekly clean-cache card. */
    public static final int TYPE_WEEKLY_CARD = 180;
    /** Monthly clean with a notification of what was freed. */
    public static final int TYPE_MONTHLY_CLEAN = 179;

    private static final int REQUEST_DAILY = 100;
    private static final int REQUEST_WEEKLY = 200;
    private static final int REQUEST_MONTHLY = 300;
    private static final int REQUEST_TWO_DAY = 500;

    private static final long DAY = AlarmManager.INTERVAL_DAY;

    public void scheduleDailyCard() {
        schedule(REQUEST_DAILY, TYPE_DAILY_CARD, DAY, "sys_time_for_clean_cache_card_daily");
    }

    public void scheduleTwoDayCard() {
        schedule(REQUEST_TWO_DAY, TYPE_TWO_DAY_CARD, 2 * DAY, "sys_time_for_auto_clean_cache_card");
    }

    public void scheduleWeeklyCard() {
        schedule(REQUEST_WEEKLY, TYPE_WEEKLY_CARD, 7 * DAY, "sys_time_for_clean_cache_card_weekly");
    }

    public void scheduleMonthlyClean() {
        schedule(REQUEST_MONTHLY, TYPE_MONTHLY_CLEAN, 30 * DAY, "sys_time_for_clean_cache_monthly");
    }

    /**
     * Sets a repeating alarm. A time kept from an earlier run is reused while it is still ahead.
     */
    private void schedule(int requestCode, int type, long interval, String timeKey) {
        Context context = ApplicationManager.getAppContext();
        long now = System.currentTimeMillis();
        long triggerAt = SecurePrefs.getLong2(context, "Mobsec", timeKey, 0L);
        if (triggerAt <= now) {
            triggerAt = now + interval;
            SecurePrefs.putLong2(context, "Mobsec", timeKey, triggerAt);
        }
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            return;
        }
        alarmManager.setInexactRepeating(AlarmManager.RTC, triggerAt, interval, createIntent(context, requestCode, type));
        LogHelper.log("SCAN_CACHE", 1, "AlarmScheduler: alarm " + type + " set for " + triggerAt);
    }

    public static void cancelAlarm(int requestCode, int type) {
        Context context = ApplicationManager.getAppContext();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            alarmManager.cancel(createIntent(context, requestCode, type));
        }
    }

    private static PendingIntent createIntent(Context context, int requestCode, int type) {
        Intent intent = new Intent(context, CleanCacheAlarmReceiver.class);
        intent.putExtra("TYPE", type);
        return PendingIntent.getBroadcast(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
