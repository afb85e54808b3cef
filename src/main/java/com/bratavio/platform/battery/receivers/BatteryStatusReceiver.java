/*
 * Handles battery broadcasts by logging each one and forwarding its intent to the shared
 * application manager as event 28 with value 51.
 */
package com.bratavio.platform.battery.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;

public class BatteryStatusReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		LogHelper.log("BATTERY", 3, "BatteryStatusReceiver: onReceive()");
		ApplicationManager.getInstance().notifyEvent(28, intent, 51);
		return;
	}
}
