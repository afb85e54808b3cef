/*
 * On every received broadcast, posts message 28 with no payload to the shared scheduler, then
 * reports event 21 with code 28 and a null payload to the application manager.
 */
package com.bratavio.platform.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bratavio.java.bus.SchedulerHolder;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;

public class SystemTimeChangeReceiver extends BroadcastReceiver
{

	@Override
	public void onReceive (Context context, Intent intent)
	{
		LogHelper.log("QHNOTIFIER", 1, "SystemTimeChangeReceiver");

		// Pass the time change on to the scheduler and the application
		SchedulerHolder.getInstance().post(28, null);
		ApplicationManager.getInstance().notifyEvent(21, (Object) null, 28);
	}

}
