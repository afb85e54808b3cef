package com.bratavio.sdk.networkmonitor;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.bratavio.lib.logging.LogHelper;

import java.util.ArrayList;
import java.util.TimeZone;

/**
 * Schedules repeating wake-up alarms that broadcast back to this receiver, which starts a tick
 * task on a new thread. A static list records the timers that are scheduled.
 */
public class CustomTimer extends BroadcastReceiver {
	public static ArrayList<CustomTimer> activeTimers = new ArrayList<>();
	public long time;
	private long trigger;

	public String toString() {
		return "CustomTimer{time=" + this.time + ", trig=" + this.trigger + "}";
	}

	// Next multiple of the period in local time, returned as a UTC timestamp
	private long computeTriggerTime(long pollPeriod) {
		return ((((System.currentTimeMillis() + ((long) TimeZone.getDefault().getRawOffset())) / pollPeriod) + 1) * pollPeriod)
				- ((long) TimeZone.getDefault().getRawOffset());
	}

	public CustomTimer() {
	}

	public CustomTimer(long period) {
		this.time = period;
		this.trigger = computeTriggerTime(period);
	}

	public void schedule(Context context) {
		// The list compares by identity, so scheduling the same timer twice adds it twice, and
		// cancel removes one entry.
		activeTimers.add(this);
		((AlarmManager) context.getSystemService("alarm")).setInexactRepeating(0, this.trigger, this.time,
				createPendingIntent(context, this.time));
	}

	private static final PendingIntent createPendingIntent(Context context, long ms) {
		Intent intent = new Intent(context, CustomTimer.class);
		// Putting the period in the data URI makes intents for different periods distinct. Cancel
		// rebuilds an equal intent from the same period, which matches the scheduled alarm.
		intent.setData(Uri.fromParts("", CustomTimer.class.getName(), Long.toString(ms)));
		return PendingIntent.getBroadcast(context, 0, intent, 0);
	}

	public void cancel(Context context) {
		activeTimers.remove(this);
		((AlarmManager) context.getSystemService("alarm")).cancel(createPendingIntent(context, this.time));
	}

	/**
	 * Alarm type 0 is RTC_WAKEUP, so the trigger is a wall-clock UTC time.
	 */
	public void onReceive(Context context, Intent intent) {
		LogHelper.log("NETWORK_MONITOR_SDK", 1, "CustomTimer::onReceive:action: data: " + intent.getData().toString());
		new Thread(new TimerTickRunnable(this)).start();
	}
}
