/*
 * Forwards every received broadcast unchanged to the BatteryAlarmManager singleton's handleAlarm;
 * this receiver keeps no state of its own.
 */
package com.bratavio.platform.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bratavio.platform.utils.BatteryAlarmManager;

public class ScheduledAlarmReceiver extends BroadcastReceiver
{

	@Override
	public void onReceive (Context context, Intent intent)
	{
		BatteryAlarmManager.getInstance().handleAlarm(intent);

	}
}
