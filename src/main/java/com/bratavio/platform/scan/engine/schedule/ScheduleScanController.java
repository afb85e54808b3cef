/*
 * Keeps scan schedules in ScheduleScanDb and turns them into one pending job or battery-event
 * registrations. addSchedule2 and removeSchedule2 write or delete schedule rows, plus their list
 * of data paths when the scan type is 2 or 4. getScheduleList2 rebuilds ScanSchedule objects from
 * cursor rows and reloads those paths, and the register, execute and duplicate-check methods all
 * work from that list. registerSchedule2 works out the next trigger time of a time-based schedule
 * and hands it to AntiVirusController under job id 530, with a broadcast PendingIntent aimed at
 * ScheduleScanAlarmReceiver. A preference flag records that a schedule has been added at least
 * once.
 */
package com.bratavio.platform.scan.engine.schedule;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.database.Cursor;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.storage.SecurePrefs;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.scan.report2.ScheduleScanDb;
import com.bratavio.platform.scan.antivirus.AntiVirusController;
import com.bratavio.platform.scan.receivers.ScheduleScanAlarmReceiver;
import com.bratavio.platform.utils.AlarmConfig;
import com.bratavio.platform.utils.BatteryAlarmManager;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * This class provides all functionalities to add and remove schedules
 * also to add and remove paths for the schedule if the schedule type is
 * selected to be custom scan.
 */
public class ScheduleScanController {

    /**
     * Inserts the schedule row first; path rows are written only for scan types 2 and 4, and only
     * when the insert did not return -1. They are keyed by schedule2.getId(), not by the value the
     * insert returned.
     */
    public static void addSchedule2(final ScanSchedule schedule2) {
        LogHelper.log("SCANNER", 3, "ScheduleScanController: addSchedule()");
        long scheduleId = ScheduleScanDb.addSchedule3(schedule2);
        if (schedule2.getScanType() == 2 || schedule2.getScanType() == 4) {

            if (-1 != scheduleId) {
                // add data information to the database
                ArrayList<String> dataList = schedule2.getDataNames();
                if (dataList != null && !dataList.isEmpty()) {
                    ScheduleScanDb.addScheduleData2(schedule2.getId(),
                            dataList);
                }
            }
        }
        // Runs whatever the insert result or scan type, so the flag becomes true even when the row
        // was not stored.
        setScheduleScanUsed2();
    }

    /**
     * Deletes the schedule row, then for scan types 2 and 4 also deletes its path rows by id,
     * unless removeSchedule3 returned -1.
     */
    public static void removeSchedule2(final ScanSchedule schedule2) {
        LogHelper.log("SCANNER", 3, "ScheduleScanController: removeSchedule()");
        int rowsDeleted = ScheduleScanDb.removeSchedule3(schedule2);
        if (schedule2.getScanType() == 2 || schedule2.getScanType() == 4) {
            if (-1 != rowsDeleted) {
                // remove data information from the database
                ScheduleScanDb.removeData2(schedule2.getId());
            }
        }
    }

    /**
     * Returns null when the database gives no cursor, and an empty list when the cursor has no
     * rows. The cursor is closed only after every row has been read.
     */
    public static ArrayList<ScanSchedule> getScheduleList2() {
        LogHelper.log("SCANNER", 3, "ScheduleScanController: getScheduleList()");
        ArrayList<ScanSchedule> schedules = null;
        Cursor cursor = ScheduleScanDb.getAllSchedules2();
        if (cursor != null) {
            schedules = new ArrayList<ScanSchedule>();
            while (cursor.moveToNext()) {
                String uuid = cursor.getString(cursor
                        .getColumnIndex("uuid"));
                int frequency = cursor.getInt(cursor
                        .getColumnIndex("frequency"));
                int scanType = cursor.getInt(cursor
                        .getColumnIndex("scanType"));
                int state = cursor.getInt(cursor.getColumnIndex("state"));
                // The "date" column feeds the weekday and the "day" column feeds the month day, so
                // these column names must stay paired with these setters.
                int date = cursor.getInt(cursor.getColumnIndex("date"));
                int hour = cursor.getInt(cursor.getColumnIndex("hourOfDay"));
                int minute = cursor.getInt(cursor.getColumnIndex("minute"));
                int month = cursor.getInt(cursor.getColumnIndex("day"));
                ScanSchedule schedule = new ScanSchedule(uuid);
                schedule.setType(frequency);
                schedule.setScanType(scanType);
                // Only a stored state of exactly 1 counts as active; any other value gives an
                // inactive schedule.
                schedule.setActive(state == 1);
                schedule.setWeekDay(date);
                schedule.setHour(hour);
                schedule.setMinute(minute);
                schedule.setMonthDay(month);
                // A null or empty path list leaves the schedule's data names as the constructor
                // set them.
                if (scanType == 2 || scanType == 4) {
                    ArrayList<String> dataList = getScanPaths(uuid);
                    if (dataList != null && !dataList.isEmpty()) {
                        schedule.setDataNames(dataList);
                    }
                }
                schedules.add(schedule);
            }
            cursor.close();
        }
        return schedules;
    }

    /**
     * Returns null when there is no cursor, and otherwise the "data" column of each row in cursor
     * order, which may be an empty list.
     */
    private static ArrayList<String> getScanPaths(String scheduleId) {
        ArrayList<String> dataList = null;
        Cursor cursor2 = ScheduleScanDb.getData2(scheduleId);
        if (cursor2 != null) {
            dataList = new ArrayList<String>();
            while (cursor2.moveToNext()) {
                String path = cursor2.getString(cursor2.getColumnIndex("data"));
                dataList.add(path);
            }
            cursor2.close();
        }
        return dataList;
    }

    /**
     * Tells whether a stored schedule with the same frequency type clashes with schedule2. Type 0
     * clashes with any stored type 0, type 1 needs the same hour and minute, type 2 the same
     * weekday, type 3 the same month day, and type 4 never clashes. For example, a new weekly
     * schedule on weekday 3 at 10:00 clashes with a stored weekly one on weekday 3 at 18:00,
     * because the time is not compared.
     */
    public static boolean isSchedulePresent(final ScanSchedule schedule2) {
        boolean scheduleExist = false;

        ArrayList<ScanSchedule> schedulelist = getScheduleList2();
        if (schedulelist == null) {
            return scheduleExist;
        }

        for (ScanSchedule schedule : schedulelist) {

            if (schedule.getType() == schedule2.getType()) {

                if (schedule.getType() == 0) {
                    scheduleExist = true;
                    break;
                }

                switch (schedule.getType()) {
                    case 1:
                        scheduleExist = (schedule.getHour() == schedule2
                                .getHour())
                                && (schedule.getMinute() == schedule2.getMinute());
                        LogHelper
                                .log("SCANNER", 3,
                                        "ScheduleScanController: isSchedulePresent ONCE_A_DAY "
                                                + scheduleExist);
                        break;

                    case 2:
                        scheduleExist = (schedule.getWeekDay() == schedule2
                                .getWeekDay());
                        LogHelper
                                .log("SCANNER", 3,
                                        "ScheduleScanController: isSchedulePresent ONCE_A_WEEK "
                                                + scheduleExist);
                        break;

                    case 3:
                        scheduleExist = (schedule.getMonthDay() == schedule2
                                .getMonthDay());
                        LogHelper
                                .log("SCANNER", 3,
                                        "ScheduleScanController: isSchedulePresent ONCE_A_MONTH "
                                                + scheduleExist);
                        break;
                    // Falls through to default after logging, so scheduleExist stays false for
                    // this type.
                    case 4:
                        LogHelper.log("SCANNER", 3,
                                "ScheduleScanController: isSchedulePresent ONCE_A_FORTNIGHT ");
                    default:
                        break;
                }
                // Stops at the first clash; otherwise a later schedule of the same type that does
                // not match would overwrite true with false.
                if (scheduleExist) {
                    break;
                }
            }
        }
        return scheduleExist;
    }

    /**
     * Defaults to false until addSchedule2 has run at least once.
     */
    public static boolean isScheduleScanUsed2() {
        LogHelper.log("SCANNER", 3,
                "ScheduleScanController: isScheduleScanUsed()");
        return SecurePrefs.getBoolean2(ApplicationManager.getAppContext(),
                "PREF_ANTIVIRUS",
                "KEY_SCHEDULE_SCAN_USED", false);
    }

    private static void setScheduleScanUsed2() {
        LogHelper.log("SCANNER", 3,
                "ScheduleScanController: setScheduleScanUsed()");
        SecurePrefs.putBoolean2(ApplicationManager.getAppContext(),
                "PREF_ANTIVIRUS",
                "KEY_SCHEDULE_SCAN_USED", true);
    }

    /**
     * Each stored schedule goes through registerSchedule2, which may still skip it when its
     * computed delay is not positive.
     */
    public static void initializeScheduledScans2() {
        LogHelper.log("SCANNER", 3,
                "ScheduleScanController: initializeScheduledScans()");
        ArrayList<ScanSchedule> schedulelist = getScheduleList2();
        if (schedulelist != null) {
            for (ScanSchedule schedule : schedulelist) {
                ScheduleScanController.registerSchedule2(schedule);
            }
        }
    }

    /**
     * Each non-zero-type schedule cancels the same job id 530 with the same intent, so time-based
     * schedules share one pending job.
     */
    public static void deinitializeScheduledScans2() {
        LogHelper.log("SCANNER", 3,
                "ScheduleScanController: deinitializeScheduledScans()");
        ArrayList<ScanSchedule> schedulelist = getScheduleList2();
        if (schedulelist != null) {
            for (ScanSchedule schedule : schedulelist) {
                ScheduleScanController.unregisterSchedule2(schedule);
            }
        }
    }

    /**
     * Kind 1 is time-based and kind 2 is a battery event; a null schedule or any other kind does
     * nothing.
     */
    public static void registerSchedule2(ScanSchedule schedule2) {
        LogHelper.log("SCANNER", 1, "registerSchedule()");

        if (schedule2 != null) {
            long delay = 0;
            long alarmTriggerTime = 0;
            // schedule type 1: time based frequency, 2: battery event
            if (1 == schedule2
                    .getKind()) {
                Calendar calendar = Calendar.getInstance();
                long currentTimeInMillis = calendar.getTimeInMillis();
                // Zeroing the seconds and milliseconds makes the trigger fall exactly on the
                // minute, while currentTimeInMillis keeps the real seconds.
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                switch (schedule2.getType()) {
                    case 1:
                        calendar.set(Calendar.HOUR_OF_DAY,
                                schedule2.getHour());
                        calendar.set(Calendar.MINUTE, schedule2.getMinute());
                        // When today's target has already passed, the target moves to tomorrow.
                        // Example: now is 14:30 and the schedule is 09:00, so today's 09:00 lies
                        // 5.5 h in the past, the trigger becomes tomorrow at 09:00, and the delay
                        // is about 18.5 h.
                        long dayTime = currentTimeInMillis
                                - calendar.getTimeInMillis();
                        if (dayTime > 0) {
                            calendar.add(Calendar.DATE, 1);
                        }
                        alarmTriggerTime = calendar.getTimeInMillis();
                        delay = alarmTriggerTime - currentTimeInMillis;

                        break;

                    case 2:
                        // The weekday goes straight into Calendar.DAY_OF_WEEK, so it uses
                        // Calendar's numbering, with SUNDAY as 1. If that day and time in the
                        // current week have passed, a fixed 7 × 24 h of milliseconds is added
                        // rather than calendar days.
                        calendar.set(Calendar.DAY_OF_WEEK,
                                schedule2.getWeekDay());
                        calendar.set(Calendar.HOUR_OF_DAY,
                                schedule2.getHour());
                        calendar.set(Calendar.MINUTE, schedule2.getMinute());
                        alarmTriggerTime = currentTimeInMillis
                                - calendar.getTimeInMillis() > 0 ? calendar
                                .getTimeInMillis() + AlarmManager.INTERVAL_DAY
                                * 7 : calendar.getTimeInMillis();
                        delay = alarmTriggerTime - currentTimeInMillis;

                        break;

                    case 3:
                        // If the month day at that time has passed, one calendar month is added. A
                        // lenient Calendar rolls a day past the month's end into the next month,
                        // so day 31 set in April gives 1 May.
                        calendar.set(Calendar.DAY_OF_MONTH,
                                schedule2.getMonthDay());
                        calendar.set(Calendar.HOUR_OF_DAY,
                                schedule2.getHour());
                        calendar.set(Calendar.MINUTE, schedule2.getMinute());
                        long monthTime = currentTimeInMillis
                                - calendar.getTimeInMillis();
                        if (monthTime > 0) {
                            calendar.add(Calendar.MONTH, 1);
                        }
                        alarmTriggerTime = calendar.getTimeInMillis();
                        delay = alarmTriggerTime - currentTimeInMillis;
                        break;
                    case 4:
                        // Same as the weekly case, except that a passed target moves 14 days
                        // ahead; a target still ahead in the current week fires this week.
                        calendar.set(Calendar.DAY_OF_WEEK,
                                schedule2.getWeekDay());
                        calendar.set(Calendar.HOUR_OF_DAY,
                                schedule2.getHour());
                        calendar.set(Calendar.MINUTE, schedule2.getMinute());
                        alarmTriggerTime = currentTimeInMillis
                                - calendar.getTimeInMillis() > 0 ? calendar
                                .getTimeInMillis()
                                + (AlarmManager.INTERVAL_DAY * 7 * 2)
                                : calendar.getTimeInMillis();
                        delay = alarmTriggerTime - currentTimeInMillis;
                        break;
                    default:
                        break;
                }

                // A delay of zero or less is only logged and no job is made. This covers an
                // unknown type, which leaves delay at 0, and a target equal to the current
                // millisecond.
                if (0L >= delay) {
                    LogHelper.log("SCANNER", 5, "registerSchedule()"
                            + delay);
                } else {
                    LogHelper.log(
                            "SCANNER",
                            1,
                            "registerSchedule : Job Scheduler trigger: "
                                    + delay + " ALrm Trigger Time : "
                                    + alarmTriggerTime);
                    // Every time-based schedule uses job id 530 and the same PendingIntent, so
                    // registering one schedule stands in the same slot as any other.
                    AntiVirusController.scheduleJob2(
                            530, AntiVirusController.getJobComponent(ApplicationManager.getAppContext()),
                            delay, true, false, false, 0,
                            alarmTriggerTime, createScheduleIntent());
                }
            } else if (2 == schedule2.getKind()) {
                LogHelper.log("SCANNER", 1, "registerSchedule() : Schedule for Battery event");
                BatteryAlarmManager.getInstance().register(schedule2);
            }
        }
    }

    /**
     * Chooses the path by getType() == 0, whereas registerSchedule2 chooses by getKind(); any
     * other type cancels the shared job 530.
     */
    public static void unregisterSchedule2(AlarmConfig schedule2) {
        LogHelper.log("SCANNER", 1, "unregisterSchedule()");
        if (schedule2 != null) {
            if (schedule2.getType() == 0) {
                BatteryAlarmManager.getInstance().unregister(schedule2);
            } else {
                AntiVirusController.cancelJob2(530, createScheduleIntent());
            }
        }
    }

    /**
     * Runs only the first schedule in cursor order, then registers it again so that its next
     * trigger is computed from the current time.
     */
    public static void executeScheduledScan2() {

        LogHelper.log("SCANNER", 1, "executeScheduledScan()");

        ArrayList<ScanSchedule> schedulelist = getScheduleList2();
        if (schedulelist != null && !schedulelist.isEmpty()) {
            ScanSchedule schedule2 = schedulelist.get(0);
            schedule2.execute();

            ScheduleScanController.registerSchedule2(schedule2);

        }
    }

    /**
     * Every call builds an intent with the same receiver class and request code 100, so Android
     * treats the results as one PendingIntent. The intent passed to cancelJob2 therefore matches
     * the one given to scheduleJob2, and FLAG_UPDATE_CURRENT replaces the extras of an existing
     * one.
     */
    public static PendingIntent createScheduleIntent() {
        Intent intent = new Intent(ApplicationManager.getInstance()
                .getContext(), ScheduleScanAlarmReceiver.class);
        return PendingIntent.getBroadcast(ApplicationManager.getInstance()
                .getContext(), 100,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
