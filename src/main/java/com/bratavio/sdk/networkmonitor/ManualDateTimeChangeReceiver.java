package com.bratavio.sdk.networkmonitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bratavio.lib.logging.LogHelper;

import java.util.ArrayList;
import java.util.Iterator;

/**
 *
 * This class acts as receiver for date/time change(which user can do manually by settings) event.
 * Every registered timer is cancelled and scheduled again so that it is based on the device's
 * current date/time.
 *
 */
class ManualDateTimeChangeReceiver extends BroadcastReceiver
{

	@Override
	public void onReceive(final Context context, Intent intent)
	{
		LogHelper.log("NETWORK_MONITOR_SDK",1,"ManualDateTimeChangeReceiver::onReceive:action: "+intent.getAction());
		// Before NetworkMonitorController is initialized the broadcast is only logged, so timers keep their old
		// schedule.
		if(NetworkMonitorController.getInstance().isInitialized())
		{
			if(CustomTimer.activeTimers != null && CustomTimer.activeTimers.size() > 0)
			{
				//copy all elements to obsolete list, say obsoleteTimerList, so that rescheduled timers can be stored in the timer list.
				ArrayList<CustomTimer> obsoleteTimerList = new ArrayList<>();
				// The loop walks this copy, so cancel and schedule calls that change activeTimers
				// cannot disturb the iteration.
				obsoleteTimerList.addAll(CustomTimer.activeTimers);


				Iterator<CustomTimer> iterator = obsoleteTimerList.iterator();
				LogHelper.log("NETWORK_MONITOR_SDK",1,"ManualDateTimeChangeReceiver::onReceive:obsoleteTimerList.size: "+obsoleteTimerList.size());


				//reset obsolete timers by cancellation & rescheduling on new time of device if device time changes manually
				while (iterator.hasNext())
				{
					CustomTimer timer = iterator.next();
					LogHelper.log("NETWORK_MONITOR_SDK",1,"ManualDateTimeChangeReceiver::onReceive:timer: "+timer.toString());
					timer.cancel(context);
					// A fresh timer is built from the same time rather than reusing the cancelled
					// instance. The new timer's trigger is then computed against the device's
					// changed clock.
					new CustomTimer(timer.time).schedule(context);
				}
				LogHelper.log("NETWORK_MONITOR_SDK",1,"ManualDateTimeChangeReceiver::onReceive:DayChangeEventHelper.timerList.size: "+CustomTimer.activeTimers.size());
			}
			else
			{
				LogHelper.log("NETWORK_MONITOR_SDK",1,"ManualDateTimeChangeReceiver::onReceive:no timer registered.");
			}
		}
	}
}
