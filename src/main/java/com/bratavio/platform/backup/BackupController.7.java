package com.bratavio.platform.backup;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;

import com.bratavio.lib.storage.SecurePrefs;
import com.bratavio.lib.jobscheduler.JobRequest;
import com.bratavio.lib.jobscheduler.JobSchedulerCompat;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.alerts.NotificationHelper;
import com.bratavio.platform.backup.auto.AutoBackupChargingHandler;
import com.bratavio.platform.backup.auto.AutoBackupRunner;
import com.bratavio.platform.backup.receivers.BackupAlarmEventReceiver;
import com.bratavio.platform.backup.settings.BackupSettings;
import com.bratavio.platform.dashboard.cards.DashboardCardManager;
import com.bratavio.platform.utils.BatteryAlarmManager;
import com.bratavio.sdk.backup.callback3.BackupListener;
import com.bratavio.sdk.backup.model.BackupResult;
import java.util.Calendar;

/**
 * Listens for backup results and schedules auto backup either as a job or through the battery
 * notifier. It also handles promo alarms, backup notifications and dashboard cards.
 */
public class BackupController implements BackupListener {

    public static String logTag;

    private static BackupController instance;

    private int backupState;

    private void createScheduleFromLastBackup() {
        // Runs only when no schedule is stored, so a stored schedule is never overwritten here.
        // The time of day is taken from the last backup.
        if (getSavedSchedule() == null) {
            long lastBackupTime = BackupSettings.getLastBackupTime();
            if (lastBackupTime <= 0L) {
                LogHelper.log("BACKUP", 1, "last backup time: 0");
            } else if (BackupSettings.getDaysBackup() <= 0) {
                LogHelper.log("BACKUP", 1, "Invalid frequency");
            } else {
                AutoBackupChargingHandler schedule = new AutoBackupChargingHandler();
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(lastBackupTime);
                schedule.setHour(calendar.get(Calendar.HOUR_OF_DAY));
                schedule.setMinute(calendar.get(Calendar.MINUTE));

                // Map the backup interval in days to a schedule type
                switch (BackupSettings.getDaysBackup()) {
                    case 1:
                        schedule.setScheduleType(1);
                        break;
                    case 7:
                        schedule.setScheduleType(2);
                        // Intervals 7 and 15 keep the weekday of the last backup, and 30 keeps its
                        // day of month.
                        schedule.setDayOfWeek(calendar.get(Calendar.DAY_OF_WEEK));
                        break;
                    case 15:
                        schedule.setScheduleType(4);
                        schedule.setDayOfWeek(calendar.get(Calendar.DAY_OF_WEEK));
                        break;
                    case 30:
                        schedule.setScheduleType(3);
                        schedule.setDayOfMonth(calendar.get(Calendar.DAY_OF_MONTH));
                        break;
                    default:
                        schedule.setScheduleType(0);
                        break;
                }
                setSchedule(schedule);
            }
        }
    }

    public void startAutoBackupIfDue() {

        int daysInterval = BackupSettings.getDaysBackup();

        if(daysInterval > 0) {

            long lastBackupTime = 0;

            // With no recorded backup the base stays 0, so the difference is the whole epoch time
            // and the day count always meets the interval, which starts a first backup.
            if(BackupSettings.getLastBackupTime() > 0) {
                lastBackupTime = BackupSettings.getLastBackupTime();
            }

            long timeDiffFromLastBackup = System.currentTimeMillis() - lastBackupTime;

            // A zero or negative difference means the stored last backup time is now or later than
            // the clock, for example after the clock was set back. That case runs the backup at
            // once instead of waiting.
            if(timeDiffFromLastBackup > 0) {
                // Integer division truncates, so 6 days 23 hours gives 6 and a 7-day interval is
                // not yet due.
                long timeDiffInDays = timeDiffFromLastBackup / (1000 * 60 * 60 * 24);
                if((int) timeDiffInDays >= daysInterval) {
                    LogHelper.log("BACKUP", 1, "Starting auto backup from service 1");
                    new AutoBackupRunner().runAutoBackup();
                }
            } else {
                LogHelper.log("BACKUP", 1, "Starting auto backup from service 2");
                new AutoBackupRunner().runAutoBackup();
            }
        }
    }

    public void scheduleForNotifier(AutoBackupChargingHandler schedule) {
        long currentMillis;
        long triggerTime = 0;
        long afterTime = 0;

        if (schedule != null) {
            if (1 == schedule.getNotifierType()) {
                LogHelper.log("BACKUP", 1, "Scheduling auto backup for alarm notifier");

                Calendar alarmCalendar = Calendar.getInstance();
                // The current time is read before seconds and milliseconds are cleared, so a
                // target in the current minute already counts as past.
                currentMillis = alarmCalendar.getTimeInMillis();
                alarmCalendar.set(Calendar.SECOND, 0);
                alarmCalendar.set(Calendar.MILLISECOND, 0);

                switch (schedule.getScheduleType()) {
                    case 1:
                        alarmCalendar.set(Calendar.HOUR_OF_DAY, schedule.getHour());
                        alarmCalendar.set(Calendar.MINUTE, schedule.getMinute());

                        // Example: at 10:30 with a 09:00 schedule, today's 09:00 is past, so the
                        // alarm moves to tomorrow and afterTime is 22.5 hours.
                        long diff = currentMillis - alarmCalendar.getTimeInMillis();

                        if (diff > 0) {
                            alarmCalendar.add(Calendar.DATE, 1);
                        }

                        afterTime = alarmCalendar.getTimeInMillis() - currentMillis;
                        triggerTime = alarmCalendar.getTimeInMillis();
                        break;

                    case 2:
                        alarmCalendar.set(Calendar.DAY_OF_WEEK, schedule.getDayOfWeek());
                        alarmCalendar.set(Calendar.HOUR_OF_DAY, schedule.getHour());
                        alarmCalendar.set(Calendar.MINUTE, schedule.getMinute());

                        // Setting DAY_OF_WEEK keeps the current week, so the target can fall
                        // before now. In that case one week is added.
                        diff = currentMillis - alarmCalendar.getTimeInMillis();
                        if (diff > 0) {
                            triggerTime = alarmCalendar.getTimeInMillis() + 7 * 24 * 60 * 60 * 1000l;
                        } else {
                            triggerTime = alarmCalendar.getTimeInMillis();
                        }

                        afterTime = triggerTime - currentMillis;
                        break;

                    case 3:
                        // Calendar is lenient by default, so a day of month beyond the month's
                        // length rolls into the next month.
                        alarmCalendar.set(Calendar.DAY_OF_MONTH, schedule.getDayOfMonth());
                        alarmCalendar.set(Calendar.HOUR_OF_DAY, schedule.getHour());
                        alarmCalendar.set(Calendar.MINUTE, schedule.getMinute());

                        diff = currentMillis - alarmCalendar.getTimeInMillis();

                        if (diff > 0) {
                            alarmCalendar.add(Calendar.MONTH, 1);
                        }
                        afterTime = alarmCalendar.getTimeInMillis() - currentMillis;
                        triggerTime = alarmCalendar.getTimeInMillis();
                        break;

                    case 4:
                        alarmCalendar.set(Calendar.DAY_OF_WEEK, schedule.getDayOfWeek());
                        alarmCalendar.set(Calendar.HOUR_OF_DAY, schedule.getHour());
                        alarmCalendar.set(Calendar.MINUTE, schedule.getMinute());

                        diff = currentMillis - alarmCalendar.getTimeInMillis();
                        if (diff > 0) {
                            triggerTime = alarmCalendar.getTimeInMillis() + 14 * 24 * 60 * 60 * 1000l;
                        } else {
                            triggerTime = alarmCalendar.getTimeInMillis();
                        }

                        afterTime = triggerTime - currentMillis;
                        break;
                    default:
                        break;
                }

                // Schedule type 0 and any unknown type leave afterTime at 0, so they only log an
                // error and no job is scheduled. A trigger equal to the current millisecond does
                // the same.
                if (0L >= afterTime) {
                    LogHelper.log("BACKUP", 5, "Error while scheduling auto backup : " + afterTime);
                } else {
                    LogHelper.log("BACKUP", 1, "Scheduling auto backup after : " + afterTime + " ms : Trigger Time : " + triggerTime);
                    // Job id 79 and the PendingIntent from type 3 and request code 400 must stay
                    // equal to those in cancelAutoBackupSchedule, or that cancel will not find
                    // this job.
                    scheduleJob(79,
                            getJobComponent(ApplicationManager.getAppContext()),
                            afterTime,
                            true,
                            JobSchedulerCompat.jobSchedulerType,
                            false,
                            false,
                            0,
                            triggerTime,
                            createAlarmPendingIntent(3, 400));
                }
            } else if (2 == schedule.getNotifierType()) {
                LogHelper.log("BACKUP", 1, "Scheduling auto backup for battery notifier");
                // Battery-based schedules are only registered with BatteryAlarmManager, and no job
                // is created.
                BatteryAlarmManager.getInstance().register(schedule);
            } else {
                LogHelper.log("BACKUP", 1, "Scheduling auto backup failed : Unknown notifier : " + schedule.getNotifierType());
            }

        } else {
            LogHelper.log("BACKUP", 1, "Scheduling auto backup failed : Schedule details unavailable");
        }
    }

    public void cancelAutoBackupSchedule() {
        LogHelper.log("BACKUP", 3, "Removing schedule auto backup");
        // The stored schedule decides which mechanism is cancelled, so this must run before a
        // schedule with another notifier type replaces it. With no stored schedule nothing is
        // cancelled.
        AutoBackupChargingHandler schedule = BackupSettings.loadSchedule(ApplicationManager.getAppContext());

        if (schedule != null) {
            if (1 == schedule.getNotifierType()) {
                LogHelper.log("BACKUP", 1, "Removing schedule auto backup alarm notifier");

                JobRequest request = new JobRequest(79, getJobComponent(ApplicationManager.getAppContext()));
                JobSchedulerCompat.cancelJob(ApplicationManager.getAppContext(), request, createAlarmPendingIntent(3, 400));
            } else if (2 == schedule.getNotifierType()) {
                LogHelper.log("BACKUP", 1, "Removing schedule auto backup battery notifier");
                BatteryAlarmManager.getInstance().unregister(schedule);
            } else {
                LogHelper.log("BACKUP", 1, "Cancelling schedule auto backup failed : Unknown notifier : " + schedule.getNotifierType());
            }
        }
    }

    private static PendingIntent createAlarmPendingIntent(int alarmIntentType, int requestCode) {
        Intent backupIntent = new Intent(ApplicationManager.getInstance().getContext(), BackupAlarmEventReceiver.class);
        backupIntent.putExtra("ALGORITHM_TYPE", alarmIntentType);

        // PendingIntent matching ignores extras, so the request code alone tells these alarms
        // apart. With flags 0, an existing PendingIntent for the same code is returned with its
        // original extras.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                ApplicationManager.getInstance().
                        getContext(),
                requestCode,   /* Alarm ID */
                backupIntent,
                0);

        return pendingIntent;
    }

    public static void runBackupCardAlgorithmOnce() {
        // The flag is written only after both alarms are scheduled, so a failure before it lets
        // the next call try again.
        if (!SecurePrefs.getBoolean2(ApplicationManager.getAppContext(), "Mobsec", "KEY_SET_ALGORITHM_DONE", false)) {
            LogHelper.log("BACKUP", 1, "Executing backup card algorithm");

            scheduleAutoPromoAlarm();
            scheduleManualPromoAlarm();
            SecurePrefs.putBoolean2(ApplicationManager.getAppContext(), "Mobsec", "KEY_SET_ALGORITHM_DONE", true);
        }
    }

    public static void registerAlgorithmAlarms() {
        // Cancels jobs 76 and 77 with their PendingIntents from types 1 and 2 and codes 100 and
        // 200. Below Lollipop nothing is done.
        if (Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT) {
            JobRequest request = new JobRequest(76, getJobComponent(ApplicationManager.getAppContext()));
            JobSchedulerCompat.cancelJob(ApplicationManager.getAppContext(), request, createAlarmPendingIntent(1, 100));

            JobRequest request1 = new JobRequest(77, getJobComponent(ApplicationManager.getAppContext()));
            JobSchedulerCompat.cancelJob(ApplicationManager.getAppContext(), request1, createAlarmPendingIntent(2, 200));
        }
    }

    public static void removeBackupNotifications() {
        LogHelper.log("BACKUP", 3, "Backup service : remove all notifications");
        NotificationHelper.cancelNotification(ApplicationManager.getInstance().getContext(),
                8004);
        NotificationHelper.cancelNotification(ApplicationManager.getInstance().getContext(),
                8002);
    }

    public static void removeAllBackupCards() {
        LogHelper.log("BACKUP", 3, "Backup service : remove all backup cards");
        DashboardCardManager.getInstance().removeCard(68);
        DashboardCardManager.getInstance().removeCard(29);

        DashboardCardManager.getInstance().removeCard(28);

        DashboardCardManager.getInstance().removeCard(27);

        DashboardCardManager.getInstance().removeCard(57);

        DashboardCardManager.getInstance().removeCard(26);
    }

    /**
     * Synchronized on the class so two calls cannot reschedule the same timers at once.
     */
    public static synchronized void resetTimersAfterBoot() {
        LogHelper.log("BACKUP", 3, "Resetting card timer if necessary");

        // Manual backup card
        long timerManBak = SecurePrefs.getLong2(ApplicationManager.getAppContext(), "Mobsec", "EXTRA_TRIGGER_TIME_MANUAL_BACKUP", 0L);
        LogHelper.log("BACKUP", 1, "After boot complete event : timer for manual backup : " + timerManBak);
        // A stored trigger time above 0 marks a pending promo timer. Alarms do not survive a
        // reboot, so it is scheduled again.
        if (timerManBak > 0) {
            LogHelper.log("BACKUP", 1, "After boot complete event : reset timer for manual backup");
            scheduleManualPromoAlarm();
        }

        // Automatic backup card
        long timerAutoBak = SecurePrefs.getLong2(ApplicationManager.getAppContext(), "Mobsec", "EXTRA_TRIGGER_TIME_AUTO_BACKUP", 0L);
        LogHelper.log("BACKUP", 1, "After boot complete event : timer for auto backup : " + timerAutoBak);
        if (timerAutoBak > 0) {
            LogHelper.log("BACKUP", 1, "After boot complete event : reset timer for auto backup");
            scheduleAutoPromoAlarm();
        }

        // Monthly manual backup card
        long timeMonthBackup = SecurePrefs.getLong2(ApplicationManager.getAppContext(), "Mobsec", "EXTRA_TRIGGER_MONTH_TIME_MANUAL_BACKUP", 0L);
        // Unlike the two checks above, any non-zero value, negative included, reschedules the
        // monthly card.
        if (timeMonthBackup != 0) {
            scheduleMonthlyManualCard();
        }

    }

    public static void handleInitializationEvent(BackupResult result) {
        LogHelper.log("BACKUP", 1, "Controller : Processing initialization event for operation : " + result.getOperationType());

        // A notification is shown only when the result reports exactly one file. The result must
        // not be null because it is read for logging first.
        if (1 == result.getFileCount()) {
            showBackupNotification(result);
        }
    }//handleInitializationEvent

    public static void handleCompleteEvent(BackupResult result) {
        LogHelper.log("BACKUP", 1, "Controller : Processing complete event for operation : " + result.getOperationType());

        if (1 == result.getFileCount()) {
            showBackupNotification(result);
        }
    }//handleCompleteEvent

}
