/*
 * Schedules timed alarms through AlarmManager and tells configs when the device is charging at or
 * above their battery threshold. register and unregister dispatch by config kind: kind 1 becomes a
 * timed alarm keyed by id in scheduledAlarms, and kind 2 joins the battery listener list. Alarm
 * broadcasts that reach handleAlarm are routed by their data string. Battery events come in
 * through handle, are debounced on the handler and then checked in handleMessage. When any
 * listener fires, listening stops and a wakeup one day later is stored in shared preferences and
 * set as an alarm.
 */
package com.bratavio.platform.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;

import com.bratavio.java.bus.Handler2;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.receivers.ScheduledAlarmReceiver;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Singleton that implements Handler.Callback for the debounced battery messages and Handler2 for
 * notifications from ApplicationManager.
 */
public class BatteryAlarmManager implements Handler.Callback, Handler2
{
    /**
     * Created each time listening starts and nulled when it stops; postBatteryEvent dereferences
     * it, so battery events are expected only while listening.
     */
    private Handler                            handler;
    /**
     * The key is also the intent data of the alarm, which lets handleAlarm look the config up
     * again; registering the same id twice replaces the entry.
     */
    private HashMap<String, AlarmConfig> scheduledAlarms = new HashMap<String, AlarmConfig>(1);
    /**
     * Adding the first entry starts listening or a wakeup, and removing the last one stops
     * listening.
     */
    private ArrayList<AlarmConfig>       batteryListeners = new ArrayList<AlarmConfig>(1);

    private static BatteryAlarmManager instance = new BatteryAlarmManager();

    private BatteryAlarmManager()
    {

    }

    public static BatteryAlarmManager getInstance()
    {
        return instance;
    }

    /**
     * Kinds other than 1 and 2 are ignored.
     */
    public void register(AlarmConfig config)
    {
        switch (config.getKind())
        {
        case 1:
            scheduleAlarm(config);
            break;
        case 2:
            registerBatteryListener(config);
            break;
        }
    }

    public void unregister(AlarmConfig config)
    {
        switch (config.getKind())
        {
        case 1:
            // Only ids this instance scheduled are cancelled; an unknown id is left alone.
            if (scheduledAlarms.containsKey(config.getId()))
            {
                cancelAlarm(config);
            }
            break;
        case 2:
            unregisterBatteryListener(config);
            break;
        }
    }

    public void handleAlarm(Intent intent)
    {
        String intentString = intent.getDataString();
        // The battery wakeup uses a fixed data string; any other data string is treated as a timed
        // alarm id.
        if (intentString != null && intentString.equals("SCHEDULE_BATTERY_LISTENING_WAKEUP_TIME"))
        {
            LogHelper.log("BACKUP", 1,
                    "event notify for alarm to listen battery");
            // If every listener was removed before the wakeup fired, nothing restarts.
            if (!batteryListeners.isEmpty())
                startListeningToBatteryUpdates();
        }
        else
        {
            LogHelper.log("BACKUP", 1,
                    "event notify for alarm");
            AlarmConfig config = scheduledAlarms.get(intent.getDataString());
            // Monthly alarms are one-shot, so the next month is scheduled each time one fires.
            if (config != null && config.getType() == 3)
            {
                scheduleAlarm(config);
            }
            // An inactive config keeps its alarm but is not notified.
            if (config != null && config.isActive())
            {
                config.onChargingEvent();
            }
        }
    }

    /**
     * The PendingIntent is identified by receiver class plus the id as data uri, so each id has
     * its own alarm and rescheduling an id replaces its earlier alarm.
     */
    private void scheduleAlarm(AlarmConfig config)
    {
        scheduledAlarms.put(config.getId(), config);
        Context context = ApplicationManager.getInstance().getContext();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, ScheduledAlarmReceiver.class);
        intent.setData(Uri.parse(config.getId()));
        AlarmSchedule schedule = new AlarmSchedule(this);
        if (config.getType() != 3)
        {
            schedule = computeNextTrigger(config);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
            // From KitKat on, the system may batch and shift inexact repeating alarms; older
            // versions use setRepeating.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            {
                alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, schedule.getTriggerTime(),
                        schedule.getInterval(), pendingIntent);
            }
            else
            {
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, schedule.getTriggerTime(),
                        schedule.getInterval(), pendingIntent);
            }
        }
        else
        {
            // Monthly alarms have no fixed interval
            schedule = computeNextTrigger(config);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
            // One-shot alarm; handleAlarm calls scheduleAlarm again on each fire to chain the next
            // month.
            alarmManager.set(AlarmManager.RTC_WAKEUP, schedule.getTriggerTime(), pendingIntent);
        }
    }

    /**
     * Rebuilds an intent matching the one in scheduleAlarm so cancel finds the same PendingIntent.
     */
    private void cancelAlarm(AlarmConfig config)
    {
        scheduledAlarms.remove(config.getId());
        AlarmManager alarmManager = (AlarmManager) ApplicationManager.getInstance().getContext()
                .getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(ApplicationManager.getInstance().getContext(),
                ScheduledAlarmReceiver.class);
        intent.setData(Uri.parse(config.getId()));

        PendingIntent pendingIntent = PendingIntent.getBroadcast(ApplicationManager.getInstance()
                .getContext(), 0, intent, 0);

        alarmManager.cancel(pendingIntent);
    }

    private void registerBatteryListener(AlarmConfig config)
    {
        LogHelper.log("BACKUP", 1,
                "registerForBatteryNotifier : registering : size :" + batteryListeners.size());
        // Only the first listener starts anything; later ones join the listening or wakeup already
        // in place.
        if (batteryListeners.size() < 1)
        {
            long savedTime = getWakeupTime();
            LogHelper
                    .log("BACKUP",
                            1,
                            "registerForBatteryNotifier : time :"
                                    + savedTime);
            // A nonzero saved time means a charging event was already reported, so listening waits
            // for that wakeup; a time already past makes the alarm fire at once.
            if (savedTime != 0)
            {
                scheduleBatteryCheck(savedTime);
            }
            else
            {
                // The sticky event is posted with a two second delay, so it is handled only after
                // the listener has been added on the next line.
                startListeningToBatteryUpdates();
            }
        }
        batteryListeners.add(config);
    }

    private void unregisterBatteryListener(AlarmConfig config)
    {
        // Removal uses equals, and an absent config is a no-op, but an empty list still stops
        // listening.
        batteryListeners.remove(config);
        if (batteryListeners.size() == 0)
            stopListeningBatteryUpdates();
    }

    private void startListeningToBatteryUpdates()
    {
        LogHelper.log("BACKUP", 1,
                "startListeningToBatteryUpdates : ");
        handler = new MessageHandler(this);
        // Subscribes this object for notification 28; of the ids that reach handle, only 51 is
        // acted on.
        ApplicationManager.getInstance().addNotifier(28, this, 0);

        // Feed the current sticky battery state in right away
        Intent batteryIntent = ApplicationManager
                .getInstance()
                .getContext()
                .registerReceiver(
                        null, new IntentFilter(android.content.Intent.ACTION_BATTERY_CHANGED));
        handle(51, batteryIntent);
    }

    private void stopListeningBatteryUpdates()
    {
        LogHelper.log("BACKUP", 1,
                "stopListeningBatteryUpdates : ");
        ApplicationManager.getInstance().removeNotifier(28, this,
                0);
        // Quits the handler's looper so its thread can end.
        if (handler != null)
            handler.getLooper().quit();
        handler = null;
    }

    /**
     * Daily example: at 14:30 with a 09:15 config, today's 09:15 has passed, so the trigger is
     * tomorrow at 09:15, repeating every day.
     */
    private AlarmSchedule computeNextTrigger(AlarmConfig config)
    {
        AlarmSchedule schedule = new AlarmSchedule(this);
        Calendar currDate = Calendar.getInstance();
        long currEpoc = currDate.getTimeInMillis();
        currDate.set(Calendar.SECOND, 0);
        currDate.set(Calendar.MILLISECOND, 0);

        switch (config.getType())
        {
        case 1: 
            currDate.set(Calendar.HOUR_OF_DAY, config.getHour());
            currDate.set(Calendar.MINUTE, config.getMinute());

            // A positive difference means the target time has already passed; an exactly equal
            // time is kept.
            if (currEpoc - currDate.getTimeInMillis() > 0)
            {
                currDate.add(Calendar.DATE, 1);
            }

            schedule.setTriggerTime(currDate.getTimeInMillis());
            schedule.setInterval(AlarmManager.INTERVAL_DAY);
            break;

        case 2: 
            // Setting DAY_OF_WEEK stays within the current week; if that day has passed, seven
            // days are added and the alarm then repeats weekly.
            currDate.set(Calendar.DAY_OF_WEEK, config.getWeekDay());
            currDate.set(Calendar.HOUR_OF_DAY, config.getHour());
            currDate.set(Calendar.MINUTE, config.getMinute());

            if (currEpoc - currDate.getTimeInMillis() > 0)
            {
                schedule.setTriggerTime(currDate.getTimeInMillis() + AlarmManager.INTERVAL_DAY * 7);
            }
            else
            {
                schedule.setTriggerTime(currDate.getTimeInMillis());
            }
            schedule.setInterval(AlarmManager.INTERVAL_DAY * 7);
            break;

        case 3: 
            // Monthly example: on the 20th with day 5, the 5th of this month has passed, so the
            // trigger is the 5th of next month; no interval is set.
            currDate.set(Calendar.DAY_OF_MONTH, config.getMonthDay());
            currDate.set(Calendar.HOUR_OF_DAY, config.getHour());
            currDate.set(Calendar.MINUTE, config.getMinute());

            if (currEpoc - currDate.getTimeInMillis() > 0)
            {
                currDate.add(Calendar.MONTH, 1);
            }

            schedule.setTriggerTime(currDate.getTimeInMillis());
            break;

        // Same as weekly but every 14 days, so a passed day first fires two weeks later, not one.
        case 4: 
            currDate.set(Calendar.DAY_OF_WEEK, config.getWeekDay());
            currDate.set(Calendar.HOUR_OF_DAY, config.getHour());
            currDate.set(Calendar.MINUTE, config.getMinute());

            if (currEpoc - currDate.getTimeInMillis() > 0)
            {
                schedule.setTriggerTime(currDate.getTimeInMillis() + AlarmManager.INTERVAL_DAY * 14);
            }
            else
            {
                schedule.setTriggerTime(currDate.getTimeInMillis());
            }
            schedule.setInterval(AlarmManager.INTERVAL_DAY * 14);
            break;
        }
        return schedule;
    }

    @Override
    public int handle(int notificationID, Object obj)
    {
        LogHelper.log("BACKUP", 1, "scheduleAlarmNotifier : event notify for battery");
        switch (notificationID)
        {
        case 51:
            return postBatteryEvent((Intent) obj);

        }

        // Every path returns 2.
        return 2;
    }

    private int postBatteryEvent(Intent intent)
    {
        LogHelper.log("PERFORMANCE_MONITOR", 1,
                "Got battery event " + intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0));
        // Debounce: only the latest battery event within two seconds is handled
        Message message = handler.obtainMessage(0, intent);
        // obtainMessage does not queue anything, so this drops earlier pending events and queues
        // only the newest; a burst within two seconds is handled once, with its last intent.
        handler.removeMessages(0);
        handler.sendMessageDelayed(message, 2000);
        return 2;
    }

    @Override
    public boolean handleMessage(Message msg)
    {
        Intent intent = (Intent) msg.obj;
        int batteryLevel = 0;
        // Are we charging / charged?
        if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) // for sticky intent
        {
            batteryLevel = getBatteryPercent(intent);
        }
        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        // A full battery counts as charging.
        boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING
                || status == BatteryManager.BATTERY_STATUS_FULL;

        if (isCharging)
        {
            boolean notified = false;
            for (AlarmConfig config : batteryListeners)
            {
                // Example: at level 80 a threshold of 75 is notified, and a threshold of 90 is
                // not.
                if (config.isActive() && batteryLevel >= config.getThreshold())
                {
                    config.onChargingEvent();
                    notified = true;
                }
            }
            // After any notification, listening stops for 24 hours. The time is stored, so
            // registerBatteryListener also waits for it after a restart.
            if (notified)
            {
                long time = Calendar.getInstance().getTimeInMillis();
                time = time + AlarmManager.INTERVAL_DAY;
                saveWakeupTime(time);
                scheduleBatteryCheck(time);
            }
        }
        return true;
    }

    public void scheduleBatteryCheck(long time)
    {
        // Listening stops before the wakeup is set, so no battery events are handled until
        // handleAlarm restarts it.
        stopListeningBatteryUpdates();
        Context context = ApplicationManager.getInstance().getContext();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, ScheduledAlarmReceiver.class);
        intent.setData(Uri.parse("SCHEDULE_BATTERY_LISTENING_WAKEUP_TIME"));

        // Each call builds the same intent, so a new wakeup replaces the previous one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);

        alarmManager.set(AlarmManager.RTC_WAKEUP, time, pendingIntent);
    }

    private int getBatteryPercent(Intent batteryIntent)
    {
        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);

        // Example: level 45 with scale 50 gives 90; integer division drops any fraction.
        return (level * 100 / scale);
    }

    public void saveWakeupTime(long time)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ApplicationManager.getInstance()
                .getContext());
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("SCHEDULE_BATTERY_LISTENING_WAKEUP_TIME", time);
        // commit writes synchronously before returning.
        editor.commit();
    }

    public long getWakeupTime()
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ApplicationManager.getInstance()
                .getContext());
        // Returns 0 when no wakeup has been saved, which registerBatteryListener reads as "start
        // listening now".
        return preferences.getLong("SCHEDULE_BATTERY_LISTENING_WAKEUP_TIME", 0);
    }

}
