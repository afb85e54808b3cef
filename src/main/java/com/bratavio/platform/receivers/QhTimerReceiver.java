package com.bratavio.platform.receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.bratavio.platform.ApplicationManager;

import java.util.TimeZone;

/**
 * Each interval gets one repeating alarm, and it is also recorded in preferences so
 * TimeEventReceiver can schedule it again later.
 */
public class QhTimerReceiver extends BroadcastReceiver
{
	private long nextTriggerTime;
	long intervalMillis;

	private boolean scheduled;

	/**
	 * Static method to build the pending broadcast intent that identifies the
	 * repeating alarm for the given interval.
	 * @param epochTimeMillis - interval of the alarm, encoded in the intent data
	 * @return Pending intent - based Alarm
	 */
	public static final PendingIntent buildAlarmIntent (long epochTimeMillis)
	{
		// Get Context
		Context context = ApplicationManager.getInstance().getContext();

		// Create the Intent, based on the Class
		Intent theIntent = new Intent(context, QhTimerReceiver.class);

		// The interval goes in the URI fragment, so each interval gets its own PendingIntent, and
		// restoreFromUri can read it back.
		theIntent.setData(Uri.fromParts("", QhTimerReceiver.class.getName(), Long.toString(epochTimeMillis)));

		// Get a pending Intent based on the class
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, theIntent, 0);

		return pendingIntent;
	}

	/**
	 * Used for broadcast delivery; scheduled stays false so restoreFromUri takes the interval from
	 * the intent.
	 */
	public QhTimerReceiver ()
	{
		scheduled = false;
	}

	/**
	 * Constructor to record the interval and schedule a repeating alarm
	 * starting at the next interval boundary
	 * @param intervalMillis - interval spread for the alarm
	 */
	public QhTimerReceiver (long intervalMillis)
	{

		this.scheduled = true;

		this.intervalMillis = intervalMillis;

		nextTriggerTime = computeNextTrigger(intervalMillis);

		saveEntry();
		scheduleRepeating();
	}

	/**
	 * method to cancel the scheduled Alarm
	 */
	public void cancelAlarm ()
	{
		// Get the AlarmManager Service
		AlarmManager am = (AlarmManager) ApplicationManager.getInstance().getContext().getSystemService(Context.ALARM_SERVICE);

		// Cancel the current alarm
		am.cancel(buildAlarmIntent(intervalMillis));

		removeEntry();
	}

	void cancelIntentAlarm (Intent intent)
	{
		// Get the AlarmManager Service
		AlarmManager am = (AlarmManager) ApplicationManager.getInstance().getContext().getSystemService(Context.ALARM_SERVICE);

		PendingIntent theIntent = PendingIntent.getBroadcast(ApplicationManager.getInstance().getContext(), 0, intent, 0);
		// Cancel the current alarm
		am.cancel(theIntent);
	}

	/**
	 * method to set the interval based on the Uri provided.
	 * @param uri
	 * @throws IllegalArgumentException
	 */
	void restoreFromUri (Uri uri)
	{
		// Applies only to a receiver built without an interval. A zero interval is rejected before
		// computeNextTrigger divides by it.
		if (!scheduled)
		{
			if (uri == null)
				throw new IllegalArgumentException("Illegal data");
			if (!uri.getSchemeSpecificPart().equals(QhTimerReceiver.class.getName()))
				throw new IllegalArgumentException("Illegal scheme");

			intervalMillis = Long.parseLong(uri.getFragment());
			if (intervalMillis == 0)
				throw new IllegalArgumentException("Illegal time");

			if (buildAlarmIntent(intervalMillis) == null)
				throw new IllegalArgumentException("Illegal operation");

			nextTriggerTime = computeNextTrigger(intervalMillis);
		}
	}

	private long computeNextTrigger (long intervalMillis)
	{
		// Aligns to interval boundaries in local standard time, ignoring DST. Interval 3,600,000,
		// offset 19,800,000, now 1,000,000,000: 1,019,800,000 / 3,600,000 = 283, plus 1, times
		// 3,600,000, minus offset = 1,002,600,000, the next full local hour.
		return (((System.currentTimeMillis() + TimeZone.getDefault().getRawOffset()) / intervalMillis) + 1) * intervalMillis - TimeZone.getDefault().getRawOffset();
	}

	private void saveEntry ()
	{
		SharedPreferences preferences = ApplicationManager.getInstance().getContext().getSharedPreferences(getClass().getName(), 0);

		// Keys end in ";" so "entries" is a ;-separated list; the boolean flag stops the same
		// interval from being added twice.
		String key = intervalMillis + ";";

		if (!preferences.getBoolean(key, false))
		{
			String newVal = preferences.getString("entries", "") + key;
			preferences.edit().putBoolean(key, true).putString("entries", newVal).commit();
		}
	}

	private void removeEntry ()
	{
		SharedPreferences preferences = ApplicationManager.getInstance().getContext().getSharedPreferences(getClass().getName(), 0);

		String key = intervalMillis + ";";

		if (preferences.getBoolean(key, false))
		{
			String newVal = (";" + preferences.getString("entries", "")).replace(";" + key, ";").substring(1);
			preferences.edit().remove(key).putString("entries", newVal).commit();
		}
	}

	private void scheduleRepeating ()
	{
		// Get the AlarmManager Service
		AlarmManager am = (AlarmManager) ApplicationManager.getInstance().getContext().getSystemService(Context.ALARM_SERVICE);

		// Set the alarm to start at the next interval boundary and repeat every
		// same interval
		am.setInexactRepeating(AlarmManager.RTC_WAKEUP, nextTriggerTime, intervalMillis, buildAlarmIntent(intervalMillis));
	}

	@Override
	public void onReceive (Context context, Intent intent)
	{
		// The work runs on its own thread so onReceive returns at once.
		Thread timerTask = new Thread(new TimerIntentTask(this, intent));

		timerTask.start();
	}

}
