/*
 * On any broadcast, re-creates each repeating timer saved in QhTimerReceiver's preferences. Their
 * "entries" value lists intervals as semicolon-terminated numbers, for example "60000;3600000;".
 * Constructing QhTimerReceiver with an interval records it again and schedules it from the next
 * interval boundary.
 */
package com.bratavio.platform.receivers;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.bratavio.platform.ApplicationManager;

import java.util.StringTokenizer;

public class TimeEventReceiver extends BroadcastReceiver
{
	private void rescheduleSavedAlarms ()
	{
		SharedPreferences preferences = ApplicationManager.getInstance().getContext().getSharedPreferences(QhTimerReceiver.class.getName(), 0);

		String values = preferences.getString("entries", "");
		StringTokenizer tokenizer = new StringTokenizer(values, ";");

		AlarmManager am = (AlarmManager) ApplicationManager.getInstance().getContext().getSystemService(Context.ALARM_SERVICE);

		while (tokenizer.hasMoreElements())
		{
			try
			{
				long interval = Long.parseLong(tokenizer.nextToken());

				// reset the current alarm, if any
				am.cancel(QhTimerReceiver.buildAlarmIntent(interval));

				new QhTimerReceiver(interval);
			}
			catch (Exception e)
			{
				// Ignore - exception occurred
			}
		}

	}

	@Override
	public void onReceive (Context context, Intent intent)
	{
		rescheduleSavedAlarms();
	}

}
