/*
 * Cancels the notification whose id is the intent's data string parsed as an integer; a null or
 * non-numeric data string throws, and the empty catch ignores it.
 */
package com.bratavio.platform.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bratavio.platform.alerts.NotificationHelper;

/*
 * Class to catch the event of notification being removed (cancelled)
 */
public class QhStatusDeleteIntentReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive (Context context, Intent intent)
	{
		try
		{
			NotificationHelper.cancelNotification(context, Integer.parseInt(intent.getDataString()));
		}
		catch (Exception e)
		{
		}
	}
}
