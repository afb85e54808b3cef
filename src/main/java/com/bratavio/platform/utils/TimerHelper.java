/*
 * Owns a QhTimerReceiver built with the given time, and cancelAlarm forwards to it.
 */
package com.bratavio.platform.utils;

import com.bratavio.platform.receivers.QhTimerReceiver;

public class TimerHelper
{
	private QhTimerReceiver mTimerReceiver;

	public TimerHelper(long time)
	{
		mTimerReceiver = new QhTimerReceiver(time);
	}

	public void cancelAlarm()
	{
		mTimerReceiver.cancelAlarm();
	}
}
