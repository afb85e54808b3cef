package com.bratavio.lib.version;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Date and time helpers: formatting and parsing with patterns, start-of-day, alarm trigger times
 * a number of days ahead at a given clock time, elapsed-time splitting and day counts.
 */
public class DateTimeUtils {

    private static final long DAY_MILLIS = TimeUnit.DAYS.toMillis(1);

    public static String formatMillisWithPattern(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    /**
     * Date and time in the default medium style, e.g. for intruder photo time stamps.
     */
    public static String formatMillis(long millis) {
        return formatMillisWithPattern(millis, "dd MMM yyyy, hh:mm a");
    }

    public static String format(long millis, String pattern) {
        return formatMillisWithPattern(millis, pattern);
    }

    public static String format(Date date, String pattern) {
        return formatDate(date, pattern);
    }

    public static String formatDate(Date date, String pattern) {
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    public static String formatDate(long millis, String pattern) {
        return formatMillisWithPattern(millis, pattern);
    }

    public static String formatDateTime(Context context, long millis, String pattern) {
        return formatMillisWithPattern(millis, pattern);
    }

    public static String formatCalendar(Calendar calendar, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        format.setTimeZone(calendar.getTimeZone());
        return format.format(calendar.getTime());
    }

    public static String formatTimeOfCalendar(Calendar calendar, String pattern) {
        return formatCalendar(calendar, pattern);
    }

    /**
     * Parses in the default time zone; text that does not match the pattern gives 0.
     */
    public static long parseDate(String text, String pattern) {
        return parseDateWithZone(text, pattern, null);
    }

    public static long parseDateLocal(Context context, String text, String pattern) {
        return parseDate(text, pattern);
    }

    /**
     * Parses in the named zone (e.g. "GMT"); a null zone means the default one. Unparseable text
     * gives 0.
     */
    public static long parseDateWithZone(String text, String pattern, String zone) {
        if (text == null || pattern == null) {
            return 0L;
        }
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        if (zone != null) {
            format.setTimeZone(TimeZone.getTimeZone(zone));
        }
        try {
            Date date = format.parse(text);
            return date == null ? 0L : date.getTime();
        } catch (ParseException e) {
            return 0L;
        }
    }

    public static Calendar getLocalCalendar() {
        return Calendar.getInstance();
    }

    /**
     * Sets the calendar to 00:00:00.000 of its day and returns it.
     */
    public static Calendar startOfDay(Calendar calendar) {
        if (calendar == null) {
            return null;
        }
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    public static long getTodayStartMillis() {
        return startOfDay(Calendar.getInstance()).getTimeInMillis();
    }

    /**
     * The time in millis that lies the given number of days after today, at hour:minute:second.
     * With 0 days the time can already be past.
     */
    public static long triggerTimeMillis(int days, int hour, int minute, int second) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, days);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Millis from now until triggerTimeMillis(days, hour, minute, second).
     */
    public static long triggerLatencyMillis(int days, int hour, int minute, int second) {
        return triggerTimeMillis(days, hour, minute, second) - System.currentTimeMillis();
    }

    public static long hoursMinutesToMillis(int hours, int minutes) {
        return TimeUnit.HOURS.toMillis(hours) + TimeUnit.MINUTES.toMillis(minutes);
    }

    /** Whole hours in an elapsed time in millis. */
    public static long hourOfDay(long millis) {
        return TimeUnit.MILLISECONDS.toHours(millis);
    }

    /** Minutes (0-59) left over after the whole hours of an elapsed time in millis. */
    public static long minuteOfHour(long millis) {
        return TimeUnit.MILLISECONDS.toMinutes(millis) % 60;
    }

    /** Seconds (0-59) left over after the whole minutes of an elapsed time in millis. */
    public static long secondOfMinute(long millis) {
        return TimeUnit.MILLISECONDS.toSeconds(millis) % 60;
    }

    /**
     * Whole days from start to end (both taken at the start of their day). includeEnd counts the
     * end day too; absolute returns the distance without sign.
     */
    public static long daysBetweenCalendars(Calendar start, Calendar end, boolean includeEnd, boolean absolute) {
        if (start == null || end == null) {
            return 0L;
        }
        Calendar from = startOfDay((Calendar) start.clone());
        Calendar to = startOfDay((Calendar) end.clone());
        // Daylight-saving shifts make a day 23 or 25 hours long, so round to whole days.
        long days = Math.round((to.getTimeInMillis() - from.getTimeInMillis()) / (double) DAY_MILLIS);
        if (absolute) {
            days = Math.abs(days);
        }
        if (includeEnd) {
            days += days < 0 ? -1 : 1;
        }
        return days;
    }

    /**
     * True when the present moment, read in the given time zone, lies in the weekly window from
     * fromDay (Calendar.SUNDAY..SATURDAY) at fromTime to toDay at toTime, both times in millis
     * since midnight. The days and times each must fall in range; a day of -1 means any day.
     */
    public static boolean isWithinSchedule(long fromTime, long toTime, int fromDay, int toDay, String zone) {
        Calendar now = zone == null ? Calendar.getInstance() : Calendar.getInstance(TimeZone.getTimeZone(zone));
        int day = now.get(Calendar.DAY_OF_WEEK);
        if (fromDay != -1 && toDay != -1) {
            boolean dayIn = fromDay <= toDay ? (day >= fromDay && day <= toDay) : (day >= fromDay || day <= toDay);
            if (!dayIn) {
                return false;
            }
        }
        long timeOfDay = hoursMinutesToMillis(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE))
                + TimeUnit.SECONDS.toMillis(now.get(Calendar.SECOND));
        if (fromTime <= toTime) {
            return timeOfDay >= fromTime && timeOfDay <= toTime;
        }
        return timeOfDay >= fromTime || timeOfDay <= toTime;
    }

    /**
     * Sets a one-shot RTC_WAKEUP alarm that broadcasts to the receiver class at triggerTime.
     */
    public static void scheduleAlarm(Context context, Class<?> receiver, long triggerTime, int requestCode) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            return;
        }
        alarmManager.set(AlarmManager.RTC_WAKEUP, triggerTime, alarmIntent(context, receiver, requestCode));
    }

    public static void cancelAlarm(Context context, Class<?> receiver, int requestCode) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            return;
        }
        PendingIntent pendingIntent = alarmIntent(context, receiver, requestCode);
        alarmManager.cancel(pendingIntent);
        pendingIntent.cancel();
    }

    private static PendingIntent alarmIntent(Context context, Class<?> receiver, int requestCode) {
        Intent intent = new Intent(context, receiver);
        return PendingIntent.getBroadcast(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
